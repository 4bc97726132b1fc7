package com.lorbeza.com.cn.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 账号格式校验：不通过时自己提示
 */
public class Validator {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");

	public static boolean checkMobile(String mobile, Context context) {
		if (TextUtils.isEmpty(mobile)) {
			ToastUtils.show(context, "请输入手机号码");
			return false;
		}
		if (!MOBILE.matcher(mobile.trim()).matches()) {
			ToastUtils.show(context, "手机号码格式不正确");
			return false;
		}
		return true;
	}

	public static boolean checkEmail(Context context, String email) {
		if (TextUtils.isEmpty(email)) {
			ToastUtils.show(context, "请输入邮箱");
			return false;
		}
		if (!EMAIL.matcher(email.trim()).matches()) {
			ToastUtils.show(context, "邮箱格式不正确");
			return false;
		}
		return true;
	}
}
