/*
 * Reports a first-launch tracker event once per legal event id, remembered across runs: onEvent
 * filters ids by the tracker switch, legality and the pending set, then hands a reporting lambda
 * on, and reportFirstLaunch checks the persisted list of reported ids before sending and appends
 * to it afterwards. The reported ids are cached in memory after the first read and stored in
 * shared preferences as one '&'-joined string.
 */
package launch;

import android.text.TextUtils;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.module.CommonEventUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.TrackerImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import event.EventTriggerListener;

import prefs.AccountPrefs;

public final class FirstLaunchReporter implements EventListener, EventTriggerListener {
    public static final String TAG = RuleUtil.genTag(FirstLaunchReporter.class);
    public ArrayList<String> firstLaunchIds;
    public ArrayList<String> pendingIds;

    public FirstLaunchReporter() {
        com.vivo.vcodeimpl.core.b_2.a().b("FirstLaunchEvent", 2, null);
    }

    @Override
    public final void onEvent(String id) {
        if (!TrackerConfigImpl.getInstance().isTrackerEnabled()) {
            return;
        }
        if (RuleUtil.isLegalEventId(id)) {
            ArrayList<String> ids = pendingIds;
            // Nothing is reported while pendingIds is null, empty or lacks the id.
            if (ids != null && ids.size() > 0 && pendingIds.contains(id)) {
                com.vivo.vcodeimpl.core.b_2.a().a("FirstLaunchEvent", () -> {
                    try {
                        reportFirstLaunch(FirstLaunchReporter.this, id);
                    } catch (Throwable e) {
                        LogUtil.e(TAG, "report error ", e);
                    }
                });
            }
        }
    }

    public static void reportFirstLaunch(FirstLaunchReporter reporter, String id) {
        // Loading the list here also makes firstLaunchIds non-null, which addFirstLaunchId relies
        // on.
        List<String> firstLaunchedIds = reporter.getFirstLaunchedIds();
        if (firstLaunchedIds != null && firstLaunchedIds.contains(id)) {
            String message = "fl has triggered:" + id;
            LogUtil.d(TAG, message);
            return;
        }
        String moduleId = TrackerConfigImpl.getInstance().getModuleId();
        HashMap<String, String> params = new HashMap<>(1);
        params.put("fl", id);
        long now = System.currentTimeMillis();
        SingleEvent event = new SingleEvent(moduleId, CommonEventUtil.getFirstLaunchEventId(moduleId), now, 0, params);
        TrackerImpl.getInstance().onSingleEvent(event);
        // The id is recorded only after the event is handed to the tracker.
        reporter.addFirstLaunchId(id);
    }

    private List<String> getFirstLaunchedIds() {
        if (firstLaunchIds == null) {
            firstLaunchIds = new ArrayList<>();
            String ids = AccountPrefs.preferences.getString("first_launch_reported", "");
            if (!TextUtils.isEmpty(ids)) {
                // A stored value such as '&a&b&' splits into an empty piece, 'a' and 'b', since
                // String.split drops trailing empties; pieces failing the legality check are
                // skipped.
                String[] parts = ids.split("&");
                if (parts.length > 0) {
                    for (String part : parts) {
                        if (RuleUtil.isLegalEventId(part)) {
                            firstLaunchIds.add(part);
                        }
                    }
                }
                return firstLaunchIds;
            }
        }
        return firstLaunchIds;
    }

    private void addFirstLaunchId(String id) {
        firstLaunchIds.add(id);
        StringBuilder sb = new StringBuilder(1 + firstLaunchIds.size() * 2);
        // Rewrites the whole list each time: ids a and b are saved as '&a&b&', with leading and
        // trailing separators, and empty ids are left out.
        sb.append("&");
        for (String firstLaunchId : firstLaunchIds) {
            if (!TextUtils.isEmpty(firstLaunchId)) {
                sb.append(firstLaunchId);
                sb.append("&");
            }
        }
        String ids = sb.toString();
        // apply updates the preferences in memory at once and writes to disk in the background.
        AccountPrefs.preferences.edit().putString("first_launch_reported", ids).apply();
    }

    public static final class LaunchReporterHolder {
        /**
         * Created when the holder class is first used, so the constructor runs once.
         */
        public static final FirstLaunchReporter INSTANCE = new FirstLaunchReporter();
    }


}
