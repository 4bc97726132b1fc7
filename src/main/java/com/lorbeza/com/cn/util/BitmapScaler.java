package com.lorbeza.com.cn.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

/**
 * 图片缩放、圆角
 */
public class BitmapScaler {

	private final int width;
	private final int height;

	public BitmapScaler(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public Bitmap scale(Bitmap bitmap) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * 圆角图片；radius 为边长一半时为圆形
	 */
	public static Bitmap round(Bitmap bitmap, int radius) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

	/**
	 * Universal Image Loader 显示参数（内存+磁盘缓存）；radius 大于 0 时圆角显示
	 */
	public static DisplayImageOptions getDisplayOptions(int radius) {
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(radius > 0 ? new RoundedBitmapDisplayer(radius) : new SimpleBitmapDisplayer())
				.build();
	}
}
