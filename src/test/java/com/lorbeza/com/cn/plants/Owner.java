package com.lorbeza.com.cn.plants;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.lorbeza.com.cn.Jobs;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.entity.TDeviceEntity;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The seeded owner alice: her device rows on Home, and readings sent as her devices would. */
final class Owner {
    /** alice's device these tests configure and report for; OTHER is only opened. */
    static final String DEVICE = "B1B2C3D4E5F60003", OTHER = "B1B2C3D4E5F60002";

    private Owner() {
    }

    /** The Home row of the device with this mac, once the list shows it. */
    static View row(Activity home, String mac) throws Exception {
        ListView list = home.findViewById(R.id.listview);
        int[] at = {-1};
        Jobs.waitUntil(() -> {
            for (int i = 0; i < list.getCount(); i++) if (mac.equals(((TDeviceEntity) list.getItemAtPosition(i)).getMac())) at[0] = i;
            return at[0] >= 0;
        });
        shadowOf(list).populateItems();
        return list.getChildAt(at[0] - list.getFirstVisiblePosition());
    }

    /** Idles the main looper for a second of real time, for answers that change nothing one could wait for. */
    static void settle() throws Exception {
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** POSTs what the device would send through its gateway to the backend stand-in's report call. */
    static void report(String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("lorbeza.host", "127.0.0.1") + ":8084/report").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    /** A list or map the backend stand-in keeps (its field of that name), for seeding what its API can't date. */
    @SuppressWarnings("unchecked")
    static <T> T backend(String field) throws Exception {
        Object backend = ClassLoader.getSystemClassLoader().loadClass("standin.backend.Backend").getMethod("start").invoke(null);
        Field f = backend.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return (T) f.get(backend);
    }

    static Map<String, Object> device(String mac) throws Exception {
        Map<String, Map<String, Object>> devices = backend("devices");
        for (Map<String, Object> d : devices.values()) if (mac.equals(d.get("mac"))) return d;
        throw new AssertionError("no device " + mac);
    }

    static List<Map<String, Object>> list(String field) throws Exception {
        return backend(field);
    }

    /** Adds plant 99, last of type 1: its name starts with no letter, and it has no alias, Latin name or picture. */
    static void addPlant() throws Exception {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("plantId", "99");
        p.put("plantName", "3号苗");
        p.put("category", 1L);
        list("plants").add(p);
    }

    static void dropPlant() throws Exception {
        list("plants").removeIf(p -> "99".equals(p.get("plantId")));
    }
}
