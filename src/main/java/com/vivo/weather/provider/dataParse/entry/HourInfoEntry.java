/*
 * Serializable holder for one hourly forecast point: time, temperature, weather code, a count,
 * mProb, a link and extra readings. Accessor names differ from the fields they use: getTime and
 * setTime use mDate, getTemp and setTemp use mTemperature, and getPic and setPic use mWeatherCode.
 */
package com.vivo.weather.provider.dataParse.entry;

import java.io.Serializable;

public class HourInfoEntry implements Serializable {

    /**
     * 时间
     */
    public String mDate = "";

    /**
     * 温度
     */
    public String mTemperature = "";

    /**
     * 图标
     */
    public String mWeatherCode = "";

    /**
     * Defaults to 24, and setCount stores any value without a range check.
     */
    public int mWeatherCount = 24;

    public String mMobileLink = "";

    public String mProb = "";

    public String getProb() {
        return mProb;
    }

    public void setProb(String mProb) {
        this.mProb = mProb;
    }

    public String mParams = "";


    /**
     * 时间
     */
    public String getTime() {
        return mDate;
    }

    /**
     * 时间
     *
     * @param time
     */
    public void setTime(String time) {
        this.mDate = time;
    }

    /**
     * 获取温度
     */
    public String getTemp() {
        return mTemperature;
    }

    /**
     * 设置温度
     *
     * @param tmp
     */
    public void setTemp(String tmp) {
        mTemperature = tmp;
    }

    public String getPic() {
        return mWeatherCode;
    }

    /**
     * 设置图标
     *
     * @param pic
     */
    public void setPic(String pic) {
        mWeatherCode = pic;
    }

    /**
     * 时间个数
     */
    public int getCount() {
        return mWeatherCount;
    }

    /**
     * 设置时间个数 默认24
     *
     * @param count
     */
    public void setCount(int count) {
        mWeatherCount = count;
    }

    public String getMobileLink() {
        return mMobileLink;
    }

    public void setMobileLink(String mMobileLink) {
        this.mMobileLink = mMobileLink;
    }

    /**
     * These readings have getters only, and mWeatherString and mParams have no accessors at all.
     * Unset integer readings stay -1 and strings stay empty.
     */
    public int mAqi = -1;
    public int mUvIndex = -1;
    public String mWeatherString = "";
    public int mWindPowerCode = -1;
    public String mWindSpeed = "";

    public int getAqi() {
        return mAqi;
    }

    public int getUvIndex() {
        return mUvIndex;
    }

    public int getWindPowerCode() {
        return mWindPowerCode;
    }

    public String getWindSpeed() {
        return mWindSpeed;
    }

    public int mPm25 = -1;

    public int getPm25() {
        return mPm25;
    }
}
