/*
 * Shows one gateway's name, node count and age, lets the user open a water valve for a set time
 * and switch or dim a light, and lists the user's gateways underneath. The switch and seek bar
 * listeners do not call the server themselves. Each posts a Message to the shared handler with a
 * one-second delay, and handleMessage turns it into a TDeviceCommandEntity (code, user id, device
 * id and a hex content string) for sendCommand. sendCommand saves the command through
 * ApiClient.saveCommand and toasts the outcome. loadGateways appends to the same devices list the
 * GatewayAdapter was built on.
 */
package com.lorbeza.com.cn.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.adapter.GatewayAdapter;
import com.lorbeza.com.cn.entity.CommandSaveRequestBody;
import com.lorbeza.com.cn.entity.GatewayRequestBody;
import com.lorbeza.com.cn.entity.ResponseObject;
import com.lorbeza.com.cn.entity.TDeviceCommandEntity;
import com.lorbeza.com.cn.entity.TDeviceEntity;
import com.lorbeza.com.cn.entity.UsersVO;
import com.lorbeza.com.cn.request.ApiClient;
import com.lorbeza.com.cn.util.EmptyViewHelper;
import com.lorbeza.com.cn.util.TimeUtils;
import com.lorbeza.com.cn.util.ToastUtils;
import com.lorbeza.com.cn.util.UserUtils;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.json.JSONException;

public class GatewayDetailDialog extends Dialog {
    private Context context;
    private TDeviceEntity device;
    private ListView listView;
    private GatewayAdapter adapter;
    /**
     * This exact list instance is given to the adapter; loadGateways adds to it and calls
     * notifyDataSetChanged, so assigning a new list here would cut the adapter off from updates.
     */
    private List<TDeviceEntity> devices = new ArrayList<>();
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the dialog, so delayed
     * commands run on that thread. The user is read again for every message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UsersVO user = UserUtils.getUser(context);
            switch (msg.what) {
                // Turns the light on at a level. The content is "01", then the level as two hex
                // digits, then 36000 as four hex digits; for level 5 that gives "01" + "05" +
                // "8ca0" = "01058ca0".
                case 1010:
                    if (msg.obj != null && msg.obj instanceof Map) {
                        Map data = (Map) msg.obj;

                        TDeviceCommandEntity command = new TDeviceCommandEntity();

                        command.setCode("09");
                        command.setUserId(user.getUserId());
                        command.setDeviceId(data.get("deviceId").toString());
                        // %x requires an integer argument, which holds because level comes from
                        // getProgress and is boxed as an Integer.
                        command.setContent("01" + String.format("%02x", data.get("level")) + String.format("%04x", 1000 * 36));

                        sendCommand(context, command);
                    }
                    break;
                // Opens the valve with code "08" and content "01" plus the duration as four hex
                // digits; a duration of 300 gives "01012c".
                case 1011:
                    if (msg.obj != null && msg.obj instanceof Map) {
                        Map data = (Map) msg.obj;

                        TDeviceCommandEntity command = new TDeviceCommandEntity();

                        command.setCode("08");
                        command.setUserId(user.getUserId());
                        command.setDeviceId(data.get("deviceId").toString());
                        command.setContent("01" + String.format("%04x", data.get("duration")));

                        sendCommand(context, command);
                    }
                    break;
                // Turns the light off; here obj is the device id string itself, not a map, and the
                // content is just "00".
                case 1012:
                    TDeviceCommandEntity command = new TDeviceCommandEntity();

                    command.setCode("09");
                    command.setUserId(user.getUserId());
                    command.setDeviceId(msg.obj.toString());
                    command.setContent("00");

                    sendCommand(context, command);
                    break;
            }
        }
    };

    /**
     * The context must be an Activity for the display cast in onCreate. A null device leaves the
     * controls without listeners, but the gateway list still loads.
     */
    public GatewayDetailDialog(Context context, TDeviceEntity device) {
        super(context, R.style.gateway_dialog);
        this.context = context;
        this.device = device;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_gateway_detail, null);

        // The layout is inflated by hand so the views can be found on contentView; findViewById on
        // the dialog reaches the same tree once it is set.
        setContentView(contentView);

        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();

        Point size = new Point();
        display.getSize(size);

        params.width = size.x * 9 / 10;

        getWindow().setAttributes(params);

        setCanceledOnTouchOutside(false);

        TextView gtName = contentView.findViewById(R.id.gt_name);
        TextView useDayView = contentView.findViewById(R.id.tv_use_day);
        listView = findViewById(R.id.listview);
        adapter = new GatewayAdapter(context, devices);
        listView.setAdapter(adapter);
        SwitchButton waterSwitch = contentView.findViewById(R.id.sb_water);
        EditText valveTime = contentView.findViewById(R.id.et_valve_time);
        SwitchButton lightSwitch = contentView.findViewById(R.id.sb_light);
        DiscreteSeekBar brightness = contentView.findViewById(R.id.brightness);

        findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        if (device != null) {
            waterSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                    // Only switching the valve on sends a command; switching it off sends nothing.
                    if (isChecked) {
                        Map params = new HashMap();

                        String duration = valveTime.getText().toString();
                        // An empty field falls back to 10 before the range check.
                        if (TextUtils.isEmpty(duration)) {
                            duration = "10";
                        }

                        // The limit applies to the typed value, before it is multiplied by ten, so
                        // the largest duration sent is 3600, which is "0e10" in four hex digits.
                        if (Double.parseDouble(duration) > 360) {
                            ToastUtils.show(context, "开阀时间太长");
                        } else {
                            // Typing "30" stores 300, which the handler then formats as "012c".
                            params.put("duration", Integer.parseInt(duration) * 10);
                            params.put("deviceId", device.getDeviceId());

                            Message msg = Message.obtain();
                            msg.what = 1011;
                            msg.obj = params;
                            handler.sendMessageDelayed(msg, 1000);
                        }
                    }
                }
            });

            lightSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                    // Off queues message 1012 with the device id; on queues 1010 with the seek
                    // bar's current progress, so the light turns on at the level already shown.
                    if (!isChecked) {
                        Message msg = Message.obtain();
                        msg.what = 1012;
                        msg.obj = device.getDeviceId();
                        handler.sendMessageDelayed(msg, 1000);
                    } else {
                        Map params = new HashMap();
                        params.put("level", brightness.getProgress());
                        params.put("deviceId", device.getDeviceId());

                        Message msg = Message.obtain();
                        msg.what = 1010;
                        msg.obj = params;
                        handler.sendMessageDelayed(msg, 1000);
                    }
                }
            });

            brightness.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    // Commands go out only while the light switch is on. fromUser is not checked,
                    // and earlier messages are not removed, so each progress step queues its own
                    // delayed command; dragging across three steps sends three.
                    if (lightSwitch.isChecked()) {
                        Map params = new HashMap();
                        params.put("level", value);
                        params.put("deviceId", device.getDeviceId());

                        Message msg = Message.obtain();
                        msg.what = 1010;
                        msg.obj = params;
                        handler.sendMessageDelayed(msg, 1000);
                    }
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });

            valveTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click and touch listeners both enable focus in touch mode, whichever
                    // event arrives first.
                    valveTime.setFocusableInTouchMode(true);
                }
            });

            valveTime.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    valveTime.setFocusableInTouchMode(true);
                    // Returning false leaves the touch unconsumed, so the EditText still handles
                    // it normally (cursor and keyboard).
                    return false;
                }
            });

            TextView nodeCount = findViewById(R.id.tv_node_count);

            gtName.setText(device.getDeviceName());

            // A null node count leaves the layout's default text.
            if (device.getNodeCount() != null) {
                nodeCount.setText(device.getNodeCount() + "台");
            }

            if (!TextUtils.isEmpty(device.getCreateTime())) {
                // TimeUtils converts the stored creation time to milliseconds, and the relative,
                // localized form of that is shown as the usage age.
                long time = TimeUtils.parseDateTimeMillis(device.getCreateTime());

                useDayView.setText(TimeUtils.formatRelativeTimeLocalized(context, time));
            }
        }

        // The gateway list loads whether or not a device was given; it is skipped only when no
        // user is stored.
        UsersVO user = UserUtils.getUser(context);

        if (user != null) {
            loadGateways(context, user.getUserId());
        }
    }

    /**
     * The response data is written back to JSON and parsed again with a TypeToken, so whatever
     * type getData returns ends up as typed TDeviceEntity objects. Called once, from onCreate.
     */
    private void loadGateways(Context context, String userId) {
        GatewayRequestBody body = new GatewayRequestBody();
        body.userId = userId;

        ApiClient.listGateways(context, body, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) throws JSONException {
                Gson gson = new Gson();
                ResponseObject res = gson.fromJson(response, ResponseObject.class);
                List<TDeviceEntity> allDevices = null;

                if (res.getStatus() == 200) {
                    String jsonString = gson.toJson(res.getData());

                    allDevices = gson.fromJson(jsonString, new TypeToken<List<TDeviceEntity>>(){}.getType());

                    // Results are appended, not replacing earlier rows, so a second call would
                    // list each gateway twice.
                    if (allDevices != null && allDevices.size() > 0) {
                        for (TDeviceEntity device : allDevices) {
                            devices.add(device);
                        }

                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty or null list shows the empty view. A non-200 status shows
                        // nothing at all.
                        EmptyViewHelper.show(GatewayDetailDialog.this.context, listView, null, "暂无更多设备", null);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                ToastUtils.show(context, "操作失败");
            }
        });
    }

    /**
     * Each call is an independent request with its own toast; nothing here orders or merges
     * commands that arrive close together.
     */
    private void sendCommand(Context context, TDeviceCommandEntity command) {
        CommandSaveRequestBody body = new CommandSaveRequestBody();
        body.command = command;

        ApiClient.saveCommand(context, body, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) throws JSONException {
                Gson gson = new Gson();
                ResponseObject res = gson.fromJson(response, ResponseObject.class);

                if (res.getStatus() == 200) {
                    ToastUtils.show(context, "操作成功");
                } else {
                    ToastUtils.show(context, "操作失败");
                }
            }

            @Override
            public void onError(VolleyError error) {
                ToastUtils.show(context, "操作失败");
            }
        });
    }
}
