package com.lorbeza.com.cn.profile;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorbeza.com.cn.Jobs;

import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the profile, settings and message tests share: accounts of their own, tapping by text. */
final class Ui {

    static final String HOST = System.getProperty("lorbeza.host", "127.0.0.1");
    private static final Random RANDOM = new Random();

    private Ui() {
    }

    /** Registers a fresh account (mobile 139xxxxxxxx, password 123456) through the stand-in's API; returns the mobile. */
    static String newAccount() throws Exception {
        String mobile = "139" + String.format("%08d", RANDOM.nextInt(100_000_000));
        post("/user/verify", null, "{\"mobile\":\"" + mobile + "\"}");
        Map<?, ?> r = post("/user/register", null, "{\"mobile\":\"" + mobile + "\",\"password\":\"" + des("123456")
                + "\",\"verifyCode\":\"" + Jobs.lastCode(mobile) + "\"}");
        assertEquals(200.0, r.get("status"));
        return mobile;
    }

    /** The token the stand-in gives this account (for setting up its devices). */
    static String token(String account) throws Exception {
        return (String) post("/user/login", null, "{\"mobile\":\"" + account + "\",\"password\":\"" + des("123456") + "\"}")
                .get("authorization");
    }

    /** POSTs {"body":body} to the API stand-in as the app does; returns the parsed answer. */
    static Map<?, ?> post(String path, String token, String body) throws Exception {
        return new Gson().fromJson(send("http://" + HOST + ":8081" + path, token, "{\"body\":" + body + "}"), Map.class);
    }

    static String send(String url, String token, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) c.setRequestProperty("Authorization", token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String des(String plain) throws Exception {
        return com.lorbeza.com.cn.util.DesEncryptor.encrypt(plain);
    }

    static void click(View view) {
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the shown view with this text (or its nearest ancestor that listens for taps). */
    static void tap(Activity activity, String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        click(v);
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Row i of a list as the screen shows it (the list laid out on a phone-sized screen). */
    static View row(ListView list, int i) {
        layout(list);
        return list.getChildAt(i);
    }

    /** Lays the view out on a phone-sized screen, as the next frame would. */
    static void layout(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The user leaves the activity and comes back to it (pause, resume), as on return from another screen. */
    static void comeBack(Activity activity) {
        ReflectionHelpers.callInstanceMethod(activity, "performPause");
        ReflectionHelpers.callInstanceMethod(activity, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
