/*
 * Receives platform location updates for LocalCityLocateJobService and hands the first fix of a
 * round to a new GetLocationResultTask. The service's isLocateEnded flag gates delivery. The first
 * update sets the flag, stores the Location and replaces any running result task, and later
 * updates only log. The provider and status callbacks are empty.
 */
package app.weather.db;

import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.widget.GetLocationResultTask;

import com.vivo.weather.provider.LocalCityLocateJobService;

public final class SystemLocationListener implements LocationListener {
    public final LocalCityLocateJobService service;

    public SystemLocationListener(LocalCityLocateJobService localCityLocateJobService) {
        this.service = localCityLocateJobService;
    }

    @Override
    public final void onLocationChanged(Location l) {
        LocalCityLocateJobService localCityLocateJobService = this.service;
        WeatherLog.verbose("LocalCityLocateJobService", "system loc, onLocChanged\uff0cmSystemLocChanged=" + localCityLocateJobService.isLocateEnded);
        if (!localCityLocateJobService.isLocateEnded) {
            localCityLocateJobService.isLocateEnded = true;
            // Unlike the Baidu path, this leaves the service's locationRequest untouched and sets
            // only lastLocation.
            localCityLocateJobService.lastLocation = l;
            AsyncTask asyncTask = localCityLocateJobService.locationResultTask;
            // Cancels only a task that exists, is not cancelled and is still RUNNING. Any other
            // task is simply overwritten.
            if (!(asyncTask == null || asyncTask.isCancelled() || localCityLocateJobService.locationResultTask.getStatus() != AsyncTask.Status.RUNNING)) {
                WeatherLog.verbose("LocalCityLocateJobService", "system location cancel task");
                localCityLocateJobService.locationResultTask.cancel(true);
            }
            // Each delivery needs a new task object, because an AsyncTask runs only once.
            localCityLocateJobService.locationResultTask = new GetLocationResultTask(2, localCityLocateJobService);
            localCityLocateJobService.locationResultTask.execute("");
        }
    }

    @Override
    public final void onProviderDisabled(String s) {
    }

    @Override
    public final void onProviderEnabled(String s) {
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
