/*
 * Volley string request whose extra headers ask the server to close the connection after the
 * reply. The variant is stored at construction and checked in getHeaders, but all four branches
 * build the same map, so every request of this type sends only "Connection: close".
 */
package app.weather.locate;

import java.util.HashMap;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public final class CloseConnectionRequest extends StringRequest {
    /**
     * Read only by getHeaders, where no value changes the result.
     */
    public final int variant;

    public CloseConnectionRequest(int method, String url, Response.Listener listener, Response.ErrorListener errorListener, int variant) {
        super(method, url, listener, errorListener);
        this.variant = variant;
    }

    @Override
    public final HashMap<String, String> getHeaders() {
        // Each call returns a new map holding the single Connection header, so callers may change
        // it without touching another request.
        switch (this.variant) {
            case 0: {
                HashMap hashMap = new HashMap();
                hashMap.put("Connection", "close");
                return hashMap;
            }
            case 1: {
                HashMap hashMap = new HashMap();
                hashMap.put("Connection", "close");
                return hashMap;
            }
            case 2: {
                HashMap hashMap = new HashMap();
                hashMap.put("Connection", "close");
                return hashMap;
            }
            default: {
                HashMap hashMap2 = new HashMap();
                hashMap2.put("Connection", "close");
                return hashMap2;
            }
        }
    }
}
