/*
 * Lists device abnormal events in sections, each row showing an icon chosen by event type, the
 * error message and the hour-minute time. Each item's sortLetters string is parsed as an integer
 * section id. getView asks getSectionForPosition and getPositionForSection whether the row is the
 * first of its section, and if so shows a header with the event's date and weekday. Rows that
 * share a section should be adjacent, since the header appears only above the first match.
 */
package com.lorbeza.com.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.entity.SortModelAbnormal;
import com.lorbeza.com.cn.entity.TDeviceAbnormalEntity;
import com.lorbeza.com.cn.util.TimeUtils;

import java.util.Date;
import java.util.List;

public class AbnormalHistoryAdapter extends BaseAdapter implements SectionIndexer{

    private List<SortModelAbnormal> list = null;
    private Context context;

    public AbnormalHistoryAdapter(Context context, List<SortModelAbnormal> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        final SortModelAbnormal mContent = list.get(position);
        final TDeviceAbnormalEntity data = mContent.getData();
        // A recycled row reuses the ViewHolder stored in its tag; a new row is inflated and its
        // views are looked up once.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_abnormal_history, null);
            viewHolder.catalogText = view.findViewById(R.id.txt_catalog);
            viewHolder.errorText = view.findViewById(R.id.tv_abnormal);
            viewHolder.timeText = view.findViewById(R.id.tv_time);
            viewHolder.topLine = view.findViewById(R.id.line_top);
            viewHolder.bottomLine = view.findViewById(R.id.line_bottom);
            viewHolder.iconView = view.findViewById(R.id.iv_left);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        //根据position获取所在分组的值
        int section = getSectionForPosition(position);
        //如果当前位置等于该分组第一次出现的位置，则显示分组标题
        if(position == getPositionForSection(section)){
            viewHolder.catalogText.setVisibility(View.VISIBLE);
            // The header date comes from createTime parsed as yyyy-MM-dd HH:mm:ss, shown as
            // yyyy-MM-dd followed by the weekday name.
            Date createTime = TimeUtils.parseDate(data.getCreateTime(), "yyyy-MM-dd HH:mm:ss");
            String date = TimeUtils.formatDate(createTime, "yyyy-MM-dd");
            String day = TimeUtils.getWeekdayName(context, createTime);
            viewHolder.catalogText.setText(date+" "+day);
            for (SortModelAbnormal next : list)  {
                if (next.getSortLetters().equals(mContent.getSortLetters())) {

                }
            }
        }else{
            viewHolder.catalogText.setVisibility(View.GONE);
        }
        viewHolder.errorText.setText(data.getErrorMsg());
        // Types 1, 4 and 5 all use the ab_battery_low drawable, type 2 uses ab_humi_high and type
        // 3 uses ab_temp_high.
        if(data.getType()==1){
            viewHolder.iconView.setImageResource(R.drawable.ab_battery_low);
        }else if(data.getType()==2){
            viewHolder.iconView.setImageResource(R.drawable.ab_humi_high);
        }else if(data.getType()==3){
            viewHolder.iconView.setImageResource(R.drawable.ab_temp_high);
        }else if(data.getType()==4){
            viewHolder.iconView.setImageResource(R.drawable.ab_battery_low);
        }else if(data.getType()==5){
            viewHolder.iconView.setImageResource(R.drawable.ab_battery_low);
        }
        // Time formatting may throw on a malformed createTime; the error is only printed and the
        // row is still returned.
        try {
            String time = TimeUtils.formatHourMinute(data.getCreateTime());
            viewHolder.timeText.setText(time);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }


    /**
     * Parses the row's sortLetters with Integer.parseInt, so a non-numeric value throws
     * NumberFormatException.
     */
    public int getSectionForPosition(int position) {
        return Integer.parseInt(list.get(position).getSortLetters());
    }


	/**
	 * A linear scan returns the first index whose parsed sortLetters equals section, or -1 when
	 * none does. getView calls it for every row, so binding cost grows with list length.
	 */
	public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            int sortValue = Integer.parseInt(sortStr);
            if (sortValue == section) {
                return i;
            }
        }

        return -1;
    }


    @Override
    public Object[] getSections() {
        return null;
    }

    class ViewHolder {
        TextView catalogText,errorText,timeText;
        View topLine,bottomLine;
        ImageView iconView;
    }

}
