/*
 * Runs one city weather lookup on a worker, in one of three modes fixed by the constructor that
 * built it. Mode 0 resolves the given value to an area id through the city content provider and
 * hands off to WeatherUtil.getWeatherInfoByCityId. Mode 1 answers from WeatherUtil's cache or
 * posts a request handled by CityIdListener. Mode 2 first checks local city data through
 * WeatherUtil and, unless that check ends the run, posts a request handled by CityIdDataListener.
 * Outcomes reach the callback either here or through those listeners.
 */
package app.weather;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.weather.provider.WeatherProviderApplication;
import com.vivo.weather.provider.city.CityProvider;

import java.util.Map;

import app.weather.db.WeatherCallback;
import app.weather.db.WeatherLog;
import app.weather.db.WeatherResultCallback;
import app.weather.parse.NetUtils;

import com.android.volley.DefaultRetryPolicy;
import app.util.lambda.NullChecks;

public final class CityWeatherTask implements Runnable {
    /**
     * 0, 1 or 2, set only by the constructor chosen; the three constructors take the same values
     * and differ only in parameter order.
     */
    public final int mode;
    public final Context context;
    public final String cityId;
    public final WeatherCallback callback;
    public final String lang;

    /**
     * Parameter order (cityId, Context, lang, callback) selects mode 0, where cityId is matched
     * against the city and city_en columns.
     */
    public CityWeatherTask(String cityId, Context context, String lang, WeatherCallback weatherCallback) {
        this.mode = 0;
        this.cityId = cityId;
        this.context = context;
        this.lang = lang;
        this.callback = weatherCallback;
    }

    /**
     * Parameter order (cityId, callback, Context, lang) selects mode 1.
     */
    public CityWeatherTask(String cityId, WeatherCallback weatherCallback, Context context, String lang) {
        this.mode = 1;
        this.cityId = cityId;
        this.callback = weatherCallback;
        this.context = context;
        this.lang = lang;
    }

    /**
     * Parameter order (Context, cityId, callback, lang) selects mode 2.
     */
    public CityWeatherTask(Context context, String cityId, WeatherCallback weatherCallback, String lang) {
        this.mode = 2;
        this.context = context;
        this.cityId = cityId;
        this.callback = weatherCallback;
        this.lang = lang;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {  // Look up the area id of the city by its name, then request its weather
                Cursor cursor = null;
                try {
                    try {
                        ContentResolver contentResolver = WeatherProviderApplication.instance.getContentResolver();
                        Uri CITY_URI = CityProvider.cityUri;
                        String[] projection = {"area_id"};
                        // The same value fills both placeholders, so a match on either the city
                        // column or the city_en column is accepted; only the first row's area_id
                        // is used.
                        String[] selectionArgs = {cityId, cityId};
                        String selection = "city = ? OR city_en = ?";
                        cursor = contentResolver.query(CITY_URI, projection, selection, selectionArgs, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            String str = cursor.getString(0);
                            // An empty area_id and an empty result set both report the same
                            // failure text.
                            if (!TextUtils.isEmpty(str)) {
                                WeatherUtil.getWeatherInfoByCityId(context, lang, callback, str);
                            } else {
                                WeatherLog.error("AtomizationUtil", "getWeatherInfoByCity failed, cityId is empty" + callback);
                                if (callback != null) {
                                    ((WeatherResultCallback) callback).onFailure("cityId is empty, query failed!");
                                }
                            }
                        } else {
                            WeatherLog.error("AtomizationUtil", "getWeatherInfoByCity failed" + callback);
                            if (callback != null) {
                                ((WeatherResultCallback) callback).onFailure("cityId is empty, query failed!");
                            }
                        }
                    } catch (Exception e) {
                        // Exceptions here, including a RemoteException from onFailure, are only
                        // logged, and the callback hears nothing further.
                        WeatherLog.errorWithException("AtomizationUtil", "getWeatherInfoByCity Exception", e);
                    }
                } finally {
                    // The cursor is closed on every exit path, including after an exception.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                break;
            }

            // Written before case 1, yet Java still sends mode 1 to case 1, so this branch only
            // handles mode 2.
            default: {  // Mode 2: data consistency check for the city id, otherwise request its weather
                Context context1 = this.context;
                try {
                    String[] configInfo = WeatherUtil.queryCityInfo(context1, cityId);
                    // When checkCityInfo returns true for the row from queryCityInfo, the callback
                    // gets onFailure with "5, cityId = " plus the id, then onResult with a Bundle
                    // holding cityId, and no network request is made.
                    if (WeatherUtil.checkCityInfo(context1, configInfo)) {
                        ((WeatherResultCallback) callback).onFailure("5, cityId = " + cityId);
                        Bundle bundle = new Bundle();
                        bundle.putString("cityId", cityId);
                        ((WeatherResultCallback) callback).onResult(bundle);
                        return;
                    }
                } catch (RemoteException e) {
                    // A RemoteException from the callback is logged and execution falls through to
                    // the network request below.
                    WeatherLog.errorWithException("AtomizationUtil", "getWeatherInfoByCityIdDataConsis callback ERROR", e);
                }

                Context context2 = context1;
                NullChecks.checkNotNull(context2, "context");
                NetUtils netUtils = NetUtils.instance;
                // Lazy shared instance: the first read skips locking once NetUtils.instance
                // exists, and the second read inside the lock keeps two threads from both creating
                // it.
                if (netUtils == null) {
                    synchronized (NetUtils.class) {
                        netUtils = NetUtils.instance;
                        if (netUtils == null) {
                            netUtils = new NetUtils(context2);
                            NetUtils.instance = netUtils;
                        }
                    }
                }
                String weatherApiUrl = NetUtils.getWeatherApiUrl();
                // Same argument list as mode 1: empty strings, the cityId, the 180.0/360.0 pair,
                // "0", -1, an empty string and lang.
                Map params = netUtils.getWeatherLocatePostParams("", "", "", "", "", "", cityId, 180.0, 360.0, "0", -1, "", lang);
                CityIdDataListener listener = new CityIdDataListener(this);
                // 20000 ms initial timeout with Volley's default retry count and backoff
                // multiplier; mode 1 uses the same policy.
                DefaultRetryPolicy timeoutPolicy = new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                // Request type 5 on the weather API URL; separate CityIdDataListener instances,
                // both bound to this task, serve as success and error listener.
                WeatherRequest request = new WeatherRequest(weatherApiUrl, new CityIdDataListener(this), listener, params, 5);
                request.setRetryPolicy(timeoutPolicy);
                // Volley's response cache is turned off for this POST.
                request.setShouldCache(false);
                WeatherProviderApplication.instance.getRequestQueue().add(request);
                break;
            }

            case 1: {  // Mode 1: weather for the city id, answered from the cache when possible
                // hitCache2 is keyed by cityId and the 180.0/360.0 pair that CityIdListener later
                // uses to fill the cache; only a false result leads to the type-4 request below.
                if (!WeatherUtil.hitCache2(cityId, 180.0, 360.0, callback)) {
                    Context context2 = this.context;
                    NullChecks.checkNotNull(context2, "context");
                    NetUtils netUtils = NetUtils.instance;
                    if (netUtils == null) {
                        synchronized (NetUtils.class) {
                            netUtils = NetUtils.instance;
                            if (netUtils == null) {
                                netUtils = new NetUtils(context2);
                                NetUtils.instance = netUtils;
                            }
                        }
                    }
                    String weatherApiUrl = NetUtils.getWeatherApiUrl();
                    Map params = netUtils.getWeatherLocatePostParams("", "", "", "", "", "", cityId, 180.0, 360.0, "0", -1, "", lang);
                    CityIdListener listener = new CityIdListener(this);
                    DefaultRetryPolicy timeoutPolicy = new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                    WeatherRequest request = new WeatherRequest(weatherApiUrl, new CityIdListener(this), listener, params, 4);
                    request.setRetryPolicy(timeoutPolicy);
                    request.setShouldCache(false);
                    WeatherProviderApplication.instance.getRequestQueue().add(request);
                    break;
                }
                break;
            }
        }
    }
}
