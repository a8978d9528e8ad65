/*
 * Parses one city's weather reply on the application executor and finishes the update started by
 * WeatherResponseListener, whose fields it reads.
 */
package app.locate;

import app.weather.WeatherInfoParser;
import app.weather.db.WeatherLog;

import com.vivo.weather.provider.dataParse.WeatherInfoUpdateJobService;

public final class WeatherUpdateTask implements Runnable {

    public final WeatherResponseListener owner;
    public final String response;

    public WeatherUpdateTask(WeatherResponseListener owner, String response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public void run() {

        WeatherInfoUpdateJobService service = owner.service;
        String cityInfo = owner.cityInfo;
        String city = owner.city;
        String cityId = owner.cityId;
        boolean local = owner.local;
        WeatherLog.verbose("WeatherInfoUpdateJobService", "updateWeather cityInfo:" + cityInfo);
        WeatherInfoParser weatherInfoParser = new WeatherInfoParser(service, city, cityId);
        String resultText = service.resultText;
        // parseResult yields the result code; code 3 also requires updateCityData, and if that
        // returns false this task neither notifies nor clears the city's updatingCities entry.
        int result = weatherInfoParser.parseResult(response, resultText);

        boolean shouldNotify = true;
        if (result == 3) {
            shouldNotify = weatherInfoParser.updateCityData();
        }

        if (shouldNotify) {
            // Any other code, including failures, is passed on to notifyUpdateEnd unchanged.
            service.notifyUpdateEnd(city, cityId, local, result);
            service.updatingCities.put(cityInfo, Boolean.valueOf(false));
        }
    }
}
