package com.study.fileselectlibrary.util;

import android.graphics.Bitmap;

import com.b.a.b.c_2;
import com.b.a.b.d_2;

/**
 * 功 能:ImageDisplayHelper
 */
public class ImageDisplayHelper {
    /**
     * One instance, taken when the class loads, is shared by every display call.
     */
    private static d_2 imageLoader = d_2.a();

    /**
     * ImageLoaderInitializer checks this so it does not configure twice.
     */
    public static boolean isInitialized() {
        return imageLoader.b();
    }

    public static void display(String url, com.b.a.b.e.a_2 imageViewAware,
                               int defaultViewResId) {
        c_2 displayOptions = new c_2.a_2()
                .a(defaultViewResId)
                .b(defaultViewResId)
                .c(defaultViewResId)
                .b(true)
                .c(false)
                .a(Bitmap.Config.RGB_565)
                .a(new com.b.a.b.c.c_2()).a();
        imageLoader.a(url, imageViewAware, displayOptions);
    }
}
