package app.scroll;

import android.view.View;

/** Shows and hides the scrollbar's views by fading and sliding them. */
public interface FadeAnimator {
    /**
     * Each call animates only the view passed in.
     */
    void fadeIn(View v);

    void fadeOut(View v);

    void slideIn(View v);

    void slideOut(View v);
}
