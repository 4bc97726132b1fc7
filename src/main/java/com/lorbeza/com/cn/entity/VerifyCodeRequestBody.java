package com.lorbeza.com.cn.entity;

/**
 * /user/verify and /user/verify/email: where to send the verification code (mobile number or e-mail).
 */
public class VerifyCodeRequestBody extends RequestBody {
    public String mobile;
}
