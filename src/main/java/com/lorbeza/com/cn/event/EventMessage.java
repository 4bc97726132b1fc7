package com.lorbeza.com.cn.event;

/**
 * Message carried on the EventBus: a type code (e.g. 100331 refresh home, 100442 location)
 * and optional data.
 */
public class EventMessage<T> {

    private int type;

    private T data;

    public EventMessage(int type) {
        this.type = type;
    }

    public EventMessage(int type, T data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
