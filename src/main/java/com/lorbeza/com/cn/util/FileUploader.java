package com.lorbeza.com.cn.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.lorbeza.com.cn.entity.FileUploadRequestBody;
import com.lorbeza.com.cn.request.ApiClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;

/**
 * 文件读取与上传
 */
public class FileUploader {

	/** Called back with the server's raw JSON reply, or the Volley error. */
	public interface UploadCallback extends ApiClient.ApiCallback {
	}

	/**
	 * @return 文件内容，读取失败返回 null
	 */
	public static byte[] readFile(String path) {
		try (InputStream in = new FileInputStream(path)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * multipart 上传到 /user/uploadFile，每个 key 一个文件
	 */
	public static void upload(Context context, Map<String, File> files, UploadCallback callback) {
		ApiClient.uploadFile(context, files, new FileUploadRequestBody(), callback);
	}

	/**
	 * 图片转 base64（JPEG）
	 */
	public static String toBase64(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
