// Stand-in for the map company's location SDK class com.baidu.location.LocationClient (the SDK and its
// native library are not available here). Only the members the app calls. It takes its fix from the
// system LocationManager (last known network or GPS fix, else the next network fix), converts the
// WGS-84 point to the option's coordinate type (gcj02 or bd09ll, published offset formulas), fills the
// address with the system Geocoder when the option asks for it, and hands the result to the
// registered listeners on the main thread. No fix means no callback (the caller's timeout runs).
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private static final String TAG = "LocationClient";
    private static final double EARTH_A = 6378245.0;
    private static final double EARTH_EE = 0.00669342162296594323;
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started = false;
    private LocationListener systemListener;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public boolean isStarted() {
        return started;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        Location last = null;
        try {
            last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (last == null) {
                last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            Log.w(TAG, "getLastKnownLocation: " + e.getMessage());
        }
        if (last != null && option.scanSpan < 1000) {
            deliverInBackground(last);
            return;
        }
        systemListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (!started) {
                    return;
                }
                if (option.scanSpan < 1000) {
                    removeSystemListener(manager);
                }
                deliverInBackground(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        // Only the network provider is asked, whatever the location mode. When this request fails,
        // no listener is ever called. The SDK instead reports a failed fix through
        // onReceiveLocation with an error location type.
        try {
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, Math.max(option.scanSpan, 0), 0f,
                    systemListener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            Log.w(TAG, "requestLocationUpdates: " + e.getMessage());
            systemListener = null;
        }
    }

    public void stop() {
        started = false;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            removeSystemListener(manager);
        }
    }

    private void removeSystemListener(LocationManager manager) {
        if (systemListener != null) {
            manager.removeUpdates(systemListener);
            systemListener = null;
        }
    }

    private void deliverInBackground(final Location fix) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BDLocation result = toBdLocation(fix);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<BDAbstractLocationListener> copy;
                        synchronized (listeners) {
                            copy = new ArrayList<>(listeners);
                        }
                        for (BDAbstractLocationListener listener : copy) {
                            listener.onReceiveLocation(result);
                        }
                    }
                });
            }
        }, "LocationClient").start();
    }

    private BDLocation toBdLocation(Location fix) {
        BDLocation result = new BDLocation();
        double lat = fix.getLatitude();
        double lon = fix.getLongitude();
        String type = option.coorType == null ? "gcj02" : option.coorType.toLowerCase(Locale.ROOT);
        if (!"wgs84".equals(type)) {
            double[] gcj = wgsToGcj(lat, lon);
            lat = gcj[0];
            lon = gcj[1];
            if (type.startsWith("bd09")) {
                double x = lon;
                double y = lat;
                double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
                double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
                lon = z * Math.cos(theta) + 0.0065;
                lat = z * Math.sin(theta) + 0.006;
            }
        }
        result.latitude = lat;
        result.longitude = lon;
        if (option.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> list = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (list != null && !list.isEmpty()) {
                    Address address = list.get(0);
                    result.countryCode = address.getCountryCode();
                    result.country = address.getCountryName();
                    result.province = address.getAdminArea();
                    result.city = address.getLocality() != null ? address.getLocality() : address.getSubAdminArea();
                    result.district = address.getSubLocality();
                    result.street = address.getThoroughfare();
                }
            } catch (Exception e) {
                Log.w(TAG, "geocode failed: " + e.getMessage());
            }
        }
        return result;
    }

    private static boolean outOfChina(double lat, double lon) {
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double[] wgsToGcj(double lat, double lon) {
        if (outOfChina(lat, lon)) {
            return new double[]{lat, lon};
        }
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - EARTH_EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((EARTH_A * (1 - EARTH_EE)) / (magic * sqrtMagic) * Math.PI);
        dLon = (dLon * 180.0) / (EARTH_A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lat + dLat, lon + dLon};
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
