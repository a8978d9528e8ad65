/*
 * Runs tracker tasks one at a time on a single shared background thread made by
 * TrackerThreadFactory, and drops tasks while the enabled flag is off.
 */
package tracker.executor;

import com.vivo.vcodecommon.RuleUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import httpdns.SdkUtils;

public final class TrackerExecutor {

    public static final String logTag = RuleUtil.genTag(TrackerExecutor.class);
    public static ExecutorService executor;
    public static boolean enabled = true;

    // Creates the single instance, which sets up the shared executor
    public static final class InstanceHolder {
        public static final TrackerExecutor INSTANCE = new TrackerExecutor();
    }

    /**
     * The static executor is assigned only here, so an instance such as InstanceHolder.INSTANCE
     * must exist before execute is called.
     */
    public TrackerExecutor() {
        executor = Executors.newSingleThreadExecutor(new TrackerThreadFactory());
    }

    public static void execute(Runnable it) {

        if (!enabled) {
            SdkUtils.logDebug(logTag, "thread had stop");
            return;
        }
        executor.execute(it);
    }
}
