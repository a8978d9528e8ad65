/*
 * Serializable holder for air-quality values: AQI, PM2.5 and other readings kept as strings, plus
 * an integer level code. The level code defaults to 0, while the strings default to empty.
 */
package com.vivo.weather.provider.dataParse.entry;

import java.io.Serializable;

public class AqiEntry implements Serializable {

    public String mAqi = "";
    public String mPm25 = "";
    public String mMobileLink = "";
    public int mLevelCode = 0;

    /**
     * 影响城市的空气质量
     *
     * @param aqi
     */
    public void setAqi(String aqi) {
        mAqi = aqi;
    }

    /**
     * 细颗粒物（PM2.5）数量
     *
     * @param pm25
     */
    public void setPm25(String pm25) {
        mPm25 = pm25;
    }

    /**
     * 空气质量等级码
     *
     * @param value
     */
    public void setLevelCode(int value) {
        mLevelCode = value;
    }

    public String getAqi() {
        return mAqi;
    }

    public String getPm25() {
        return mPm25;
    }

    public int getLevelCode() {
        return mLevelCode;
    }

    public String getMobileLink() {
        return mMobileLink;
    }

    public void setMobileLink(String url) {
        mMobileLink = url;
    }

    /**
     * mCo has a getter only, and mPm10 and mSo2 have no accessors; all three are reached through
     * the public fields.
     */
    public String mCo = "";

    public String getCo() {
        return mCo;
    }

    public String mPm10 = "";
    public String mSo2 = "";
}
