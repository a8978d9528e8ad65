package app.vgrid;

/** Margin and gutter (dp) of the large layout grid. */
public final class LargeGridMargins {
    /**
     * Mutable statics: a change applies to every large grid read afterwards.
     */
    public static int margin = 32;
    public static int gutter = 24;

    private LargeGridMargins() {
    }
}
