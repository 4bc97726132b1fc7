/*
 * Shows a swipeable full-screen gallery of images whose relative paths arrive in the intent's
 * "Images" string list. Each page is a zoomable PhotoView, and Volley's ImageLoader loads it from
 * AppConfig.IMAGE_URL plus the path. A counter shows the current page as position over total. The
 * intent must carry the list, because its size is read right away.
 */
package com.lorbeza.com.cn.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.github.chrisbanes.photoview.PhotoView;
import com.lorbeza.com.cn.AppConfig;
import com.lorbeza.com.cn.AppManager;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.request.VolleyRequest;
import com.lorbeza.com.cn.util.BitmapCache;

import java.util.ArrayList;

public class GalleryActivity extends BasicActivity {

	private ViewPager viewPager;
	private PagerAdapter pagerAdapter;
	private ArrayList<String> imageUrls;
	private TextView backButton;
	private TextView countText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gallery);
		imageUrls = getIntent().getStringArrayListExtra("Images");
		
		backButton = (TextView) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GalleryActivity.this.finish();	
			}
		});
		
		countText = (TextView) findViewById(R.id.count);
		// Starts at 1/n because the pager opens on the first page. onPageSelected updates it
		// later: position 2 of 5 shows 3/5.
		countText.setText("1/" + imageUrls.size());
		viewPager = (ViewPager) findViewById(R.id.vpImage_galleryactivity);
		pagerAdapter = new PagerAdapter() {
			
			@Override
			public int getCount() {
				return imageUrls.size();
			}
			
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return (view == object);
			}
			
			// POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
			// so each page is rebuilt.
			public int getItemPosition(Object object) {
				return POSITION_NONE;
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Each page is tagged with its position, so the view to remove is found by that
				// tag rather than through the object passed in.
				View itemView = container.findViewWithTag(position);
				if (itemView != null)
					container.removeView(itemView);
			}
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Reuses a view still in the container with this position's tag. Otherwise a new
				// one is created and tagged.
				PhotoView photoView = (PhotoView) container.findViewWithTag(position);
				if (photoView == null) {
					photoView = new PhotoView(GalleryActivity.this);
					photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					photoView.setTag(position);
					
					RequestQueue requestQueue = VolleyRequest
					.getRequestQueue(GalleryActivity.this);
					ImageLoader imageLoader = new ImageLoader(requestQueue,
							BitmapCache.getInstance(GalleryActivity.this));
					
					// The same default image shows while loading and when a load fails.
					ImageLoader.ImageListener listener = ImageLoader.getImageListener(
							photoView, R.drawable.img_default_big,
							R.drawable.img_default_big);
					imageLoader.get(AppConfig.IMAGE_URL + imageUrls.get(position), listener);
				}
				container.addView(photoView);
				return photoView;
			}
		};
		this.viewPager.setAdapter(this.pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				countText.setText((position + 1) + "/" + imageUrls.size());
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getInstance().removeActivity(this);
	}
}
