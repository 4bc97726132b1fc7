package com.lorbeza.com.cn.entity;

/**
 * /command/list: the commands of one device on one day (date "yyyy-MM-dd").
 */
public class CommandListRequestBody extends RequestBody {
    public String deviceId;
    public String date;
}
