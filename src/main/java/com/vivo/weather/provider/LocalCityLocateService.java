/*
 * Finds the device's current city for the weather provider and passes the result on.
 * onStartCommand resets per-run state, reads its flags from the start intent, and starts either a
 * network-provider request on the platform LocationManager or the Baidu SDK. Each source is paired
 * with a delayed timeout message on LocationHandler. A fix held in systemLocation or baiduLocation
 * is turned into place names by GetLocationResultTask on a background thread, which posts a
 * success or failure code back to the handler. The handler chains system, then Baidu, then the
 * last known location, and finally either forwards the result to the weather handling service or
 * broadcasts and reports a failure; push-driven runs send their own broadcasts instead of updating
 * the city.
 */
package com.vivo.weather.provider;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.vivo.weather.provider.location.BaiduLocator;
import com.vivo.weather.provider.dataParse.WeatherHandleJobService;
import com.vivo.weather.provider.dataParse.WeatherHandleService;
import com.vivo.weather.provider.dataParse.util.CityListStore;
import com.vivo.weather.provider.dataParse.util.WeatherStatistics;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocalCityLocateService extends Service {
    private static final String TAG = "LocalCityLocateService";
    /**
     * Obtained in onCreate and used both for live network-provider updates and for the
     * last-known-location fallback.
     */
    private LocationManager locationManager = null;
    /**
     * Built afresh on every startBaiduLocation call, so it stays null on runs that only used the
     * system provider.
     */
    BaiduLocator baiduLocator = null;
    /**
     * Fix that GetLocationResultTask geocodes; it is tested before baiduLocation everywhere, so it
     * wins when both are set.
     */
    Location systemLocation = null;
    BDLocation baiduLocation = null;
    private boolean fromApp = false;
    private boolean manualLocate = false;
    private boolean earthquakePush = false;
    /**
     * Set once the last-known-location fallback has been tried, so the next 1001 ends the run in
     * failure instead of starting Baidu again.
     */
    private boolean lastLocationUsed = false;
    /**
     * Replaced as a whole by the task's map, with keys latitude, longitude, countryCode,
     * countryName, province, subAdminArea, locality, subLocality and thoroughfare.
     */
    HashMap<String, String> locationResult = new HashMap<String, String>();
    LocationHandler handler = new LocationHandler(this);
    /**
     * Only the last-known-location path keeps its task here, so a still-running earlier task can
     * be cancelled before a new one starts.
     */
    GetLocationResultTask locateTask = null;
    private WeatherProviderApplication application = null;
    /**
     * Cleared at each start and filled with one reason text per stage; reportLocateFail sends only
     * the first non-empty one, in the order system, Baidu, last location.
     */
    private Map<String, String> failReasons = new HashMap<String, String>();
    private final String systemLocateFailKey = "system_locate_fail";
    private final String bdLocateFailKey = "bd_locate_fail";
    private final String lastLocationFailKey = "get_last_location";

    private boolean fromPushNotify = false;
    /**
     * Target city of a push; a start without the push bundle leaves the earlier value in place
     * while fromPushNotify is reset to false.
     */
    private String pushCity = "";
    private final String notifyCityKey = "notifycity";
    private final String pushBundleKey = "push_notify_bundle";
    private final String fromPushNotifyKey = "from_pushNotify";
    private final String locatedResultKey = "locatedResult";
    /**
     * Delay in milliseconds before the 1001 or 1003 timeout fires: 30000 normally and 5000 for an
     * earthquake push, chosen again on every start.
     */
    private int locateTimeout = 30000;
    /**
     * Start intent kept only when it carried the push bundle; it is cleared again once a push
     * broadcast has been sent.
     */
    private Intent pushIntent;
    boolean running = false;

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.debug(TAG, "onCreate()");
        locationManager =
                (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        application = WeatherProviderApplication.getInstance();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.debug(TAG, "onStartCommand() in WeatherProvider");
        lastLocationUsed = false;
        fromPushNotify = false;
        earthquakePush = false;
        running = false;
        usingBaidu = false;
        failReasons.clear();

        // A null intent ends the run with no source started and nothing broadcast.
        if (intent == null || handler == null) {
            return Service.START_NOT_STICKY;
        }
        fromApp = intent.getBooleanExtra("app", false);
        manualLocate = intent.getBooleanExtra("manual", false);
        earthquakePush = intent.getBooleanExtra("earthquake_push", false);
        if (earthquakePush) {
            locateTimeout = 5000;
        } else {
            locateTimeout = 30000;
        }
        Bundle pushBundle = intent.getBundleExtra(pushBundleKey);
        if (pushBundle != null) {
            fromPushNotify = pushBundle.getBoolean(fromPushNotifyKey);
            pushCity = pushBundle.getString(notifyCityKey);
            pushIntent = intent;
            AppLog.info(TAG, "pushBundle = " + pushBundle + ",mFromPushNotify=" + fromPushNotify);
        }

        // The removeUpdates call before requesting updates keeps repeated starts from registering
        // the listener twice; minTime 0 and minDistance 0 ask for every update, and 1001 fires
        // after locateTimeout, e.g. 5 s on an earthquake push.
        if (CityListStore.useBaiduLocation()) {
            AppLog.debug(TAG, "use baidu location start");
            startBaiduLocation();
        } else {
            AppLog.debug(TAG, "use system location start");
            locationManager.removeUpdates(systemListener);
            locationManager
                    .requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0f,
                            systemListener);
            handler.removeMessages(1001);
            handler.sendEmptyMessageDelayed(1001, locateTimeout);
        }
        return Service.START_NOT_STICKY;
    }

    /**
     * Stops whichever source holds a fix, checking systemLocation first, so one call stops at most
     * one source and clears its fix; exceptions are only logged.
     */
    private void stopLocating() {
        try {
            if (systemLocation != null) {
                handler.removeMessages(1001);
                locationManager.removeUpdates(systemListener);
                systemLocation = null;
            } else if (baiduLocation != null) {
                handler.removeMessages(1003);
                baiduLocator.stop();
                baiduLocator.unregisterListener(baiduListener);
                baiduLocation = null;
            }
        } catch (Exception e) {
            AppLog.info(TAG, "unRegisterLocation e=" + e.getMessage());
        }
    }

    /**
     * Listener objects are created when the service is constructed, before onCreate, and hold a
     * reference to this service.
     */
    private LocationListener systemListener = new SystemLocationListener(this);
    boolean usingBaidu = false;
    private BDAbstractLocationListener baiduListener = new BaiduLocationListener(this);

    /**
     * Loads the Baidu native library, registers the listener on a new locator, starts it and arms
     * the 1003 timeout.
     */
    private void startBaiduLocation() {
        AppLog.debug(TAG, "startUseBaiduLocation --");
        try {
            System.loadLibrary("locSDK8a");
            baiduLocator = new BaiduLocator(getApplicationContext());
            baiduLocator.registerListener(baiduListener);
            baiduLocator.setLocationOption(baiduLocator.getDefaultOption());
            baiduLocator.start();
            handler.removeMessages(1003);
            handler.sendEmptyMessageDelayed(1003,
                    locateTimeout);
        } catch (Exception e) {
            AppLog.e(TAG, "startUseBaiduLocation() exception" + e.getMessage());
            handler.removeMessages(1003);
            handler.sendEmptyMessage(1003);
        } catch (Throwable e) {
            AppLog.e(TAG, "startUseBaiduLocation() exception" + e.getMessage());
            handler.removeMessages(1003);
            handler.sendEmptyMessage(1003);
        }
    }

    /**
     * The service is only started, never bound, so binding yields null.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs on the looper the handler was created on, the main thread that constructs the service,
     * so each step of the chain is serialised with the listener and task callbacks.
     */
    private void handleLocateMessage(Message msg) {
        AppLog.debug(TAG, "handleMessage msg= " + msg.what);
        switch (msg.what) {
            case 1001: // system location timed out or failed
                locationManager.removeUpdates(systemListener);
                // A reason is only written when none is stored yet, so a more specific text
                // already written by the task for an empty city name is kept over the generic
                // timeout text.
                if (TextUtils.isEmpty(failReasons.get(systemLocateFailKey))) {
                    failReasons.put(systemLocateFailKey, "\u7cfb\u7edf\u5b9a\u4f4d\u8bf7\u6c42\u8d85\u65f6");
                }
                // When this is true, the 1001 came from the task working on the last known fix, so
                // there is no further source to try.
                if (lastLocationUsed) {
                    AppLog.debug(TAG, "handleMessage locate failed.");
                    sendBroadcast(new Intent("com.vivo.weather.ACTION_LOCATE_FAIL"));
                    reportLocateFail(failReasons);
                } else {
                    AppLog.debug(TAG, "first system locate fail ,try to use BaiduLocation");
                    startBaiduLocation();
                }
                break;
            case 1002: // system location resolved
                locationManager.removeUpdates(systemListener);
                notifyLocateResult(0);
                break;
            case 1003: // Baidu location timed out or failed
                // Same rule as for 1001: an earlier, more specific Baidu reason is kept.
                if (TextUtils.isEmpty(failReasons.get(bdLocateFailKey))) {
                    failReasons.put(bdLocateFailKey, "\u767e\u5ea6\u5b9a\u4f4d\u8d85\u65f6");
                }
                try {
                    baiduLocator.stop();
                    baiduLocator.unregisterListener(baiduListener);
                } catch (Exception e) {
                    AppLog.e(TAG, "stop BaiduLocationService exception:" + e.getMessage());
                }
                // After Baidu fails, the cached network-provider fix is the last thing tried.
                handleLocateFailure();
                break;
            case 1004: // Baidu location resolved
                try {
                    baiduLocator.stop();
                    baiduLocator.unregisterListener(baiduListener);
                    notifyLocateResult(1);
                } catch (Exception e) {
                    AppLog.e(TAG, "stop BaiduLocationService exception:" + e.getMessage());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Static with a weak reference so delayed timeout messages, up to 30 s away, do not keep a
     * destroyed service alive; messages that arrive after it is collected are dropped.
     */
    static class LocationHandler extends Handler {

        private WeakReference<LocalCityLocateService> serviceRef = null;

        public LocationHandler(LocalCityLocateService service) {
            serviceRef = new WeakReference<LocalCityLocateService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            if (serviceRef == null || serviceRef.get() == null) {
                AppLog.debug(TAG, "handleMessage msg = " + msg.what
                        + ",but reference.get() is null,return");
                return;
            }
            serviceRef.get().handleLocateMessage(msg);
        }
    }

    /**
     * locType is 0 for a system fix and 1 for a Baidu fix and is forwarded as "loctype"; push runs
     * return before anything is stored, so the located city is not overwritten by them.
     */
    private void notifyLocateResult(int locType) {
        if (locationResult == null) {
            AppLog.debug(TAG, "notify locate success mLocationResult is null,return");
            return;
        }
        if (fromPushNotify || earthquakePush) {
            AppLog.debug(TAG, "notify locate from PushNotify or EarthquakePush,not update,return");
            return;
        }
        application.setLocating(false);
        CityListStore.markCityLocated(this);
        collectCountryCode(locationResult, this);
        Intent intent = new Intent("com.vivo.weather.ACTION_LOCATE_END")
                .setComponent(CityListStore.locateEndComponent);
        Bundle bundle = new Bundle();
        bundle.putSerializable("location_result", locationResult);
        bundle.putBoolean("app", fromApp);
        bundle.putBoolean("manual", manualLocate);
        bundle.putInt("loctype", locType);
        intent.putExtras(bundle);
        // From Android 8.0, background service starts are restricted, so the result is enqueued as
        // job work; older releases start the service directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            intent.setClass(LocalCityLocateService.this, WeatherHandleService.class);
            startService(intent);
        } else {
            intent.setClass(LocalCityLocateService.this, WeatherHandleJobService.class);
            WeatherHandleJobService.enqueueWork(getApplicationContext(), intent);
        }
    }

    /**
     * The most specific non-empty name wins: subLocality, then locality, then subAdminArea, then
     * province; e.g. ("P", "", "C", "") gives "C" and all-empty input gives "".
     */
    private String chooseLocalCity(String province, String subAdminArea, String localCity,
            String subLocality) {
        String city = "";
        if (!TextUtils.isEmpty(subLocality)) {
            city = subLocality;
        } else if (!TextUtils.isEmpty(localCity)) {
            city = localCity;
        } else if (!TextUtils.isEmpty(subAdminArea)) {
            city = subAdminArea;
        } else if (!TextUtils.isEmpty(province)) {
            city = province;
        }
        return city;
    }

    /**
     * Re-reads the push flag from the stored intent's bundle rather than the field, then
     * broadcasts the match result together with the original bundle and resets pushCity and
     * pushIntent for the next push.
     */
    private void sendPushLocateResult(Intent pushIntent, boolean value) {
        if (pushIntent == null) {
            return;
        }
        boolean fromPushNotify = false;
        Bundle pushBundle = pushIntent.getBundleExtra(pushBundleKey);
        if (pushBundle != null) {
            fromPushNotify = pushBundle.getBoolean(fromPushNotifyKey);
            AppLog.info(TAG, "fromPushNotify = " + fromPushNotify);
            if (fromPushNotify) {
                Intent intentBroadcast = new Intent();
                intentBroadcast.putExtra(locatedResultKey, value);
                intentBroadcast.putExtra(pushBundleKey, pushBundle);
                intentBroadcast.setAction("com.vivo.weather.PUSHNOTIFY_LOCATE_END");
                sendBroadcast(intentBroadcast);
                pushCity = "";
                this.pushIntent = null;
                AppLog.debug(TAG, "sendPushBroadcast end");
            }
        }

    }

    /**
     * Sets the field from the stored intent and sends the same end-of-locate action as a city
     * push, limited to the weather package and carrying only the earthquake flag.
     */
    private void sendEarthquakePushResult(Intent pushIntent) {
        if (pushIntent == null) {
            return;
        }
        earthquakePush = pushIntent.getBooleanExtra("earthquake_push", false);
        if (earthquakePush) {
            Intent intentBroadcast = new Intent().setPackage("com.vivo.weather");
            intentBroadcast.putExtra("earthquake_push", true);
            intentBroadcast.setAction("com.vivo.weather.PUSHNOTIFY_LOCATE_END");
            sendBroadcast(intentBroadcast);
            this.pushIntent = null;
            AppLog.debug(TAG, "sendEarthquakePushBroadcast end");
        }
    }

    /**
     * Push runs return here with nothing broadcast or reported, so the last-known-location
     * fallback applies only to normal city updates.
     */
    private void handleLocateFailure() {
        if (fromPushNotify || earthquakePush) {
            AppLog.debug(TAG, "handleLocateFail from push, not use LastKnownLocation");
            return;
        }
        // After a timezone change the cached fix is not read at all, and the run goes straight to
        // the failure branch.
        boolean timezoneChange = application.isTimezoneChanged();
        AppLog.debug(TAG, "handleLocateFail() timezoneChange = " + timezoneChange);
        Location lastLocation = null;
        try {
            if (!timezoneChange) {
                lastLocation = locationManager
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            AppLog.debug(TAG, "handleLocateFail() lastLocation = " + lastLocation);
            if (lastLocation != null) {
                AppLog.debug(TAG, "handleMessage locate failed, but lastLocation exist, continue.");
                // Setting systemLocation sends the task down the system branch, and
                // lastLocationUsed makes a later 1001 end the run instead of restarting Baidu.
                systemLocation = lastLocation;
                lastLocationUsed = true;
                if (locateTask != null && !locateTask.isCancelled() &&
                        locateTask.getStatus() == AsyncTask.Status.RUNNING) {
                    locateTask.cancel(true);
                }
                locateTask = new GetLocationResultTask();
                // The argument is ignored by doInBackground.
                locateTask.execute("");
            } else {
                failReasons.put(lastLocationFailKey, "\u83b7\u53d6\u4e0a\u6b21\u5b9a\u4f4d\u7ed3\u679c\u5931\u8d25");
                reportLocateFail(failReasons);
                sendBroadcast(new Intent("com.vivo.weather.ACTION_LOCATE_FAIL"));
            }
        } catch (Exception e) {
            AppLog.e(TAG, "handleLocateFail() exception:" + e.getMessage());
            failReasons.put(lastLocationFailKey, "\u83b7\u53d6\u4e0a\u6b21\u5b9a\u4f4d\u7ed3\u679c\u5931\u8d25");
            reportLocateFail(failReasons);
            sendBroadcast(new Intent("com.vivo.weather.ACTION_LOCATE_FAIL"));
        }
    }

    /**
     * Cities match when either name is a prefix of the other, e.g. pushCity "AB" and locateCity
     * "ABC" gives true; if either is empty, nothing is sent.
     */
    private void checkPushCity(String locateCity) {
        AppLog.info(TAG, "checkLocalCityPush result, locateCity=" + locateCity
                + ",and mPushCity=" + pushCity);
        boolean locatedResult = false;
        if (TextUtils.isEmpty(pushCity) || TextUtils.isEmpty(locateCity)) {
            return;
        } else if (locateCity.startsWith(pushCity) || pushCity.startsWith(locateCity)) {
            locatedResult = true;
            sendPushLocateResult(pushIntent, locatedResult);
            AppLog.info(TAG, "checkLocalCityPush locatedResult=true");
        } else {
            sendPushLocateResult(pushIntent, locatedResult);
            AppLog.info(TAG, "checkLocalCityPush locatedResult=false");
        }
    }

    /**
     * All results leave doInBackground as handler messages, broadcasts or a settings write; the
     * pre- and post-execute hooks only call super.
     */
    public class GetLocationResultTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // 180.0 and 360.0 lie outside the valid latitude and longitude ranges and remain in
            // the result only when neither fix is set.
            double latitude = 180.0;
            double longitude = 360.0;
            String countryName = "";
            String countryCode = "";
            String province = "";
            String subAdminArea = "";
            String localCity = "";
            String subLocality = "";
            String thoroughfare = "";
            HashMap<String, String> locationResult = new HashMap<String, String>();
            if (systemLocation != null) {
                try {
                    // In local test mode a non-empty property replaces the fix's coordinate; a
                    // value that fails to parse throws into the catch and leaves the names empty,
                    // which leads to the failure path.
                    if (CityListStore.isDevLocalTest()) {
                        String _Latitude = CityListStore
                                .getDevProperty("dev.localtest.latitude", "");
                        String _Longitude = CityListStore
                                .getDevProperty("dev.localtest.longitude", "");
                        latitude = "".equals(_Latitude) ? systemLocation.getLatitude()
                                : Double.parseDouble(_Latitude);
                        longitude = "".equals(_Longitude) ? systemLocation.getLongitude()
                                : Double.parseDouble(_Longitude);
                    } else {
                        latitude = systemLocation.getLatitude();
                        longitude = systemLocation.getLongitude();
                    }
                    AppLog.info(TAG, "doInBackground ********** WeatherUtils.isChineseMode() = "
                            + CityListStore.isChineseMode() + " , Locale = "
                            + Locale.getDefault());
                    // Checked before the blocking geocoder call so a cancelled task does no
                    // network work.
                    if (isCancelled()) {
                        return null;
                    }
                    // Chinese mode forces Chinese place names; otherwise the device locale is
                    // used, unlike the Baidu test branch, which falls back to English.
                    Locale Locale = CityListStore.isChineseMode() ?
                            java.util.Locale.CHINA :
                            java.util.Locale.getDefault();
                    Context context = getApplicationContext();
                    Geocoder gc = new Geocoder(context, Locale);
                    // Blocking lookup capped at one address; a null or empty list leaves every
                    // name as "", and Address getters may return null, which TextUtils.isEmpty
                    // treats as empty.
                    List<Address> locationList = gc.getFromLocation(latitude, longitude, 1);
                    if (locationList != null && locationList.size() > 0) {
                        Address address = locationList.get(0);
                        countryCode = address.getCountryCode();
                        countryName = address.getCountryName();
                        province = address.getAdminArea();
                        subAdminArea = address.getSubAdminArea();
                        localCity = address.getLocality();
                        subLocality = address.getSubLocality();
                        thoroughfare = address.getThoroughfare();
                    }
                    AppLog.info(TAG, "use system location,mFromPushNotify=" + fromPushNotify
                            + ",mEarthquakePush=" + earthquakePush
                            + ",province=" + province + ",subAdminArea=" + subAdminArea
                            + ",locality=" + localCity
                            + ",subLocality=" + subLocality + ",thoroughfare=" + thoroughfare);
                    // Push runs stop locating and answer the push before the result map is built,
                    // so no city data is published for them.
                    if (fromPushNotify) {
                        stopLocating();
                        String locateCity = chooseLocalCity(province, subAdminArea, localCity,
                                subLocality);
                        AppLog.info(TAG, "use system location,push locateCity=" + locateCity
                                + ",mPushCity=" + pushCity);
                        if (!TextUtils.isEmpty(locateCity) && !TextUtils.isEmpty(pushCity)) {
                            checkPushCity(locateCity);
                        }
                        return null;
                    } else if (earthquakePush) {
                        stopLocating();
                        sendEarthquakePushResult(pushIntent);
                        return null;
                    }
                } catch (Exception e) {
                    AppLog.e(TAG, "parse system location info exception:" + e.getMessage());
                }
                // no city name resolved: record the reason and treat it as a failure
                if (TextUtils.isEmpty(province) && TextUtils.isEmpty(subAdminArea)
                        && TextUtils.isEmpty(localCity) && TextUtils.isEmpty(subLocality)) {
                    AppLog.debug(TAG, "system getLocationResult city is null,return null");
                    // This specific reason overwrites any stored one, and the pending timeout is
                    // replaced by an immediate 1001, which starts Baidu or, after the cached fix
                    // was tried, ends the run.
                    failReasons.put(systemLocateFailKey, "\u7cfb\u7edf\u5b9a\u4f4d\u57ce\u5e02\u540d\u4e3a\u7a7a");
                    handler.removeMessages(1001);
                    handler.sendEmptyMessage(1001);
                    return null;
                }
            } else if (baiduLocation != null) {
                if (isCancelled()) {
                    return null;
                }
                // Outside test mode the names come straight from the Baidu address with no
                // geocoding, so subAdminArea stays "" on that path.
                try {
                    if (CityListStore.isDevLocalTest()) {
                        String _Latitude = CityListStore
                                .getDevProperty("dev.localtest.latitude", "");
                        String _Longitude = CityListStore
                                .getDevProperty("dev.localtest.longitude", "");
                        latitude = "".equals(_Latitude) ? baiduLocation.getLatitude()
                                : Double.parseDouble(_Latitude);
                        longitude = "".equals(_Longitude) ? baiduLocation.getLongitude()
                                : Double.parseDouble(_Longitude);
                        Context context = getApplicationContext();
                        Locale locale = CityListStore.isChineseMode() ?
                                java.util.Locale.CHINA :
                                java.util.Locale.ENGLISH;
                        Geocoder gC = new Geocoder(context, locale);
                        List<Address> locationList = gC.getFromLocation(latitude, longitude, 1);
                        if (locationList != null && locationList.size() > 0) {
                            Address address = locationList.get(0);
                            countryCode = address.getCountryCode();
                            countryName = address.getCountryName();
                            province = address.getAdminArea();
                            subAdminArea = address.getSubAdminArea();
                            localCity = address.getLocality();
                            subLocality = address.getSubLocality();
                            thoroughfare = address.getThoroughfare();
                        }
                        AppLog.debug(TAG, "baidulocation isModifyLatitude,"
                                + "province = " + province + ",subAdminArea = " + subAdminArea
                                + ",localCity = " + localCity + ",subLocality = " + subLocality
                                + ",thoroughfare=" + thoroughfare);
                    } else {
                        latitude = baiduLocation.getLatitude();
                        longitude = baiduLocation.getLongitude();
                        countryCode = baiduLocation.getCountryCode();
                        countryName = baiduLocation.getCountry();
                        province = baiduLocation.getAddress().province;
                        localCity = baiduLocation.getAddress().city;
                        subLocality = baiduLocation.getAddress().district;
                        thoroughfare = baiduLocation.getAddress().street;
                    }
                    AppLog.info(TAG, "use baidu location,mFromPushNotify=" + fromPushNotify
                            + ",province=" + province + ",subAdminArea=" + subAdminArea
                            + ",locality=" + localCity
                            + ",subLocality=" + subLocality + ",thoroughfare=" + thoroughfare);
                    if (fromPushNotify) {
                        stopLocating();
                        String locateCity = chooseLocalCity(province, subAdminArea, localCity,
                                subLocality);
                        AppLog.info(TAG, "use baidu location,push locateCity=" + locateCity);
                        if (!TextUtils.isEmpty(locateCity) && !TextUtils.isEmpty(pushCity)) {
                            checkPushCity(locateCity);
                        }
                        return null;
                    } else if (earthquakePush) {
                        stopLocating();
                        sendEarthquakePushResult(pushIntent);
                        return null;
                    }
                } catch (Exception e) {
                    AppLog.debug(TAG, "GetLocationResultTask exception:" + e.getMessage());
                }
                // no city name resolved: record the reason and treat it as a failure
                if (TextUtils.isEmpty(province) && TextUtils.isEmpty(subAdminArea)
                        && TextUtils.isEmpty(localCity) && TextUtils.isEmpty(subLocality)) {
                    AppLog.debug(TAG, "baidu location getLocationResult city is null,return null");
                    // The immediate 1003 sends the run on to the last-known-location fallback.
                    failReasons.put(bdLocateFailKey, "\u767e\u5ea6\u5b9a\u4f4d\u57ce\u5e02\u540d\u4e3a\u7a7a");
                    handler.removeMessages(1003);
                    handler.sendEmptyMessage(1003);
                    return null;
                }
            }
            // Values may be null when the geocoder or SDK lacks a field.
            locationResult.put("latitude", String.valueOf(latitude));
            locationResult.put("longitude", String.valueOf(longitude));
            locationResult.put("countryCode", countryCode);
            locationResult.put("countryName", countryName);
            locationResult.put("province", province);
            locationResult.put("subAdminArea", subAdminArea);
            locationResult.put("locality", localCity);
            locationResult.put("subLocality", subLocality);
            locationResult.put("thoroughfare", thoroughfare);
            AppLog.debug(TAG,
                    "locationResult:countryCode = " + countryCode + ", countryName = "
                            + countryName + ", province = " + province + ", subAdminArea = "
                            + subAdminArea + ", locality = " + localCity
                            + ", subLocality = " + subLocality);

            // Published to the field before the message is posted, so the handler reads this run's
            // map in notifyLocateResult.
            LocalCityLocateService.this.locationResult = locationResult;
            if (handler == null) {
                AppLog.debug(TAG, "GetLocationResultTask doinBackground mHandler is null,return");
                return null;
            }
            if (isCancelled()) {
                return null;
            }
            if (systemLocation != null) {
                // The pending timeout is removed first so a late 1001 cannot undo a success
                // already reported.
                handler.removeMessages(1001);
                if (LocalCityLocateService.this.locationResult != null) {
                    handler.sendEmptyMessage(1002);
                } else {
                    systemLocation = null;
                    handler.sendEmptyMessage(1001);
                }
            } else if (baiduLocation != null) {
                handler.removeMessages(1003);
                if (LocalCityLocateService.this.locationResult != null) {
                    handler.sendEmptyMessage(1004);
                } else {
                    handler.sendEmptyMessage(1003);
                    baiduLocation = null;
                }
            }
            Intent intent = new Intent("com.vivo.weather.ACTION_SEND_LOCAL_INFO");
            intent.setPackage("com.android.phone");
            intent.putExtra("local_info", LocalCityLocateService.this.locationResult);
            sendBroadcast(intent);
            // Stored as "country#province#locality#subLocality"; string concatenation turns null
            // names into "null", and an empty subLocality leaves a trailing "#".
            saveLocationToSettings(application.getContentResolver(),
                    "weather_local_city_area",
                    countryName + "#" + province + "#" + localCity + "#" + subLocality);
            return null;
        }

    }

    /**
     * Reports a statistic when the country code is neither "0" nor "CN" and the device locale is
     * not China; a null code passes both string tests.
     */
    private void collectCountryCode(HashMap<String, String> locationResult, Context context) {
        String countryCode = locationResult.get("countryCode");
        if (!TextUtils.equals("0", countryCode) && !TextUtils.equals("CN", countryCode)
                && !CityListStore.isChinaLocale(context)) {
            WeatherStatistics.report("001|006|02", 1, null);
            AppLog.debug(TAG, "collectLocaleCountryCode locale abroad");
        }
    }

    /**
     * Settings.Global writes usually need system permission, so a SecurityException or any other
     * error is caught and yields false.
     */
    private boolean saveLocationToSettings(ContentResolver cr, String name, String cityArea) {
        try {
            return Settings.Global.putString(cr, name, cityArea);
        } catch (Exception e) {
            AppLog.e(TAG, "updateLocationInSettings() exception:" + e.getMessage());
            return false;
        }

    }

    /**
     * The fail type is "|" plus the first non-empty reason, e.g. system and Baidu both failed
     * gives "|" and the system text only; with no reason it is "". The timestamp is the current
     * time plus 30000 ms.
     */
    private void reportLocateFail(Map<String, String> failReasons) {
        long now = System.currentTimeMillis() + 30000L;
        Map<String, String> params = new HashMap<String, String>();
        StringBuilder failType = new StringBuilder();
        String systemFailed = failReasons.get(systemLocateFailKey);
        String bdFailed = failReasons.get(bdLocateFailKey);
        String getLastFailed = failReasons.get(lastLocationFailKey);
        if (!TextUtils.isEmpty(systemFailed)) {
            failType.append("|");
            failType.append(systemFailed);
        } else if (!TextUtils.isEmpty(bdFailed)) {
            failType.append("|");
            failType.append(bdFailed);
        } else if (!TextUtils.isEmpty(getLastFailed)) {
            failType.append("|");
            failType.append(getLastFailed);
        }
        params.put("fail_type", failType.toString());
        WeatherStatistics.report("00120|014", String.valueOf(now),
                "3000", params);
    }

}
