/*
 * Shows a centered dialog with one text field and passes the typed text to
 * PasswordListener.onConfirm. Cancel always dismisses and then notifies; OK dismisses only when a
 * listener is set.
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
import android.widget.EditText;
import android.widget.TextView;

import com.lorbeza.com.cn.R;

public class PasswordDialog extends Dialog {

    private Context context;
    private TextView okButton;
    private TextView cancelButton;
    private EditText passwordInput;
    private PasswordListener listener;

    /**
     * The context must be an Activity, because onCreate casts it to read the display size.
     */
    public PasswordDialog(Context context) {
        super(context, R.style.round_corner_dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.add_dev_animstyle);
        setContentView(R.layout.layout_password_input);

        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();

        Point size = new Point();
        display.getSize(size);

        params.width = size.x * 9 / 10;

        getWindow()
                .setAttributes(params);

        // Outside taps do not close it, but the back key keeps the Dialog default and closes it
        // without calling onCancel.
        setCanceledOnTouchOutside(false);

        okButton = findViewById(R.id.ok);
        cancelButton = findViewById(R.id.cancel);
        passwordInput = findViewById(R.id.et_pass);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is passed exactly as typed; an empty field gives an empty string.
                String password = passwordInput.getText().toString();

                // Without a listener, OK does nothing and the dialog stays open. With one, the
                // listener runs before dismiss, the reverse of the cancel order.
                if (listener != null) {
                    listener.onConfirm(password);
                    dismiss();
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
    }

    public void setListener(PasswordListener listener) {
        this.listener = listener;
    }

    public interface PasswordListener {
        void onCancel();

        void onConfirm(String password);
    }

}
