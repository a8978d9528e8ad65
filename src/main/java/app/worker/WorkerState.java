/*
 * Holds one worker's mutable state: handler thread, handler, callback, an atomic counter, and an
 * int state starting at 1.
 */
package app.worker;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.atomic.AtomicInteger;

public final class WorkerState {
    public final AtomicInteger counter = new AtomicInteger(0);
    public Handler handler;
    public Handler.Callback callback;
    public HandlerThread handlerThread;
    public int state = 1;

    public WorkerState() {
    }
}
