package com.lorbeza.com.cn.entity;

/**
 * /location/save: lon and lat as decimal strings.
 */
public class DeviceLocationRequestBody extends RequestBody {
    public String mac;
    public String lon;
    public String lat;
    public String cityCode;
    public String cityName;
}
