package com.lorbeza.com.cn.entity;

/**
 * One feedback entry with the reply; status 0 open, 1 handled.
 */
public class TFeedbackInfo {
    private String feedbackContent;
    private String feedbackResponse;
    private int status;

    public String getFeedbackContent() {
        return feedbackContent;
    }

    public String getFeedbackResponse() {
        return feedbackResponse;
    }

    public int getStatus() {
        return status;
    }
}
