/*
 * Routes each incoming intent, by its action string, to a handler that updates the city-list
 * store, requests server time, starts another service or sends a broadcast. The handlers run one
 * after another on the IntentService worker thread. The store is fetched on the first intent with
 * an action and kept in dataManager, which the handlers then use. The static lastLocateTime is set
 * when a locate request is dispatched and reset to 0 by the close, success and fail actions. That
 * lets handleStartLocate skip repeated requests that arrive within ten seconds. Server time is
 * fetched through handleUpdateCurrentTime, which queues a network request tagged with
 * updateTimeTag.
 */
package com.vivo.weather.provider.dataParse;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.vivo.weather.provider.AppLog;
import com.vivo.weather.provider.LocalCityLocateService;
import com.vivo.weather.provider.WeatherProviderApplication;
import com.vivo.weather.provider.dataParse.manager.CityListManager;
import com.vivo.weather.provider.dataParse.manager.CityListManager.LocationState;
import com.vivo.weather.provider.dataParse.manager.CityListStore;
import com.vivo.weather.provider.dataParse.manager.LocateHelper;
import com.vivo.weather.provider.dataParse.manager.UninstallChecker;
import com.vivo.weather.provider.dataParse.model.RecommendCityInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Class for service which handle weather info to update.
 */
public class WeatherHandleService extends IntentService{
	/**
	 * Null until the first intent with a non-empty action arrives; onHandleIntent fills it before
	 * dispatching, so the handlers below can use it.
	 */
	CityListStore dataManager = null;
	/**
	 * Wall-clock millis at which the last locate request was dispatched, or 0 when none is
	 * pending. It is static, so the value outlives a single service instance within the process.
	 */
	private static long lastLocateTime = 0;
	/**
	 * Passed to the request queue and set on each time request in handleUpdateCurrentTime.
	 */
	private String updateTimeTag = "tag_update_time";
	
    public WeatherHandleService() {
        // IntentService requires a worker thread name; an empty one is supplied.
        super("");
    }

    /**
     * Service was created.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.debug("WeatherHandleService", "onCreate mLastLocateTime:" + lastLocateTime);
    }
    
    /**
     * Service was destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.debug("WeatherHandleService", "onDestroy");
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents may arrive null (for example on a service restart), and intents with no action
        // carry nothing to route, so both are dropped.
        if (intent == null) {
            AppLog.debug("WeatherHandleService", "onHandleIntent intent is null,return.");
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        AppLog.debug("WeatherHandleService", "onHandleIntent action " + action);
		if(dataManager == null){
			dataManager = CityListStore.getInstance(this);
		}
        // The retry count is set to 2 by the settings SETTING_TIME action. Each later time change
        // spends one retry on a server time request. After a manual time set, only the next two
        // time changes fetch server time.
        if (Intent.ACTION_TIME_CHANGED.equals(action)) {
            dataManager.setTimeSynced(this, true);
            int timeRetryCount = dataManager.getTimeRetryCount();
            if (timeRetryCount > 0) {
                dataManager.setTimeRetryCount(timeRetryCount - 1);
                handleUpdateCurrentTime(this);
            }
        } else if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
			// The application-wide flag is only raised when the store says the timezone needs
			// resetting. The timezone state is reset in either case before the data refresh.
			if(dataManager.needResetTimezone()){
				WeatherProviderApplication.getInstance().setTimezoneChanged(true);
			}
			
			dataManager.resetTimezoneState();
			handleTimeChanged(intent,this);
        } else if (Intent.ACTION_LOCALE_CHANGED.equals(action)){
            if (!CityListStore.isOverseas) {
                dataManager.onLocaleChanged(getApplicationContext());
            } else {
                dataManager.onLocaleChangedOverseas(getApplicationContext());
            }
        } else if ("com.vivo.weather.startlocation".equals(action)) {
			handleStartLocate(this, intent);
        } else if ("com.vivo.weather.closelocation".equals(action)) {
			// Clearing the throttle means the next start request is not treated as a duplicate.
			lastLocateTime = 0;
        } else if ("com.vivo.weather.update.ALARM_ALERT_ALL".equals(action)) {
            handleAlarmAlertAll(this, intent);
        } else if ("com.vivo.weather.update.ALARM_ALERT".equals(action)) {
			handleUpdateAlarm(this, intent);
        } else if ("com.vivo.weather.ACTION_LOCATE_SUCCESS".equals(action)) {
			// On success the throttle is cleared and city data refreshed, and the data-change
			// broadcast lets listeners reload.
			lastLocateTime = 0;
			dataManager.refreshCityData(this, false);
			sendBroadcast(new Intent("com.vivo.weather.data.change"));
        } else if ("com.vivo.weather.ACTION_LOCATE_FAIL".equals(action)) {
			lastLocateTime = 0;
            // The widget clock update service runs only while a widget is enabled.
            if(WeatherProviderApplication.getInstance().isWidgetEnabled()){
                startService(new Intent(this, WidgetClockWeatherInfoUpdateService.class));
            }
        } else if ("com.android.settings.SETTING_TIME".equals(action)) {
			dataManager.setTimeSynced(this, true);
			// Grants two server time requests to the time changes that follow, as handled in the
			// ACTION_TIME_CHANGED branch above.
			dataManager.setTimeRetryCount(2);
			
			LocationState state = CityListManager.getInstance(this).getLocationState();
			// The timezone state is reset here only when the location state is NULL.
			if(state == LocationState.NULL){
				dataManager.resetTimezoneState();
			}
        } else if ("com.vivo.weather.ACTION_LOCATE_END".equals(action)) {
            Bundle bd = intent.getExtras();
            if (bd != null) {
                // Unchecked cast; a missing location_result extra passes null on to LocateEndTask,
                // which runs asynchronously with a single dummy argument.
                HashMap<String,String> addressInfo = (HashMap<String, String> ) bd.get("location_result");
                boolean app = bd.getBoolean("app", false);
                boolean manual = bd.getBoolean("manual", false);
			    int lbsType = bd.getInt("loctype", -1);
			    new LocateEndTask(this, app, manual, addressInfo, lbsType).execute(new String[]{""});
            }
        } else if(Intent.ACTION_SHUTDOWN.equals(action)){
        	dataManager.setShutdownFlag("yes");
        } else if(action.equals("com.vivo.doubletimezoneclock.ACTION_CLOCK_STATUS_CHANGE")){
			// 双时钟双时区
			int clockStatus = intent.getIntExtra("status", 1); // 时钟状态，1：单时钟，2：双时钟。
			AppLog.debug("WeatherHandleService", "ACTION_CLOCK_STATUS_CHANGE clockStatus = " + clockStatus);
			handleClockStatusChange(this, clockStatus);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)
                && (!LocateHelper.isLocateServiceUsable(this))) {
            // Package added and removed events are handled only when the locate service is not
            // usable. The package name comes from the data URI, so these intents must carry data.
            String packageName = intent.getData().getSchemeSpecificPart();
            if (packageName.equals("com.vivo.weather")) {
                dataManager.onPackageRemoved();
            }
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)
                && (!LocateHelper.isLocateServiceUsable(this))) {
            String packageName = intent.getData().getSchemeSpecificPart();
            if (packageName.equals("com.vivo.weather")) {
                dataManager.onPackageAdded();
            }
        } else if ("com.vivo.weather.ACTION_WEATHERPROVIDER_UNINSTALL_CHECK".equals(action)) {
            if (UninstallChecker.needUninstallCheck(getApplicationContext())) {
                UninstallChecker.doUninstallCheck(getApplicationContext());
            }
        } else if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(action)
                || "com.vivo.weather.provider.ACTION_LBSCHECK".equals(action)) {
            // A system location provider change and the app's own LBS check share one handler.
            handleLocationProviderChange(this);
        } else if ("com.vivo.weather.ACTION_LBSCHANGE".equals(action)) {
            boolean manual = intent.getBooleanExtra("manual", false);
            boolean isLbsOpen = dataManager.isLbsOpen();
            // The current LBS-open value is passed as the close argument of updateLbsState.
            updateLbsState(this, isLbsOpen, manual);
        } else if ("com.vivo.doubletimezoneclock.action.default.timezone.change"
                .equals(action)) {
			ArrayList<String> defaultTimezones = intent.getStringArrayListExtra("defaultTimezones");
			AppLog.debug("WeatherHandleService", "ACTION_DOUBLETIMEZONECLOCK_DEFAULT_TIMEZONE_CHANGE");
			saveDefaultTimezones(defaultTimezones);
        }
    }
    
    /**
     * Skips IPO boot time changes. Otherwise it zeroes the last update time before refreshing,
     * which forces the refresh to treat the data as stale.
     */
    private void handleTimeChanged(Intent intent, Context context) {
        AppLog.debug("WeatherHandleService", "handleTimeChanged");
	    boolean ipoBoot = intent.getBooleanExtra("ipoboot", false);
	    if (ipoBoot) {
            AppLog.debug("WeatherHandleService", "handleTimeChanged ipo boot, return.");
            return;
	    }
		dataManager.setLastUpdateTime(0l, true);
		dataManager.refreshCityData(context, true);
	}
	
    private void handleAlarmAlertAll(Context context, Intent intent) {
        boolean tagTimeChange = intent.getBooleanExtra("tag_time_change", false);

        SharedPreferences configs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to 1 when unset. Any other value requests server time on every alert, while 1
        // does so only when the store reports the clock needs updating.
        int autoSwitchOnBlackScreen = configs.getInt("autoSwitchOnBlackScreen", 1);
        AppLog.debug("WeatherHandleService", "autoSwitchOnBlackScreen:" + autoSwitchOnBlackScreen);
        if(autoSwitchOnBlackScreen != 1 || dataManager.needUpdateClock()){
            handleUpdateCurrentTime(context);
        }
        // The auto switch and the widget refresh run on every alert, whether or not a time request
        // was made.
        dataManager.updateAutoSwitch(context, tagTimeChange, autoSwitchOnBlackScreen);
        dataManager.refreshWidgets(false,context);
    }

	private void handleUpdateAlarm(Context context, Intent intent){
		String city = intent.getStringExtra("city");
		String cityId = intent.getStringExtra("cityId");
		boolean local = intent.getBooleanExtra("local", false);
		String weatherInfo = intent.getStringExtra("weatherinfo");
		String timezone = intent.getStringExtra("timezone");
		String countryCode = intent.getStringExtra("countrycode");
		String province = intent.getStringExtra("province");
		boolean app = intent.getBooleanExtra("app", false);
		
        // If either name or id is missing, both are replaced from the stored local city. If they
        // are still empty after that, the update is abandoned.
        if (TextUtils.isEmpty(city) || TextUtils.isEmpty(cityId)) {
			String info[] = dataManager.getLocalCityInfo();
			city = info[0];
			cityId = info[1];
        }

        if (TextUtils.isEmpty(city) || TextUtils.isEmpty(cityId)) {
			AppLog.debug("WeatherHandleService", "handleUpdateAlarm cityId null,return.");
			return;
        }

        AppLog.debug("WeatherHandleService", "handleUpdateAlarm city:" + city + ", cityId:" + cityId + ", local:" + local);
        Intent serviceIntent = new Intent();
        serviceIntent.putExtra("city", city);
        serviceIntent.putExtra("cityId", cityId);
        serviceIntent.putExtra("local", local);
        serviceIntent.putExtra("weatherinfo", weatherInfo);
        serviceIntent.putExtra("timezone", timezone);
        serviceIntent.putExtra("countrycode", countryCode);
        serviceIntent.putExtra("province", province);
        // Inverted flag: an app-initiated update sends "0", anything else sends "1".
        serviceIntent.putExtra("auto", app?"0":"1");
        serviceIntent.setClass(context, WeatherInfoUpdateService.class);
        context.startService(serviceIntent);
	}
	
	/**
	 * Acts only on a change from 1 to 2 or from 2 to 1; an unchanged status or any other value
	 * does nothing. On a change to 2, a manual recommend city with exactly two non-empty entries
	 * wins. Otherwise a non-empty auto recommend city is moved into place. If neither exists, the
	 * status is still saved as 2 but nothing is broadcast.
	 */
	private void handleClockStatusChange(Context context, int clockStatus){
		int oldDoubleClockStatus = dataManager.getDoubleClockStatus();
		AppLog.debug("WeatherHandleService", "handleClockStatusChange oldDoubleClockStatus = " + oldDoubleClockStatus);
		Intent intent = new Intent("com.vivo.weather.provider.ACTION_CLOCK_STATUS_PROVIDER_CHANGE");
		if(clockStatus == 2 && oldDoubleClockStatus == 1){
			dataManager.setDoubleClockStatus(2);
			String[] manualRecommendCityInfo = dataManager.getManualRecommendCity();
			if(manualRecommendCityInfo != null && manualRecommendCityInfo.length == 2){
				String city = manualRecommendCityInfo[0];
				String cityId = manualRecommendCityInfo[1];
				AppLog.debug("WeatherHandleService", "manualRecommendCityInfo city = " + city + ",cityId = " + cityId);
				if(!TextUtils.isEmpty(city) && !TextUtils.isEmpty(cityId)){
					dataManager.setRecommendCity(city, cityId);
					intent.putExtra("clockstatus", 2);
					context.sendBroadcast(intent);
					return;
				}
			}
			
			RecommendCityInfo autoRecommendCityInfo = dataManager.getAutoRecommendCity();
			if(autoRecommendCityInfo != null){
				String city = autoRecommendCityInfo.getCity();
				String cityId = autoRecommendCityInfo.getCityId();
				AppLog.debug("WeatherHandleService", "autoRecommendCityInfo city = " + city + ",cityId = " + cityId);
				if(!TextUtils.isEmpty(city) && !TextUtils.isEmpty(cityId)){
					dataManager.clearAutoRecommendCity();
					dataManager.setRecommendCityInfo(autoRecommendCityInfo);
					intent.putExtra("clockstatus", 2);
					context.sendBroadcast(intent);
				}
			}
		}
		else if(clockStatus == 1 && oldDoubleClockStatus == 2){
			dataManager.setDoubleClockStatus(1);
			// Switching back to one clock drops the recommended city before the broadcast.
			dataManager.clearRecommendCity();
			intent.putExtra("clockstatus", 1);
			context.sendBroadcast(intent);
		}
	}

    private void handleStartLocate(Context context, Intent intent) {
        boolean fromEarthquakePush = intent.getBooleanExtra("earthquake_push", false);
        // Earthquake and push-notification requests are forwarded unchanged to
        // LocalCityLocateService. They bypass the time check, the throttle and every locate-type
        // check below.
        if (fromEarthquakePush) {
            intent.setClass(context, LocalCityLocateService.class);
            context.startService(intent);
            AppLog.info("WeatherHandleService", "handleStartLocate fromEarthquakePush intent = " + intent);
            return;
        }
        Bundle bundleExtra = intent.getBundleExtra("push_notify_bundle");
        if(bundleExtra != null){
            boolean fromPushNotify = bundleExtra.getBoolean("from_pushNotify");
            AppLog.info("WeatherHandleService", "fromPushNotify = " + fromPushNotify);
            if(fromPushNotify){
                intent.setClass(context, LocalCityLocateService.class);
                context.startService(intent);
                AppLog.info("WeatherHandleService", "handleStartLocate fromPushNotify intent = " + intent);
                return;
            }
        }
        boolean app = intent.getBooleanExtra("app", false);
        boolean manual = intent.getBooleanExtra("manual", false);
        String latitude = intent.getStringExtra("latitude");
        // Server time is checked before any throttling, so even a skipped locate may still request
        // time.
        handleUpdateCurrentTime(context);
        AppLog.debug("WeatherHandleService", "handleStartLocate app " + app);
        
        // Example: a request dispatched 4000 ms ago gives time 4000, which is inside (0, 10000),
        // so a non-manual request is dropped. After a reset to 0, time is the full current millis
        // and passes. A clock moved backwards gives a negative time, which also passes.
        long time = System.currentTimeMillis() - lastLocateTime;
        if (time > 0 && time < 10000 && !manual) {
            // Don't start locate frequently
            AppLog.debug("WeatherHandleService", "handleStartLocate is locating, don't locate again.");
            return;
        }

        // The store's frequency limit is bypassed by a manual request or by one that carries a
        // latitude.
        if (!dataManager.canLocateNow(context) && !manual && latitude == null) {
            AppLog.debug("WeatherHandleService", "handleStartLocate locate frequence, return.");
            return;
        }

        int lbsType = dataManager.getLocateType();
        // Type -1 always reports failure. Type 2 reports failure unless the request is manual.
        if (lbsType == -1) {
            AppLog.debug("WeatherHandleService", "handleStartLocate don't start locate, return.");
			context.sendBroadcast(new Intent("com.vivo.weather.ACTION_LOCATE_FAIL"));
            return;
		} else if (lbsType == 2 && !manual) {
            AppLog.debug("WeatherHandleService", "handleStartLocate gprs locate, lac the same.");
			context.sendBroadcast(new Intent("com.vivo.weather.ACTION_LOCATE_FAIL"));
            return;
        }
        AppLog.debug("WeatherHandleService", "handleStartLocate start locate,mLastLocateTime:" + lastLocateTime
                + ", manualLocate:" + manual);
        try {
            // Dispatch route: the local locate service when the device is not overseas and that
            // service is usable; otherwise the weather app's own service below API 26; otherwise a
            // broadcast to the location service component.
            if (!CityListStore.isOverseas && LocateHelper.isLocateServiceUsable(this)) {
                Intent mIntent = new Intent(context, LocalCityLocateService.class);
                mIntent.putExtra("app", app);
                mIntent.putExtra("manual", manual);
                context.startService(mIntent);
            } else if (Build.VERSION.SDK_INT < 26) {
                Intent mIntent = new Intent("com.vivo.weather.ACTION_LOCATE_INAPP");
                mIntent.setPackage("com.vivo.weather");
                mIntent.putExtra("app", app);
                mIntent.putExtra("manual", manual);
                context.startService(mIntent);
            }else {
                Intent mIntent = new Intent("com.vivo.weather.ACTION_START_LOCATIONSERVICE");
                mIntent.setComponent(CityListStore.LOCATION_SERVICE_COMPONENT);
                mIntent.putExtra("app", app);
                mIntent.putExtra("manual", manual);
                context.sendBroadcast(mIntent);
            }
            // Set only after dispatch succeeds; an exception clears it so the next request is not
            // throttled.
            lastLocateTime = System.currentTimeMillis();
        } catch (Exception e) {
            AppLog.error("WeatherHandleService", "handleStartLocate startservice exception:" + e.getMessage());
            lastLocateTime = 0;
        }
        // For app requests the city-list check and saved locate time happen even if dispatch
        // threw.
        if (app) {
            startCityListUpdate(context);
            dataManager.setLocateTime(context);
        }
    }
    
	private void handleUpdateCurrentTime(Context context){
		// Nothing is sent unless the store says a time update is due.
		boolean needUpdate = dataManager.needUpdateTime(context);
		AppLog.info("WeatherHandleService", "handleUpdateCurrentTime needUpdate = " + needUpdate);
		if(!needUpdate){
			return;
		}
        WeatherProviderApplication.getInstance().getRequestQueue().a(updateTimeTag);
        String url = null;

        // Overseas builds take the URL from the store's city-list key; others ask CityListManager.
        if (CityListStore.isOverseas) {
            url = CityListStore.buildUrl(CityListStore.cityListKey);
        } else {
            CityListManager manager = CityListManager.getInstance(context);
            url = manager.getCityListUrl();
        }

        b.a.a.q<String> request = new TimeRequest(this, url
                , new TimeResponseListener(this, context), new TimeErrorListener(this)) ;
        request.a(new b.a.a.f(20000, 1, 1.0f));
        request.b(updateTimeTag);
        WeatherProviderApplication.getInstance().getRequestQueue().a(request);
	}
	
	private void handleLocationProviderChange(Context context){
        LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider is consulted. Automatic location is enabled when that provider
        // turns on, was off before, and was not closed manually. It is disabled when the provider
        // turns off and was on before. Other combinations change nothing.
        boolean isLocationEnabled = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean oldLbs = dataManager.isLbsOpen();
        boolean manualCloseLbs = dataManager.isManualCloseLbs(context);
        AppLog.debug("WeatherHandleService", "handleLocationProviderChange oldLbs = " + oldLbs + ",manualCloseLbs = " + manualCloseLbs + ",isLocationEnabled = " + isLocationEnabled);
        if(isLocationEnabled && !oldLbs && !manualCloseLbs){
            dataManager.enableLocationAuto();
        }else if(!isLocationEnabled && oldLbs){
            dataManager.disableLocationAuto();
        }
	}
	
	private void startCityListUpdate(Context context) {
		// The CityListUpdateService is started only when the store says the city list is due.
		if (dataManager.needUpdateCityList(context)) {
			Intent intent = new Intent();
			intent.setClass(context, CityListUpdateService.class);
			context.startService(intent);
		}
	}
	
	
	/**
	 * Server time minus local send time gives the saved offset. For example, a server time of
	 * 1000500 and updateMilles of 1000000 give 500. A missing or bad "time" leaves time at 0, and
	 * then nothing is saved.
	 */
	private void parseCurrentTime(String jsonStr, long updateMilles, Context context) {
		if (!TextUtils.isEmpty(jsonStr) && updateMilles != 0) {
			JSONObject mainJson = null;
			try {
				mainJson = new JSONObject(jsonStr);
			} catch (Exception e) {
				AppLog.debug("WeatherHandleService", "parse current time mainJson err," + e.getMessage());
				return;
			}
			// Retcode is optional; only a present non-zero or unreadable value aborts.
			if (mainJson.has("retcode")) {
				try {
					int ret = mainJson.getInt("retcode");
					if (ret != 0) {
						AppLog.debug("WeatherHandleService", "parse currrmt time retcode is not 0,return");
						return;
					}
				} catch (Exception e) {
					AppLog.debug("WeatherHandleService", "parse current time retcode err," + e.getMessage());
					return;
				}
			}
			JSONObject dataJson = null;
			// Without a data object, dataJson stays null, time stays 0 and the method returns
			// below.
			if (mainJson.has("data")) {
				try {
					dataJson = mainJson.getJSONObject("data");
				} catch (Exception e) {
					AppLog.debug("WeatherHandleService", "parse current time data err," + e.getMessage());
					return;
				}
			}
			long time = 0;
			if (dataJson != null) {
				if (dataJson.has("time")) {
					try {
						time = dataJson.getLong("time");
					} catch (Exception e) {
						AppLog.debug("WeatherHandleService", "parse current time timeMilles err," + e.getMessage());
					}
				}
			}
			if (time == 0) {
				AppLog.debug("WeatherHandleService", "parse current time no valid time,return");
				return;
			}
			long offset = time - updateMilles;
			dataManager.saveTimeOffset(context, offset);
			dataManager.setTimeSynced(context, false);
			dataManager.saveCurrentTime(context, time, updateMilles);
		}else{
			AppLog.debug("WeatherHandleService", "parseCurrentTime but json is null or updateMilles is 0,return ");
		}
	}
	
    private void updateLbsState(Context context, boolean close, boolean manual) {
        // Saves true only for a manual change with close false. Example: isLbsOpen false with
        // manual true saves true; every other combination saves false.
        if (!close && manual) {
            dataManager.setLbsState(context, true);
        } else {
            dataManager.setLbsState(context, false);
        }
    }
	
	private void saveDefaultTimezones(ArrayList<String> timezones){
		// Joins non-empty zones with commas. Example: ["Asia/Tokyo", "Europe/Paris"] becomes
		// "Asia/Tokyo,Europe/Paris". A null or empty list saves nothing, leaving the stored value
		// unchanged.
		if(timezones != null && timezones.size() > 0){
			StringBuilder timezonesBuilder = new StringBuilder();
			Iterator<String> iterator = timezones.iterator();
			while (iterator.hasNext()) {
				String timezone = iterator.next();
				if(!TextUtils.isEmpty(timezone)){
					timezonesBuilder.append(timezone);
					timezonesBuilder.append(iterator.hasNext()?",":"");
				}
			}
			if(dataManager != null){
				dataManager.setDefaultTimezones(timezonesBuilder.toString());
			}
		}
	}
}
