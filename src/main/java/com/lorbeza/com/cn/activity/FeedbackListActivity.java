/*
 * Shows the signed-in user's feedback entries in a list. On creation it binds an adapter to a
 * shared list, then fetches that user's entries from the server behind a loading dialog and
 * appends them to the same list. The fetch runs only when a stored user exists, so with no user
 * the list stays empty.
 */
package com.lorbeza.com.cn.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.adapter.FeedbackListAdapter;
import com.lorbeza.com.cn.request.ApiClient;
import com.lorbeza.com.cn.entity.FeedbackListRequestBody;
import com.lorbeza.com.cn.entity.ResponseObject;
import com.lorbeza.com.cn.entity.TFeedbackInfo;
import com.lorbeza.com.cn.entity.UsersVO;
import com.lorbeza.com.cn.util.ToastUtils;
import com.lorbeza.com.cn.util.UserUtils;
import com.lorbeza.com.cn.view.TitleBar;
import com.lorbeza.com.cn.view.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FeedbackListActivity extends BasicActivity{

	private ListView listView;
	private FeedbackListAdapter adapter;
	/**
	 * Backing list handed to the adapter by reference. The request callback adds into this same
	 * instance, so notifyDataSetChanged shows the new rows without building a new adapter.
	 */
	private List<TFeedbackInfo> feedbackList = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_list);
		initViews();
	}
	
	private void initViews(){
		TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setTitle("建议反馈列表");
		titleBar.setLeftIconClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listView = (ListView) findViewById(R.id.listview);
		// The adapter has to exist before loadFeedbacks runs, because the success callback
		// notifies it.
		adapter = new FeedbackListAdapter(this, feedbackList);
		listView.setAdapter(adapter);
		
		UsersVO user = UserUtils.getUser(this);
		if(user != null){
			loadFeedbacks(this, user.getUserId());
		}
	}
	
	private void loadFeedbacks(final Context ctx, String userId){
		final Dialog dialog = LoadingDialog.create(ctx);
		dialog.show();
		
		FeedbackListRequestBody params = new FeedbackListRequestBody();
		params.userId = userId;
		ApiClient.listFeedback(ctx, params, new ApiClient.ApiCallback() {
			
			@Override
			public void onSuccess(String response) throws JSONException {
				// Dismissed first so the loading dialog closes whatever status the server returns.
				dialog.dismiss();
				
				Gson gson = new Gson();
				ResponseObject responseObject = gson.fromJson(response, ResponseObject.class);
				if(responseObject.getStatus() == 200){
					// The data field is turned back into JSON and parsed again with a TypeToken to
					// get a typed list of entries. A null or empty result leaves both the list and
					// the view unchanged.
					List<TFeedbackInfo> list = gson.fromJson(gson.toJson(responseObject.getData()), new TypeToken<List<TFeedbackInfo>>(){}.getType());
					if(list != null && list.size() > 0){
						feedbackList.addAll(list);
						adapter.notifyDataSetChanged();
					}
				}
			}
			
			@Override
			public void onError(VolleyError error) {
				dialog.dismiss();
				ToastUtils.show(ctx, "请求失败");
			}
		});
	}

}
