/*
 * Request body carrying the user id with the new and old passwords.
 */
package com.lorbeza.com.cn.entity;

/**
 * /user/pass: change password.
 */
public class UpdatePswRequestBody extends RequestBody {
    public String userId;
    public String newPass;
    public String oldPass;
}
