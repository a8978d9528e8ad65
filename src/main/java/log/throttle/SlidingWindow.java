/*
 * Keeps the elapsed-realtime timestamps of recent events for one tag, trimmed to about the last
 * second on each record. Callers read the list size under lock to get a per-second count.
 */
package log.throttle;

import android.os.SystemClock;

import util.CollectionUtil;

import java.util.ArrayList;
import java.util.Iterator;

public final class SlidingWindow {

    public final ArrayList timestamps = new ArrayList<>();
    public final Object lock = new Object();

    public SlidingWindow() {
    }

    // adds the current time and drops entries older than one second, stopping at the first recent one
    public final void record() {
        // elapsedRealtime is monotonic, so entries are appended oldest first and everything behind
        // the first recent entry is recent too.
        final long now = SystemClock.elapsedRealtime();
        synchronized (lock) {
            timestamps.add(now);
            ArrayList local = timestamps;
            if (CollectionUtil.isEmpty(local)) {
                return;
            }
            final Iterator iterator = local.iterator();
            while (iterator.hasNext()) {
                final Object next = iterator.next();
                if (next == null) {
                    iterator.remove();
                    continue;
                }
                if (!(next instanceof Long)) {
                    continue;
                }
                final long aLong = (long) next;
                final long abs = Math.abs(now - aLong);
                // Example: entries 0, 500 and 1200 with now 1200 drop 0 (1200 apart) and stop at
                // 500 (700 apart).
                if (abs > 1000L) {
                    iterator.remove();
                } else {
                    return;
                }
            }
        }
    }
}
