/*
 * Turns a SingleEvent into a ReportRecord ready for upload and hands batches of events to a
 * ReportTask. buildRecord serializes the event to JSON and fills in device and network fields. It
 * also looks up per-event priority and delay settings and caches each module's version tag the
 * first time that module is seen. reportDataList checks its arguments and reports a rejection back
 * through the listener with code 6.
 */
package app.report;

import android.text.TextUtils;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcodecommon.DeviceUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.config.b_2;
import com.vivo.vcodeimpl.core.f_2;
import com.vivo.vcodeimpl.db.interf.VersionInfo;

import app.endpoint.Listener;
import model.ReportRecord;
import stats.ReportManager;
import app.tracker.util.ParamsSerializer;
import app.tracker.util.TrackerParams;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class EventReporter {
    public static final String tag = RuleUtil.genTag(EventReporter.class);


    public static ReportRecord buildRecord(SingleEvent event) {
        ReportRecord record;
        // A null or empty rid falls back to the no-argument constructor.
        if (TextUtils.isEmpty(event.getRid())) {
            record = new ReportRecord();
        } else {
            record = new ReportRecord(event.getRid());
        }

        record.setModuleId(event.getModuleId());
        record.setEventId(event.getEventId());
        record.setEventTime(System.currentTimeMillis());
        JSONObject obj = new JSONObject();
        String json = null;
        try {
            obj.put("mModuleId", event.getModuleId());
            obj.put("mEventId", event.getEventId());
            obj.put("mStartTime", event.getStartTime());
            obj.put("mDuration", event.getDuration());
            obj.put("mParams", ParamsSerializer.toJson(event.getAllParams()));
            obj.put("mRid", event.getRid());
            json = obj.toString();
        } catch (JSONException ignore) {
        }
        // A JSON failure is counted as error 100 against the module and yields null, so callers
        // must handle a null record.
        if (json == null) {
            ReportManager.getInstance().recordFailure(event.getModuleId(), 100, record.getEventId());
            return null;
        } else {
            record.data = json;
        }

        record.mainSim = DeviceUtil.getMainSim(TrackerConfigImpl.getInstance().getContext());
        record.netSubType = String.valueOf(NetworkUtils.getNetWorkSubType());

        // Byte length uses the platform default charset, so non-ASCII text counts for more bytes
        // than characters.
        record.dataSize = json.getBytes().length;

        ModuleConfig.EventConfig eventConfig = b_2.c().a(record.getModuleId(), record.getEventId());
        // Events without a config get priority 1.
        if (eventConfig == null) {
            record.priority = 1;
        } else {
            record.priority = eventConfig.i();
        }
        String moduleId = event.getModuleId();

        // The version lookup runs once per module id; later calls reuse the cached string.
        if (!TrackerParams.versions.containsKey(moduleId)) {
            TrackerParams.cacheVersionInfo(f_2.c(moduleId));
        }
        record.tag = (String) TrackerParams.versions.get(moduleId);
        Map<String, String> params = event.getParams();
        int delayTs = 0;
        int setDelayTime = 0;
        if (params != null) {
            // The parameter value is in hours; an unparsable value is logged and leaves the delay
            // at 0.
            if (params.containsKey("_vcode_regular_report")) {
                try {
                    setDelayTime = Integer.parseInt(params.get("_vcode_regular_report"));
                } catch (NumberFormatException e) {
                    LogUtil.e(tag, "parse delay time error!");
                }
            }
        }
        // A positive configured delay overrides the event's own value.
        if (eventConfig != null && eventConfig.o() > 0) {
            setDelayTime = eventConfig.o();
        }
        // Clamping to 0..12 hours keeps the millisecond bound at most 43,200,000, which fits an
        // int. nextInt is called only with a positive bound, because it rejects 0.
        if (setDelayTime < 0) {
            setDelayTime = 0;
        } else if (setDelayTime > 12) {
            setDelayTime = 12;
        }
        if (setDelayTime > 0) {
            // For 2 hours the bound is 7,200,000, so the delay is a uniform random count of
            // milliseconds from 0 up to just under 2 hours.
            delayTs = new Random().nextInt(setDelayTime * 3600 * 1000);
        }

        LogUtil.d(tag, "set " + event.getEventId() + " delay " + delayTs);
        record.setDelayTime(delayTs);

        return record;
    }

    public static void reportDataList(VersionInfo versionInfo, String moduleId, String eventId, ArrayList events, Listener listener, boolean zip, boolean needPrint) {
        // Rejects an illegal module id, an empty list or an empty event id with code 6 before any
        // task is created.
        if (!RuleUtil.isLegalModuleId(moduleId) || events.isEmpty() || TextUtils.isEmpty(eventId)) {
            listener.onEvent(6, "report params illegal!");
            return;
        }

        LogUtil.d(tag, "reportSingleDataList" + " " + eventId);

        ReportTask runnable = new ReportTask(versionInfo, moduleId, eventId, events, listener, zip, needPrint);
        runnable.execute();
    }

}
