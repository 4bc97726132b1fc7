package com.lorbeza.com.cn.websocket.message;

/**
 * A frame that could not be sent to the chat server.
 */
public class SendError {

    /** There is no open connection (no logged-in user, not yet connected, or connection lost). */
    public static final int NOT_CONNECTED = 1;

    private final int errorCode;

    private final String errorMessage;

    public SendError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
