package com.lorbeza.com.cn;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.lorbeza.com.cn.activity.HomeActivity;
import com.lorbeza.com.cn.activity.LoginActivity;
import com.lorbeza.com.cn.location.client.LocationHelper;
import com.lorbeza.com.cn.request.VolleyRequest;
import com.lorbeza.com.cn.websocket.ChatSocket;

import org.greenrobot.eventbus.EventBus;
import org.java_websocket.client.WebSocketClient;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: the backend stand-in (started once per JVM, outside Robolectric's sandboxes, so every
 * test class talks to the same servers on 127.0.0.1), the app's clock, waiting for the app's network answers, and
 * logging in.
 */
public final class Jobs {

    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();

    private Jobs() {
    }

    /**
     * Starts the backend stand-in in this JVM's system class loader, keeps a copy of what it prints, sets the clock, and
     * drops what earlier tests left in the app's statics (as a new launch would): bus subscribers and sticky events, the
     * location client, the request queue and the chat socket with its listeners.
     */
    public static void start() throws Exception {
        Map<?, ?> subscribers = (Map<?, ?>) field(EventBus.class, "typesBySubscriber").get(EventBus.getDefault());
        for (Object s : new ArrayList<>(subscribers.keySet())) EventBus.getDefault().unregister(s);
        EventBus.getDefault().removeAllStickyEvents();
        LocationHelper location = (LocationHelper) field(AppManager.class, "locationHelper").get(AppManager.getInstance());
        if (location != null) location.stop();
        RequestQueue queue = (RequestQueue) field(VolleyRequest.class, "requestQueue").get(null);
        if (queue != null) queue.stop();
        field(VolleyRequest.class, "requestQueue").set(null, null);
        ((List<?>) field(ChatSocket.class, "listeners").get(null)).clear();
        ChatSocket.close();
        synchronized (System.class) {
            if (!(System.out instanceof Tee)) System.setOut(new Tee(System.out));
        }
        ClassLoader.getSystemClassLoader().loadClass("standin.backend.Backend").getMethod("start").invoke(null);
        // Robolectric's framework clock starts in 1970 while the app's own code reads the real one: set it to now.
        ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis() - ShadowSystem.currentTimeMillis()));
    }

    /** The last verification code the stand-in "sent" (printed) to this mobile number or e-mail address. */
    public static String lastCode(String account) {
        String printed;
        synchronized (LOG) {
            printed = new String(LOG.toByteArray(), StandardCharsets.UTF_8);
        }
        Matcher m = Pattern.compile("to " + Pattern.quote(account) + "\\] 验证码 (\\d+)").matcher(printed);
        String code = null;
        while (m.find()) code = m.group(1);
        if (code == null) fail("no code was sent to " + account);
        return code;
    }

    /** Idles the main looper (where Volley and the socket deliver) until the condition holds, 10 s at most. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) return;
            if (System.currentTimeMillis() > deadline) fail("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** Starts the activity the given one asked for last (and checks there is one of the expected type). */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            fail("expected " + expected.getSimpleName() + " to be started, got " + intent);
        }
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Logs in on this login page, or, from any other screen (e.g. the one AppStart.launch() reached), on a login page
     * opened over it; returns the Home the login opens, once its chat socket is open.
     */
    public static HomeActivity logIn(Activity from, String account, String password) throws Exception {
        LoginActivity login = from instanceof LoginActivity ? (LoginActivity) from
                : Robolectric.buildActivity(LoginActivity.class, new Intent(from, LoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(account);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        HomeActivity home = next(login, HomeActivity.class);
        waitUntil(() -> {
            WebSocketClient c = (WebSocketClient) field(ChatSocket.class, "client").get(null);
            return c != null && c.isOpen();
        });
        // Home's first calls answered, so that none lands after the test's next step (a logout, say).
        Set<?> pending = (Set<?>) field(RequestQueue.class, "mCurrentRequests").get(VolleyRequest.getRequestQueue(home));
        waitUntil(() -> {
            synchronized (pending) {
                return pending.isEmpty();
            }
        });
        return home;
    }

    public static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static final class Tee extends PrintStream {
        Tee(OutputStream out) {
            super(out, true);
        }

        @Override
        public void write(byte[] buf, int off, int len) {
            super.write(buf, off, len);
            synchronized (LOG) {
                LOG.write(buf, off, len);
            }
        }
    }
}
