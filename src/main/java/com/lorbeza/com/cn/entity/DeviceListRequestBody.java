package com.lorbeza.com.cn.entity;

/**
 * /device/list: the devices under one gateway.
 */
public class DeviceListRequestBody extends RequestBody {
    public String deviceId;
}
