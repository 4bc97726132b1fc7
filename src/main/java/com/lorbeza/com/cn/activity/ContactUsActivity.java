/*
 * Shows a static contact screen: it inflates its layout, sets the title-bar text and closes when
 * the title-bar icon is tapped, holding no state and sending nothing.
 */
package com.lorbeza.com.cn.activity;

import android.os.Bundle;
import android.view.View;

import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.view.TitleBar;

public class ContactUsActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact_us);

        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("联系我们");
        titleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
