/*
 * Runnable that handles a current-time response: it logs the text, passes it with the present
 * wall-clock time and the holder's context to WeatherHandleJobService.parseCurrentTime, then reads
 * a stored difference from the "current_time" preferences and hands it to
 * WeatherUtils.resetUpdateTimeInDb.
 */
package com.vivo.weather.provider.dataParse;

import android.content.Context;

import app.weather.db.WeatherLog;
import app.weather.FfpmUtils;
import app.weather.WeatherUtils;

public final class CurrentTimeUpdateTask implements Runnable {

    private static final String TAG = "WeatherHandleJobService";

    public final WeatherHandleJobService.CurrentTimeCallback serviceHolder;
    public final String responseText;

    public CurrentTimeUpdateTask(WeatherHandleJobService.CurrentTimeCallback serviceHolder, String responseText) {
        this.serviceHolder = serviceHolder;
        this.responseText = responseText;
    }

    @Override
    public final void run() {
        WeatherHandleJobService.CurrentTimeCallback serviceHolder = this.serviceHolder;
        String responseText = this.responseText;

        try {
            WeatherLog.v(TAG, "handleUpdateCurrentTime ,response = " + responseText);
            long currentDate = System.currentTimeMillis();
            WeatherHandleJobService weatherHandleJobService = serviceHolder.this$0;
            Context appContext = serviceHolder.val$a;
            WeatherHandleJobService.parseCurrentTime(weatherHandleJobService, responseText, currentDate, appContext);

            // Mode 0 is Context.MODE_PRIVATE; if the key has never been written, the difference
            // read here is 0L.
            long diffMillis = appContext.getSharedPreferences("current_time", 0).getLong("current_and_update_diff_milles", 0L);

            WeatherUtils.resetUpdateTimeInDb(diffMillis);

        } catch (Exception e) {
            // Any exception in the steps above, including one from a null holder or context, is
            // logged and reported under "10012_25_1" instead of escaping run().
            WeatherLog.v(TAG, "handleUpdateCurrentTime err ," + e.getMessage());
            FfpmUtils.getInstance();
            FfpmUtils.reportEarthquakeHistoryAbnormal("10012_25_1", e.getMessage());
        }
    }
}
