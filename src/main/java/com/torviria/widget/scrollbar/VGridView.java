/*
 * Resizes a GridView when responsive breakpoints change, acting as its own
 * BreakPointChangeListener. onBreakPointChange computes a width covering span item widths plus the
 * gutters between them, applies it through margin layout params, and shifts the start padding by
 * an offset. appliedOffset carries the previously added offset from one call to the next, so each
 * shift replaces the last one instead of adding to it. It then sets column width, column count and
 * horizontal spacing and logs the computed values.
 */
package com.torviria.widget.scrollbar;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

import app.vgrid.CityDataHelper;
import vgrid.CityHelper;
import app.vgrid.ResponsiveStateListener;

import app.security2.TextAndUnitUtils;

import breakpoint.BreakPointChangeListener;
import breakpoint.BreakPointInfo;

import com.torviria.core.utils.LogUtils;

public class VGridView extends GridView implements CityHelper, BreakPointChangeListener {
    /**
     * Offset that the last onBreakPointChange added to the start padding, 0 before the first call.
     */
    private int appliedOffset;

    @Override
    public ResponsiveStateListener getGridContainer() {
        return null;
    }

    @Override
    public final void onLayout(boolean z, int l, int t, int r, int b) {
        super.onLayout(z, l, t, r, b);
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    public BreakPointChangeListener getBreakPointChangeListener() {
        LogUtils.log("responsive_6.0.0.7", "getBreakPointChangeListener()");
        return this;
    }

    @Override
    public final void onBreakPointChange(BreakPointInfo info) {
        int span = info.info.span;
        CityDataHelper gridAttr = info.data;
        int itemWidth;
        // A fixed item width takes precedence when useFixedWidth is set.
        if (gridAttr.useFixedWidth) {
            itemWidth = gridAttr.fixedItemWidth;
        } else {
            itemWidth = gridAttr.itemWidth;
        }
        // The gutter is converted with dpToPxSystem before it is used as the space between
        // columns.
        int gridSpace = TextAndUnitUtils.dpToPxSystem(gridAttr.gutter);
        int align = info.info.offset;
        // An offset below the column count is multiplied by the item width, so offset 2 with
        // itemWidth 100 gives 200; a larger offset is used unchanged.
        if (align < info.config.columnCount) {
            align *= itemWidth;
        }
        // Span items plus the span minus one gutters between them: span 3, itemWidth 100 and
        // gridSpace 16 give 332.
        int width = (span - 1) * gridSpace + itemWidth * span;
        // The width is only applied when the params are MarginLayoutParams; other params keep
        // their width.
        if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
            layoutParams.width = width;
            setLayoutParams(layoutParams);
        }
        // The offset is added to the start padding in place of the offset applied previously.
        setPaddingRelative(getPaddingStart() - appliedOffset + align, getPaddingTop(), getPaddingEnd(), getPaddingBottom());
        // Example: a start padding of 10 and a first align of 200 give 210, and a later align of
        // 100 gives 210 - 200 + 100 = 110.
        appliedOffset = align;
        info.layout.getClass();
        int childSpan = (int) 0.0F;
        float spanWidth = childSpan * itemWidth;
        float childWidth = (0.0F - childSpan) * itemWidth + (childSpan > 1 ? spanWidth + (childSpan - 1) * gridSpace : spanWidth);
        if (0.0F > info.config.columnCount) {
            childWidth = 0.0F;
        }
        setColumnWidth(Math.round(childWidth));
        setNumColumns(Math.round(0.0F));
        setHorizontalSpacing(TextAndUnitUtils.dpToPxSystem(0));
        LogUtils.log("responsive_6.0.0.7", "onBreakPointChange: isReferenceSelf=false span=" + span + " itemWidth=" + itemWidth + " gridSpace=" + gridSpace + " offset=" + align + " childSpan=0.0 childWidth=" + childWidth + " childColumn=0.0 childGutter=0");
    }

    protected VGridView() {
        super(null);
    }

    public VGridView(Context context) {
        super(context);
    }

    public VGridView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
