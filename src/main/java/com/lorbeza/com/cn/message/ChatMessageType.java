package com.lorbeza.com.cn.message;

/**
 * Conversation types shown in the conversation list.
 */
public enum ChatMessageType {
    ADD_FRIEND(5);

    public final int type;

    ChatMessageType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
