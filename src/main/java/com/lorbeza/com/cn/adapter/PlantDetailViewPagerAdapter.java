/*
 * Feeds a ViewPager with one image page per path. Each page is inflated when it is instantiated,
 * its image is loaded through ImageLoader from AppConfig.IMAGE_URL plus the path, and the page
 * object is removed from the container when destroyed.
 */
package com.lorbeza.com.cn.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorbeza.com.cn.AppConfig;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.util.BitmapScaler;

import java.util.List;

/**
 * 植物详情的ViewPager的适配器
 *
 */
public class PlantDetailViewPagerAdapter extends PagerAdapter {

	private List<String> urls;
	private Context context;

	public PlantDetailViewPagerAdapter(Context context, List<String> urls) {
		this.context = context;
		// The caller's list is kept by reference and its size is the page count, so any change to
		// it needs notifyDataSetChanged.
		this.urls = urls;
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// The page view itself is the key object that instantiateItem returns.
		return arg0 == arg1;
	}

	/**
	 * 这个方法是实例化一个条目，也是加载条目的布局，同时把这个条目的布局加入到容器
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = View.inflate(context, R.layout.item_plant_detail, null);
		ImageView image = view.findViewById(R.id.image);
		ImageLoader.getInstance().displayImage(AppConfig.IMAGE_URL + urls.get(position),image, BitmapScaler.getDisplayOptions(0));
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
