/*
 * A divider view for dialog buttons that takes part in the system color callbacks. A configuration
 * change records the new uiMode and asks SelectionColorUtils to apply color to this view. The day
 * and night callbacks copy uiMode into previousUiMode and set a fixed background, and the
 * default-color callback logs both modes.
 */
package com.torviria.widget.dialog;

import android.content.res.Configuration;
import android.view.View;

import com.torviria.core.utils.VThemeIconUtils$ISystemColorRom14;
import com.torviria.core.utils.LogUtils;
import com.torviria.core.utils.SelectionColorUtils;

import dialog.VDialogUtils;

public class VDialogButtonDivider extends View implements VThemeIconUtils$ISystemColorRom14 {
    /**
     * The uiMode as it was when a day or night color callback last ran.
     */
    public int previousUiMode;
    /**
     * Latest uiMode taken from a configuration change.
     */
    public int uiMode;

    @Override // android.view.View
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        LogUtils.d("VDialogButtonDivider", "onConfigurationChanged newConfig = " + configuration);
        this.uiMode = configuration.uiMode;
        boolean enabled = SelectionColorUtils.enabled;
        SelectionColorUtils.applyColor(getContext(), true, this, 0);
    }

    @Override
    public final void setMyDynamicColor() {
        this.previousUiMode = this.uiMode;
        getContext();
        boolean enabled = SelectionColorUtils.enabled;
        boolean enabledAgain = SelectionColorUtils.enabled;
        setBackgroundColor(0);
    }

    @Override
    public final void setMyDynamicColorNightMode() {
        this.previousUiMode = this.uiMode;
        getContext();
        boolean enabled = SelectionColorUtils.enabled;
        boolean enabledAgain = SelectionColorUtils.enabled;
        // Night mode uses a fixed nonzero color instead of the color 0 used by setMyDynamicColor.
        setBackgroundColor(855638016);
    }

    @Override
    public final void setViewDefaultColor() {
        LogUtils.d("VDialogButtonDivider", "setViewDefaultColor uiMode = " + this.previousUiMode + ", newUiMode = " + this.uiMode);
        boolean hasEverAppliedDynamicColor = VDialogUtils.hasEverAppliedDynamicColor;
    }

    protected VDialogButtonDivider() {
        super(null);
    }
}
