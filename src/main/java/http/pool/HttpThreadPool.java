package http.pool;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class HttpThreadPool {

    public static ThreadPoolExecutor executor;

    public static void execute(final Runnable command, final RejectionCallback callback) {
        ThreadPoolExecutor pool;
        // The pool is created lazily under the class lock. Only the first caller's callback is
        // bound to the rejection handler; later ones are ignored.
        synchronized (HttpThreadPool.class) {
            if (executor == null) {
                // Core threads are twice the CPU count (8 CPUs gives 16) but no more than 20, with
                // at most 20 threads and 60 queued tasks.
                pool = new ThreadPoolExecutor(Math.min(Runtime.getRuntime().availableProcessors() * 2, 20), 20,
                        60L, TimeUnit.SECONDS, new ArrayBlockingQueue<>(60),
                        new NetworkThreadFactory(), new TaskRejectionHandler(callback));
                executor = pool;
            }
            pool = executor;
        }
        // Runs outside the lock, so a rejection that blocks for up to 60 seconds does not hold the
        // class lock.
        pool.execute(command);
    }

    /**
     * Rejection of the Task
     */
    public interface RejectionCallback {
        void onRejected();
    }
}
