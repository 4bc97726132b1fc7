package com.lorbeza.com.cn.entity;

/**
 * /abnormal/status: ids is ";"-terminated ("7;9;"), status "1" read, "2" deleted.
 */
public class AbnormalStatusRequestBody extends RequestBody {
    public String ids;
    public String status;
}
