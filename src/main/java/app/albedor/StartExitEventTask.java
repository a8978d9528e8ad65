/*
 * Reports the app launch or exit event according to type: 0 means launch and any other value means
 * exit, matching what PageLifecycleCallbacks schedules on the first start and the last stop. Each
 * branch derives an event id from appId and stops unless isEventAuto accepts it. It then sends the
 * event with the page attribute taken from tracker.currentPage at run time.
 */
package app.albedor;

import com.vivo.vcode.Tracker;
import com.vivo.vcode.bean.PublicEvent;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.module.CommonEventUtil;

import java.util.HashMap;
import java.util.Map;

public final class StartExitEventTask implements Runnable {
    public final int type;
    public final PageLifecycleCallbacks owner;

    public StartExitEventTask(PageLifecycleCallbacks owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (type) {
            case 0:
                String eventId;
                // A first launch reports under the first-launch event id instead of the ordinary
                // launch id, so one launch produces only one of the two events.
                if (SystemUtil.isFirstLaunch(PageTracker.appId)) {
                    eventId = CommonEventUtil.getPubFirstLaunchEventId(PageTracker.appId);
                } else {
                    eventId = CommonEventUtil.getLaunchEventId(PageTracker.appId);
                }
                if (!PageTracker.isEventAuto(owner.tracker, eventId)) {
                    return;
                }
                Map<String, String> attr = new HashMap<>();
                PublicEvent event = new PublicEvent(PageTracker.appId, eventId, attr);
                attr.put("page", owner.tracker.currentPage);
                Tracker.onPublicEvent(event);
                break;
            default:
                eventId = CommonEventUtil.getExitEventId(PageTracker.appId);
                if (!PageTracker.isEventAuto(owner.tracker, eventId)) {
                    return;
                }
                Map<String, String> attributes = new HashMap<>();
                PublicEvent events = new PublicEvent(PageTracker.appId, eventId, attributes);
                attributes.put("page", owner.tracker.currentPage);
                Tracker.onPublicEvent(events);
                break;
        }
    }
}
