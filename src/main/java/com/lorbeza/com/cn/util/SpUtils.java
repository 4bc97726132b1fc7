package com.lorbeza.com.cn.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存储：登录信息、token、定位等都放在同一个文件里
 */
public class SpUtils {

	private static final String SP_NAME = "lorbeza_config";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static void putString(Context context, String key, String value) {
		sp(context).edit().putString(key, value).apply();
	}

	public static String getString(Context context, String key) {
		return sp(context).getString(key, null);
	}

	/** Same store and key as getString. */
	public static String getString2(Context context, String key) {
		return getString(context, key);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).apply();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return sp(context).getBoolean(key, defValue);
	}

	/** Same store and key as getBoolean. */
	public static boolean getBoolean2(Context context, String key, boolean defValue) {
		return getBoolean(context, key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		sp(context).edit().putInt(key, value).apply();
	}

	public static int getInt(Context context, String key) {
		return sp(context).getInt(key, 0);
	}

	public static void remove(Context context, String key) {
		sp(context).edit().remove(key).apply();
	}
}
