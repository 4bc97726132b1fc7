/*
 * One conversation as the list shows it and the app_conversation table stores it. It holds the
 * kind, the two user ids and a name, a title with its image, the last message and its time, and
 * the frames exchanged. Getters and setters pass values straight through, with no checks and no
 * copies.
 */
package com.lorbeza.com.cn.entity;

import java.util.Date;
import java.util.List;

/**
 * A row of the conversation list, stored in the app_conversation table.
 * type: 2 one-to-one, 5 friend request, 6 group.
 */
public class Conversation {
    private String id;
    private int type;
    private String lastMessage;
    /**
     * The same Date object goes in and comes out, so a caller that changes it also changes this
     * row's time.
     */
    private Date updateTime;
    private String acceptUserName;
    private String acceptUserId;
    private String sendUserId;
    private String title;
    private String titleImg;
    /**
     * Each entry is a whole socket frame, with action and extand included, not just the ChatMsg.
     * The list is held as given, so the caller's later changes show here.
     */
    private List<DataContent> messageHistory;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public String getAcceptUserName() {
        return acceptUserName;
    }

    public void setAcceptUserName(String acceptUserName) {
        this.acceptUserName = acceptUserName;
    }

    public String getAcceptUserId() {
        return acceptUserId;
    }

    public void setAcceptUserId(String acceptUserId) {
        this.acceptUserId = acceptUserId;
    }

    public String getSendUserId() {
        return sendUserId;
    }

    public void setSendUserId(String sendUserId) {
        this.sendUserId = sendUserId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleImg() {
        return titleImg;
    }

    public void setTitleImg(String titleImg) {
        this.titleImg = titleImg;
    }

    public List<DataContent> getMessageHistory() {
        return messageHistory;
    }

    public void setMessageHistory(List<DataContent> messageHistory) {
        this.messageHistory = messageHistory;
    }
}
