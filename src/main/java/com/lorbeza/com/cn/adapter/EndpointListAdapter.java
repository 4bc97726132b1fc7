/*
 * Lists devices by their MAC addresses, and each row's bind control reports its device to one
 * optional listener. Rows are recycled through a view holder kept in the view tag.
 */
package com.lorbeza.com.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.entity.TDeviceEntity;

import java.util.List;

public class EndpointListAdapter extends BaseAdapter {

	private Context context;
	private List<TDeviceEntity> devices = null;
	private OnEndpointClickListener listener;

	public EndpointListAdapter(Context context, List<TDeviceEntity> devices) {
		this.context = context;
		this.devices = devices;
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final EndpointViewHolder vh;
		final TDeviceEntity entity = devices.get(position);
		// A new row is inflated and its holder stored as the tag only when no recycled view is
		// given; otherwise the stored holder is reused.
		if(convertView == null) {
			vh = new EndpointViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_endpoint, null);
			vh.nameText = (TextView) convertView.findViewById(R.id.bt_name);
			vh.bindButton = (TextView) convertView.findViewById(R.id.bind);
			convertView.setTag(vh);
		} else {
			vh = (EndpointViewHolder) convertView.getTag();
		}
		vh.nameText.setText(entity.getMac());
		// The listener is set again on every bind so a recycled row reports its current entity and
		// not the one it showed before.
		vh.bindButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener field is read at click time, so it can be set after the list is
				// shown; clicks before then are ignored.
				if(listener != null) {
					listener.onEndpointClick(entity);
				}
			}
		});
		return convertView;
	}

	public void setOnEndpointClickListener(OnEndpointClickListener listener) {
		this.listener = listener;
	}


	public interface OnEndpointClickListener {
		void onEndpointClick(TDeviceEntity entity);

	}

	class EndpointViewHolder {

		TextView nameText;
		TextView bindButton;
	}
}
