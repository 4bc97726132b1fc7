/*
 * Alarm record read from the server. Only status has a setter, so it is the one field the client
 * can change, for example from 0 to 1.
 */
package com.lorbeza.com.cn.entity;

/**
 * One device alarm. status 0 unread, 1 read.
 */
public class TDeviceAbnormalEntity {
    private Integer id;
    private String deviceId;
    private String deviceAlia;
    private String deviceName;
    /**
     * Primitive ints read 0 when absent, and for status 0 means unread.
     */
    private int type;
    private String errorMsg;
    private String createTime;
    private int status;

    public Integer getId() {
        return id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceAlia() {
        return deviceAlia;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getType() {
        return type;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
