/*
 * Lets the user report two yes/no conditions for one device with check boxes and sends them
 * through ApiClient.reportDeviceException. Each check box listener writes its own state field,
 * where -1 means never touched, 1 checked and 0 unchecked, and the OK button refuses to submit
 * while both are still -1. When the parsed ResponseObject has status 200 the dialog toasts and
 * dismisses itself; any other status, or a Volley error, only toasts a failure and leaves the
 * dialog open for another try.
 */
package com.lorbeza.com.cn.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.entity.DeviceExceptionRequestBody;
import com.lorbeza.com.cn.entity.ResponseObject;
import com.lorbeza.com.cn.entity.TDeviceEntity;
import com.lorbeza.com.cn.request.ApiClient;
import com.lorbeza.com.cn.util.ToastUtils;

import org.json.JSONException;

public class DeviceExceptionDialog extends Dialog {
    private Context context;
    private TextView okButton;
    private TextView cancelButton;
    private CheckBox waterCheck;
    private CheckBox plantCheck;
    /**
     * Stays -1 until the check box listener first fires; it is sent as its string form, so an
     * untouched box goes out as "-1".
     */
    private Integer waterState = -1;
    private Integer plantState = -1;
    private TDeviceEntity device;
    /**
     * The context must be an Activity, since onCreate casts it, and device must be non-null, since
     * OK reads its id.
     */
    public DeviceExceptionDialog(Context context, TDeviceEntity device) {
        super(context, R.style.round_corner_dialog);
        this.context = context;
        this.device = device;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.add_dev_animstyle);
        setContentView(R.layout.dialog_exception_send);

        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();

        Point size = new Point();
        display.getSize(size);

        params.width = size.x * 9 / 10;

        getWindow()
                .setAttributes(params);

        // Outside taps never close it; only the cancel button, the back key or a successful submit
        // do.
        setCanceledOnTouchOutside(false);

        okButton = findViewById(R.id.ok);
        cancelButton = findViewById(R.id.cancel);
        waterCheck = findViewById(R.id.check_water);
        plantCheck = findViewById(R.id.check_plant);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the case where neither box was touched is blocked; checking just the water
                // box sends waterState 1 with plantState -1.
                if ((waterState == -1) && (plantState == -1)) {
                    ToastUtils.show(context, "请选择后提交");
                    return;
                }

                // The dialog stays open while the request runs, so each further tap sends another
                // request.
                submitException(context, device.getDeviceId(), waterState, plantState);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        waterCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking a box sets 0, not -1, so a box that was checked and then cleared
                // still counts as a choice.
                if (isChecked) {
                    waterState = 1;
                } else {
                    waterState = 0;
                }
            }
        });

        plantCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    plantState = 1;
                } else {
                    plantState = 0;
                }
            }
        });
    }

    /**
     * The parameters shadow the fields and receive their current values; Integer.toString turns 1
     * into "1" and -1 into "-1".
     */
    private void submitException(Context context, String deviceId, Integer waterState, Integer plantState) {
        DeviceExceptionRequestBody body = new DeviceExceptionRequestBody();

        body.deviceId = deviceId;
        body.waterOverflow = waterState.toString();
        body.plantWithered = plantState.toString();

        ApiClient.reportDeviceException(context, body, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) throws JSONException {
                Gson gson = new Gson();
                ResponseObject res = gson.fromJson(response, ResponseObject.class);

                // Success is judged only by the status field inside the JSON body, not by the HTTP
                // result.
                if (res.getStatus() == 200) {
                    ToastUtils.show(context, "提交成功");
                    dismiss();
                } else {
                    ToastUtils.show(context, "提交失败");
                }
            }

            @Override
            public void onError(VolleyError error) {
                ToastUtils.show(context, "提交失败");
            }
        });
    }
}
