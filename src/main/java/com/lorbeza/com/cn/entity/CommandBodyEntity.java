/*
 * Holds the body of one parsed gateway frame. The fields have setters but no getters, so toString
 * is the only way their values come back out.
 */
package com.lorbeza.com.cn.entity;

import com.lorbeza.com.cn.message.GatewayMessageType;

/**
 * Gateway frame body: category, code and data.
 */
public class CommandBodyEntity {
    private GatewayMessageType category;
    private String code;
    private String data;

    public void setCategory(GatewayMessageType category) {
        this.category = category;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "CommandBodyEntity{category=" + category + ", code=" + code + ", data=" + data + "}";
    }
}
