/*
 * Home screen that shows the user's gateway summary, its device list, the latest notification and
 * local weather. onCreateView posts LIST_REFRESH, and handling it reloads the stored user and
 * calls getGateway. A successful gateway load fills the header and chains into getDeviceList,
 * whose callbacks post a delayed REFRESH_FINISH to stop the pull-to-refresh spinner. EventBus
 * events, registered in onCreate and unregistered in onDestroy, can trigger the gateway load again
 * or deliver a location that updates the city, stores coordinates and fetches weather until it has
 * been shown once. The gateway and mHaveWeather fields are shared between the network callbacks,
 * the add menu and the event handler.
 */
package com.lorbeza.com.cn.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.activity.AddDeviceActivity;
import com.lorbeza.com.cn.activity.AddGatewayActivity;
import com.lorbeza.com.cn.activity.MessageListActivity;
import com.lorbeza.com.cn.adapter.DeviceListAdapter;
import com.lorbeza.com.cn.entity.DeviceListRequestBody;
import com.lorbeza.com.cn.entity.GatewayRequestBody;
import com.lorbeza.com.cn.entity.ResponseObject;
import com.lorbeza.com.cn.entity.TDeviceEntity;
import com.lorbeza.com.cn.entity.TNotifyEntity;
import com.lorbeza.com.cn.entity.UsersVO;
import com.lorbeza.com.cn.event.EventMessage;
import com.lorbeza.com.cn.request.ApiClient;
import com.lorbeza.com.cn.util.SpUtils;
import com.lorbeza.com.cn.util.TimeUtils;
import com.lorbeza.com.cn.util.ToastUtils;
import com.lorbeza.com.cn.util.UserUtils;
import com.lorbeza.com.cn.util.WeatherIconUtils;
import com.lorbeza.com.cn.view.dialog.GatewayDetailDialog;
import com.lorbeza.com.cn.view.popup.BottomPopup;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BasicFragment {
    /**
     * Delay before the spinner is stopped after any device-list response, success or error.
     */
    private static final int REFRESH_FINISH_DELAY_MILLIS = 1000;
    /**
     * Message code on mHandler that ends the refresh animation.
     */
    private static final int REFRESH_FINISH = 1001;
    /**
     * Message code on mHandler that reloads the user and then the gateway.
     */
    private static final int LIST_REFRESH = 1002;
    private ListView listView;
    private SmartRefreshLayout smartRefreshLayout;
    private LinearLayout llGateway;
    private BottomPopup popupWindow;
    private TextView tvGatewayName, tvGatewayCount, tvGatewayAbnormalCount, tvCheckDay, tvTemperature, tvCity, tvWarn;
    private GatewayDetailDialog detailDialog;
    private ImageView ivWeather;

    /**
     * Stays null until getGateway succeeds. Pull-to-refresh, the add-device menu item and the
     * detail dialog all read it at the moment they run.
     */
    private TDeviceEntity gateway = null;
    private UsersVO userInfo = null;
    private DeviceListAdapter deviceListAdapter;
    private List<TDeviceEntity> devices = new ArrayList<>();
    private List<TNotifyEntity> notifys = new ArrayList<>();
    /**
     * Set once a weather icon has been shown, so later location events send no more weather
     * requests.
     */
    private boolean mHaveWeather = false;
    /**
     * Mirrors onHiddenChanged; location events are ignored while this is true.
     */
    private boolean isHidden = false;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_FINISH:
                    smartRefreshLayout.finishRefresh();
                    break;
                case LIST_REFRESH:
                    // The user is read again before getGateway because getGateway returns early
                    // when userInfo is null.
                    userInfo = UserUtils.getUser(getActivity());
                    getGateway(getActivity());
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, container, false);
        tvGatewayName = view.findViewById(R.id.gt_name);
        tvGatewayCount = view.findViewById(R.id.gt_count);
        tvGatewayAbnormalCount = view.findViewById(R.id.gt_abnormal_count);
        tvCheckDay = view.findViewById(R.id.check_day);
        tvTemperature = view.findViewById(R.id.tv_temperature);
        tvCity = view.findViewById(R.id.tv_city);
        ivWeather = view.findViewById(R.id.iv_weather);
        tvWarn = view.findViewById(R.id.tv_warn);
        smartRefreshLayout = view.findViewById(R.id.refresh);
        smartRefreshLayout.setEnableLoadMore(true);
        // The second call wins, so load-more stays disabled and the empty listener below does not
        // fire from gestures.
        smartRefreshLayout.setEnableLoadMore(false);
        //添加刷新监听
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // With no gateway there is no device id to query, so the refresh is simply ended.
                if (gateway != null)
                    getDeviceList(getActivity(), gateway.getDeviceId());
                else
                    smartRefreshLayout.finishRefresh();
            }
        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {

            }
        });
        llGateway = view.findViewById(R.id.controller);
        //添加点击监听
        llGateway.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap with the current gateway, which may still be
                // null. It is kept in a field so that an event of type 100331 can dismiss it.
                detailDialog = new GatewayDetailDialog(getActivity(), gateway);
                detailDialog.show();
            }
        });
        listView = view.findViewById(R.id.listview);
        deviceListAdapter = new DeviceListAdapter(getActivity(), devices);
        listView.setAdapter(deviceListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

            }
        });
        tvWarn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MessageListActivity.class);
                getActivity().startActivity(intent);
            }
        });

        view.findViewById(R.id.tv_add_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddMenu(getActivity(),v);
            }
        });
        // Posting through the handler runs the gateway load after onCreateView returns, and it
        // follows the same path as refresh events.
        mHandler.sendEmptyMessage(LIST_REFRESH);
        getNotifys(getActivity());
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        isHidden = hidden;

    }

    /**
     * 获取设备列表
     *
     * @param context
     * @param deviceId
     */
    private void getDeviceList(Context context, String deviceId) {
        // When the user is logged out, no request is sent and the spinner stops after 2000 ms.
        if (!UserUtils.isLogin(context)) {
            smartRefreshLayout.finishRefresh(2000);
            return;
        }
        DeviceListRequestBody deviceListRequestBody = new DeviceListRequestBody();
        deviceListRequestBody.deviceId = deviceId;
        ApiClient.listDevices(context, deviceListRequestBody, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) throws JSONException {
                // Finishing is posted on both success and error, so the spinner always stops about
                // one second after a reply.
                mHandler.sendEmptyMessageDelayed(REFRESH_FINISH, REFRESH_FINISH_DELAY_MILLIS);
                Gson gson = new Gson();
                final ResponseObject responseObject = gson.fromJson(response, ResponseObject.class);
                if (responseObject.getStatus() == 200) {
                    // devices is the list the adapter holds, so it is cleared and refilled in
                    // place, and only on status 200. An empty or null result leaves it empty and
                    // shows the "暂无更新" toast.
                    devices.clear();
                    Type type = new TypeToken<List<TDeviceEntity>>() {
                    }.getType();
                    List<TDeviceEntity> devicesVO = gson.fromJson(gson.toJson(responseObject.getData()), type);
                    if (devicesVO != null && devicesVO.size() > 0) {
                        devices.addAll(devicesVO);
                    } else {
                        ToastUtils.show(getActivity(), "暂无更新");
                    }
                    deviceListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(VolleyError error) {
                mHandler.sendEmptyMessageDelayed(REFRESH_FINISH, REFRESH_FINISH_DELAY_MILLIS);
            }
        });
    }

    /**
     * 根据用户id获取网关
     *
     * @param context
     */
    private void getGateway(Context context) {
        // userInfo comes from handling LIST_REFRESH; if it is still null or the user is logged
        // out, nothing is requested.
        if (!UserUtils.isLogin(context) || userInfo == null) {
            return;
        }
        GatewayRequestBody gatewayRequestBody = new GatewayRequestBody();
        gatewayRequestBody.userId = userInfo.getUserId();
        ApiClient.getGateway(context, gatewayRequestBody, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) throws JSONException {
                Gson gson = new Gson();
                final ResponseObject responseObject = gson.fromJson(response, ResponseObject.class);
                if (responseObject.getStatus() == 200) {
                    if (responseObject.getData() != null) {
                        // The data object is round-tripped through JSON into TDeviceEntity. Each
                        // header field below is set only when present, so missing values leave the
                        // previous text.
                        gateway = gson.fromJson(gson.toJson(responseObject.getData()), TDeviceEntity.class);
                        if (gateway != null) {
                            if (!TextUtils.isEmpty(gateway.getDeviceName())) {
                                tvGatewayName.setText(gateway.getDeviceName());
                            }
                            if (gateway.getNodeCount() != null) {
                                tvGatewayCount.setText(gateway.getNodeCount().toString());
                            }
                            if (gateway.getAbnormalCounts() != null) {
                                tvGatewayAbnormalCount.setText(gateway.getAbnormalCounts().toString());
                            }
                            // createTime is parsed to milliseconds and shown as a relative,
                            // localised time.
                            tvCheckDay.setText(TimeUtils.formatRelativeTimeLocalized(context, TimeUtils.parseDateTimeMillis(gateway.getCreateTime())));
                            // Loading the device list follows each successful gateway load, using
                            // that gateway's device id.
                            getDeviceList(getActivity(), gateway.getDeviceId());
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    private void getNotifys(Context context){
        ApiClient.listNotifications(context, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) throws JSONException {
                Gson gson = new Gson();
                final ResponseObject responseObject = gson.fromJson(response, ResponseObject.class);
                if (responseObject.getStatus() == 200) {
                    Type type =  new TypeToken<List<TNotifyEntity>>(){}.getType();
                    List<TNotifyEntity> list = gson.fromJson(gson.toJson(responseObject.getData()), type);
                    // Only the first notification's content is shown in the warning bar; an empty
                    // list leaves the text unchanged.
                    if(list!=null && list.size()>0){
                        tvWarn.setText(list.get(0).getContent());
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    private void getWeather(Context context,String key,String cityName,String location){
        ApiClient.queryWeather(context, key,cityName, location,new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) throws JSONException {
                Gson gson = new Gson();
                JSONObject jsonObject = new JSONObject(response);

                // jsonObject.get throws JSONException when "result" or "status" is missing. Only
                // status 0 with a non-empty result is handled, and "result" is reparsed into a map
                // whose "weather" and "temp" values are cast to String.
                if (jsonObject!=null &&
                        !TextUtils.isEmpty(jsonObject.get("result").toString()) && Integer.parseInt(jsonObject.get("status").toString()) == 0){
                    Type type = new TypeToken<Map<String,Object>>() {}.getType();
                    Map<String,Object> map = gson.fromJson(jsonObject.get("result").toString(),type);
                    String weather = (String) map.get("weather");
                    String temp = (String) map.get("temp");
                    if(!TextUtils.isEmpty(weather)){
                        int weatherIconId = WeatherIconUtils.getWeatherIcon(weather);
                        ivWeather.setImageDrawable(ContextCompat.getDrawable(getActivity(),weatherIconId));
                        // Setting this flag stops the location handler from querying weather
                        // again.
                        mHaveWeather = true;
                    }
                    if(!TextUtils.isEmpty(temp)){
                        // For example, a temp of "23" is shown as "23℃".
                        tvTemperature.setText(temp + "℃");
                    }
                }
                System.out.println(response);
            }

            @Override
            public void onError(VolleyError error) {
                System.out.println(error.getMessage());
            }
        });
    }
    // 匹配类型为MAIN
    @Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
    public void onRefresh(EventMessage event) {
        // Because the subscription is sticky, the last posted sticky EventMessage is also
        // delivered right after register in onCreate. Type 100331 reloads the gateway and closes
        // any open detail dialog; type 100442 is handled only when its data is a BDLocation.
        if (event.getType() == 100331) {
            mHandler.sendEmptyMessage(LIST_REFRESH);
            if (detailDialog != null) {
                detailDialog.dismiss();
            }
        }else if(event.getType() == 100442 && event.getData() instanceof BDLocation){
            BDLocation location = (BDLocation) event.getData();
            if(!isHidden){
                if(tvCity!=null && !TextUtils.isEmpty(location.getAddrStr())){
                    tvCity.setText(location.getAddrStr());
                }
                try{
                    // Stored as "longitude:latitude", while the weather query below uses the
                    // opposite order, "latitude,longitude".
                    SpUtils.putString(getActivity(),"device_location",location.getLongitude() + ":" + location.getLatitude());
                    if(!mHaveWeather){
                        String loca = location.getLatitude()+","+location.getLongitude();
                        // Weather is queried by coordinates only, with a null city name, and only
                        // until the first response that shows an icon.
                        getWeather(getActivity(),"YOUR_WEATHER_API_KEY",null,loca);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }

    }
    /**
     * 添加设备弹窗
     */
    public void showAddMenu(final Context context, View view) {
        // The popup is built once and reused. Its click handlers read the gateway field at click
        // time, so they see later gateway loads.
        if (popupWindow == null) {
            popupWindow = new BottomPopup.Builder(context)
                    .setLayoutId(R.layout.popup_add_device)
                    .setSize(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    .setFocusable(true)
                    .setOnInitViewListener(new BottomPopup.OnInitViewListener() {
                        @Override
                        public void onInitView(final View contentView, int layoutResId) {
                            //隐藏窗口
                            contentView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    popupWindow.dismiss();
                                }
                            });
                            contentView.findViewById(R.id.tv_add_controller).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    popupWindow.dismiss();
                                    if(!UserUtils.isLogin(getActivity())){
                                        ToastUtils.show(getActivity(), "请先登录");
                                        UserUtils.toLogin(getActivity());
                                    }else {
                                        Intent intent = new Intent(getActivity(), AddGatewayActivity.class);
                                        startActivity(intent);
                                    }
                                }
                            });
                            contentView.findViewById(R.id.tv_add_device).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    popupWindow.dismiss();
                                    if(!UserUtils.isLogin(getActivity())){
                                        UserUtils.toLogin(getActivity());
                                    }else {
                                        // Adding a device needs a gateway, which is passed on as
                                        // the Serializable extra "gateway".
                                        if (gateway == null) {
                                            ToastUtils.show(getActivity(), "请先添加中控设备");
                                        }else {
                                            Intent intent = new Intent(getActivity(), AddDeviceActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("gateway", gateway);
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                        }
                                    }
                                }
                            });
                        }
                    })
                    .build();
        }
        // measure(0, 0) uses an unspecified size, which yields the anchor's natural height. For a
        // height of 60 px, yoff is -40, so the popup's top sits 20 px below the anchor's top and
        // is shifted 300 px to the left.
        view.measure(0, 0);
        int yoff = 20 - view.getMeasuredHeight();
        popupWindow.showAsDropDown(view, -300, yoff);


    }
    @Override
    public void onDestroy() {
        //取消注册
        EventBus.getDefault().unregister(this);
        // Unregistering here pairs with the register call in onCreate, so that no events reach
        // this fragment after it is destroyed.
        super.onDestroy();
    }
}
