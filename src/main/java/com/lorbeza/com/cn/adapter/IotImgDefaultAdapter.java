/*
 * Pages through a set of image paths, one page per path, and a tap on any page opens
 * GalleryActivity with the whole set. The constructor inflates every page up front and starts each
 * image load through ImageLoader with AppConfig.IMAGE_URL prepended. instantiateItem and
 * destroyItem then only attach and detach those prebuilt views by position.
 */
package com.lorbeza.com.cn.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorbeza.com.cn.AppConfig;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.activity.GalleryActivity;
import com.lorbeza.com.cn.util.BitmapScaler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class IotImgDefaultAdapter extends PagerAdapter {

    // 界面列表
    private List<View> views;
    private Context context;
    private ArrayList<String> imageUrls;

    /** 每张图一页（图片服务器上的路径），点击打开大图 */
    public IotImgDefaultAdapter(Context context, List<String> imageUrls) {
        this.context = context;
        // The paths are copied, so later edits to the caller's list do not change the gallery
        // contents; the page count is fixed by the views built here.
        this.imageUrls = new ArrayList<>(imageUrls);
        views = new ArrayList<>();
        for (String url : imageUrls) {
            View view = View.inflate(context, R.layout.item_plant_detail, null);
            ImageLoader.getInstance().displayImage(AppConfig.IMAGE_URL + url, (ImageView) view.findViewById(R.id.image), BitmapScaler.getDisplayOptions(0));
            views.add(view);
        }
    }

    /**
     * 获得当前界面数
     */
    @Override
    public int getCount() {
        return views.size();
    }

    /**
     * 判断是否由对象生成界面
     */
    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return (arg0 == arg1);
    }

    /**
     * 初始化position位置的界面
     */

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final View view = views.get(position);
        // The listener is set again on each attach, and it sends the full path list under
        // "Images", not just the tapped page's path.
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (imageUrls != null && imageUrls.size()>0){
                Intent toGallery = new Intent(context, GalleryActivity.class);
                Bundle data = new Bundle();
                data.putStringArrayList("Images", imageUrls);
                toGallery.putExtras(data);
                context.startActivity(toGallery);}
            }
        });
        container.addView(view);
        return view;
    }

    /**
     * 销毁position位置的界面
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Detaches the prebuilt view for this position so it can be added again when the page
        // returns.
        container.removeView(views.get(position));
    }
}
