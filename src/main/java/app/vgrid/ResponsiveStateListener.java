package app.vgrid;

/** A view's grid container, as its host hands it out (getGridContainer). */
public interface ResponsiveStateListener {
}
