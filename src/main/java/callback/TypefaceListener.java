package callback;

import android.graphics.Typeface;

/** Told when a requested typeface has been loaded (DispatchRunnable case 2, posted on the caller's handler). */
public interface TypefaceListener {
    /**
     * Runs on the thread that owns the caller's handler. Touch views here only if that is the main
     * thread.
     */
    void onTypefaceLoaded(Typeface typeface);
}
