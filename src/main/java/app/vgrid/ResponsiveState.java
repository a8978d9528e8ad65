package app.vgrid;

/**
 * The window an activity runs in, as the responsive layout sees it: window status (full screen,
 * split, freeform ...), size and orientation, device type and status, and the grid chosen for the
 * width.
 */
public class ResponsiveState {
    public int windowStatus;
    public int windowWidth;
    public int windowHeight;
    public int windowOrientation;
    public int deviceType;
    public int deviceStatus;
    /**
     * The grid chosen for windowWidth; null until assigned.
     */
    public GridSpec grid;
}
