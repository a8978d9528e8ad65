/*
 * Sends the exposure-start event for whatever page tracker.currentPage holds when the task runs,
 * once getPageConfig finds a config for it; unlike ExposureEndTask it needs no stored time and
 * reports only the page name.
 */
package app.albedor;

import com.vivo.vcode.Tracker;
import com.vivo.vcode.bean.PublicEvent;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.module.CommonEventUtil;
import com.vivo.vcodeimpl.config.ModuleConfig;

import java.util.HashMap;
import java.util.Map;

public final class ExposureEventTask implements Runnable {
    public final PageLifecycleCallbacks owner;

    public ExposureEventTask(PageLifecycleCallbacks owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        String eventId = CommonEventUtil.getExposureEventId(PageTracker.appId);
        ModuleConfig.PageConfig pageConfig =
                PageTracker.getPageConfig(owner.tracker, owner.tracker.currentPage, eventId);
        if (pageConfig == null) {
            return;
        }
        // The opposite gate to ExposureEndTask: a config whose a() is "1" is skipped here, while
        // "0" is skipped there.
        if ("1".equals(pageConfig.a())) {
            LogUtil.d(PageTracker.TAG, " exposure is after , can not excute ");
            return;
        }
        Map<String, String> attr = new HashMap<>();
        attr.put("page", owner.tracker.currentPage);
        Tracker.onPublicEvent(new PublicEvent(PageTracker.appId, eventId, attr));
    }
}
