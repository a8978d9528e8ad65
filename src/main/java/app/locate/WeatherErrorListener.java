/*
 * Handles a failed weather update request for one city on WeatherInfoUpdateJobService. It cancels
 * the service's timeout and sets isScheduled so WeatherTimeoutTask stays quiet, then reports the
 * error text. It ends the update with a failure code and clears the city's entry in
 * updatingCities.
 */
package app.locate;

import com.vivo.weather.provider.dataParse.WeatherInfoUpdateJobService;

import app.net.NetworkError;
import app.net.NetworkRequest;
import app.net.ServerError;
import app.weather.db.WeatherLog;

import java.util.concurrent.Future;

public final class WeatherErrorListener implements NetworkRequest.ErrorListener {

    public final WeatherInfoUpdateJobService service;
    public final String city;
    public final String cityId;
    public final boolean local;
    public final String cityInfo;

    public WeatherErrorListener(WeatherInfoUpdateJobService service, String city, String cityId, String cityInfo, boolean local) {
        this.service = service;
        this.city = city;
        this.cityId = cityId;
        this.local = local;
        this.cityInfo = cityInfo;
    }

    @Override
    public void onErrorResponse(NetworkError err) {
        WeatherInfoUpdateJobService service = (WeatherInfoUpdateJobService) this.service;
        Future timeoutFuture = service.timeoutFuture;
        if (timeoutFuture != null) {
            timeoutFuture.cancel(true);
            service.isScheduled = true;
            WeatherLog.debug("WeatherInfoUpdateJobService", "mScheduledFuture schedule"+service.timeoutFuture);
        }
        // Code 6 marks a ServerError and 7 any other or null error; the value goes to
        // notifyUpdateEnd as the result.
        int fail = 7;
        if (err != null) {
            if (err instanceof ServerError) {
                WeatherLog.error("WeatherInfoUpdateJobService", "onErrorResponse: ServerError");
                fail = 6;
            }
            String errorData = err.toString();
            service.weatherUtils.reportFailType(errorData);
            WeatherLog.error("WeatherInfoUpdateJobService", "onErrorResponse:" + errorData);
        }
        String city = (String) this.city;
        String cityId = (String) this.cityId;
        boolean local = (boolean) this.local;
        String cityInfo = (String) this.cityInfo;
        // The update end is signalled before the city is unmarked, and cityInfo, not city, is the
        // updatingCities key.
        service.notifyUpdateEnd(city, cityId, local, fail);
        service.updatingCities.put(cityInfo, Boolean.valueOf(false));
    }
}
