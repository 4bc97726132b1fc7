/*
 * Shows a list of plain strings, one per row, each in the tv_content text view of item_popup_base.
 * Rows are recycled through a holder, so the view lookup runs only when a row is inflated.
 */
package com.lorbeza.com.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorbeza.com.cn.R;

import java.util.List;

public class PopupTextAdapter extends BaseAdapter {

    private Context context;
    private List<String> items;

    public PopupTextAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // The items list must not be null; an empty list gives no rows.
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        String item = items.get(i);

        PopupViewHolder holder;

        if(null == view){

            view = LayoutInflater.from(this.context).inflate(R.layout.item_popup_base,null);

            holder = new PopupViewHolder();

            holder.contentView = (TextView)view.findViewById(R.id.tv_content);

            view.setTag(holder);

        }else{
            holder = (PopupViewHolder)view.getTag();
        }

        // The text is set on every bind so that a recycled row shows the new string.
        holder.contentView.setText(item);

        return view;
    }

    class PopupViewHolder {

        TextView contentView;

    }
}
