/*
 * A LinearLayout that never intercepts or consumes touch events, so its children still receive
 * them and anything they leave unhandled passes up to this layout's parent.
 */
package com.torviria.widget.button;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class NoTouchLinearLayout extends LinearLayout {
    public NoTouchLinearLayout(Context context) {
        super(context);
    }

    @Override // android.view.View
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        return false;
    }

    @Override // android.view.ViewGroup
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        return false;
    }
}
