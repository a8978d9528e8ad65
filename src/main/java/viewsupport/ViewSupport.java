package viewsupport;

import java.util.WeakHashMap;

/** Per-view state shared by the view compat helpers, keyed weakly by View. */
public final class ViewSupport {
    public static final WeakHashMap viewMap = new WeakHashMap();

    private ViewSupport() {
    }
}
