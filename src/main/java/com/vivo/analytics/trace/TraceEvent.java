/*
 * Models a tracking event whose trace type marks it as a common or a jump event, with an optional
 * trace id, two string maps of pass-through parameters, and standard-mode and intercept flags.
 * Each map setter stores a new HashMap copy and each map getter returns another copy, so callers
 * never share the stored map. Pass-through parameters are accepted only on jump events. Setting
 * either map after isProcessed() is true still stores it, but also writes a debug log warning that
 * it may not take effect.
 */
package com.vivo.analytics.trace;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.vivo.analytics.NoPorGuard;
import com.vivo.analytics.core.event.Event;
import com.vivo.analytics.core.log.AnalyticsLog;

import java.util.HashMap;
import java.util.Map;

import vivo.util.VLog;

/**
 * 埋点事件，分为普通事件和跳转事件，跳转事件可携带透传参数
 */
@NoPorGuard
public final class TraceEvent extends Event {

    public static final int TYPE_UNKNOW = -1;//未知event类型

    public static final int TYPE_COMMON = 1;//普通event类型

    public static final int TYPE_JUMP = 2;//跳转event类型

    /**
     * Holds whatever int the constructor received, because nothing limits it to the three
     * constants; isJump() is true only for 2.
     */
    private int mTraceType = TYPE_UNKNOW;

    private String traceId;

    private Map<String, String> pierceParams;

    private Map<String, String> commitPierceParams;

    private boolean isStandardMode = false;

    private boolean isInterceptPierce;

    public TraceEvent(String eventId, int traceType, Map<String, String> params) {
        super(eventId, params, 101);
        mTraceType = traceType;
    }

    public Map<String, String> getCommitPierceParams() {
        // Returns null when nothing usable was set, otherwise a fresh copy that the caller may
        // change freely.
        if (commitPierceParams == null) {
            return null;
        }
        return new HashMap<>(commitPierceParams);
    }

    @Nullable
    @Deprecated
    public Map<String, String> getPierceParams() {
        if (pierceParams == null) {
            return null;
        }
        return new HashMap<>(pierceParams);
    }

    public String getTraceId() {
        return traceId;
    }

    public boolean isInterceptPierce() {
        return isInterceptPierce;
    }

    public boolean isJump() {
        return mTraceType == TYPE_JUMP;
    }

    public boolean isStandardMode() {
        return isStandardMode;
    }

    public void setCommitPierceParams(Map<String, String> commitParams) {
        // A null or empty map clears the stored value to null. The processed check runs after the
        // store, so the value is replaced even on a processed event.
        if (commitParams != null && !commitParams.isEmpty()) {
            commitPierceParams = new HashMap<>(commitParams);
        } else {
            commitPierceParams = null;
        }
        if (isProcessed() && AnalyticsLog.debugEnabled) {
            VLog.e("VivoData.TraceEvent", "该参数已处理完，继续设置可能不会生效");
        }
    }

    public void setInterceptPierce(boolean interceptPierce) {
        isInterceptPierce = interceptPierce;
    }

    public void setPierceParams(Map<String, String> pierceParams) {
        if (mTraceType == TYPE_JUMP) {
            // Unlike setCommitPierceParams, a null or empty map is ignored and any earlier map is
            // kept. On a TYPE_COMMON event nothing is stored at all, and only the debug log fires.
            if (pierceParams != null && !pierceParams.isEmpty()) {
                this.pierceParams = new HashMap<>(pierceParams);
            }
            if (isProcessed() && AnalyticsLog.debugEnabled) {
                VLog.e("VivoData.TraceEvent", "该参数已处理完，继续设置可能不会生效");
            }
        } else {
            if (AnalyticsLog.debugEnabled) {
                VLog.e("VivoData.TraceEvent", "透传参数只能在跳转事件中使用");
            }
        }
    }

    public void setStandardMode(boolean isStandardMode) {
        this.isStandardMode = isStandardMode;
    }

    public void setTraceId(String traceId) {
        // A null or empty id leaves the previous trace id in place rather than clearing it.
        if (!TextUtils.isEmpty(traceId)) {
            this.traceId = traceId;
        }
    }

    @Override
    public String toString() {
        // Map contents appear only when detailEnabled is on; otherwise a dash stands in for each
        // map.
        return TraceEvent.class.getSimpleName() + "{" + super.toString() +
                "[" + "traceId:" + traceId + "]" +
                "[" + "traceType:" + mTraceType + "]" +
                "[" + "standard:" + isStandardMode + "]" +
                "[" + "pierceParams:" + (AnalyticsLog.detailEnabled ? pierceParams : "-") + "]" +
                "[" + "interceptPierce:" + isInterceptPierce + "]" +
                "[" + "commitPierceParams:" + (AnalyticsLog.detailEnabled ? commitPierceParams : "-") + "]" +
                "}";
    }

}
