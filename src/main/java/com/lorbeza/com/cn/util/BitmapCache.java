/*
 * Two-level bitmap cache for Volley's ImageLoader. Each lookup or store keys on the MD5 of the
 * URL, checks an in-memory LRU sized from the app's memory class, then checks a shared disk cache,
 * and copies disk hits into memory. getInstance must run before getBitmap or putBitmap, since only
 * getInstance creates the static disk cache.
 */
package com.lorbeza.com.cn.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapCache implements ImageLoader.ImageCache {
	private LruCache<String, Bitmap> memCache;

	public static BitmapCache instance;
	public static DiskBitmapCache diskCache;
	public BitmapCache(Context context) {
		int memClass = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// Budget in bytes, one eighth of the memory class in MB: a class of 64 gives 64 / 8 * 1024
		// * 1024 = 8388608, matching sizeOf, which counts bitmap bytes.
		int cacheSize = memClass / 8 * 1024 * 1024;
		memCache = new LruCache<String, Bitmap>(cacheSize) {

			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return sizeOfBitmap(key,bitmap);
			}

			protected int sizeOfBitmap(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	@Override
	public Bitmap getBitmap(String url) {
		String key=Md5Utils.md5(url);
		Bitmap bitmap=memCache.get(key);
		if(bitmap==null){
			bitmap=diskCache.getBitmap(key);
			if(bitmap!=null){
				memCache.put(key, bitmap);
			}
		}
		return bitmap;
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		String key=Md5Utils.md5(url);
		memCache.put(key, bitmap);
		diskCache.putBitmap(key, bitmap);
		
	}
	
	public static BitmapCache getInstance(Context context){
		if (instance == null) {
			instance = new BitmapCache(context);
		}
		if (diskCache==null) {
			diskCache=new DiskBitmapCache(context, 32 * 1024 * 1024, Bitmap.CompressFormat.JPEG, 70);
		}
		return instance;
	}

}
