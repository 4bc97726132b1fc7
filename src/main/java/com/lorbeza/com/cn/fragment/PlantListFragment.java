/*
 * Shows the plants of one category in a grid. The owning pager sets the category id through
 * setChannelId. Each time the view is created, a request for that category is sent, and a
 * non-empty result replaces plantList, which the grid adapter shares. An empty result leaves the
 * grid unchanged and shows a toast only while isVisibleOnScreen() reports true.
 */
package com.lorbeza.com.cn.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.adapter.PlantListAdapter;
import com.lorbeza.com.cn.request.ApiClient;
import com.lorbeza.com.cn.entity.PlantInfoEntity;
import com.lorbeza.com.cn.entity.PlantListRequestBody;
import com.lorbeza.com.cn.entity.ResponseObject;
import com.lorbeza.com.cn.util.Logger;
import com.lorbeza.com.cn.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 植物栏列表
 */
public class PlantListFragment extends BasicFragment {
	private static final String TAG = PlantListFragment.class.getCanonicalName();

	private Context mContext;
	private List<PlantInfoEntity> plantList = new ArrayList<>();
	private PlantListAdapter listAdapter;
    private GridView gridview;

	/**
	 * Sent as the request's category; it must be set before onCreateView, which fires the request.
	 */
	private String channelId;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		Logger.log(TAG, "============> onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.log(TAG, "============> onCreateView");
		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
		View mView = layoutInflater.inflate(R.layout.fragment_plant_list, container, false);
        gridview = (GridView) mView.findViewById(R.id.gridview);

		listAdapter = new PlantListAdapter(mContext, plantList);
		gridview.setAdapter(listAdapter);
		// Passes null as plantId, so only the category is given; the request repeats every time
		// the view is recreated.
		getPlantList(getActivity(), null);
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.log(TAG, "============> onResume");
	}

	public void setChannelId(String channel) {
		this.channelId = channel;
	}

	private void getPlantList(final Context context, String plantId) {
		PlantListRequestBody requestBody = new PlantListRequestBody();
		requestBody.category = channelId;
		requestBody.plantId = plantId;

		ApiClient.listPlants(context, requestBody, new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(String response) throws JSONException {
				Gson gson = new Gson();
				ResponseObject responseObject = gson.fromJson(response, ResponseObject.class);
				// Non-200 statuses and network errors leave the grid as it was.
				if (responseObject.getStatus() == 200) {
					String json = gson.toJson(responseObject.getData());
					List<PlantInfoEntity> list = gson.fromJson(json,
							new TypeToken<List<PlantInfoEntity>>() {
							}.getType()
					);
					if (list != null && list.size() > 0) {
						plantList.clear();
						// The adapter was built on this same list, so clearing and refilling it
						// before notifying is how new data reaches the grid.
						plantList.addAll(list);
						listAdapter.notifyDataSetChanged();
					} else {
						if (isVisibleOnScreen()) {
							ToastUtils.show(context, "暂无更新");
						}
					}
				}
			}

			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
			}
		});
	}


}
