/*
 * Builds a config request URL for the city list, queues it on the application's shared Volley
 * request queue and, in overseas mode, queues a second overseas config request. onCreate must run
 * first: it binds the shared NetUtils and AppSettings instances that onHandleWork reads when it
 * builds the URL. A static isUpdating flag guards onHandleWork, and the "noData" extra is kept on
 * the instance for later use. notifyUpdateEnd takes a service instance and a result code. On the
 * success code it saves the update time and may send a broadcast.
 */
package com.vivo.weather.provider.dataParse;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import app.weather.parse.AppSettings;
import app.weather.parse.ConfigErrorListener;
import app.weather.parse.DeviceRegion;
import app.weather.parse.NetUtils;

import app.domain.ConfigManager;

import app.weather.db.WeatherLog;

import app.weather.locate.CityListResponseHandler;
import app.weather.locate.CloseConnectionRequest;

import com.vivo.weather.provider.WeatherProviderApplication;

import java.util.Locale;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

public class CityListUpdateJobService extends JobIntentService {
    /**
     * Static, so every instance of the service shares it; while it is true, onHandleWork returns
     * before building or queuing any request.
     */
    public static boolean isUpdating;
    /**
     * Set from the "noData" intent extra on each handled work item, defaulting to false;
     * notifyUpdateEnd reads it to decide whether to send the overseas broadcast.
     */
    public boolean mOverseasHotCityNoData;
    public NetUtils cityListManager = null;
    public AppSettings weatherConfig = null;

    @Override
    public final void onCreate() {
        super.onCreate();
        WeatherLog.verbose("CityListUpdateJobService", "onCreate()");
        Context applicationContext = getApplicationContext();
        // Lazily create the shared NetUtils instance
        NetUtils instance = NetUtils.instance;
        // Double-checked locking: the field is read again inside the lock so that two threads
        // racing past the first null check cannot both construct a NetUtils.
        if (instance == null) {
            synchronized (NetUtils.class) {
                instance = NetUtils.instance;
                if (instance == null) {
                    // Built with the application context rather than the service, so the shared
                    // instance does not hold a reference to this short-lived service.
                    instance = new NetUtils(applicationContext);
                    NetUtils.instance = instance;
                }
            }
        }
        this.cityListManager = instance;
        this.weatherConfig = AppSettings.getInstance(getApplicationContext());
    }

    @Override
    public final void onHandleWork(Intent intent) {
        if (CityListUpdateJobService.isUpdating) {
            WeatherLog.verbose("CityListUpdateJobService", "onHandleIntent() is updating, return.");
            return;
        }
        CityListUpdateJobService.isUpdating = true;
        // Read only after isUpdating is set, so a call rejected by the guard leaves the previous
        // value in place.
        mOverseasHotCityNoData = intent.getBooleanExtra("noData", false);
        String cityListUrl;
        if (AppSettings.sIsOverseas) {
            NetUtils netUtils = cityListManager;
            String baseUrl = ConfigManager.getInstance().getDomain() + "/v4/config?";
            String testUrl = AppSettings.getDemesticHost();
            // A non-empty test host replaces the configured domain; the same path suffix is kept.
            if (!TextUtils.isEmpty(testUrl)) {
                baseUrl = testUrl + "/v4/config?";
                WeatherLog.verbose("NetUtils", "getOverseasCityListUrl test url");
            }
            String nationCode = DeviceRegion.getRegionCode();
            String languageCode = AppSettings.getLanguageCode((Context) netUtils.context);
            // Turns underscores into hyphens and lowercases with the default locale, for example
            // "en_US" becomes "en-us".
            String language = languageCode.replace("_", "-");
            Locale locale = Locale.getDefault();
            String lowerLanguage = language.toLowerCase(locale);
            cityListUrl = netUtils.toSecurityUrl(baseUrl + "&nationCode=" + nationCode + "&language=" + lowerLanguage);
        } else {
            NetUtils netUtils = cityListManager;
            Context context = (Context) netUtils.context;
            String testUrl = AppSettings.getDemesticHost();
            String baseUrl;
            if (!TextUtils.isEmpty(testUrl)) {
                baseUrl = testUrl + "/v4/config?";
                WeatherLog.verbose("NetUtils", "getCityListUrl NetUtils is for test");
            } else {
                // The fixed production endpoint, used only when no test host is configured.
                baseUrl = "https://weatherapi.example/v4/config?";
            }
            int hotCityVersion = 1;
            // Each version read falls back to 1 if the preference is absent or reading throws; the
            // error is logged and the default is kept.
            try {
                hotCityVersion = context.getSharedPreferences("weather", 0).getInt("weather_hotcity_version", 1);
                WeatherLog.verbose("WeatherUtils", "getHotcityVersion version:" + hotCityVersion);
            } catch (Exception e) {
                WeatherLog.error("WeatherUtils", e.getMessage());
            }
            int baseCityVersion = AppSettings.getCityVersion(context);
            int internationalHotCityVersion = 1;
            try {
                internationalHotCityVersion = context.getSharedPreferences("weather", 0).getInt("weather_international_hotcity_version", 1);
                WeatherLog.verbose("WeatherUtils", "getInternationalHotcityVersion version:" + internationalHotCityVersion);
            } catch (Exception e) {
                WeatherLog.error("WeatherUtils", e.getMessage());
            }
            // Produces a query such as tversion=1&bversion=5&tiversion=1&model=X, which
            // toSecurityUrl turns into the final request URL.
            cityListUrl = netUtils.toSecurityUrl(baseUrl + "tversion=" + hotCityVersion + "&bversion=" + baseCityVersion
                    + "&tiversion=" + internationalHotCityVersion + "&model=" + netUtils.model);
        }
        // The URL_REGEX match is stripped from the URL before it is logged.
        WeatherLog.verbose("CityListUpdateJobService", "url " + cityListUrl.replaceAll(AppSettings.URL_REGEX, "") + ", mOverseasHotCityNoData: " + mOverseasHotCityNoData);
        int RETRY_TIMEOUT = 20000;
        Request hotCityRequest = new CloseConnectionRequest(0, cityListUrl, new CityListResponseHandler(CityListUpdateJobService.this, 0), new CityListResponseHandler(CityListUpdateJobService.this, 1), 0);
        // Volley DefaultRetryPolicy: 20000 ms initial socket timeout, with the library's default
        // retry count and backoff multiplier.
        hotCityRequest.setRetryPolicy(new DefaultRetryPolicy(RETRY_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is turned off so that every run fetches the config from the network.
        hotCityRequest.setShouldCache(false);
        hotCityRequest.setTag("tag_city_list");
        // Cancelling by tag before adding drops any pending city-list request, so only the newest
        // one for this tag stays queued.
        WeatherProviderApplication.instance.getRequestQueue().cancelAll("tag_city_list");
        WeatherProviderApplication.instance.getRequestQueue().add(hotCityRequest);

        if (AppSettings.sIsOverseas) {
            // Overseas only: a second request, with its own tag and an error listener that differs
            // from the city-list request's.
            final String weatherUrl = NetUtils.getWeatherUrl(1);
            WeatherLog.verbose("CityListUpdateJobService", "updateOverConfig url： " + weatherUrl);
            Request overseasConfigRequest = new CloseConnectionRequest(0, weatherUrl, new CityListResponseHandler(CityListUpdateJobService.this, 2), new ConfigErrorListener(13, false), 1);
            overseasConfigRequest.setRetryPolicy(new DefaultRetryPolicy(RETRY_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            overseasConfigRequest.setShouldCache(false);
            overseasConfigRequest.setTag("tag_overseas_config");
            // Cancelled by its own tag, so it does not interfere with the city-list request queued
            // above.
            WeatherProviderApplication.instance.getRequestQueue().cancelAll("tag_overseas_config");
            WeatherProviderApplication.instance.getRequestQueue().add(overseasConfigRequest);
        }
    }

    // resultCode: 3 = success, 1 = no data, anything else = timeout
    public static void notifyUpdateEnd(CityListUpdateJobService cityListUpdateJobService, int resultCode) {
        if (resultCode == 3) {
            // weatherConfig is assigned in onCreate, so the timestamp is written only for an
            // instance that has been through onCreate.
            if (cityListUpdateJobService.weatherConfig != null) {
                SharedPreferences sharedPref = cityListUpdateJobService.getApplicationContext().getSharedPreferences("weather", 0);
                SharedPreferences.Editor editor = sharedPref.edit();
                long currentCalendar = System.currentTimeMillis();
                // Wall-clock milliseconds under "citylist_update_time"; apply() writes
                // asynchronously without blocking the caller.
                editor.putLong("citylist_update_time", currentCalendar);
                editor.apply();
                WeatherLog.verbose("WeatherUtils", "setCityListUpdateTime time " + currentCalendar);
            }
            // The broadcast goes out only in overseas mode and only when the handled intent
            // carried noData=true.
            if (AppSettings.sIsOverseas && cityListUpdateJobService.mOverseasHotCityNoData) {
                WeatherLog.debug("CityListUpdateJobService", "notifyUpdateEnd: mOverseasHotCityNoData");
                String action = "com.vivo.weather.OVERSEAS_HOT_CITY_UPDATE_SUCCEED";
                Intent intent = new Intent(action);
                // Setting the package limits delivery of the broadcast to receivers in that
                // package.
                intent.setPackage("com.vivo.weather");
                WeatherProviderApplication.instance.sendBroadcast(intent);
            }
            WeatherLog.verbose("CityListUpdateJobService", "updateCityList success");
        } else if (resultCode != 1) {
            WeatherLog.verbose("CityListUpdateJobService", "updateCityList timeout");
        } else {
            WeatherLog.verbose("CityListUpdateJobService", "updateCityList nodata");
        }
    }
}
