package com.vivo.weather.provider.dataParse.entry;

import java.io.Serializable;

/**
 * Hourly forecast data. Strings default to "" and the count defaults to 24.
 */
public class HourInfoEntry implements Serializable {

    /**
     * 时间
     */
    private String mTime = "";

    /**
     * 温度
     */
    private String mTemp = "";

    /**
     * 图标
     */
    private String mPic = "";

    /**
     * Defaults to 24 until setCount is called. The value is stored without a range check.
     */
    private int mCount = 24;

    private String mMobileLink = "";

    private String mProb = "";

    public String getProb() {
        return mProb;
    }

    public void setProb(String mProb) {
        this.mProb = mProb;
    }

    /**
     * This field has no accessor.
     */
    private String mParams = "";


    /**
     * 时间
     */
    public String getTime() {
        return mTime;
    }

    /**
     * 时间
     *
     * @param time
     */
    public void setTime(String time) {
        this.mTime = time;
    }

    /**
     * 获取温度
     */
    public String getTemp() {
        return mTemp;
    }

    /**
     * 设置温度
     *
     * @param tmp
     */
    public void setTemp(String tmp) {
        mTemp = tmp;
    }

    public String getPic() {
        return mPic;
    }

    /**
     * 设置图标
     *
     * @param pic
     */
    public void setPic(String pic) {
        mPic = pic;
    }

    /**
     * 时间个数
     */
    public int getCount() {
        return mCount;
    }

    /**
     * 设置时间个数 默认24
     *
     * @param count
     */
    public void setCount(int count) {
        mCount = count;
    }

    public String getMobileLink() {
        return mMobileLink;
    }

    public void setMobileLink(String mMobileLink) {
        this.mMobileLink = mMobileLink;
    }

}
