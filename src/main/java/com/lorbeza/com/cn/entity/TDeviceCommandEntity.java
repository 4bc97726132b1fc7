/*
 * Device command record used in both directions. Setters fill code, userId, deviceId and content
 * for sending; getters read content, createTime and status back from lists.
 */
package com.lorbeza.com.cn.entity;

import java.io.Serializable;

/**
 * A device command (/command/save, /command/list and TDeviceEntity.commands).
 * content is hex; status 2 means carried out.
 */
public class TDeviceCommandEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String code;
    private String userId;
    private String deviceId;
    private String content;
    private String createTime;
    /**
     * This is boxed, so a command without a status reads null rather than 0. Compare it against 2
     * with equals or after a null check.
     */
    private Integer status;

    public void setCode(String code) {
        this.code = code;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public Integer getStatus() {
        return status;
    }
}
