package com.vivo.weather.provider.dataParse.entry;

import java.io.Serializable;

/**
 * Golden-hour times of a day (data.goldenHour): twilight and dawn start and end, as the server
 * sends them; "" when absent.
 */
public class SunEntry implements Serializable {
    /**
     * No serialVersionUID is declared, so changing these fields changes the default one and
     * entries serialized earlier no longer read back.
     */
    public String mTwilightStartTime = "";
    public String mTwilightEndTime = "";
    public String mDawnStartTime = "";
    public String mDawnEndTime = "";

    public String getTwilightStartTime() {
        return mTwilightStartTime;
    }

    public String getTwilightEndTime() {
        return mTwilightEndTime;
    }

    public String getDawnStartTime() {
        return mDawnStartTime;
    }

    public String getDawnEndTime() {
        return mDawnEndTime;
    }
}
