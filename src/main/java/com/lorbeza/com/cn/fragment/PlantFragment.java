/*
 * Shows plant categories as swipeable tabs, one PlantListFragment page per category. onCreate
 * requests the category list; on success the shared channelList is refilled, the adapter is
 * notified and the tab strip is bound to the pager. The adapter holds the same list object as
 * channelList, so it sees the new entries without being handed them again. Pages are keyed by
 * category id, and every notify drops all cached pages so they are rebuilt for the current
 * categories.
 */
package com.lorbeza.com.cn.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.request.ApiClient;
import com.lorbeza.com.cn.entity.PlantTypeInfo;
import com.lorbeza.com.cn.entity.ResponseObject;
import com.lorbeza.com.cn.util.ToastUtils;
import com.lorbeza.com.cn.util.AppUtils;
import com.lorbeza.com.cn.view.SlidingPagerTabStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 植物分类页面
 */
public class PlantFragment extends Fragment {

	/**
	 * Shared by reference with PlantPagerAdapter; empty until the category request succeeds, so
	 * the pager starts with zero pages.
	 */
	private List<PlantTypeInfo> channelList = new ArrayList<>();

	private Context mContext;

	private   ViewPager pager;
	private SlidingPagerTabStrip tabStrip;

	/**
	 * Listener with empty bodies, passed to the tab strip when it is bound to the pager.
	 */
	private SlidingPagerTabStrip.OnPageChangedListener mSPTSOnPageChangedListener;

	private PlantPagerAdapter fragmentAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		getPlantCategory(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_plant, container, false);

		pager = (   ViewPager) mView.findViewById(R.id.pager);
		tabStrip = (SlidingPagerTabStrip) mView.findViewById(R.id.tabs);

		fragmentAdapter = new PlantPagerAdapter(getChildFragmentManager(), channelList);
		pager.setAdapter(fragmentAdapter);

		// channelList may still be empty here, in which case getCount returns 0 and no pages are
		// made.
		fragmentAdapter.notifyDataSetChanged();

		tabStrip.setUnderlineHeight(0);
		tabStrip.setDividerColorResource(R.color.transparent);
		tabStrip.setTabPaddingLeftRight(AppUtils.dipToPx(mContext, 16));

		//指示器的颜色
		tabStrip.setIndicatorColorResource(R.color.blue);
		//指示器的高度
		tabStrip.setIndicatorHeight(AppUtils.dipToPx(mContext, 2));
		//未选中的字体颜色
		tabStrip.setTextColorResource(R.color.text3);
		//被选中的字体颜色
		tabStrip.setSelectedTextColorResource(R.color.blue);
		//未被选中的字体大小
		tabStrip.setTextSize(AppUtils.dipToPx(mContext, 15));
		//被选中的字体大小
		tabStrip.setSelectedTextSize(AppUtils.dipToPx(mContext, 18));

		mSPTSOnPageChangedListener = new SlidingPagerTabStrip.OnPageChangedListener() {
			@Override
			public void onPageSelected(int p) {
			}

			@Override
			public void onPageScrolled(int p, float pOffset, int pOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int p) {
			}
		};
		return mView;
	}

	private void getPlantCategory(final Context context) {
		ApiClient.listPlantTypes(context, new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(String response) throws JSONException {
				Gson gson = new Gson();
				ResponseObject responseObject = gson.fromJson(response, ResponseObject.class);
				// Any status other than 200 is ignored; the pager keeps its current tabs.
				if (responseObject.getStatus() == 200) {
					// Turns data into a typed List<PlantTypeInfo> through a JSON round trip.
					String json = gson.toJson(responseObject.getData());
					List<PlantTypeInfo> list = gson.fromJson(json,
									new TypeToken<List<PlantTypeInfo>>() {
											  }.getType()
					);
					if (list != null  && list.size() > 0) {
						channelList.clear();
						channelList.addAll(list);
						fragmentAdapter.notifyDataSetChanged();

						// Called after the adapter is notified, so the strip is bound once the
						// pager has one page per category.
						tabStrip.setViewPager(pager, mSPTSOnPageChangedListener);
					} else {
						ToastUtils.show(context, "未获取到栏目列表");
					}
				}
			}

			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
			}
		});
	}
	
	 /**
	  * Pager adapter that keeps one PlantListFragment per category id in fragmentMap, which
	  * instantiateItem fills and notifyDataSetChanged empties.
	  */
	 class PlantPagerAdapter extends FragmentStatePagerAdapter {
		  private List<PlantTypeInfo> channels;
		  
			private Map<String, PlantListFragment> fragmentMap = new HashMap<String, PlantListFragment>();

			public PlantPagerAdapter(FragmentManager fm, List<PlantTypeInfo> channels) {
				super(fm);
				this.channels = channels;
			}

			@Override
			public void notifyDataSetChanged() {
				fragmentMap.clear();
				super.notifyDataSetChanged();
			}

			@Override
			public Fragment getItem(int position) {
				PlantListFragment fragment = null;
				String cid = channels.get(position).getId().toString();
				// Reuses the cached fragment for this id when present; otherwise builds a new one
				// tagged with the category id.
				if (fragmentMap.get(cid) == null) {
					fragment = new PlantListFragment();
					fragment.setChannelId(cid);
				}else {
					fragment = fragmentMap.get(cid);
				}

				return fragment;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return channels.get(position).getName();
			}

			@Override
			public int getCount() {
				return channels != null ? channels.size() : 0;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				PlantListFragment fragment = (PlantListFragment) super.instantiateItem(container, position);
				// The base class may return a fragment it already holds or restored from saved
				// state without calling getItem, so the channel id is set again here.
				fragment.setChannelId(channels.get(position).getId().toString());
				fragmentMap.put(channels.get(position).getId().toString(),fragment);// 按栏目id缓存
				return fragment;
			}
			@Override
			 public int getItemPosition(Object object) {
			      // POSITION_NONE marks every page as gone on each notify, so the pager destroys
			      // and recreates all pages for the new category list.
			      return POSITION_NONE;
			   }
		}

}
