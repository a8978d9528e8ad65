/*
 * Turns activity lifecycle callbacks into tracking tasks handed to TaskExecutorHolder.INSTANCE,
 * sharing state through the PageTracker it is built with. Started and stopped keep a count of
 * started activities, so only the first start and the last stop produce launch and exit tasks.
 * Resumed records the page and its resume time and starts an exposure, and paused ends that
 * exposure. Only these four callbacks do anything; the rest are empty.
 */
package app.albedor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.executor.TaskExecutorHolder;

import com.vivo.vcodecommon.logcat.LogUtil;

public final class PageLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    public final PageTracker tracker;

    public PageLifecycleCallbacks(PageTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityPreCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityPostCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityPreStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        LogUtil.d(PageTracker.TAG, " start : " + activity.getLocalClassName() + " and count = "
                + tracker.startedCount.get());
        // getAndIncrement returns the count before this start, so only the move from 0 to 1
        // schedules the launch task (type 0); another activity starting while one is already
        // started adds nothing.
        if (tracker.startedCount.getAndIncrement() == 0) {
            TaskExecutorHolder.INSTANCE.execute(new StartExitEventTask(this, 0));
        }
    }

    @Override
    public void onActivityPostStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPreResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        LogUtil.d(PageTracker.TAG, " resume : " + activity.getLocalClassName());
        // currentPage uses the local class name, while resumeTimes is keyed by the fully qualified
        // name; onActivityPaused passes ExposureEndTask the same forms, so both places must keep
        // using getClass().getName().
        tracker.currentPage = activity.getLocalClassName();
        tracker.resumeTimes.put(activity.getClass().getName(), System.currentTimeMillis());
        TaskExecutorHolder.INSTANCE.execute(new ExposureEventTask(this));
    }

    @Override
    public void onActivityPostResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPrePaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        // Names are captured now and passed in, so the end task does not read currentPage, which
        // the next activity's resume may already have changed.
        String pageName = activity.getLocalClassName();
        String activityName = activity.getClass().getName();
        LogUtil.d(PageTracker.TAG, " pause : " + pageName);
        TaskExecutorHolder.INSTANCE.execute(new ExposureEndTask(this, pageName, activityName));
    }

    @Override
    public void onActivityPostPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPreStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        LogUtil.d(PageTracker.TAG, " stop : " + activity.getLocalClassName() + " and count = "
                + tracker.startedCount.get());
        // decrementAndGet returns the new count, so only the stop that brings it back to 0
        // schedules the exit task (type 1).
        if (tracker.startedCount.decrementAndGet() == 0) {
            TaskExecutorHolder.INSTANCE.execute(new StartExitEventTask(this, 1));
        }
    }

    @Override
    public void onActivityPostStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPreSaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityPostSaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityPreDestroyed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPostDestroyed(@NonNull Activity activity) {

    }
}
