package com.lorbeza.com.cn.util;

import java.util.Arrays;

/**
 * 字符串工具类
 */
public class StringUtils {

	/**
	 * 字符排序：两个 id 拼接后顺序无关，用作会话 id
	 */
	public static String sortChars(String text) {
		char[] chars = text.toCharArray();
		Arrays.sort(chars);
		return new String(chars);
	}
}
