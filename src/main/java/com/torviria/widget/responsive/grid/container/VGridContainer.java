/*
 * A FrameLayout that acts as a GridContainerHost and is its own breakpoint listener. It writes
 * each breakpoint change to the debug log, tagged with the class and method that delivered it.
 */
package com.torviria.widget.responsive.grid.container;

import android.content.res.Configuration;
import android.widget.FrameLayout;

import breakpoint.BreakPointChangeListener;
import breakpoint.BreakPointInfo;

import vivo.util.VLog;

import vgrid.GridContainerHost;
import app.vgrid.ResponsiveStateListener;

public class VGridContainer extends FrameLayout implements GridContainerHost, BreakPointChangeListener {
    @Override
    public final void onBreakPointChange(BreakPointInfo breakPointInfo) {
        String message = "onBreakPointChange : " + breakPointInfo.toString();
        // Prefix the log line with the calling class and method
        StackTraceElement element = Thread.currentThread().getStackTrace()[3];
        // On Android the frames below index 3 are the runtime's stack capture calls and this
        // method, so index 3 is the caller.
        String caller = element.getClassName() + "#" + element.getMethodName() + "--> ";
        VLog.d("ResponsiveDebug", caller + message);
    }

    /**
     * Returns this view, so breakpoint changes are delivered to onBreakPointChange above.
     */
    public BreakPointChangeListener getBreakPointChangeListener() {
        return this;
    }

    @Override
    public ResponsiveStateListener getGridContainer() {
        return null;
    }

    @Override // android.view.View
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        throw null;
    }

    protected VGridContainer() {
        super(null);
    }
}
