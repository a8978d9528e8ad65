package app.vgrid;

/** Something that holds a grid container and hands it out. */
public interface CityHelper {
    /**
     * Returns the held grid container as a ResponsiveStateListener.
     */
    ResponsiveStateListener getGridContainer();
}
