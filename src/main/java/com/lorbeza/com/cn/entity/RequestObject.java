/*
 * Builds one request envelope. The constructor fills appCode, serviceName and version, and the
 * caller then sets data.body to the matching RequestBody subclass before serialization.
 */
package com.lorbeza.com.cn.entity;

import android.content.Context;

/**
 * One app-server request. Only data is sent, as JSON:
 * {"appCode":"IFAPP0001","serviceName":"/user/login","version":"v1000","body":{...}}.
 */
public class RequestObject {
    public Data data;

    public RequestObject(Context context, String appCode, String serviceName, String version) {
        data = new Data();
        data.appCode = appCode;
        data.serviceName = serviceName;
        data.version = version;
    }

    public static class Data {
        public String appCode;
        public String serviceName;
        public String version;
        /**
         * The constructor leaves this null until the caller assigns it.
         */
        public RequestBody body;
    }
}
