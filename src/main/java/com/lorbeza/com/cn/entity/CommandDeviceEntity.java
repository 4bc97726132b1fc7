/*
 * Holds the device part of a parsed gateway frame. mac and data can be read back; category and
 * code come out only through toString.
 */
package com.lorbeza.com.cn.entity;

import com.lorbeza.com.cn.message.GatewayMessageType;

/**
 * The device part of a gateway frame: category, code, 16-char MAC and data.
 */
public class CommandDeviceEntity {
    private GatewayMessageType category;
    private String code;
    private String mac;
    private String data;

    public void setCategory(GatewayMessageType category) {
        this.category = category;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Joins all four fields, and a null field prints as "null".
        return "CommandDeviceEntity{category=" + category + ", code=" + code + ", mac=" + mac + ", data=" + data + "}";
    }
}
