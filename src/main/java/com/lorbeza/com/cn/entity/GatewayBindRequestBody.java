/*
 * Body binding a gateway, by Bluetooth MAC and type, to a user.
 */
package com.lorbeza.com.cn.entity;

/**
 * /mapping/gateway.
 */
public class GatewayBindRequestBody extends RequestBody {
    public String bluetoothMac;
    public Integer type;
    public String userId;
}
