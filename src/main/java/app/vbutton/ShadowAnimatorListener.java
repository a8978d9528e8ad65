/*
 * Animation update listener with two roles chosen by type. Types 0 and 1 scale a VShadowLayout
 * about its centre using the animator's scaleX and scaleY values, then redraw it. Type 2 is set by
 * the second constructor, and its frames go to the target through a cast to w0_2.
 */
package app.vbutton;

import android.animation.ValueAnimator;
import android.view.View;

import androidx.appcompat.app.w0_2;

import com.torviria.widget.button.VShadowLayout;

import app.anim.AnimationUpdateCallback;

public final class ShadowAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Holds a VShadowLayout or an AnimationUpdateCallback depending on the constructor, and type
     * decides which cast is applied.
     */
    public final Object target;
    public final int type;

    public ShadowAnimatorListener(VShadowLayout view, int type) {
        super();
        this.type = type;
        this.target = view;
    }

    public ShadowAnimatorListener(AnimationUpdateCallback target, View view) {
        super();
        this.type = 2;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        switch (type) {
            case 0:
                // Types 0 and 1 share the same scale path.
                applyScale(animation);
                break;
            case 1:
                applyScale(animation);
                break;
            default:
                ((w0_2) target).a();
                break;
        }
    }

    /**
     * The pivot uses integer division of the current size, so a width of 301 gives a pivot of 150
     * and scaling stays centered.
     */
    private void applyScale(ValueAnimator animation) {
        ((VShadowLayout)target).setPivotX(((VShadowLayout)target).getWidth() / 2);
        ((VShadowLayout)target).setPivotY(((VShadowLayout)target).getHeight() / 2);
        ((VShadowLayout)target).setScaleX((Float) animation.getAnimatedValue("scaleX"));
        ((VShadowLayout)target).setScaleY((Float) animation.getAnimatedValue("scaleY"));
        ((VShadowLayout)target).invalidate();
    }
}
