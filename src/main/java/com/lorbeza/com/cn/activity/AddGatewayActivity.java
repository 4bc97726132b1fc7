/*
 * Finds a nearby gateway over Bluetooth LE, registers it with the server, and configures it over a
 * GATT connection until it is saved as a device or the flow fails. A scan passes the first device
 * whose name matches to the handler, which asks the server to bind it; the GATT connection is then
 * opened, notifications are enabled and an address command is written. Replies are forwarded to
 * CommandParser, which calls back onStatusReport, onAlarmReport and onGatewayResult; these send
 * further commands, collect the WiFi password and save the device. Bluetooth callbacks only set
 * shared fields and post numbered messages, so UI work and state changes run on the handler's
 * thread. Messages 104 and 105 end the screen by opening the success or failure activity.
 */
package com.lorbeza.com.cn.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorbeza.com.cn.AppConfig;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.request.ApiClient;
import com.lorbeza.com.cn.entity.DeviceSaveRequestBody;
import com.lorbeza.com.cn.entity.GatewayBindRequestBody;
import com.lorbeza.com.cn.entity.ResponseObject;
import com.lorbeza.com.cn.entity.TDeviceEntity;
import com.lorbeza.com.cn.entity.UsersVO;
import com.lorbeza.com.cn.f.protocol.parser.CommandParser;
import com.lorbeza.com.cn.util.AppUtils;
import com.lorbeza.com.cn.util.CommandEncoder;
import com.lorbeza.com.cn.util.HexUtil;
import com.lorbeza.com.cn.util.Logger;
import com.lorbeza.com.cn.util.ToastUtils;
import com.lorbeza.com.cn.util.UserUtils;
import com.lorbeza.com.cn.view.TitleBar;
import com.lorbeza.com.cn.view.dialog.ConfirmDialog;
import com.lorbeza.com.cn.view.dialog.PasswordDialog;

import java.util.List;
import java.util.UUID;

import org.json.JSONException;

/**
 * 添加控制器
 */

public class AddGatewayActivity extends BasicActivity implements CommandParser.GatewayListener {

    private static final String TAG = AddGatewayActivity.class.getSimpleName();

    private TitleBar titleBar;
    private ProgressBar progressBar;
    private TextView notifyText;

    private PasswordDialog wifiPasswordDialog;
    private ConfirmDialog bindWarningDialog;
    private ConfirmDialog bindHintDialog;
    /**
     * Fetched from the adapter each time a scan starts; releaseBluetooth stops it and clears it.
     */
    private BluetoothLeScanner bluetoothLeScanner;
    /**
     * Taken once when the activity is constructed; releaseBluetooth sets it to null, so later scan
     * code must not run after release.
     */
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Limits a scan to five minutes and polls once a second for the conditions that end it early.
     */
    private CountDownTimer scanTimer;
    /**
     * Started when a status report arrives; if the device is not saved within five minutes it
     * posts the failure message 105.
     */
    private CountDownTimer saveTimer;
    /**
     * The first scanned device whose name matches; null means no gateway has been found yet, and
     * several callbacks do nothing while it is null.
     */
    private BluetoothDevice targetDevice = null;
    /**
     * Non-null while a GATT connection exists or is being opened; connectGatt opens a new one only
     * when this is null.
     */
    private BluetoothGatt bluetoothGatt;

    /**
     * True from scan start until message 106 or the scan timer ends; it blocks a second scan from
     * starting while one runs.
     */
    private boolean scanning = false;
    private boolean connected = false;
    /**
     * Set once services are discovered; sendCommand drops commands until it is true.
     */
    private boolean servicesReady = false;
    /**
     * Set first in onDestroy so that late callbacks, posted messages and dialogs skip their work
     * after the screen is gone.
     */
    private boolean destroyed = false;
    /**
     * Written on the GATT callback thread just before message 101 is posted; the handler reads it
     * to choose a branch.
     */
    private int connectionState = -1;

    /**
     * Created with no Looper argument, so it runs on the thread that builds the activity;
     * Bluetooth callbacks post here so that views and dialogs are touched only on that thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 101://连接状态变化
                    // Service discovery starts only after the connection is reported, because
                    // discoverServices needs a connected GATT.
                    if(BluetoothProfile.STATE_CONNECTED == connectionState){
                        connected = true;
                        notifyText.setText("设备连接成功");
                        ToastUtils.show(AddGatewayActivity.this, "蓝牙连接成功");
                        Logger.i(TAG, "蓝牙连接成功: " + bluetoothGatt.getDevice().getName() + ":" + bluetoothGatt.getDevice().getAddress());
                        if (bluetoothGatt != null) {
                            bluetoothGatt.discoverServices();
                        }
                    }else if(BluetoothProfile.STATE_CONNECTING == connectionState){
                        Logger.i(TAG, "蓝牙正在连接: " + bluetoothGatt.getDevice().getName() + ":" + bluetoothGatt.getDevice().getAddress());
                        ToastUtils.show(AddGatewayActivity.this, "蓝牙正在连接");
                    }else if(BluetoothProfile.STATE_DISCONNECTING == connectionState){
                        Logger.i(TAG, "蓝牙正在断开连接: " + bluetoothGatt.getDevice().getName() + ":" + bluetoothGatt.getDevice().getAddress());
                        ToastUtils.show(AddGatewayActivity.this, "蓝牙正在断开连接");
                    }else if(BluetoothProfile.STATE_DISCONNECTED == connectionState){
                        Logger.i(TAG, "蓝牙未连接或连接断开: ");
                        connected = false;
                        ToastUtils.show(AddGatewayActivity.this, "蓝牙连接断开");
                        servicesReady = false;
                        if (bluetoothGatt != null) {
                            bluetoothGatt.close();
                            bluetoothGatt = null;
                        }
                    }
                    break;
                case 102://收到蓝牙数据
                    if(msg.obj != null){
                        // The payload is the hex string built in onCharacteristicChanged; the
                        // parser answers through this activity's GatewayListener methods.
                        CommandParser.getInstance().parse(msg.obj.toString());
                    }

                    break;
                case 103://开始绑定
                    notifyText.setText("正在绑定设备");
                    if(targetDevice != null){
                        // Writes the configured gateway host and port to the device; sendCommand
                        // drops it if services are not ready yet.
                        String command = CommandEncoder.buildAddressCommand(AppConfig.GATEWAY_HOST, AppConfig.GATEWAY_PORT);
                        sendCommand(command);
                    }
                    break;

                case 104://绑定成功
                    notifyText.setText("绑定成功");
                    // Both 104 and 105 finish this activity, so each result screen replaces it
                    // rather than stacking on top of it.
                    Intent intent = new Intent(AddGatewayActivity.this, ConfigSuccessActivity.class);
                    startActivity(intent);
                    finish();
                    break;

                case 105://绑定失败
                    notifyText.setText("绑定失败");
                    Intent failIntent = new Intent(AddGatewayActivity.this, ConfigFailActivity.class);
                    startActivity(failIntent);
                    finish();
                    break;

                case 106://蓝牙地址返回成功
                    // Skipped after onDestroy so that a scan result that arrives late does not
                    // start a server request.
                    if (!destroyed) {
                        // Clearing the flag lets the scan timer's next tick stop the scan within
                        // about one second.
                        scanning = false;
                        String bluetoothMac = (String)msg.obj;
                        if(!TextUtils.isEmpty(bluetoothMac)){
                            // Type 0 is passed to the server with the Bluetooth address of the
                            // matched device.
                            bindGateway(AddGatewayActivity.this, bluetoothMac, 0);//绑定网关
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_gateway);
        setStatusBarColor(this, R.color.gray);

        initViews();
    }

    private void initViews(){
        progressBar = findViewById(R.id.progressbar);
        notifyText = findViewById(R.id.notify);

        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(getResources().getString(R.string.controller_bind));
        // The right side of the title bar acts as a retry button that starts a new scan.
        titleBar.setRightIconVisibility(true);
        titleBar.setRightText(getResources().getString(R.string.retry));
        titleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanDevices();
            }
        });

        // The listener is registered before scanning so that replies parsed later reach this
        // activity.
        CommandParser.getInstance().setGatewayListener(this);

        scanDevices();
    }

    /**
     * Converts a hex string to bytes and writes it to characteristic fff2 of service fff0; without
     * a GATT or before discovery the command is only logged and lost.
     */
    public void sendCommand(String hexCmd) {
        if (bluetoothGatt != null && servicesReady) {
            BluetoothGattService service = bluetoothGatt.getService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"));
            BluetoothGattCharacteristic characteristics = service.getCharacteristic(UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"));
            characteristics.setValue(HexUtil.hexToBytes(hexCmd));
            // Only the request is issued here; the result is reported later in
            // onCharacteristicWrite.
            bluetoothGatt.writeCharacteristic(characteristics);
            Logger.i(TAG, "命令发送成功");
         } else {
            Logger.i(TAG, "命令发送失败");
        }
    }

    private void scanDevices() {

        // Without the Bluetooth permission, the permissions are requested and the method returns
        // without scanning, so a scan needs the retry button or the hint dialog to run again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED){
            // 没有权限 申请权限 (requestPermissions 一次申请多个权限)
            if (shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH)) {
                ToastUtils.show(this, "请允许蓝牙权限");
            }
            requestPermissions(new String[]{
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN
            }, 1);
            return;
        }

        // A second call during a scan is ignored, so repeated taps on retry do not start parallel
        // scans or timers.
        if(scanning){
            Logger.w(TAG, "@@@@@ 蓝牙正在扫描 @@@@@");
            return;
        }

        // Any earlier connection is dropped before a new search begins.
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
        }
        Logger.w(TAG, "@@@@@ 开始搜索设备 @@@@@");
        notifyText.setText(getResources().getString(R.string.controller_connect));
        if (bluetoothAdapter.isEnabled()) {
            // The old target is cleared so the scan callback will accept a newly found device.
            targetDevice = null;
            scanning = true;
            bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
            // Low-latency mode scans at the highest duty cycle, so results arrive quickly at the
            // cost of power.
            ScanSettings.Builder builder = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);    //高功耗
            // Callback type and match mode exist only from API 23, so they are set only there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                builder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
                builder.setMatchMode(ScanSettings.MATCH_MODE_STICKY);// 靠近时才扫描到
            }

            // A report delay of 0 asks for each result at once instead of batched results.
            if (bluetoothAdapter.isOffloadedScanBatchingSupported()) {
                builder.setReportDelay(0L);
            }

            ScanSettings settings = builder.build();

            // With a null filter list every advertisement is reported; the name check happens in
            // the scan callback.
            bluetoothLeScanner.startScan(null, settings, scanCallback);
            // 5*60*1000 = 300000 ms total with a tick every 1000 ms, so the early-exit checks run
            // once a second.
            scanTimer = new CountDownTimer(5*60*1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    Logger.w(TAG, "扫描倒计时：" + millisUntilFinished);
                    // If Bluetooth is turned off mid-scan, the scan ends on the next tick rather
                    // than waiting out the five minutes.
                    if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
                        onFinish();
                        return;
                    }
                    // Message 106 clears scanning once a device is matched, so the next tick ends
                    // the scan.
                    if (!scanning){ //返回蓝牙地址，停止扫描
                        onFinish();
                    }
                }

                @Override
                public void onFinish() {
                    // cancel comes first because onFinish is also called by hand from onTick; this
                    // stops the timer from firing again.
                    cancel();
                    scanning = false;
                    if (bluetoothLeScanner != null) {
                        bluetoothLeScanner.stopScan(scanCallback);
                        Logger.w(TAG, "@@@@@已停止搜索设备@@@@@");
                    }
                    // A scan that ends with no device matched shows the hint dialog, whose confirm
                    // button scans again.
                    if(targetDevice == null){ //没搜索到网关设备
                        showBindHintDialog();
                    }
                }
            };
            scanTimer.start();

        } else {
            Intent intentBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Request code 1 returns to onActivityResult, which scans again if the user turned
            // Bluetooth on.
            startActivityForResult(intentBluetooth, 1);//弹框让用户决定是否打开蓝牙
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Only a successful enable request restarts the scan; a refusal ends the flow
                // through message 105.
                if (RESULT_OK == resultCode) {
                    scanDevices();
                } else {
                    ToastUtils.show(this, "没有蓝牙权限，无法查找设备");
                    handler.sendEmptyMessage(105);
                }
                break;

            default:
                break;
        }
    }

    private void showBindHintDialog(){
        // Built once and reused, so repeated empty scans show the same dialog and do not stack new
        // ones.
        if(bindHintDialog == null){
            bindHintDialog = new ConfirmDialog(this,
                    getResources().getString(R.string.bind_controller_hint), false);
            bindHintDialog.setListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    scanDevices();
                }
                @Override
                public void onCancel() {
                }
            });
        }

        // Skipped if the dialog is already visible or the activity is destroyed, since showing it
        // on a destroyed activity is not allowed.
        if(!bindHintDialog.isShowing() && !destroyed)
            bindHintDialog.show();

    }


    /**
     * Shown when the server does not return status 200 for the bind; the user can still connect to
     * the device or give up.
     */
    private void showBindWarningDialog(){
        if(bindWarningDialog == null){
            bindWarningDialog = new ConfirmDialog(this,
                     getResources().getString(R.string.device_bind_warning), false);
            bindWarningDialog.setListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // Confirming continues exactly as a successful bind would, by opening the GATT
                    // connection.
                    connectGatt();
                }
                @Override
                public void onCancel() {
                    // Cancelling stops the scan timer and the scan before releasing Bluetooth and
                    // closing the screen.
                    if(scanTimer != null){
                        scanTimer.cancel();
                    }
                    if (bluetoothLeScanner != null) {
                        bluetoothLeScanner.stopScan(scanCallback);
                    }
                    releaseBluetooth();
                    finish();
                }
            });
        }

        if(!bindWarningDialog.isShowing() && !destroyed)
            bindWarningDialog.show();

    }

    /**
     * Called by CommandParser for a status report; it answers with a switch-on command and starts
     * the five-minute save timer.
     */
    @Override
    public void onStatusReport(String sensorData) {

        if(destroyed){
            return;
        }
        // Reports that arrive before a device has been matched are ignored.
        if(targetDevice == null){
            return;

        }else{

            String command =  CommandEncoder.buildSwitchCommand(true);
            sendCommand(command);

            // Ended by saveDevice through saveTimer.cancel; if neither save result arrives in
            // 300000 ms, onFinish sends the failure message.
            saveTimer = new CountDownTimer(5*60*1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    handler.sendEmptyMessage(105);
                }
            };
            saveTimer.start();

        }

    }

    /**
     * Called by CommandParser with an alarm code; "01" leads to WiFi setup, and any other value
     * ends the flow as a failure.
     */
    @Override
    public void onAlarmReport(String alarmData) {

        if(destroyed){
            return;
        }
        if(alarmData.equals("01")){
            notifyText.setText("正在配置wifi信息");
            final WifiInfo wifiInfo = AppUtils.getWifiInfo(this);
            // A phone that is not on WiFi has no network name to send, so the flow fails at once.
            if (!AppUtils.isWifiConnected(this)) {//WiFi没有连接
                ToastUtils.show(this, "请连接wifi");
                handler.sendEmptyMessage(105);
            } else {

                System.out.println("WIFI SSID: " + wifiInfo.getSSID());

                // Built once; the listener captures the WifiInfo read on the first report, and
                // later reports reuse that dialog.
                if (wifiPasswordDialog == null) {
                    wifiPasswordDialog = new PasswordDialog(this);
                    wifiPasswordDialog.setListener(new PasswordDialog.PasswordListener() {
                        @Override
                        public void onConfirm(String password) {
                            // An empty password only shows a hint and keeps the flow waiting, so
                            // no pairing command is sent.
                            if (!TextUtils.isEmpty(password)) {
                                String wifiName = wifiInfo.getSSID();
                                // Android reports a UTF-8 SSID wrapped in double quotes; for
                                // example "\"Home\"" loses its first character and then its last,
                                // leaving Home.
                                if (!TextUtils.isEmpty(wifiName) && wifiName.startsWith("\"")) {
                                    wifiName = wifiName.substring(1, wifiName.length());
                                }

                                //去掉wifi名称双引号
                                if (!TextUtils.isEmpty(wifiName) && wifiName.endsWith("\"")) {
                                    wifiName = wifiName.substring(0, wifiName.length() - 1);
                                }

                                // Sends the cleaned network name and password to the device over
                                // the GATT write path.
                                String command =  CommandEncoder.buildPairCommand(wifiName, password);
                                sendCommand(command);

                            } else {
                                ToastUtils.show(AddGatewayActivity.this, "请输入WIFI密码");

                            }
                        }

                        @Override
                        public void onCancel() {
                            // Closing the dialog without a password ends the flow, because the
                            // device cannot reach the network.
                            ToastUtils.show(AddGatewayActivity.this, "必须输入wifi信息");
                            handler.sendEmptyMessage(105);
                        }
                    });
                }

                wifiPasswordDialog.show();

            }
        }else{
            notifyText.setText("服务器信息配置失败,请重试");
            handler.sendEmptyMessage(105);

        }

    }

    /**
     * Called by CommandParser with the gateway's result and its MAC address; status "01" saves the
     * device, and anything else fails.
     */
    @Override
    public void onGatewayResult(String gatewayStatus, String mac) {

        if(destroyed){
            return;
        }

        if(gatewayStatus.equals("01")){

            notifyText.setText("正在配置设备,请稍后...");
            TDeviceEntity deviceEntity = new TDeviceEntity();
            // The Bluetooth address comes from the scanned device, while the MAC saved below is
            // the one in the device's reply.
            deviceEntity.setMacBluetooth(targetDevice.getAddress());
            deviceEntity.setMainType(0);
            // The device is saved with main type 0 and sub type 3, with only the WiFi flag set to
            // 1.
            deviceEntity.setSubType(3);
            deviceEntity.setLedEnable(0);
            deviceEntity.setWaterEnable(0);
            deviceEntity.setWifiEnable(1);
            deviceEntity.setDeviceName("智能控制设备");
            deviceEntity.setMac(mac);
            saveDevice(this, deviceEntity); //保存设备到服务器

        }else{

            ToastUtils.show(this, "设备绑定失败");
            handler.sendEmptyMessage(105);
        }

    }

    /**
     * 绑定网关
     * @param bluetoothMac
     */
    private void bindGateway(final Context context, String bluetoothMac, Integer type){
            // Sends the scanned Bluetooth address, the type and, if a user is stored, that user's
            // id to the server's bind call.
            GatewayBindRequestBody requestBody = new GatewayBindRequestBody();
            requestBody.bluetoothMac = bluetoothMac;
            requestBody.type = type;
            UsersVO usersVO = UserUtils.getUser(context);
            if(usersVO != null){
                requestBody.userId = usersVO.getUserId();
            }
            ApiClient.bindGateway(context, requestBody, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(String response) throws JSONException {

                    Gson gson = new Gson();
                    // The reply body is parsed with Gson, and its own status field, not the HTTP
                    // layer, decides the outcome.
                    ResponseObject responseObject = gson.fromJson(response, ResponseObject.class);
                    int httpcode = responseObject.getStatus();

                    // Status 200 goes straight to the GATT connection; any other status shows the
                    // warning dialog, whose confirm button connects anyway.
                    if(httpcode == 200){ //绑定成功
                        connectGatt();
                    }else{
                        showBindWarningDialog();
                    }
                }
                @Override
                public void onError(VolleyError error) {
                    // A request error only shows a toast; the flow stops there until the user taps
                    // retry.
                    ToastUtils.show(context, "服务端错误");
                }
            });

    }

    //保存智能控制设备,已绑定
    private void saveDevice(final Context context, TDeviceEntity deviceEntity){
        // Copies the entity into the request body, turning each Integer flag into a string; for
        // example sub type 3 becomes "3".
        DeviceSaveRequestBody requestBody = new  DeviceSaveRequestBody();
        requestBody.deviceName = deviceEntity.getDeviceName();
        requestBody.mainType = deviceEntity.getMainType().toString();
        requestBody.subType = deviceEntity.getSubType().toString();
        requestBody.wifiEnable = deviceEntity.getWifiEnable().toString();
        requestBody.waterEnable = deviceEntity.getWaterEnable().toString();
        requestBody.ledEnable = deviceEntity.getLedEnable().toString();
        requestBody.bluetoothMac = deviceEntity.getMacBluetooth();
        requestBody.mac = deviceEntity.getMac();
        UsersVO usersVO = UserUtils.getUser(context);
        if(usersVO != null){
            requestBody.userId = usersVO.getUserId();
        }

        ApiClient.saveDevice(context, requestBody, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) throws JSONException {

                Gson gson = new Gson();
                ResponseObject responseObject = gson.fromJson(response, ResponseObject.class);
                int httpcode = responseObject.getStatus();
                // On success the save timer is cancelled first so it cannot post 105 after 104 has
                // opened the success screen.
                if(httpcode == 200){ //保存设备成功
                    Logger.i(TAG, "@@@@@ device save success @@@@@");
                    saveTimer.cancel();
                    handler.sendEmptyMessage(104);
                }else {
                    Logger.i(TAG, "@@@@@ device save fail @@@@@");
                    handler.sendEmptyMessage(105);
                }

            }

            @Override
            public void onError(VolleyError error) {
                Logger.i(TAG, "@@@@@ device save fail @@@@@");
                // A request error also cancels the timer and ends the flow through message 105.
                saveTimer.cancel();
                handler.sendEmptyMessage(105);
            }
        });

    }

    /**
     * Keeps only the first device whose name is non-empty and starts with the expected prefix;
     * every other result is just logged.
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();

            Logger.i(TAG, "监测到设备: " + device.getName() + " 地址：" + device.getAddress());
            // The targetDevice null check means later results for the same or another matching
            // device are ignored until a new scan clears it.
            if(targetDevice == null && !TextUtils.isEmpty(device.getName())  && device.getName().startsWith("MForest01 Control")){
                targetDevice = device;

                // The address is handed to the handler, which stops the scan and starts the server
                // bind on its own thread.
                Message msg = new Message();
                msg.what = 106;
                msg.obj = targetDevice.getAddress();
                handler.sendMessage(msg);

            }

        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            Logger.i(AddGatewayActivity.this, TAG, "蓝牙扫描错误: " + errorCode);
        }
    };

    /**
     * Opens a connection only when a device is known and none exists, so repeated calls from the
     * dialog, the bind reply or the reconnect path do not create a second GATT.
     */
    private void connectGatt(){
        if(targetDevice != null && bluetoothGatt == null){
            bluetoothGatt = targetDevice.connectGatt(this, false, gattCallback);
        }
    }

    /**
     * Cancels both timers, stops the scan, cancels classic discovery and disconnects any GATT, and
     * clears targetDevice so the disconnect callback does not reconnect.
     */
    private void releaseBluetooth(){
        if(scanTimer != null){
            scanTimer.cancel();
        }
        if(saveTimer != null){
            saveTimer.cancel();
        }
        if(bluetoothLeScanner != null){
            bluetoothLeScanner.stopScan(scanCallback);
            bluetoothLeScanner = null;
        }
        if(bluetoothAdapter != null){
            bluetoothAdapter.cancelDiscovery();
            bluetoothAdapter = null;
        }
        if(bluetoothGatt != null){
            bluetoothGatt.disconnect();
            targetDevice = null;
        }
    }

    /**
     * Runs on the Bluetooth stack's thread; it changes only shared fields and posts messages to
     * the handler for anything that touches the UI.
     */
    public BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // On a disconnect the old GATT is closed and cleared, and connectGatt reconnects as
            // long as targetDevice is still set.
            if(newState == BluetoothProfile.STATE_DISCONNECTED){
                if(bluetoothGatt != null){
                    bluetoothGatt.close();
                    bluetoothGatt = null;
                }
                connectGatt();
            }else{
                // Other states are stored first, because the handler reads connectionState when
                // message 101 arrives.
                connectionState = newState;
                handler.sendEmptyMessage(101);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Set before notifications are enabled so that sendCommand accepts writes from
                // here on.
                servicesReady = true;
                Log.d(TAG, "onServicesDiscovered: 发现服务 : " + status);
                BluetoothGattService gattService = gatt.getService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"));
                // Notifications are enabled on fff1, the characteristic the device replies on,
                // while commands are written to fff2.
                BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"));
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                if (gatt.setCharacteristicNotification(characteristic, true)) {
                    for (BluetoothGattDescriptor descriptor : characteristic.getDescriptors()) {
                        // Each descriptor of the characteristic is set to the indication value and
                        // written, so the device pushes replies that arrive in
                        // onCharacteristicChanged.
                        if (descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE)) {
                            gatt.writeDescriptor(descriptor);
                            Log.d(TAG, "startReadWrite: 监听读写数据");
                        }
                    }
                }
                // The address command follows one second later, after the descriptor writes have
                // been issued.
                handler.sendEmptyMessageDelayed(103, 1000);
            }else if(status == BluetoothGatt.GATT_FAILURE){
                servicesReady = false;
            }

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Logger.i(TAG, "onCharacteristicRead: " + HexUtil.bytesToHex(characteristic.getValue()));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Logger.i(TAG, "onCharacteristicWrite: " + status);

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (characteristic.getValue() != null) {
                String data = HexUtil.bytesToHex(characteristic.getValue());
                // Only data whose hex form starts with the checked prefix is forwarded to the
                // parser; anything else is logged and dropped.
                if(data.startsWith("7575")){    //中继设备返回
                    Logger.i(TAG, "蓝牙收到消息: " + data);
                    Message message = Message.obtain();
                    message.what =  102;
                    message.obj = data;
                    handler.sendMessage(message);
                }else{

                    Logger.i(TAG, "蓝牙收到非法消息: " + data);
                }

            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
        }
    };

    @Override
    protected void onDestroy() {
        // The flag is set before release so that callbacks and posted messages arriving during
        // teardown skip their work.
        destroyed = true;
        releaseBluetooth();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Finishes directly; Bluetooth is released in onDestroy, not here.
        finish();
    }

}
