package app.weather.locate;

import app.weather.task.DispatchRunnable;

import com.android.volley.Response;
import com.vivo.weather.provider.WeatherProviderApplication;
import com.vivo.weather.provider.dataParse.WeatherInfoUpdateJobService;

/**
 * Success listener of the city-name request (CityNameRequest): the reply is parsed off the
 * response thread, on the application executor, by DispatchRunnable case 9, which renames the
 * city through the service.
 */
public final class CityKeyRequest implements Response.Listener {
    public final Object service;
    /** The city name to be replaced (case 9 passes it on as the old name). */
    public final Object cityId;
    /** The update count of the rename; 0 notifies listeners and widgets when done. */
    public final int extra;

    /**
     * The name and count are stored as given. A null name is passed on unchanged.
     */
    public CityKeyRequest(WeatherInfoUpdateJobService service, String cityName, int updateCount) {
        this.service = service;
        this.cityId = cityName;
        this.extra = updateCount;
    }

    @Override
    public final void onResponse(Object response) {
        // Volley delivers responses on the main thread by default, so this hand-off keeps the
        // parsing and the rename off it. The application instance must exist, or this throws.
        WeatherProviderApplication.instance.getExecutor().execute(new DispatchRunnable(this, 9, response));
    }
}
