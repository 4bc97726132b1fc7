package com.lorbeza.com.cn.entity;

/**
 * /user/mobile: new mobile number, its verification code and the DES-encrypted password.
 */
public class UpdateMobileRequestBody extends RequestBody {
    public String userId;
    public String mobile;
    public String verifyCode;
    public String pass;
}
