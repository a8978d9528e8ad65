/*
 * Gives haptic feedback when a FastScroller thumb animation starts, only if the owner reports
 * lraSupported, has a vibrator and the system haptic feedback setting is not 0. The other
 * animation callbacks do nothing.
 */
package app.scroll;

import android.animation.Animator;
import android.os.Vibrator;
import android.provider.Settings;

import com.torviria.core.utils.LogUtils;

import java.lang.reflect.Method;

public final class ThumbAnimatorListener implements Animator.AnimatorListener {
    public final FastScroller owner;

    public ThumbAnimatorListener(FastScroller owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        FastScroller owner = this.owner;
        if (owner.lraSupported) {
            Vibrator alertSlider = owner.vibrator;
            // A missing setting defaults to 1, so haptics count as enabled.
            if (alertSlider != null && Settings.System.getInt(owner.context.getContentResolver(), "haptic_feedback_enabled", 1) != 0) {
                int m1 = 113;
                Class<?> clz = alertSlider.getClass();
                try {
                    // vibratorPro is looked up by name with (int, long, int) parameters; if the
                    // runtime class lacks it, the exception is caught and only its message is
                    // logged, so the animation goes on.
                    Method method = clz.getDeclaredMethod("vibratorPro", new Class[]{Integer.TYPE, Long.TYPE, Integer.TYPE});
                    if (method != null) {
                        method.invoke(alertSlider,
                                m1, -1, -1);
                    }
                } catch (Exception e2) {
                    LogUtils.logError(e2.getMessage());
                }
            }
        }
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // No-op
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        // No-op
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
        // No-op
    }
}
