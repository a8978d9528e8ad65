/*
 * Resizes and repositions a view when a responsive breakpoint changes. Its width spans the given
 * number of columns plus the gutters between them, and its left margin comes from the span offset.
 */
package app.grid;

import android.view.View;
import android.view.ViewGroup;

import app.vgrid.CityDataHelper;

import com.torviria.core.utils.i;

import responsive.BreakpointChange;
import responsive.BreakpointListener;

import util.JsonParser;

/**
 * This class implements the interface for listening the change of view.
 */
public final class ViewGridUpdater implements BreakpointListener {
    public final View view;

    public ViewGridUpdater(View view) {
        this.view = view;
    }

    @Override
    public void onBreakPointChange(BreakpointChange changeResult) {
        final View view = this.view;
        final int columns = changeResult.span.columns;
        final CityDataHelper gridParams = changeResult.gridParams;
        final int columnWidth;

        if (gridParams.useFixedWidth) {
            columnWidth = gridParams.fixedColumnWidth;
        } else {
            columnWidth = gridParams.columnWidth;
        }
        final int gutter = JsonParser.toPixels(gridParams.gutter);
        final int offset = changeResult.span.offset;
        final int columnCount = changeResult.breakpoint.columnCount;

        // Calculate the size
        int leftMargin = 0;

        // An offset below the breakpoint's column count is treated as a column index and scaled by
        // column width, so offset 2 with width 80 gives 160; larger offsets are used unchanged as
        // the margin.
        if (offset < columnCount) {
            leftMargin = offset * columnWidth;
        } else {
            leftMargin = offset;
        }
        // Three columns of 80 with a 16-pixel gutter give 3*80 + 2*16 = 272.
        int width = columnWidth * columns + ((columns - 1) * gutter);

        try {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            layoutParams.width = width;
            layoutParams.leftMargin = leftMargin;
            view.setLayoutParams(layoutParams);
        } catch (Exception e) {
            // Missing or non-margin layout params throw here; the error is logged and the view
            // keeps its old size.
            i.e("GridManager", "onBreakPointChange  error：" , new Exception());
        }
    }
}
