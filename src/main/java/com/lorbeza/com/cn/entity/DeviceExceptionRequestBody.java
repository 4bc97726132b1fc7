package com.lorbeza.com.cn.entity;

/**
 * /device/exception: reported problems, "1" set, "0" or "-1" not.
 */
public class DeviceExceptionRequestBody extends RequestBody {
    public String deviceId;
    public String waterOverflow;
    public String plantWithered;
}
