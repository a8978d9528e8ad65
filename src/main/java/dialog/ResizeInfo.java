/*
 * Immutable scale, width and height values, kept together with the DialogTouchHelper they belong
 * to.
 */
package dialog;

public final class ResizeInfo {
    public final DialogTouchHelper owner;

    public final float scale;
    public final int width;
    public final int height;

    public ResizeInfo(DialogTouchHelper owner, float scale, int width, int height) {
        this.owner = owner;
        this.scale = scale;
        this.width = width;
        this.height = height;
    }
}
