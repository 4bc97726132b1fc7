/*
 * Shows a static message-center screen with a fixed "消息中心" title, and its title-bar back icon
 * finishes the activity.
 */
package com.lorbeza.com.cn.activity;

import android.os.Bundle;
import android.view.View;

import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.view.TitleBar;

public class MessageCenterActivity extends BasicActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);

        TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle("消息中心");
        titleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageCenterActivity.this.finish();
            }
        });
    }
}
