/*
 * Static helpers that read locale, package, display and network state from a Context; each call
 * queries the system anew.
 */
package com.lorbeza.com.cn.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.Locale;

/**
 * 应用、屏幕、网络相关工具类
 */
public class AppUtils {

	/**
	 * 账号用手机号（中文环境）还是邮箱（其他语言）
	 */
	public static boolean usesMobileNumber(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		// Checks only the language, so zh_CN and zh_TW both give true, en_US gives false, and a
		// null locale gives false.
		return locale != null && "zh".equals(locale.getLanguage());
	}

	/** Same decision as usesMobileNumber. */
	public static boolean useMobileAccount(Context context) {
		return usesMobileNumber(context);
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Returns null when the app's own package can't be found, so callers must check.
			return null;
		}
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int dipToPx(Context context, int dip) {
		// Adds 0.5 before truncating to round: 3 dip at density 1.5 is 4.5, and adding 0.5 gives
		// 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static WifiInfo getWifiInfo(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Returns null when the Wi-Fi service is unavailable.
		return wifiManager == null ? null : wifiManager.getConnectionInfo();
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// True only when the active network is a connected Wi-Fi network; mobile data or no
		// network gives false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
