/*
 * Shows a list of strings as a bottom-anchored dialog that spans the full screen width and wraps
 * its height. PopupTextAdapter draws the rows. Tapping a row dismisses the dialog and reports the
 * chosen string and its position to the optional ItemSelectListener.
 */
package com.lorbeza.com.cn.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.adapter.PopupTextAdapter;

import java.util.List;

public class ListDialog extends Dialog {

    private Context context;
    private TextView titleView;
    private ItemSelectListener itemListener;
    private List<String> items;
    /**
     * No setter changes this, so outside taps always close the list.
     */
    private boolean cancelableOnTouch = true;

    /**
     * The same items list feeds the adapter and is indexed again on click, so list positions map
     * straight onto it.
     */
    public ListDialog(Context context, List<String> items) {
        super(context, R.style.round_corner_dialog);
        this.context = context;
        this.items = items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.add_dev_animstyle);
        setContentView(R.layout.layout_dialog_list_common);

        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();

        Point size = new Point();
        display.getSize(size);

        // Full width here, unlike the nine-tenths width the other dialogs compute.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        getWindow()
                .setAttributes(params);

        setCanceledOnTouchOutside(cancelableOnTouch);

        titleView = findViewById(R.id.tv_title);
        ListView listView = findViewById(R.id.listview);

        // getContext returns the dialog's themed context, so rows pick up the dialog style.
        PopupTextAdapter adapter = new PopupTextAdapter(getContext(), items);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissal comes first, so the listener runs with the dialog already closing.
                dismiss();
                // position comes from the list view over this same list, so for two rows position
                // 1 is the second string.
                String selectedItem = items.get(position);

                if (itemListener != null) {
                    itemListener.onItemSelected(selectedItem, position);
                }
            }
        });
    }

    /**
     * titleView is assigned only in onCreate, so a call made before the dialog is first shown does
     * nothing.
     */
    public void setTitleVisible(boolean visible) {
        if (titleView != null) {
            if (visible) {
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }
        }
    }

    public void setItemListener(ItemSelectListener listener) {
        this.itemListener = listener;
    }

    public interface ItemSelectListener {
        void onItemSelected(String item, int position);
    }
}
