/*
 * Edits the settings of one device received in the launching intent, then saves them through
 * ApiClient.updateDeviceConfig. onCreate copies the device's current values into fields, initViews
 * shows those values and wires each control to write back into the same fields, and submitConfig
 * validates the fields and copies them into a DeviceConfigRequestBody. The plant name arrives
 * asynchronously, either from loadPlantInfo for the stored plant or from an EventBus event of type
 * 100116 carrying a PlantInfoEntity, so the activity registers on the bus in onCreate and
 * unregisters in onDestroy. The three time labels share one TimePickerDialog, and timeTarget
 * records which label the next picked time belongs to. On a 200 response it posts an event of type
 * 100331 and closes.
 */
package com.lorbeza.com.cn.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.event.EventBusHelper;
import com.lorbeza.com.cn.event.EventMessage;
import com.lorbeza.com.cn.request.ApiClient;
import com.lorbeza.com.cn.entity.DeviceConfigRequestBody;
import com.lorbeza.com.cn.entity.PlantInfoEntity;
import com.lorbeza.com.cn.entity.PlantInfoRequestBody;
import com.lorbeza.com.cn.entity.ResponseObject;
import com.lorbeza.com.cn.entity.TDeviceEntity;
import com.lorbeza.com.cn.util.Logger;
import com.lorbeza.com.cn.util.SpUtils;
import com.lorbeza.com.cn.util.ToastUtils;
import com.lorbeza.com.cn.util.UserUtils;
import com.lorbeza.com.cn.util.TimeUtils;
import com.lorbeza.com.cn.view.TitleBar;
import com.lorbeza.com.cn.view.dialog.ListDialog;
import com.lorbeza.com.cn.view.dialog.TimePickerDialog;
import com.suke.widget.SwitchButton;

import java.util.Arrays;
import java.util.List;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;

public class DeviceConfigActivity extends BasicActivity implements TimePickerDialog.TimeSelectListener {
    private static final String logTag = DeviceConfigActivity.class.getSimpleName();

    /**
     * The device being edited; its id keys both the save request and the locally stored
     * brightness.
     */
    private TDeviceEntity device;
    /**
     * Last plant returned by loadPlantInfo; only its name is used, to fill the plant label.
     */
    private PlantInfoEntity plantInfo;

    private TitleBar titleBar;
    private EditText deviceAliaInput, diameterInput, timingDurationInput;
    private TextView plantNameText, soilText, powerText, aiParamText, timingStartText, startTimeText, endTimeText, finishText;
    private CheckBox autoRadio, timingRadio, monitorRadio, autoCheckBox;
    private LinearLayout powerLayout, waterParamLayout;
    private SwitchButton lightSwitch, eraseSwitch;
    private DiscreteSeekBar brightnessSeekBar;


    /**
     * Times are kept exactly as the time picker hands them back; manageStartTime is sent only in
     * timing mode, and plantId changes when a plant-selection event arrives.
     */
    private String manageStartTime, ledStartTime, ledEndTime, plantId;
    /**
     * Water factor sent with every save; it starts at 1.0 and is replaced by the device's value in
     * onCreate or by a pick from the x0.2 to x10.0 list.
     */
    private Double aiParam = 1.0;
    /**
     * isAutoCheck is 0 while the box is checked and 1 otherwise; soil starts at code 6; timeTarget
     * 0, 1 and 2 route a picked time to the LED start, LED end and timing start labels; ledEnable
     * 0 means the light switch is on and 1 means off.
     */
    private Integer isAutoCheck = 0, ledBrightness = 1, timeTarget, soil = 6, powerType = 1, ledEnable;
    /**
     * 0 is set by radio_auto, 1 by radio_timing and 2 by radio_monitor; it stays 2 when the device
     * has no stored mode.
     */
    private Integer manage = 2;

    /**
     * Built on first use and then reused, so each item listener is attached only once.
     */
    private ListDialog powerDialog, soilDialog;
    private TimePickerDialog timePickerDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(this, R.color.white);
        // Must stay paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_device_config);
        // The intent must carry a serialized TDeviceEntity under "device"; every following line
        // dereferences it.
        device = (TDeviceEntity) getIntent().getSerializableExtra("device");

        // powerType is copied as is, while soil, the LED times and aiParam below keep their field
        // values when the device's are null or empty.
        powerType = device.getPowerType();
        if (device.getSoil() != null) {
            soil = device.getSoil();
        }
        if (!TextUtils.isEmpty(device.getLedStartTime())) {
            ledStartTime = device.getLedStartTime();
        }
        if (!TextUtils.isEmpty(device.getLedEndTime())) {
            ledEndTime = device.getLedEndTime();
        }
        // The AI factor, timing start and plant shown below are also what a save sends back.
        if (device.getAiParam() != null) {
            aiParam = device.getAiParam();
        }
        // This may be null; in timing mode submitConfig then sends 18:25.
        manageStartTime = device.getTimingStartTime();
        plantId = device.getPlantId();
        // Brightness is stored per device with SpUtils under the device id, not read from the
        // entity; initViews raises a stored 0 to 1.
        ledBrightness = SpUtils.getInt(DeviceConfigActivity.this, device.getDeviceId());
        initViews();
    }

    /**
     * Binds every view, paints it from the device and the fields, then installs listeners that
     * write back into those fields, so it must run after onCreate has filled them.
     */
    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(getResources().getString(R.string.config_device));
        titleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        deviceAliaInput = findViewById(R.id.device_alia);
        plantNameText = findViewById(R.id.plant);
        diameterInput = findViewById(R.id.diameter);
        autoCheckBox = findViewById(R.id.auto_check);
        soilText = findViewById(R.id.soil);
        powerText = findViewById(R.id.tv_power);
        powerLayout = findViewById(R.id.ll_power);
        waterParamLayout = findViewById(R.id.ll_water_param);
        aiParamText = findViewById(R.id.tv_ai_param);
        timingDurationInput = findViewById(R.id.et_timing_duration);
        timingStartText = findViewById(R.id.tv_timing_start);
        autoRadio = findViewById(R.id.radio_auto);
        timingRadio = findViewById(R.id.radio_timing);
        monitorRadio = findViewById(R.id.radio_monitor);
        lightSwitch = findViewById(R.id.sw_light);
        eraseSwitch = findViewById(R.id.sw_erase);
        startTimeText = findViewById(R.id.start_time);
        endTimeText = findViewById(R.id.end_time);
        brightnessSeekBar = findViewById(R.id.brightness);
        finishText = findViewById(R.id.finish);

        // Read again from the device, so a save without touching the switch sends the stored
        // value, null included.
        ledEnable = device.getLedEnable();
        // The soil label is set for codes 0, 1, 6, 7 and 8; any other code leaves the label as the
        // layout has it.
        if (soil == 0) {
            soilText.setText(getResources().getString(R.string.soil_water));
        } else if (soil == 1) {
            soilText.setText(getResources().getString(R.string.soil_shatu));
        } else if (soil == 6) {
            soilText.setText(getResources().getString(R.string.soil_hunhe));
        } else if (soil == 7) {
            soilText.setText(getResources().getString(R.string.soil_yekang));
        }else if (soil == 8) {
            soilText.setText(getResources().getString(R.string.soil_youji));
        }

        // Only a value of 0 turns the switch on and shows the stored times. The switch listener is
        // attached later, so this setChecked does not change ledEnable.
        if (device.getLedEnable() != null && device.getLedEnable() == 0) {
            lightSwitch.setChecked(true);
            if (!TextUtils.isEmpty(device.getLedStartTime())) {
                try {
                    startTimeText.setText(device.getLedStartTime());
                }catch (Exception e){e.printStackTrace();}
            }
            if (!TextUtils.isEmpty(device.getLedEndTime())) {
                try {
                    endTimeText.setText(device.getLedEndTime());
                }catch (Exception e){e.printStackTrace();}
            }
        }

        if (!TextUtils.isEmpty(device.getDeviceAlia())) {
            deviceAliaInput.setText(device.getDeviceAlia());
        }

        // Shows, for example, x1.5 for 1.5; with no stored factor the label stays as laid out
        // while 1.0 is what gets sent.
        if (device.getAiParam() != null) {
            aiParamText.setText("x" + device.getAiParam());
        }
        // Codes 0, 1 and 2 follow the order of the list built for showPowerDialog, which stores a
        // list position directly as powerType.
        if (powerType == 0) {
            powerText.setText(getResources().getString(R.string.power_fast));
        } else if (powerType == 1) {
            powerText.setText(getResources().getString(R.string.power_normal));
        } else if (powerType == 2) {
            powerText.setText(getResources().getString(R.string.power_long));
        }

        // The radio listeners are attached further down, so manage is set by hand here. In timing
        // mode a null duration throws inside the try and is only printed, leaving the duration
        // empty.
        if (device.getManage() != null) {
            switch (device.getManage()) {
                case 0:
                    autoRadio.setChecked(true);
                    manage = 0;
                    break;
                case 1:
                    timingRadio.setChecked(true);
                    manage = 1;
                    try {
                        timingStartText.setText(device.getTimingStartTime());
                        timingDurationInput.setText(device.getTimingDuration().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    monitorRadio.setChecked(true);
                    manage = 2;
                    break;
                default:
                    break;
            }
        }

        // The chosen plant comes back through onEvent, not through an activity result.
        plantNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeviceConfigActivity.this, PlantSelectActivity.class);
                startActivity(intent);
            }
        });

        waterParamLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DeviceConfigActivity.this);
                builder.setTitle(getResources().getString(R.string.choose));
                // Each label becomes its number by removing the x, for example x0.5 becomes 0.5.
                final String[] items = {"x0.2", "x0.5", "x0.8", "x1.0", "x1.5", "x2.0", "x3.0", "x5.0", "x8.0", "x10.0"};
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String item = items[which];
                        String val = item.replace("x", "");
                        aiParam = Double.parseDouble(val);
                        aiParamText.setText(items[which]);
                    }
                });
                builder.show();
            }
        });

        powerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This order fixes the codes: choosing the first item stores 0, the second 1 and
                // the third 2.
                String[] powerArray = new String[]{getResources().getString(R.string.power_fast),
                        getResources().getString(R.string.power_normal),
                        getResources().getString(R.string.power_long)};
                showPowerDialog(DeviceConfigActivity.this, powerArray);
            }
        });

        soilText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order matches the codes in the soil label block above, from code 0 through
                // code 8.
                String[] soilArray = new String[]{
                        getResources().getString(R.string.soil_water),
                        getResources().getString(R.string.soil_shatu),
                        getResources().getString(R.string.soil_hunhe),
                        getResources().getString(R.string.soil_yekang),
                        getResources().getString(R.string.soil_youji)};
                showSoilDialog(DeviceConfigActivity.this, soilArray);
            }
        });

        // Checked stores 0 and unchecked stores 1, the same 0-for-on convention used by ledEnable
        // and isErase.
        autoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isAutoCheck = 0;
                } else {
                    isAutoCheck = 1;
                }
            }
        });

        // The three CheckBoxes act as one radio group: checking one records its mode and unchecks
        // the other two. Unchecking does nothing, so if the user clears every box manage keeps the
        // last checked mode.
        autoRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    manage = 0;
                    monitorRadio.setChecked(false);
                    timingRadio.setChecked(false);
                }
            }
        });
        timingRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    manage = 1;
                    monitorRadio.setChecked(false);
                    autoRadio.setChecked(false);
                }
            }
        });
        monitorRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    manage = 2;
                    timingRadio.setChecked(false);
                    autoRadio.setChecked(false);
                }
            }
        });

        //  LED light switch and time setting
        lightSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Turning the light off clears both labels but leaves ledStartTime and ledEndTime
                // as they were, and they are still copied into the request.
                if (isChecked) {
                    ledEnable = 0;
                } else {
                    ledEnable = 1;
                    startTimeText.setText("");
                    endTimeText.setText("");
                }
            }
        });

        // A stored 0 is shown, and sent, as 1.
        if (ledBrightness == 0) {
            ledBrightness = 1;
        }
        brightnessSeekBar.setProgress(ledBrightness);
        brightnessSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                ledBrightness = value;
                // Each change is written to SpUtils at once, so the brightness is kept even if the
                // user leaves without saving.
                SpUtils.putInt(DeviceConfigActivity.this, device.getDeviceId(), ledBrightness);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });

        // The three time labels share one picker; timeTarget is set before it opens so that
        // onTimeSelected knows which field to fill.
        startTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeTarget = 0;
                showTimePicker(DeviceConfigActivity.this);
            }
        });
        endTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeTarget = 1;
                showTimePicker(DeviceConfigActivity.this);
            }
        });
        timingStartText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeTarget = 2;
                showTimePicker(DeviceConfigActivity.this);
            }
        });

        // Any exception from submitConfig, such as a non-numeric diameter or duration, is printed,
        // and the user sees that the configuration failed.
        finishText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    submitConfig();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show(DeviceConfigActivity.this, "配置失败");
                }
            }
        });

        // Only the name is fetched here; plantId was already taken from the device in onCreate.
        if (device.getPlantId() != null) {
            loadPlantInfo(DeviceConfigActivity.this, device.getPlantId());
        }
    }

    /**
     * Checks the alias, then the mode, then the LED times, and builds and sends the request. Each
     * failed check shows a toast and returns without sending anything, and parse errors in
     * diameter or duration propagate to the click handler.
     */
    private void submitConfig() throws Exception {
        String deviceAlia = deviceAliaInput.getText().toString();
        if (TextUtils.isEmpty(deviceAliaInput.getText().toString())) {
            ToastUtils.show(DeviceConfigActivity.this, "请输入别名");
            return;
        }
        if (manage == null) {
            ToastUtils.show(DeviceConfigActivity.this, "请选择管理方式");
            return;
        }

        DeviceConfigRequestBody requestBody = new DeviceConfigRequestBody();
        requestBody.deviceId = device.getDeviceId();
        requestBody.deviceAlia = deviceAlia;
        requestBody.isAutoCheck = isAutoCheck;
        requestBody.soil = soil;
        requestBody.manage = manage;
        requestBody.plantId = plantId;
        requestBody.ledEnable = ledEnable;
        requestBody.powerType = powerType;
        requestBody.aiParam = aiParam;
        // Dereferences the stored user, so a user must be stored before saving.
        requestBody.userId = UserUtils.getUser(DeviceConfigActivity.this).getUserId();
        if (ledEnable != null && ledEnable == 0 && ledStartTime == null) {
            ToastUtils.show(DeviceConfigActivity.this, "请选择灯光开始时间");
            return;
        }
        if (ledEnable != null && ledEnable == 0 && ledEndTime == null) {
            ToastUtils.show(DeviceConfigActivity.this, "请选择灯光结束时间");
            return;
        }
        // With the light on, both times are required and isTimeBefore(start, end) must hold; with
        // it off, the times are sent without checking.
        if (ledEnable != null && ledEnable == 0 && !TimeUtils.isTimeBefore(ledStartTime, ledEndTime)) {
            ToastUtils.show(DeviceConfigActivity.this, "灯光结束时间必须大于灯光开始时间");
            return;
        }
        requestBody.ledStartTime = ledStartTime;
        requestBody.ledEndTime = ledEndTime;
        requestBody.ledBrightness = ledBrightness;
        // An empty diameter leaves the request field unset; non-numeric text throws
        // NumberFormatException.
        String diameter = diameterInput.getText().toString();
        if (!TextUtils.isEmpty(diameter)) {
            requestBody.diameter = Integer.parseInt(diameter);
        }
        // Switch on sends 0 and off sends 1.
        if (eraseSwitch.isChecked()) {
            requestBody.isErase = 0;
        } else {
            requestBody.isErase = 1;
        }

        // An empty duration is sent as 10, and a duration is sent in every mode, not only in
        // timing mode.
        String duration = timingDurationInput.getText().toString();
        if (!TextUtils.isEmpty(duration)) {
            requestBody.duration = Integer.parseInt(duration);
        } else {
            requestBody.duration = 10;
        }
        // The start time is attached only when manage is 1.
        if (manage == 1) {
            if (!TextUtils.isEmpty(manageStartTime)) {
                requestBody.manageStartTime = manageStartTime;
            } else {
                requestBody.manageStartTime = "18:25";
            }
        }

        saveDeviceConfig(DeviceConfigActivity.this, requestBody);
    }

    /**
     * Runs on the main thread because it updates a view. Only type 100116 with a PlantInfoEntity
     * payload is used; it replaces plantId for the next save and the name shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false, priority = 100)
    public void onEvent(EventMessage msgEvent) {
        if (msgEvent.getType() == 100116) {
            if (msgEvent.getData() == null) {
                return;
            }
            if (msgEvent.getData() != null && msgEvent.getData() instanceof PlantInfoEntity) {
                PlantInfoEntity plantInfoEntity = (PlantInfoEntity) msgEvent.getData();
                plantId = plantInfoEntity.getPlantId();
                plantNameText.setText(plantInfoEntity.getPlantName());
            }
        }
    }

    /**
     * A parsed status of 200 counts as success: it toasts, posts type 100331 and closes. Any other
     * status, or a Volley error, toasts failure and leaves the screen open with its edits.
     */
    private void saveDeviceConfig(final Context context, DeviceConfigRequestBody requestBody) {
        ApiClient.updateDeviceConfig(context, requestBody, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String result) throws JSONException {
                Gson gson = new Gson();
                ResponseObject responseObject = gson.fromJson(result, ResponseObject.class);
                if (responseObject.getStatus() == 200) {
                    ToastUtils.show(context, "配置成功");
                    Logger.info(logTag, "@@@@@ device config success @@@@@");
                    EventBusHelper.post(new EventMessage(100331));
                    finish();

                } else {
                    ToastUtils.show(context, "配置失败");
                }
            }

            @Override
            public void onError(VolleyError error) {
                ToastUtils.show(context, "配置失败");
                Logger.info(logTag, "@@@@@ device config fail @@@@@");
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removes the registration made in onCreate, so the bus keeps no reference to this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The dialog and its listener are built from the array of the first call; later calls reuse it
     * and ignore the array passed in.
     */
    public void showSoilDialog(Context context, String[] soilArray) {
        List<String> list = Arrays.asList(soilArray);
        if (soilDialog == null) {
            soilDialog = new ListDialog(context, list);
            soilDialog.setItemListener(new ListDialog.ItemSelectListener() {
                @Override
                public void onItemSelected(String text, int position) {
                    soilText.setText(text);
                    // list positions 2..4 map to soil codes 6..8
                    if (position == 2) {
                        soil = 6;
                    } else if (position == 3) {
                        soil = 7;
                    }else if (position == 4) {
                        soil = 8;
                    } else {
                        soil = position;
                    }
                }
            });
        }
        soilDialog.show();
        soilDialog.setTitleVisible(false);
    }

    /**
     * Like the soil dialog, it is built once from the first array; a picked position is stored as
     * powerType unchanged.
     */
    public void showPowerDialog(Context context, String[] powerArray) {
        List<String> list = Arrays.asList(powerArray);
        if (powerDialog == null) {
            powerDialog = new ListDialog(context, list);
            powerDialog.setItemListener(new ListDialog.ItemSelectListener() {
                @Override
                public void onItemSelected(String text, int position) {
                    powerType = position;
                    powerText.setText(text);
                }
            });
        }
        powerDialog.show();
        powerDialog.setTitleVisible(false);
    }


    /**
     * The activity itself is the listener, so every picked time goes to onTimeSelected, which
     * routes it by timeTarget.
     */
    private void showTimePicker(Context context) {
        if (timePickerDialog == null) {
            timePickerDialog = new TimePickerDialog(context);
            timePickerDialog.setListener(this);
        }
        timePickerDialog.show();
    }

    /**
     * The untyped response data is turned into a PlantInfoEntity by converting it to JSON and
     * back. Only a non-null name updates the label, and an error shows the Volley message in a
     * toast.
     */
    private void loadPlantInfo(final Context context, String plantId) {
        PlantInfoRequestBody requestBody = new PlantInfoRequestBody();
        requestBody.plantId = plantId;
        ApiClient.getPlantInfo(context, requestBody, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String result) throws JSONException {
                Gson gson = new Gson();
                ResponseObject responseObject = gson.fromJson(result, ResponseObject.class);
                if (responseObject.getStatus() == 200) {
                    plantInfo = gson.fromJson(gson.toJson(responseObject.getData()), PlantInfoEntity.class);
                    if (plantInfo != null && plantInfo.getPlantName() != null) {
                        plantNameText.setText(plantInfo.getPlantName());
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                ToastUtils.show(context, error.getMessage());
            }
        });
    }

    /**
     * Leaves without saving, so edits are dropped apart from brightness, which is already stored.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * timeTarget is set by whichever label opened the picker. A timing start time is kept in
     * manageStartTime and is sent only when manage is 1.
     */
    @Override
    public void onTimeSelected(String time) {
        // start time
        if (timeTarget == 0) {
            try {
                startTimeText.setText(time);
            }catch (Exception e){e.printStackTrace();}
            ledStartTime = time;
        }
        // stop time
        else if (timeTarget == 1) {
            try {
                endTimeText.setText(time);
            }catch (Exception e){e.printStackTrace();}
            ledEndTime = time;
        }
        // timing manage setting
        else if (timeTarget == 2) {
            try {
                manageStartTime = time;
                timingStartText.setText(time);
            }catch (Exception e){e.printStackTrace();}
        }
    }

}
