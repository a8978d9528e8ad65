/*
 * Cuts the references a dialog keeps to its listeners when its owner is destroyed. destroy
 * dismisses a showing dialog and detaches the button listeners of a VDialog's controller. It also
 * detaches the listeners in the platform Dialog's dismiss, cancel and show messages when they are
 * wrapped in ListenerDelegate, then clears every pending callback and message from the Dialog's
 * private listeners handler. The private fields are reached by reflection through getField, whose
 * lookups are cached in a static map shared by all instances. findActivity walks a chain of
 * context wrappers to find the Activity underneath.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Message;

import com.torviria.core.utils.i;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;

public final class DialogLifecycle {
    public static final HashMap<String, Field> fieldCache = new HashMap<>();
    public final LifecycleCallbacks lifecycleHelper = new LifecycleCallbacks(this);
    public final Dialog dialog;

    public DialogLifecycle(Dialog dialog) {
        this.dialog = dialog;
    }

    public void destroy() {
        i.g("DialogLifecycle", "callDestroy(), for-release");
        Dialog dialog = this.dialog;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            i.g("DialogLifecycle", "dismiss(), for-release");
        }
        if (dialog instanceof VDialog) {
            DialogController c = ((VDialog) dialog).dialogHolder;
            if (c != null) {
                DialogController.releaseListener(c.positiveMessage);
                DialogController.releaseListener(c.negativeMessage);
                DialogController.releaseListener(c.neutralMessage);
            }
        }
        boolean bl = VDialogUtils.compatChecked;
        // Each message is checked separately. A missing field, or a message whose obj is not a
        // ListenerDelegate, is skipped without error.
        releaseMessage(dialog, "mDismissMessage");
        releaseMessage(dialog, "mCancelMessage");
        releaseMessage(dialog, "mShowMessage");
        i.g("DialogLifecycle", "releaseMsg(), for-release");
        try {
            Field f = getField("mListenersHandler");
            // Returns early when the field is missing or there is no dialog, which skips the final
            // step's call.
            if (f == null || dialog == null) {
                return;
            }
            f.setAccessible(true);
            Handler h = (Handler) f.get(dialog);
            if (h != null) {
                // A null token removes every callback and message queued on that handler.
                h.removeCallbacksAndMessages(null);
            }
        } catch (IllegalAccessException e) {
            i.e("DialogLifecycle", "getListenerHandler(), failed.", e);
        }
        i.g("DialogLifecycle", "clearHandler(), for-release");
    }

    /**
     * Returns the first Activity found as a base context down the wrapper chain. Returns null when
     * the chain reaches a context that is not a wrapper, or revisits a wrapper. Each wrapper is
     * recorded in visited by class name plus hex hash code, which stops a cycle from recursing
     * forever.
     */
    public static Activity findActivity(ContextWrapper context, HashSet<String> visited) {
        Context candidate = context.getBaseContext();
        if (candidate instanceof Activity) {
            return (Activity) candidate;
        }
        String token = context.getClass().getName() + "@" + Integer.toHexString(context.hashCode());
        if (visited.contains(token)) {
            return null;
        }
        visited.add(token);
        return candidate instanceof ContextWrapper ? findActivity((ContextWrapper) candidate, visited) : null;
    }

    /**
     * Looks up a declared field of android.app.Dialog by name and caches it. A missing field is
     * cached as null too, so a failed lookup is not repeated.
     */
    public static Field getField(String name) {
        Field f = (Field) fieldCache.get(name);
        if (f == null) {
            try {
                f = Dialog.class.getDeclaredField(name);
                f.setAccessible(true);
            } catch (NoSuchFieldException e) {
                i.e("DialogLifecycle", "getField(), failed.", e);
            }
            fieldCache.put(name, f);
        }
        return f;
    }

    public static void releaseMessage(Dialog dialog, String str) {
        Message msg = null;
        try {
            Field f = getField(str);
            // A null dialog or a missing field leaves msg null, so nothing is released.
            if (f != null && dialog != null) {
                msg = (Message) f.get(dialog);
            }
        } catch (IllegalAccessException e) {
            i.e("DialogLifecycle", "getMessage(), failed.", e);
        }
        // Only listeners wrapped in ListenerDelegate can be cut off. Clearing the delegate's
        // listener makes its forwarding calls do nothing.
        if (msg != null && (msg.obj instanceof ListenerDelegate)) {
            ((ListenerDelegate) msg.obj).listener = null;
            i.b("DialogLifecycle", "releaseMsg(), name:" + str);
        }
    }
}
