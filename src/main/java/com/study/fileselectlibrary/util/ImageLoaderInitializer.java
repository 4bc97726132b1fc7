package com.study.fileselectlibrary.util;

import android.content.Context;

import com.b.a.b.a.g;
import com.b.a.b.d_2;
import com.b.a.b.e_2;

/**
 * 功 能:ImageLoaderInitializer
 */
public class ImageLoaderInitializer {
    /**
     * Returns early once ImageDisplayHelper reports initialized, so the configuration is applied
     * only on the first call.
     */
    public static void initialize(Context context) {
        if (ImageDisplayHelper.isInitialized())
            return;
        e_2 config = new e_2.a_2(context)
                .a(280, 280)
                .a(5)
                .a()
                .a(g.LIFO)
                .c();

        d_2.a().a(config);
    }
}
