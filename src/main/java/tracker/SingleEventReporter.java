package tracker;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.module.CommonEventUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.TrackerImpl;

import java.util.HashMap;

/**
 * Builds the account event sent by reportSingleEvent; all fields are static, so no instance is
 * needed to report.
 */
public final class SingleEventReporter {
    public static final String TAG = RuleUtil.genTag(SingleEventReporter.class);

    /**
     * Reports a single account event with specified parameters.
     *
     * @param timeStamp The timestamp of the event.
     * @param id        The ID of the event.
     * @param type      The type of the event.
     * @param status    The status of the event.
     */
    public static void reportSingleEvent(int type, long timeStamp, String id, boolean status) {
        String moduleId = TrackerConfigImpl.getInstance().getModuleId();
        String eventId = CommonEventUtil.getAccountEventId(moduleId);
        // Capacity 4 matches the four keys put below.
        HashMap<String, String> map = new HashMap<>(4);
        map.put("v", "1");
        map.put("id", id);
        // status goes out as "1" for true and "0" for false; tp carries type as a decimal string,
        // e.g. 7 becomes "7".
        map.put("in", status ? "1" : "0");
        map.put("tp", String.valueOf(type));
        SingleEvent singleEvent = new SingleEvent(moduleId, eventId, timeStamp, 0, map);
        // Report the single event using the TrackerImpl instance.
        TrackerImpl.getInstance().onSingleEvent(singleEvent);
    }

    /**
     * INSTANCE is created only when this holder class is first accessed.
     */
    public static final class InstanceHolder {
        public static final SingleEventReporter INSTANCE = new SingleEventReporter();
    }
}
