package com.lorbeza.com.cn.util;

import android.content.Context;
import android.util.Log;

/**
 * 日志工具类
 */
public class Logger {

	public static void log(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	/** Same as debug. */
	public static void d(String tag, String msg) {
		debug(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void info(Context context, String tag, String msg) {
		info(tag, msg);
	}

	/** Same as info. */
	public static void i(String tag, String msg) {
		info(tag, msg);
	}

	/** Same as info. */
	public static void i(Context context, String tag, String msg) {
		info(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void error(Context context, String tag, String msg) {
		Log.e(tag, msg);
	}
}
