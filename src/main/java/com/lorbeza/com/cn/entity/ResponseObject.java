package com.lorbeza.com.cn.entity;

/**
 * App-server reply: status 200 on success, msg the server's text, data the payload
 * (parsed again into the entity the caller needs).
 */
public class ResponseObject {
    private int status;
    private String msg;
    private Object data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }
}
