package y;

/** Marker type of the callbacks that AppUtils declares abstractly. */
public interface StateCallback {
}
