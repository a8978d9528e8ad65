/*
 * Fetches short-term precipitation for a point, first trying a response cached in
 * WeatherUtil.recentCities for a nearby point within the last minute. On a miss it settles which
 * city id to ask for: the given cityId or, when that is empty and LBS is on, the auto-recommended
 * city. It then posts a type-1 request whose success and error are handled by
 * PrecipitationListener and PrecipitationErrorListener. Of the failures before the request is
 * queued, only a missing city id reaches the callback; other errors are logged.
 */
package app.weather;

import app.weather.cache.CachedLocation;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.text.TextUtils;


import com.vivo.weather.provider.WeatherProviderApplication;

import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Map;

import app.weather.db.WeatherCallback;
import app.weather.db.WeatherLog;
import app.weather.db.WeatherResultCallback;
import app.weather.parse.AppSettings;
import app.weather.parse.NetUtils;

import com.android.volley.DefaultRetryPolicy;
import app.util.lambda.NullChecks;

public final class ForecastTask implements Runnable {
    public final WeatherCallback callback;
    public final String cityId;
    public final Context context;
    public final String lang;
    /**
     * Degrees, compared against each cached entry with Location.distanceBetween and sent with the
     * request.
     */
    public final double latitude;
    public final double longitude;

    public ForecastTask(final double latitude, final double longitude, final WeatherCallback callback, final String cityId, final Context context, final String lang) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.callback = callback;
        this.cityId = cityId;
        this.context = context;
        this.lang = lang;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ArrayList arrayList;
        WeatherCallback weatherCallback = this.callback;
        try {
            arrayList = WeatherUtil.recentCities;
            // Locking the shared list keeps other threads that lock it from changing it while the
            // scan runs.
            synchronized (arrayList) {
                // The iterator starts past the last element and walks backwards, so the
                // newest-added entries are checked first.
                ListIterator listIterator = arrayList.listIterator(arrayList.size());
                if (listIterator != null) {
                    while (listIterator.hasPrevious()) {
                        CachedLocation cachedLocation = (CachedLocation) listIterator.previous();
                        long currentTimeMillis = System.currentTimeMillis() - cachedLocation.timestamp;
                        // The scan stops at the first entry 60000 ms old or older, and entries
                        // before it in the list are never examined.
                        if (currentTimeMillis >= 60000) {
                            break;
                        }
                        float[] distanceResults = new float[3];
                        // distanceResults[0] receives the distance in metres between the cached
                        // point and this task's point.
                        Location.distanceBetween(cachedLocation.latitude, cachedLocation.longitude, this.latitude, this.longitude, distanceResults);
                        WeatherLog.debug("AtomizationUtil", "distance = " + distanceResults[0] + ", diff = " + currentTimeMillis);
                        // Answer from a response cached within the last minute for a point at most 10 m away
                        if (distanceResults[0] <= 10.0f && !(weatherCallback == null)) {
                            // E.g. an entry 30 s old at 8 m returns its stored response; at 12 m
                            // the scan moves to the previous entry. With a null callback no entry
                            // is ever used.
                            String cachedResponse = cachedLocation.response;
                            ((WeatherResultCallback) weatherCallback).onSuccess(cachedResponse);
                            WeatherLog.debug("AtomizationUtil", "getWeatherForecastInfo return from callback cache, size = " + WeatherUtil.recentCities.size());
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failure in the cache scan is logged and the task carries on to the network
            // request.
            WeatherLog.errorWithException("AtomizationUtil", "getWeatherForecastInfo cache get error!", e);
        }
        try {
            String recommendCityInfo = "";
            String targetCityId = "";
            String givenCityId = this.cityId;
            // A non-empty cityId wins outright; the recommended city is queried only when it is
            // empty and AppSettings.isLBS() is true.
            boolean isEmpty = TextUtils.isEmpty(givenCityId);
            boolean isLbs;
            if (isEmpty) {
                AppSettings.getInstance(this.context);
                isLbs = AppSettings.isLBS();
                if (isLbs) {
                    Cursor cursor = null;
                    try {
                        cursor = AppSettings.queryAutoRecommendCity();
                        if (cursor != null && cursor.moveToFirst()) {
                            // Column 0 is the recommended city info handed to
                            // PrecipitationListener, and column 1 is the city id to request.
                            recommendCityInfo = cursor.getString(0);
                            targetCityId = cursor.getString(1);
                        }
                    } catch (Exception e2) {
                        WeatherLog.errorWithException("AtomizationUtil", "getAutoRecommendCityInfoWithNewVersion Exception", e2);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            } else {
                isLbs = false;
            }
            if (!isEmpty) {
                targetCityId = givenCityId;
            }
            // An empty cityId with LBS off, or no usable recommended row, ends here; with no
            // callback the task simply returns.
            if (TextUtils.isEmpty(targetCityId)) {
                WeatherLog.debug("AtomizationUtil", "getWeatherForecastInfo cityId is empty, isLbs = " + isLbs);
                if (!(weatherCallback == null)) {
                    ((WeatherResultCallback) weatherCallback).onFailure("getWeatherForecastInfo cityId is empty, isLbs = " + isLbs);
                    return;
                }
                return;
            }
            Context context = this.context;
            NullChecks.checkNotNull(context, "context");
            NetUtils netUtils = NetUtils.instance;
            if (netUtils == null) {
                synchronized (NetUtils.class) {
                    netUtils = NetUtils.instance;
                    if (netUtils == null) {
                        netUtils = new NetUtils(context);
                        NetUtils.instance = netUtils;
                    }
                }
            }
            Map precipitationPostParams = netUtils.getPrecipitationPostParams(targetCityId, this.latitude, this.longitude, this.lang);
            // A non-empty host from AppSettings gets the precipitation path appended; otherwise a
            // fixed default URL is used.
            String serverUrl = AppSettings.getDemesticHost();
            if (!TextUtils.isEmpty(serverUrl)) {
                serverUrl = serverUrl + "/v5/shortCast/getPrecipitation";
            } else {
                serverUrl = "https://api.forecast.example/v5/shortCast/getPrecipitation";
            }
            WeatherLog.verbose("NetUtils", "precipitationEncodeUrl = " + serverUrl);
            // recommendCityInfo stays empty when cityId was given, so the listener gets it only on
            // the LBS path.
            PrecipitationListener responseListener = new PrecipitationListener(this, recommendCityInfo, targetCityId);
            PrecipitationErrorListener errorListener = new PrecipitationErrorListener(this);
            WeatherRequest weatherRequest = new WeatherRequest(serverUrl, responseListener, errorListener, precipitationPostParams, 1);
            // 7500 ms initial timeout, shorter than the 20000 ms of the weather requests, with
            // default retries and backoff; the response cache is off.
            weatherRequest.setRetryPolicy(new DefaultRetryPolicy(7500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            weatherRequest.setShouldCache(false);
            WeatherProviderApplication.instance.getRequestQueue().add(weatherRequest);
        } catch (Exception e3) {
            WeatherLog.errorWithException("AtomizationUtil", "getWeatherForecastInfo execute error!", e3);
        }
    }
}
