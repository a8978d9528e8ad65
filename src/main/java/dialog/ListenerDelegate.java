/*
 * Forwards a dialog's dismiss, cancel and show events to one wrapped object. Each event is
 * forwarded only when the object implements the matching listener interface, so one delegate can
 * stand in for any of the three. Once DialogLifecycle clears listener to null, every forward does
 * nothing.
 */
package dialog;

import android.content.DialogInterface;

public final class ListenerDelegate implements DialogInterface.OnDismissListener, DialogInterface.OnCancelListener, DialogInterface.OnShowListener {
    public Object listener;

    public ListenerDelegate(Object obj) {
        this.listener = obj;
    }

    public void onDismiss(DialogInterface dialog) {
        if (this.listener instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) this.listener).onDismiss(dialog);
        }
    }

    public void onCancel(DialogInterface dialog) {
        if (this.listener instanceof DialogInterface.OnCancelListener) {
            ((DialogInterface.OnCancelListener) this.listener).onCancel(dialog);
        }
    }

    public void onShow(DialogInterface dialog) {
        if (this.listener instanceof DialogInterface.OnShowListener) {
            ((DialogInterface.OnShowListener) this.listener).onShow(dialog);
        }
    }
}
