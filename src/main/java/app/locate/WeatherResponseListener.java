/*
 * Receives a successful weather reply for one city, cancels the service's timeout and sets
 * isScheduled, then hands the reply text to a WeatherUpdateTask on the application executor. It
 * keeps the city, id, cityInfo key and local flag, which the task reads back when it parses the
 * reply and finishes the update.
 */
package app.locate;

import com.vivo.weather.provider.WeatherProviderApplication;
import com.vivo.weather.provider.dataParse.WeatherInfoUpdateJobService;

import app.net.NetworkRequest;
import app.weather.db.WeatherLog;

import java.util.concurrent.Future;

public final class WeatherResponseListener implements NetworkRequest.ResponseListener {

    public final WeatherInfoUpdateJobService service;
    public final String cityInfo;
    public final String city;
    public final String cityId;
    public final boolean local;

    public WeatherResponseListener(WeatherInfoUpdateJobService service, final String cityInfo, final String city, final String cityId, final boolean local) {
        this.service = service;
        this.cityInfo = cityInfo;
        this.city = city;
        this.cityId = cityId;
        this.local = local;
    }

    @Override
    public void onResponse(Object response) {

        WeatherInfoUpdateJobService service = (WeatherInfoUpdateJobService) this.service;
        String cityInfo = (String) this.cityInfo;
        String weatherInfo = (String) response;
        Future timeoutFuture = service.timeoutFuture;
        if (timeoutFuture != null) {
            timeoutFuture.cancel(true);
            service.isScheduled = true;
            WeatherLog.debug("WeatherInfoUpdateJobService", "mScheduledFuture schedule"+service.timeoutFuture);
        }
        WeatherLog.verbose("WeatherInfoUpdateJobService", "updateWeather onResponse cityInfo:" + cityInfo);
        // Parsing, storage and the end notification all happen in the task, not in this callback.
        WeatherProviderApplication.instance.getExecutor().execute(new WeatherUpdateTask(this, weatherInfo));
    }
}
