package com.lorbeza.com.cn.entity;

/**
 * /user/operFriend: answer to a friend request (operType: VerifyResult type).
 */
public class AcceptAddFriendRequestBody extends RequestBody {
    public String acceptUserId;
    public String sendUserId;
    public Integer operType;
    public String acceptUserName;
}
