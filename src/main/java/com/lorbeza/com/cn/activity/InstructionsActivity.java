/*
 * Shows a usage-instructions screen: a title bar whose left icon closes it, above a zoomable image
 * loaded from a drawable resource.
 */
package com.lorbeza.com.cn.activity;

import android.os.Bundle;
import android.view.View;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.view.TitleBar;

public class InstructionsActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle("使用说明");
        titleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) findViewById(R.id.imageView);
        imageView.setImage(ImageSource.resource(R.drawable.instructions));
        // With SCALE_TYPE_START, the smallest zoom still covers the view in both directions and
        // shows the image's top-left corner, so the instructions open at their start.
        imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_START);
    }
}
