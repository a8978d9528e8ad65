/*
 * Layout params carrying an expanded flag and a span index, which start as false and 0; both
 * constructors only delegate to the platform base class.
 */
package app.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class ExtendedLayoutParams extends ViewGroup.LayoutParams {

    public boolean expanded;

    public int spanIndex;

    public ExtendedLayoutParams(int width, int height) {
        super(width, height);
    }

    public ExtendedLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
