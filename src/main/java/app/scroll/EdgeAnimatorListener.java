/*
 * Copies each animated Integer value onto the host thumb view's left edge when kind is 0, and onto
 * its right edge otherwise. The animator must produce Integer values or the cast fails.
 */
package app.scroll;

import android.animation.ValueAnimator;

public final class EdgeAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final FastScroller host;

    public EdgeAnimatorListener(FastScroller parent, int edge) {
        this.kind = edge;
        this.host = parent;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        if (kind == 0) {
            int value = (Integer) animator.getAnimatedValue();
            host.thumbView.setLeft(value);
        } else {
            int value = (Integer) animator.getAnimatedValue();
            host.thumbView.setRight(value);
        }
    }
}
