package app.vgrid;

/** Margin and gutter (dp) of the medium layout grid. */
public final class MediumGridMargins {
    /**
     * Mutable statics: a change applies to every medium grid read afterwards.
     */
    public static int margin = 24;
    public static int gutter = 16;

    private MediumGridMargins() {
    }
}
