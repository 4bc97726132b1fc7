package com.lorbeza.com.cn.message;

/**
 * Action of a chat socket frame (DataContent.action). A stored conversation takes the action as its
 * type: 2 opens the one-to-one chat, 6 the group chat, 5 is a friend request row.
 */
public enum MessageType {
    SINGLE_CHAT(2),
    PULL_FRIEND(5),
    GROUP_CHAT(6);

    public final int type;

    MessageType(int type) {
        this.type = type;
    }
}
