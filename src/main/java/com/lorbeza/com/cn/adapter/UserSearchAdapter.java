/*
 * Builds each row in code once and keeps its views in a holder on the row's tag. Every bind sets
 * the name and a click listener for that row's user. The adapter only posts the event; the request
 * itself is sent by whatever subscribes on EventBus.
 */
package com.lorbeza.com.cn.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbeza.com.cn.entity.UsersVO;
import com.lorbeza.com.cn.event.EventMessage;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * One row per found user: the user name and an "add" button. The button posts EventMessage
 * 100002 with that user, which FriendSearchActivity turns into a friend request.
 */
public class UserSearchAdapter extends BaseAdapter {
    private final Context context;
    private final List<UsersVO> users;

    public UserSearchAdapter(Context context, List<UsersVO> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows show and getItem and getView are never asked for
        // a position.
        return users != null ? users.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // 12dp in pixels, e.g. 36 px at density 3.0.
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            holder.nameText = new TextView(context);
            holder.nameText.setTextColor(Color.BLACK);
            // Width 0 with weight 1 lets the name take all the width the button leaves over.
            row.addView(holder.nameText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            holder.addButton = new Button(context);
            holder.addButton.setText("添加");
            // Not focusable, so a tap beside the button still reaches the list's item click.
            holder.addButton.setFocusable(false);
            row.addView(holder.addButton);
            convertView = row;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final UsersVO user = users.get(position);
        holder.nameText.setText(user.getUsername());
        // Set on each bind, because a recycled row may have shown another user. The listener
        // captures this position's user.
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posted on the default EventBus, so every subscriber registered for EventMessage
                // receives it.
                EventBus.getDefault().post(new EventMessage<UsersVO>(100002, user));
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView nameText;
        Button addButton;
    }
}
