/*
 * Exercises the alarm message list: a helper registers a gateway and one plant device for a fresh
 * account and posts sensor reports so the server raises alarms. The test then reaches the
 * backend's alarm list by reflection, adds one record without a creation time, and checks that
 * only the dated alarms are listed. Through taps, long-presses and popup menu items it marks
 * alarms read, deletes picks and filters by type, and after each step it waits for the server
 * state through onServer. The token field must be set by ownerWithAlarms before onServer can be
 * used.
 */
package com.lorbeza.com.cn.profile;

import android.view.View;
import android.widget.ListView;

import com.lorbeza.com.cn.AppStart;
import com.lorbeza.com.cn.Jobs;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.activity.HomeActivity;
import com.lorbeza.com.cn.activity.MessageListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static com.lorbeza.com.cn.profile.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: the device alarm messages, opened from the home tab's warning line. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Set by ownerWithAlarms and read by onServer.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        Jobs.start();
    }

    /** A fresh account with a gateway and one device (plant 绿萝: humidity 40-70 %, 15-30 ℃) that reported these alarms. */
    private String ownerWithAlarms() throws Exception {
        String mobile = newAccount();
        token = token(mobile);
        // Drops the first three characters of the mobile number, and the remainder is prefixed
        // with GW and DV, so each fresh account gets its own gateway and device macs.
        String mac = mobile.substring(3);
        // The gateway is saved first because the device's save request needs the deviceId the
        // server returns for it.
        Map<?, ?> gw = (Map<?, ?>) post("/device/save", token, "{\"mainType\":\"0\",\"mac\":\"GW" + mac + "\"}").get("data");
        post("/device/save", token, "{\"mainType\":\"1\",\"gatewayId\":\"" + gw.get("deviceId") + "\",\"mac\":\"DV" + mac
                + "\",\"plantId\":\"1\",\"deviceName\":\"客厅绿萝\"}");
        // Against the 40-70 % and 15-30 ℃ ranges, humidity 10 is low and 40 ℃ is high; the 50
        // report is in range, and 12 adds a second humidity alarm, four alarms in all.
        report("{\"mac\":\"DV" + mac + "\",\"battery\":5,\"humidity\":10,\"temperature\":40}"); // battery, humidity, temperature
        report("{\"mac\":\"DV" + mac + "\",\"humidity\":50}");
        report("{\"mac\":\"DV" + mac + "\",\"humidity\":12}"); // humidity again
        return mobile;
    }

    private static void report(String json) throws Exception {
        // Reports go to port 8084 on HOST and carry no token, unlike the post calls.
        send("http://" + HOST + ":8084/report", null, json);
    }

    /** The alarms as the server keeps them now: message -> status (deleted ones are not listed). */
    private Map<String, Object> onServer() throws Exception {
        // Keyed by message text, so two alarms with the same errorMsg would fold into one entry,
        // the later status winning.
        Map<String, Object> r = new TreeMap<>();
        for (Object a : (List<?>) post("/abnormal/all", token, "{\"type\":\"0\"}").get("data"))
            r.put((String) ((Map<?, ?>) a).get("errorMsg"), ((Map<?, ?>) a).get("status"));
        return r;
    }

    /** The alarms the backend stand-in keeps. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> alerts() throws Exception {
        // The class is loaded through the system class loader and its static start method is
        // invoked; the field read returns the list object itself, so adding to it changes what the
        // server holds.
        Object backend = ClassLoader.getSystemClassLoader().loadClass("standin.backend.Backend").getMethod("start").invoke(null);
        return (List<Map<String, Object>>) Jobs.field(backend.getClass(), "alerts").get(backend);
    }

    private static void popup(String text) {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The text's own view is often not the clickable item, so the loop climbs parents until
        // one has a click listener.
        View v = find(content, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        click(v);
    }

    @Test
    public void alarmsAreGroupedFilteredMarkedReadAndDeleted() throws Exception {
        HomeActivity home = Jobs.logIn(AppStart.launch(), ownerWithAlarms(), "123456");
        List<Map<String, Object>> alerts = alerts();
        // The copy is of the last record; it is taken out again once four rows show, so later
        // server checks see only the four real alarms.
        Map<String, Object> undated = new HashMap<>(alerts.get(alerts.size() - 1));   // a record without its time is left out
        undated.remove("createTime");
        alerts.add(undated);
        click(home.findViewById(R.id.main));
        assertEquals("客厅绿萝：湿度过低(12%)，适宜范围 40-70%", text(home, R.id.tv_warn));
        click(home.findViewById(R.id.tv_warn));
        MessageListActivity page = Jobs.next(home, MessageListActivity.class);
        ListView list = page.findViewById(R.id.listview);
        // Four rows: the four dated alarms; the fifth, undated record must not appear.
        Jobs.waitUntil(() -> list.getAdapter().getCount() == 4);
        alerts.remove(undated);
        // newest first, one day: the date heads the first row only
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.txt_catalog).getVisibility());
        assertTrue(text(row(list, 0), R.id.txt_catalog).matches("\\d{4}-\\d\\d-\\d\\d"));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.txt_catalog).getVisibility());
        assertEquals("设备名称：客厅绿萝", text(row(list, 0), R.id.abnormal_name));
        assertEquals("湿度过低(12%)，适宜范围 40-70%", text(row(list, 0), R.id.abnormal_msg));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.iv_status).getVisibility());

        click(row(list, 0).findViewById(R.id.ll_abnormal)); // tap: read
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.iv_status).getVisibility());
        // Status is compared as the Double 1, and 0.0 below, matching the numbers as the server
        // list returns them.
        Jobs.waitUntil(() -> Double.valueOf(1).equals(onServer().get("湿度过低(12%)，适宜范围 40-70%")));

        row(list, 0).findViewById(R.id.ll_abnormal).performLongClick(); // long-press: pick the two newest, delete them
        // Idling the main looper lets select mode show its checkboxes before the assertion.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.check).getVisibility());
        click(row(list, 1).findViewById(R.id.ll_abnormal));
        // A 100 px tall list scrolled 4 × 90 px recycles its rows out of view and back, testing
        // that the picks survive.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100);                          // scrolled on a short screen, the picks stay
        for (int i = 0; i < 4; i++) list.scrollListBy(90);
        popup("删除");
        // Of four rows the two picked ones go, leaving two, and the server must drop to two as
        // well.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.check).getVisibility());
        Jobs.waitUntil(() -> onServer().size() == 2);

        row(list, 0).findViewById(R.id.ll_abnormal).performLongClick(); // long-press: select all, mark read
        shadowOf(android.os.Looper.getMainLooper()).idle();
        popup("全选");
        // Select all then invert leaves nothing picked, so marking read gives the "no record
        // selected" toast.
        popup("反选");
        popup("标记已读");
        assertEquals("未选择任何记录", toast());
        popup("全选");
        popup("标记已读");
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.iv_status).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.iv_status).getVisibility());
        // Waits until no remaining alarm on the server has status 0.0.
        Jobs.waitUntil(() -> !onServer().containsValue(0.0));
        row(list, 1).findViewById(R.id.ll_abnormal).performLongClick(); // what was marked is no longer picked
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Only row 1 is picked here, so deleting leaves one row.
        popup("删除");
        assertEquals(1, list.getAdapter().getCount());

        tap(page, "筛选"); // type filter: humidity; the deleted humidity alarm stays away
        popup("湿度");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("湿度过低(10%)，适宜范围 40-70%", text(row(list, 0), R.id.abnormal_msg));
    }
}
