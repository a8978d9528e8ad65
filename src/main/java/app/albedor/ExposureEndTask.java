/*
 * Sends the exposure-end event for one paused page. It finds the page's config for the app's
 * exposure event and takes the resume time that PageLifecycleCallbacks.onActivityResumed stored
 * for the same activity. It then reports the page name with how long the page stayed resumed, so a
 * resume must have recorded a time first.
 */
package app.albedor;

import com.vivo.vcode.Tracker;
import com.vivo.vcode.bean.PublicEvent;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.module.CommonEventUtil;
import com.vivo.vcodeimpl.config.ModuleConfig;

import java.util.HashMap;
import java.util.Map;

public final class ExposureEndTask implements Runnable {
    public final PageLifecycleCallbacks owner;
    public final String pageName;
    public final String activityName;

    public ExposureEndTask(PageLifecycleCallbacks owner, String pageName, String activityName) {
        this.owner = owner;
        this.pageName = pageName;
        this.activityName = activityName;
    }

    @Override
    public void run() {
        String eventId = CommonEventUtil.getExposureEventId(PageTracker.appId);
        ModuleConfig.PageConfig pageConfig =
                PageTracker.getPageConfig(owner.tracker, pageName, eventId);
        if (pageConfig == null) {
            return;
        }
        // Returns before the resume time is removed, so for such a page the entry stays in
        // resumeTimes until that activity's next resume overwrites it.
        if ("0".equals(pageConfig.a())) {
            LogUtil.d(PageTracker.TAG, " exposure is before , can not excute ");
            return;
        }
        // Removing rather than reading means each recorded resume yields at most one end event.
        Object obj = owner.tracker.resumeTimes.remove(activityName);
        Long resumeTime = null;
        if (obj != null && obj instanceof Long) {
            resumeTime = (Long) obj;
        }
        if (resumeTime == null) {
            LogUtil.d(PageTracker.TAG, " exposure have not start time , can not excute ");
            return;
        }
        Map<String, String> attr = new HashMap<>();
        attr.put("page", pageName);
        // Milliseconds: for example, resumed at 10000 and run at 12500 gives "2500".
        long duration = System.currentTimeMillis() - resumeTime;
        attr.put("duration", String.valueOf(duration));
        Tracker.onPublicEvent(new PublicEvent(PageTracker.appId, eventId, attr));
    }
}
