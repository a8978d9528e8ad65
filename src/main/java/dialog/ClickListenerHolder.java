/*
 * Wraps a dialog click listener so it can be detached later: onClick forwards only while listener
 * is non-null.
 */
package dialog;

import android.content.DialogInterface;

public final class ClickListenerHolder implements DialogInterface.OnClickListener {
    public DialogInterface.OnClickListener listener;

    public void onClick(DialogInterface dialog, int which) {
        if (this.listener != null) {
            this.listener.onClick(dialog, which);
        }
    }
}
