/*
 * Encrypts a string with DES in CBC mode with PKCS5 padding, using a key and an 8-byte IV fixed in
 * the class, and returns the ciphertext as Base64.
 */
package com.lorbeza.com.cn.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesEncryptor {
	
	private static byte[] iv = new byte[] { (byte) 0x01,(byte) 0x02, (byte) 0x03,(byte) 0x04,(byte) 0x05,(byte) 0x06,(byte) 0x07, (byte) 0x08 };
	
	/**
	 * 使用DES加密String，密文以Base64字符串保存
	 */
	// 加密数据
	public static String encrypt(String message) throws Exception {
		SecretKeySpec secretKey = new SecretKeySpec("CHANGEME".getBytes(), "DES");
		IvParameterSpec paramSpec = new IvParameterSpec(iv);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, secretKey,paramSpec);// 初始化Cipher对象
		// Plaintext bytes use the platform default charset; NO_WRAP keeps the Base64 on one line.
		byte[] retByte = cipher.doFinal(message.getBytes());
		return Base64.encodeToString(retByte,  Base64.NO_WRAP);
	}
	
}
