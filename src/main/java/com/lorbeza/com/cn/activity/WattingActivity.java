/*
 * Shows a static announcement screen. The layout is inflated, and initView gives the title bar a
 * fixed title and makes its left icon close the activity.
 */
package com.lorbeza.com.cn.activity;

import android.os.Bundle;
import android.view.View;

import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.view.TitleBar;

public class WattingActivity extends BasicActivity {

    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watting);
        initView();
    }

    private void initView() {

        titleBar = findViewById(R.id.titlebar);
        titleBar.setTitle("公告");
        // The back icon finishes this activity and returns to the caller.
        titleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WattingActivity.this.finish();
            }
        });

    }

}
