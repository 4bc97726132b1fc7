/*
 * Holds one chat message for the chat screen and the socket frames: sender and receiver, the text
 * or image/file address, and which side it is drawn on. clone gives a field-by-field copy.
 */
package com.lorbeza.com.cn.entity;

/**
 * A chat message. type 0 received (left), 1 sent (right); messageType 0 text, 1 image/file.
 */
public class ChatMsg implements Cloneable {
    private int type;
    private String senderId;
    private String receiverId;
    private String receiverName;
    private String title;
    private String msg;
    private int messageType;
    private String imgUrl;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    @Override
    public ChatMsg clone() {
        try {
            return (ChatMsg) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, because the class implements Cloneable. Wrapping the exception keeps
            // clone free of a checked exception.
            throw new AssertionError(e);
        }
    }
}
