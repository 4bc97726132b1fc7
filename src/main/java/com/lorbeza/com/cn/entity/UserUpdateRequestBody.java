package com.lorbeza.com.cn.entity;

/**
 * /user/uploadFaceBase64: profile update; headPortrait is the base64 image.
 */
public class UserUpdateRequestBody extends RequestBody {
    public String userId;
    public String nickname;
    public String headPortrait;
    public String email;
}
