/*
 * Shows one row per gateway device with its name, node count, offline and abnormal counts, and a
 * figure derived from its creation time. Tapping the name sends a switch request through ApiClient
 * with the current user's id and that device's id. A response with status 200 shows a toast and
 * posts event 100331 through EventBusHelper. Tapping the edit text opens GatewayUpdateActivity
 * with the device passed as a serializable extra under the key tDeviceEntity.
 */
package com.lorbeza.com.cn.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.activity.GatewayUpdateActivity;
import com.lorbeza.com.cn.entity.GatewaySwitchRequestBody;
import com.lorbeza.com.cn.entity.ResponseObject;
import com.lorbeza.com.cn.entity.TDeviceEntity;
import com.lorbeza.com.cn.event.EventBusHelper;
import com.lorbeza.com.cn.event.EventMessage;
import com.lorbeza.com.cn.request.ApiClient;
import com.lorbeza.com.cn.util.TimeUtils;
import com.lorbeza.com.cn.util.ToastUtils;
import com.lorbeza.com.cn.util.UserUtils;

import java.util.List;

import org.json.JSONException;

public class GatewayAdapter extends BaseAdapter {

    /**
     * The caller's list is held by reference, so changes to it appear after notifyDataSetChanged;
     * a null list makes getCount throw.
     */
    private List<TDeviceEntity> devices = null;
    private Context context;

    public GatewayAdapter(Context context, List<TDeviceEntity> devices) {
        this.devices = devices;
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.devices.size();
    }

    @Override
    public Object getItem(int position) {
        return this.devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the device.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Final so that the click listeners created below capture this row's device.
        final TDeviceEntity device = this.devices.get(position);
        final GatewayViewHolder holder;

        if (null == convertView) {
            holder = new GatewayViewHolder();

            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_gateway, null);

            holder.nameView = (TextView) convertView.findViewById(R.id.gt_name);
            holder.bindCountView = (TextView) convertView.findViewById(R.id.bind_count);
            holder.unconnectedCountView = (TextView) convertView.findViewById(R.id.unconnected_count);
            holder.abnormalCountView = (TextView) convertView.findViewById(R.id.abnormal_count);
            holder.monitorDayView = (TextView) convertView.findViewById(R.id.monitor_day);
            holder.editView = (TextView) convertView.findViewById(R.id.tv_edit);


            convertView.setTag(holder);
        } else {
            holder = (GatewayViewHolder) convertView.getTag();
        }

        holder.nameView.setText(device.getDeviceName());
        // Each count getter returns an object that is shown through toString, so a null count
        // throws a NullPointerException here.
        holder.bindCountView.setText(device.getNodeCount().toString());
        // The creation time is parsed to milliseconds, formatted as a localized relative time, and
        // every 天 character is then removed; a formatted result of 12天 would show as 12.
        holder.monitorDayView.setText(TimeUtils.formatRelativeTimeLocalized(this.context,TimeUtils.parseDateTimeMillis(device.getCreateTime())).replace("天",""));
        holder.unconnectedCountView.setText(device.getOfflineCount().toString());
        holder.abnormalCountView.setText(device.getAbnormalCounts().toString());

        // Listeners are set on every bind, replacing those of the row's previous device when a
        // view is recycled.
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //切换网关请求
                switchGateway(GatewayAdapter.this.context, UserUtils.getUser(GatewayAdapter.this.context).getUserId(), device.getDeviceId());

            }
        });

        holder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole device entity travels in the bundle, so GatewayUpdateActivity must
                // read it back under the same key.
                Intent intent = new Intent(GatewayAdapter.this.context, GatewayUpdateActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("tDeviceEntity", device);
                intent.putExtras(bundle);
                GatewayAdapter.this.context.startActivity(intent);
            }
        });


        return convertView;
    }

    /**
     * 切换网关请求
     *
     * @param context  上下文对象
     * @param userId   用户ID
     * @param deviceId 网关ID
     */
    private void switchGateway(final Context context, String userId, String deviceId) {

        // The body carries only the user id and device id; ApiClient sends it and returns the raw
        // JSON text to onSuccess.
        GatewaySwitchRequestBody body = new GatewaySwitchRequestBody();
        body.userId = userId;
        body.deviceId = deviceId;

        ApiClient.switchDevice(context, body, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String jsonObject) throws JSONException {

                final Gson gson = new Gson();
                // The reply is mapped onto ResponseObject, and only its status field is read.
                ResponseObject responseObject = gson.fromJson(jsonObject,
                        ResponseObject.class);
                // Only status 200 counts as success; any other status shows no toast and posts no
                // event.
                if (responseObject.getStatus() == 200) {
                    ToastUtils.show(context, "切换成功");
                    EventBusHelper.post(new EventMessage(100331));
                }

            }

            @Override
            public void onError(VolleyError error) {
                // Every Volley error, whatever its cause, produces the same generic toast.
                ToastUtils.show(context, "操作失败");
            }
        });

    }

    /**
     * 列表视图
     */
    final static class GatewayViewHolder {
        /**
         * 标题
         */
        TextView nameView;
        /**
         * 绑定的植物数
         */
        TextView bindCountView;
        /**
         * 断开连接的植物数
         */
        TextView unconnectedCountView;
        /**
         * 异常植物数
         */
        TextView abnormalCountView;
        /**
         * 监护天数
         */
        TextView monitorDayView;

        /**
         * The text view that opens the device edit screen when tapped.
         */
        TextView editView;
    }
}
