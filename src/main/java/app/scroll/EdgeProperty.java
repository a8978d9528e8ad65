/*
 * Exposes one edge of a View as an int property for animators: edge 0 is top, 1 right, 2 bottom
 * and any other value left. get returns the boxed coordinate, and setValue moves only that edge,
 * which changes the view's size.
 */
package app.scroll;

import android.util.IntProperty;
import android.view.View;

public final class EdgeProperty extends IntProperty {
    public final int edge;

    public EdgeProperty(String name, int edge) {
        super(name);
        this.edge = edge;
    }

    @Override
    public Object get(Object object) {
        switch (edge) {
            case 0: return ((View)object).getTop();
            case 1: return ((View)object).getRight();
            case 2: return ((View)object).getBottom();
            default: return ((View)object).getLeft();
        }
    }

    @Override
    public void setValue(Object object, int value) {
        switch (edge) {
            case 0: ((View)object).setTop(value); break;
            case 1: ((View)object).setRight(value); break;
            case 2: ((View)object).setBottom(value); break;
            default: ((View)object).setLeft(value); break;
        }
    }
}
