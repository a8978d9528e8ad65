package app.display.util;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * What AppUtils' shared executor does with a task it cannot take (all threads busy and the queue
 * full): the task is dropped and the rejection logged.
 */
public final class LoggingThreadFactory implements RejectedExecutionHandler {
    public final Logger logger;

    public LoggingThreadFactory(Logger logger) {
        this.logger = logger;
    }

    @Override
    public void rejectedExecution(Runnable task, ThreadPoolExecutor executor) {
        // The rejected task is not run and nothing is thrown; only the pool size and queue length
        // are logged.
        Logger.logDebug("Executor", "task rejected, pool size=" + executor.getPoolSize() + ", queued=" + executor.getQueue().size());
    }
}
