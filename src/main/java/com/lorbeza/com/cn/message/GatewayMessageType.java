package com.lorbeza.com.cn.message;

/**
 * Category (first two hex chars of the body) of a gateway frame. The phone sends the *_DOWN
 * categories (72, 92); the gateway answers with the others.
 */
public enum GatewayMessageType {
    DEVICE_UP("61"),
    DEVICE_UP_RESPONSE("62"),
    DEVICE_COMMAND_UP("71"),
    DEVICE_COMMAND_DOWN("72"),
    GATEWAY_UP("81"),
    GATEWAY_UP_RESPONSE("82"),
    GATEWAY_COMMAND_UP("91"),
    GATEWAY_COMMAND_DOWN("92"),
    COMMAND_UNDEFINED("");

    private final String code;

    GatewayMessageType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
