package com.lorbeza.com.cn.entity;

import android.graphics.drawable.Drawable;

/**
 * One entry of ContextMenuPopup. A positive tag is reported instead of the row position.
 */
public class ContextMenuItem {
    private Drawable imgDrawable;
    private String title;
    private int tag;

    public ContextMenuItem(Drawable imgDrawable, String title) {
        this.imgDrawable = imgDrawable;
        this.title = title;
    }

    public Drawable getImgDrawable() {
        return imgDrawable;
    }

    public String getTitle() {
        return title;
    }

    public int getTag() {
        return tag;
    }
}
