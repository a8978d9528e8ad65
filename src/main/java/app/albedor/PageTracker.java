/*
 * Holds the tracking state shared by the lifecycle callbacks and their tasks, and answers whether
 * an event is configured for automatic reporting. The single INSTANCE owns the started-activity
 * counter, the resume-time map, the current page and the callbacks object. appId is static and
 * read by every task.
 */
package app.albedor;

import com.vivo.vcode.TrackerConfig;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.config.b_2;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class PageTracker {
    public static final PageTracker INSTANCE = new PageTracker();

    public static final String TAG = RuleUtil.genTag(PageTracker.class);

    /**
     * Number of currently started activities; onActivityStarted increments it and
     * onActivityStopped decrements it.
     */
    public final AtomicInteger startedCount = new AtomicInteger();
    /**
     * Maps an activity's class name to System.currentTimeMillis() at resume, stored as a Long;
     * written on resume and removed by ExposureEndTask.
     */
    public final ConcurrentHashMap resumeTimes = new ConcurrentHashMap();

    public static String appId;
    public boolean isTracking;

    public String currentPage;

    public final PageLifecycleCallbacks lifecycleCallbacks = new PageLifecycleCallbacks(this);

    /**
     * 页面信息
     *
     * @param pageName 页面名称
     * @param eventId  事件ID
     */
    public static ModuleConfig.PageConfig getPageConfig(PageTracker tracker, String pageName, String eventId) {
        // Returns null at the first check that fails: tracking disabled, no event config, an event
        // config whose a() is not "1", a null or empty page list, or no page whose b() equals
        // pageName. Otherwise it returns the first matching page config.
        if (!TrackerConfig.isTrackerEnabled()) {
            return null;
        }
        ModuleConfig.EventConfig eventConfig = b_2.c().a(appId, eventId);
        if (eventConfig == null) {
            return null;
        }
        if (!"1".equals(eventConfig.a())) {
            LogUtil.w(TAG, " eventConfig is not auto , eventId = " + eventId);
            return null;
        }
        List<ModuleConfig.PageConfig> pageConfigs = eventConfig.j();
        if (pageConfigs == null || pageConfigs.size() == 0) {
            LogUtil.w(TAG, " pageConfigs is null , eventId = " + eventId);
            return null;
        }
        Iterator<ModuleConfig.PageConfig> pageConfigIterator = pageConfigs.iterator();
        ModuleConfig.PageConfig ret;
        do {
            if (!pageConfigIterator.hasNext()) {
                LogUtil.w(TAG, " pageConfigs is not exit , eventId = " + eventId);
                return null;
            }
            ret = pageConfigIterator.next();
        } while (!pageName.equals(ret.b()));
        return ret;
    }

    /**
     * Same "1" test on the event config as getPageConfig, without the tracker-enabled check or the
     * page lookup; a missing config gives false.
     */
    public static boolean isEventAuto(PageTracker tracker, String eventId) {

        ModuleConfig.EventConfig eventConfig = b_2.c().a(appId, eventId);
        boolean result = false;
        if(eventConfig != null) {
            String auto = eventConfig.a();
            if ("1".equals(auto)) {
                result = true;
            } else {
                LogUtil.w(TAG, " eventConfig is not auto , eventId = " + eventId);
            }
        }
        return result;
    }

}
