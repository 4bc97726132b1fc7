/*
 * Lists the current user's device abnormal records, newest day first, with a popup that filters
 * them by kind. Each onResume requests the list from the server with the current filterType.
 * buildSortModels wraps each record in a SortModelAbnormal keyed by its day, then sorts the
 * displayed list. allModels keeps the full sorted set, and displayedModels is the subset the
 * adapter shows. Picking a popup option filters allModels on the device and stores the choice, so
 * the next reload sends it to the server.
 */
package com.lorbeza.com.cn.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.adapter.AbnormalAdapter;
import com.lorbeza.com.cn.request.ApiClient;
import com.lorbeza.com.cn.entity.AbnormalAllRequestBody;
import com.lorbeza.com.cn.entity.ResponseObject;
import com.lorbeza.com.cn.entity.SortModelAbnormal;
import com.lorbeza.com.cn.entity.TDeviceAbnormalEntity;
import com.lorbeza.com.cn.entity.UsersVO;
import com.lorbeza.com.cn.util.ToastUtils;
import com.lorbeza.com.cn.util.UserUtils;
import com.lorbeza.com.cn.util.TimeUtils;
import com.lorbeza.com.cn.view.TitleBar;
import com.lorbeza.com.cn.view.popup.BottomPopup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

/**
 * 异常消息页面
 */
public class MessageListActivity extends BasicActivity {

    private View parentView;
    private ListView listView;
    private BottomPopup filterPopup; //过滤项目弹出框
    private AbnormalAdapter adapter;

    /**
     * Starts at "0", which none of the popup options set. The value is sent as the request's type
     * on every load.
     */
    private String filterType = "0"; //异常信息过滤类型: 1 电量 2 湿度 3 温度 4 光照 5 浇水
    private List<TDeviceAbnormalEntity> abnormalEntities = new ArrayList<>();
    /**
     * The adapter holds this list, so it is only cleared and refilled and never reassigned.
     */
    private List<SortModelAbnormal> displayedModels = new ArrayList<>();//过滤后展示的数据
    private List<SortModelAbnormal> allModels = new ArrayList<>();//全部数据
    /**
     * One "yyyyMMdd" key for each distinct day seen. As a Set, it keeps a day only once.
     */
    private Set<String> dateKeys = new HashSet<>();//分组日期

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abnormal);
        initTitleBar(MessageListActivity.this);
    }

    /**
     * The list is fetched on every return to the screen. With no stored user, no request is made
     * and the list keeps its contents.
     */
    @Override
    protected void onResume() {
        super.onResume();
        UsersVO currentUser = UserUtils.getUser(this);
        if(currentUser != null) {
            loadAbnormalList(MessageListActivity.this, currentUser.getUserId(), filterType);
        }
    }

    /**
     * Besides the title bar, this also looks up the parent and list views and attaches the
     * adapter.
     */
    private void initTitleBar(final Context context) {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(getResources().getString(R.string.message_device));
        titleBar.setRightText(getResources().getString(R.string.message_screen));
        titleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageListActivity.this.finish();
            }
        });
        titleBar.setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // parentView is read when the icon is clicked, so assigning it a few lines below
                // is in time.
                showFilterPopup(context, parentView);
            }
        });

        parentView =  findViewById(R.id.parent);
        listView = (ListView) findViewById(R.id.listview);
        adapter = new AbnormalAdapter(context, displayedModels);
        listView.setAdapter(adapter);
    }



    /**
     * 过滤弹窗
     */
    public void showFilterPopup(final Context context, final View parentView) {
        // The popup and its listeners are built on the first call only, and later calls show the
        // same instance again.
        if(null == filterPopup) {
            filterPopup = new BottomPopup
                    .Builder(context)
                    .setLayoutId(R.layout.popup_down)
                    .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    .setAnimationStyle(R.style.AnimDown)
                    .setFocusable(true)
                    .setOnInitViewListener(new BottomPopup.OnInitViewListener(){
                        @Override
                        public void onInitView(View contentView, int layoutResId) {
                            // A tap on the popup's background, outside the option rows, closes it
                            // with no filter applied.
                            contentView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    filterPopup.dismiss();
                                }
                            });
                            TextView electricityTv = (TextView) contentView.findViewById(R.id.electricity);
                            TextView humidityTv = (TextView) contentView.findViewById(R.id.humidity);
                            TextView tempTv = (TextView) contentView.findViewById(R.id.temp);
                            TextView lightTv = (TextView) contentView.findViewById(R.id.light);
                            TextView wateringTv = (TextView) contentView.findViewById(R.id.watering);
                            electricityTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    filterPopup.dismiss();
                                    // The field is updated first, so the following onResume reload
                                    // also sends type "1" to the server.
                                    filterType = "1";
                                    filterByType(Integer.valueOf(filterType));
                                }
                            });
                            humidityTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    filterPopup.dismiss();
                                    filterType = "2";
                                    filterByType(Integer.valueOf(filterType));
                                }
                            });
                            tempTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    filterPopup.dismiss();
                                    filterType = "3";
                                    filterByType(Integer.valueOf(filterType));
                                }
                            });
                            lightTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    filterPopup.dismiss();
                                    filterType = "4";
                                    filterByType(Integer.valueOf(filterType));
                                }
                            });
                            wateringTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    filterPopup.dismiss();
                                    filterType = "5";
                                    filterByType(Integer.valueOf(filterType));
                                }
                            });
                        }
                    }).build();
        }
        filterPopup.showAtLocation(parentView, Gravity.CENTER, 0, 0);
    }

    /**
     * Rebuilds displayedModels from allModels without a new request, so the result keeps the
     * sorted order from buildSortModels. Only records whose type equals the chosen value and whose
     * status is not 2 are kept.
     */
    private void filterByType(Integer type) {
        displayedModels.clear();
        for(SortModelAbnormal abnormal : allModels) {
            if(abnormal.getData().getType() == type && abnormal.getData().getStatus() != 2) {
                displayedModels.add(abnormal);
            }
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * The filterType parameter shadows the field of the same name, and the request uses the value
     * passed in.
     */
    private void loadAbnormalList(final Context context, final String userId, final String filterType) {
        AbnormalAllRequestBody body = new AbnormalAllRequestBody();
        body.userId = userId;
        body.type = filterType;

        ApiClient.listAbnormalAll(context, body, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String s) throws JSONException {
                Gson gson = new Gson();
                ResponseObject responseObject = gson.fromJson(s, ResponseObject.class);
                // A non-200 status is ignored without a message, and the list keeps what it
                // already shows.
                if(responseObject.getStatus() == 200) {
                    List<TDeviceAbnormalEntity> entities = gson.fromJson(gson.toJson(responseObject.getData()),
                            new TypeToken<List<TDeviceAbnormalEntity>>(){}.getType());
                    // A null list keeps the previous records; an empty one clears them.
                    if(entities != null){
                        abnormalEntities.clear();
                        abnormalEntities.addAll(entities);
                        buildSortModels(abnormalEntities);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                ToastUtils.show(context, "请求错误");
            }
        });
    }


    /**
     * Rebuilds both lists from scratch: each record gets its device id, the record itself, its
     * createTime and a day key. displayedModels is then sorted newest day first, and allModels is
     * replaced by that order. Any exception is caught and printed, and the adapter notify at the
     * end is then skipped.
     */
    private void buildSortModels(List<TDeviceAbnormalEntity> entities) {
        try {
            allModels.clear();
            displayedModels.clear();

            for(int i = 0; i < entities.size(); i++) {
                SortModelAbnormal sortModel = new SortModelAbnormal();
                TDeviceAbnormalEntity abnormalEntity = entities.get(i);
                //id
                sortModel.setId(abnormalEntity.getDeviceId());
                //实体类
                sortModel.setData(abnormalEntity);
                //异常时间
                sortModel.setCreateTime(abnormalEntity.getCreateTime());
                //根据时间分组
                Date createTime = TimeUtils.parseDate(abnormalEntity.getCreateTime(), "yyyy-MM-dd HH:mm:ss");
                // Records whose createTime does not parse as "yyyy-MM-dd HH:mm:ss" are left out of
                // both lists.
                if(createTime == null) {
                    continue;
                }
                // The day key drops the separators and the time of day, so a time of 08:30:00 on
                // any day gives an eight-digit key for that day alone.
                String timeStr = TimeUtils.formatDate(createTime, "yyyyMMdd");
                sortModel.setSortLetters(timeStr);
                dateKeys.add(timeStr);

                allModels.add(sortModel);
                displayedModels.add(sortModel);
            }
            // With no records there is nothing to sort, and allModels stays cleared.
            if(displayedModels.size() > 0) {
                Collections.sort(displayedModels, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareDates((SortModelAbnormal)lhs, (SortModelAbnormal)rhs);
                    }

                    // Orders by calendar day only, newest first: a record from a later day returns
                    // -1 and moves ahead. Two records from the same day return 0 whatever their
                    // hours, and Collections.sort is stable, so they keep the server's order.
                    public int compareDates(SortModelAbnormal lhs, SortModelAbnormal rhs) {
                        int result = 0;
                        // SimpleDateFormat.parse reads only the leading date and ignores the
                        // trailing time text.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            Date dt1 = sdf.parse(lhs.getCreateTime());
                            Date dt2 = sdf.parse(rhs.getCreateTime());
                            if(dt1.getTime() > dt2.getTime()){
                                result = -1;
                            }else if(dt1.getTime() < dt2.getTime()){
                                result = 1;
                            }
                        } catch (Exception e) {
                            // A createTime that fails to parse leaves result at 0, so that record
                            // compares as equal to the other.
                            e.printStackTrace();
                        }
                        return result;
                    }
                });
                //筛选也按排好的顺序
                allModels.clear();
                // The Set of days is not used for ordering; allModels takes the order of the
                // sorted list.
                allModels.addAll(displayedModels);
            }

            // Runs even when nothing was sorted, so an empty result also refreshes the list.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * On message 3003 it closes the filter popup, but only if the popup has been built and is
     * showing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3003:
                    if(filterPopup != null && filterPopup.isShowing()) {
                        filterPopup.dismiss();
                    }
                    break;
            }
        }
    };

}
