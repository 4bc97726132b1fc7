/*
 * Searches users by name on behalf of the searching user.
 */
package com.lorbeza.com.cn.entity;

/**
 * /user/search.
 */
public class FriendSearchRequestBody extends RequestBody {
    public String myUserId;
    public String friendUserName;
}
