/*
 * File helpers: recursive size of a file or directory tree, recursive delete, and a size formatter
 * that getTotalSize applies to the summed sizes of a file list.
 */
package com.lorbeza.com.cn.util;

import android.text.TextUtils;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;

public class FileUtils {
	public static long getFileSize(File file) throws Exception{
		long size = 0;
		if(file.isDirectory()){
			try{
				// If listing fails, for example when listFiles returns null, the exception is
				// printed and the size summed so far is returned.
				File[] fileList = file.listFiles();
				for(int i=0;i<fileList.length;i++){
					if(fileList[i].isDirectory()){
						size += getFileSize(fileList[i]);
					}else{
						size += fileList[i].length();
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			size+=file.length();
		}
		return size;
	}

	public static void deleteFile(String path, boolean deleteDirectory) {
		if(TextUtils.isEmpty(path)){
			return;
		}
		try {
			File file = new File(path);
			if (file.isDirectory()) {
				File[] listFiles = file.listFiles();
				for (int i = 0; i < listFiles.length; i++) {
					// Children are always deleted, files and subdirectories alike. deleteDirectory
					// only decides whether path itself goes, so false empties a directory but
					// keeps it.
					deleteFile(listFiles[i].getAbsolutePath(), true);
				}
			}
			if (deleteDirectory) {
				if (!file.isDirectory()) {
					file.delete();
				} else {
					// A directory is removed only once it is empty, so a child that failed to
					// delete keeps it in place.
					if (file.listFiles().length == 0) {
						file.delete();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 计算各文件总大小
	 * @param files
	 * @return
	 * @throws Exception
	 */
	public static String getTotalSize(ArrayList<File> files) throws Exception {
		double size = 0;
		for (File file : files) {
			size += getFileSize(file);
		}
		return formatSize(size);
	}

	public static String formatSize(double byteCount) {
		double kbNum = byteCount / 1024;
		if (kbNum < 1) {
			// Below 1024 the raw double is printed, so 512 gives 512.0B.
			return byteCount + "B";
		}
		double mNum = kbNum / 1024;
		if (mNum < 1) {
			// Two decimals, rounded half up: 1536 bytes give 1.5 KB, printed as 1.50KB.
			BigDecimal bigDecimal = new BigDecimal(Double.toString(kbNum));
			bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
			return bigDecimal.toPlainString() + "KB";
		}
		double gNum = mNum / 1024;
		if (gNum < 1) {
			BigDecimal bigDecimal = new BigDecimal(Double.toString(mNum));
			bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
			return bigDecimal.toPlainString() + "MB";
		}
		double tNum = gNum / 1024;
		if (tNum < 1) {
			BigDecimal bigDecimal = new BigDecimal(Double.toString(gNum));
			bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
			return bigDecimal.toPlainString() + "GB";
		} else {
			BigDecimal bigDecimal = new BigDecimal(tNum);
			bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
			return bigDecimal.toPlainString() + "TB";
		}
	}
}
