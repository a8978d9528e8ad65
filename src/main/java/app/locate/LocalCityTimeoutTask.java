/*
 * Runs when a locate request's timer fires: unless a reply or error has already set
 * tasksScheduled, it broadcasts ACTION_UPDATE_FAIL to the weather app package with type timeout
 * and the task's current city and area id, marked as a local city.
 */
package app.locate;

import android.content.Context;
import android.content.Intent;

import app.weather.db.WeatherLog;

public final class LocalCityTimeoutTask implements Runnable {

    public final LocalCityLocateTask task;

    public LocalCityTimeoutTask(LocalCityLocateTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        Context context = task.appContext;
        boolean scheduled = task.tasksScheduled;
        WeatherLog.debug("LocalCityLocateTask", "mScheduledFutrueCanceled" + scheduled);
        if (!scheduled) {
            WeatherLog.error("LocalCityLocateTask", "unknown timeout");
            Intent intent = new Intent();
            intent.setPackage("com.vivo.weather");
            intent.setAction("com.vivo.weather.ACTION_UPDATE_FAIL");
            intent.putExtra("type", "timeout");
            intent.putExtra("city", task.city);
            intent.putExtra("cityId", task.areaId);
            intent.putExtra("local", true);
            context.sendBroadcast(intent);
        }
    }

}
