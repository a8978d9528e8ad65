/*
 * Tears down the shared RequestCache when an activity is destroyed, and debounces configuration
 * changes into one delayed task on the main thread; the other lifecycle callbacks do nothing.
 * Destruction empties the cache's store and data and clears the observer held in the cache's extra
 * field. It then drops the static instance, so the next getInstance call builds a fresh cache, and
 * unregisters that observer from the activity.
 */
package app.grid;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.e_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * This class is used to monitor ActivityLifecycle and clear data object when finish activity.
 */
public final class ActivityCacheObserver implements Application.ActivityLifecycleCallbacks{
    public final RequestCache requestCache;

    /**
     * Backed by a WeakHashMap, so being in this set never keeps an entry from being
     * garbage-collected.
     */
    public final Set activityRefs;

    public final Handler handler;

    public final e_2 delayedRunnable;

    public ActivityCacheObserver(RequestCache dataObjectManager) {
        requestCache = dataObjectManager;
        activityRefs = Collections.newSetFromMap(new WeakHashMap<>());
        handler = new Handler(Looper.getMainLooper());
        delayedRunnable = new e_2(12, this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityConfigurationChanged(Activity activity) {
        // Removing the pending post before reposting means a burst of changes within 100 ms runs
        // delayedRunnable only once, 100 ms after the last change.
        handler.removeCallbacks(delayedRunnable);
        handler.postDelayed(delayedRunnable, 100L);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        RequestCache cache = requestCache;
        // Release the cached data and detach this observer from the activity
        synchronized ((Map) cache.store) {
            ((Map) cache.store).clear();
        }
        synchronized ((ArrayList) cache.data) {
            ((ArrayList) cache.data).clear();
        }
        ActivityCacheObserver observer = (ActivityCacheObserver) cache.extra;
        if (observer != null) {
            observer.activityRefs.clear();
        }
        cache.owner = null;
        RequestCache.instance = null;
        // This reads extra before the next line nulls it; swapping the two lines would pass null
        // here.
        activity.unregisterActivityLifecycleCallbacks((ActivityCacheObserver) requestCache.extra);
        requestCache.extra = null;
    }
}
