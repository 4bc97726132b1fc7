package com.lorbeza.com.cn.entity;

/**
 * The logged-in user (stored as JSON under "user_info") and users in search results.
 * password holds the DES-encrypted password.
 */
public class UsersVO {
    private String userId;
    private String username;
    private String mobile;
    private String password;
    private String nickname;
    private String email;
    private String headPortrait;

    /** The organisation the user belongs to (Organization.org_id), for the contacts tree. */
    private int orgId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getHeadPortrait() {
        return headPortrait;
    }

    public void setHeadPortrait(String headPortrait) {
        this.headPortrait = headPortrait;
    }

    public int getOrgId() {
        return orgId;
    }
}
