/*
 * Handles a failed city list update request. It logs the error's cause when an error object is
 * given, reports result code 1 to the update job service, and clears the static isUpdating flag
 * that CityListResponseTask also clears.
 */
package app.locate;

import com.vivo.weather.provider.dataParse.CityListUpdateJobService;

import app.weather.db.WeatherLog;
import network.NetworkError;
import network.NetworkRequest;

/**
 * 城市列表更新错误返回
 */
public final class CityListErrorListener implements NetworkRequest.ErrorListener {
    public final CityListUpdateJobService service;

    public CityListErrorListener(CityListUpdateJobService service) {
        this.service = service;
    }

    @Override
    public final void onErrorResponse(NetworkError error) {
        if (error != null) {
            WeatherLog.verbose(TAG, "onErrorResponse:" + error.getCause());
        }
        // Code 1 is the same failure value that CityListResponseTask reports when parsing fails.
        CityListUpdateJobService.handleUpdateResult(service, 1);
        CityListUpdateJobService.isUpdating = false;
    }

    private static final String TAG = "CityListUpdateJobService";
}
