/*
 * Read-only friend row: the friend's user id and username, exposed through getters only.
 */
package com.lorbeza.com.cn.entity;

/**
 * One row of /user/myFriends.
 */
public class MyFriendsVO {
    private String friendUserId;
    private String friendUsername;

    public String getFriendUserId() {
        return friendUserId;
    }

    public String getFriendUsername() {
        return friendUsername;
    }
}
