package com.lorbeza.com.cn.entity;

/**
 * Latest app release (/app/update); appCode is the version code.
 */
public class AppUpdate {
    private int appCode;
    private String appVersion;
    private String appDetail;

    public int getAppCode() {
        return appCode;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAppDetail() {
        return appDetail;
    }
}
