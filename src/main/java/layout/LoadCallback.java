package layout;

/** Grid layout parameters: grid type, column count, gutter, margin and padding. */
public class LoadCallback {
    /**
     * A plain holder; every field is 0 until the caller fills it.
     */
    public int gridType;
    public int column;
    public int gutter;
    public int margin;
    public int padding;
}
