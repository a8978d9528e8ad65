/*
 * Keeps a lock-guarded map from pids to pids and answers whether a given pid maps to the current
 * process.
 */
package app.process;

import android.os.Process;
import android.util.ArrayMap;

import java.util.concurrent.atomic.AtomicInteger;

import util.CollectionUtil;

public final class ProcessTracker {
    public static final ArrayMap<Integer, Integer> pidMap = new ArrayMap<>(10);
    public static final Object lock = new Object();
    public static final int myPid = Process.myPid();
    public static AtomicInteger counter = null;

    /**
     * Returns false on an empty map or an unmapped pid; code that changes pidMap should hold the
     * same lock.
     */
    public static boolean isPidTracked(int pid) {
        synchronized (lock) {
            //判断是不是自己进程
            if (pidMap.isEmpty()) {
                return false;
            }
            Integer mappedPid = CollectionUtil.get(pidMap, pid);
            if (mappedPid == null) {
                return false;
            }
            return mappedPid.intValue() == Process.myPid();
        }
    }
}
