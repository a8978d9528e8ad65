/*
 * Animator listener whose behavior depends on an integer type. Types 0 and 1 ignore both cancel
 * and end. Any other type treats the target as a PressOpacityState: on cancel it falls back to the
 * base adapter, and on end it sets the state's finished flag before calling
 * pruneFinishedAnimators.
 */
package app.vbutton;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.selector.PressOpacityState;

public final class ButtonAnimatorAdapter extends AnimatorListenerAdapter {
    public final int type;
    /**
     * Only the default branch of onAnimationEnd casts this target, to PressOpacityState, so types
     * 0 and 1 may pass any object.
     */
    public final Object target;

    public ButtonAnimatorAdapter(int type, Object target) {
        super();
        this.type = type;
        this.target = target;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        switch (type) {
            case 0:
                // the button animations need no handling here
                break;
            case 1:
                break;
            default:
                // Other types fall back to AnimatorListenerAdapter, whose cancel callback is
                // empty.
                super.onAnimationCancel(animation);
                break;
        }
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        switch (type) {
            case 0:
                break;
            case 1:
                break;
            default:
                PressOpacityState state = (PressOpacityState) target;
                // 记录动画状态完成
                state.finished = true;
                state.pruneFinishedAnimators();
                break;
        }
    }
}
