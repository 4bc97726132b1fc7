package com.lorbeza.com.cn.entity;

/**
 * One notice of /notify/list.
 */
public class TNotifyEntity {
    private String content;

    public String getContent() {
        return content;
    }
}
