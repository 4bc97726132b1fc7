/*
 * Returns the given bitmap unchanged and ignores the tag argument.
 */
package com.study.fileselectlibrary.util;

import android.graphics.Bitmap;

/**
 * 功 能:BitmapUtils
 */
public class BitmapUtils {

    public static Bitmap transform(Bitmap source, String tag) {
        return source;
    }
}
