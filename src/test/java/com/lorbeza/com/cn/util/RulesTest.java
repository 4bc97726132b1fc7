/*
 * Robolectric tests fix how the app's helpers behave. CommandEncoder must build exact frames, and
 * CommandParser must route incoming frames to its gateway and device listeners. DeviceTimeParser
 * reads a time of day from a command's content, TimeUtils formats past moments, and
 * SwipeRefreshView asks for more items at the end of a list. CommandParser comes from getInstance,
 * so its listeners are shared between tests and reset after each one.
 */
package com.lorbeza.com.cn.util;

import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbeza.com.cn.entity.TDeviceCommandEntity;
import com.lorbeza.com.cn.f.protocol.parser.CommandParser;
import com.lorbeza.com.cn.view.SwipeRefreshView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on: Bluetooth frames, device times, relative times. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Each listener callback appends one line here, so the single comparison below checks both
     * what was heard and the order of the parse calls.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * getInstance hands every test the same parser, so listeners left set here would keep
     * receiving frames parsed by later tests.
     */
    @After
    public void clearListeners() {
        CommandParser.getInstance().setDeviceListener(null);
        CommandParser.getInstance().setGatewayListener(null);
    }

    @Test
    public void encoderBuildsTheFramesTheGatewayReads() {
        assertEquals("64640a9204cb00710a1f943b", CommandEncoder.buildAddressCommand("203.0.113.10", 8084));
        // The on and off frames differ only in the byte just before the 3b tail.
        assertEquals("6464059206013b", CommandEncoder.buildSwitchCommand(true));
        assertEquals("6464059206003b", CommandEncoder.buildSwitchCommand(false));
        assertEquals("64640d72020011223344556677013b", CommandEncoder.buildFlagCommand("0011223344556677", true));
        // ssid "ab", password "12": 0x2C separates them, length counts from LL through the tail
        assertEquals("646409920361622C31323b", CommandEncoder.buildPairCommand("ab", "12"));
    }

    @Test
    public void parserHandsGatewayAnswersToTheListeners() {
        CommandParser parser = CommandParser.getInstance();
        parser.setGatewayListener(new CommandParser.GatewayListener() {
            public void onGatewayResult(String status, String mac) { heard.add("gateway " + status + " " + mac); }
            public void onStatusReport(String status) { heard.add("status " + status); }
            public void onAlarmReport(String status) { heard.add("alarm " + status); }
        });
        parser.setDeviceListener(new CommandParser.DeviceListener() {
            public void onMacList(List<String> macs) { heard.add("macs " + macs); }
            public void onDeviceResult(String mac, String result) { heard.add("device " + mac + " " + result); }
        });
        // The eight frames below give seven expected entries: each frame yields at most one
        // callback, and the last frame yields none.
        parser.parse("757505820401" + "3b");
        // This frame lacks the status byte of the one above, yet it is still reported, as alarm
        // 00.
        parser.parse("7575048204" + "3b");
        parser.parse("757505820301" + "3b");
        parser.parse("75750d820601a1b2c3d4e5f60708" + "3b");
        parser.parse("757515810602" + "0011223344556677" + "8899aabbccddeeff" + "3b");
        parser.parse("75750d8205" + "01" + "0011223344556677" + "3b");
        // This frame puts the result after the MAC, where the frame above puts it before, yet both
        // reach onDeviceResult as the same MAC and 01.
        parser.parse("75750d6202" + "0011223344556677" + "01" + "3b");
        parser.parse("75758106003b");
        assertEquals("[alarm 01, alarm 00, status 01, gateway 01 a1b2c3d4e5f60708, "
                + "macs [0011223344556677, 8899aabbccddeeff], device 0011223344556677 01, device 0011223344556677 01]",
                heard.toString());
        // parse also returns the parsed command; its text is searched for the body's category and
        // code and for the tail, not compared whole.
        String reply = parser.parse("75750d7106" + "0011223344556677" + "01" + "3b").toString();   // a device's reply is parsed whole
        assertTrue(reply, reply.contains("body=CommandBodyEntity{category=DEVICE_COMMAND_UP, code=06") && reply.contains("tail=3b"));
    }

    @Test
    public void deviceTimeIsReadAsMinutesOfTheDay() throws Exception {
        TDeviceCommandEntity command = new TDeviceCommandEntity();
        // The minute count sits after nine zero bytes and before one trailing byte; 485 = 8 × 60 +
        // 5 gives "8:05", with no leading zero on the hour.
        command.setContent("000000000000000000" + "01e5" + "00");   // 485 minutes
        assertEquals("8:05", DeviceTimeParser.parse(command));
        command.setContent("000000000000000000" + "0474" + "00");   // 1140 minutes
        assertEquals("19:00", DeviceTimeParser.parse(command));
    }

    @Test
    public void relativeTimesCountMinutesAndHoursTodayAndDatesBefore() {
        // Robolectric's framework clock starts in 1970 while the app's own code reads the real one: set it to now
        ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis() - ShadowSystem.currentTimeMillis()));
        long now = System.currentTimeMillis();
        // Twenty seconds is under a minute, yet the expected text is one minute, so any gap below
        // a minute is shown as 1.
        assertRelative(now - 20 * 1000L, "1分钟前");
        // The extra second keeps the gap just past the five-minute mark, away from the boundary;
        // the two-hour case below does the same.
        assertRelative(now - 5 * DateUtils.MINUTE_IN_MILLIS - 1000, "5分钟前");
        assertRelative(now - 2 * DateUtils.HOUR_IN_MILLIS - 1000, "2小时前");
        long threeDaysAgo = now - 3 * DateUtils.DAY_IN_MILLIS;
        // Moments on an earlier day are expected as month, day and clock time in GMT+8.
        assertEquals(chinaTime(threeDaysAgo), TimeUtils.formatRelativeTime(threeDaysAgo));
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("3 " + context.getString(com.lorbeza.com.cn.R.string.days), TimeUtils.formatRelativeTimeLocalized(context, threeDaysAgo));
        Calendar midnight = Calendar.getInstance();
        // Calendar.set keeps the millisecond from getInstance, so midnight may be up to 999 ms
        // late, far less than the minute taken off below.
        midnight.set(midnight.get(Calendar.YEAR), midnight.get(Calendar.MONTH), midnight.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        long lateYesterday = midnight.getTimeInMillis() - DateUtils.MINUTE_IN_MILLIS;   // less than a day ago
        // Fewer than 24 hours have passed, yet the expected count is 1, not 0.
        assertEquals("1 " + context.getString(com.lorbeza.com.cn.R.string.days), TimeUtils.formatRelativeTimeLocalized(context, lateYesterday));
    }

    @Test
    public void pullToLoadMoreAsksOnceAtTheEndOfAListOrARecyclerView() {
        Context c = RuntimeEnvironment.getApplication();
        int[] loads = {0};
        SwipeRefreshView swipe = new SwipeRefreshView(c, null);
        ListView list = new ListView(c);
        list.setAdapter(new ArrayAdapter<>(c, android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        swipe.addView(list);
        swipe.setOnLoadMoreListener(() -> loads[0]++);
        // Three layouts, each with the last row showing, must still give one load request and one
        // footer, so repeated layouts do not repeat the request.
        for (int i = 0; i < 3; i++) lay(swipe, list);            // a short list: its last row shows at every pass
        assertEquals(1, loads[0]);
        assertEquals(1, list.getFooterViewsCount());

        SwipeRefreshView swipe2 = new SwipeRefreshView(c, null);
        RecyclerView recycler = new RecyclerView(c);
        recycler.setLayoutManager(new LinearLayoutManager(c));
        swipe2.addView(recycler);
        swipe2.setOnLoadMoreListener(() -> loads[0]++);
        // The first layout runs before any adapter is set and the second after, yet the recycler
        // must end with exactly one scroll listener.
        lay(swipe2, recycler);
        recycler.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                return new RecyclerView.ViewHolder(new TextView(c)) { };
            }
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
            public int getItemCount() { return 3; }
        });
        lay(swipe2, recycler);
        assertEquals(1, ReflectionHelpers.<List<?>>getField(recycler, "mScrollListeners").size());
        long t = SystemClock.uptimeMillis();
        // A tap with no movement at the end of the three-row list is enough to ask for more,
        // taking the shared counter from 1 to 2.
        swipe2.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        swipe2.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 50, 0));   // finger lifted at the end
        assertEquals(2, loads[0]);
    }

    /**
     * Requesting layout on both views makes measure and layout run again even though the 500 by
     * 500 size never changes.
     */
    private static void lay(View parent, View child) {
        parent.requestLayout();
        child.requestLayout();
        parent.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 500, 500);
    }

    /**
     * DateUtils.isToday uses the JVM's default zone; a start on the previous date expects the date
     * form from chinaTime instead.
     */
    private static void assertRelative(long start, String expected) {
        String shown = TimeUtils.formatRelativeTime(start);
        if (DateUtils.isToday(start)) {
            assertEquals(expected, shown);
        } else {   // run just after midnight: yesterday's times show their date
            assertEquals(chinaTime(start), shown);
        }
    }

    /**
     * Builds the text expected for moments before today: month-day and 24-hour time, always in
     * GMT+8 whatever the JVM's zone.
     */
    private static String chinaTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return format.format(new Date(time));
    }
}
