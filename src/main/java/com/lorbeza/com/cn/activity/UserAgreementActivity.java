/*
 * Shows the registration agreement as static text. The shared all-text layout is inflated, the
 * title bar gets a fixed title and a back action, and the agreement TextView is filled from a
 * string resource.
 */
package com.lorbeza.com.cn.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.view.TitleBar;

public class UserAgreementActivity extends BasicActivity {

    private TitleBar titleBar;
    private TextView agreementText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_text);
        titleBar = findViewById(R.id.titlebar);
        titleBar.setTitle("用户协议");
        // The title bar's left icon closes this screen and returns to the activity that started
        // it.
        titleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserAgreementActivity.this.finish();
            }
        });
        agreementText = findViewById(R.id.agreement);
        agreementText.setText(R.string.regist_protocol);
    }

}
