/*
 * Hosts the main screen: five tabs, each backed by a fragment that is created on its first click,
 * then kept and swapped inside one container. While started, it listens to the shared
 * LocationHelper, stores the city code and name in SpUtils and posts each usable fix as sticky
 * event 100442. Push ids arrive either as a com.push.update broadcast or as EventBus event 100462,
 * and updatePushInfo sends them to the server with the logged-in user's id. Chat frames from the
 * web socket are stored through MessageUtils and announced with event 100004, and Back asks before
 * exiting the app.
 */
package com.lorbeza.com.cn.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.lorbeza.com.cn.AppConfig;
import com.lorbeza.com.cn.AppManager;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.event.EventBusHelper;
import com.lorbeza.com.cn.event.EventMessage;
import com.lorbeza.com.cn.entity.ResponseObject;
import com.lorbeza.com.cn.entity.UpdatePushRequestBody;
import com.lorbeza.com.cn.entity.UsersVO;
import com.lorbeza.com.cn.fragment.CommunityFragment;
import com.lorbeza.com.cn.fragment.HomeFragment;
import com.lorbeza.com.cn.fragment.MineFragment;
import com.lorbeza.com.cn.fragment.PlantsFragment;
import com.lorbeza.com.cn.fragment.WorldFragment;
import com.lorbeza.com.cn.location.client.LocationHelper;
import com.lorbeza.com.cn.message.MessageType;
import com.lorbeza.com.cn.request.ApiClient;
import com.lorbeza.com.cn.util.Logger;
import com.lorbeza.com.cn.util.MessageUtils;
import com.lorbeza.com.cn.util.SpUtils;
import com.lorbeza.com.cn.util.UserUtils;
import com.lorbeza.com.cn.view.dialog.ConfirmDialog;
import com.lorbeza.com.cn.websocket.AbsWebSocketActivity;
import com.lorbeza.com.cn.websocket.message.WebSocketMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AbsWebSocketActivity implements View.OnClickListener {

    private static final String TAG = HomeActivity.class.getSimpleName();

    private FrameLayout container;

    private TextView mainTab, plantTab, worldTab, mineTab, communityTab;
    /**
     * Each fragment stays null until its tab is first clicked and is reused after that;
     * showFragment checks these fields to find the one to hide.
     */
    private Fragment worldFragment, mineFragment, plantsFragment, homeFragment, communityFragment;

    /**
     * Taken from AppManager in onStart, so it is null until the activity first starts.
     */
    private LocationHelper locationClient;

    /** The user this Home was opened for; null for a guest's Home, which stays below the one opened at login. */
    private UsersVO openedFor;

    /**
     * Every result except a failed one (server error, network or criteria exception) is stored
     * and posted. The text built afterwards is only printed.
     */
    private BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            //此处的BDLocation为定位结果信息类，通过它的各个方法可以获取到定位相关的全部信息
            if (null != location && location.getLocType() != BDLocation.TypeServerError
                    && location.getLocType() != BDLocation.TypeNetWorkException && location.getLocType() != BDLocation.TypeCriteriaException) {
                // The city is saved to preferences before the event is posted. postSticky keeps
                // the last event in EventBus, so subscribers that register later still get the
                // most recent location.
                SpUtils.putString(HomeActivity.this, "location_city_code", location.getCityCode());
                SpUtils.putString(HomeActivity.this, "location_city_name", location.getCity());
                EventMessage<Object> message = new EventMessage<>(100442);
                message.setData(location);
                EventBusHelper.postSticky(message);
                StringBuffer sb = new StringBuffer(256);
                sb.append("time : ");
                sb.append(location.getTime());
                sb.append("\naddr : ");
                sb.append(location.getAddrStr());
                sb.append("\nStreetNumber : ");
                sb.append(location.getStreetNumber());
                sb.append(locationClient.getVersion());
                if (location.getLocType() == BDLocation.TypeGpsLocation) {// GPS定位结果
                    sb.append("\nspeed : ");
                    sb.append(location.getSpeed());// 单位：公里每小时
                    sb.append("\nsatellite : ");
                    sb.append(location.getSatelliteNumber());
                    sb.append("\nheight : ");
                    sb.append(location.getAltitude());// 单位：米
                    sb.append("\ngps status : ");
                    sb.append(location.getGpsAccuracyStatus());
                    sb.append("\ndescribe : ");
                    sb.append("gps定位成功");

                } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {// 网络定位结果
                    if (location.hasAltitude()) {// *****如果有海拔高度*****
                        sb.append("\nheight : ");
                        sb.append(location.getAltitude());// 单位：米
                    }
                    sb.append("\noperationers : ");// 运营商信息
                    sb.append(location.getOperators());
                    sb.append("\ndescribe : ");
                    sb.append("网络定位成功");
                } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {// 离线定位结果
                    sb.append("\ndescribe : ");
                    sb.append("离线定位成功，离线定位结果也是有效的");
                } else if (location.getLocType() == BDLocation.TypeServerError) {
                    sb.append("\ndescribe : ");
                    sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
                } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                    sb.append("\ndescribe : ");
                    sb.append("网络不同导致定位失败，请检查网络是否通畅");
                } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                    sb.append("\ndescribe : ");
                    sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
                }
                System.out.println(sb.toString());
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The user is read once here, so a later login or logout does not change openedFor.
        // onMessageResponse checks openedFor before it stores chat messages.
        openedFor = UserUtils.getUser(this);
        EventBus.getDefault().register(this);
        initTabs();
        // From Android N on, the process VM policy is replaced by one built from an empty builder,
        // which has no checks enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        // The receiver and the EventBus registration both last from onCreate to onDestroy.
        // unregisterReceiver there throws IllegalArgumentException if this registration never
        // happened.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.push.update");
        pushReceiver = new PushReceiver();
        registerReceiver(pushReceiver, filter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The helper is fetched again each time the activity starts. The listener runs with the
        // default option only between onStart and onStop, so no fixes arrive while Home is in the
        // background.
        locationClient = AppManager.getInstance().getLocationHelper();
        locationClient.registerListener(locationListener);
        LocationHelper.setOption(locationClient.getDefaultOption());
        locationClient.start();

    }

    @Override
    public void onStop() {
        // Unregisters first and then stops, undoing onStart in reverse order.
        locationClient.unregisterListener(locationListener);
        locationClient.stop();
        super.onStop();
    }

    /**
     * getColorStateList with a Theme argument was added in API 23, which the annotation declares
     * as this method's target level.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void initTabs() {
        container = (FrameLayout) findViewById(R.id.container);

        mainTab = (TextView) findViewById(R.id.main);
        plantTab = (TextView) findViewById(R.id.plant);
        worldTab = (TextView) findViewById(R.id.world);
        mineTab = (TextView) findViewById(R.id.mine);
        communityTab = (TextView) findViewById(R.id.community);

        mainTab.setTextColor(getResources().getColorStateList(R.color.selector_text_color, null));
        plantTab.setTextColor(getResources().getColorStateList(R.color.selector_text_color, null));
        worldTab.setTextColor(getResources().getColorStateList(R.color.selector_text_color, null));
        mineTab.setTextColor(getResources().getColorStateList(R.color.selector_text_color, null));
        communityTab.setTextColor(getResources().getColorStateList(R.color.selector_text_color, null));

        mainTab.setOnClickListener(this);
        plantTab.setOnClickListener(this);
        worldTab.setOnClickListener(this);
        mineTab.setOnClickListener(this);
        communityTab.setOnClickListener(this);

        // performClick runs onClick for the main tab, which creates HomeFragment and shows it, so
        // Home opens on that tab.
        mainTab.setSelected(true);
        mainTab.performClick();
    }


    /**
     * Shows the target fragment, adding it to the container on first use, then hides at most one
     * other. That one is the first of world, mine, plants, home and community that exists, is
     * visible and is not the target. One hide is enough because each switch leaves only the new
     * fragment visible. Example: home is visible and plants is clicked for the first time. Plants
     * is added, world and mine are null, plants is skipped as the target, and home is hidden.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (fragment.isAdded()) {
            fragmentTransaction.show(fragment);
        } else {
            fragmentTransaction.add(R.id.container, fragment);
        }
        if (null != worldFragment && !worldFragment.isHidden() && fragment != worldFragment) {
            fragmentTransaction.hide(worldFragment);
        } else if (null != mineFragment && !mineFragment.isHidden() && fragment != mineFragment) {
            fragmentTransaction.hide(mineFragment);
        } else if (null != plantsFragment && !plantsFragment.isHidden() && fragment != plantsFragment) {
            fragmentTransaction.hide(plantsFragment);
        } else if (null != homeFragment && !homeFragment.isHidden() && fragment != homeFragment) {
            fragmentTransaction.hide(homeFragment);
        } else if (null != communityFragment && !communityFragment.isHidden() && fragment != communityFragment) {
            fragmentTransaction.hide(communityFragment);
        }
        // commitAllowingStateLoss does not throw when the activity's state has already been saved,
        // but a change committed then can be lost when that state is restored.
        fragmentTransaction.commitAllowingStateLoss();

    }

    @Override
    public void onClick(View v) {
        // All tabs are disabled during the switch and re-enabled at the end for any id, including
        // the default case.
        mainTab.setEnabled(false);
        plantTab.setEnabled(false);
        worldTab.setEnabled(false);
        mineTab.setEnabled(false);
        communityTab.setEnabled(false);
        // Each case sets the status bar color (white only for community), creates its fragment on
        // first use, shows it and leaves only its own tab selected.
        switch (v.getId()) {
            case R.id.main:
                setStatusBarColor(this, R.color.green);
                if (null == homeFragment) {
                    homeFragment = new HomeFragment();
                }
                showFragment(homeFragment);
                mainTab.setSelected(true);
                plantTab.setSelected(false);
                worldTab.setSelected(false);
                mineTab.setSelected(false);
                communityTab.setSelected(false);
                break;
            case R.id.plant:
                setStatusBarColor(this, R.color.green);
                if (null == plantsFragment) {
                    plantsFragment = new PlantsFragment();
                }
                showFragment(plantsFragment);
                plantTab.setSelected(true);
                mainTab.setSelected(false);
                worldTab.setSelected(false);
                mineTab.setSelected(false);
                communityTab.setSelected(false);
                break;
            case R.id.world:
                setStatusBarColor(this, R.color.green);
                if (null == worldFragment) {
                    worldFragment = new WorldFragment();
                }
                showFragment(worldFragment);
                worldTab.setSelected(true);
                mainTab.setSelected(false);
                plantTab.setSelected(false);
                mineTab.setSelected(false);
                communityTab.setSelected(false);
                break;
            case R.id.community:
                setStatusBarColor(this, R.color.white);
                if (null == communityFragment) {
                    communityFragment = new CommunityFragment();
                }
                showFragment(communityFragment);
                communityTab.setSelected(true);
                mineTab.setSelected(false);
                mainTab.setSelected(false);
                plantTab.setSelected(false);
                worldTab.setSelected(false);
                break;
            case R.id.mine:
                setStatusBarColor(this, R.color.green);
                if (null == mineFragment) {
                    mineFragment = new MineFragment();
                }
                showFragment(mineFragment);
                mineTab.setSelected(true);
                mainTab.setSelected(false);
                plantTab.setSelected(false);
                worldTab.setSelected(false);
                communityTab.setSelected(false);
                break;
            default:
                break;
        }
        mainTab.setEnabled(true);
        plantTab.setEnabled(true);
        worldTab.setEnabled(true);
        mineTab.setEnabled(true);
        communityTab.setEnabled(true);
    }

    /**
     * BACKGROUND mode delivers this off the main thread, and priority 100 puts it ahead of
     * lower-priority subscribers for the same event. Only type 100462 is handled. Its data must be
     * a Bundle holding userId and channelId, as in PushReceiver, and nothing is sent unless a user
     * is logged in.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND, sticky = false, priority = 100)
    public void onEvent(EventMessage event) {
        if (event.getType() == 100462) {
            Bundle bundle = (Bundle) event.getData();
            UsersVO user = UserUtils.getUser(HomeActivity.this);
            if (user == null || null == bundle) {
                return;
            }
            String pushUserId = (String) bundle.get("userId");
            String pushChannelId = (String) bundle.get("channelId");
            updatePushInfo(HomeActivity.this, user.getUserId(), pushUserId, pushChannelId);
        }
    }

    public PushReceiver pushReceiver;

    /**
     * An inner, non-static class, so it can read the user through HomeActivity.this. It handles
     * only the com.push.update action and reads the push ids from the BD_PUSH_UPDATE bundle extra.
     * A missing bundle or no logged-in user ends it without a request.
     */
    public class PushReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("@@@@@ 收到广播 @@@@@");
            if (intent.getAction().equals("com.push.update")) {
                Bundle bundle = intent.getBundleExtra("BD_PUSH_UPDATE");
                UsersVO user = UserUtils.getUser(HomeActivity.this);
                if (user == null || null == bundle) {
                    return;
                }
                String pushUserId = (String) bundle.get("userId");
                String pushChannelId = (String) bundle.get("channelId");
                updatePushInfo(HomeActivity.this, user.getUserId(), pushUserId, pushChannelId);
            }
        }
    }

    @Override
    public void onMessageResponse(WebSocketMessage webSocketMessage) {
        super.onMessageResponse(webSocketMessage);
        Logger.log(TAG, "接收消息：" + webSocketMessage.getPayload());
        // The Home opened for the user lives as long as the user is logged in, so every chat message
        // is kept here, whatever screen is open (an open chat only shows it). The recent chats list
        // reloads on 100004.
        try {
            // optInt returns 0 when action is missing or not a number, so such frames are skipped,
            // and a payload that is not JSON throws and is only printed. The 100004 event is
            // posted only after handleReceivedMessage returns.
            int action = new JSONObject(webSocketMessage.getPayload()).optInt("action");
            if (openedFor != null && (action == MessageType.SINGLE_CHAT.type || action == MessageType.GROUP_CHAT.type)) {
                MessageUtils.handleReceivedMessage(this, webSocketMessage);
                EventBus.getDefault().post(new EventMessage<Integer>(100004));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirm finishes this activity and then calls AppManager.exitApp; cancel does nothing.
     */
    private void showExitDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this, getResources().getString(R.string.exit), false);
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                finish();
                AppManager.getInstance().exitApp();
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back never closes Home directly; leaving goes
        // through the dialog.
        showExitDialog();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        unregisterReceiver(pushReceiver);
        locationClient.stop();
        // AppConfig.logEnabled is a static flag, so once Home is destroyed it stays false for the
        // rest of the process unless other code sets it again.
        AppConfig.logEnabled = false;
        super.onDestroy();
    }

    /**
     * Sends the app user's id together with the push user and channel ids. A reply with status 200
     * only prints a line, any other status prints nothing, and a Volley error prints a failure
     * line. There is no retry.
     */
    private void updatePushInfo(Context context, final String userId, final String pushUserId, final String pushChannelId) {
        UpdatePushRequestBody updatePushRequestBody = new UpdatePushRequestBody();
        updatePushRequestBody.userId = userId;
        updatePushRequestBody.pushChannelId = pushChannelId;
        updatePushRequestBody.pushUserId = pushUserId;
        ApiClient.updatePush(context, updatePushRequestBody, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String result) throws JSONException {
                ResponseObject response = new Gson().fromJson(result, ResponseObject.class);
                if (response.getStatus() == 200) {
                    System.out.println("推送更新成功");
                }
            }

            @Override
            public void onError(VolleyError error) {
                System.out.println("推送更新失败");
            }
        });
    }
}
