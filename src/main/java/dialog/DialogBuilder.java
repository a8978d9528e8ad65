/*
 * Holds the settings for a dialog to be built: title, message, positive and negative texts with
 * their listeners, and the cancelable flag. The constructor keeps the context.
 */
package dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

public final class DialogBuilder {
    public boolean cancelable;
    public CharSequence message;
    public DialogInterface.OnClickListener negativeListener;
    public CharSequence negativeText;
    public DialogInterface.OnClickListener positiveListener;
    public CharSequence positiveText;
    public CharSequence title;
    public final Context context;

    public DialogBuilder(ContextThemeWrapper context) {
        this.context = context;
        // A new builder is cancelable until a caller sets the flag to false.
        this.cancelable = true;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
    }
}
