/*
 * Shows a centered confirmation dialog with a message and two buttons, sized to nine tenths of the
 * screen width. The message and the outside-touch flag are stored by the constructor and applied
 * in onCreate, so they must be chosen before the dialog is first shown. Either button dismisses
 * the dialog first and then notifies the optional ConfirmListener.
 */
package com.lorbeza.com.cn.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorbeza.com.cn.R;

public class ConfirmDialog extends Dialog {

    private Context context;
    private TextView okButton;
    private TextView cancelButton;
    private ConfirmListener listener;
    private String message;
    private boolean cancelable;

    /**
     * The context must be an Activity, because onCreate casts it to read the display size.
     */
    public ConfirmDialog(Context context, String message, boolean cancelable) {
        super(context, R.style.round_corner_dialog);
        this.context = context;
        this.cancelable = cancelable;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        setContentView(R.layout.dialog_common);

        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();

        Point size = new Point();
        display.getSize(size);

        // Integer arithmetic truncates: a 1080-pixel-wide display gives 1080 * 9 / 10 = 972
        // pixels.
        params.width = size.x * 9 / 10;

        getWindow()
                .setAttributes(params);

        // This flag covers only taps outside the window; the back key keeps the Dialog default and
        // closes the dialog without calling the listener.
        setCanceledOnTouchOutside(cancelable);

        TextView titleView = findViewById(R.id.tv_title);
        okButton = findViewById(R.id.tv_ok);
        cancelButton = findViewById(R.id.tv_cancel);

        // dismiss runs before the callback, so the listener always sees a dialog that is already
        // closing.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        // A null or empty message leaves whatever title text the layout defines.
        if (!TextUtils.isEmpty(message)) {
            titleView.setText(message);
        }
    }

    /**
     * Handlers read the field at click time, so the listener may be set before or after show, as
     * long as it is set before a tap.
     */
    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }
}
