/*
 * Reads a string meta-data value declared for the application in the manifest. The result is null
 * when context or key is null, the package is not found (logged), no meta-data exists or the key
 * is absent.
 */
package com.lorbeza.com.cn.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * 应用meta-data读取工具类
 * 
 */
public class MetaDataUtils {

	public static String defaultValue = "";

	public static String getMetaData(Context context, String key) {
		String value = null;
		if (context != null && key != null) {
			try {
				ApplicationInfo appInfo = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);
				Bundle bundle= null;
				if(appInfo!=null){
					bundle=appInfo.metaData;
				}
				if (bundle != null) {
					// Bundle.getString returns null for a value stored as a non-string, such as an
					// integer.
					value = bundle.getString(key);
				}
			} catch (PackageManager.NameNotFoundException e) {
				Log.e("PushDemoActivity", "error " + e.getMessage());
			}
		}
		return value;
	}
}
