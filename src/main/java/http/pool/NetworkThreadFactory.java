/*
 * Names each thread "Network Dispatcher#n", counting from 1 within each factory. Threads are made
 * non-daemon, so running ones keep the JVM alive.
 */
package http.pool;

import androidx.annotation.NonNull;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NetworkThreadFactory implements ThreadFactory {
    public final AtomicInteger threadNumber = new AtomicInteger(1);

    @Override
    public final Thread newThread(@NonNull Runnable runnable) {
        Thread thread = new Thread(runnable, "Network Dispatcher#" + threadNumber.getAndIncrement());
        thread.setDaemon(false);
        return thread;
    }
}
