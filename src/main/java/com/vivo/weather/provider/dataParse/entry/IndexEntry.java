/*
 * Serializable holder for lifestyle indices: UV level plus dress, comfort, sun-protection and
 * umbrella indices, each with category, detail and summary text where present. Integer indices
 * start at -1 and text starts empty, so an unset index differs from a stored 0. Every field has a
 * getter and setter pair, and toString renders most of them.
 */
package com.vivo.weather.provider.dataParse.entry;

import java.io.Serializable;

public class IndexEntry implements Serializable {

    /**
     * 紫外线级别
     */
    public int mUvIndex = -1;

    /**
     * 穿衣指数
     */
    public int mDressIndex = -1;
    /**
     * 穿衣类别
     */
    public String mDressCategory = "";
    /**
     * 穿衣指数描述细节
     */
    public String mDressDetails = "";
    /**
     * 舒适度指数
     */
    public int mComfortIndex = -1;

    /**
     * 舒适度类别
     */
    public String mComfortCategory = "";

    /**
     * 舒适度描述
     */
    public String mComfortDetails = "";
    /**
     * 紫外线指数
     */
    public int mSpfIndex = -1;

    /**
     * 紫外线类别
     */
    public String mSpfCategory = "";

    /**
     * 紫外线指数描述细节
     */
    public String mSpfDetails = "";

    /**
     * 雨伞指数
     */
    public int mUmbrellaIndex = -1;

    /**
     * 穿衣指数描述
     */
    public String mDressSummary = "";

    /**
     * 紫外线指数描述
     */
    public String mSpfSummary = "";

    /**
     * 紫外线级别
     */
    public int getUvindex() {
        // The accessors spell it getUvindex and setUvindex with a lowercase i, while the field is
        // mUvIndex.
        return mUvIndex;
    }

    /**
     * 紫外线级别
     *
     * @param mUvIndex
     */
    public void setUvindex(int mUvIndex) {
        // The parameter shares the field's name, so this is needed; without it the assignment
        // would change only the parameter.
        this.mUvIndex = mUvIndex;
    }

    /**
     * 穿衣指数
     */
    public int getDressIndex() {
        return mDressIndex;
    }

    /**
     * 穿衣指数
     *
     * @param index
     */
    public void setDressIndex(int index) {
        mDressIndex = index;
    }

    /**
     * 舒适度指数
     */
    public int getComfortIndex() {
        return mComfortIndex;
    }

    /**
     * 舒适度指数
     *
     * @param index
     */
    public void setComfortIndex(int index) {
        mComfortIndex = index;
    }

    /**
     * 舒适度描述
     */
    public String getComfortDetails() {
        return mComfortDetails;
    }

    /**
     * 舒适度描述
     *
     * @param details
     */
    public void setComfortDetails(String details) {
        mComfortDetails = details;
    }

    /**
     * 紫外线指数
     */
    public int getSpfIndex() {
        return mSpfIndex;
    }

    /**
     * 紫外线指数
     *
     * @param index
     */
    public void setSpfIndex(int index) {
        mSpfIndex = index;
    }

    /**
     * 雨伞指数
     */
    public int getUmbrellaIndex() {
        return mUmbrellaIndex;
    }

    /**
     * 雨伞指数
     *
     * @param index
     */
    public void setUmbrellaIndex(int index) {
        // The index stays -1 until set, and setters accept any int without a range check.
        mUmbrellaIndex = index;
    }

    /**
     * 穿衣指数类别
     */
    public String getDressCategory() {
        return mDressCategory;
    }

    /**
     * 穿衣指数类别
     *
     * @param category 穿衣指数类别
     */
    public void setDressCategory(String category) {
        mDressCategory = category;
    }

    /**
     * 舒适度类别
     */
    public String getComfortCategory() {
        return mComfortCategory;
    }

    /**
     * 舒适度类别
     *
     * @param category 舒适度指数类别
     */
    public void setComfortCategory(String category) {
        mComfortCategory = category;
    }

    /**
     * 紫外线类别
     */
    public String getSpfCategory() {
        return mSpfCategory;
    }

    /**
     * 紫外线类别
     *
     * @param category 紫外线类别描述
     */
    public void setSpfCategory(String category) {
        mSpfCategory = category;
    }

    /**
     * 获取穿衣指数描述细节
     *
     * @return 穿衣指数描述细节
     */
    public String getDressDetails() {
        // Detail and summary text are kept in separate fields, so getDressDetails and
        // getDressSummary return different values.
        return mDressDetails;
    }

    /**
     * 设置穿衣指数描述细节
     *
     * @param details 穿衣指数描述细节
     */
    public void setDressDetails(String details) {
        mDressDetails = details;
    }

    /**
     * 获取紫外线指数描述细节
     *
     * @return 紫外线指数描述细节
     */
    public String getSpfDetails() {
        return mSpfDetails;
    }

    /**
     * 设置紫外线指数描述细节
     *
     * @param details 紫外线指数描述细节
     */
    public void setSpfDetails(String details) {
        mSpfDetails = details;
    }

    /**
     * 设置穿衣指数描述
     *
     * @param summary 穿衣指数描述
     */
    public void setDressSummary(String summary) {
        mDressSummary = summary;
    }

    /**
     * 设置紫外线指数描述
     *
     * @param summary 紫外线指数描述
     */
    public void setSpfSummary(String summary) {
        mSpfSummary = summary;
    }

    /**
     * 获取穿衣指数描述
     *
     * @return 穿衣指数描述
     */
    public String getDressSummary() {
        return mDressSummary;
    }

    /**
     * 获取紫外线指数描述
     *
     * @return 紫外线指数描述
     */
    public String getSpfSummary() {
        return mSpfSummary;
    }

    /**
     * Joins the fields as "name = value" pairs separated by commas, and the last two pairs use ","
     * with no following space. mDressDetails and mSpfDetails are not included. A new instance
     * gives "IndexEntry:{mUvIndex = -1, mDressIndex = -1, mDressCategory = , ..." with nothing
     * after "=" for each string field.
     */
    @Override
    public String toString() {
        return "IndexEntry:{"
                + "mUvIndex = " + mUvIndex
                + ", mDressIndex = " + mDressIndex
                + ", mDressCategory = " + mDressCategory
                + ", mComfortIndex = " + mComfortIndex
                + ", mComfortCategory = " + mComfortCategory
                + ", mComfortDetails = " + mComfortDetails
                + ", mSpfIndex = " + mSpfIndex
                + ", mSpfCategory = " + mSpfCategory
                + ", mUmbrellaIndex = " + mUmbrellaIndex
                + ",mDressSummary = " + mDressSummary
                + ",mSpfSummary = " + mSpfSummary;
    }
}
