/*
 * Shows a centered dialog with a TimePicker in 24-hour mode. OK dismisses it, formats the picked
 * hour and minute as "HH:mm" and hands that string to TimeSelectListener. Cancel only dismisses
 * and does not notify the listener.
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
import android.widget.TextView;
import android.widget.TimePicker;

import com.lorbeza.com.cn.R;

public class TimePickerDialog extends Dialog {

    private Context context;
    private TextView okButton;
    private TextView cancelButton;
    private TimePicker timePicker;
    private TimeSelectListener listener;
    /**
     * Holds the last formatted time; it stays empty until OK is pressed.
     */
    private String selectedTime = "";

    public TimePickerDialog(Context context) {
        super(context, R.style.round_corner_dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.add_dev_animstyle);
        setContentView(R.layout.dialog_time_picker);

        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();

        Point size = new Point();
        display.getSize(size);

        params.width = size.x * 9 / 10;

        getWindow()
                .setAttributes(params);

        setCanceledOnTouchOutside(false);

        okButton = findViewById(R.id.tv_ok);
        cancelButton = findViewById(R.id.tv_cancel);
        timePicker = findViewById(R.id.time_picker);

        // In 24-hour mode getHour returns 0 to 23, so no AM/PM handling is needed below.
        timePicker.setIs24HourView(true);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker's values are still read after dismiss, since dismissing does not
                // clear the view.
                dismiss();

                int hour = timePicker.getHour();
                int minute = timePicker.getMinute();

                String hourStr = String.valueOf(hour);
                String minuteStr = String.valueOf(minute);

                // Below 10, hex and decimal digits are the same, so %02x only zero-pads: 7 becomes
                // "07". Values of 10 and up keep String.valueOf, so 9:05 gives "09:05" and 14:30
                // gives "14:30".
                if (hour < 10) {
                    hourStr = String.format("%02x", hour);
                }

                if (minute < 10) {
                    minuteStr = String.format("%02x", minute);
                }

                selectedTime = hourStr + ":" + minuteStr;

                // The listener is optional; without one, the time is only kept in selectedTime.
                if (listener != null) {
                    listener.onTimeSelected(selectedTime);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setListener(TimeSelectListener listener) {
        this.listener = listener;
    }

    public interface TimeSelectListener {
        void onTimeSelected(String time);
    }
}
