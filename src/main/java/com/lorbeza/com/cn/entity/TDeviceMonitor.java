package com.lorbeza.com.cn.entity;

/**
 * One monitor record of a device (/device/mornitor); temperature in tenths of a degree.
 */
public class TDeviceMonitor {
    private String humidity;
    private String temperature;
    private String createTime;

    public String getHumidity() {
        return humidity;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getCreateTime() {
        return createTime;
    }
}
