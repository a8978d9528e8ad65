package app.vgrid;

/** Margin and gutter (dp) of the small layout grid. */
public final class SmallGridMargins {
    /**
     * Both values are mutable statics, so a write here changes the margin and gutter for every
     * later reader in the process.
     */
    public static int margin = 16;
    public static int gutter = 12;

    private SmallGridMargins() {
    }
}
