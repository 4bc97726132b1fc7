/*
 * Binds conversation records to list rows with two layouts: an add-friend row for type 5 and a
 * chat row for every other type. getView inflates the layout for the item's type, caches its child
 * views in a holder and then calls bindView, which fills only the fields that layout has. The
 * mapping from type to view type keeps each recycled row paired with a matching holder. The
 * add-friend row's button posts an EventBus event with code 100003 that carries the conversation.
 */
package com.lorbeza.com.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.entity.Conversation;
import com.lorbeza.com.cn.event.EventMessage;
import com.lorbeza.com.cn.util.TimeUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class ConversationAdapter extends BaseAdapter {

    private List<Conversation> conversations;
    private Context context;

    public ConversationAdapter(Context context, List<Conversation> conversations) {
        this.context = context;
        // The caller's list itself is stored, so changes made to it show after
        // notifyDataSetChanged.
        this.conversations = conversations;
    }

    @Override
    public int getCount() {
        return this.conversations.size();
    }

    @Override
    public Object getItem(int position) {
        return conversations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    /**
     * Two row layouts: the add-friend row (type 5) and the chat row (every other type), so a
     * recycled view always comes from a row of the same layout.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps type 5 to view type 1 and all other types to 0; results must stay below the count
        // of 2 returned above.
        return conversations.get(position).getType() == 5 ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Conversation conversation = conversations.get(position);
        ConversationViewHolder holder;
        int type = conversation.getType();
        // Only a new row is inflated by type. A recycled row comes from a row of the same view
        // type, so its holder already has the fields bindView uses: addButton for type 5, timeView
        // otherwise.
        if (convertView == null) {
            holder = new ConversationViewHolder();
            // Types 2, 6 and the default case inflate the same layout and look up the same views;
            // only type 5 differs.
            switch (type) {
                case 2:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_chatting_list, null);
                    holder.headImage = (ImageView) convertView.findViewById(R.id.iv_head);
                    holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                    holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
                    holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                    break;
                case 5:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_add_friend, null);
                    holder.headImage = (ImageView) convertView.findViewById(R.id.iv_head);
                    holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                    holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
                    holder.addButton = (TextView) convertView.findViewById(R.id.tv_add);
                    break;
                case 6:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_chatting_list, null);
                    holder.headImage = (ImageView) convertView.findViewById(R.id.iv_head);
                    holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                    holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
                    holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                    break;
                default:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_chatting_list, null);
                    holder.headImage = (ImageView) convertView.findViewById(R.id.iv_head);
                    holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                    holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
                    holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ConversationViewHolder) convertView.getTag();
        }
        bindView(holder, conversation, type);
        return convertView;
    }

    /**
     * Fields that a layout lacks stay null: timeView on the add-friend row and addButton on the
     * chat row.
     */
    class ConversationViewHolder {
        ImageView headImage;
        TextView titleView;
        TextView contentView;
        TextView timeView;
        TextView addButton;
    }

    private void bindView(ConversationViewHolder holder, final Conversation conversation, int type) {
        // Any other type has the chat row (see getView) and binds as one.
        switch (type) {
            case 2:
                //bind title
                holder.titleView.setText(conversation.getTitle());
                //bind content
                holder.contentView.setText(conversation.getLastMessage());
                // The relative time is computed from the update time in epoch milliseconds.
                holder.timeView.setText(TimeUtils.formatRelativeTime(conversation.getUpdateTime().getTime()));
                break;
            case 5:
                // The add-friend row sets only its content text and button here; its title and
                // head image are not set.
                holder.contentView.setText(conversation.getLastMessage());
                // A new listener on each bind makes the posted event carry this row's
                // conversation, not the one the recycled row showed before.
                holder.addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Code 100003 labels the event, and the conversation is its payload.
                        EventMessage<Conversation> eventMessage = new EventMessage<>(100003,
                                conversation);
                        EventBus.getDefault().post(eventMessage);
                    }
                });
                break;
            case 6:
                //bind title
                holder.titleView.setText(conversation.getTitle());
                //bind content
                holder.contentView.setText(conversation.getLastMessage());
                holder.timeView.setText(TimeUtils.formatRelativeTime(conversation.getUpdateTime().getTime()));
                break;
            default:
                holder.titleView.setText(conversation.getTitle());
                holder.contentView.setText(conversation.getLastMessage());
                holder.timeView.setText(TimeUtils.formatRelativeTime(conversation.getUpdateTime().getTime()));
                break;
        }
    }
}
