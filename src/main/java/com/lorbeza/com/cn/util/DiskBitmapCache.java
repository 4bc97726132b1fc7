package com.lorbeza.com.cn.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 图片磁盘缓存：应用缓存目录下每个 key 一个文件，总大小超过上限时先删最旧的
 */
public class DiskBitmapCache {

	private final File dir;
	private final long maxBytes;
	private final Bitmap.CompressFormat format;
	private final int quality;

	public DiskBitmapCache(Context context, int maxBytes, Bitmap.CompressFormat format, int quality) {
		this.dir = new File(context.getCacheDir(), "bitmap");
		this.dir.mkdirs();
		this.maxBytes = maxBytes;
		this.format = format;
		this.quality = quality;
	}

	public synchronized Bitmap getBitmap(String key) {
		File file = new File(dir, key);
		if (!file.exists()) {
			return null;
		}
		file.setLastModified(System.currentTimeMillis());
		return BitmapFactory.decodeFile(file.getPath());
	}

	public synchronized void putBitmap(String key, Bitmap bitmap) {
		File file = new File(dir, key);
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(format, quality, out);
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
			return;
		}
		trim();
	}

	private void trim() {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		long total = 0;
		for (File f : files) {
			total += f.length();
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		for (int i = 0; i < files.length && total > maxBytes; i++) {
			total -= files[i].length();
			files[i].delete();
		}
	}
}
