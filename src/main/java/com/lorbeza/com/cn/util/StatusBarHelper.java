package com.lorbeza.com.cn.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * 状态栏（API 19 沉浸式）
 */
public class StatusBarHelper {

	public static void setTranslucentStatus(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}
}
