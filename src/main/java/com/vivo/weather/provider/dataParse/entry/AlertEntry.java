package com.vivo.weather.provider.dataParse.entry;

import java.io.Serializable;

/**
 * Weather alert data. Fields start as "" so that reading an unset field gives "" rather than null.
 */
public class AlertEntry implements Serializable {
    private String mLevel = "";
    private String mType = "";
    private String mContent = "";
    private String mPublisher = "";
    private String mDescription = "";
    private String mPublishRegion = "";
    private String mPublishTime = "";
    private String mNotifyTitle = "";
    private String mNotifyContent = "";

    /**
     * Setters store the argument as given, so passing null replaces the "" default.
     */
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
}
