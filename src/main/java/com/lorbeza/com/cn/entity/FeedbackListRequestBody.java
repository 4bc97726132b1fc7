/*
 * Asks for the feedback entries written by one user.
 */
package com.lorbeza.com.cn.entity;

/**
 * /feedback/list.
 */
public class FeedbackListRequestBody extends RequestBody {
    public String userId;
}
