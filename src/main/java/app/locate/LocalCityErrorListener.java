/*
 * Handles a failed locate request for a LocalCityLocateTask: it stops the pending timeout, reports
 * and logs the error text when there is one, and always ends the task with an empty locate result.
 */
package app.locate;

import app.net.NetworkError;
import app.net.NetworkRequest;
import app.weather.db.WeatherLog;

import java.util.concurrent.Future;

public final class LocalCityErrorListener implements NetworkRequest.ErrorListener {

    public final LocalCityLocateTask task;

    public LocalCityErrorListener(LocalCityLocateTask task) {
        this.task = task;
    }

    @Override
    public void onErrorResponse(NetworkError error) {
        LocalCityLocateTask task = this.task;
        Future timeoutFuture = task.timeoutFuture;
        if (timeoutFuture != null) {
            timeoutFuture.cancel(true);
            // The flag tells LocalCityTimeoutTask that a reply came, so a timeout run that still
            // starts sends no failure broadcast.
            task.tasksScheduled = true;
            WeatherLog.debug("LocalCityLocateTask", "mScheduledFuture cancel"+task.timeoutFuture);
        }
        if (error != null) {
            String errorData = error.toString();
            task.weatherUtils.reportFailType(errorData);
            WeatherLog.error("LocalCityLocateTask", errorData);
        }
        task.notifyLocateResult("");
    }
}
