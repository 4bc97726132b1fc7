/*
 * Shows a drop-down list menu in a focusable PopupWindow and reports the chosen entry to a
 * listener. The constructor inflates the popup layout and binds its ListView to an inner adapter
 * that reads the shared items field. setItems swaps that list and refreshes the adapter, and
 * showAsDropDown opens the window under an anchor. Each tap reports either the item's positive tag
 * or its row position, then dismisses the window.
 */
package com.lorbeza.com.cn.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.entity.ContextMenuItem;

import java.util.ArrayList;
import java.util.List;

public class ContextMenuPopup {
    private Context context;
    private View contentView;
    private PopupWindow popupWindow;
    private ListView listView;
    private List<ContextMenuItem> items;
    private OnItemSelectedListener itemSelectedListener;
    private MenuAdapter adapter;

    public void setOnItemSelectedListener(OnItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int pos);
    }

    public ContextMenuPopup(Context context) {
        this.context=context;
        // Starts with an empty list so the adapter can be queried before setItems is called.
        items=new ArrayList<>();
        initView();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.popwindow_menu, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        // A background drawable is set so that, together with setOutsideTouchable, touches outside
        // the menu close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        listView = (ListView) contentView.findViewById(R.id.lv_menu);
        adapter=new MenuAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (itemSelectedListener != null){
                    // Tags above zero replace the row position in the callback: an item tagged 5
                    // at row 0 reports 5, while an untagged item at row 2 reports 2. Tags and
                    // positions share one int range, so a tag of 2 and row 2 report the same
                    // number.
                    if(items.get(position).getTag()>0){
                        itemSelectedListener.onItemSelected(items.get(position).getTag());
                    }else {
                        itemSelectedListener.onItemSelected(position);
                    }

                }
                // Runs whether or not a listener is set, so every tap closes the menu.
                popupWindow.dismiss();
            }
        });

    }


    /**
     * Shows the menu below the anchor view.
     */
    public void showAsDropDown(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }

    public void setItems(List<ContextMenuItem> items) {
        // The list is kept by reference, so later changes by the caller show up on the next
        // refresh; passing null makes the menu empty through getCount.
        this.items = items;
        adapter.notifyDataSetChanged();
    }

    class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Reuses the row's ViewHolder when the ListView recycles a view, so the findViewById
            // lookups run only once per inflated row.
            if(convertView==null){
                viewHolder=new ViewHolder();
                convertView=LayoutInflater.from(context).inflate(R.layout.popmenu_item,null);
                viewHolder.icon=(ImageView)convertView.findViewById(R.id.iv_icon);
                viewHolder.title=(TextView)convertView.findViewById(R.id.tv_title);
                convertView.setTag(viewHolder);
            }else {
                viewHolder=(ViewHolder)convertView.getTag();
            }
            viewHolder.title.setText(items.get(position).getTitle());
            viewHolder.icon.setImageDrawable(items.get(position).getImgDrawable());
            return convertView;
        }

        class ViewHolder{
            ImageView icon;
            TextView title;
        }
    }

}
