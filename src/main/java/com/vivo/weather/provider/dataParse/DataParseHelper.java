package com.vivo.weather.provider.dataParse;

import android.content.Context;

import app.weather.parse.AppSettings;

/** Shared steps of the data-parse receivers. */
public final class DataParseHelper {

    /**
     * Only static helpers; never instantiated.
     */
    private DataParseHelper() {
    }

    /**
     * Whether the hot-city list is due for an update: never fetched, or fetched more than a day
     * ago (the same check as AppSettings.needCityListUpdate).
     */
    public static boolean isUpdateNeeded(Context context) {
        return AppSettings.getInstance(context).needCityListUpdate(context);
    }
}
