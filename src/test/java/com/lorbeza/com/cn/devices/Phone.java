package com.lorbeza.com.cn.devices;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorbeza.com.cn.Jobs;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.entity.TDeviceEntity;
import com.lorbeza.com.cn.util.DesEncryptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the device tests do on the phone (Wi-Fi, Home rows, pulling) and ask the backend stand-in directly. */
final class Phone {
    static final String ALICE = "13800000001", BOB = "13800000002", CAROL = "13800000003";
    static final String HOST = System.getProperty("lorbeza.host", "127.0.0.1");
    private static int seq;

    private Phone() {
    }

    /** The phone is on the Wi-Fi network with this name. */
    static void onWifi(String ssid) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** A 16-hex-digit MAC no test has used yet in this JVM. */
    static String newMac(String prefix) {
        return String.format("%s%012X", prefix, (System.nanoTime() / 1000 + seq++) & 0xFFFFFFFFFFFFL);
    }

    static String bleAddress(String mac) {
        return mac.substring(4).replaceAll("(..)(?!$)", "$1:");
    }

    /** Lets the phone's clock run (a fifth of a second a round) until the condition holds, 10 s of real time at most. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > deadline) fail("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    static String text(Activity in, int id) {
        return text(in.getWindow().getDecorView(), id);
    }

    /** Taps an entry of Home's "+" menu. */
    static void addMenu(Activity home, int entry) {
        home.findViewById(R.id.tv_add_menu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Home row of the device with this mac, once the list shows it. */
    static View row(Activity home, String mac) throws Exception {
        ListView list = home.findViewById(R.id.listview);
        int[] at = {-1};
        Jobs.waitUntil(() -> {
            at[0] = -1;
            for (int i = 0; i < list.getCount(); i++) if (mac.equalsIgnoreCase(((TDeviceEntity) list.getItemAtPosition(i)).getMac())) at[0] = i;
            return at[0] >= 0;
        });
        shadowOf(list).populateItems();
        return list.getChildAt(at[0] - list.getFirstVisiblePosition());
    }

    /** Pulls Home's list down and lets go, as a finger would. */
    static void pull(Activity home) {
        View refresh = home.findViewById(R.id.refresh);
        long t = SystemClock.uptimeMillis();
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 800}}) {
            MotionEvent e = MotionEvent.obtain(t, t, step[0], 100, step[1], 0);
            refresh.onTouchEvent(e);
            e.recycle();
        }
    }

    /** Calls the API stand-in as this user would from another phone; returns the reply's data. */
    static Object api(String mobile, String path, Map<String, Object> body) throws Exception {
        Map<String, Object> login = post("/user/login", Map.of("mobile", mobile, "password", DesEncryptor.encrypt("123456")), null);
        Map<String, Object> reply = post(path, body, (String) login.get("authorization"));
        assertEquals(reply.toString(), 200.0, ((Number) reply.get("status")).doubleValue(), 0);
        return reply.get("data");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> post(String path, Map<String, Object> body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + HOST + ":8081" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) c.setRequestProperty("Authorization", token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(new Gson().toJson(Map.of("appCode", "IFAPP0001", "serviceName", path, "version", "v1000", "body", body))
                    .getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), Map.class);
        }
    }

    /** Saves a gateway for this user (as the app's add flow would); it becomes the user's current one. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> gateway(String mobile, String name, String mac) throws Exception {
        return (Map<String, Object>) api(mobile, "/device/save", Map.of("deviceName", name, "mainType", "0", "subType", "3",
                "mac", mac, "bluetoothMac", bleAddress(mac)));
    }

    static Object backend() throws Exception {
        return ClassLoader.getSystemClassLoader().loadClass("standin.backend.Backend").getMethod("start").invoke(null);
    }

    /** A record the backend stand-in keeps (its field of that name). */
    @SuppressWarnings("unchecked")
    static <T> T backend(String field) throws Exception {
        Field f = backend().getClass().getDeclaredField(field);
        f.setAccessible(true);
        return (T) f.get(backend());
    }

    /** The API server (:8081) goes away, as when the phone can't reach it; {@link #apiBack} brings it back with its data. */
    static void apiDown() throws Exception {
        List<HttpServer> servers = backend("servers");
        for (HttpServer s : new ArrayList<>(servers)) {
            if (s.getAddress().getPort() == 8081) {
                s.stop(0);
                servers.remove(s);
            }
        }
    }

    static void apiBack() throws Exception {
        Object b = backend();
        Class<?> handler = b.getClass().getClassLoader().loadClass("standin.backend.Backend$Handler");
        Method onApi = b.getClass().getDeclaredMethod("onApi", HttpExchange.class);
        Method serve = b.getClass().getDeclaredMethod("serve", int.class, handler);
        onApi.setAccessible(true);
        serve.setAccessible(true);
        serve.invoke(b, 8081, Proxy.newProxyInstance(handler.getClassLoader(), new Class<?>[]{handler},
                (proxy, m, args) -> m.getName().equals("handle") ? onApi.invoke(b, args[0]) : null));
    }

    static Map<String, Object> device(String mac) throws Exception {
        Map<String, Map<String, Object>> devices = backend("devices");
        for (Map<String, Object> d : devices.values()) if (mac.equalsIgnoreCase(String.valueOf(d.get("mac")))) return d;
        return null;
    }

    /** The commands saved for a device, oldest first, as "code content" (the content the app sent: the stand-in keeps it behind MAC, code and minute). */
    static List<String> commands(Object deviceId) throws Exception {
        List<String> out = new ArrayList<>();
        List<Map<String, Object>> commands = backend("commands");
        synchronized (backend()) {
            for (Map<String, Object> c : commands) if (deviceId.equals(c.get("deviceId"))) out.add(c.get("code") + " " + String.valueOf(c.get("content")).substring(22));
        }
        return out;
    }

    /** Waits until the backend holds this many commands for the device. */
    static void sent(Object deviceId, int count) throws Exception {
        int toasts = ShadowToast.shownToastCount();
        idle(2);
        waitFor(() -> commands(deviceId).size() == count && ShadowToast.shownToastCount() > toasts);
    }

    /** Lets answers still on their way reach the app, so none lands in the next test. */
    static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** POSTs what a device sends through its gateway to the report call. */
    static void report(String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + HOST + ":8084/report").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }
}
