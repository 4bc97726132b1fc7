package com.lorbeza.com.cn.plants;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lorbeza.com.cn.AppStart;
import com.lorbeza.com.cn.Jobs;
import com.lorbeza.com.cn.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.lorbeza.com.cn.activity.AbnormalHistoryActivity;
import com.lorbeza.com.cn.activity.DeviceConfigActivity;
import com.lorbeza.com.cn.activity.HomeActivity;
import com.lorbeza.com.cn.activity.PlantSelectActivity;
import com.lorbeza.com.cn.activity.StatisticsActivity;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.suke.widget.SwitchButton;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7-10 of issue 7: a device row's config, statistics, alert history and problem report, as alice. */
@RunWith(RobolectricTestRunner.class)
public class DevicePagesTest {

    @Before
    public void setUp() throws Exception {
        Jobs.start();
    }

    /**
     * Runs even when a test fails midway or never added plant 99; dropPlant's removeIf simply
     * matches nothing then.
     */
    @After
    public void tearDown() throws Exception {
        Owner.dropPlant();
    }

    @Test
    public void configureDeviceShowsSavedValuesOnHomeAndOnReopen() throws Exception {
        // Both the config page and the Home row are reached through the same logged-in Home, so
        // the row can be read again after saving.
        HomeActivity home = Jobs.logIn(AppStart.launch(), "13800000001", "123456");
        Owner.row(home, Owner.DEVICE).findViewById(R.id.config).performClick();
        DeviceConfigActivity config = Jobs.next(home, DeviceConfigActivity.class);
        ((EditText) config.findViewById(R.id.device_alia)).setText("窗台龟背竹");

        // Plant 99 is added before the picker opens, so its list holds the '#' section as well:
        // ten sections, as the wait below expects.
        Owner.addPlant();
        config.findViewById(R.id.plant).performClick();
        PlantSelectActivity pick = Jobs.next(config, PlantSelectActivity.class);
        ListView sections = pick.findViewById(R.id.list_view_user_list);
        Jobs.waitUntil(() -> sections.getCount() == 10);         // B D F G H L M X Y #
        View letters = pick.findViewById(R.id.sild_bar);
        // The side bar is split into 27 equal slots (A to Z, then #); a y of 6.5 slot heights is
        // the middle of the slot at index 6, which is G.
        touch(letters, MotionEvent.ACTION_DOWN, letters.getWidth() / 2f, letters.getHeight() / 27f * 6.5f);   // G
        idle();
        assertEquals("G", text(pick, R.id.txt_dialog));
        // G is the fourth section in B D F G, so the list scrolls to index 3.
        assertEquals(3, sections.getFirstVisiblePosition());
        ((EditText) pick.findViewById(R.id.search_text)).setText("仙草");   // no such plant
        pick.findViewById(R.id.search).performClick();
        assertEquals(0, sections.getCount());
        ((EditText) pick.findViewById(R.id.search_text)).setText("蓬莱");   // alias of 龟背竹
        pick.findViewById(R.id.search).performClick();
        // The alias search leaves one section, and its grid's first cell is that plant; tapping it
        // must close the picker and write the name into the config page.
        assertEquals(1, sections.getCount());
        shadowOf(sections).populateItems();
        GridView grid = sections.getChildAt(0).findViewById(R.id.gridview);
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        idle();
        assertTrue(pick.isFinishing());
        assertEquals("龟背竹", text(config, R.id.plant));

        config.findViewById(R.id.soil).performClick();
        // pickFromList clicks by position in the latest dialog's list, so each call must come
        // right after the click that opened that dialog.
        pickFromList(3);                                            // soil_yekang, code 7
        config.findViewById(R.id.ll_power).performClick();
        pickFromList(0);                                            // power_fast, type 0
        config.findViewById(R.id.ll_water_param).performClick();
        // Item 4 of the water dialog is what is saved as aiParam 1.5 and shown as x1.5 when the
        // page is reopened.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        ((CheckBox) config.findViewById(R.id.auto_check)).setChecked(false);
        ((CheckBox) config.findViewById(R.id.radio_timing)).setChecked(true);
        pickTime(config, R.id.tv_timing_start, 7, 30);
        ((EditText) config.findViewById(R.id.et_timing_duration)).setText("15");
        ((SwitchButton) config.findViewById(R.id.sw_light)).toggle();
        // Runs what the switch toggle posted before the light start and end times are picked.
        idle();
        pickTime(config, R.id.start_time, 6, 0);
        pickTime(config, R.id.end_time, 20, 30);
        ((DiscreteSeekBar) config.findViewById(R.id.brightness)).setProgress(60);
        config.findViewById(R.id.finish).performClick();
        // The page is only checked once it is finishing; the toast is read after that.
        Jobs.waitUntil(config::isFinishing);
        assertEquals("配置成功", ShadowToast.getTextOfLatestToast());

        Map<String, Object> saved = Owner.device(Owner.DEVICE);
        assertEquals("窗台龟背竹", saved.get("deviceAlia"));
        assertEquals("2", String.valueOf(saved.get("plantId")));
        // The keys are read in this order and the values are joined below, so a mismatch shows the
        // whole row at once.
        String[] keys = {"soil", "powerType", "aiParam", "isAutoCheck", "manage", "timingStartTime", "timingDuration", "ledEnable",
                "ledStartTime", "ledEndTime", "ledLevel"};   // the stand-in keeps the sent names under the ones the app reads
        StringBuilder values = new StringBuilder();
        for (String key : keys) values.append(saved.get(key)).append(' ');
        // Traced in key order: soil 7, power 0, aiParam 1.5, isAutoCheck 1, manage 1, start 07:30,
        // duration 15, ledEnable 0, light 06:00 to 20:30, level 60. Each value is followed by a
        // space, hence the trailing one.
        assertEquals("7 0 1.5 1 1 07:30 15 0 06:00 20:30 60 ", values.toString());
        // The row is looked up again on every poll, because Home may rebuild its list after the
        // save; the view found before need not be the one showing the new alias.
        Jobs.waitUntil(() -> text(Owner.row(home, Owner.DEVICE), R.id.alia).equals("窗台龟背竹"));
        View row = Owner.row(home, Owner.DEVICE);
        assertEquals("(50-80%)", text(row, R.id.tv_humidity_range));    // 龟背竹's range
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_light_control).getVisibility());

        row.findViewById(R.id.config).performClick();
        DeviceConfigActivity again = Jobs.next(home, DeviceConfigActivity.class);
        // The reopened page fills in its fields after loading, so the wait is on the plant name
        // before any field is read.
        Jobs.waitUntil(() -> text(again, R.id.plant).equals("龟背竹"));
        assertEquals("窗台龟背竹", text(again, R.id.device_alia));
        assertEquals(again.getString(R.string.soil_yekang), text(again, R.id.soil));
        assertEquals(again.getString(R.string.power_fast), text(again, R.id.tv_power));
        assertEquals("x1.5", text(again, R.id.tv_ai_param));
        assertTrue(((CheckBox) again.findViewById(R.id.radio_timing)).isChecked());
        assertEquals("07:30", text(again, R.id.tv_timing_start));
        assertEquals("15", text(again, R.id.et_timing_duration));
        assertTrue(((SwitchButton) again.findViewById(R.id.sw_light)).isChecked());
        assertEquals("06:00", text(again, R.id.start_time));
        assertEquals("20:30", text(again, R.id.end_time));
        assertEquals(60, ((DiscreteSeekBar) again.findViewById(R.id.brightness)).getProgress());
        // saving again untouched keeps what the page shows
        again.findViewById(R.id.finish).performClick();
        Jobs.waitUntil(again::isFinishing);
        saved = Owner.device(Owner.DEVICE);
        // aiParam must still be 1.5 and the plant still 2. Saving again without edits sends back
        // what the page shows, not defaults.
        assertEquals(1.5, ((Number) saved.get("aiParam")).doubleValue(), 0);
        assertEquals("07:30", saved.get("timingStartTime"));
        assertEquals("2", String.valueOf(saved.get("plantId")));
    }

    @Test
    public void configChecksRefuseWithTheirMessagesAndSendNothing() throws Exception {
        HomeActivity home = Jobs.logIn(AppStart.launch(), "13800000001", "123456");
        Owner.row(home, Owner.OTHER).findViewById(R.id.config).performClick();   // light off, no light times yet
        DeviceConfigActivity config = Jobs.next(home, DeviceConfigActivity.class);
        Object aliasBefore = Owner.device(Owner.OTHER).get("deviceAlia");
        ((EditText) config.findViewById(R.id.device_alia)).setText("");
        // Each refusal is checked in the order the page validates: the alias first, then the light
        // start time, then the end time, then the end being later than the start.
        assertRefused(config, "请输入别名");
        ((EditText) config.findViewById(R.id.device_alia)).setText("不该保存");
        ((SwitchButton) config.findViewById(R.id.sw_light)).toggle();
        idle();
        assertRefused(config, "请选择灯光开始时间");
        pickTime(config, R.id.start_time, 21, 0);
        // The light start time is now set, so the next refusal is about the missing end time.
        assertRefused(config, "请选择灯光结束时间");
        pickTime(config, R.id.end_time, 8, 0);
        // With 21:00 as start and 08:00 as end, the end is not later than the start, so the page
        // refuses.
        assertRefused(config, "灯光结束时间必须大于灯光开始时间");
        // Settling for a second gives any request that might have gone out time to land before the
        // stored alias is compared.
        Owner.settle();
        assertEquals(aliasBefore, Owner.device(Owner.OTHER).get("deviceAlia"));
    }

    /**
     * This taps finish, lets half a second of looper time pass, and expects that message as the
     * latest toast with the page still open. An earlier toast with the same text would also pass.
     */
    private static void assertRefused(DeviceConfigActivity config, String message) throws Exception {
        config.findViewById(R.id.finish).performClick();
        idle();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertTrue(!config.isFinishing());
    }

    @Test
    public void statisticsChartTheDailyReadingsAndMarkCommandDaysAlsoInAnotherMonth() throws Exception {
        // The device's id links the seeded monitor and command records to this device.
        String id = (String) Owner.device(Owner.DEVICE).get("deviceId");
        LocalDate today = LocalDate.now(ZoneId.of("GMT+8"));
        LocalDate serverDay = LocalDate.now();      // the stand-in dates the report in this JVM's zone
        LocalDate twoDaysAgo = serverDay.minusDays(2), yesterday = serverDay.minusDays(1);
        List<Map<String, Object>> monitors = Owner.list("monitors");
        // Temperatures are seeded in tenths of a degree: 215 is charted as 21.5 and 268 as 26.8.
        monitors.add(0, record("deviceId", id, "humidity", "40", "temperature", "215", "createTime", twoDaysAgo + " 12:00:00"));
        monitors.add(0, record("deviceId", id, "humidity", "62", "temperature", "268", "createTime", yesterday + " 12:00:00"));
        Owner.report("{\"mac\":\"" + Owner.DEVICE + "\",\"humidity\":55,\"temperature\":23.5}");
        // This is the 1st of this month, or the 2nd when today is the 1st; for example, today the
        // 1st gives the 2nd, and today the 20th gives the 1st.
        LocalDate thisMonth = today.withDayOfMonth(today.getDayOfMonth() == 1 ? 2 : 1);
        // This is the 15th of last month, or of next month when today is in January. For example,
        // March 3 gives February 15, and January 20 gives February 15.
        LocalDate otherMonth = today.withDayOfMonth(15).plusMonths(today.getMonthValue() == 1 ? 1 : -1);
        List<Map<String, Object>> commands = Owner.list("commands");
        for (LocalDate day : new LocalDate[]{thisMonth, otherMonth}) {
            commands.add(0, record("id", "seed-" + day, "code", "15", "userId", "1", "deviceId", id, "content", "010096",
                    "status", 2, "createTime", day + " 12:00:00"));
        }

        HomeActivity home = Jobs.logIn(AppStart.launch(), "13800000001", "123456");
        Owner.row(home, Owner.DEVICE).findViewById(R.id.statistics).performClick();
        StatisticsActivity stats = Jobs.next(home, StatisticsActivity.class);
        LineChart humidity = stats.findViewById(R.id.chart_humi), temperature = stats.findViewById(R.id.chart_temp);
        // Both charts get their data after loading, so neither data set is read until both are
        // set.
        Jobs.waitUntil(() -> humidity.getData() != null && temperature.getData() != null);
        ILineDataSet h = humidity.getData().getDataSets().get(0), t = temperature.getData().getDataSets().get(0);
        assertTrue(h.getEntryCount() >= 3);
        assertEquals(40f, h.getEntryForIndex(0).getY(), 0);
        assertEquals(62f, h.getEntryForIndex(1).getY(), 0);
        assertEquals(21.5f, t.getEntryForIndex(0).getY(), 0.001);
        assertEquals(26.8f, t.getEntryForIndex(1).getY(), 0.001);
        // Axis value 1 is formatted as day/month of the oldest reading; for example, March 5 gives
        // "5/3". So x values start at 1.
        assertEquals(twoDaysAgo.getDayOfMonth() + "/" + twoDaysAgo.getMonthValue(),
                humidity.getXAxis().getValueFormatter().getFormattedValue(1f));

        MaterialCalendarView calendar = stats.findViewById(R.id.calendarView);
        // The marked days are read from the calendar's selectedDays field by reflection, which is
        // how the app's command days are checked.
        Set<CalendarDay> marked = ReflectionHelpers.getField(calendar, "selectedDays");
        Jobs.waitUntil(() -> marked.contains(CalendarDay.from(thisMonth)));
        assertTrue(!marked.contains(CalendarDay.from(otherMonth)));
        // x 10 or width minus 10 at y 10 lands on the header's back or forward arrow; back is used
        // when the other month lies before today.
        tap(calendar, otherMonth.isBefore(today) ? 10 : calendar.getWidth() - 10, 10);   // the header's < or >
        Jobs.waitUntil(() -> marked.contains(CalendarDay.from(otherMonth)));
    }

    @Test
    public void alertHistoryGroupsTheDaysAlertsWithAnIconByType() throws Exception {
        Map<String, Object> device = Owner.device(Owner.DEVICE);
        Map<String, Object> plant = null;
        // The device's plant gives the minimum humidity and temperature used for the in-range
        // report.
        for (Map<String, Object> p : Owner.list("plants")) if (p.get("plantId").equals(device.get("plantId"))) plant = p;
        Owner.report("{\"mac\":\"" + Owner.DEVICE + "\",\"battery\":90,\"humidity\":" + plant.get("minHumidity")
                + ",\"temperature\":" + plant.get("minTemperature") + "}");     // all in range: the next report raises anew
        // This report gives battery 5, humidity 0 and temperature 60, which the list below expects
        // as three alerts: temperature, humidity, battery.
        Owner.report("{\"mac\":\"" + Owner.DEVICE + "\",\"battery\":5,\"humidity\":0,\"temperature\":60}");

        HomeActivity home = Jobs.logIn(AppStart.launch(), "13800000001", "123456");
        List<Map<String, Object>> alerts = Owner.list("alerts");
        // A copy of the newest alert without createTime is appended after login; the list must
        // still reach three rows with that record skipped.
        Map<String, Object> undated = new LinkedHashMap<>(alerts.get(alerts.size() - 1));   // a record without its time is left out
        undated.remove("createTime");
        alerts.add(undated);
        Owner.row(home, Owner.DEVICE).findViewById(R.id.warning).performClick();
        AbnormalHistoryActivity history = Jobs.next(home, AbnormalHistoryActivity.class);
        ListView list = history.findViewById(R.id.listview);
        Jobs.waitUntil(() -> list.getCount() >= 3);
        // The undated copy is removed once the list has loaded, so it stays out of other tests'
        // alert lists.
        alerts.remove(undated);
        shadowOf(list).populateItems();
        View first = list.getChildAt(0);
        // Only the first row of a day shows the date header (date plus weekday); the next row of
        // the same day hides it.
        assertEquals(View.VISIBLE, first.findViewById(R.id.txt_catalog).getVisibility());
        assertTrue(text(first, R.id.txt_catalog).matches("\\d{4}-\\d{2}-\\d{2} 星期."));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.txt_catalog).getVisibility());
        // Row order is temperature, humidity, battery; each row's icon is compared by the resource
        // id it was created from.
        assertEquals(R.drawable.ab_temp_high, icon(first));
        assertTrue(text(first, R.id.tv_abnormal).startsWith("温度过高(60℃)"));
        assertEquals(R.drawable.ab_humi_high, icon(list.getChildAt(1)));
        assertTrue(text(list.getChildAt(1), R.id.tv_abnormal).startsWith("湿度过低(0%)"));
        assertEquals(R.drawable.ab_battery_low, icon(list.getChildAt(2)));
        assertEquals("电量过低(5%)", text(list.getChildAt(2), R.id.tv_abnormal));
        assertTrue(text(first, R.id.tv_time).matches("\\d{2}:\\d{2}"));

        // a device without alerts shows the "no data" view
        Intent none = new Intent(history, AbnormalHistoryActivity.class).putExtra("deviceId", "no-such-device");
        AbnormalHistoryActivity empty = Robolectric.buildActivity(AbnormalHistoryActivity.class, none).setup().get();
        ListView emptyList = empty.findViewById(R.id.listview);
        // An empty answer changes nothing to wait for, so the looper is simply run for a second.
        Owner.settle();
        assertEquals(0, emptyList.getCount());
        assertEquals(View.VISIBLE, emptyList.getEmptyView().getVisibility());
        assertTrue(shadowOf(emptyList.getEmptyView()).innerText().contains("暂无记录"));
    }

    @Test
    public void problemReportNeedsAChoiceAndIsSaved() throws Exception {
        HomeActivity home = Jobs.logIn(AppStart.launch(), "13800000001", "123456");
        Owner.row(home, Owner.DEVICE).findViewById(R.id.exception).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        // Tapping OK with nothing chosen must give the prompt toast and leave the dialog open.
        report.findViewById(R.id.ok).performClick();
        assertEquals("请选择后提交", ShadowToast.getTextOfLatestToast());
        report.findViewById(R.id.check_water).performClick();
        report.findViewById(R.id.ok).performClick();
        // After a choice, the dialog closes only once the submit has gone through; the toast is
        // read after that.
        Jobs.waitUntil(() -> !report.isShowing());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> last = null;
        // The feedback is stored as the newest alert, so the last record in the list is the one
        // this test made.
        for (Map<String, Object> a : Owner.list("alerts")) last = a;
        assertEquals(Owner.device(Owner.DEVICE).get("deviceId"), last.get("deviceId"));
        assertEquals("用户反馈：浇水溢出", last.get("errorMsg"));
    }

    /**
     * Advances the main looper's clock by half a second, running whatever falls due in that time.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Takes alternating keys and values and keeps their order; an odd count throws on the last
     * key, and a key that is not a String throws ClassCastException.
     */
    static Map<String, Object> record(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    /**
     * Compares icons by the drawable's source resource id, since two drawables loaded from the
     * same resource are not equal objects.
     */
    static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.iv_left)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Sends one event whose down time and event time are now, through dispatchTouchEvent, so the
     * view's own touch handling sees it.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * A down then an up at the same point, then half a second of looper time so any click handler
     * runs.
     */
    static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    /**
     * Accepts a View or an Activity; anything else fails the cast, and the found view must be a
     * TextView.
     */
    static String text(Object in, int id) {
        View v = in instanceof View ? ((View) in).findViewById(id) : ((android.app.Activity) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /**
     * Clicks the item at that position in the latest dialog's list, then idles so the choice
     * reaches the page.
     */
    static void pickFromList(int position) {
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        shadowOf(items).performItemClick(position);
        idle();
    }

    /**
     * Opens the field's picker dialog, sets hour and minute on its TimePicker, confirms with its
     * OK view, and idles so the page shows the time.
     */
    static void pickTime(android.app.Activity page, int field, int hour, int minute) {
        page.findViewById(field).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        TimePicker time = picker.findViewById(R.id.time_picker);
        time.setHour(hour);
        time.setMinute(minute);
        picker.findViewById(R.id.tv_ok).performClick();
        idle();
    }
}
