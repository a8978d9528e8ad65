package com.vivo.weather.provider.dataParse.entry;

import java.io.Serializable;

/**
 * City metadata for a weather location. String fields default to "", so an unset field reads as ""
 * rather than null.
 */
public class CityInfoEntry implements Serializable {

    /**
     * 城市
     */
    private String mCity = "";

    /**
     * 城市ID
     */
    private String mCityId = "";

    /**
     * 所属时区
     */
    private String mTimeZone = "";

    /**
     * 天气数据刷新间隔
     */
    private int mIntervel = 60;

    /**
     * 城市所属国家编码
     */
    private String mCountryCode = "";

    /**
     * 城市所属国家名称
     */
    private String mCountryName = "";

    /**
     * 数据提供方
     */
    private String mDataSourceName = "";

    /**
     * 数据提供方访问链接
     */
    private String mDataSourceUrl = "";

    /**
     * 城市
     *
     * @param city
     */
    public void setCity(String city) {
        mCity = city;
    }

    /**
     * 城市ID
     *
     * @param cityId
     */
    public void setCityId(String cityId) {
        mCityId = cityId;
    }

    /**
     * 所属时区
     *
     * @param timeZone
     */
    public void setTimeZone(String timeZone) {
        mTimeZone = timeZone;
    }

    /**
     * 天气数据刷新间隔
     *
     * @param intervel
     */
    public void setIntervel(int intervel) {
        // The value is stored without a range check, so zero or a negative value is kept as given.
        mIntervel = intervel;
    }

    /**
     * 城市所属国家编码
     *
     * @param code
     */
    public void setCountryCode(String code) {
        mCountryCode = code;
    }

    /**
     * 城市所属国家名称
     *
     * @param name
     */
    public void setCountryName(String name) {
        mCountryName = name;
    }

    /**
     * 数据提供方
     */
    public void setDataSourceName(String name) {
        mDataSourceName = name;
    }

    /**
     * 数据提供方访问链接
     */
    public void setDataSourceUrl(String url) {
        mDataSourceUrl = url;
    }


    /**
     * 城市
     */
    public String getCity() {
        return mCity;
    }

    /**
     * 城市ID
     */
    public String getCityId() {
        return mCityId;
    }

    /**
     * 所属时区
     */
    public String getTimeZone() {
        return mTimeZone;
    }

    /**
     * 天气数据刷新间隔
     */
    public int getIntervel() {
        return mIntervel;
    }

    /**
     * 城市所属国家编码
     */
    public String getCountryCode() {
        return mCountryCode;
    }

    /**
     * 城市所属国家名称
     */
    public String getCountryName() {
        return mCountryName;
    }

    /**
     * 数据提供方
     */
    public String getDataSourceName() {
        return mDataSourceName;
    }

    /**
     * 数据提供方访问链接
     */
    public String getDataSourceUrl() {
        return mDataSourceUrl;
    }

}
