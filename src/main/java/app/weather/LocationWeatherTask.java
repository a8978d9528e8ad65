/*
 * Requests weather for a latitude/longitude pair, in one of two modes set by the constructor that
 * built the task. Mode 0 posts a type-0 request handled by LocationWeatherListener. Mode 1 first
 * asks WeatherUtil.hitCache2 and, only on a miss, posts a type-6 request handled by
 * WeatherResponseHandler. Both build the same parameter map, with an empty city id and the task's
 * coordinates.
 */
package app.weather;

import android.content.Context;

import com.vivo.weather.provider.WeatherProviderApplication;

import java.util.Map;

import app.weather.db.WeatherCallback;
import app.weather.parse.NetUtils;

import com.android.volley.DefaultRetryPolicy;
import app.util.lambda.NullChecks;

public final class LocationWeatherTask implements Runnable {
    /**
     * 0 or 1, fixed by the constructor; the switch sends every value other than 0 to the cached
     * path.
     */
    public final int mode;
    public final Context context;
    public final String lang;
    public final double latitude;
    public final double longitude;
    public final WeatherCallback callback;

    /**
     * Parameter order (latitude, longitude, callback, Context, lang) selects mode 1.
     */
    public LocationWeatherTask(final double latitude, final double longitude, final WeatherCallback callback, final Context context, final String lang) {
        this.mode = 1;
        this.latitude = latitude;
        this.longitude = longitude;
        this.callback = callback;
        this.context = context;
        this.lang = lang;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.mode;
        WeatherCallback weatherCallback = this.callback;
        double longitude = this.longitude;
        double latitude = this.latitude;
        switch (i) {
            case 0:
                Context context = this.context;
                NullChecks.checkNotNull(context, "context");
                NetUtils netUtils = NetUtils.instance;
                // Double-checked lazy creation of the shared NetUtils, the same pattern the city
                // and forecast tasks use.
                if (netUtils == null) {
                    synchronized (NetUtils.class) {
                        netUtils = NetUtils.instance;
                        if (netUtils == null) {
                            netUtils = new NetUtils(context);
                            NetUtils.instance = netUtils;
                        }
                    }
                }
                String weatherApiUrl = NetUtils.getWeatherApiUrl();
                // Coordinates sit where the city tasks pass 180.0/360.0, the city id slot is
                // empty, and the int argument is 0 rather than -1.
                Map weatherLocatePostParams = netUtils.getWeatherLocatePostParams("", "", "", "", "", "", "", latitude, longitude, "0", 0, "", this.lang);
                LocationWeatherListener listener = new LocationWeatherListener(this);
                DefaultRetryPolicy timeoutPolicy = new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                // Two LocationWeatherListener instances bound to this task act as success and
                // error listener.
                WeatherRequest request = new WeatherRequest(weatherApiUrl, listener, new LocationWeatherListener(this), weatherLocatePostParams, 0);
                // Neither branch here calls setShouldCache, so Volley's default caching setting
                // applies, unlike the city-id requests.
                request.setRetryPolicy(timeoutPolicy);
                WeatherProviderApplication.instance.getRequestQueue().add(request);
                return;
            default:
                // hitCache2 gets an empty city id and the task's coordinates as its key; only a
                // false result leads to the request below.
                if (!WeatherUtil.hitCache2("", latitude, longitude, weatherCallback)) {
                    Context context2 = this.context;
                    NullChecks.checkNotNull(context2, "context");
                    NetUtils netUtils2 = NetUtils.instance;
                    if (netUtils2 == null) {
                        synchronized (NetUtils.class) {
                            netUtils2 = NetUtils.instance;
                            if (netUtils2 == null) {
                                netUtils2 = new NetUtils(context2);
                                NetUtils.instance = netUtils2;
                            }
                        }
                    }
                    String weatherApiUrl2 = NetUtils.getWeatherApiUrl();
                    Map weatherLocatePostParams2 = netUtils2.getWeatherLocatePostParams("", "", "", "", "", "", "", latitude, longitude, "0", 0, "", this.lang);
                    WeatherResponseHandler weatherResponseHandler = new WeatherResponseHandler(this);
                    DefaultRetryPolicy timeoutPolicy2 = new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                    // Type 6 with the same 20000 ms policy; two WeatherResponseHandler instances
                    // bound to this task handle success and error.
                    WeatherRequest weatherRequest = new WeatherRequest(weatherApiUrl2, new WeatherResponseHandler(this), weatherResponseHandler, weatherLocatePostParams2, 6);
                    weatherRequest.setRetryPolicy(timeoutPolicy2);
                    WeatherProviderApplication.instance.getRequestQueue().add(weatherRequest);
                }
                return;
        }
    }

    /**
     * Parameter order (Context, latitude, longitude, lang, callback) selects mode 0, which skips
     * the cache.
     */
    public LocationWeatherTask(final Context context, final double latitude, final double longitude, final String lang, final WeatherCallback callback) {
        this.mode = 0;
        this.context = context;
        this.latitude = latitude;
        this.longitude = longitude;
        this.lang = lang;
        this.callback = callback;
    }
}
