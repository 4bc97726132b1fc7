/*
 * Base activity that keeps each subclass instance registered in AppManager from onCreate until
 * onDestroy. It also offers a static helper that colours the status bar from a colour resource,
 * choosing the method by Android version.
 */
package com.lorbeza.com.cn.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.lorbeza.com.cn.AppManager;
import com.lorbeza.com.cn.util.StatusBarHelper;
import com.lorbeza.com.cn.util.StatusBarTintHelper;

/**
 * 基类Activity类，所有Activity类需继承该类
 */
public abstract class BasicActivity extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered right after the framework's onCreate, and removed in onDestroy before the
        // framework's own teardown.
        AppManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }


    /**
     * 设置状态栏颜色
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarColor(Activity c, int colorToint){
        // colorToint is a colour resource id, not a colour value: both branches resolve it
        // themselves. Below KitKat nothing is changed.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            Window window = c.getWindow();
            // setStatusBarColor only takes effect when translucent status is off and system-bar
            // background drawing is on.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(c,colorToint));
        }else if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            // KitKat has no status bar colour call, so the bar is made translucent and a tint
            // helper colours the area behind it.
            StatusBarHelper.setTranslucentStatus(c);
            StatusBarTintHelper tintManager = new StatusBarTintHelper(c);
            tintManager.setTintEnabled(true);
            tintManager.setTintResource(colorToint);
        }
    }
}
