/*
 * Detects a short tap and, for an unselected style-5 button, makes its text a focusable
 * single-line marquee, then requests focus for the root view. DOWN records the time and position,
 * and UP compares against them. Other actions such as MOVE and CANCEL are ignored and leave the
 * stored values in place. The listener always returns false, so the view's own touch and click
 * handling still runs.
 */
package app.vbutton;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

public final class ButtonTouchListener implements View.OnTouchListener {

    public final VButtonStyleHelper button;

    /**
     * Timestamp in milliseconds and coordinates of the last DOWN, kept until the next UP of the
     * gesture.
     */
    public long downTime;
    public float downX;
    public float downY;

    public ButtonTouchListener(VButtonStyleHelper button) {
        super();
        this.button = button;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                long upTime = System.currentTimeMillis();
                float upX = event.getX();
                float upY = event.getY();
                // A tap must last under 500 ms and move under 10 on each axis. Down at (100,40)
                // and up at (108,45) after 300 ms qualifies; a move of exactly 10 does not.
                if (upTime - downTime < 500L
                        && Math.abs(upX - downX) < 10.0F
                        && Math.abs(upY - downY) < 10.0F) {
                    if (button.style == 5) {
                        if (button.textView != null && !button.selected) {
                            if (button.style == 5 && button.textView != null) {
                                // The marquee repeats 3 times, and the text view is made focusable
                                // and single-line for it.
                                button.textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                                button.textView.setMarqueeRepeatLimit(3);
                                button.textView.setFocusable(true);
                                button.textView.setSingleLine(true);
                                button.textView.setFocusableInTouchMode(true);
                            }
                            // Focus is requested on the root view, not on the text view.
                            button.rootView.requestFocus();
                        }
                    }
                }
                break;
        }
        return false;
    }
}
