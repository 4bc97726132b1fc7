package com.lorbeza.com.cn.util;

import java.security.MessageDigest;

/**
 * MD5（32 位小写十六进制）
 */
public class Md5Utils {

	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			return HexUtil.toHexString(digest);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
