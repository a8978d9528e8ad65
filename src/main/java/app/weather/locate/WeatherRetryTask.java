/*
 * Runs as the timeout check for one city update. If the service has not been marked as updating,
 * it broadcasts an update failure of type timeout carrying the city, its id and the local flag.
 */
package app.weather.locate;

import android.content.Intent;

import app.weather.db.WeatherLog;

import com.vivo.weather.provider.dataParse.WeatherInfoUpdateJobService;

public final class WeatherRetryTask implements Runnable {
    public final WeatherInfoUpdateJobService service;

    public final boolean local;
    public final String city;
    public final String cityId;

    public WeatherRetryTask(WeatherInfoUpdateJobService service, String city, String cityId, boolean local) {
        this.service = service;
        this.city = city;
        this.cityId = cityId;
        this.local = local;
    }

    @Override
    public void run() {
        WeatherInfoUpdateJobService service = this.service;
        WeatherLog.debug("WeatherInfoUpdateJobService", "mScheduledFutrueCanceled" + service.isUpdating);
        // CityInfoHolder's callbacks set isUpdating when they cancel the timeout future, so a
        // reply that arrived in time suppresses this broadcast.
        if (!service.isUpdating) {
            WeatherLog.error("WeatherInfoUpdateJobService", "unknown timeout");
            Intent intent = new Intent();
            // Setting the package limits delivery to receivers in that app; the extras identify
            // the city and whether it is the local one.
            intent.setPackage("com.vivo.weather");
            intent.setAction("com.vivo.weather.ACTION_UPDATE_FAIL");
            intent.putExtra("type", "timeout");
            intent.putExtra("city", city);
            intent.putExtra("cityId", cityId);
            intent.putExtra("local", local);

            service.appContext.sendBroadcast(intent);
        }
    }
}
