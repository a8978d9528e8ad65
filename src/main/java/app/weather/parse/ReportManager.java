/*
 * Sets up and uses an event-tracking SDK. Every kind except 1 initialises TrackerConfig, which
 * getInstance does with kind 0. Outside overseas builds, it sets the module id as the identifier
 * when phone-state permission or the service agreement is missing. The String constructor makes a
 * kind-2 object that skips all setup and prints its module id in angle brackets. sendSingleEvent
 * tags each event with the module id, which is loaded lazily from resources.
 */
package app.weather.parse;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import app.vgrid.ErrorListener;
import app.weather.db.WeatherLog;
import app.permission.PermissionChecker;

import com.vivo.vcode.Tracker;
import com.vivo.vcode.TrackerConfig;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.weather.provider.R;
import com.vivo.weather.provider.WeatherProviderApplication;

import java.util.HashMap;

public final class ReportManager {
    /**
     * Created by getInstance with kind 0; volatile so its double-checked locking publishes a fully
     * built object.
     */
    public static volatile ReportManager instance;
    public final int kind;
    /**
     * Loaded from resources by getModuleId whenever it is null or empty.
     */
    public String moduleId;

    public ReportManager(String moduleId) {
        super();
        this.kind = 2;
        this.moduleId = moduleId;
    }

    /**
     * Kind 1 returns at once; every other kind runs the tracker setup below.
     */
    public ReportManager(int v) {
        super();
        this.kind = v;
        switch (v) {
            case 1:
                return;
            default:
                break;
        }
        WeatherLog.verbose("VcdcWeatherProvider", " VcdcWeatherProvider()...");
        TrackerConfig.init(WeatherProviderApplication.instance, false, new ErrorListener(9));
        TrackerConfig.setTrackerEnable(true);

        if (!AppSettings.sIsOverseas) {
            // Without phone permission and the service agreement, the module id is used as identifier.
            boolean permissionGranted = false;
            Context context = WeatherProviderApplication.instance.getApplicationContext();
            // From Android 12 (S) on, only the privileged phone-state permission is checked;
            // before that, both permissions must be granted.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                permissionGranted = PermissionChecker.checkPermission(context,
                        "android.permission.READ_PRIVILEGED_PHONE_STATE") == PackageManager.PERMISSION_GRANTED;
            } else {
                permissionGranted = PermissionChecker.checkPermission(context,
                        Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                        PermissionChecker.checkPermission(context,
                                "android.permission.READ_PRIVILEGED_PHONE_STATE") == PackageManager.PERMISSION_GRANTED;
            }
            // A missing setting reads as 0; if the read throws, the error is logged and flag stays
            // 0.
            int flag = 0;
            try {
                flag = Settings.System.getInt(context.getContentResolver(), "service_explain_agree", 0);
            } catch (Exception e) {
                WeatherLog.errorWithException("PermissionUtils", "service_explain_agree Exception!", e);
            }

            WeatherLog.debug("PermissionUtils", "isPhonePermissionGranted :" + permissionGranted + "//" + flag);

            // Only the value 1 counts as agreement, so the identifier is set when either check
            // fails.
            if (!permissionGranted || flag != 1) {
                TrackerConfig.setIdentifier(getModuleId(), 1);
            }
        }
    }

    /**
     * Double-checked locking, so concurrent first callers build only one instance and run tracker
     * setup once.
     */
    public static ReportManager getInstance() {
        WeatherLog.verbose("VcdcWeatherProvider", " VcdcWeatherProvider getInstance begin...");
        if (instance == null) {
            synchronized (ReportManager.class) {
                if (instance == null) {
                    instance = new ReportManager(0);
                }
            }
        }
        return instance;
    }

    @Override
    public String toString() {
        // Only kind 2 gives the bracketed module id; other kinds use Object.toString.
        switch (this.kind) {
			case 2:
				StringBuilder builder = new StringBuilder();
        		builder.append("<").append(moduleId).append(">");
        		return builder.toString();
		}
        return super.toString();
    }
    public String getModuleId() {
        // Lazy loading of the module id
        if (TextUtils.isEmpty(moduleId)) {
            moduleId = WeatherProviderApplication.instance
                    .getResources().getString(R.string.module_id);
        }
        return moduleId;
    }

    public void sendSingleEvent(HashMap parms, String eventId, long startTime) {
        // Events are sent only while AppSettings.sIsOverseas is false or the debug flag is set.
        if (!AppSettings.sIsOverseas || WeatherProviderApplication.debugFlag) {
            // parms is also logged through toString below, so a null map throws after the event
            // has been sent.
            Tracker.onSingleEvent(new SingleEvent(getModuleId(), eventId,
                    startTime, 3000L, parms));
            WeatherLog.debug("VcdcWeatherProvider",
                    "sendSingleEvent, eventId:" + eventId
                            + ",startTime:" + startTime
                            + ",parms:" + parms.toString());
        } else {
            WeatherLog.debug("VcdcWeatherProvider",
                    "sendSingleEvent ,mUserPermitted is close");
        }
    }
}
