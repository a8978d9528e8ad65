/*
 * Makes threads for the dispatcher pool, each named "HttpDns Dispatcher" and created with the
 * daemon flag false.
 */
package httpdns;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import java.util.concurrent.ThreadFactory;

public final class DaemonThreadFactory implements ThreadFactory {

    public final String threadName;
    public final boolean daemon;

    public DaemonThreadFactory() {
        this.threadName = "HttpDns Dispatcher";
        this.daemon = false;
    }

    @Override
    @WorkerThread
    public final Thread newThread(@NonNull Runnable runnable) {
        Thread thread = new Thread(runnable, threadName);
        // A new thread otherwise inherits the daemon status of the thread that creates it; setting
        // it here fixes it to the field's value.
        thread.setDaemon(daemon);

        return thread;
    }
}
