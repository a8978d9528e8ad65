/*
 * A FrameLayout that carries the RefreshHeader and StaticContent markers, so
 * NestedScrollRefreshLoadMoreLayout can take it as a header child and throws if it would be the
 * content.
 */
package com.vivo.springkit.nestedScroll.nestedrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import refresh.RefreshHeader;
import refresh.StaticContent;

public class RefreshHeaderLayoutAdapter extends FrameLayout implements RefreshHeader, StaticContent {

    protected RefreshHeaderLayoutAdapter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
