/*
 * Per-tag log throttle: a process-wide singleton keeps one SlidingWindow per tag and reports
 * whether another line may be printed under that tag in the current second.
 */
package log.throttle;

import android.text.TextUtils;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.util.concurrent.ConcurrentHashMap;

public final class LogRateLimiter {

    public static final String tag = RuleUtil.genTag(LogRateLimiter.class);
    public final ConcurrentHashMap windows = new ConcurrentHashMap<>();

    public static final class InstanceHolder {
        public static final LogRateLimiter INSTANCE = new LogRateLimiter();
    }

    /** The same instance under the name httpdns/SdkUtils reads it by. */
    public static final class Holder {
        public static final LogRateLimiter instance = InstanceHolder.INSTANCE;
    }

    /**
     * Each call records its timestamp before counting. Example: within one second, calls 1 to 298
     * return true; call 299 counts 299, prints the pause notice once and returns false. Later
     * calls stay false until entries older than a second fall out. Empty tags and non-window map
     * values always pass.
     */
    public final boolean shouldLog(String logTag) {
        if (TextUtils.isEmpty(logTag)) {
            return true;
        }
        SlidingWindow window = null;
        final Object o = windows.get(logTag);
        if (o == null) {
            window = new SlidingWindow();
        } else {
            if (o instanceof SlidingWindow) {
                window = (SlidingWindow) o;
            } else {
                return true;
            }
        }
        window.record();
        windows.put(logTag, window);
        int count;
        synchronized (window.lock) {
            count = window.timestamps.size();
        }
        if ((count >= 299)) {
            int current;
            synchronized (window.lock) {
                current = window.timestamps.size();
            }
            if (current == 299) {
                final String format = String.format("TAG:%s Log printing has reached 300 lines per second. so pause!!!", logTag);
                LogUtil.i(tag, format);
            }
            return false;
        }
        return true;
    }
}
