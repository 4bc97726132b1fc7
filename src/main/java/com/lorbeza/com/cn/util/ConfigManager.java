package com.lorbeza.com.cn.util;

import android.content.Context;

import com.study.fileselectlibrary.util.ImageLoaderInitializer;

/**
 * 应用启动时的初始化（SplashActivity 调用）
 */
public class ConfigManager {

	private static ConfigManager instance;

	public static synchronized ConfigManager getInstance() {
		if (instance == null) {
			instance = new ConfigManager();
		}
		return instance;
	}

	public void init(Context context) {
		// Universal Image Loader must be configured once before any display call.
		ImageLoaderInitializer.initialize(context.getApplicationContext());
	}
}
