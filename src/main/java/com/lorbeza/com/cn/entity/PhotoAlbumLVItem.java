package com.lorbeza.com.cn.entity;

/**
 * A photo album entry of PhotoWallActivity.
 */
public class PhotoAlbumLVItem {
}
