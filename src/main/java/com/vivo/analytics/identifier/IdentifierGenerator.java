/*
 * Chooses one IdentifierProvider when constructed and forwards every interface call to it. The
 * external MSA-backed provider is chosen only when the app is neither a debug build nor in dev
 * mode and the JLibrary class can be loaded. Otherwise FallbackIdentifier is used. getGuid returns
 * a value only from the fallback.
 */
package com.vivo.analytics.identifier;

import android.content.Context;

import com.vivo.analytics.NoPorGuard;
import com.vivo.analytics.core.AnalyticsConfig;
import com.vivo.analytics.util.DeviceInfo;
import com.vivo.analytics.util.LogUtil;

@NoPorGuard
public class IdentifierGenerator implements IdentifierProvider {

    private static final String TAG = "IdentifierGenerator";
    private IdentifierProvider mDdentifier;

    /**
     * Uses the external MSA identifier when available, otherwise the fallback one.
     */
    public IdentifierGenerator(int delaySeconds) {
        boolean useFallback;
        // Debug builds and dev mode always force the fallback, whether or not the SDK is present.
        if (DeviceInfo.isDebug() || AnalyticsConfig.DEV_MODE) {
            useFallback = true;
        } else {
            useFallback = false;
        }

        if (!useFallback && isExternal()) {
            mDdentifier = new ExternalIdentifier(delaySeconds);
        } else {
            mDdentifier = new FallbackIdentifier();
        }
    }

    @Override
    public void init(Context context) {
        mDdentifier.init(context);
    }

    @Override
    public String getOAID() {
        return mDdentifier.getOAID();
    }

    @Override
    public String getVAID() {
        return mDdentifier.getVAID();
    }

    @Override
    public String getAAID() {
        return mDdentifier.getAAID();
    }

    @Override
    public String getUDID() {
        return mDdentifier.getUDID();
    }

    public String getGuid() {
        // With the external provider no GUID exists, so callers get "".
        if (mDdentifier instanceof FallbackIdentifier) {
            return ((FallbackIdentifier) mDdentifier).getGuid();
        }
        return "";
    }

    @Override
    public boolean isSupported() {
        return mDdentifier.isSupported();
    }

    private static boolean isExternal() {
        try {
            // Class.forName throws instead of returning null, so reaching the comparison means the
            // class loaded and ret is true.
            boolean ret = Class.forName("com.bun.miitmdid.core.JLibrary") != null;
            return ret;
        } catch (Exception e) {
            LogUtil.e(TAG, "JLibrary class not found");
            return false;
        }
    }

    @Deprecated
    public static void setAndroidMinSdkVersion(int version) {
        // Does nothing when the SDK class is absent.
        if (isExternal()) {
            ExternalIdentifier.setMinSdkVersion(version);
        }
    }
}
