/*
 * Robolectric tests that drive the app from launch through Home, gateway and end-device pairing,
 * the gateway panel and a device row's controls. Each test seeds server records with the api and
 * gateway helpers, launches and logs in through AppStart and Jobs, then drives views and asserts
 * on texts, icons, toasts, dialogs and the records read back through device(), commands() and
 * backend(). The tests share the latest toast and dialog that ShadowToast and ShadowDialog keep,
 * so most checks wait for the newest one. Each test passes its own prefix to newMac. The private
 * helpers at the end pair a device, answer the Wi-Fi password dialog, find panel rows and read
 * icons and times.
 */
package com.lorbeza.com.cn.devices;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorbeza.com.cn.AppConfig;
import com.lorbeza.com.cn.AppStart;
import com.lorbeza.com.cn.Jobs;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.activity.AddDeviceActivity;
import com.lorbeza.com.cn.activity.AddGatewayActivity;
import com.lorbeza.com.cn.activity.ConfigFailActivity;
import com.lorbeza.com.cn.activity.ConfigSuccessActivity;
import com.lorbeza.com.cn.activity.GatewayUpdateActivity;
import com.lorbeza.com.cn.activity.HomeActivity;
import com.lorbeza.com.cn.adapter.DeviceListAdapter;
import com.lorbeza.com.cn.entity.TDeviceEntity;
import com.lorbeza.com.cn.request.ApiClient;
import com.lorbeza.com.cn.util.SpUtils;
import com.lorbeza.com.cn.view.dialog.GatewayDetailDialog;
import com.lorbeza.com.cn.view.dialog.PasswordDialog;
import com.suke.widget.SwitchButton;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Map;

import standin.gateway.Gateway;

import static com.lorbeza.com.cn.devices.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7, jobs 1-6: the Home tab, adding a gateway and an end device over Bluetooth, the gateway panel and a row's controls; issue 12: retrying a gateway, the first start's push ids. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    /**
     * Every test begins from Jobs.start(). The tests then launch the app themselves with
     * AppStart.launch().
     */
    @Before
    public void setUp() throws Exception {
        Jobs.start();
    }

    /**
     * JUnit runs this after each test, whether it passed or failed, so whatever settle() waits for
     * is over before the next test starts.
     */
    @After
    public void tearDown() throws Exception {
        settle();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void homeShowsTheGatewayItsDevicesAndTheNewestNoticeAndPullingReloads() throws Exception {
        // Two macs: one for the gateway and one for the end device that is saved under it.
        String gwMac = newMac("C9C9"), mac = newMac("D9D9");
        Map<String, Object> gateway = gateway(BOB, "客厅中控", gwMac);
        api(BOB, "/device/save", Map.of("deviceName", "智能浇灌设备", "deviceAlia", "窗台绿萝", "mainType", "1", "subType", "2",
                "mac", mac, "gatewayId", gateway.get("deviceId"), "plantId", "1"));          // 绿萝: 40-70 %, 15-30 ℃
        // The command is saved before the report below, because the report must name this
        // command's id in its done list.
        Map<String, Object> command = (Map<String, Object>) api(BOB, "/command/save",
                Map.of("command", Map.of("code", "15", "deviceId", device(mac).get("deviceId"), "content", "010064")));
        // The report lists the command as done, so the first command slot later shows its time
        // with the green dot. Humidity 20 is below the plant's 40-70 range, and battery 15 is low,
        // which gives the two abnormal readings counted on Home.
        report("{\"mac\":\"" + mac + "\",\"humidity\":20,\"temperature\":23.5,\"battery\":15,\"waterBase\":0,\"done\":[\"" + command.get("id") + "\"]}");

        // The records are seeded before the app launches, so the first load after login already
        // contains them.
        HomeActivity home = Jobs.logIn(AppStart.launch(), BOB, "123456");
        View row = row(home, mac);
        assertEquals("客厅中控", text(home, R.id.gt_name));
        assertEquals("1", text(home, R.id.gt_count));
        assertEquals("2", text(home, R.id.gt_abnormal_count));                 // battery and humidity
        // The check time is relative and may read in minutes, hours or days, so a pattern is
        // matched instead of a fixed text.
        assertTrue(text(home, R.id.check_day), text(home, R.id.check_day).matches("\\d+(分钟前|小时前| 天前)"));
        assertEquals("窗台绿萝", text(row, R.id.alia));
        assertEquals("20", text(row, R.id.tv_humidity));
        assertEquals("(40-70%)", text(row, R.id.tv_humidity_range));
        assertEquals("23.5", text(row, R.id.tv_temperature));
        assertEquals("(15-30℃)", text(row, R.id.tv_temperature_range));
        // The row shows lastRecordTime cut to its first 16 characters (yyyy-MM-dd HH:mm), dropping
        // the seconds.
        assertEquals(((String) device(mac).get("lastRecordTime")).substring(0, 16), text(row, R.id.tv_humi_time));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.iv_online_status).getVisibility());       // recorded just now
        assertEquals(View.INVISIBLE, row.findViewById(R.id.iv_light_control).getVisibility());       // ledEnable unset
        assertEquals(R.drawable.type_ai, icon(row, R.id.iv_manage_type));
        assertEquals(R.drawable.water_base_yes, icon(row, R.id.iv_water_base));
        // A battery of 15 shows battery_20, as 11 does in the last test, while 10 shows
        // battery_10.
        assertEquals(R.drawable.battery_20, icon(row, R.id.battery_view));
        assertEquals("15%", text(row, R.id.battery));
        // The slot shows the command's createTime as hour:minute through hourMinute.
        assertEquals(hourMinute((String) command.get("createTime")), text(row, R.id.tv_cm_first));      // carried out: green
        TextView first = row.findViewById(R.id.tv_cm_first);
        // Position 0 of getCompoundDrawables is the left drawable. Its resource id tells the dot's
        // colour.
        assertEquals(R.drawable.ic_point_green, shadowOf(first.getCompoundDrawables()[0]).getCreatedFromResId());
        assertEquals("--", text(row, R.id.tv_cm_second));
        // The first entry of /notify/list is taken as the newest notice. Its content starts with
        // the device's alias and a full-width colon.
        Object newest = ((List<Map<String, Object>>) api(BOB, "/notify/list", Map.of())).get(0).get("content");
        assertTrue(newest.toString().startsWith("窗台绿萝："));
        // The warning text arrives after the list has loaded, so the test polls for it.
        waitFor(() -> text(home, R.id.tv_warn).equals(newest));

        // The second report carries only a new humidity reading.
        report("{\"mac\":\"" + mac + "\",\"humidity\":55}");
        pull(home);
        // The row is looked up again inside the wait because the pull rebuilds the list.
        waitFor(() -> text(row(home, mac), R.id.tv_humidity).equals("55"));
    }

    @Test
    public void homeShowsTheAddressAndWeatherOfWhereThePhoneIs() throws Exception {
        HomeActivity home = (HomeActivity) AppStart.launch();          // Beijing, set in the pom for the location stand-in
        waitFor(() -> text(home, R.id.tv_temperature).equals("18℃"));
        assertEquals("北京市东城区东长安街", text(home, R.id.tv_city));
        assertEquals(R.drawable.ic_weather_qingtian, icon(home.getWindow().getDecorView(), R.id.iv_weather));
        String[] byName = new String[1];                                // the weather asked by a city's name
        // The callback writes into a one-element array because an anonymous class cannot assign a
        // local variable. The "error" value ends the wait when the request fails.
        ApiClient.queryWeather(home, "key", "上海市", null, new ApiClient.ApiCallback() {
            public void onSuccess(String data) { byName[0] = data; }
            public void onError(VolleyError e) { byName[0] = "error"; }
        });
        waitFor(() -> byName[0] != null);
        // The answer names the city without the 市 of the name that was asked.
        assertTrue(byName[0], byName[0].contains("\"city\":\"上海\""));
    }

    @Test
    public void addGatewayOverBluetoothSavesItAndHomeShowsIt() throws Exception {
        String mac = newMac("C1C2");
        // An older gateway is seeded first, so a switch on Home to the new gateway can be seen.
        gateway(BOB, "旧中控", newMac("C0C0"));
        HomeActivity home = Jobs.logIn(AppStart.launch(), BOB, "123456");
        waitFor(() -> text(home, R.id.gt_name).equals("旧中控"));
        // The gateway reports no end devices, knows the Wi-Fi name and password it accepts, and
        // uses a zero report interval.
        Gateway gw = Gateway.install(home, bleAddress(mac), mac, List.of()).wifi("花园WiFi", "secret-1").reportEvery(Duration.ZERO);
        // The phone is placed on the same Wi-Fi name that the gateway was given.
        onWifi("花园WiFi");
        addMenu(home, R.id.tv_add_controller);
        AddGatewayActivity add = Jobs.next(home, AddGatewayActivity.class);
        Dialog password = passwordAsked();
        assertEquals("正在配置wifi信息", text(add, R.id.notify));
        // The server address reaches the gateway before any password is typed.
        assertEquals(AppConfig.GATEWAY_HOST + ":8084", gw.serverAddress());
        enter(password, "secret-1");
        waitFor(add::isFinishing);
        // After the right password, the gateway has joined the Wi-Fi and started monitoring.
        assertTrue(gw.wifiJoined() && gw.monitoring());
        ConfigSuccessActivity done = Jobs.next(add, ConfigSuccessActivity.class);
        Map<String, Object> saved = device(mac);
        // "2" is the id of the user who logged in above, so the record belongs to that user.
        assertEquals("2", saved.get("userId"));
        assertEquals(bleAddress(mac), saved.get("macBluetooth"));
        done.findViewById(R.id.ok).performClick();
        // After OK, Home switches to the new gateway, which has this default name and no devices
        // yet.
        waitFor(() -> text(home, R.id.gt_name).equals("智能控制设备"));
        assertEquals("0", text(home, R.id.gt_count));
    }

    @Test
    public void addGatewayReachesItsMessagesWhenNoneIsFoundTheSaveFailsOrThePasswordIsRefused() throws Exception {
        String mac = newMac("C5C6");
        HomeActivity home = Jobs.logIn(AppStart.launch(), BOB, "123456");
        onWifi("花园WiFi");
        // Bluetooth is on but no gateway is installed yet, so the first scan can only time out.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        addMenu(home, R.id.tv_add_controller);
        AddGatewayActivity add = Jobs.next(home, AddGatewayActivity.class);
        idle(5 * 60);                                                        // the scan gives up after five minutes
        Dialog hint = ShadowDialog.getLatestDialog();
        // The dialog that appears after the timeout carries the bind hint as its title.
        assertEquals(add.getString(R.string.bind_controller_hint), text(hint.getWindow().getDecorView(), R.id.tv_title));

        Gateway gw = Gateway.install(home, bleAddress(mac), mac, List.of()).wifi("花园WiFi", "secret-1").reportEvery(Duration.ZERO);
        hint.findViewById(R.id.tv_ok).performClick();                       // search again: now it is there
        Dialog password = passwordAsked();
        // With the API down, the save after pairing gets no answer. The finally block brings the
        // API back even when a step fails, so later steps can reach it again.
        apiDown();
        try {
            enter(password, "secret-1");
            // The gateway has taken the Wi-Fi settings. Only the save to the server is left
            // pending.
            waitFor(gw::monitoring);
            idle(5 * 60);                                                    // the save got no answer
            Jobs.next(add, ConfigFailActivity.class);
        } finally {
            apiBack();
        }
        // The failed save left no record for this mac.
        assertNull(device(mac));

        addMenu(home, R.id.tv_add_controller);
        // The second add screen is built by hand from the started intent. This gives a controller,
        // so the screen can be destroyed later.
        ActivityController<AddGatewayActivity> again = Robolectric.buildActivity(AddGatewayActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        // "wrong" is not the password the gateway accepts, so the gateway refuses it and nothing
        // is bound.
        enter(passwordAsked(), "wrong");
        waitFor(again.get()::isFinishing);
        assertEquals("设备绑定失败", ShadowToast.getTextOfLatestToast());
        Jobs.next(again.get(), ConfigFailActivity.class);
        assertNull(device(mac));
        // The screen goes through pause, stop and destroy, like a real exit.
        again.pause().stop().destroy();
        idle(5 * 60);                                                        // its wait for the save ended with it
        // Five minutes after the destroy, no further screen has been started.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void addGatewayRetriedAfterAnEmptyPasswordAsksAgainAndBindsIt() throws Exception {
        String mac = newMac("CDCE");
        HomeActivity home = Jobs.logIn(AppStart.launch(), BOB, "123456");
        Gateway.install(home, bleAddress(mac), mac, List.of()).wifi("花园WiFi", "secret-1").reportEvery(Duration.ZERO);
        onWifi("花园WiFi");
        addMenu(home, R.id.tv_add_controller);
        AddGatewayActivity add = Jobs.next(home, AddGatewayActivity.class);
        Dialog password = passwordAsked();
        // An empty password is refused on the phone with a toast, and the dialog closes without
        // starting a bind.
        enter(password, "");
        assertEquals("请输入WIFI密码", ShadowToast.getTextOfLatestToast());
        // The dialog has been dismissed, so only the title bar's retry can ask for the password
        // again.
        assertTrue(!password.isShowing());
        ViewGroup bar = add.findViewById(R.id.title_bar);
        bar.getChildAt(bar.getChildCount() - 1).performClick();              // 重试
        enter(passwordAsked(), "secret-1");
        waitFor(add::isFinishing);
        // The retried attempt reaches the success screen like a first attempt.
        Jobs.next(add, ConfigSuccessActivity.class);
        assertEquals("2", device(mac).get("userId"));
        assertEquals(2, shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bleAddress(mac))).getBluetoothGatts().size());   // once more for 重试
    }

    @Test
    public void pushIdsOfTheFirstStartReachTheServerForTheUserWhoLogsIn() throws Exception {
        // This user logs in on a first start, so the push ids that the first start stored locally
        // must then be sent for this user.
        Jobs.logIn(AppStart.launch(), CAROL, "123456");   // the first start asks for the permissions, Home opens before the login
        SharedPreferences push = RuntimeEnvironment.getApplication().getSharedPreferences("lorbeza_push", Context.MODE_PRIVATE);
        // Server records of users, keyed by user id. "3" is the user who logged in above.
        Map<String, Map<String, Object>> users = backend("users");
        // The check polls until the server's pushChannelId equals the channel id kept in the
        // lorbeza_push preferences.
        waitFor(() -> push.getString("channelId", "").equals(users.get("3").get("pushChannelId")));
        assertEquals(push.getString("userId:YOUR_PUSH_API_KEY", ""), users.get("3").get("pushUserId"));
    }

    @Test
    public void addEndDeviceThroughTheGatewaySavesItWithTheLocationOnceAndHomeShowsIt() throws Exception {
        String gwMac = newMac("C3C4"), first = newMac("D1D2"), second = newMac("D3D4");
        Map<String, Object> gateway = gateway(BOB, "阳台中控", gwMac);
        HomeActivity home = Jobs.logIn(AppStart.launch(), BOB, "123456");
        waitFor(() -> text(home, R.id.gt_name).equals("阳台中控"));
        // The gateway offers two free end devices, which the two binds below take one after the
        // other.
        Gateway.install(home, bleAddress(gwMac), gwMac, List.of(first, second));

        // The list shows both devices. No drop is simulated for this first bind.
        bind(home, first, 2, null);
        Map<String, Object> saved = device(first);
        assertEquals(gateway.get("deviceId"), saved.get("gatewayId"));
        // The coordinates and city code come from the phone's Beijing location and are stored with
        // the first device.
        assertEquals("39.9087", saved.get("lat"));
        assertEquals("116.3975", saved.get("lon"));
        assertEquals("131", saved.get("cityCode"));
        assertEquals("智能浇灌设备", text(row(home, first), R.id.alia));
        // One device is now counted under the gateway on Home.
        assertEquals("1", text(home, R.id.gt_count));

        bind(home, second, 1, gwMac);                                        // the location went with the first one only
        assertEquals(gateway.get("deviceId"), device(second).get("gatewayId"));
        // The second device is saved under the same gateway but has no latitude.
        assertNull(device(second).get("lat"));
        // The call is made only to find the second device's row on Home.
        row(home, second);
    }

    @Test
    public void addEndDeviceNeedsAGatewayAndSaysWhenNoneIsFoundAndFinishesWithoutALocation() throws Exception {
        HomeActivity carol = Jobs.logIn(AppStart.launch(), CAROL, "123456");
        // This user has no gateway, so the add-device menu only shows a toast.
        addMenu(carol, R.id.tv_add_device);
        assertEquals("请先添加中控设备", ShadowToast.getTextOfLatestToast());

        String gwMac = newMac("C7C8"), only = newMac("D5D6");
        gateway(BOB, "书房中控", gwMac);
        HomeActivity home = Jobs.logIn(AppStart.launch(), BOB, "123456");
        waitFor(() -> text(home, R.id.gt_name).equals("书房中控"));
        // The gateway offers exactly one free device.
        Gateway.install(home, bleAddress(gwMac), gwMac, List.of(only));
        SpUtils.remove(home, "device_location");                             // no fix yet
        bind(home, only, 1, null);
        // With no stored location, the device is saved without latitude.
        assertNull(device(only).get("lat"));

        addMenu(home, R.id.tv_add_device);                                   // the gateway has no free device left
        AddDeviceActivity add = Jobs.next(home, AddDeviceActivity.class);
        // 62 seconds of idle time pass before the not-found toast and notice are checked.
        idle(62);
        assertEquals("未发现设备,请重试", ShadowToast.getTextOfLatestToast());
        assertEquals("未发现设备", text(add, R.id.notify));
    }

    @Test
    public void gatewayPanelListsSwitchesRenamesAndSendsValveAndLightCommands() throws Exception {
        String macA = newMac("CACA"), macB = newMac("CBCB");
        Map<String, Object> a = gateway(BOB, "书房中控A", macA);
        // This device never reports, so gateway A counts it as unconnected.
        api(BOB, "/device/save", Map.of("deviceName", "智能浇灌设备", "mainType", "1", "mac", newMac("DADA"), "gatewayId", a.get("deviceId")));
        // Gateway B is saved last, and Home shows it after login.
        gateway(BOB, "客厅中控B", macB);
        HomeActivity home = Jobs.logIn(AppStart.launch(), BOB, "123456");
        waitFor(() -> text(home, R.id.gt_name).equals("客厅中控B"));

        // The panel lists both gateways.
        GatewayDetailDialog panel = openPanel(home);
        View rowA = gatewayRow(panel, "书房中控A");
        assertEquals("1", text(rowA, R.id.bind_count));
        assertEquals("1", text(rowA, R.id.unconnected_count));                 // never reported
        assertEquals("0", text(rowA, R.id.abnormal_count));
        // Tapping a gateway's name makes it current. The panel closes, and Home shows that gateway
        // and its single device.
        rowA.findViewById(R.id.gt_name).performClick();
        waitFor(() -> "切换成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> text(home, R.id.gt_name).equals("书房中控A") && text(home, R.id.gt_count).equals("1"));
        assertTrue(!panel.isShowing());

        panel = openPanel(home);
        // The edit button on A's row opens the rename screen for A.
        gatewayRow(panel, "书房中控A").findViewById(R.id.tv_edit).performClick();
        GatewayUpdateActivity rename = Jobs.next(home, GatewayUpdateActivity.class);
        ((EditText) rename.findViewById(R.id.et_name)).setText("阳台中控A");
        rename.findViewById(R.id.tv_finish).performClick();
        waitFor(rename::isFinishing);
        assertEquals("配置成功", ShadowToast.getTextOfLatestToast());
        waitFor(() -> text(home, R.id.gt_name).equals("阳台中控A"));

        panel = openPanel(home);
        // A is current now, so every command below is saved against its id.
        Object id = a.get("deviceId");
        assertEquals("阳台中控A", text(panel.getWindow().getDecorView(), R.id.gt_name));
        EditText minutes = panel.findViewById(R.id.et_valve_time);
        SwitchButton water = panel.findViewById(R.id.sb_water), light = panel.findViewById(R.id.sb_light);
        DiscreteSeekBar brightness = panel.findViewById(R.id.brightness);
        // 361 minutes is refused with a toast when the water switch turns on.
        minutes.setText("361");
        water.toggle();
        idle(2);
        assertEquals("开阀时间太长", ShadowToast.getTextOfLatestToast());
        water.toggle();                                                        // off sends nothing
        minutes.setText("99999999999");                                        // more than an int holds
        // The toast count is kept, so the check below proves a new toast appeared and not just
        // that the old one is still the latest.
        int toasts = ShadowToast.shownToastCount();
        water.toggle();
        idle(2);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("开阀时间太长", ShadowToast.getTextOfLatestToast());
        water.toggle();
        // 30 minutes is accepted, and turning water on saves the first command.
        minutes.setText("30");
        water.toggle();
        sent(id, 1);
        brightness.setProgress(80);                                            // light still off: nothing sent
        // Turning the light on sends the brightness that was set while it was off.
        light.toggle();
        sent(id, 2);
        // While the light is on, each brightness change sends a command.
        brightness.setProgress(100);
        sent(id, 3);
        // Turning the light off sends a short command that carries no brightness.
        light.toggle();
        sent(id, 4);
        // The panel's valve and light commands use codes 08 and 09, and they are stored in the
        // order they were sent.
        assertEquals(List.of("08 01012c", "09 01508ca0", "09 01648ca0", "09 00"), commands(id));
    }

    @Test
    public void rowControlsSaveLightAndValveCommandsThatShowAmongTheRowsCommands() throws Exception {
        String gwMac = newMac("CCCC"), mac = newMac("DCDC");
        Map<String, Object> gateway = gateway(BOB, "厨房中控", gwMac);
        api(BOB, "/device/save", Map.of("deviceName", "智能浇灌设备", "mainType", "1", "subType", "2", "mac", mac,
                "gatewayId", gateway.get("deviceId")));
        Object id = device(mac).get("deviceId");
        HomeActivity home = Jobs.logIn(AppStart.launch(), BOB, "123456");
        View row = row(home, mac);
        // No command has been saved for this device yet, so the first slot shows the placeholder.
        assertEquals("--", text(row, R.id.tv_cm_first));
        row.findViewById(R.id.content).performClick();                        // opens the row's controls
        EditText minutes = row.findViewById(R.id.et_time_valve);
        DiscreteSeekBar brightness = row.findViewById(R.id.brightness);
        SwitchButton light = row.findViewById(R.id.sb_light);
        minutes.setText("361");
        // The row's OK checks the minutes, and 361 is refused with a toast.
        row.findViewById(R.id.ok).performClick();
        assertEquals("开阀时间太长", ShadowToast.getTextOfLatestToast());
        minutes.setText("99999999999");                                        // more than an int holds
        int toasts = ShadowToast.shownToastCount();
        row.findViewById(R.id.ok).performClick();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("开阀时间太长", ShadowToast.getTextOfLatestToast());
        brightness.setProgress(40);                                            // light off: kept, not sent
        // Turning the light on sends the brightness that was kept while the light was off.
        light.toggle();
        sent(id, 1);
        // Each saved row command ends with a success toast.
        waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        brightness.setProgress(60);
        sent(id, 2);
        light.toggle();
        sent(id, 3);
        minutes.setText("15");
        // 15 minutes passes the check, so OK saves a valve command.
        row.findViewById(R.id.ok).performClick();
        sent(id, 4);
        // Row commands use codes 16 and 15, unlike the panel's 08 and 09.
        assertEquals(List.of("16 0128", "16 013c", "16 00", "15 010096"), commands(id));

        pull(home);
        // Inserting each time at index 0 reverses the backend's order, so times.get(0) belongs to
        // the last matching entry.
        List<String> times = new java.util.ArrayList<>();
        List<Map<String, Object>> saved = backend("commands");
        // The loop holds backend()'s lock while it reads the list, which keeps other holders of
        // that lock out during the read.
        synchronized (backend()) {
            for (Map<String, Object> c : saved) if (id.equals(c.get("deviceId"))) times.add(0, hourMinute((String) c.get("createTime")));
        }
        // After the pull, the three slots show the first three times of that reversed list.
        waitFor(() -> text(row(home, mac), R.id.tv_cm_first).equals(times.get(0)));
        View shown = row(home, mac);
        assertEquals(times.get(1), text(shown, R.id.tv_cm_second));
        assertEquals(times.get(2), text(shown, R.id.tv_cm_third));
    }

    @Test
    public void rowsShowReadingsBatteryModeAndOnlineStateByTheirRules() throws Exception {
        // No login is needed here: rows are built directly by the adapter from JSON, without the
        // server.
        HomeActivity home = (HomeActivity) AppStart.launch();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 25 hours ago, for a device with no record for over a day. The next line is one hour ago,
        // for a recent record.
        String dayOld = format.format(new Date(System.currentTimeMillis() - 25 * 3600_000L));
        String hourOld = format.format(new Date(System.currentTimeMillis() - 3600_000L));
        // temperature '-15' shows as -1.5. manage 1 gives the timed icon, ledEnable 0 shows the
        // light-control mark, and waterBaseEnable 1 shows water_base_no.
        View row = shownAs(home, "{deviceName:'智能浇灌设备',temperature:'-15',batteryQuantity:'10',lastRecordTime:'" + dayOld
                + "',manage:1,ledEnable:0,waterBaseEnable:1}");
        assertEquals("智能浇灌设备", text(row, R.id.alia));                   // no alias: the device's name
        assertEquals("(0-0%)", text(row, R.id.tv_humidity_range));          // no plant: no ranges
        assertEquals("-1.5", text(row, R.id.tv_temperature));               // tenths of a degree
        assertEquals("(0-0℃)", text(row, R.id.tv_temperature_range));
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_online_status).getVisibility());     // a day without records
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_light_control).getVisibility());
        assertEquals(R.drawable.type_dingshi, icon(row, R.id.iv_manage_type));
        assertEquals(R.drawable.water_base_no, icon(row, R.id.iv_water_base));
        assertEquals(R.drawable.battery_10, icon(row, R.id.battery_view));
        assertEquals("--", text(row, R.id.tv_cm_first));
        // An alias takes the place of the name. manage 2 gives the monitor icon, ledEnable 1 hides
        // the light mark, and a record one hour old hides the offline mark.
        row = shownAs(home, "{deviceAlia:'窗台',batteryQuantity:'11',lastRecordTime:'" + hourOld + "',manage:2,ledEnable:1}");
        assertEquals("窗台", text(row, R.id.alia));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.iv_online_status).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.iv_light_control).getVisibility());
        assertEquals(R.drawable.type_monitor, icon(row, R.id.iv_manage_type));
        assertEquals(R.drawable.battery_20, icon(row, R.id.battery_view));
        // Without lastRecordTime the offline mark shows. A battery of 100 gives battery_100.
        row = shownAs(home, "{manage:0,batteryQuantity:'100'}");
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_online_status).getVisibility());     // never recorded
        assertEquals(R.drawable.battery_100, icon(row, R.id.battery_view));
        // Without batteryQuantity the text is "--%".
        assertEquals("--%", text(shownAs(home, "{manage:0}"), R.id.battery));
    }

    /** The Home list's row for a device as the server would send it. */
    private static View shownAs(HomeActivity home, String json) {
        // Gson reads the JSON leniently, so the single-quoted and unquoted keys used by the tests
        // parse.
        List<TDeviceEntity> one = List.of(new Gson().fromJson(json, TDeviceEntity.class));
        // A null convertView makes the adapter inflate a fresh row. The Home list is passed as the
        // parent.
        return new DeviceListAdapter(home, one).getView(0, null, home.findViewById(R.id.listview));
    }

    /** Adds an end device from Home's menu: the gateway's list shows `count` devices, the one with this mac is bound;
     *  with a gateway's mac, its link drops first and comes back at once, and a tap before it has found its services sends nothing. */
    private static void bind(HomeActivity home, String mac, int count, String drops) throws Exception {
        // Each call opens a new add screen from Home's menu.
        addMenu(home, R.id.tv_add_device);
        AddDeviceActivity add = Jobs.next(home, AddDeviceActivity.class);
        ListView found = add.findViewById(R.id.listview);
        // The test waits until the scan lists exactly the expected number of devices. Children
        // exist only after populateItems lays them out.
        waitFor(() -> found.getCount() == count);
        shadowOf(found).populateItems();
        View item = null;
        // The item whose shown name equals the mac, ignoring case, is picked.
        for (int i = 0; i < found.getChildCount(); i++) if (text(found.getChildAt(i), R.id.bt_name).equalsIgnoreCase(mac)) item = found.getChildAt(i);
        if (drops != null) {
            // The test disconnects the gateway's newest GATT link, then runs main-looper tasks one
            // at a time until a new link is opened. This stops right after the reconnect, before
            // the link's services are found.
            BluetoothDevice gw = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bleAddress(drops));
            int links = shadowOf(gw).getBluetoothGatts().size();
            shadowOf(shadowOf(gw).getBluetoothGatts().get(links - 1)).notifyDisconnection(gw.getAddress());
            while (shadowOf(gw).getBluetoothGatts().size() == links) shadowOf(Looper.getMainLooper()).runOneTask();
            // This tap arrives before the services are found. A second of idle time follows before
            // the real tap.
            item.findViewById(R.id.bind).performClick();
            idle(1);
        }
        // The real tap, which must bind the device and finish the screen with the success screen.
        item.findViewById(R.id.bind).performClick();
        waitFor(add::isFinishing);
        Jobs.next(add, ConfigSuccessActivity.class).findViewById(R.id.ok).performClick();
    }

    private static Dialog passwordAsked() throws Exception {
        // The test polls until the latest dialog is a PasswordDialog that is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PasswordDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void enter(Dialog password, String text) {
        ((EditText) password.findViewById(R.id.et_pass)).setText(text);
        // OK submits whatever was typed, an empty text included.
        password.findViewById(R.id.ok).performClick();
    }

    private static GatewayDetailDialog openPanel(HomeActivity home) throws Exception {
        // Tapping the controller area opens the gateway panel as the latest dialog.
        home.findViewById(R.id.controller).performClick();
        GatewayDetailDialog panel = (GatewayDetailDialog) ShadowDialog.getLatestDialog();
        ListView list = panel.findViewById(R.id.listview);
        // Every caller has two gateways, so the test waits for both rows before laying them out.
        waitFor(() -> list.getCount() >= 2);
        shadowOf(list).populateItems();
        return panel;
    }

    private static View gatewayRow(GatewayDetailDialog panel, String name) {
        ListView list = panel.findViewById(R.id.listview);
        // The first row whose gateway name matches is returned. With no match, the test fails with
        // an AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) if (text(list.getChildAt(i), R.id.gt_name).equals(name)) return list.getChildAt(i);
        throw new AssertionError("no gateway " + name);
    }

    private static int icon(View in, int id) {
        // The result is the resource id the ImageView's drawable was created from, for comparing
        // with R.drawable ids.
        return shadowOf(((ImageView) in.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** "yyyy-MM-dd HH:mm:ss" as the row's command times show it. */
    private static String hourMinute(String time) {
        // For a time part of 09:05:33, parseInt("09") gives 9 and the result is "9:05". The hour
        // loses its leading zero and the minute keeps it.
        return Integer.parseInt(time.substring(11, 13)) + ":" + time.substring(14, 16);
    }
}
