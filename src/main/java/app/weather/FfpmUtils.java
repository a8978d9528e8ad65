/*
 * Sends fault reports for failed weather fetches, location formatting and earthquake history, each
 * tagged with a fixed subtype and numbered data slots. The app's version name is read once when
 * the singleton is built and kept in a static field. Every report passes that field to
 * FaultReporter, so getInstance has to run before any report, or the version is still null. Each
 * report also writes a debug log line with its key fields.
 */
package app.weather;

import android.content.Context;
import androidx.activity.result.LogHelper;

import app.fault.report.FaultReporter;
import app.weather.db.WeatherLog;

import com.vivo.weather.provider.WeatherProviderApplication;

public final class FfpmUtils {
    public static String appVersion;
    public static volatile FfpmUtils instance;

    public FfpmUtils() {
        String versionName;
        Context mContext = WeatherProviderApplication.instance.getApplicationContext();
        try {
            // Reads the version name of the app's own package; any failure leaves an empty string.
            versionName = mContext.getPackageManager().getPackageInfo("com.vivo.weather.provider", 0).versionName;
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("getAppVersionCode err,");
            LogHelper.logDebug(e, sb, "FfpmUtils");
            versionName = "";
        }
        // Stored in a static so the static report methods can use it.
        appVersion = versionName;
    }

    public static FfpmUtils getInstance() {
        StringBuilder sb = new StringBuilder();
        sb.append(" FfpmUtils getInstance begin...");
        WeatherLog.verbose("FfpmUtils", sb.toString());
        FfpmUtils mFfpmUtils = instance;
        // Double-checked locking: the volatile read lets an already built instance skip the lock,
        // and the second read inside the lock stops two threads from building two instances.
        if (mFfpmUtils == null) {
            synchronized (FfpmUtils.class) {
                mFfpmUtils = instance;
                if (mFfpmUtils == null) {
                    mFfpmUtils = new FfpmUtils();
                    instance = mFfpmUtils;
                }
            }
        }
        return mFfpmUtils;
    }

    public static void reportWeatherAbnormal(String reason, String cause, String locatedCityId, String contextInfo, String exception, String locationResult, String serverResult) {
        StringBuilder sb = new StringBuilder();
        sb.append("reportGetWeatherAbnormal,");
        sb.append("10012_10");
        sb.append(",reason:");
        sb.append(reason);
        sb.append(",LocationResult:");
        sb.append(locationResult);
        sb.append(",serverResult:");
        sb.append(serverResult);
        WeatherLog.debug("FfpmUtils", sb.toString());
        FaultReporter faultReporter = new FaultReporter(appVersion);
        faultReporter.setSubType("10012_10");
        faultReporter.setReason(reason);
        // Slots 1 to 6 carry cause, city id, context, exception, location result and server
        // result, in that order.
        faultReporter.putData(1, cause);
        faultReporter.putData(2, locatedCityId);
        faultReporter.putData(3, contextInfo);
        faultReporter.putData(4, exception);
        faultReporter.putData(5, locationResult);
        faultReporter.putData(6, serverResult);
        faultReporter.report();
    }

    public static void reportLocationAbnormal(String reason, String locatedCityId, String formatLocation, String exception) {
        StringBuilder sb = new StringBuilder();
        sb.append("reportLocationAbnormal,");
        sb.append("10012_7");
        sb.append(",reason:");
        sb.append("10012_7_6");
        sb.append(",formatLocation:");
        sb.append(formatLocation);
        WeatherLog.debug("FfpmUtils", sb.toString());
        FaultReporter faultReporter = new FaultReporter(appVersion);
        faultReporter.setSubType("10012_7");
        // The reason code is fixed; the caller's reason goes to data slot 1 instead.
        faultReporter.setReason("10012_7_6");
        faultReporter.putData(1, reason);
        faultReporter.putData(2, locatedCityId);
        faultReporter.putData(3, formatLocation);
        faultReporter.putData(4, exception);
        faultReporter.report();
    }

    public static void reportEarthquakeHistoryAbnormal(String reason, String exception) {
        StringBuilder sb = new StringBuilder();
        sb.append("reportEarthquakeHistoryAbnormal,");
        sb.append("10012_25");
        sb.append(",reason:");
        sb.append(reason);
        sb.append(",exception:");
        sb.append(exception);
        WeatherLog.debug("FfpmUtils", sb.toString());
        FaultReporter faultReporter = new FaultReporter(appVersion);
        faultReporter.setSubType("10012_25");
        faultReporter.setReason(reason);
        // Only the exception text is attached, in slot 1.
        faultReporter.putData(1, exception);
        faultReporter.report();
    }
}
