package app.vgrid;

/** The computed grid of a layout: widths in pixels, grid type, column count, gutter, margin and padding. */
public class CityDataHelper {
    public final int itemWidth;
    public final int gridType;
    public final int columnWidth;
    public final int column;
    public final int gutter;
    public final int margin;
    public final int padding;

    /**
     * The order differs from GridSpec: column width and count come first, then gutter, margin,
     * padding.
     */
    public CityDataHelper(int itemWidth, int gridType, int columnWidth, int column, int gutter, int margin, int padding) {
        this.itemWidth = itemWidth;
        this.gridType = gridType;
        this.columnWidth = columnWidth;
        this.column = column;
        this.gutter = gutter;
        this.margin = margin;
        this.padding = padding;
    }
}
