/*
 * Locates the device for local-city weather as a JobIntentService whose steps run as messages on
 * mHandler. Each work item resets the pass flags and posts 1000. startLocate then reads the
 * intent's extras and asks the system network provider; a timeout or failure moves on to the Baidu
 * client, and then to the last known network location. A success hands mLocationResult to
 * LocalCityLocateTask, and a final failure broadcasts ACTION_LOCATE_FAIL and sends a failure
 * event. The pass state lives in instance fields shared by the handler cases and the static
 * helpers, which take the service as a parameter; checkLocalCityPush and
 * sendEarthquakePushBroadcast send push results as PUSHNOTIFY_LOCATE_END broadcasts.
 */
package com.vivo.weather.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.activity.result.ErrorLogger;
import androidx.appcompat.app.WeakHandler;
import androidx.appcompat.widget.GetLocationResultTask;
import androidx.core.app.JobIntentService;
import androidx.emoji2.text.TypedCallback;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.vivo.vcode.Tracker;
import com.vivo.vcode.bean.TraceEvent;

import weatherprovider.WeatherContract.LocalWeather;
import weatherprovider.WeatherContract.LocalCityNum;

import location.LocationRequest;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.weather.db.BaiduLocationListener;
import app.weather.db.BaiduLocator;
import app.weather.db.SystemLocationListener;
import app.weather.db.WeatherLog;

import app.weather.parse.AppSettings;
import app.weather.parse.ReportManager;

import app.weather.locate.LocalCityLocateTask;

public class LocalCityLocateJobService extends JobIntentService {
    public static final int DEFAULT_VALUE = 0;
    public LocationManager locationManager = null;
    public BaiduLocator baiduLocator = null;
    public Location lastLocation = null;
    public LocationRequest locationRequest = null;
    public boolean isCityChanged = false;
    public boolean isAutoLocate = false;
    public String locatedCityName = "";
    public boolean isRetry = false;
    public boolean isEarthquakePush = false;
    /**
     * Set once the last known location has been taken, so that a later 1001 ends the pass instead
     * of starting Baidu again.
     */
    public boolean isLocationChanged = false;
    /**
     * Read by notifyLocateSuccess for countryCode and passed whole to LocalCityLocateTask.
     */
    public HashMap mLocationResult = new HashMap();
    public final WeakHandler mHandler;
    public GetLocationResultTask locationResultTask = null;
    public Intent workIntent;
    public WeatherProviderApplication mProviderApplication = null;
    /**
     * Failure messages of the current pass, keyed system_locate_fail, bd_locate_fail and
     * get_last_location. Cleared when each pass starts and read by reportLocateFailure.
     */
    public final HashMap pendingCities = new HashMap();
    public boolean isPushNotify = false;
    public String pushCity = "";
    public Intent pendingPushIntent;
    /**
     * Milliseconds allowed to each live source: 30000 normally, 5000 for an earthquake push. Set
     * per pass in startLocate and reused by startBaiduLocation.
     */
    public int locateTimeout = 30000;
    public boolean isLocateEnded = false;
    public final SystemLocationListener locationListener = new SystemLocationListener(this);

    public boolean isBaiduLocating = false;

    public final TypedCallback baiduListenerHandler = new TypedCallback(20, this);

    public LocalCityLocateJobService() {
        // The handler reaches the service only through the WeakReference stored in its owner
        // field.
        WeakHandler weakHandler = new WeakHandler(3);
        weakHandler.owner = null;
        weakHandler.owner = new WeakReference<>(this);
        this.mHandler = weakHandler;
    }

    public static Location getLastLocation(LocalCityLocateJobService service) {
        return service.lastLocation;
    }

    public static WeakHandler getHandler(LocalCityLocateJobService service) {
        return service.mHandler;
    }

    public static LocationRequest getLocationRequest(LocalCityLocateJobService service) {
        return service.locationRequest;
    }

    @Override // androidx.core.app.JobIntentService
    public final void onHandleWork(Intent intent) {
        WeatherLog.debug("LocalCityLocateJobService", "LocalCityLocateJobService onHandleWork");
        // Push flags and the ended and Baidu markers are cleared here. isLocationChanged and
        // pendingCities are cleared by startLocate when 1000 is handled.
        this.isEarthquakePush = false;
        this.isPushNotify = false;
        this.isLocateEnded = false;
        this.isBaiduLocating = false;
        this.workIntent = intent;
        // Removing a queued 1000 first leaves at most one pending start, and it reads whichever
        // intent was stored last.
        this.mHandler.removeMessages(1000);
        this.mHandler.sendEmptyMessage(1000);
    }

    /**
     * The locate state machine, run on the main looper by mHandler. 1000 starts a pass from
     * workIntent; 1001 and 1003 are the system and Baidu failure or timeout paths; 1002 and 1004 are
     * their success paths.
     */
    public final void handleLocateMessage(Message msg) {
        WeatherLog.debug("LocalCityLocateJobService", "handleMessage msg= " + msg.what);
        switch (msg.what) {
            case 1000:
                startLocate(workIntent);
                break;
            case 1001: // system location timed out or failed
                // The system listener is detached before the next step is chosen, so no further
                // fixes reach it in this pass.
                locationManager.removeUpdates(locationListener);
                // Only the first message recorded for a stage is kept; a repeat failure does not
                // overwrite it.
                if (TextUtils.isEmpty((String) pendingCities.get("system_locate_fail"))) {
                    pendingCities.put("system_locate_fail", "\u7cfb\u7edf\u5b9a\u4f4d\u8bf7\u6c42\u8d85\u65f6");
                }
                // isLocationChanged is set only after both live sources have failed and the last
                // known location was tried. Reaching 1001 again means every source is used up.
                if (isLocationChanged) {
                    WeatherLog.debug("LocalCityLocateJobService", "handleMessage locate failed.");
                    sendBroadcast(new Intent("com.vivo.weather.ACTION_LOCATE_FAIL"));
                    reportLocateFailure(pendingCities);
                } else {
                    WeatherLog.debug("LocalCityLocateJobService", "first system locate fail ,try to use BaiduLocation");
                    startBaiduLocation();
                }
                break;
            case 1002: // system location resolved
                locationManager.removeUpdates(locationListener);
                // Type 0 marks a system fix; case 1004 passes 1 for a Baidu fix.
                notifyLocateSuccess(0);
                break;
            case 1003: // Baidu location timed out or failed
                if (TextUtils.isEmpty((String) pendingCities.get("bd_locate_fail"))) {
                    pendingCities.put("bd_locate_fail", "\u767e\u5ea6\u5b9a\u4f4d\u8d85\u65f6");
                }
                // Stopping or unregistering may throw, for instance when baiduLocator was never
                // built. The exception is logged and handleLocateFailure still runs.
                try {
                    baiduLocator.stop();
                    baiduLocator.locationClient.unRegisterLocationListener(baiduLocator.listener);
                } catch (Exception e) {
                    WeatherLog.error("LocalCityLocateJobService", "stop BaiduLocationService exception:" + e.getMessage());
                }
                handleLocateFailure();
                break;
            case 1004: // Baidu location resolved
                // notifyLocateSuccess runs only if stopping and unregistering the client completed
                // without an exception.
                try {
                    baiduLocator.stop();
                    baiduLocator.locationClient.unRegisterLocationListener(baiduLocator.listener);
                    notifyLocateSuccess(1);
                } catch (Exception e) {
                    WeatherLog.error("LocalCityLocateJobService", "stop BaiduLocationService exception:" + e.getMessage());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads the extras of one work item and starts the system location; its timeout (1001) moves on
     * to Baidu.
     */
    public final void startLocate(Intent intent) {
        // Pass state is reset even for a null intent, which then leaves no request made and no
        // timeout posted.
        isLocationChanged = false;
        pendingCities.clear();
        if (intent == null) {
            return;
        }
        // Extras map onto fields with other names: app to isCityChanged, manual to isRetry,
        // preview_related to isAutoLocate, come_from to locatedCityName. They go to
        // LocalCityLocateTask on success.
        isCityChanged = intent.getBooleanExtra("app", false);
        isRetry = intent.getBooleanExtra("manual", false);
        isAutoLocate = intent.getBooleanExtra("preview_related", false);
        locatedCityName = intent.getStringExtra("come_from");
        isEarthquakePush = intent.getBooleanExtra("earthquake_push", false);
        // A failing earthquake pass gives up after about 10 s, 5000 ms per live source, because
        // handleLocateFailure skips the last known location for pushes.
        if (isEarthquakePush) {
            locateTimeout = 5000;
        } else {
            locateTimeout = 30000;
        }
        Bundle pushBundle = intent.getBundleExtra("push_notify_bundle");
        // Without the bundle, isPushNotify keeps the false set in onHandleWork and pushCity keeps
        // its earlier value.
        if (pushBundle != null) {
            isPushNotify = pushBundle.getBoolean("from_pushNotify");
            pushCity = pushBundle.getString("notifycity");
            pendingPushIntent = intent;
            WeatherLog.debug("LocalCityLocateJobService", "pushBundle = " + pushBundle + ",mFromPushNotify=" + isPushNotify);
        }
        WeatherLog.debug("LocalCityLocateJobService", "use system location start");
        try {
            // Any listener left from an earlier start is removed first, so repeated starts never
            // stack two registrations; the first fix ends the request.
            locationManager.removeUpdates(locationListener);
            // Zero minimum time and distance, so the first network update is delivered as soon as
            // it arrives.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0f, locationListener);
            mHandler.removeMessages(1001);
            // Arms the fallback: once this 1001 is handled, the system source counts as failed.
            mHandler.sendEmptyMessageDelayed(1001, locateTimeout);
        } catch (Exception e) {
            // If the request throws, for example a SecurityException without location permission,
            // 1001 is posted at once so Baidu is tried without waiting.
            WeatherLog.error("LocalCityLocateJobService", "requestLocationUpdates exception:" + e.getMessage());
            mHandler.removeMessages(1001);
            mHandler.sendEmptyMessage(1001);
        }
    }

    /**
     * After both live sources failed: tries the last known network location, unless the time zone
     * changed (the device has probably moved) or the request comes from a push.
     */
    public final void handleLocateFailure() {
        // Push-driven passes stop here with no failure broadcast and no report.
        if (isPushNotify || isEarthquakePush) {
            WeatherLog.debug("LocalCityLocateJobService", "handleLocateFail from push, not use LastKnownLocation");
            return;
        }
        // A changed time zone leaves location null, which takes the failure branch below.
        boolean timezoneChange = mProviderApplication.getTimezoneChange();
        WeatherLog.debug("LocalCityLocateJobService", "handleLocateFail() timezoneChange = " + timezoneChange);
        Location location = null;
        try {
            if (!timezoneChange) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            WeatherLog.debug("LocalCityLocateJobService", "handleLocateFail() lastLocation = " + location);
            if (location != null) {
                lastLocation = location;
                // Marks the last source as used, so a later 1001 ends the pass.
                isLocationChanged = true;
                // A lookup still running is cancelled so that only the newest task reports.
                if (locationResultTask != null && !locationResultTask.isCancelled() && locationResultTask.getStatus() == AsyncTask.Status.RUNNING) {
                    locationResultTask.cancel(true);
                }
                // A fresh task is built each time because an AsyncTask can be executed only once.
                locationResultTask = new GetLocationResultTask(2, this);
                locationResultTask.execute("");
            } else {
                // Records the last-known failure, then reports the pass and broadcasts the
                // failure.
                pendingCities.put("get_last_location", "\u83b7\u53d6\u4e0a\u6b21\u5b9a\u4f4d\u7ed3\u679c\u5931\u8d25");
                reportLocateFailure(pendingCities);
                sendBroadcast(new Intent("com.vivo.weather.ACTION_LOCATE_FAIL"));
            }
        } catch (Exception e) {
            // Any exception, such as a missing permission on getLastKnownLocation, ends the pass
            // the same way as a null location.
            WeatherLog.error("LocalCityLocateJobService", "handleLocateFail() exception:" + e.getMessage());
            pendingCities.put("get_last_location", "\u83b7\u53d6\u4e0a\u6b21\u5b9a\u4f4d\u7ed3\u679c\u5931\u8d25");
            reportLocateFailure(pendingCities);
            sendBroadcast(new Intent("com.vivo.weather.ACTION_LOCATE_FAIL"));
        }
    }

    public static String getLanguageCode() {
        // Falls back to zh when the default locale has an empty language.
        String language = Locale.getDefault().getLanguage();
        if (!TextUtils.isEmpty(language)) {
            return language;
        }
        return "zh";
    }

    // Prefers the most specific non-empty area name.
    public static String chooseLocateCity(LocalCityLocateJobService service, String cityZh, String cityEn, String distract, String county) {
        // The order is county, distract, cityEn, cityZh, then an empty string. With county "" and
        // distract "A", the result is "A" even when both city names are set.
        return !TextUtils.isEmpty(county) ? county : !TextUtils.isEmpty(distract) ? distract : !TextUtils.isEmpty(cityEn) ? cityEn : TextUtils.isEmpty(cityZh) ? "" : cityZh;
    }

    public static void checkLocalCityPush(LocalCityLocateJobService service, String locateCity) {
        WeatherLog.debug("LocalCityLocateJobService", "checkLocalCityPush result, locateCity=" + locateCity + ",and mPushCity=" + service.pushCity);
        // Nothing is sent when either name is empty, so pendingPushIntent is kept.
        if (!TextUtils.isEmpty(service.pushCity) && !TextUtils.isEmpty(locateCity)) {
            // Prefix match in either direction: locateCity "AB" with pushCity "ABC" matches, as
            // does "ABC" with "AB"; "AB" with "AC" sends false.
            if (locateCity.startsWith(service.pushCity) || service.pushCity.startsWith(locateCity)) {
                service.sendPushLocateBroadcast(service.pendingPushIntent, true);
                WeatherLog.debug("LocalCityLocateJobService", "checkLocalCityPush locatedResult=true");
            } else {
                service.sendPushLocateBroadcast(service.pendingPushIntent, false);
                WeatherLog.debug("LocalCityLocateJobService", "checkLocalCityPush locatedResult=false");
            }
        }
    }

    public static void sendEarthquakePushBroadcast(LocalCityLocateJobService localLocateCityService, Intent intent, String locateCity, double latitude, double longitude) {
        // Location mode is restored before the earthquake check, so it happens even when no
        // broadcast follows.
        localLocateCityService.restoreLocationOff("sendEarthquakePushBroadcast");
        // The flag is taken from the intent before it is checked.
        if (intent != null && (localLocateCityService.isEarthquakePush = intent.getBooleanExtra("earthquake_push", false))) {
            Intent bt = new Intent().setPackage("com.vivo.weather");
            bt.putExtra("earthquake_push", true);
            bt.setAction("com.vivo.weather.PUSHNOTIFY_LOCATE_END");
            bt.putExtra("locateCity", locateCity);
            // Coordinates travel as strings, so 22.5 is sent as "22.5".
            bt.putExtra("latitude", String.valueOf(latitude));
            bt.putExtra("longitude", String.valueOf(longitude));
            localLocateCityService.sendBroadcast(bt);
            localLocateCityService.pendingPushIntent = null;
            WeatherLog.verbose("LocalCityLocateJobService", "sendEarthquakePushBroadcast end");
        }
    }

    public static void reportLocateFailure(Map errorCodes) {
        // The event time is set 30000 ms after the current time.
        long startEventTime = System.currentTimeMillis() + 30000;
        HashMap<String, String> params = new HashMap<>();
        StringBuilder errorBuilder = new StringBuilder();
        String systemLocateFailCode = (String) errorCodes.get("system_locate_fail");
        String baiduLocateFailCode = (String) errorCodes.get("bd_locate_fail");
        String requestLocateFailCode = (String) errorCodes.get("get_last_location");
        // Only one message is reported, by priority: system, then Baidu, then last known. With all
        // three recorded, fail_type is "|" plus the system message; with none, it is an empty
        // string.
        if (!TextUtils.isEmpty(systemLocateFailCode)) {
            errorBuilder.append("|").append(systemLocateFailCode);
        } else if (!TextUtils.isEmpty(baiduLocateFailCode)) {
            errorBuilder.append("|").append(baiduLocateFailCode);
        } else if (!TextUtils.isEmpty(requestLocateFailCode)) {
            errorBuilder.append("|").append(requestLocateFailCode);
        }
        params.put("fail_type", errorBuilder.toString());
        ReportManager.getInstance().sendSingleEvent(params, "00120|014", startEventTime);
    }

    public static void enqueueLocateWork(Context context, Intent intent) {
        // A fixed job id, as JobIntentService expects one id for all work of a service class.
        JobIntentService.enqueueWork(context, LocalCityLocateJobService.class, 11016, intent);
    }

    public final void restoreLocationOff(String tag) {
        // The flag is cleared before the write, so location_mode is set to 0 once per set flag
        // even when several paths call this.
        if (WeatherProviderApplication.sessionFlag) {
            WeatherProviderApplication.sessionFlag = false;
            Settings.Secure.putInt(getApplicationContext().getContentResolver(), "location_mode", 0);
            WeatherLog.debug("LocalCityLocateJobService", tag.concat(" restore location off"));
        }
    }

    public final void deleteLocalCityFromDb(String cityId) {
        try {
            WeatherLog.debug("LocalCityLocateJobService", "deleteLocalCityToDb~~");
            // Deletes by row _id; a failure is logged and not rethrown.
            getContentResolver().delete(LocalCityNum.CONTENT_URI, "_id=? ", new String[]{cityId});
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder("deleteLocalCityToDb exception:"), "LocalCityLocateJobService");
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        WeatherLog.verbose("LocalCityLocateJobService", "onCreate()");
        // locationManager and mProviderApplication are obtained here; the handler cases and
        // handleLocateFailure use both.
        locationManager = (LocationManager) getSystemService("location");
        mProviderApplication = WeatherProviderApplication.instance;
    }

    /**
     * Every column is stored as a string, latitude and longitude included; a failed insert is
     * logged.
     */
    public final void insertLocalCityToDb(String latitude, String longitude, String countryCode, String countryName, String province, String sub_admin_area, String locality, String sublocality, String language_code, String thoroughfare) {
        WeatherLog.verbose("LocalCityLocateJobService", "insertLocalCityToDb");
        try {
            ContentValues values = new ContentValues();
            values.put("latitude", latitude);
            values.put("longitude", longitude);
            values.put("country_code", countryCode);
            values.put("country_name", countryName);
            values.put("province", province);
            values.put("sub_admin_area", sub_admin_area);
            values.put("locality", locality);
            values.put("sublocality", sublocality);
            values.put("language_code", language_code);
            values.put("thoroughfare", thoroughfare);
            getContentResolver().insert(LocalCityNum.CONTENT_URI, values);
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder("insertLocalCityToDb exception:"), "LocalCityLocateJobService");
        }
    }

    public final void notifyLocateSuccess(int locationType) {
        if (mLocationResult == null) {
            WeatherLog.verbose("LocalCityLocateJobService", "notify locate success mLocationResult is null,return");
            return;
        }
        // Push and earthquake passes do not update the local city; they only log below.
        if (!isPushNotify && !isEarthquakePush) {
            // A success clears the time-zone flag, so a later failed pass may use the last known
            // location again.
            mProviderApplication.setTimezoneChange(false);
            ContentResolver resolver = AppSettings.resolver;
            SharedPreferences sharedPreferences = getSharedPreferences("weather", 0);
            // Counts successful non-push locates: a stored 4 becomes 5.
            int localeCount = sharedPreferences.getInt("locale_count", 0) + 1;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("locale_count", localeCount);
            editor.apply();
            WeatherLog.verbose("WeatherUtils", "addLocaleCount localeCount = " + localeCount);
            String countryCode = (String) mLocationResult.get("countryCode");
            // The trace event is considered only for a country code other than 0 or CN and while
            // everLocaleAbroad is false. It is sent unless sIsOverseas is set and debugFlag is
            // off.
            if (!TextUtils.equals("0", countryCode) && !TextUtils.equals("CN", countryCode) && !getSharedPreferences("weather", 0).getBoolean("everLocaleAbroad", false)) {
                ReportManager reportManager = ReportManager.getInstance();
                if (AppSettings.sIsOverseas && !WeatherProviderApplication.debugFlag) {
                    WeatherLog.debug("VcdcWeatherProvider", "sendTraceEvent ,mUserPermitted is close");
                } else {
                    Tracker.onTraceEvent(new TraceEvent(reportManager.getModuleId(), "001|006|02|014", null));
                    WeatherLog.debug("VcdcWeatherProvider", "sendTraceEvent, eventId:001|006|02|014,parms:null");
                }
                WeatherLog.verbose("LocalCityLocateJobService", "collectLocaleCountryCode locale abroad");
            }
            WeatherLog.debug("LocalCityLocateJobService", "notify locate end");
            // The pass flags, the result map and the source type go to LocalCityLocateTask with
            // the weather_after_locate tag.
            LocalCityLocateTask task = new LocalCityLocateTask(this, isCityChanged, isRetry, mLocationResult, locationType, isAutoLocate, "weather_after_locate", locatedCityName);
            task.execute("");
            return;
        }
        WeatherLog.verbose("LocalCityLocateJobService", "notify locate from PushNotify or EarthquakePush,not update,return");
    }

    public final Cursor queryCacheLocalCity() {
        // Returns null if the query throws; a non-null cursor belongs to the caller, who must
        // close it.
        Cursor c = null;
        try {
            c = getContentResolver().query(LocalCityNum.CONTENT_URI, null, null, null, null);
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder("queryCacheLocalCity exception:"), "LocalCityLocateJobService");
        }
        return c;
    }

    public final void sendPushLocateBroadcast(Intent intent, boolean result) {
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getBundleExtra("push_notify_bundle");
        if (bundle == null) {
            return;
        }
        // The broadcast goes out only when the bundle says from_pushNotify. Clearing pushCity and
        // pendingPushIntent afterwards stops a second result for the same push.
        boolean fromPushNotify = bundle.getBoolean("from_pushNotify");
        WeatherLog.debug("LocalCityLocateJobService", "fromPushNotify = " + fromPushNotify);
        if (fromPushNotify) {
            Intent bt = new Intent().setPackage("com.vivo.weather");
            bt.putExtra("locatedResult", result);
            bt.putExtra("push_notify_bundle", bundle);
            bt.setAction("com.vivo.weather.PUSHNOTIFY_LOCATE_END");
            sendBroadcast(bt);
            pushCity = "";
            pendingPushIntent = null;
            WeatherLog.verbose("LocalCityLocateJobService", "sendPushBroadcast end");
        }
    }

    public final void startBaiduLocation() {
        Handler handler = this.mHandler;
        WeatherLog.verbose("LocalCityLocateJobService", "startUseBaiduLocation --");
        try {
            // Loading the native library can throw UnsatisfiedLinkError, which is not an Exception
            // and reaches the Throwable catch. Either catch posts 1003 at once.
            System.loadLibrary("locSDK8a");
            // A new locator is built on every call.
            this.baiduLocator = new BaiduLocator(getApplicationContext());
            TypedCallback listenerHandler = this.baiduListenerHandler;
            if (listenerHandler != null) {
                BaiduLocator locator = this.baiduLocator;
                locator.listener = new BaiduLocationListener(locator, listenerHandler);
                locator.locationClient.registerLocationListener(locator.listener);
            }
            BaiduLocator locator2 = this.baiduLocator;
            LocationClientOption option = locator2.getLocationOption();
            if (option != null) {
                LocationClient client = locator2.locationClient;
                // A running client is stopped before its option is replaced.
                if (client.isStarted()) {
                    client.stop();
                }
                client.setLocOption(option);
            }
            this.baiduLocator.start();
            handler.removeMessages(1003);
            // The Baidu step gets the same timeout as the system step.
            handler.sendEmptyMessageDelayed(1003, this.locateTimeout);
        } catch (Exception ex1) {
            WeatherLog.error("LocalCityLocateJobService", "startUseBaiduLocation() exception" + ex1.getMessage());
            handler.removeMessages(1003);
            handler.sendEmptyMessage(1003);
        } catch (Throwable th) {
            WeatherLog.error("LocalCityLocateJobService", "startUseBaiduLocation() exception" + th.getMessage());
            handler.removeMessages(1003);
            handler.sendEmptyMessage(1003);
        }
    }

    public static void saveLocalCityAreaToDb(LocalCityLocateJobService localCityLocateJobService, String cityName) {
        WeatherLog.debug("LocalCityLocateJobService", "saveWeatherLocalCityAreaInDb");
        // Only when sIsOverseas is false; the area goes into row _id 1 of the local weather table.
        if (!AppSettings.sIsOverseas) {
            if (localCityLocateJobService.mProviderApplication == null) {
                WeatherLog.verbose("LocalCityLocateJobService", "saveWeatherLocalCityAreaInDb  err  mProviderApplication == null");
                return;
            }
            try {
                ContentValues retValue = new ContentValues();
                retValue.put("weather_local_city_area", cityName);
                localCityLocateJobService.mProviderApplication.getContentResolver().update(LocalWeather.CONTENT_URI, retValue, "_id = ?", new String[]{"1"});
            } catch (Exception e) {
                ErrorLogger.logWarning(e, new StringBuilder("saveWeatherLocalCityAreaInDb  err,"), "LocalCityLocateJobService");
            }
        }
    }

    public static void updateLocationInSettings(LocalCityLocateJobService localCityLocateJobService, ContentResolver contentResolver, String cityName) {
        StringBuilder sb;
        try {
            // Writing Settings.Global needs a system-level permission; a refused write is logged.
            Settings.Global.putString(contentResolver, "weather_local_city_area", cityName);
        } catch (Exception e) {
            sb = new StringBuilder("updateLocationInSettings() exception:");
            ErrorLogger.logError(e, sb, "LocalCityLocateJobService");
        }
    }

    public static void unregisterLocation(LocalCityLocateJobService localCityLocateJobService) {
        StringBuilder sb;
        try {
            Location location = localCityLocateJobService.lastLocation;
            Handler handler = localCityLocateJobService.mHandler;
            // Only one source is released per call. A set lastLocation selects the system path;
            // otherwise both locationRequest and baiduLocator must be set for the Baidu path.
            if (location != null) {
                // The pending timeout is cancelled first, so it cannot fire after the listener is
                // gone.
                handler.removeMessages(1001);
                LocationManager manager = localCityLocateJobService.locationManager;
                if (manager != null) {
                    manager.removeUpdates(localCityLocateJobService.locationListener);
                }
                localCityLocateJobService.lastLocation = null;
            } else if (localCityLocateJobService.locationRequest != null && localCityLocateJobService.baiduLocator != null) {
                handler.removeMessages(1003);
                localCityLocateJobService.baiduLocator.stop();
                BaiduLocator locator = localCityLocateJobService.baiduLocator;
                BaiduLocationListener listener = locator.listener;
                if (listener != null) {
                    LocationClient client = locator.locationClient;
                    if (client != null) {
                        client.unRegisterLocationListener(listener);
                    }
                }
                localCityLocateJobService.locationRequest = null;
            }
        } catch (Exception e) {
            sb = new StringBuilder("unRegisterLocation e=");
            sb.append(e.getMessage());
            WeatherLog.debug("LocalCityLocateJobService", sb.toString());
        }
    }
}
