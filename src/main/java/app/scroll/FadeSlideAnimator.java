/*
 * Animates a view's visibility two ways: a fade in place over 200 ms, or a combined slide and fade
 * over 150 ms toward the host view's edge. The fadedIn and inPlace flags make repeated calls
 * no-ops, so an animation starts only on a real state change. The flags belong to the animator,
 * not to the view passed in, so all views given to one instance share a single state.
 */
package app.scroll;

import android.view.View;
import android.view.animation.PathInterpolator;

public final class FadeSlideAnimator implements FadeAnimator {
    public static final PathInterpolator standardInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
    public static final PathInterpolator quickInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
    public static final PathInterpolator decelerateInterpolator = new PathInterpolator(0.33f, 0f, 0.67f, 1f);

    public boolean pending;
    public boolean fadedIn = false;
    /**
     * Starts true, so slideIn does nothing until a slideOut has run.
     */
    public boolean inPlace = true;
    public final View view;

    public FadeSlideAnimator(View view) {
        this.view = view;
    }

    @Override
    public void fadeIn(View v) {
        if (fadedIn) return;
        fadedIn = true;
        // Resetting translation here also brings back a view that slideOut moved aside.
        v.animate()
                .alpha(1f)
                .translationX(0)
                .setDuration(200)
                .setInterpolator(standardInterpolator)
                .start();
    }

    @Override
    public void fadeOut(View v) {
        if (!fadedIn) return;
        fadedIn = false;
        v.animate()
                .alpha(0f)
                .translationX(0)
                .setDuration(200)
                .setInterpolator(standardInterpolator)
                .start();
    }

    @Override
    public void slideIn(View v) {
        if (inPlace) return;
        inPlace = true;
        v.animate()
                .alpha(1f)
                .translationX(0)
                .setDuration(150)
                .setInterpolator(quickInterpolator)
                .start();
    }

    @Override
    public void slideOut(View v) {
        if (!inPlace) return;
        inPlace = false;

        boolean isRtl = view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        int width = Math.max(v.getWidth(), v.getWidth());
        // The view slides off only when it touches the host's edge on the end side. For example,
        // left-to-right with a host 1080 px wide, a 40 px view whose right edge is at 1080 moves
        // 40 px right. A view inset from the edge gets 0 and only fades.
        float dx = isRtl
                ? (v.getLeft() == 0 ? -width : 0f)
                : (v.getRight() == view.getWidth() ? width : 0f);

        v.animate()
                .alpha(0f)
                .translationX(dx)
                .setDuration(150)
                .setInterpolator(quickInterpolator)
                .start();
    }
}
