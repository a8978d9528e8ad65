/*
 * Receives the result of a city list download for a CityListUpdateJobService. A successful
 * response string is wrapped in a DispatchRunnable and run on the application's shared executor,
 * so the handling happens off the callback thread. A failure is logged, reported to the job
 * service as an update end with code 1, and the static isUpdating flag is cleared.
 */
package app.weather.locate;

import com.vivo.weather.provider.WeatherProviderApplication;
import com.vivo.weather.provider.dataParse.CityListUpdateJobService;

import app.weather.db.WeatherLog;
import app.weather.task.DispatchRunnable;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class CityListResponseHandler implements Response.Listener, Response.ErrorListener {
    /**
     * Selects the dispatch code: mode 0 sends code 6, every other value sends code 7.
     */
    public final int mode;
    public final CityListUpdateJobService jobService;

    public CityListResponseHandler(CityListUpdateJobService jobService, int mode) {
        this.mode = mode;
        this.jobService = jobService;
    }

    @Override
    public void onResponse(Object response) {
        // Both branches do the same work and differ only in the code handed to DispatchRunnable;
        // the response is assumed to be a String.
        switch (mode) {
        case 0: {
            String cityList = (String) response;
            WeatherProviderApplication.instance.getExecutor().execute(new DispatchRunnable(this, 6, cityList));
            return;
        }

        default: {
            String cityList = (String) response;
            WeatherProviderApplication.instance.getExecutor().execute(new DispatchRunnable(this, 7, cityList));
            return;
        }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The cause is logged only when an error object exists; the update is ended with code 1
        // either way.
        WeatherLog.verbose("CityListUpdateJobService", "updateCityList onErrorResponse:");
        if (error != null) {
            WeatherLog.verbose("CityListUpdateJobService", "updateCityList onErrorResponse:" + error.getCause());
        }
        CityListUpdateJobService.notifyUpdateEnd(this.jobService, 1);
        // Reset after notifyUpdateEnd, so the flag is still set while the job service handles the
        // end notice.
        CityListUpdateJobService.isUpdating = false;
    }
}
