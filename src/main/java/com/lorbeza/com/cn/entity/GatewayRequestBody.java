/*
 * Request body naming the user whose gateway or gateways are wanted.
 */
package com.lorbeza.com.cn.entity;

/**
 * /device/gateway and /device/gateways.
 */
public class GatewayRequestBody extends RequestBody {
    public String userId;
}
