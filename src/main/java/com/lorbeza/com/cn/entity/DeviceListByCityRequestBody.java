/*
 * Asks for the devices in one city, named by its city code.
 */
package com.lorbeza.com.cn.entity;

/**
 * /device/listByCity.
 */
public class DeviceListByCityRequestBody extends RequestBody {
    public String cityCode;
}
