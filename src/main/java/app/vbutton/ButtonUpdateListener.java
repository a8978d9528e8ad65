/*
 * Applies each frame of a button animation to the helper's root view. Bit 1 of style enables
 * scaling about the view's centre and copies the strokeWidth value into fontScaleFactor. Bit 2
 * hands the frame to applyAnimatedAlpha, but only while the view is enabled. The animator must
 * carry float values named scaleX, scaleY and strokeWidth. Type 0 and every other type run the
 * same steps.
 */
package app.vbutton;

import android.animation.ValueAnimator;

public final class ButtonUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final VButtonStyleHelper button;
    public final int type;

    public ButtonUpdateListener(VButtonStyleHelper button, int type) {
        super();
        this.type = type;
        this.button = button;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        switch (type) {
            case 0:
                // style is tested as a bit set: style 3 sets both bits, while style 5 sets only
                // bit 1 (5 & 1 = 1, 5 & 2 = 0).
                if ((button.style & 1) != 0) {
                    // The pivot is recomputed from the current size on each frame, so scaling
                    // stays centered. The shift halves the size, so a width of 201 gives 100.
                    button.rootView.setPivotX(button.rootView.getWidth() >> 1);
                    button.rootView.setPivotY(button.rootView.getHeight() >> 1);
                    // The casts unbox Float values, so each named property has to exist on the
                    // animator.
                    button.rootView.setScaleX((Float) animation.getAnimatedValue("scaleX"));
                    button.rootView.setScaleY((Float) animation.getAnimatedValue("scaleY"));
                    button.fontScaleFactor = (Float) animation.getAnimatedValue("strokeWidth");
                }
                if ((button.style & 2) != 0) {
                    if (button.rootView.isEnabled()) {
                        button.applyAnimatedAlpha(animation);
                    }
                }
                // The redraw happens on every frame, even when neither bit is set.
                button.rootView.invalidate();
                break;
            default:
                if ((button.style & 1) != 0) {
                    button.rootView.setPivotX(button.rootView.getWidth() >> 1);
                    button.rootView.setPivotY(button.rootView.getHeight() >> 1);
                    button.rootView.setScaleX((Float) animation.getAnimatedValue("scaleX"));
                    button.rootView.setScaleY((Float) animation.getAnimatedValue("scaleY"));
                    button.fontScaleFactor = (Float) animation.getAnimatedValue("strokeWidth");
                }
                if ((button.style & 2) != 0) {
                    if (button.rootView.isEnabled()) {
                        button.applyAnimatedAlpha(animation);
                    }
                }
                button.rootView.invalidate();
                break;
        }
    }
}
