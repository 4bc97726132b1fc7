package com.lorbeza.com.cn.message;

/**
 * Answer to a friend request (operType of /user/operFriend).
 */
public enum VerifyResult {
    PASS(1);

    public final int type;

    VerifyResult(int type) {
        this.type = type;
    }
}
