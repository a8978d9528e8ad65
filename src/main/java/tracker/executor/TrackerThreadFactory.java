/*
 * Creates tracker threads named TrackerCore-1, TrackerCore-2 and so on, and raises each one to the
 * highest thread priority.
 */
package tracker.executor;

import com.vivo.vcodecommon.StringUtil;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class TrackerThreadFactory implements ThreadFactory {

    public final AtomicInteger counter = new AtomicInteger(1);

    @Override
    public final Thread newThread(Runnable r) {
        Thread t = new Thread(r, StringUtil.concat("TrackerCore", "-", counter.getAndIncrement()));
        // The value 10 equals Thread.MAX_PRIORITY.
        if (t.getPriority() != Thread.MAX_PRIORITY) {
            t.setPriority(10);
        }

        return t;
    }
}
