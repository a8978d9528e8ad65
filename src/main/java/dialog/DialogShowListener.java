/*
 * Show listener bound to an h_2 target. onShow only casts the shown dialog to Dialog, which throws
 * ClassCastException for any other DialogInterface.
 */
package dialog;

import android.app.Dialog;
import android.content.DialogInterface;

import kotlinx.coroutines.scheduling.h_2;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final h_2 target;

    public DialogShowListener(h_2 owner) {
        this.target = owner;
    }

    public void onShow(DialogInterface dialog) {
        Dialog d = (Dialog) dialog;
    }
}
