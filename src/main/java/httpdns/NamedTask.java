/*
 * Base for tasks that run under a formatted thread name. run renames the current thread for the
 * length of doWork and restores the old name afterwards, even if doWork throws, so a pooled thread
 * does not keep the name.
 */
package httpdns;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

/**
 * 充当线程入口的任务
 */
public abstract class NamedTask implements Runnable {

    public final String threadName;

    public NamedTask(@NonNull Object[] args, @NonNull String fmt) {
        // A bad pattern throws here, when the task is built, not when it runs.
        this.threadName = String.format(fmt, args);
    }

    @Override
    @WorkerThread
    public final void run() {
        final String oldName = Thread.currentThread().getName();
        Thread.currentThread().setName(threadName);
        try {
            doWork();
        } finally {
            Thread.currentThread().setName(oldName);
        }
    }

    // children should implement
    public abstract void doWork();
}
