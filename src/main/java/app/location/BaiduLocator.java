/*
 * Wraps a Baidu LocationClient built from the given Context with a fixed option set, and starts or
 * stops it. Construction, start and stop all synchronize on lock, so they do not interleave on the
 * client.
 */
package app.location;

import android.content.Context;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public final class BaiduLocator {
    public LocationClient client;
    public LocationClientOption locationOption;
    public final Object lock;

    public BaiduLocator(Context context) {
        this.client = null;
        this.locationOption = null;
        this.lock = new Object();

        synchronized (this.lock) {
            this.client = new LocationClient(context);
            this.client.setLocOption(this.createOption());
        }
    }

    public final LocationClientOption createOption() {
        // Options are built once and cached, so later calls return the same object. They ask for
        // battery-saving mode, bd09ll coordinates, address, location description and POI list, but
        // not altitude or device direction.
        if (locationOption == null) {
            locationOption = new LocationClientOption();
            locationOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
            locationOption.setCoorType("bd09ll");
            locationOption.setScanSpan(0);
            locationOption.setIsNeedAddress(true);
            locationOption.setIsNeedLocationDescribe(true);
            locationOption.setNeedDeviceDirect(false);
            locationOption.setLocationNotify(false);
            locationOption.setIgnoreKillProcess(false);
            locationOption.setIsNeedLocationDescribe(true);
            locationOption.setIsNeedLocationPoiList(true);
            locationOption.SetIgnoreCacheException(false);
            locationOption.setIsNeedAltitude(false);
        }
        return locationOption;
    }

    public final void start() {
        synchronized (this.lock) {
            // Start is skipped while the client is already running, whereas stop is passed through
            // whenever a client exists.
            if (this.client != null && !this.client.isStarted()) {
                this.client.start();
            }
        }
    }

    public final void stop() {
        synchronized (this.lock) {
            if (this.client != null) {
                this.client.stop();
            }
        }
    }
}
