package app.vgrid;

/**
 * A layout grid for a window width: the width it was chosen for, the grid type, the largest width
 * (dp) it serves, the column count, the padding, the margin and the gutter.
 */
public class GridSpec {
    public final int width;
    public final int type;
    public final int maxWidthDp;
    public final int columns;
    public final int padding;
    public final int margin;
    public final int gutter;

    /**
     * The order is padding, margin, gutter; CityDataHelper takes gutter, margin, padding, so
     * swapped ints still compile.
     */
    public GridSpec(int width, int type, int maxWidthDp, int columns, int padding, int margin, int gutter) {
        this.width = width;
        this.type = type;
        this.maxWidthDp = maxWidthDp;
        this.columns = columns;
        this.padding = padding;
        this.margin = margin;
        this.gutter = gutter;
    }
}
