package com.lorbeza.com.cn.entity;

/**
 * /user/register and /user/forget: account, DES-encrypted password and the verification code.
 */
public class RegisterRequestBody extends RequestBody {
    public String mobile;
    public String password;
    public String verifyCode;
}
