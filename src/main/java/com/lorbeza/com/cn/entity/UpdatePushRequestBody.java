package com.lorbeza.com.cn.entity;

/**
 * /user/push: links the user to the push service ids.
 */
public class UpdatePushRequestBody extends RequestBody {
    public String userId;
    public String pushUserId;
    public String pushChannelId;
}
