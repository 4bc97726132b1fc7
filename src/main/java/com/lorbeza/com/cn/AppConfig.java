package com.lorbeza.com.cn;

/**
 * Addresses of the servers the app talks to, and the log switch.
 * The JVM system property "lorbeza.host" (e.g. -Dlorbeza.host=127.0.0.1) points every address at that
 * host; without it the app's own addresses are used.
 */
public class AppConfig {

    private static final String HOST = System.getProperty("lorbeza.host");

    /** App API server; the service path is appended. */
    public static final String SERVER_URL = HOST == null ? "http://203.0.113.10:8081" : "http://" + HOST + ":8081";

    /** File store for uploaded files and avatars; the stored path is appended. */
    public static final String FILE_URL = HOST == null ? "http://203.0.113.10:8087/group1/" : "http://" + HOST + ":8087/group1/";

    /** Image server for plant and device pictures; the image path is appended. */
    public static final String IMAGE_URL = HOST == null ? "http://203.0.113.10:8088/" : "http://" + HOST + ":8088/";

    /** Server address written into a gateway when it is set up. */
    public static final String GATEWAY_HOST = HOST == null ? "203.0.113.10" : HOST;

    public static final int GATEWAY_PORT = 8084;

    public static final String WEATHER_URL = HOST == null ? "https://api.jisuapi.com/weather/query" : "http://" + HOST + ":8081/weather/query";

    public static final String APK_URL = HOST == null ? "http://download.example:8088/upload/apk/app.apk" : "http://" + HOST + ":8088/upload/apk/app.apk";

    /** Chat server; the client adds "?userId=<logged-in user id>". */
    public static final String CHAT_SOCKET_URL = HOST == null ? "ws://203.0.113.10:8082/chat" : "ws://" + HOST + ":8082/chat";

    /** Log switch: request and response logging in VolleyRequest. */
    public static boolean logEnabled = true;
}
