/*
 * Serializable holder for one weather alert, filled through setters or direct field access and
 * read back through getters. Every field starts as an empty string, so a getter returns null only
 * if null is stored.
 */
package com.vivo.weather.provider.dataParse.entry;

import java.io.Serializable;

public class AlertEntry implements Serializable {
    public String mLevel = "";
    public String mType = "";
    public String mContent = "";
    public String mPublisher = "";
    public String mDescription = "";
    public String mPublishRegion = "";
    public String mPublishTime = "";
    public String mNotifyTitle = "";
    public String mNotifyContent = "";

    public void setPublisher(String publisher) {
        mPublisher = publisher;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setLevel(String level) {
        mLevel = level;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public void setPublishRegion(String region) {
        mPublishRegion = region;
    }

    public void setPublishTime(String time) {
        mPublishTime = time;
    }

    public String getPublisher() {
        return mPublisher;
    }

    public String getLevel() {
        return mLevel;
    }

    public String getContent() {
        return mContent;
    }

    public String getType() {
        return mType;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * These fields, like mNotifyTitle and mNotifyContent, have no accessor methods and are used
     * through the public field. mPublishRegion and mPublishTime have setters but no getters.
     */
    public String mDescriptionEn = "";
    public String mDuration = "";
    public String mSource = "";
    public String mUrl = "";
}
