/*
 * Runs one queued job chosen by type: type 0 sends a report through DefaultRepo, type 1 puts a
 * request on a RequestQueue's network queue, and type 4 tells a DayChangeNotifier's listeners that
 * a new day has begun. target and argument are cast to what each case needs, so they must match
 * the type. Any other type does nothing.
 */
package app.weather.task;

import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.date.AnotherDayListener;

import java.util.ArrayList;

import date.DayChangeNotifier;
import network.NetworkRequest;
import network.RequestQueue;

/**
 * Types 0, 1 and 4 of DispatchRunnable: the analytics SDK's report and day-change runnables and
 * an older Volley's network-queue hand-off. Nothing in the app creates them.
 */
public final class SdkDispatchRunnable implements Runnable {

    public final Object argument;

    public final int type;

    public final Object target;

    public SdkDispatchRunnable(Object serviceInstance, int command, Object message) {
        type = command;
        target = serviceInstance;
        argument = message;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                try {
                    DefaultRepo.report((DefaultRepo) target, (String) argument);
                    return;
                } catch (Throwable e) {
                    // Any Throwable from the report, errors included, is logged and swallowed, so
                    // the thread running this job carries on.
                    LogUtil.e(DefaultRepo.TAG, "report error ", e);
                    return;
                }
            
            case 1:
                try {
                    ((RequestQueue) target).networkQueue.put((NetworkRequest) argument);
                    return;
                } catch (InterruptedException e) {
                    // If put is interrupted while waiting, the request is dropped and the
                    // interrupt flag is set again so the thread's owner can see it.
                    Thread.currentThread().interrupt();
                    return;
                }
            case 4: {

                DayChangeNotifier notifier = (DayChangeNotifier) target;
                for (AnotherDayListener listener : (ArrayList<AnotherDayListener>) notifier.listeners) {
                    if (listener != null) {
                        listener.onAnotherDay((String) argument);
                    }
                }
                // lastDate is updated only after every listener has run, so during the callbacks
                // it still holds the previous day.
                notifier.lastDate = (String) argument;
                return;
            }
        }
    }
}
