/*
 * Binds a sub-device through a Bluetooth LE gateway. It scans for a gateway whose advertised name
 * has a fixed prefix and connects over GATT only when that device's address matches the gateway
 * passed in the intent. It then turns on notifications from characteristic fff1 and writes hex
 * commands to fff2. Notifications are posted as handler message 102 and passed to CommandParser,
 * which calls back onMacList with candidate MACs and onDeviceResult with the bind outcome. A
 * successful bind is saved to the server, sometimes followed by a one-time location upload, and
 * ends on the success or failure page through messages 105 and 106.
 */
package com.lorbeza.com.cn.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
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
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.adapter.EndpointListAdapter;
import com.lorbeza.com.cn.request.ApiClient;
import com.lorbeza.com.cn.entity.DeviceLocationRequestBody;
import com.lorbeza.com.cn.entity.DeviceSaveRequestBody;
import com.lorbeza.com.cn.entity.ResponseObject;
import com.lorbeza.com.cn.entity.TDeviceEntity;
import com.lorbeza.com.cn.f.protocol.parser.CommandParser;
import com.lorbeza.com.cn.util.Logger;
import com.lorbeza.com.cn.util.SpUtils;
import com.lorbeza.com.cn.util.ToastUtils;
import com.lorbeza.com.cn.util.CommandEncoder;
import com.lorbeza.com.cn.util.HexUtil;
import com.lorbeza.com.cn.view.TitleBar;
import com.lorbeza.com.cn.view.dialog.ConfirmDialog;
import com.lorbeza.com.cn.view.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;

/**
 * 添加设备
 */
public class AddDeviceActivity extends BasicActivity implements EndpointListAdapter.OnEndpointClickListener, CommandParser.DeviceListener {
    private static final String logTag = AddDeviceActivity.class.getSimpleName();
    // 系统蓝牙管理器
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    // 主控设备蓝牙
    private BluetoothDevice bluetoothDevice = null;
    // 蓝牙设备扫描器
    private BluetoothLeScanner bleScanner = bluetoothAdapter.getBluetoothLeScanner();
    // GATT数据传输端点
    private BluetoothGatt gatt;
    // 蓝牙扫描倒计时,30秒
    private CountDownTimer scanTimer;
    // 蓝牙是否正在扫描
    private boolean scanning = false;
    // 蓝牙服务是否准备完成
    private boolean servicesReady = false;
    // 主控蓝牙已连接
    private boolean connected = false;
    // 页面是否已销毁
    private boolean destroyed = false;
    // 蓝牙设备连接状态
    private int connectionState = -1;
    private TitleBar titleBar;
    private Dialog loadingDialog;
    private ListView deviceListView;
    private EndpointListAdapter deviceAdapter;
    /**
     * Shared with the list adapter as the same instance, so onMacList must change its contents in
     * place rather than assign a new list.
     */
    private List<TDeviceEntity> foundDevices = new ArrayList<>();
    private LinearLayout loadingLayout;
    private TextView notifyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        setStatusBarColor(this, R.color.gray);
        // The gateway must be present: onScanResult compares its Bluetooth MAC with each matching
        // scan result, and saveDevice sends its device id.
        gateway = (TDeviceEntity) getIntent().getSerializableExtra("gateway");
        // Runs after gateway is set, because initViews ends by starting the scan whose results
        // read gateway.
        initViews();
    }

    /**
     * 初始化页面
     */
    private void initViews() {
        loadingDialog = LoadingDialog.create(this);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading_view);
        notifyText = (TextView) findViewById(R.id.notify);

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(getResources().getString(R.string.device_bind));
        titleBar.setRightIconVisibility(true);
        titleBar.setRightText(getResources().getString(R.string.retry));
        titleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the scan, the timer and the connection before leaving, so no callback
                // reaches a finished page; onDestroy releases again.
                releaseBluetooth();
                finish();
            }
        });
        titleBar.setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry goes through startScan, which ignores the tap while a scan is still
                // running.
                startScan();
            }
        });

        deviceListView = (ListView) findViewById(R.id.listview);
        deviceAdapter = new EndpointListAdapter(this, foundDevices);
        deviceAdapter.setOnEndpointClickListener(this);
        deviceListView.setAdapter(deviceAdapter);
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicking a row sends the flag command for that MAC with true and shows the
                // loading dialog; the page only moves on after the device answers through
                // onDeviceResult.
                loadingDialog.show();
                String command = CommandEncoder.buildFlagCommand(foundDevices.get(position).getMac(), true);
                sendCommand(command);
                //倒计时关闭Loading
                new CountDownTimer(1000, 10000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (destroyed) {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (!destroyed) {
                            loadingDialog.dismiss();
                        }
                    }
                }.start();
            }
        });

        // Registered before scanning so that every reply parsed from message 102 reaches onMacList
        // and onDeviceResult on this activity.
        CommandParser.getInstance().setDeviceListener(this);
        startScan();
    }

    /**
     * Commands are written to characteristic fff2 of service fff0; onServicesDiscovered turns on
     * notifications from fff1 in the same service.
     */
    private static final String SEND_CMD_SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    private static final String SEND_CMD_CHARACTERISTIC_UUID = "0000fff2-0000-1000-8000-00805f9b34fb";

    /**
     * 发送命令
     */
    public void sendCommand(String command) {
        // Writing needs both a live connection and finished service discovery; otherwise the
        // command is only logged and dropped, with no queue or retry.
        if (gatt != null && servicesReady) {
            BluetoothGattService gattService = gatt.getService(UUID.fromString(SEND_CMD_SERVICE_UUID));
            BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(UUID.fromString(SEND_CMD_CHARACTERISTIC_UUID));
            // The command travels as hex text and is turned into bytes here; the success log
            // follows the write request without checking what writeCharacteristic returns.
            characteristic.setValue(HexUtil.fromHexString(command));
            gatt.writeCharacteristic(characteristic);
            Logger.info(logTag, "命令发送成功: " + command);
        } else {
            Logger.info(logTag, "命令发送失败: " + command);
        }
    }

    /**
     * 获取蓝牙信息
     */
    private void startScan() {
        //检查蓝牙权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            //申请授权
            if (shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH)) {
                ToastUtils.show(AddDeviceActivity.this, "请允许蓝牙权限");
            }
            // This branch only asks for the permissions and starts no scan, so the user starts it
            // again through the retry button.
            requestPermissions(new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN}, 1);
        } else if (scanning) {
            // Prevents a second scan and a second timer while the 30-second window is still open.
            Logger.debug(logTag, "@@@@@ 蓝牙正在扫描 @@@@@");
        } else {
            // An existing connection is dropped before a new scan, so a rescan begins from a
            // disconnected gateway.
            if (gatt != null) {
                gatt.disconnect();
            }
            notifyText.setText(getResources().getString(R.string.bluetooth_connect));
            Logger.debug(logTag, "@@@@@ 开始搜索设备 @@@@@");
            // Scanning needs Bluetooth switched on and no classic discovery in progress; otherwise
            // the user is asked to enable Bluetooth and onActivityResult restarts the scan.
            if (bluetoothAdapter.isEnabled() && !bluetoothAdapter.isDiscovering()) {
                // Set before the scan starts and cleared only in the timer's onFinish, so the flag
                // covers the whole 30-second window even after a match stops the scanner.
                scanning = true;
                // Fetched again because releaseBluetooth may have cleared the field, and the
                // adapter gives no scanner while Bluetooth is off.
                bleScanner = bluetoothAdapter.getBluetoothLeScanner();
                //只扫描低功耗BLE
                ScanSettings.Builder builder = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        ;
                // The callback-type and match-mode setters exist only from API 23 on, so older
                // devices keep the builder defaults.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    builder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
                    builder.setMatchMode(ScanSettings.MATCH_MODE_STICKY);
                }
                // A report delay of 0 delivers each result at once through onScanResult instead of
                // in batches, which is why onBatchScanResults does nothing.
                if (bluetoothAdapter.isOffloadedScanBatchingSupported()) {
                    builder.setReportDelay(0L);
                }
                // The scan is started with a null filter list, so every advertiser is reported and
                // onScanResult does the name matching.
                ScanSettings scanSettings = builder.build();
                //不过滤蓝牙设备
                bleScanner.startScan(null, scanSettings, scanCallback);
                //蓝牙扫描倒计时
                scanTimer = new CountDownTimer(30000, 1000) {
                    // Called about once a second over the 30000 ms window; it ends the scan early
                    // by calling onFinish when Bluetooth is switched off or scanning has been
                    // cleared.
                    @Override
                    public void onTick(long millisUntilFinished) {
                        Logger.debug(logTag, "扫描倒计时：" + millisUntilFinished);
                        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
                            this.onFinish();
                        } else if (!scanning) {
                            this.onFinish();
                        }
                    }

                    // Stops the scanner, clears scanning and cancels the timer so that an early
                    // call from onTick stops further ticks; the retry dialog appears only if no
                    // device with the expected name was seen.
                    @Override
                    public void onFinish() {
                        Logger.debug(logTag, "@@@@@已停止搜索设备@@@@@");
                        scanning = false;
                        if (bleScanner != null) {
                            bleScanner.stopScan(scanCallback);
                        }
                        cancel();
                        if (bluetoothDevice == null) {
                            showRetryDialog();
                        }
                    }
                };
                scanTimer.start();
            } else {
                // Request code 1 is shared with the enable-Bluetooth result handled in
                // onActivityResult.
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                //执行在onActivityResult中处理
                startActivityForResult(intent, 1);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                // RESULT_OK means Bluetooth was switched on, so the scan starts again; refusal
                // shows a toast and message 106 opens the failure page.
                if (Activity.RESULT_OK == resultCode) {
                    startScan();
                } else {
                    ToastUtils.show(AddDeviceActivity.this, "没有蓝牙权限，无法查找设备");
                    handler.sendEmptyMessage(106);
                }
                break;
        }
    }

    /**
     * 连接主控
     */
    private void connectGatt() {
        // autoConnect is false, so the stack attempts a direct connection. The returned gatt is
        // kept for sendCommand and for the handler's state logging.
        if (bluetoothDevice != null) {
            //执行对应的BluetoothGattCallback
            gatt = bluetoothDevice.connectGatt(this, false, gattCallback);
        }
    }

    /**
     * 释放蓝牙资源
     */
    private void releaseBluetooth() {
        // After this runs, the adapter and scanner fields are null and bluetoothDevice is cleared.
        System.out.println("releaseBluetooth");
        if (scanTimer != null) {
            scanTimer.cancel();
        }
        if (bleScanner != null) {
            bleScanner.stopScan(scanCallback);
            bleScanner = null;
        }
        if (bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
            bluetoothAdapter = null;
        }
        if (gatt != null) {
            gatt.disconnect();
            // Clearing the device matters: the disconnected callback closes gatt and calls
            // connectGatt, which reconnects only while bluetoothDevice is set.
            bluetoothDevice = null;
        }
    }

    private ConfirmDialog bindDialog;

    /**
     * 连接蓝牙失败重试对话框
     */
    private void showRetryDialog() {
        // Created once and reused; confirming rescans, and cancelling posts message 60000, which
        // closes the page.
        if (bindDialog == null) {
            final String hint = getResources().getString(R.string.bind_device_hint);
            bindDialog = new ConfirmDialog(this, hint, false);
            bindDialog.setListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    startScan();
                }

                @Override
                public void onCancel() {
                    handler.sendEmptyMessage(60000);
                }
            });
        }
        // Skips showing while the dialog is already visible or after the page was destroyed.
        if (!bindDialog.isShowing() && !destroyed) {
            bindDialog.show();
        }
    }

    /**
     * Built during field initialisation on the main thread, so Bluetooth and network callbacks
     * post here instead of touching views themselves.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 101://连接状态
                    // connectionState holds only the latest value written by
                    // onConnectionStateChange before it posted 101, so each message reports the
                    // newest state.
                    if (BluetoothProfile.STATE_CONNECTED == connectionState) {
                        Logger.info(logTag, "蓝牙连接成功: " + gatt.getDevice().getName() + ":" + gatt.getDevice().getAddress());
                        // Service discovery starts right after connecting; onServicesDiscovered
                        // then sets servicesReady, which sendCommand requires.
                        connected = true;
                        notifyText.setText("蓝牙连接成功");
                        ToastUtils.show(AddDeviceActivity.this, "蓝牙连接成功");
                        //扫描服务
                        gatt.discoverServices();
                    } else if (BluetoothProfile.STATE_CONNECTING == connectionState) {
                        Logger.info(logTag, "蓝牙正在连接: " + gatt.getDevice().getName() + ":" + gatt.getDevice().getAddress());
                        ToastUtils.show(AddDeviceActivity.this, "蓝牙正在连接");
                    } else if (BluetoothProfile.STATE_DISCONNECTING == connectionState) {
                        Logger.info(logTag, "蓝牙正在断开连接: " + gatt.getDevice().getName() + ":" + gatt.getDevice().getAddress());
                        ToastUtils.show(AddDeviceActivity.this, "蓝牙正在断开连接");
                    } else if (BluetoothProfile.STATE_DISCONNECTED == connectionState) {
                        if (!destroyed) {
                            Logger.info(logTag, "蓝牙连接失败或断开: " + gatt.getDevice().getName() + ":" + gatt.getDevice().getAddress());
                            connected = false;
                            servicesReady = false;
                            ToastUtils.show(AddDeviceActivity.this, "蓝牙连接断开");
                            if (gatt != null) {
                                gatt.close();
                                gatt = null;
                            }
                            handler.sendEmptyMessage(104);
                        }
                    }
                    break;
                case 102: {//收到蓝牙消息
                    // The hex text from the notification goes to the shared CommandParser, whose
                    // listener is this activity.
                    if (!destroyed && msg.obj != null) {
                        CommandParser.getInstance().parse(msg.obj.toString());
                    }
                    break;
                }
                case 103: {//开始扫描设备
                    if (!destroyed) {
                        notifyText.setText("设备扫描中,请稍后...");
                        // Message 103 arrives one second after service discovery; message 104,
                        // sixty seconds later, reports nothing found only if onMacList has still
                        // filled no entries.
                        handler.sendEmptyMessageDelayed(104, 60 * 1000);
                    }
                    break;
                }
                case 104: {//未发现设备
                    // foundDevices is filled only by onMacList, so an empty list here means the
                    // gateway returned no MACs in time.
                    if (!destroyed && (foundDevices == null || foundDevices.size() == 0)) {
                        ToastUtils.show(AddDeviceActivity.this, "未发现设备,请重试");
                        notifyText.setText("未发现设备");
                    }
                    break;
                }
                case 105: {//配置成功
                    // Delayed messages such as the 106 sent three seconds later can arrive after
                    // the page closed, which is why each result case checks destroyed.
                    if (!destroyed) {
                        loadingDialog.dismiss();
                        Intent intent = new Intent(AddDeviceActivity.this, ConfigSuccessActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    break;
                }
                case 106: {//配置失败
                    if (!destroyed) {
                        loadingDialog.dismiss();
                        Intent intent = new Intent(AddDeviceActivity.this, ConfigFailActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    break;
                }
                case 60000: {//退出页面
                    // Posted only by the retry dialog's cancel button.
                    AddDeviceActivity.this.finish();
                    break;
                }
            }
        }
    };

    public BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt _gatt, int status, int newState) {
            // On disconnect the flags are cleared, the current gatt is closed and dropped, and a
            // new connection to the remembered device starts. Every other state is stored and
            // handed to the main thread as message 101.
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connected = false;
                servicesReady = false;
                if (gatt != null) {
                    gatt.close();
                    gatt = null;
                }
                System.out.println("connect device");
                connectGatt();
            } else {
                connectionState = newState;
                handler.sendEmptyMessage(101);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // On success, notifications are turned on for fff1, and message 103 is posted one
            // second later to show the scanning state.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                servicesReady = true;
                Log.d(logTag, "onServicesDiscovered: 发现服务 : " + status);
                //服务发现成功
                BluetoothGattService uartService = gatt.getService(UUID.fromString(SEND_CMD_SERVICE_UUID));
                BluetoothGattCharacteristic readCharacteristic = uartService.getCharacteristic(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"));
                readCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                // setCharacteristicNotification only enables local delivery; writing the
                // descriptors below is what asks the remote side to send values.
                boolean notifyResult = gatt.setCharacteristicNotification(readCharacteristic, true);
                if (notifyResult) {
                    //设置通知
                    List<BluetoothGattDescriptor> descList = readCharacteristic.getDescriptors();
                    for (BluetoothGattDescriptor desc : descList) {
                        // The indication value is written to every descriptor of fff1 that accepts
                        // it.
                        boolean setValueResult = desc.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                        if (setValueResult) {
                            gatt.writeDescriptor(desc);
                            Log.d(logTag, "startRead: 监听读写数据");
                        }
                    }
                }
                handler.sendEmptyMessageDelayed(103, 1000);
            } else if (status == BluetoothGatt.GATT_FAILURE) {
                servicesReady = false;
            }
        }

        // Read and write completions are only logged; nothing waits on them before the next write.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Logger.info(logTag, "onCharacteristicRead: " + HexUtil.toHexString(characteristic.getValue()));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Logger.info(logTag, "onCharacteristicWrite: " + HexUtil.toHexString(characteristic.getValue()));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Only values whose hex text starts with 7575 are passed on as message 102; the rest
            // are logged and dropped.
            if (characteristic.getValue() != null) {
                String result = HexUtil.toHexString(characteristic.getValue());
                if (result.startsWith("7575")) {
                    Logger.info(logTag, "蓝牙收到消息: " + result);
                    Message message = Message.obtain();
                    message.what = 102;
                    message.obj = result;
                    handler.sendMessage(message);
                } else {
                    Logger.info(logTag, "蓝牙收到非法消息: " + result);
                }
            }
        }

        // Descriptor callbacks only pass through to the base class.
        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
        }
    };

    /**
     * 蓝牙扫描
     */
    private ScanCallback scanCallback = new ScanCallback() {

        // A device is picked only when its name is non-empty and starts with the fixed name
        // prefix; other advertisers are logged and ignored.
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice device = result.getDevice();
            Logger.info(logTag, "监测到设备: " + device.getName() + " 地址：" + device.getAddress());
            //获取到设备蓝牙信息
            if (!TextUtils.isEmpty(device.getName()) && device.getName().startsWith("MForest01 Control")) {
                // The first matching device is kept and the scanner stops. scanning stays true
                // until the timer ends, and because bluetoothDevice is now set, onFinish shows no
                // retry dialog.
                bluetoothDevice = device;
                //获取到蓝牙信息停止扫描
                bleScanner.stopScan(scanCallback);
                // A name match with the wrong address only shows a warning and does not connect; a
                // matching address connects unless a connection already exists.
                if (!bluetoothDevice.getAddress().equals(gateway.getMacBluetooth())) {
                    //蓝牙地址不匹配
                    notifyText.setText(R.string.ble_connect_warning);
                    ToastUtils.show(AddDeviceActivity.this, R.string.ble_connect_warning);
                } else if (!connected) {
                    //连接蓝牙
                    connectGatt();
                }
            }
        }

        // With a report delay of 0, results arrive one by one, so batches are passed to the base
        // class only.
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            // A failed scan is only logged; the timer still runs out and then offers the retry
            // dialog.
            super.onScanFailed(errorCode);
            Logger.info(AddDeviceActivity.this, logTag, "蓝牙扫描错误: " + errorCode);
        }
    };

    /**
     * 设备绑定监听
     */
    @Override
    public void onMacList(List<String> deviceList) {
        // The spinner is swapped for the list on every call, but entries are replaced only for a
        // non-empty list; null or empty input keeps earlier entries.
        loadingLayout.setVisibility(View.INVISIBLE);
        deviceListView.setVisibility(View.VISIBLE);
        if (deviceList != null && deviceList.size() > 0) {
            // Clearing and refilling the same list lets notifyDataSetChanged redraw the adapter
            // without a new list instance.
            foundDevices.clear();
            for (String mac : deviceList) {
                TDeviceEntity device = new TDeviceEntity();
                device.setMac(mac);
                foundDevices.add(device);
            }
            deviceAdapter.notifyDataSetChanged();
        }
    }

    private ConfirmDialog rebindDialog;

    /**
     * 设备绑定结果监听
     */
    @Override
    public void onDeviceResult(final String mac, String result) {
        // Only the result "01" counts as success, and result must not be null. Success builds the
        // record with fixed type and feature values and saves it under the current gateway.
        if (result.equals("01")) {
            Logger.info(logTag, "@@@@@ 设备: " + mac + "绑定成功@@@@@");
            //绑定成功
            TDeviceEntity device = new TDeviceEntity();
            device.setMacBluetooth("");
            device.setMainType(1);
            device.setSubType(2);
            device.setLedEnable(1);
            device.setWaterEnable(1);
            device.setWifiEnable(0);
            device.setDeviceName("智能浇灌设备");
            device.setMac(mac);
            saveDevice(this, device);
        } else {
            Logger.info(logTag, "@@@@@ 设备: " + mac + "绑定失败@@@@@");
            //绑定失败,重试
            if (rebindDialog == null) {
                // Created once; confirming starts a new scan, and cancelling shows the failure
                // page after 3 seconds.
                rebindDialog = new ConfirmDialog(AddDeviceActivity.this, "设备绑定失败,是否重新绑定?", true);
                rebindDialog.setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        startScan();
                    }

                    @Override
                    public void onCancel() {
                        handler.sendEmptyMessageDelayed(106, 3 * 1000);
                    }
                });
            }
            if (!rebindDialog.isShowing() && !destroyed) {
                rebindDialog.show();
            }
        }
    }

    /**
     * 设备绑定选择监听
     */
    @Override
    public void onEndpointClick(TDeviceEntity device) {
        // Sends the same flag command as a row click but without the loading dialog; an entry with
        // an empty MAC sends nothing.
        if (!TextUtils.isEmpty(device.getMac())) {
            String command = CommandEncoder.buildFlagCommand(device.getMac(), true);
            sendCommand(command);
        }
    }

    private TDeviceEntity gateway;

    /**
     * 保存设备到服务器
     */
    private void saveDevice(final Context context, TDeviceEntity device) {
        // Each Integer field is converted with toString, so all of them must be set, as
        // onDeviceResult does, before this is called.
        final DeviceSaveRequestBody body = new DeviceSaveRequestBody();
        body.deviceName = device.getDeviceName();
        body.mainType = device.getMainType().toString();
        body.subType = device.getSubType().toString();
        body.wifiEnable = device.getWifiEnable().toString();
        body.waterEnable = device.getWaterEnable().toString();
        body.ledEnable = device.getLedEnable().toString();
        body.bluetoothMac = device.getMacBluetooth();
        body.mac = device.getMac();
        body.gatewayId = gateway.getDeviceId();
        ApiClient.saveDevice(context, body, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) throws JSONException {
                ResponseObject responseObject = new Gson().fromJson(response, ResponseObject.class);
                if (responseObject.getStatus() == 200) {
                    Logger.info(logTag, "@@@@@ device save success @@@@@");
                    //保存设备位置信息
                    boolean hasLocationSent = SpUtils.getBoolean2(AddDeviceActivity.this, "send_location_done", false);
                    if (!hasLocationSent) {
                        String location = SpUtils.getString2(AddDeviceActivity.this, "device_location");
                        if (!TextUtils.isEmpty(location)) {
                            // The stored value is read as lon:lat, so "116.4:39.9" becomes lon
                            // 116.4 and lat 39.9. It must contain a colon, because params[1] is
                            // read without a check.
                            String[] params = location.split(":");
                            sendLocation(AddDeviceActivity.this, params[0], params[1], body.mac);
                        } else {
                            handler.sendEmptyMessage(105);
                        }
                    } else {
                        handler.sendEmptyMessage(105);
                    }
                } else {
                    Logger.info(logTag, "@@@@@ device save fail @@@@@");
                    // A failed save, by status or by network error, waits 3 seconds and then opens
                    // the failure page.
                    handler.sendEmptyMessageDelayed(106, 3 * 1000);
                }
            }

            @Override
            public void onError(VolleyError error) {
                Logger.info(logTag, "@@@@@ device save fail @@@@@");
                handler.sendEmptyMessageDelayed(106, 3 * 1000);
            }
        });
    }

    /**
     * 保存位置信息到服务器
     */
    private void sendLocation(final Context context, String lon, String lat, String mac) {
        DeviceLocationRequestBody body = new DeviceLocationRequestBody();
        body.mac = mac;
        body.lon = lon;
        body.lat = lat;
        String cityCode = SpUtils.getString2(context, "location_city_code");
        String cityName = SpUtils.getString2(context, "location_city_name");
        // City code and name are sent only when stored and non-empty; otherwise the body fields
        // keep their defaults.
        if (!TextUtils.isEmpty(cityCode)) {
            body.cityCode = cityCode;
        }
        if (!TextUtils.isEmpty(cityName)) {
            body.cityName = cityName;
        }
        ApiClient.saveLocation(context, body, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) throws JSONException {
                ResponseObject responseObject = new Gson().fromJson(response, ResponseObject.class);
                // The location counts as sent only on status 200. The device is saved, so the
                // success page opens either way, and a failed upload is tried with the next device.
                if (responseObject.getStatus() == 200) {
                    Logger.info(logTag, "@@@@@ location send success @@@@@");
                    SpUtils.putBoolean(context, "send_location_done", true);
                }
                handler.sendEmptyMessage(105);
            }

            @Override
            public void onError(VolleyError error) {
                Logger.info(logTag, "@@@@@ location send fail @@@@@");
                // A network error also opens the success page, since the device itself was already
                // saved.
                handler.sendEmptyMessage(105);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // destroyed is set first, so pending handler messages, timers and dialogs skip UI work,
        // and then the Bluetooth resources are released.
        destroyed = true;
        releaseBluetooth();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back only finishes the page; onDestroy then releases the scanner and the connection.
        finish();
    }
}
