package com.lorbeza.com.cn.entity;

import java.io.Serializable;

/**
 * A news article shown by WebActivity (extra "NewsInfo"); gmt_release is "yyyy-MM-dd HH:mm".
 */
public class NewsInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String org_name;
    private String gmt_release;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getOrg_name() {
        return org_name;
    }

    public String getGmt_release() {
        return gmt_release;
    }

    public String getContent() {
        return content;
    }
}
