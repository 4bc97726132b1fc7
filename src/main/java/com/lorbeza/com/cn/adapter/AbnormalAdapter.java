/*
 * Binds a list of abnormal-event records to list rows grouped under date headers, and runs a
 * multi-select mode for marking records read or deleting them. getView fills each row and attaches
 * its tap, long-press and checkbox listeners. A long press sets the mode to 0 and opens a cached
 * bottom popup. That popup's mark, delete, select-all and cancel actions change item flags and the
 * list, and mark, delete and cancel reset the mode to 3. Every redraw goes through the handler's
 * message 1001, and each status change is applied to the local items first and then sent through
 * updateStatus; selectMode and each item's checked flag are the state all these paths share.
 */
package com.lorbeza.com.cn.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.entity.AbnormalStatusRequestBody;
import com.lorbeza.com.cn.entity.SortModelAbnormal;
import com.lorbeza.com.cn.request.ApiClient;
import com.lorbeza.com.cn.util.ToastUtils;
import com.lorbeza.com.cn.util.TimeUtils;
import com.lorbeza.com.cn.view.popup.BottomPopup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class AbnormalAdapter extends BaseAdapter implements SectionIndexer {

    private List<SortModelAbnormal> abnormalList = null;
    /**
     * Any value other than 3 shows the checkboxes and makes a row tap toggle its check instead of
     * marking the row read.
     */
    private Integer selectMode; //0：多选模式；1：已全选；2：已取消全选；3：不显示check
    /**
     * Built on the first showBottomMenu call and reused after that, so its listeners and the
     * context given to its builder are those of that first call.
     */
    private BottomPopup abnormalPopup = null;
    private Context context;

    public AbnormalAdapter(Context context, List<SortModelAbnormal> list) {
        // The caller's list itself is stored, so rows removed by the delete action also disappear
        // from the caller's list.
        this.abnormalList = list;
        this.context = context;
        this.selectMode = 3;
    }

    @Override
    public int getCount() {
        return this.abnormalList.size();
    }

    @Override
    public Object getItem(int position) {
        return abnormalList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift once delete removes rows.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SortModelAbnormal item = abnormalList.get(position);
        final AbnormalViewHolder finalHolder;
        AbnormalViewHolder holder;
        // Views are inflated and looked up only for a new row; a recycled row brings its holder in
        // the tag, so every field below must be set again on each call.
        if (convertView == null) {
            holder = new AbnormalViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_abnormal, null);
            holder.catalogView = (TextView) convertView.findViewById(R.id.txt_catalog);
            holder.nameView = (TextView) convertView.findViewById(R.id.abnormal_name);
            holder.msgView = (TextView) convertView.findViewById(R.id.abnormal_msg);
            holder.timeView = (TextView) convertView.findViewById(R.id.abnormal_time);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.iv_status);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.check);
            holder.llAbnormal = (LinearLayout) convertView.findViewById(R.id.ll_abnormal);
            convertView.setTag(holder);
        } else {
            holder = (AbnormalViewHolder) convertView.getTag();
        }
        finalHolder = holder;
        //初始化checkbox是否显示
        if (selectMode == 3) {
            finalHolder.checkBox.setVisibility(View.GONE);
        } else {
            //显示checkbox
            finalHolder.checkBox.setVisibility(View.VISIBLE);
            // A recycled row still holds the listener of the item it showed before.
            finalHolder.checkBox.setOnCheckedChangeListener(null);
            // With the listener removed, this only shows the item's stored flag; the listener
            // attached at the end of getView records later changes.
            finalHolder.checkBox.setChecked(item.getmChecked());
        }
        // 根据position获取首字母的int类型的值
        int section = getSectionForPosition(position);
        // 如果当前位置等于该分类首字母的Char的位置，则认为是第一次出现该分类的时间，需要显示分类
        if (position == getPositionForSection(section)) {
            // Example: sort values 20, 20, 21 at positions 0 to 2 give section 20 first at 0 and
            // section 21 first at 2, so only rows 0 and 2 show a header.
            holder.catalogView.setVisibility(View.VISIBLE);
            // The header text comes from the row's own creation time cut to the day, not from the
            // sort value.
            Date date = TimeUtils.parseDate(item.getCreateTime(), "yyyy-MM-dd HH:mm:ss");
            String datestr = TimeUtils.formatDate(date, "yyyy-MM-dd");
            holder.catalogView.setText(datestr);
        } else {
            holder.catalogView.setVisibility(View.GONE);
        }
        //设置设备名称
        if (!TextUtils.isEmpty(item.getData().getDeviceAlia())) {
            holder.nameView.setText("设备名称：" + item.getData().getDeviceAlia());
        } else {
            holder.nameView.setText("设备名称：" + item.getData().getDeviceName());
        }
        //设置异常信息
        holder.msgView.setText(item.getData().getErrorMsg());
        // 设置时间
        try {
            // If formatting throws, the exception is printed and the time text keeps whatever the
            // recycled row last showed.
            holder.timeView.setText(TimeUtils.formatHourMinute(item.getCreateTime()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        //设置状态图标,0为未读，1已读
        if (item.getData().getStatus() == 0) {
            holder.statusIcon.setVisibility(View.VISIBLE);
        } else if (item.getData().getStatus() == 1) {
            holder.statusIcon.setVisibility(View.INVISIBLE);
        }
        // A fresh listener is attached on every bind so it captures this position's item and
        // holder, not those of the item the row showed earlier.
        holder.llAbnormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While checkboxes show (modes 0, 1 and 2) a tap toggles the row; otherwise it
                // marks the row read.
                if (selectMode  != 3) {
                    // toggle() fires the checkbox listener set below, which writes the new state
                    // into the item.
                    finalHolder.checkBox.toggle();
                } else {
                    // Only unread rows are sent. The local status changes and the list redraws
                    // before the request. The change stays whatever the server answers; a failed
                    // request only shows a toast.
                    if (item.getData().getStatus() == 0) {
                        // The trailing ';' matches the separator the menu's batch actions use,
                        // e.g. id 42 gives "42;".
                        String ids = item.getData().getId() + ";";
                        //更新状态
                        item.getData().setStatus(1);
                        // Posting message 1001 runs notifyDataSetChanged after this click returns
                        // rather than inside it.
                        handler.sendEmptyMessage(1001);
                        //网络请求服务器更新状态
                        String status = "1";
                        updateStatus(context, ids, status);
                    }
                }
            }
        });
        holder.llAbnormal.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //进入多选模式并显示底部菜单
                item.setmChecked(true);
                // Checks the pressed row and turns on checkbox mode; the redraw then shows
                // checkboxes on every row.
                selectMode = 0;
                showBottomMenu(context, v);
                handler.sendEmptyMessage(1001);
                // Returning true consumes the press, so the click listener does not also run for
                // it.
                return true;
            }
        });
        // Attached after setChecked above, so only later user taps or toggle() calls reach the
        // item.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.setmChecked(isChecked);
            }
        });
        return convertView;
    }

    final static class AbnormalViewHolder {
        TextView catalogView;
        TextView nameView;
        TextView msgView;
        TextView timeView;
        ImageView statusIcon;
        CheckBox checkBox;
        LinearLayout llAbnormal;
    }

    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            Integer sortValue = Integer.parseInt(abnormalList.get(i).getSortLetters());
            if (sortValue == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The sort string is read as the item's section number; a non-numeric value throws
        // NumberFormatException.
        return Integer.parseInt(abnormalList.get(position).getSortLetters());
    }

    @Override
    public Object[] getSections() {
        // No section objects are given; rows find their headers through the two mappings above.
        return null;
    }

    /**
     * Created without a Looper, so it runs on the looper of the thread that builds the adapter.
     * Only message 1001 is acted on, and each one calls notifyDataSetChanged.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001:
                    notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 显示底部操作菜单
     */
    public void showBottomMenu(final Context context, View view) {
        // Built once; later calls only show the same popup again.
        if (abnormalPopup == null) {
            abnormalPopup = new BottomPopup.Builder(context)
                    .setLayoutId(R.layout.layout_abnormal_bottom) //设置弹窗布局
                    .setSize(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT) //设置弹窗布局的长款
                    .setAnimationStyle(R.style.popWindow_animation_abnormal) //设置弹窗布局的动画效果
                    .setFocusable(false)//点击外部是否取消弹窗
                    .setOnInitViewListener(new BottomPopup.OnInitViewListener() {

                        //初始化找控件
                        @Override
                        public void onInitView(View view, int contentViewId) {
                            final TextView mark = (TextView) view.findViewById(R.id.tv_mark_status);
                            final TextView delete = (TextView) view.findViewById(R.id.tv_delete);
                            final TextView select_all = (TextView) view.findViewById(R.id.tv_select_all);
                            ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_abnormal_cancel);

                            //标记已读
                            mark.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //获取已选中数据的id
                                    String ids = "";
                                    // Every checked item gets status 1 and loses its check; ids
                                    // join as "id;", e.g. checked ids 7 and 9 give "7;9;".
                                    for (SortModelAbnormal item : abnormalList) {
                                        if (item.getmChecked()) {
                                            ids = ids + item.getData().getId();
                                            ids = ids + ";";
                                            item.getData().setStatus(1);
                                            item.setmChecked(false);
                                        }
                                    }
                                    // An empty string means nothing was checked, so no item
                                    // changed and no request goes out.
                                    if (TextUtils.isEmpty(ids)) {
                                        ToastUtils.show(AbnormalAdapter.this.context, "未选择任何记录");
                                    } else {
                                        //隐藏浮窗和更新数据
                                        if (abnormalPopup != null) {
                                            abnormalPopup.dismiss();
                                        }
                                        // Back to mode 3 hides the checkboxes in the redraw that
                                        // follows.
                                        selectMode = 3;
                                        handler.sendEmptyMessage(1001);
                                        //网络请求服务器更新状态
                                        String status = "1";
                                        updateStatus(AbnormalAdapter.this.context, ids, status);
                                    }
                                }
                            });
                            delete.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String ids = "";
                                    // Indices are added in ascending order as the loop walks the
                                    // list.
                                    List<Integer> positions = new ArrayList<Integer>();
                                    for (int i = 0; i < abnormalList.size(); i++) {
                                        SortModelAbnormal item = abnormalList.get(i);
                                        if (item.getmChecked()) {
                                            ids = ids + item.getData().getId();
                                            ids = ids + ";";
                                            // Deleted rows take the status "2" the request carries,
                                            // so the activity's filter leaves them out.
                                            item.getData().setStatus(2);
                                            positions.add(i);
                                        }
                                    }
                                    if (TextUtils.isEmpty(ids)) {
                                        ToastUtils.show(AbnormalAdapter.this.context, "未选择任何记录");
                                    } else {
                                        selectMode = 3;
                                        if (abnormalPopup != null) {
                                            abnormalPopup.dismiss();
                                        }
                                        // 从后往前按下标移除，避免下标错位
                                        for (int index = positions.size() - 1; index >= 0; index--) {
                                            // The (int) cast selects List.remove(int index);
                                            // passed as an Integer, remove(Object) would search
                                            // for an equal element instead. Example: positions [1,
                                            // 3] remove index 3 first, so index 1 still names the
                                            // right row.
                                            abnormalList.remove((int) positions.get(index));
                                        }
                                        handler.sendEmptyMessage(1001);
                                        //网络请求服务器更新状态
                                        String status = "2";
                                        updateStatus(AbnormalAdapter.this.context, ids, status);
                                    }
                                }
                            });
                            select_all.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Mode 1 unchecks every item and goes to 2; any other mode
                                    // checks every item and goes to 1, so taps alternate. The
                                    // button text is set only here, so it keeps its last value
                                    // when the cached popup is shown again.
                                    if (selectMode == 1) {
                                        select_all.setText("全选");
                                        for (SortModelAbnormal item : abnormalList) {
                                            item.setmChecked(false);
                                        }
                                        selectMode = 2;
                                    } else {
                                        select_all.setText("反选");
                                        for (SortModelAbnormal item : abnormalList) {
                                            item.setmChecked(true);
                                        }
                                        selectMode = 1;
                                    }
                                    handler.sendEmptyMessage(1001);
                                }
                            });
                            // Cancel hides the checkboxes and clears every check, as mark does for
                            // the rows it marks.
                            iv_cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (abnormalPopup != null) {
                                        abnormalPopup.dismiss();
                                    }
                                    selectMode = 3;
                                    for (SortModelAbnormal item : abnormalList) {
                                        item.setmChecked(false);
                                    }
                                    handler.sendEmptyMessage(1001);
                                }
                            });
                        }
                    })
                    .build();
        }
        // Shows the popup at the bottom of the window that holds the pressed view.
        abnormalPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 网络请求更新状态
     */
    private void updateStatus(final Context context, String ids, String status) {
        // ids is the ';'-joined id list, and status is "1" for read or "2" for delete, as the
        // callers pass them.
        final AbnormalStatusRequestBody body = new AbnormalStatusRequestBody();
        body.ids = ids;
        body.status = status;
        ApiClient.listAbnormalStatus(context, body, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) throws JSONException {
            }

            @Override
            public void onError(VolleyError error) {
                ToastUtils.show(context, "请求失败");
            }
        });
    }
}
