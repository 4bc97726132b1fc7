/*
 * Shows a device's abnormal-event history as a list. onCreate reads the deviceId extra, then
 * initViews wires the title bar, adapter and empty view and requests the history with request type
 * "0". On a 200 response the records are appended to entities. fillSortModels then turns each
 * record into a row keyed by its day, appends it to the list given to the adapter and refreshes
 * the list. A failed request only shows a toast.
 */
package com.lorbeza.com.cn.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.adapter.AbnormalHistoryAdapter;
import com.lorbeza.com.cn.request.ApiClient;
import com.lorbeza.com.cn.entity.AbnormalSingleRequestBody;
import com.lorbeza.com.cn.entity.ResponseObject;
import com.lorbeza.com.cn.entity.SortModelAbnormal;
import com.lorbeza.com.cn.entity.TDeviceAbnormalEntity;
import com.lorbeza.com.cn.util.ToastUtils;
import com.lorbeza.com.cn.util.TimeUtils;
import com.lorbeza.com.cn.util.EmptyViewHelper;
import com.lorbeza.com.cn.view.TitleBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

public class AbnormalHistoryActivity extends BasicActivity {

	private TitleBar titleBar;
	private ListView listView;
	private String deviceId;
	private AbnormalHistoryAdapter adapter;
	private List<TDeviceAbnormalEntity> entities = new ArrayList<TDeviceAbnormalEntity>();
	private List<SortModelAbnormal> sortModels = new ArrayList<SortModelAbnormal>();
	/**
	 * allSortModels receives the same rows that are appended to sortModels, while dates keeps each
	 * distinct day key once because a HashSet drops repeats.
	 */
	private List<SortModelAbnormal> allSortModels = new ArrayList<SortModelAbnormal>();
	/**
	 * 日期集合
	 */
	private Set<String> dates = new HashSet<String>();
	/**
	 * Request type sent with the history query; it is only ever "0", since nothing here assigns it
	 * again (loadHistory's parameter of the same name shadows it).
	 */
	private String type = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_abnormal_history);
		deviceId = getIntent().getStringExtra("deviceId");
		initViews();
	}
	
	private void initViews() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setTitle(getResources().getString(R.string.abnormal_title));
		titleBar.setLeftIconClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				AbnormalHistoryActivity.this.finish();
			}
		});
		listView = (ListView) findViewById(R.id.listview);
		adapter = new AbnormalHistoryAdapter(this, sortModels);
		listView.setAdapter(adapter);
		EmptyViewHelper.setEmptyView(this, listView, null, "暂无记录", R.drawable.no_data);
		// Without a deviceId extra no request is made, so the list stays empty.
		if (!TextUtils.isEmpty(deviceId)) {
			loadHistory(this, deviceId, type);
		}
	}
	
	private void loadHistory(final Context context, String deviceId, String type) {

		AbnormalSingleRequestBody abnormalSingleRequestBody = new AbnormalSingleRequestBody();
		abnormalSingleRequestBody.deviceId = deviceId;
		abnormalSingleRequestBody.type = type;

		ApiClient.getAbnormalSingle(context, abnormalSingleRequestBody, new ApiClient.ApiCallback() {

			@Override
			public void onSuccess(String response) throws JSONException {
				Gson gson = new Gson();
				ResponseObject responseObject = gson.fromJson(response, ResponseObject.class);
				// Any other status, or a null or empty data list, leaves the screen unchanged and
				// shows no message.
				if (responseObject.getStatus() == 200) {
					// The data part is serialized back to JSON and parsed again with a TypeToken
					// so it comes out as a typed List of TDeviceAbnormalEntity.
					List<TDeviceAbnormalEntity> entityList = gson.fromJson(gson.toJson(responseObject.getData()), 
																			   new TypeToken<List<TDeviceAbnormalEntity>>() {
					}.getType());
					if (entityList != null && entityList.size() > 0) {
						entities.addAll(entityList);
						// fillSortModels walks all of entities, not just this batch, so it relies
						// on the history being loaded once per screen; a second successful load
						// would append the earlier rows again.
						fillSortModels(entities);
					}
				}
			}

			@Override
			public void onError(VolleyError error) {
				ToastUtils.show(context, "请求失败");
			}
		});
	}
	
	private void fillSortModels(List<TDeviceAbnormalEntity> entityList) {
		// A record whose createTime is missing or fails to parse has no day to group under and is
		// skipped.
		try {
			for (int i = 0; i < entityList.size(); i++) {
				SortModelAbnormal sortModel = new SortModelAbnormal();
				TDeviceAbnormalEntity entity = entityList.get(i);
				sortModel.setId(entity.getDeviceId());
				sortModel.setData(entity);
				sortModel.setCreateTime(entity.getCreateTime());
				
				Date date = TimeUtils.parseDate(entity.getCreateTime(), "yyyy-MM-dd HH:mm:ss");
				if (date == null) {
					continue;
				}
				// Reformatting to yyyyMMdd drops the time of day: records at 09:15:00 and 18:40:12
				// on the same day get the same eight-digit key, which becomes both rows' sort
				// letters and appears once in dates.
				String dateStr = TimeUtils.formatDate(date, "yyyyMMdd");
				sortModel.setSortLetters(dateStr);
				dates.add(dateStr);
				allSortModels.add(sortModel);
				
				sortModels.add(sortModel);
			}
			// The list is refreshed once after the loop; if a record throws, the catch skips this
			// refresh and the rows added before it stay in sortModels.
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
