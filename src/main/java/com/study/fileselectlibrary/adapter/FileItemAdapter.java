package com.study.fileselectlibrary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.study.fileselectlibrary.R;
import com.study.fileselectlibrary.bean.FileItem;
import com.study.fileselectlibrary.image.ImageViewAware;
import com.study.fileselectlibrary.util.ImageDisplayHelper;

import java.util.List;

/**
 * 功 能:FileItemAdapter文件列表适配器
 */
public class FileItemAdapter extends BaseAdapter {

    private final Context context;
    private final List<FileItem> fileItems;

    public FileItemAdapter(Context context, List<FileItem> fileItems) {

        this.context = context;
        this.fileItems = fileItems;
    }

    @Override
    public int getCount() {
        // A null list shows as empty, but getItem and getView still need a non-null list.
        return fileItems != null ? fileItems.size() : 0;
    }

    /**
     * Get the data item associated with the specified position in the data set.
     *
     * @param position Position of the item whose data we want within the adapter's
     *                 data set.
     * @return The data at the specified position.
     */
    @Override
    public Object getItem(int position) {
        return getFileItem(position);
    }

    public FileItem getFileItem(int position) {
        return fileItems.get(position);
    }

    /**
     * Get the row id associated with the specified position in the list.
     *
     * @param position The position of the item within the adapter's data set whose row id we want.
     * @return The id of the item at the specified position.
     */
    @Override
    public long getItemId(int position) {
        // The id is only the position, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FileItem fileItem = fileItems.get(position);
        ViewHolder holder;
        // Rows are recycled. The holder is kept in the view's tag to avoid repeated findViewById
        // calls.
        if (convertView == null) {   //布局
            convertView = View.inflate(context, R.layout.item_pick_picture_detail, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.child_image);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb);
            holder.checkLayout = (LinearLayout) convertView.findViewById(R.id.checkbox_ll);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set the checkbox, because a recycled row keeps the previous item's checked
        // state.
        if (fileItem.isSelected()) {   //选中
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        try {
            ImageDisplayHelper.display("file://" + fileItem.getPath(), new ImageViewAware(holder.imageView, fileItem.getPath()), R.drawable.image_default);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView imageView;
        CheckBox checkBox;
        LinearLayout checkLayout;
    }
}
