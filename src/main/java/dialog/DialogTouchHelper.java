/*
 * Holds touch, window and animation state for a dialog and tests whether a touch falls outside the
 * dialog's window or a given view. Both tests widen the bounds by the scaled window touch slop.
 * Both return false for any event within 550 ms of lastTouchTime, treating such a touch as inside.
 */
package dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Choreographer;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import callback.DialogFrameCallback;
import touch.TouchCallback;

public final class DialogTouchHelper {
    public final DialogInterface dialog;
    public final Context context;
    public VelocityTracker velocityTracker;
    public TouchCallback callback;
    public boolean dismissPending = false;
    public boolean enabled = true;
    public boolean touchActive = false;
    public float downX = 0f;
    public float downY = 0f;
    public int slop = 0;
    public final Window window;
    public WindowManager.LayoutParams layoutParams = null;
    public int windowFlags = 0;
    public float dimAmount = 0f;
    public long lastEventTime = 0L;
    public Choreographer choreographer = null;
    public boolean posted = false;
    public androidx.appcompat.app.i dialogHost = null;
    public long lastTouchTime = 0L;
    public boolean handled = false;
    public boolean consumed = false;
    public int pointerId = -1;
    public boolean animating = false;
    public int state = 0;
    /**
     * Scratch array filled with the view's window position on each isOutsideViewTouch call, so all
     * callers share it.
     */
    public final int[] location = new int[2];
    public final DialogFrameCallback frameCallback = new DialogFrameCallback(1, this);

    public DialogTouchHelper(DialogInterface dialogInterface, Window window, Context context) {
        this.dialog = dialogInterface;
        this.context = context;
        this.window = window;
    }

    /**
     * Treats the event's coordinates as relative to the decor view. With slop 16 and a decor width
     * of 600, x from -16 to 616 counts as inside and 617 as outside.
     */
    public final boolean isOutsideWindowTouch(Context context, MotionEvent motionEvent) {
        if (System.currentTimeMillis() - this.lastTouchTime >= 550) {
            int x = (int) motionEvent.getX();
            int y = (int) motionEvent.getY();
            int windowTouchSlop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
            View decorView = this.window.getDecorView();
            return x < (-windowTouchSlop) || y < (-windowTouchSlop) || x > decorView.getWidth() + windowTouchSlop || y > decorView.getHeight() + windowTouchSlop;
        }
        return false;
    }

    /**
     * Compares the event against the view's rectangle in window coordinates, so the event must use
     * window coordinates too. With the view at left 100, width 200 and slop 10, x below 90 or
     * above 310 is outside.
     */
    public final boolean isOutsideViewTouch(Context context, MotionEvent motionEvent, View view) {
        if (System.currentTimeMillis() - this.lastTouchTime >= 550) {
            int x = (int) motionEvent.getX();
            int y = (int) motionEvent.getY();
            int windowTouchSlop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
            int[] viewLocation = this.location;
            view.getLocationInWindow(viewLocation);
            int left = viewLocation[0];
            return x < left - windowTouchSlop || y < viewLocation[1] - windowTouchSlop || x > view.getWidth() + left + windowTouchSlop || y > view.getHeight() + viewLocation[1] + windowTouchSlop;
        }
        return false;
    }
}
