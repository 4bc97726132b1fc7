package com.lorbeza.com.cn.entity;

/**
 * /abnormal/all: alarms of all the user's devices, type "0" for all.
 */
public class AbnormalAllRequestBody extends RequestBody {
    public String userId;
    public String type;
}
