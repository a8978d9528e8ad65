package com.vivo.weather.provider.dataParse;

import app.weather.db.WeatherLog;

import com.vivo.weather.provider.WeatherProviderApplication;

/**
 * Runs after ACTION_TIMEZONE_CHANGED: marks the time zone as changed. The mark stays until the
 * next successful locate clears it; a failed locate with the mark set clears the located city
 * (WidgetClockWeatherInfoUpdateJobService).
 */
public final class TimezoneChangeTask implements Runnable {
    public final WeatherHandleJobService service;

    public TimezoneChangeTask(WeatherHandleJobService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // Logged under the service's tag so it lines up with WeatherHandleJobService's own lines.
        WeatherLog.verbose("WeatherHandleJobService", "handleTimezoneChanged");
        // Only the mark is set here; locating and clearing happen in the locate job.
        WeatherProviderApplication.instance.setTimezoneChange(true);
    }
}
