/*
 * Sets up the shared Universal Image Loader once. If it is already initialized the call returns
 * early; otherwise it builds and applies a configuration.
 */
package com.study.fileselectlibrary.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * 功 能:ImageLoaderInitializer
 */
public class ImageLoaderInitializer {
    public static void initialize(Context context) {
        if (ImageDisplayHelper.isInitialized())
            return;
        // Limits in-memory cached images to 280x280, runs five loader threads, keeps one cached
        // size per image, and handles the newest request first (LIFO).
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(280, 280)
                .threadPoolSize(5)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        ImageLoader.getInstance().init(config);
    }
}
