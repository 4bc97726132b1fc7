package com.lorbeza.com.cn.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 网络图片显示（Universal Image Loader，ConfigManager 中初始化）。
 * 圆角半径和显示模式存在单例里，对之后的调用都有效。
 */
public class ImageHelper {

	/** Rounded corners of cornerRadius dp. */
	public static final int MODE_CORNER = 0;
	/** Round (circle) image, as DeviceListAdapter asks for its plant pictures. */
	public static final int MODE_CIRCLE = 11;

	private static ImageHelper instance;

	private int cornerRadius;
	private int imageMode = MODE_CORNER;

	public static synchronized ImageHelper getInstance() {
		if (instance == null) {
			instance = new ImageHelper();
		}
		return instance;
	}

	/** Corner radius in dp; also switches back to rounded-corner mode. */
	public void setCornerRadius(int cornerRadius) {
		this.cornerRadius = cornerRadius;
		this.imageMode = MODE_CORNER;
	}

	public void setImageMode(int imageMode) {
		this.imageMode = imageMode;
	}

	/**
	 * @param cache   内存和磁盘缓存
	 * @param rounded 按当前模式做圆角/圆形
	 */
	public void displayImage(Resources res, String url, ImageView imageView, boolean cache, boolean rounded) {
		ImageLoader.getInstance().displayImage(url, imageView, options(res, cache, rounded));
	}

	/** Same as displayImage. */
	public void loadImage(Resources res, String url, ImageView imageView, boolean cache, boolean rounded) {
		displayImage(res, url, imageView, cache, rounded);
	}

	/**
	 * 图片加载完成后播放 animRes 动画
	 */
	public void displayImageWithAnimation(final Context context, String url, ImageView imageView, boolean cache, final int animRes) {
		ImageLoader.getInstance().displayImage(url, imageView, options(context.getResources(), cache, false),
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						view.startAnimation(AnimationUtils.loadAnimation(context, animRes));
					}
				});
	}

	private DisplayImageOptions options(Resources res, boolean cache, boolean rounded) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.cacheInMemory(cache)
				.cacheOnDisk(cache)
				.bitmapConfig(Bitmap.Config.RGB_565);
		if (!rounded) {
			builder.displayer(new SimpleBitmapDisplayer());
		} else if (imageMode == MODE_CIRCLE) {
			builder.displayer(new CircleBitmapDisplayer());
		} else {
			builder.displayer(new RoundedBitmapDisplayer((int) (cornerRadius * res.getDisplayMetrics().density)));
		}
		return builder.build();
	}
}
