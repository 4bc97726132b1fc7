/*
 * Sends one feedback text of a given type for a user.
 */
package com.lorbeza.com.cn.entity;

/**
 * /feedback/save.
 */
public class FeedbackSaveRequestBody extends RequestBody {
    public String userId;
    public String feedbackContent;
    public String type;
}
