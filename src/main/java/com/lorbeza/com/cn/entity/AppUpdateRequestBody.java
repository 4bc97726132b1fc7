package com.lorbeza.com.cn.entity;

/**
 * /app/update: app type ("0").
 */
public class AppUpdateRequestBody extends RequestBody {
    public String type;
}
