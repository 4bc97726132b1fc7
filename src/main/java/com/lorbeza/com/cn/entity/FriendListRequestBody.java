/*
 * Asks for the friend list of one user.
 */
package com.lorbeza.com.cn.entity;

/**
 * /user/myFriends.
 */
public class FriendListRequestBody extends RequestBody {
    public String userId;
}
