/*
 * Serializable holder for one day of forecast: date and weekday, day and night conditions with
 * their codes, temperature range, sun and moon times, icon and background values, and a detail
 * link. Text fields start empty and most integer fields start at -1, except mDate and mBackground,
 * which start at 0. The earlier fields have setter and getter pairs, while the fields declared
 * last have getters only and are written through the public fields.
 */
package com.vivo.weather.provider.dataParse.entry;

import java.io.Serializable;

public class FutureInfoEntry implements Serializable {
    /**
     * 日期
     */
    public int mDate = 0;
    /**
     * 星期
     */
    public String mWeek = "";
    /**
     * 白天天气状况
     */
    public String mConditionDay = "";
    /**
     * 白天天气状况码
     */
    public String mConditionDayCode = "";
    /**
     * 晚上天气状况
     */
    public String mConditionNight = "";
    /**
     * 晚上天气状况码
     */
    public String mConditionNightCode = "";
    /**
     * 最高气温
     */
    public String mMaxTemp = "";
    /**
     * 最低气温
     */
    public String mMinTemp = "";
    /**
     * 日出时间
     */
    public String mSunrise = "";
    /**
     * 日落时间
     */
    public String mSunset = "";
    /**
     * 图标
     */
    public int mIcon = -1;
    /**
     * 背景
     */
    public int mBackground = 0;
    /**
     * 详细天气页面链接
     */
    public String mMobileLink = "";

    public String mProb = "";


    public void setDate(int date) {
        mDate = date;
    }

    public void setWeek(String week) {
        mWeek = week;
    }

    /**
     * 白天天气状况
     *
     * @param day
     */
    public void setConditionDay(String day) {
        mConditionDay = day;
    }

    /**
     * 白天天气状况码
     *
     * @param code
     */
    public void setConditionDayCode(String code) {
        mConditionDayCode = code;
    }

    /**
     * 晚上天气状况
     *
     * @param night
     */
    public void setConditionNight(String night) {
        mConditionNight = night;
    }

    /**
     * 晚上天气状况码
     *
     * @param code
     */
    public void setConditionNightCode(String code) {
        mConditionNightCode = code;
    }

    /**
     * 最高气温
     *
     * @param temp
     */
    public void setHighTemp(String temp) {
        // setHighTemp and setLowTemp write mMaxTemp and mMinTemp, which getHighTemp and getLowTemp
        // return. Temperatures are kept as strings, not numbers.
        mMaxTemp = temp;
    }

    /**
     * 最低气温
     *
     * @param temp
     */
    public void setLowTemp(String temp) {
        mMinTemp = temp;
    }

    /**
     * 日出时间
     *
     * @param sunrise
     */
    public void setSunrise(String sunrise) {
        this.mSunrise = sunrise;
    }

    /**
     * 日落时间
     *
     * @param sunset
     */
    public void setSunset(String sunset) {
        this.mSunset = sunset;
    }

    public void setIcon(int icon) {
        mIcon = icon;
    }

    /**
     * The value is stored as a plain int with no check. mBackground starts at 0 while mIcon starts
     * at -1, so the two defaults differ.
     */
    public void setBackground(int resId) {
        mBackground = resId;
    }

    /**
     * Returns 0 until setDate is called or mDate is assigned.
     */
    public int getDate() {
        return mDate;
    }

    public String getWeek() {
        return mWeek;
    }

    /**
     * 白天天气状况
     */
    public String getConditionDay() {
        return mConditionDay;
    }

    /**
     * 白天天气状况码
     */
    public String getConditionDayCode() {
        return mConditionDayCode;
    }

    /**
     * 晚上天气状况
     */
    public String getConditionNight() {
        return mConditionNight;
    }

    /**
     * 晚上天气状况码
     */
    public String getConditionNightCode() {
        return mConditionNightCode;
    }

    /**
     * 最高气温
     */
    public String getHighTemp() {
        return mMaxTemp;
    }

    /**
     * 最低气温
     */
    public String getLowTemp() {
        return mMinTemp;
    }

    /**
     * 日出时间
     */
    public String getSunrise() {
        return mSunrise;
    }

    /**
     * 日落时间
     */
    public String getSunset() {
        return mSunset;
    }

    public int getIcon() {
        return mIcon;
    }

    public int getBackground() {
        return mBackground;
    }

    public String getMobileLink() {
        return mMobileLink;
    }

    /**
     * The parameter shares the field's name, so the assignment needs this to reach the field.
     */
    public void setMobileLink(String mMobileLink) {
        this.mMobileLink = mMobileLink;
    }



    public String getProb() {
        return mProb;
    }

    public void setProb(String mProb) {
        this.mProb = mProb;
    }

    /**
     * These fields have getters and no setters, so a value appears only when a caller assigns the
     * public field. Otherwise the strings stay empty and the integers stay -1.
     */
    public String mAqi = "";
    public int mMoonPhase = -1;
    public String mMoonrise = "";
    public String mMoonset = "";
    public int mNewBg = -1;
    public int mNewIcon = -1;
    public String mRealFeelMax = "";
    public String mRealFeelMin = "";
    public int mUvIndexLevel = -1;
    public int mWindDirCode = -1;
    public int mWindPowerCode = -1;

    public String getAqi() {
        return mAqi;
    }

    public int getMoonPhase() {
        return mMoonPhase;
    }

    public String getMoonrise() {
        return mMoonrise;
    }

    public String getMoonset() {
        return mMoonset;
    }

    public int getNewBg() {
        return mNewBg;
    }

    public int getNewIcon() {
        return mNewIcon;
    }

    public String getRealFeelMax() {
        return mRealFeelMax;
    }

    public String getRealFeelMin() {
        return mRealFeelMin;
    }

    public int getUvIndexLevel() {
        return mUvIndexLevel;
    }

    public int getWindDirCode() {
        return mWindDirCode;
    }

    public int getWindPowerCode() {
        return mWindPowerCode;
    }
}
