/*
 * Handles tasks the pool refuses by blocking the submitting thread while it retries the pool's own
 * queue. Failure is reported through the callback given at construction. The callback may be null,
 * in which case a timeout passes silently.
 */
package http.pool;

import com.vivo.vcodecommon.logcat.LogCtrl;
import com.vivo.vcodecommon.logcat.LogUtil;

import http.pool.HttpThreadPool.RejectionCallback;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Waits up to 60 seconds for room in the queue before reporting a rejection.
 */
public final class TaskRejectionHandler implements RejectedExecutionHandler {

    public final RejectionCallback callback;

    public TaskRejectionHandler(RejectionCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
        final RejectionCallback call = callback;
        try {
            BlockingQueue<Runnable> queue = executor.getQueue();
            // offer returns false once 60 seconds pass without space; the task is then dropped,
            // since nothing here submits it again.
            if (!queue.offer(runnable, 60, TimeUnit.SECONDS)) {
                if (call != null) {
                    LogUtil.d("HttpThreadPool", "Timed Out while attempting to enqueue Task");
                    call.onRejected();
                }
            }
        } catch (InterruptedException e) {
            // An interrupt while waiting is reported the same way as a timeout, and the log line
            // is written only when logging is enabled.
            if (call != null) {
                call.onRejected();
            }
            if (LogCtrl.isLogEnabled()) {
                LogUtil.d("HttpThreadPool", "Task " + runnable.toString() + " rejected from "
                        + e.toString());
            }
        }
    }
}
