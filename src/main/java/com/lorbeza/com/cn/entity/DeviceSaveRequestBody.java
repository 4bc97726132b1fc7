/*
 * Registers a device under a user and a gateway, with its MAC addresses and enable flags.
 */
package com.lorbeza.com.cn.entity;

/**
 * /device/save: types and enable flags as decimal strings.
 */
public class DeviceSaveRequestBody extends RequestBody {
    public String deviceName;
    public String mainType;
    public String subType;
    public String wifiEnable;
    public String waterEnable;
    public String ledEnable;
    public String bluetoothMac;
    public String mac;
    public String userId;
    public String gatewayId;
}
