package com.lorbeza.com.cn.entity;

/**
 * /user/queryFriend: pending friend requests for myUserId.
 */
public class QueryAddFriendRequestBody extends RequestBody {
    public String myUserId;
}
