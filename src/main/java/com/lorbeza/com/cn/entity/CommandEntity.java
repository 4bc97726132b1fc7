/*
 * Groups the head, body and tail of a gateway frame with an optional device part. Only the device
 * part has a getter, so the other parts come back out only through toString, which nests each
 * part's own toString.
 */
package com.lorbeza.com.cn.entity;

/**
 * A parsed gateway frame: head, body, tail and, for device frames, the device part.
 */
public class CommandEntity {
    private CommandHeadEntity head;
    private CommandBodyEntity body;
    private String tail;
    /**
     * Null for frames without a device part; toString then prints "deviceCommandEntity=null".
     */
    private CommandDeviceEntity deviceCommandEntity;

    public void setHead(CommandHeadEntity head) {
        this.head = head;
    }

    public void setBody(CommandBodyEntity body) {
        this.body = body;
    }

    public void setTail(String tail) {
        this.tail = tail;
    }

    public CommandDeviceEntity getDeviceCommandEntity() {
        return deviceCommandEntity;
    }

    public void setDeviceCommandEntity(CommandDeviceEntity deviceCommandEntity) {
        this.deviceCommandEntity = deviceCommandEntity;
    }

    @Override
    public String toString() {
        return "CommandEntity{head=" + head + ", body=" + body + ", tail=" + tail
                + ", deviceCommandEntity=" + deviceCommandEntity + "}";
    }
}
