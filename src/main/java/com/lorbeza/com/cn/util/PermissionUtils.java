package com.lorbeza.com.cn.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限
 */
public class PermissionUtils {

	/** SplashActivity.onRequestPermissionsResult checks this code. */
	public static final int REQUEST_CODE = 1;

	/**
	 * @return 未授予的权限（全部已授予时为空数组）
	 */
	public static String[] filterDenied(Context context, Activity activity, String[] permissions) {
		List<String> denied = new ArrayList<>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				denied.add(permission);
			}
		}
		return denied.toArray(new String[0]);
	}

	public static void requestPermissions(Activity activity, String[] permissions) {
		ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
	}
}
