package com.lorbeza.com.cn.entity;

/**
 * /user/login: account (mobile or e-mail) and the DES-encrypted password.
 */
public class LoginRequestBody extends RequestBody {
    public String mobile;
    public String password;
}
