/*
 * Shows the success screen after a configuration. Leaving through either the title-bar icon or the
 * ok button posts an EventMessage of type 100331 on the event bus before the screen closes, so
 * other screens listening for that type can react.
 */
package com.lorbeza.com.cn.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.event.EventBusHelper;
import com.lorbeza.com.cn.event.EventMessage;
import com.lorbeza.com.cn.view.TitleBar;

public class ConfigSuccessActivity extends BasicActivity {
    private TitleBar titleBar;
    private TextView okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(this, R.color.white);
        setContentView(R.layout.activity_config_success);

        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("完成配置");
        titleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSuccess();
            }
        });

        okButton = findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSuccess();
            }
        });

    }

    /**
     * Both exit paths share this method, so they post the same event type; posting before finish
     * means subscribers are notified while this activity is still alive.
     */
    private void finishWithSuccess(){
        EventBusHelper.post(new EventMessage(100331));
        finish();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }


}
