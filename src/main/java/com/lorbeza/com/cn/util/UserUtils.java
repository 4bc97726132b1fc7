/*
 * Reads the logged-in state and cached user from SpUtils and opens LoginActivity.
 */
package com.lorbeza.com.cn.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorbeza.com.cn.activity.LoginActivity;
import com.lorbeza.com.cn.entity.UsersVO;

public class UserUtils {

	/**
	 * 获取用户
	 * @param context
	 * @return
	 */
	public static UsersVO getUser(Context context) {
		String json = SpUtils.getString2(context, "user_info");
		// The user is stored as JSON under user_info; no stored value, or an empty one, gives
		// null.
		if (!TextUtils.isEmpty(json)) {
			return new Gson().fromJson(json, UsersVO.class);
		}
		return null;
	}

	/**
	 * 获取是否登录
	 * @param context
	 * @return
	 */
	public static boolean isLogin(Context context) {
		// A missing login flag counts as logged out.
		return SpUtils.getBoolean2(context, "login", false);
	}


	/**去登陆界面
	 * @param context
	 */
	public static void toLogin(Context context) {
		Intent intent = new Intent(context,LoginActivity.class);
		context.startActivity(intent);
	}
}
