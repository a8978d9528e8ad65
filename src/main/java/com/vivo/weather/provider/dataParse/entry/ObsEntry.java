/*
 * Serializable holder for the current observed weather: condition and code, temperature, humidity,
 * feels-like, wind, pressure, report time, UV and dress indices, visibility, icon and background
 * values, and several detail links. Text fields start empty and integer fields start at -1, except
 * mWindDegrees, which starts at 0. The earlier fields have setters and getters, while the fields
 * from mCommonUvIndexUrl to the end have getters only and are written through the public fields.
 */
package com.vivo.weather.provider.dataParse.entry;

import java.io.Serializable;

public class ObsEntry implements Serializable {

    //天气现象
    public String mCondition = "";

    //天气现象码
    public String mConditionCode = "";

    //气温
    public String mTemp = "";

    //湿度
    public String mHumidity = "";

    //体感温度
    public String mFeelsLike = "";

    //风力等级
    public int mWindPowerCode = -1;

    //风向码
    public int mWindDirCode = -1;

    //天气上报时间
    public String mReportTime = "";

    //天气图标
    public int mIcon = -1;
    /**
     * mBackground and mIcon are separate from mNewBg and mNewIcon declared below. Each has its own
     * getter, and nothing here copies one into the other.
     */
    public int mBackground = -1;
    public int mUvIndex = -1;
    public int mDressIndex = -1;

    public String mMobileLink = "";

    public String mPressure = "";

    /**
     * mWindPower holds wind power as text, while mWindPowerCode holds it as an int code; the two
     * are set independently.
     */
    public String mWindPower = "";

    public String mDailyUrl = "";

    /**
     * The temperature is stored as text with no parsing, so whatever format the caller passes
     * comes back unchanged from getTemp.
     */
    public void setTemp(String temp) {
        this.mTemp = temp;
    }

    /**
     * 设置天气现象字段
     *
     * @param condition
     */
    public void setCondition(String condition) {
        this.mCondition = condition;
    }

    public void setConditionCode(String code) {
        this.mConditionCode = code;
    }

    public void setHumidity(String humidity) {
        this.mHumidity = humidity;
    }

    public void setFeelsLike(String feelsLike) {
        this.mFeelsLike = feelsLike;
    }

    /**
     * 风力等级
     *
     * @param code
     */
    public void setWindPowerCode(int code) {
        this.mWindPowerCode = code;
    }

    /**
     * 风向
     *
     * @param code
     */
    public void setWindDirCode(int code) {
        this.mWindDirCode = code;
    }

    /**
     * 天气上报时间
     *
     * @param time
     */
    public void setReportTime(String time) {
        this.mReportTime = time;
    }

    /**
     * 天气图标
     *
     * @param icon
     */
    public void setIcon(int icon) {
        this.mIcon = icon;
    }

    /**
     * 设置天气背景
     *
     * @param resID
     */
    public void setBackground(int resID) {
        // Stores any int with no check, and mBackground stays -1 until this is called or the field
        // is assigned.
        this.mBackground = resID;
    }

    /**
     * 设置紫外线级别
     *
     * @param uvindex
     */
    public void setUvindex(int uvindex) {
        // setUvindex and getUvindex use a lowercase i in their names but read and write mUvIndex.
        // mUvIndexLevel is a different field with its own getter.
        this.mUvIndex = uvindex;
    }

    /**
     * 设置气压
     *
     * @param pressure
     */
    public void setPressure(String pressure) {
        this.mPressure = pressure;
    }


    public void setDressIndex(int dressIndex) {
        mDressIndex = dressIndex;
    }

    public void setWindPower(String power) {
        this.mWindPower = power;
    }


    /**
     * 获取气温
     */
    public String getTemp() {
        return mTemp;
    }

    /**
     * 天气现象字段
     */
    public String getCondition() {
        return mCondition;
    }

    /**
     * 天气现象码
     */
    public String getConditionCode() {
        return mConditionCode;
    }

    /**
     * 湿度
     */
    public String getHumidity() {
        return mHumidity;
    }

    /**
     * 获取体感温度
     */
    public String getFeelsLike() {
        return mFeelsLike;
    }

    /**
     * 获取风力等级
     */
    public int getWindPowerCode() {
        return mWindPowerCode;
    }

    /**
     * 获取风向码
     */
    public int getWindDirCode() {
        return mWindDirCode;
    }

    /**
     * 获取天气上报时间
     */
    public String getReportTime() {
        return mReportTime;
    }

    /**
     * 获取图标
     */
    public int getIcon() {
        return mIcon;
    }

    /**
     * 获取天气背景
     */
    public int getBackground() {
        return mBackground;
    }

    /**
     * 获取紫外线级别
     */
    public int getUvindex() {
        return mUvIndex;
    }

    /**
     * 获取气压
     */
    public String getPressure() {
        return mPressure;
    }


    public int getDressIndex() {
        return mDressIndex;
    }

    public String getMobileLink() {
        return mMobileLink;
    }

    public void setMobileLink(String mobileLink) {
        mMobileLink = mobileLink;
    }
    
    public String getWindPower() {
        return mWindPower;
    }

    /**
     * 设置详细天气链接
     *
     * @param mDailyUrl
     */
    public void setDailyUrl(String mDailyUrl) {
        // The parameter shares the field's name, so this is required for the assignment to reach
        // the field.
        this.mDailyUrl = mDailyUrl;
    }

    public String getDailyUrl() {
        return mDailyUrl;
    }

    /**
     * The fields from here to the end, including mPm25Url, have getters but no setters. Unless
     * they are assigned directly, the strings stay empty, the integer codes stay -1 and
     * mWindDegrees stays 0.
     */
    public String mCommonUvIndexUrl = "";
    public String mExposureStr = "";
    public String mFeelTempUrl = "";
    public String mHumidityUrl = "";
    public String mLastHourTemp = "";
    public int mNewBg = -1;
    public int mNewIcon = -1;
    /**
     * mNewVisibility is text and mVisibility is an int; they are separate fields with separate
     * getters.
     */
    public String mNewVisibility = "";
    public String mPressureTendency = "";
    public String mPressureUrl = "";
    public String mSunRiseSunSetUrl = "";
    public int mUvIndexLevel = -1;
    public String mUvIndexUrl = "";
    public int mVisibility = -1;
    public String mVisibilityUrl = "";
    public int mWindDegrees = 0;
    public String mWindSpeed = "";
    public String mWindUrl = "";

    public String getCommonUvIndexUrl() {
        return mCommonUvIndexUrl;
    }

    public String getExposureStr() {
        return mExposureStr;
    }

    public String getFeelTempUrl() {
        return mFeelTempUrl;
    }

    public String getHumidityUrl() {
        return mHumidityUrl;
    }

    public String getLastHourTemp() {
        return mLastHourTemp;
    }

    public int getNewBg() {
        return mNewBg;
    }

    public int getNewIcon() {
        return mNewIcon;
    }

    public String getNewVisibility() {
        return mNewVisibility;
    }

    public String getPressureTendency() {
        return mPressureTendency;
    }

    public String getPressureUrl() {
        return mPressureUrl;
    }

    public String getSunRiseSunSetUrl() {
        return mSunRiseSunSetUrl;
    }

    public int getUvIndexLevel() {
        return mUvIndexLevel;
    }

    public String getUvIndexUrl() {
        return mUvIndexUrl;
    }

    public int getVisibility() {
        return mVisibility;
    }

    public String getVisibilityUrl() {
        return mVisibilityUrl;
    }

    public int getWindDegrees() {
        return mWindDegrees;
    }

    public String getWindSpeed() {
        return mWindSpeed;
    }

    public String getWindUrl() {
        return mWindUrl;
    }

    /**
     * Like the getter-only fields above, mPm25Url starts empty and has no setter.
     */
    public String mPm25Url = "";

    public String getPm25Url() {
        return mPm25Url;
    }
}
