/*
 * Shows feedback entries with their content, the reply if there is one, and an icon for the
 * handling status. Rows are recycled through a view holder stored in the view tag, so each field
 * is set again on every bind to replace values left by the previous entry.
 */
package com.lorbeza.com.cn.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.entity.TFeedbackInfo;

import java.util.List;

public class FeedbackListAdapter extends BaseAdapter {

	private List<TFeedbackInfo> feedbacks = null;
	private Context context;

	public FeedbackListAdapter(Context context, List<TFeedbackInfo> feedbacks) {
		this.feedbacks = feedbacks;
		this.context = context;
	}

	@Override
	public int getCount() {
		return feedbacks.size();
	}

	@Override
	public Object getItem(int position) {
		return feedbacks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FeedbackViewHolder vh;
		final TFeedbackInfo entity = feedbacks.get(position);
		if(convertView == null) {
			vh = new FeedbackViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_feedback_list, null);
			vh.statusIcon = (ImageView) convertView.findViewById(R.id.iv_status);
			vh.contentText = (TextView) convertView.findViewById(R.id.tv_content);
			vh.responseText = (TextView) convertView.findViewById(R.id.tv_response);
			convertView.setTag(vh);
		} else {
			vh = (FeedbackViewHolder) convertView.getTag();
		}

		vh.contentText.setText(entity.getFeedbackContent());
		if(!TextUtils.isEmpty(entity.getFeedbackResponse())) {
			vh.responseText.setText("回复: " + entity.getFeedbackResponse());
		} else {
			//复用的视图可能残留上一条的回复
			vh.responseText.setText("");
		}
		// Status 0 shows the unhandled icon and 1 the handled icon; any other value sets no icon,
		// so a recycled row keeps the icon of the entry it showed before.
		if(entity.getStatus() == 0) {
			vh.statusIcon.setImageResource(R.drawable.feedback_unhandle);
		} else if(entity.getStatus() == 1){
			vh.statusIcon.setImageResource(R.drawable.feedback_handled);
		}

		return convertView;
	}


	/**
	 * Caches the three child views of one row, found once when the row is first inflated.
	 */
	static final class FeedbackViewHolder {

		ImageView statusIcon;
		TextView contentText;
		TextView responseText;
	}
}
