package com.lorbeza.com.cn.websocket.message;

/**
 * A text frame received from the chat server; its payload is a DataContent JSON text.
 */
public class WebSocketMessage {

    private final String payload;

    public WebSocketMessage(String payload) {
        this.payload = payload;
    }

    public String getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return payload;
    }
}
