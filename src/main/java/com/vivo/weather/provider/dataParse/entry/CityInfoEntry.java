/*
 * Serializable holder for a city's identity and data-source details: name, area id, time zone,
 * refresh interval, country, provider and parent city. Setters and getters read and write the
 * public fields directly. Several fields have two getters with different names that return the
 * same value.
 */
package com.vivo.weather.provider.dataParse.entry;

import java.io.Serializable;

public class CityInfoEntry implements Serializable {

    /**
     * 城市
     */
    public String mCity = "";

    /**
     * 城市ID
     */
    public String mAreaId = "";

    /**
     * 所属时区
     */
    public String mTimezone = "";

    /**
     * 天气数据刷新间隔
     */
    public int mInterval = 60;

    /**
     * 城市所属国家编码
     */
    public String mCountryCode = "";

    /**
     * 城市所属国家名称
     */
    public String mCountryName = "";

    /**
     * 数据提供方
     */
    public String mSourceName = "";

    /**
     * 数据提供方访问链接
     */
    public String mSourceUrl = "";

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
        // setCityId and getCityId store and read mAreaId; there is no separate city-id field.
        mAreaId = cityId;
    }

    /**
     * 所属时区
     *
     * @param timeZone
     */
    public void setTimeZone(String timeZone) {
        mTimezone = timeZone;
    }

    /**
     * 天气数据刷新间隔
     *
     * @param intervel
     */
    public void setIntervel(int intervel) {
        mInterval = intervel;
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
        mSourceName = name;
    }

    /**
     * 数据提供方访问链接
     */
    public void setDataSourceUrl(String url) {
        mSourceUrl = url;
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
        return mAreaId;
    }

    /**
     * 所属时区
     */
    public String getTimeZone() {
        return mTimezone;
    }

    /**
     * 天气数据刷新间隔
     */
    public int getIntervel() {
        return mInterval;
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
        return mSourceName;
    }

    /**
     * 数据提供方访问链接
     */
    public String getDataSourceUrl() {
        return mSourceUrl;
    }

    /**
     * The parent-city and source-type fields have getters but no setters here, so they are filled
     * by assigning the public fields.
     */
    public String mParentCity = "";
    public String mParentId = "";
    public String mSourceType = "";

    /**
     * Returns the same mInterval as getIntervel, which is 60 until setIntervel or a direct
     * assignment changes it.
     */
    public int getInterval() {
        return mInterval;
    }

    public String getParentCity() {
        return mParentCity;
    }

    public String getParentId() {
        return mParentId;
    }

    /**
     * getSourceName and getSourceUrl return the same fields as getDataSourceName and
     * getDataSourceUrl.
     */
    public String getSourceName() {
        return mSourceName;
    }

    public String getSourceType() {
        return mSourceType;
    }

    public String getSourceUrl() {
        return mSourceUrl;
    }
}
