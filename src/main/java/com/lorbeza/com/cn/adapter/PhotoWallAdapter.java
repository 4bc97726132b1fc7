/*
 * Fills a grid with local photos, one path per cell. Each ImageView is loaded through Universal
 * Image Loader after its path is wrapped in the file scheme, and cells are recycled through a view
 * holder.
 */
package com.lorbeza.com.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.util.ImageHelper;

import java.util.ArrayList;

/**
 * 照片墙适配器
 */
public class PhotoWallAdapter extends BaseAdapter {

    private Context context;

    /**
     * 图片集
     */
    private ArrayList<String> photoPaths = null;

    private boolean enabled = true;

    private ImageHelper imageHelper;

    public PhotoWallAdapter(Context context, ArrayList<String> photoPaths) {
        this.context = context;
        this.photoPaths = photoPaths;
        this.imageHelper = ImageHelper.getInstance();
    }

    @Override
    public int getCount() {
        // A null list yields zero cells, so the grid shows nothing.
        return null == photoPaths ? 0 : photoPaths.size();
    }

    @Override
    public Object getItem(int position) {
        return photoPaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 加载图片路径
        String photoPath = (String) getItem(position);

        PhotoViewHolder holder;

        // Inflation and the view lookup happen only for new cells; recycled cells get their holder
        // from the tag.
        if (null == convertView) {

            convertView = LayoutInflater.from(this.context).inflate(R.layout.photo_wall_item, null);

            holder = new PhotoViewHolder();

            holder.photoView = (ImageView) convertView.findViewById(R.id.photo_wall_item_photo);

            convertView.setTag(holder);

        } else {
            holder = (PhotoViewHolder) convertView.getTag();
        }

        // The path is stored as the image view's tag before the load starts.
        holder.photoView.setTag(photoPath);

        ImageLoader.getInstance().displayImage(com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme.FILE.wrap(photoPath), holder.photoView);

        return convertView;

    }

    /**
     * 图片视图
     */
    private class PhotoViewHolder {
        /**
         * 封面
         */
        ImageView photoView;
    }

}
