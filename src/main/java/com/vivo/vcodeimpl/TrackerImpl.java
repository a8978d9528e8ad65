/*
 * Receives tracking calls through the ITracker interface and routes them to the event pipeline.
 * Each of the three event kinds passes the same gates in order: the open check on TrackerCore, a
 * module lookup, recording and listener notification, a PCConnUtil report, then the module config
 * and frequency checks in isOk2Call before TrackerCore.reportEvent. Account sign-in stores the
 * encrypted id and type in AccountPrefs, and sign-out reads them back to report the matching end
 * event. Pause, resume and kill calls are passed to TrackerCore, DurationEvent and
 * ProcessLifecycle when tracking is enabled.
 */
package com.vivo.vcodeimpl;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Keep;

import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcode.interf.ITracker;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.PCConnUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.module.CommonEventUtil;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.config.ModuleConfigManager;
import com.vivo.vcodeimpl.core.ModuleManager;
import com.vivo.vcodeimpl.core.ReportFilter;
import com.vivo.vcodeimpl.core.TrackerCore;
import com.vivo.vcodeimpl.event.session.duration.DurationEvent;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import listener.EventTriggerListener;

import launch.FirstLaunchReporter;

import httpdns.SdkUtils;

import log.throttle.SlidingWindow;
import log.throttle.ThrottleRegistry;

import tracker.SingleEventReporter;

import cipher.EncryptedData;

import app.crypto.SecManager;

import account.AccountEvent;

import prefs.AccountPrefs;

import lifecycle.ProcessLifecycle;

@Keep
public final class TrackerImpl implements ITracker {

    private static final String TAG = RuleUtil.genTag(TrackerImpl.class);

    /**
     * Set only by the constructor, so getInstance returns null until the first TrackerImpl is
     * built, and later constructions replace it.
     */
    private static TrackerImpl sInstance = null;

    public static TrackerImpl getInstance() {
        return sInstance;
    }

    public TrackerImpl() {
        sInstance = this;
        mEventTriggerListener = FirstLaunchReporter.getInstance();
    }

    /**
     * Returns false, and the event is dropped, when the module id check returns 0, when the module
     * has no config, or when the module's sliding window is at its call limit.
     */
    private static boolean isOk2Call(String apiName, String eventId, Map<String, String> params) {
        if (ModuleManager.checkModuleId(apiName) == 0) {
            LogUtil.e(TAG, "illegal moduleId, plz check your meta-data!");
            return false;
        }
        ModuleConfig config = ModuleConfigManager.getInstance().getModuleConfig(apiName);
        if (config == null) {
            LogUtil.e(TAG, "isOk2Call config is NULL!");
            return false;
        }

        // The frequency limit is applied only to events whose params are not filtered and that are
        // not quality events. Data events have already left on the filtered path, so for them only
        // the quality check matters here.
        if (!ReportFilter.getInstance().isFiltered(params) && !CommonEventUtil.isQualityEvent(eventId)) {
            // 模块上报频繁检查
            ThrottleRegistry registry = ThrottleRegistry.getInstance();
            // Example: with a maxCallCount of 50, a window holding 50 or more calls gives -2 and
            // the event is discarded. With 49 calls it gives 1 and the event passes.
            int limit = config.getLimitConfig().getMaxCallCount();
            int result;
            if (TextUtils.isEmpty(apiName)) {
                result = -1;
            } else {
                // One window per module id is kept in the shared registry map, so all events of a
                // module count against the same limit. A missing window is created and stored
                // after update() is called on it.
                ConcurrentHashMap<String, SlidingWindow> windows = registry.windows;
                SlidingWindow window = windows.get(apiName);
                if (window == null) {
                    window = new SlidingWindow();
                }
                window.update();
                windows.put(apiName, window);
                // The size check runs under the window's own lock, the same object other users of
                // this window would synchronize on.
                synchronized (window.lock) {
                    result = window.calls.size() >= limit ? -2 : 1;
                }
            }
            // Both -1 (empty module id) and -2 (limit reached) reject the event. Reason code 7 is
            // passed to onDiscard for this case.
            if (result < 0) {
                LogUtil.e(TAG, "apiCall, " + apiName + " too frequently, return");
                // discard reason: called too frequently
                SingleEventReporter.getInstance().onDiscard(7, apiName, eventId);
                return false;
            }
        }
        return true;
    }

    /**
     * Taken from FirstLaunchReporter in the constructor and told of every event id that passes the
     * module lookup, even if the event is filtered or throttled later.
     */
    private final EventTriggerListener mEventTriggerListener;


    @Override
    public void setUserTag(String userTag) {
    }

    @Override
    public void onDataEvent(DataEvent dataEvent) {
        SdkUtils.logDebug(TAG, "onFileEvent in " + dataEvent.getEventId());
        if (!TrackerCore.getInstance().isEipOpen()) {
            SdkUtils.logDebug(TAG, " eip is not open ");
            return;
        }
        // An unknown module id ends the call with an error log. In inner test mode, the log also
        // states whether this is the main process.
        ModuleInfo moduleInfo = ModuleManager.getModuleInfo(dataEvent.getModuleId());

        if (null == moduleInfo) {
            if (TestUtil.isInnerTestMode()) {
                LogUtil.e(TAG, " moduleId " + dataEvent.getModuleId() + " invalid and is main "
                        + SystemUtil.isAIEMainProcess(TrackerConfigImpl.getInstance().getContext()));
            }
            LogUtil.e(TAG, "moduleId invalid!! plz check your meta-data! plz make sure you call init() first!");
            return;
        }

        // Recording, listener notification and the PC report run before filtering and throttling,
        // so they also see events that are never passed to TrackerCore.
        SingleEventReporter.getInstance().recordEvent(dataEvent.getModuleId(), dataEvent.getEventId());
        if (mEventTriggerListener != null) {
            mEventTriggerListener.onEvent(dataEvent.getEventId());
        }
        PCConnUtil.dataReport(dataEvent,0,null);

        // Filtered data events are handed to ReportFilter instead of the normal report, and they
        // skip the frequency check.
        if (ReportFilter.getInstance().isFiltered(dataEvent.getParams())) {
            ReportFilter.getInstance().handleFiltered(dataEvent);
            return;
        }

        if (!isOk2Call(dataEvent.getModuleId(), dataEvent.getEventId(), dataEvent.getParams())) {
            return;
        }

        TrackerCore.getInstance().reportEvent(moduleInfo, dataEvent);
    }

    @Override
    public void onTraceEvent(TraceEvent traceEvent) {
        SdkUtils.logDebug(TAG, "onTraceEvent in " + traceEvent.getEventId());
        if (!TrackerCore.getInstance().isEipOpen()) {
            SdkUtils.logDebug(TAG, " eip is not open ");
            return;
        }
        ModuleInfo moduleInfo = ModuleManager.getModuleInfo(traceEvent.getModuleId());
        if (null == moduleInfo) {
            if (TestUtil.isInnerTestMode()) {
                LogUtil.e(TAG, " moduleId " + traceEvent.getModuleId() + " invalid and is main "
                        + SystemUtil.isAIEMainProcess(TrackerConfigImpl.getInstance().getContext()));
            }
            LogUtil.e(TAG, "moduleId invalid!! plz check your meta-data! plz make sure you call init() first!");
            return;
        }

        SingleEventReporter.getInstance().recordEvent(traceEvent.getModuleId(), traceEvent.getEventId());
        if (mEventTriggerListener != null) {
            mEventTriggerListener.onEvent(traceEvent.getEventId());
        }
        PCConnUtil.traceReport(traceEvent,0,null);
        // Unlike data events, trace events have no separate filter branch. Filtered params only
        // exempt them from the frequency limit in isOk2Call.
        if (!isOk2Call(traceEvent.getModuleId(), traceEvent.getEventId(), traceEvent.getParams())) {
            return;
        }
        TrackerCore.getInstance().reportEvent(moduleInfo, traceEvent);
    }

    @Override
    public void onSingleEvent(SingleEvent singleEvent) {
        SdkUtils.logDebug(TAG, "onSingleEvent in " + singleEvent.getEventId());
        if (!TrackerCore.getInstance().isEipOpen()) {
            SdkUtils.logDebug(TAG, " eip is not open ");
            return;
        }

        ModuleInfo moduleInfo = ModuleManager.getModuleInfo(singleEvent.getModuleId());
        if (null == moduleInfo) {
            if (TestUtil.isInnerTestMode()) {
                LogUtil.e(TAG, " moduleId " + singleEvent.getModuleId() + " invalid and is main "
                        + SystemUtil.isAIEMainProcess(TrackerConfigImpl.getInstance().getContext()));
            }
            LogUtil.e(TAG, "moduleId invalid!! plz check your meta-data! plz make sure you call init() first!");
            return;
        }

        SingleEventReporter.getInstance().recordEvent(singleEvent.getModuleId(), singleEvent.getEventId());

        if (mEventTriggerListener != null) {
            mEventTriggerListener.onEvent(singleEvent.getEventId());
        }
        PCConnUtil.singleReport(singleEvent,0,null);
        // Single events follow the same path as trace events: no filter branch, and the frequency
        // check is the last gate before TrackerCore.
        if (!isOk2Call(singleEvent.getModuleId(), singleEvent.getEventId(), singleEvent.getParams())) {
            return;
        }

        TrackerCore.getInstance().reportEvent(moduleInfo, singleEvent);
    }

    @Override
    public void onExit() {
        TrackerCore.getInstance().onExit();
    }

    @Override
    public void manualReport() {
        TrackerCore.getInstance().manualReport();
    }

    @Override
    public void onAccountSignIn(String id, int type, long beginTime, long offset, long timeZone) {
        if (TrackerConfigImpl.getInstance().isTrackerEnabled()) {
            // Locks on the AccountEvent instance, as sign-out does, so the check of the stored id
            // and type and the writes that follow cannot interleave with a sign-out.
            synchronized (AccountEvent.getInstance()) {
                if (id != null && type > 0 && beginTime > 0L) {
                    SharedPreferences prefs = AccountPrefs.preferences;
                    String savedId = prefs.getString("account_id", "");
                    int savedType = prefs.getInt("account_type", 0);
                    // A stored non-empty id together with a non-zero type means a session is
                    // already open. The new sign-in is only logged and not stored or reported.
                    if (!TextUtils.isEmpty(savedId) && savedType != 0) {
                        LogUtil.w(AccountEvent.TAG,
                                StringUtil.concat("AccountEvent has signed in [id:", savedId, ", type:",
                                Integer.valueOf(savedType), "]"));
                    } else {
                        EncryptedData encrypted = SecManager.encrypt(id);
                        if (encrypted == null) {
                            LogUtil.e(AccountEvent.TAG, "encrypted Id error, discard");
                        } else {
                            // When the encryption result has no text, the raw cipher bytes and IV
                            // are stored as Base64 (flag 0, the default encoding). Otherwise the
                            // text is stored and no IV is written.
                            if (TextUtils.isEmpty(encrypted.text)) {
                                try {
                                    String encodedId = Base64.encodeToString(encrypted.data, 0);
                                    prefs.edit().putString("account_id", encodedId).apply();
                                    prefs.edit().putInt("account_type", type).apply();
                                    String encodedIv = Base64.encodeToString(encrypted.iv, 0);
                                    prefs.edit().putString("account_iv", encodedIv).apply();
                                } catch (Exception e) {
                                    LogUtil.e(AccountEvent.TAG, " base error", e);
                                    // On an encoding failure the error is reported, but the code
                                    // still reaches the sign-in report below.
                                    SecManager.reportError("2", new String(encrypted.data, StandardCharsets.UTF_8),
                                            new String(encrypted.iv, StandardCharsets.UTF_8));
                                }
                            } else {
                                String text = encrypted.text;
                                prefs.edit().putString("account_id", text).apply();
                                prefs.edit().putInt("account_type", type).apply();
                            }
                            // Runs after either storage path, and it passes the plain id, not the
                            // stored form.
                            AccountEvent.reportEvent(type, beginTime, id, true);
                        }
                    }
                } else {
                    LogUtil.e(AccountEvent.TAG, "AccountEvent begin invalid params");
                }
            }
        }
    }

    @Override
    public void onAccountSignOut(long endTime, long offset, long timeZone) {
        if (TrackerConfigImpl.getInstance().isTrackerEnabled()) {
            synchronized (AccountEvent.getInstance()) {
                SharedPreferences prefs = AccountPrefs.preferences;
                int type = prefs.getInt("account_type", 0);
                // A type of 0, the default when nothing is stored, means there was no sign-in, so
                // no end event is reported.
                if (type <= 0) {
                    LogUtil.e(AccountEvent.TAG, "AccountEvent end: ignore caused by got type is " + type);
                } else {
                    String savedId = prefs.getString("account_id", "");
                    if (TextUtils.isEmpty(savedId)) {
                        LogUtil.e(AccountEvent.TAG, "AccountEvent end: ignore caused by got id is empty");
                    } else {
                        // An IV missing from storage is read as an empty string, as on the text
                        // storage path of sign-in.
                        String id = SecManager.decrypt(savedId, prefs.getString("account_iv", ""));
                        if (!TextUtils.isEmpty(id)) {
                            AccountEvent.reportEvent(type, endTime, id, false);
                        } else {
                            LogUtil.e(AccountEvent.TAG, "AccountEvent end: ignore caused id decrypt fail");
                        }
                        // Id and type are cleared whether decryption succeeded or not, so the next
                        // onAccountSignIn finds no open session and can store a new one.
                        prefs.edit().remove("account_id").remove("account_type").apply();
                    }
                }
            }
        }
    }


    @Override
    public void onPause(Context activity, long pauseTime, long offset) {
        // Does nothing when tracking is disabled or no activity is given. TrackerCore is notified
        // before the duration timer is ended.
        if (!TrackerConfigImpl.getInstance().isTrackerEnabled() || null == activity) {
            return;
        }

        TrackerCore.getInstance().onPause();

        if (TrackerConfigImpl.getInstance().isActivityDurationAutoStatEnabled()) {
            // 接SDK侧 onPause
            DurationEvent.getInstance().end(pauseTime, offset);
        }
    }

    @Override
    public void onResume(Context activity, long resumeTime, long offset) {
        // Mirrors onPause: TrackerCore is notified first, then the duration timer starts only if
        // automatic activity duration stats are enabled.
        if (!TrackerConfigImpl.getInstance().isTrackerEnabled() || null == activity) {
            return;
        }

        TrackerCore.getInstance().onResume();

        if (TrackerConfigImpl.getInstance().isActivityDurationAutoStatEnabled()) {
            // 接SDK侧 onResume
            DurationEvent.getInstance().begin(resumeTime, offset);
        }
    }

    @Override
    public void onPause(ComponentName activity, long pauseTime, long offset) {
        // Same steps as the Context overload. Callers that only have a ComponentName reach the
        // same pause handling.
        if (!TrackerConfigImpl.getInstance().isTrackerEnabled() || null == activity) {
            return;
        }

        TrackerCore.getInstance().onPause();

        if (TrackerConfigImpl.getInstance().isActivityDurationAutoStatEnabled()) {
            // 接SDK侧 onPause
            DurationEvent.getInstance().end(pauseTime, offset);
        }
    }

    @Override
    public void onResume(ComponentName activity, long resumeTime, long offset) {
        // Same steps as the Context overload of onResume, keyed on a ComponentName.
        if (!TrackerConfigImpl.getInstance().isTrackerEnabled() || null == activity) {
            return;
        }

        TrackerCore.getInstance().onResume();

        if (TrackerConfigImpl.getInstance().isActivityDurationAutoStatEnabled()) {
            // 接SDK侧 onResume
            DurationEvent.getInstance().begin(resumeTime, offset);
        }
    }

    @Override
    public void onKillProcess() {
        // Skipped entirely when tracking is disabled. Otherwise the call is logged and passed to
        // ProcessLifecycle.
        if (!TrackerConfigImpl.getInstance().isTrackerEnabled()) {
            return;
        }
        LogUtil.d(TAG, "onKillProcess");
        ProcessLifecycle.getInst().onKillProcess();
    }

}
