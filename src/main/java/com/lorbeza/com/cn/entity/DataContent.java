/*
 * Wraps a chat message with the action number that tells the receiver how to handle it, plus a
 * free-text extra.
 */
package com.lorbeza.com.cn.entity;

/**
 * One chat socket frame: {"action":<MessageType>,"chatMsg":{...},"extand":"..."}.
 */
public class DataContent {
    /**
     * Boxed, so it can be null; unboxing a null into an int throws NullPointerException.
     */
    private Integer action;
    private ChatMsg chatMsg;
    private String extand;

    public Integer getAction() {
        return action;
    }

    public void setAction(Integer action) {
        this.action = action;
    }

    public ChatMsg getChatMsg() {
        return chatMsg;
    }

    public void setChatMsg(ChatMsg chatMsg) {
        this.chatMsg = chatMsg;
    }

    public String getExtand() {
        return extand;
    }

    public void setExtand(String extand) {
        this.extand = extand;
    }
}
