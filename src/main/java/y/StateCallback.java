package y;

/** Marker type of the helper callbacks that AppUtils declares abstractly. */
public interface StateCallback {
}
