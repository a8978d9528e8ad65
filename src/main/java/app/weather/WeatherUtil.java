/*
 * Static helpers for the weather provider: an in-memory cache of weather responses keyed by city
 * id, city lookups, a rainfall broadcast and background fetches by city id. populateCache stores a
 * timestamped CachedLocation while holding weatherCache's monitor. hitCache2 serves a response
 * from that cache when it is under 60 seconds old, matching either by city id or, with no id, by a
 * position within 10 meters. Fetch requests are handed to the application's thread pool as
 * CityWeatherTask runs, so results reach the caller only through its callback.
 */
package app.weather;

import app.weather.cache.CachedLocation;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import androidx.activity.result.LogHelper;

import app.weather.db.WeatherCallback;
import app.weather.db.WeatherLog;
import app.weather.db.WeatherResultCallback;
import app.weather.parse.AppSettings;

import com.vivo.weather.provider.WeatherProviderApplication;

import weatherprovider.WeatherContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class WeatherUtil {
    /**
     * Puts, gets and entry-set copies on this shared cache are all done inside synchronized
     * (weatherCache).
     */
    public static final RecentCache weatherCache = new RecentCache(10, 1.0F, true);
    public static final ArrayList recentCities = new ArrayList();


    /**
     * Returns true only when a fresh entry matched and a non-null callback received it through
     * onSuccess; any exception, including one thrown by the callback, is logged and yields false.
     */
    public static boolean hitCache2(String cityId, double latitude, double longitude,
                                    WeatherCallback callback) {
        try {
            List<Map.Entry<String, CachedLocation>> locations = null;
            CachedLocation location = null;
            if (TextUtils.isEmpty(cityId)) {
                // 当cityId为空时，取出全部缓存数据
                synchronized (weatherCache) {
                    // The entries are copied under the lock so the loop below can run, and invoke
                    // callbacks, without holding it.
                    locations = new ArrayList<>(weatherCache.entrySet());
                    Collections.reverse(locations);
                }
            } else {
                // 当cityId不为空时，只取出cityId对应的数据
                synchronized (weatherCache) {
                    location = (CachedLocation) weatherCache.get(cityId);
                }
            }

            if  (!TextUtils.isEmpty(cityId)) {
                // 若cityId不为空，且对应缓存未过期，则从缓存获取数据
                if (location != null && (System.currentTimeMillis() - location.timestamp < 60 * 1000)) {
                    if (callback != null) {
                        ((WeatherResultCallback) callback).onSuccess(location.response);
                        WeatherLog.info("AtomizationUtil", "hit cache, size = " + weatherCache.size());
                        return true;
                    }
                }
            } else {
                // 若cityId为空，则比对所有缓存，若经纬度差距小于等于10m，且缓存未过期，则从缓存获取数据
                for (Map.Entry<String, CachedLocation> entry : locations) {
                    CachedLocation loc = entry.getValue();
                    long diff = System.currentTimeMillis() - loc.timestamp;
                    if (diff < 60 * 1000) {
                        float res[] = new float[3];
                        Location.distanceBetween(loc.latitude, loc.longitude, latitude, longitude, res);
                        WeatherLog.info("AtomizationUtil", "hitCache() distance = " + res[0] + ", diff = " + diff);
                        // res[0] holds the distance in meters, so an entry 8 m away hits and one
                        // 12 m away does not.
                        if (res[0] <= 10f && callback != null) {
                            ((WeatherResultCallback) callback).onSuccess(loc.response);
                            WeatherLog.info("AtomizationUtil", "hitCache() return from callback cache, size = " + weatherCache.size());
                            return true;
                        }
                    } else {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            WeatherLog.errorWithException("AtomizationUtil", "notHitCached() error!", e);
        }
        return false;
    }

    /**
     * An empty or null cityId is rejected with an error log, so a response without a derived city
     * id is not cached.
     */
    public static void populateCache(String cityId, double latitude, double longitude,
                                     String response, String lang) {
        if (!TextUtils.isEmpty(cityId)) {
            synchronized (weatherCache) {
                weatherCache.put(cityId, new CachedLocation(cityId, System.currentTimeMillis(), response, latitude, longitude, lang));
            }
            WeatherLog.debug("AtomizationUtil", "response populateCache, cityId = " + cityId + ",size = " + weatherCache.size());
        } else {
            WeatherLog.error("AtomizationUtil", "populateCache fail, cityId cannot be null");
        }
    }

    /**
     * args must hold at least two elements. An empty first element gives false, an empty second
     * element gives true, and otherwise the result is whether AppSettings reports authorization.
     */
    public static boolean checkCityInfo(Context context, String[] args) {
        String area_id = args[0];
        String model = args[1];
        if (TextUtils.isEmpty(area_id)) {
            return false;
        } else if (TextUtils.isEmpty(model)) {
            return true;
        } else {
            AppSettings.getInstance(context);
            if (AppSettings.isAuthorized()) {
                return true;
            }
        }
        return false;
    }

    public static void sendRainfallBroadcast(Context context, boolean isHaveRain, String cityId, String temp, String lang) {
        try {
            // The temp argument is sent as the response extra and lang as cFrom; any failure to
            // send is logged, not thrown.
            Intent intent = new Intent("com.vivo.weather.ACTION_RAINFALL_UPDATE");
            intent.putExtra("cityId", cityId);
            intent.putExtra("isHaveRain", isHaveRain);
            intent.putExtra("response", temp);
            intent.putExtra("cFrom", lang);
            context.sendBroadcast(intent);
            WeatherLog.debug("AtomizationUtil", "send rainfall update broadcast, cityId = " + cityId + ", isHaveRain = " + isHaveRain + ", cFrom = " + lang);
        } catch (Exception ex) {
            WeatherLog.errorWithException("AtomizationUtil", "send rainfall update broadcast error!", ex);
        }
    }

    /**
     * Joins the default locale's language and country with an underscore, e.g. en_US; with no
     * country the result ends in the underscore, e.g. en_.
     */
    public static String getLanguageCode() {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        WeatherLog.debug("AtomizationUtil", "getLanguageCode  ==" + language + "_" + country);
        return language + "_" + country;
    }

    /**
     * 在线程池中按城市ID获取天气
     */
    public static void getWeatherInfoByCityId(Context context, String cFrom, WeatherCallback callback, String local_city) {
        try {
            WeatherLog.info("AtomizationUtil",
                    "getWeatherInfoByCityId cFrom = " + cFrom + ", cityId = " + local_city + ", callback = " + callback);
            // A null context, an empty city id or a missing application instance ends the call
            // without scheduling a task, so the callback is never invoked.
            if (context == null || TextUtils.isEmpty(local_city)) {
                return;
            }
            WeatherProviderApplication weatherService = WeatherProviderApplication.instance;
            if (weatherService != null) {
                weatherService.getThreadPool().execute(new CityWeatherTask(local_city, callback, context, cFrom));
            }
        } catch (Exception e) {
            WeatherLog.errorWithException("AtomizationUtil", "getWeatherInfoByCityId exception!", e);
        }
    }

    /**
     * 数据一致性场景下按Bundle中的城市ID获取天气
     */
    public static void getWeatherInfoByBundle(Context context, Bundle bundle, WeatherCallback callback) {
        try {
            String cFrom = "AtomizationUtil";
            String cityId = "";
            String sdkVersion = "";
            if (bundle != null) {
                // Bundle.getString returns null for absent keys, so cFrom and sdkVersion may be
                // null here; a missing cityId stops the call at the check below.
                cFrom = bundle.getString("cFrom");
                cityId = bundle.getString("cityId");
                sdkVersion = bundle.getString("sdkVersion");
            }
            WeatherLog.info("AtomizationUtil",
                    "getWeatherInfoByCityIdDataConsis cFrom = " + cFrom + ", cityId = " + cityId +
                            ", sdkVersion = " + sdkVersion + ", callback = " + callback);
            if (context == null || TextUtils.isEmpty(cityId)) {
                return;
            }
            WeatherProviderApplication weatherService = WeatherProviderApplication.instance;
            if (weatherService != null) {
                weatherService.getThreadPool().execute(new CityWeatherTask(context, cityId, callback, cFrom));
            }
        } catch (Exception e) {
            WeatherLog.errorWithException("AtomizationUtil", "getWeatherInfoByCityIdDataConsis exception!", e);
        }
    }

    /**
     * Returns a two-element array holding city and local from the first CityOrder row for the area
     * id, ordered by orderid. Both entries stay null when no row matches, when the city column is
     * absent or when the query fails.
     */
    public static String[] queryCityInfo(Context context, String areaId) {
        Cursor query;
        String[] info = new String[2];
        try {
            query = context.getContentResolver().query(WeatherContract.CityOrder.CONTENT_URI,
                    new String[]{"city", "local"}, "area_id=?", new String[]{areaId}, "orderid");
            if (query != null) {
                try {
                    if (query.moveToFirst()) {
                        int location = query.getColumnIndex("city");
                        int areaId_ = query.getColumnIndex("local");
                        if (location != -1) {
                            info[0] = query.getString(location);
                            info[1] = query.getString(areaId_);
                        }
                    }
                } catch (Throwable ignored) {
                    try {
                        query.close();
                    } catch (Throwable throwable) {
                        ignored.addSuppressed(throwable);
                    }
                    throw ignored;
                }
            }
            if (query != null) {
                query.close();
            }
        } catch (Exception e) {
            LogHelper.logMessage(e, new StringBuilder("queryCityInfoWithId() exception:"), "AtomizationUtil");
        }
        return info;
    }
}
