package com.lorbeza.com.cn.entity;

/**
 * /abnormal/single: alarms of one device, type "0" for all.
 */
public class AbnormalSingleRequestBody extends RequestBody {
    public String deviceId;
    public String type;
}
