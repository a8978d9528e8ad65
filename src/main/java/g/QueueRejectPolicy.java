package g;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The thread factory of a shared task executor: threads are named after the pool kind given to
 * the constructor and numbered in creation order, e.g. "task-pool-2-thread-1".
 */
public final class QueueRejectPolicy implements ThreadFactory {
    public final int kind;
    /**
     * Starts at 1, so a pool's first thread ends in "-thread-1"; getAndIncrement keeps numbers
     * unique when threads are created at once.
     */
    private final AtomicInteger count = new AtomicInteger(1);

    public QueueRejectPolicy(int kind) {
        this.kind = kind;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "task-pool-" + kind + "-thread-" + count.getAndIncrement());
    }
}
