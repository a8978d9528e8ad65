/*
 * A FrameLayout that carries the LoadMoreFooter and StaticContent markers, so
 * NestedScrollRefreshLoadMoreLayout takes it as a footer child and throws if it would be the
 * content.
 */
package com.vivo.springkit.nestedScroll.nestedrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import refresh.LoadMoreFooter;
import refresh.StaticContent;

public class LoadMoreFooterLayoutAdapter extends FrameLayout implements LoadMoreFooter, StaticContent {

    protected LoadMoreFooterLayoutAdapter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
