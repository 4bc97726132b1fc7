package com.lorbeza.com.cn.entity;

/**
 * /device/switch: makes deviceId the user's current gateway.
 */
public class GatewaySwitchRequestBody extends RequestBody {
    public String userId;
    public String deviceId;
}
