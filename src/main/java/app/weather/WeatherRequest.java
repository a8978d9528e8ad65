/*
 * Volley string request sent as POST (method 1) that carries a form parameter map and a
 * requestType tag. The tag selects a branch in getHeaders and getParams, but every branch returns
 * either a new map holding only Connection: close or the map given at construction. A second
 * constructor fixes type 3 and the city search endpoint for CitySearchListener.
 */
package app.weather;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public final class WeatherRequest extends StringRequest {
    /**
     * Tags used in these files: 0 and 6 for location weather, 1 for precipitation, 3 for city
     * search, 4 and 5 for city-id weather.
     */
    public final int requestType;
    public final Map params;

    public WeatherRequest(String url, Response.Listener listener, Response.ErrorListener errorListener, Map params, int requestType) {
        super(1, url, listener, errorListener);
        this.requestType = requestType;
        this.params = params;
    }

    /**
     * Each call builds a fresh map, so no header map is shared between calls.
     */
    @Override
    public final HashMap getHeaders() {
        switch (this.requestType) {
            case 0:
                HashMap hashMap = new HashMap();
                hashMap.put("Connection", "close");
                return hashMap;
            case 1:
                HashMap hashMap2 = new HashMap(1);
                hashMap2.put("Connection", "close");
                return hashMap2;
            case 2:
                HashMap hashMap3 = new HashMap();
                hashMap3.put("Connection", "close");
                return hashMap3;
            case 3:
                HashMap hashMap4 = new HashMap();
                hashMap4.put("Connection", "close");
                return hashMap4;
            case 4:
                HashMap hashMap5 = new HashMap();
                hashMap5.put("Connection", "close");
                return hashMap5;
            case 5:
                HashMap hashMap6 = new HashMap();
                hashMap6.put("Connection", "close");
                return hashMap6;
            case 6:
                HashMap hashMap7 = new HashMap();
                hashMap7.put("Connection", "close");
                return hashMap7;
            case 7:
                HashMap hashMap8 = new HashMap();
                hashMap8.put("Connection", "close");
                return hashMap8;
            default:
                HashMap hashMap9 = new HashMap();
                hashMap9.put("Connection", "close");
                return hashMap9;
        }
    }

    @Override
    public final Map getParams() {
        switch (this.requestType) {
            case 0:
                return this.params;
            case 1:
                return this.params;
            case 2:
                return this.params;
            case 3:
                return this.params;
            case 4:
                return this.params;
            case 5:
                return this.params;
            case 6:
                return this.params;
            case 7:
                return this.params;
            default:
                return this.params;
        }
    }

    /**
     * Both listener slots take CitySearchListener, while the URL is fixed to the search endpoint
     * and requestType to 3.
     */
    public WeatherRequest(CitySearchListener listener, CitySearchListener errorListener, Map params) {
        super(1, "https://api.forecast.example/v6/locations/search", listener, errorListener);
        this.requestType = 3;
        this.params = params;
    }
}
