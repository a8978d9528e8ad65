/*
 * A dialog radio button whose text color can be pinned to a color resource that is reapplied after
 * every text appearance change.
 */
package com.torviria.widget.dialog;

import android.content.Context;
import android.content.res.Configuration;

import com.torviria.widget.selection.VRadioButton;

import dialog.VDialogUtils;

public class VDialogCustomRadioButton extends VRadioButton {
    /**
     * Color resource applied after each setTextAppearance call; 0 means none, which leaves the
     * appearance's own color in place.
     */
    public int colorResId;

    @Override // android.view.View
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        boolean hasEverAppliedDynamicColor = VDialogUtils.hasEverAppliedDynamicColor;
    }

    @Override // android.widget.TextView
    public final void setTextAppearance(Context context, int i) {
        super.setTextAppearance(context, i);
        if (this.colorResId != 0) {
            setTextColor(context.getResources().getColor(this.colorResId));
        }
    }

    /**
     * Only stores the id; the color takes effect on the next setTextAppearance call.
     */
    public void setTextColorResId(int i) {
        this.colorResId = i;
    }

    protected VDialogCustomRadioButton() {
        super(null);
    }
}
