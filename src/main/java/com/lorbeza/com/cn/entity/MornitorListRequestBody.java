package com.lorbeza.com.cn.entity;

/**
 * /device/mornitor: monitor records of one device.
 */
public class MornitorListRequestBody extends RequestBody {
    public String deviceId;
}
