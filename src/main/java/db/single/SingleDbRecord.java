/*
 * Holds one record of type "single" as plain public fields with getters and setters. eventTime and
 * rid come from the parent class and are read and written here. The no-argument constructor gives
 * each new record a fresh rid from ConfigFiller. The String constructor keeps whatever id it is
 * given, null included.
 */
package db.single;

import config.ConfigFiller;

public final class SingleDbRecord extends com.vivo.vcodeimpl.db.interf.b_2 {

    public String versionInfo;
    public String info;
    public long size;
    public String ms;
    public int netLimit;
    public String no;
    public long startTime;

    public final String getInfo() {
        return info;
    }

    public final void setInfo(String info) {
        this.info = info;
    }

    @Override
    public final long getEventTime() {
        return eventTime;
    }

    public final String getMs() {
        return ms;
    }

    public final int getNetLimit() {
        return netLimit;
    }

    public final String getNo() {
        return no;
    }

    public final long getSize() {
        return size;
    }

    public final long getStartTime() {
        return startTime;
    }

    @Override
    public final String getType() {
        // The type is a constant, so every record reports "single" whatever its fields hold.
        return "single";
    }

    public final String getVersionInfo() {
        return versionInfo;
    }

    @Override
    public final void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public final void setMs(String ms) {
        this.ms = ms;
    }

    public final void setNetLimit(int netLimit) {
        this.netLimit = netLimit;
    }

    public final void setNo(String no) {
        this.no = no;
    }

    public final void setSize(long size) {
        this.size = size;
    }

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public final void setVersionInfo(String versionInfo) {
        this.versionInfo = versionInfo;
    }

    /**
     * Only this constructor generates an id; the other one skips it so an existing id is kept.
     */
    public SingleDbRecord() {
        rid = ConfigFiller.createRid();
    }

    public SingleDbRecord(String rid) {
        this.rid = rid;
    }
}
