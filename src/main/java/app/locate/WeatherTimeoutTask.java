/*
 * Runs when a weather update's timer fires. If neither listener has set the service's isScheduled
 * flag, it logs an unknown timeout and broadcasts ACTION_UPDATE_FAIL to the weather app with type
 * timeout, plus the city, its id and the local flag captured when the task was built.
 */
package app.locate;

import android.content.Intent;

import com.vivo.weather.provider.dataParse.WeatherInfoUpdateJobService;

import app.weather.db.WeatherLog;

public final class WeatherTimeoutTask implements Runnable {

    public final WeatherInfoUpdateJobService service;
    public final String city;
    public final String cityId;
    public final boolean local;

    public WeatherTimeoutTask(WeatherInfoUpdateJobService service, String city, String cityId, boolean local) {
        this.service = service;
        this.city = city;
        this.cityId = cityId;
        this.local = local;
    }

    @Override
    public void run() {
        WeatherInfoUpdateJobService service = this.service;
        String city = this.city;
        String cityId = this.cityId;
        boolean local = this.local;
        // isScheduled is shared service state: in this code a reply or error for the service sets
        // it, and that is what suppresses this broadcast.
        boolean scheduled = service.isScheduled;
        WeatherLog.debug("WeatherInfoUpdateJobService", "mScheduledFutrueCanceled"+scheduled);
        if (!scheduled) {
            WeatherLog.error("WeatherInfoUpdateJobService", "unknown timeout");
            Intent intent = new Intent();
            intent.setPackage("com.vivo.weather");
            intent.setAction("com.vivo.weather.ACTION_UPDATE_FAIL");
            intent.putExtra("type", "timeout");
            intent.putExtra("city", city);
            intent.putExtra("cityId", cityId);
            intent.putExtra("local", local);
            service.context.sendBroadcast(intent);
        }
    }

}
