/*
 * Receives a successful city list response, casts it to a JSON string and passes it with this
 * listener to a CityListResponseTask on the application executor, so parsing runs outside this
 * callback.
 */
package app.locate;

import com.vivo.weather.provider.WeatherProviderApplication;
import com.vivo.weather.provider.dataParse.CityListUpdateJobService;

import network.NetworkRequest;

/**
 * 城市列表更新成功返回
 */
public final class CityListSuccessListener implements NetworkRequest.ResponseListener {
    public final CityListUpdateJobService service;

    public CityListSuccessListener(CityListUpdateJobService service) {
        this.service = service;
    }

    @Override
    public final void onResponse(Object response) {
        // A response that is not a String throws here, before any task is queued.
        String json = (String) response;
        WeatherProviderApplication.instance.getExecutor().execute(
                new CityListResponseTask(this, json)
        );
    }
}
