/*
 * A RelativeLayout that can be passed wherever a GridContainerHost is expected; it offers neither
 * a breakpoint listener nor a grid container and returns null for both.
 */
package com.torviria.widget.responsive;

import android.content.res.Configuration;
import android.widget.RelativeLayout;

import breakpoint.BreakPointChangeListener;

import vgrid.GridContainerHost;
import app.vgrid.ResponsiveStateListener;

public class VGridRelativeLayout extends RelativeLayout implements GridContainerHost {
    /**
     * Callers must cope with null, since no listener is ever returned.
     */
    public BreakPointChangeListener getBreakPointChangeListener() {
        return null;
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

    protected VGridRelativeLayout() {
        super(null);
    }
}
