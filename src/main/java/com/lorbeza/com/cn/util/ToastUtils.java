/*
 * Shows short toasts through one static Toast that is created once and then given new text, so a
 * new message replaces the current one instead of queueing.
 */
package com.lorbeza.com.cn.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具类
 * 
 */
public class ToastUtils {
	public static Toast toast;
	public static void show(Context context, String msg) {
		if (toast == null) {
			toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}

	public static void show(Context context, int resId) {
		if (toast == null) {
			if(context==null)return;
			toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
		} else {
			toast.setText(resId);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}
}
