/*
 * Holds one error record in ten nullable fields, a Long id and nine Strings. NetErrorLogDao builds
 * it from each row through the all-arguments constructor and stores it by reading each getter.
 * Every value except id is plain text, including the time, and nothing here parses or checks it.
 */
package com.orange.note.common.db.entity;

/**
 * One row of the NET_ERROR_LOG table.
 */
public class NetErrorLog {

    /**
     * Null until the record is inserted; the DAO then sets it to the row id SQLite assigned.
     */
    private Long id;
    private String type;
    private String device;
    private String osVersion;
    private String appVersion;
    private String location;
    private String time;
    private String networkStatus;
    private String value;
    private String remark;

    /**
     * Parameters follow the table's column order, and readEntity passes them by position. Because
     * nine of them are Strings, swapping two would still compile but would put values into the
     * wrong fields.
     */
    public NetErrorLog(Long id, String type, String device, String osVersion, String appVersion, String location, String time, String networkStatus, String value, String remark) {
        this.id = id;
        this.type = type;
        this.device = device;
        this.osVersion = osVersion;
        this.appVersion = appVersion;
        this.location = location;
        this.time = time;
        this.networkStatus = networkStatus;
        this.value = value;
        this.remark = remark;
    }

    /**
     * Leaves every field null, so an object built this way and inserted without any setter calls
     * becomes a row of NULLs with a fresh id.
     */
    public NetErrorLog() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getNetworkStatus() {
        return networkStatus;
    }

    public void setNetworkStatus(String networkStatus) {
        this.networkStatus = networkStatus;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
