/*
 * Wraps the shared Universal Image Loader instance to show an image in an ImageAware target. One
 * drawable is used for the loading, empty-URI and failure states, and isInitialized lets callers
 * check setup before they display anything.
 */
package com.study.fileselectlibrary.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 功 能:ImageDisplayHelper
 */
public class ImageDisplayHelper {
    private static ImageLoader imageLoader = ImageLoader.getInstance();

    public static boolean isInitialized() {
        return imageLoader.isInited();
    }

    public static void display(String url, com.nostra13.universalimageloader.core.imageaware.ImageAware imageViewAware,
                               int defaultViewResId) {
        // Each call builds new options. Images are cached in memory only, not on disk, and decoded
        // as RGB_565, which takes two bytes per pixel instead of four.
        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultViewResId)
                .showImageForEmptyUri(defaultViewResId)
                .showImageOnFail(defaultViewResId)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer()).build();
        // The loader must be initialized first, for example through ImageLoaderInitializer.
        imageLoader.displayImage(url, imageViewAware, displayOptions);
    }
}
