/*
 * Shows one group conversation and sends new text messages to it over the web socket that
 * AbsWebSocketActivity provides. loadHistory fills the messages list from the stored conversation.
 * The send button appends an outgoing row, sends it as JSON and saves a copy through MessageUtils.
 * onMessageResponse appends incoming messages addressed to this group. Each change to messages is
 * followed by notifyDataSetChanged and a scroll to the newest row.
 */
package com.lorbeza.com.cn.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.db.ConversationDao;
import com.lorbeza.com.cn.adapter.ChatAdapter;
import com.lorbeza.com.cn.entity.ChatMsg;
import com.lorbeza.com.cn.entity.Conversation;
import com.lorbeza.com.cn.entity.DataContent;
import com.lorbeza.com.cn.event.EventMessage;
import com.lorbeza.com.cn.message.MessageType;
import com.lorbeza.com.cn.util.Logger;
import com.lorbeza.com.cn.util.MessageUtils;
import com.lorbeza.com.cn.util.StringUtils;
import com.lorbeza.com.cn.view.TitleBar;
import com.lorbeza.com.cn.websocket.AbsWebSocketActivity;
import com.lorbeza.com.cn.websocket.message.SendError;
import com.lorbeza.com.cn.websocket.message.WebSocketMessage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupChatActivity extends AbsWebSocketActivity {

    private static final String TAG = GroupChatActivity.class.getSimpleName();

    private TitleBar titleBar;
    private EditText editText;
    private Button sendButton;

    private ListView listView;
    private ChatAdapter adapter;
    /**
     * ChatAdapter is given this same list, so new rows appear only after notifyDataSetChanged.
     * History comes first, then sent and received rows in the order they arrive.
     */
    private List<DataContent> messages = new ArrayList<>();

    private boolean isFirstIn = false;

    private String sendId = "";
    private String acceptId = "";
    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat);
        // getStringExtra returns null for a missing extra, which replaces the empty defaults, so
        // callers must pass all three extras.
        sendId = getIntent().getStringExtra("sendId");
        acceptId = getIntent().getStringExtra("acceptId");
        title = getIntent().getStringExtra("title");

        initViews();
    }

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        editText = (EditText) findViewById(R.id.edit_text);
        sendButton = (Button) findViewById(R.id.send);
        listView = (ListView) findViewById(R.id.list_view);

        titleBar.setTitle(title);
        titleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Gson gson = new Gson();
                String msg = editText.getText().toString();
                if (TextUtils.isEmpty(msg)) {
                    return;
                }

                DataContent dataContent = new DataContent();
                ChatMsg chatMsg = new ChatMsg();
                // Type 1 marks a row this user wrote; onMessageResponse sets received rows to 0.
                chatMsg.setType(1);
                chatMsg.setMsg(msg);
                // Sent by this user (sendId) to the group (acceptId).
                chatMsg.setSenderId(sendId);
                chatMsg.setReceiverId(acceptId);
                chatMsg.setReceiverName(title);
                chatMsg.setTitle(title);

                dataContent.setChatMsg(chatMsg);
                dataContent.setAction(MessageType.GROUP_CHAT.type);

                // The row is added before sending, so it stays shown even if the JSON step below
                // fails.
                messages.add(dataContent);
                adapter.notifyDataSetChanged();
                // Passing messages.size() as the position scrolls the list to the newest row.
                listView.setSelection(messages.size());
                editText.setText("");
                try {
                    // A JSONException is only printed, and the log line runs only when sendMessage
                    // returns normally.
                    JSONObject object = new JSONObject(gson.toJson(dataContent));
                    sendMessage(object.toString());
                    Logger.log(TAG, "@@@@@ 数据发送成功 @@@@@");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Kept from this user's side (sendId), under the key loadHistory reads.
                ChatMsg row = chatMsg.clone();
                // Setting senderId on the clone leaves the row already shown in messages
                // untouched. The saved copy goes to saveMessage together with the whole list.
                row.setSenderId(sendId);
                DataContent saved = new DataContent();
                saved.setChatMsg(row);
                saved.setAction(MessageType.GROUP_CHAT.type);
                MessageUtils.saveMessage(GroupChatActivity.this, saved, messages);
            }
        });

        // loadHistory must run after the adapter is set, because it calls notifyDataSetChanged on
        // it.
        adapter = new ChatAdapter(this, R.layout.msg_item, messages);
        listView.setAdapter(adapter);
        loadHistory();
        EventBus.getDefault().register(this);
    }

    /**
     * Appends the stored history to messages, which is still empty when initViews calls this. A
     * missing conversation or an empty history leaves the list as it was. Any exception leaves it
     * the same way and is only printed.
     */
    private void loadHistory() {
        try {
            // The conversation key is the one MessageUtils saves under: this user's and the group's
            // ids, their characters sorted.
            Conversation conversation = ConversationDao.queryConversationById(this, StringUtils.sortChars(sendId + acceptId));
            if (conversation != null) {
                List<DataContent> history = conversation.getMessageHistory();
                if (history != null && history.size() > 0) {
                    messages.addAll(history);
                    adapter.notifyDataSetChanged();
                    listView.setSelection(messages.size());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageResponse(WebSocketMessage webSocketMessage) {
        System.out.println("收到消息: " + webSocketMessage.getPayload());
        // The payload is parsed before the filter below runs. Because the test uses
        // Integer.equals, a null action fails it rather than throwing. Unlike HomeActivity, this
        // override does not call super.
        DataContent dataContent = new Gson().fromJson(webSocketMessage.getPayload(), DataContent.class);
        // Only this group's messages belong here; other frames arrive on the same socket.
        if (!Integer.valueOf(MessageType.GROUP_CHAT.type).equals(dataContent.getAction())
                || !acceptId.equals(dataContent.getChatMsg().getReceiverId())) {
            return;
        }
        // Only shown: HomeActivity keeps every received message.
        dataContent.getChatMsg().setType(0);
        messages.add(dataContent);
        adapter.notifyDataSetChanged();
        listView.setSelection(messages.size());
    }

    @Override
    public void onSendMessageError(SendError error) {
        super.onSendMessageError(error);
    }

    @Subscribe
    public void onFirstIn(EventMessage event) {
        // Only type 100005 sets isFirstIn; it starts false and nothing here resets it.
        if (event.getType() == 100005) {
            isFirstIn = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the EventBus registration made at the end of initViews.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
