/*
 * Carries the settings of one device or gateway. Every field is optional, so one body can change a
 * single setting.
 */
package com.lorbeza.com.cn.entity;

/**
 * /device/config and /device/gatewayConfig. Fields left null are not sent.
 */
public class DeviceConfigRequestBody extends RequestBody {
    public String deviceId;
    public String deviceAlia;
    public String plantId;
    public String userId;
    /**
     * Numbers are boxed so each one can stay null and be left out; an int would always send 0.
     */
    public Integer isAutoCheck;
    public Integer soil;
    public Integer manage;
    public Integer ledEnable;
    public Integer powerType;
    public Double aiParam;
    public String ledStartTime;
    public String ledEndTime;
    public Integer ledBrightness;
    public Integer diameter;
    public Integer isErase;
    public Integer duration;
    public String manageStartTime;
}
