/*
 * Sends each monitor string passed to handle as a delayed single event through the analytics
 * tracker SDK. The caller must set mContext and mHasTracker first; otherwise handle only logs and
 * returns. On the first call that passes these checks, handle configures and starts the SDK
 * through initTracker and requests one manual report. After that, every call wraps the data under
 * the "monitor" key and queues it. SDK failures are caught and logged, so handle never throws them
 * to its caller.
 */
package monitor;

import android.content.Context;
import android.util.Log;

import com.vivo.analytics.VivoSDKTracker;
import com.vivo.analytics.config.Config;
import com.vivo.analytics.single.SingleEvent;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import httpdns.DnsDispatcher;
import log.dlog.DLog;
import app.request.RequestConfig;

/**
 * 默认的数据收集
 */
public final class DefaultCollector extends RequestConfig {

    /**
     * Becomes true after the first init-and-report attempt, even if that attempt failed, so
     * initTracker runs only once; it is also the lock for that step.
     */
    public final AtomicBoolean mReported = new AtomicBoolean(false);

    public Context mContext;

    /**
     * Stays false until set from outside, and while false every event is dropped.
     */
    public boolean mHasTracker = false;

    @Override
    public final void handle(String data) {
        if (mContext == null) {
            Log.i("DefaultCollector", "report event failed for context is null!");
            return;
        }
        if (!mHasTracker) {
            if (DLog.logEnabled) {
                DLog.error("DefaultCollector", "has no SDK tracker!");
            }
            return;
        }

        // 首次上报前初始化并手动触发一次上报
        if (!mReported.get()) {
            synchronized (mReported) {
                if (!mReported.get()) {
                    initTracker();
                    try {
                        VivoSDKTracker.manualReport("211");
                    } catch (Throwable throwable) {
                        if (DLog.logEnabled) {
                            DLog.error("DefaultCollector", "onEvent manualReport exception:" + throwable);
                        }
                    }
                    mReported.set(true);
                }
            }
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("monitor", data);
        try {
            VivoSDKTracker.onDelayEvent("211",
                new SingleEvent("00001|211", "", "", params));
            if (DLog.logEnabled) {
                DLog.info("DefaultCollector", "monitor event data:" + data);
            }
        } catch (Throwable throwable) {
            if (DLog.logEnabled) {
                DLog.info("DefaultCollector", "onDelayEvent exception:" + throwable);
            }
        }
    }

    /**
     * Does not check mContext itself and relies on handle having done so. Identifier collection
     * follows the DNS dispatcher logger's privacy agreement at the moment of this single init, so
     * later consent changes are not applied. Any exception is logged and swallowed, which can
     * leave the SDK unconfigured.
     */
    public final void initTracker() {
        try {
            Config.Builder builder = new Config.Builder();
            builder.setSingleDelayUrl("https://moni-onrt.example/client/upload/reportSingleDelay")
                    .setSingleImdUrl("https://moni-ort.example/client/upload/reportSingleImd")
                    .setTraceDelayUrl("https://moni-pnrt.example/client/upload/reportTraceDelay")
                    .setTraceImdUrl("https://moni-prt.example/client/upload/reportTraceImd")
                    .setOverseaIdentifiers(0);
            if (DnsDispatcher.getLogger().isPrivacyAgreed()) {
                builder.setIdentifiers(32);
            } else {
                builder.setIdentifiers(0);
            }
            // Has its own try so that a failure of this one setting does not abort the rest of the
            // setup.
            try {
                // 网络变化时不上报
                builder.setReportEnableWhenNetWorkChange(false);
            } catch (Throwable throwable) {
                if (DLog.logEnabled) {
                    DLog.error("DefaultCollector", "init XingYun sdk setReportEnableWhenNetWorkChange throwable:" + throwable);
                }
            }
            // The config is registered before init so the SDK starts with these endpoints and
            // identifiers.
            VivoSDKTracker.setConfig("211", builder.build());
            VivoSDKTracker.init(mContext, "211", "2.4.0.1");
            if (DLog.logEnabled) {
                DLog.info("DefaultCollector", "init XingYun sdk end");
            }
        } catch (Throwable ex) {
            if (DLog.logEnabled) {
                DLog.error("DefaultCollector", "init XingYun sdk exception:" + ex);
            }
        }
    }
}
