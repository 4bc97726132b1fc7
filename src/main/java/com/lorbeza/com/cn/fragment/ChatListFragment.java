/*
 * Shows the recent-conversation list. It combines rows stored locally for the signed-in user with
 * friend-request rows built from the server's pending requests and from socket events. onCreate
 * reads the user from JSON in shared preferences. Resuming, being un-hidden or receiving event
 * 100004 reloads the list: clear it, query the database, notify the adapter, then fetch pending
 * requests, which are appended without duplicates. EventBus events arrive on the main thread.
 * Event 100001 adds a request row, and 100003 accepts a request, then removes the row and sends a
 * follow-up message. Tapping a row opens a screen chosen by conversation type.
 */
package com.lorbeza.com.cn.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.db.ConversationDao;
import com.lorbeza.com.cn.activity.AddGroupChatActivity;
import com.lorbeza.com.cn.activity.ChatActivity;
import com.lorbeza.com.cn.activity.FriendSearchActivity;
import com.lorbeza.com.cn.activity.GroupChatActivity;
import com.lorbeza.com.cn.activity.NewFriendActivity;
import com.lorbeza.com.cn.adapter.ConversationAdapter;
import com.lorbeza.com.cn.entity.AcceptAddFriendRequestBody;
import com.lorbeza.com.cn.entity.ContextMenuItem;
import com.lorbeza.com.cn.entity.Conversation;
import com.lorbeza.com.cn.entity.DataContent;
import com.lorbeza.com.cn.entity.QueryAddFriendRequestBody;
import com.lorbeza.com.cn.entity.ResponseObject;
import com.lorbeza.com.cn.entity.UsersVO;
import com.lorbeza.com.cn.event.EventMessage;
import com.lorbeza.com.cn.message.ChatMessageType;
import com.lorbeza.com.cn.message.MessageType;
import com.lorbeza.com.cn.message.VerifyResult;
import com.lorbeza.com.cn.request.ApiClient;
import com.lorbeza.com.cn.util.EmptyViewHelper;
import com.lorbeza.com.cn.util.MessageUtils;
import com.lorbeza.com.cn.util.SpUtils;
import com.lorbeza.com.cn.util.ToastUtils;
import com.lorbeza.com.cn.view.ContextMenuPopup;
import com.lorbeza.com.cn.view.EmptyView;
import com.lorbeza.com.cn.websocket.AbsWebSocketFragment;
import com.lorbeza.com.cn.websocket.message.SendError;
import com.lorbeza.com.cn.websocket.message.WebSocketMessage;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

/**
 * 最近会话界面
 */
public class ChatListFragment extends AbsWebSocketFragment implements EmptyView.ClickListener {

    private static final String           TAG                    = ChatListFragment.class
                                                                         .getSimpleName();

    private Context                       mContext;

    private ListView                      lv_contacts;

    private ContextMenuPopup              multiMenu;

    /**
     * The same list instance the adapter is built with. It is cleared and refilled in place, and
     * each change is followed by notifyDataSetChanged.
     */
    private List<Conversation>            conversationList       = new ArrayList<>();  // 会话列表

    private ConversationAdapter         chatListAdapter;

    /**
     * Null when no "user_info" is stored. In that case the local query fails inside its try block,
     * the list stays empty and no server request is made.
     */
    private UsersVO                myUserInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onMessageResponse(EventMessage) to receive events. It is paired with the
        // unregister call in onDestroy.
        EventBus.getDefault().register(this);
        // Captured once here and used afterwards for inflation, intents, preferences and API
        // calls.
        mContext = getActivity();
        String userInfo = SpUtils.getString(mContext, "user_info");
        if (!TextUtils.isEmpty(userInfo)) {
            this.myUserInfo = new Gson().fromJson(userInfo, UsersVO.class);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so conversations stored while another screen was open appear on
        // return.
        getConversationListFromLocal();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.fragment_chatting_list, container, false);

        lv_contacts = (ListView) v.findViewById(R.id.lv_contacts);
        // The reload paths call notifyDataSetChanged on this adapter, so they depend on
        // onCreateView having already run.
        chatListAdapter= new ConversationAdapter(mContext, conversationList);
        lv_contacts.setAdapter(chatListAdapter);
        // This fragment is the empty view's click listener; its onClick does nothing.
        EmptyViewHelper.setEmptyView(mContext, lv_contacts, this, "暂无消息", R.drawable.no_conversation);

        lv_contacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped position indexes conversationList directly.
                Conversation conversation = conversationList.get(i);
                Intent intent = new Intent();
                intent.putExtra("sendId", conversation.getSendUserId());
                intent.putExtra("acceptId", conversation.getAcceptUserId());
                intent.putExtra("acceptUserName", conversation.getAcceptUserName());
                intent.putExtra("title", conversation.getTitle());
                // The head image is read from preferences, using the accepting user's ID as the
                // key.
                intent.putExtra("headImg", SpUtils.getString(mContext, conversation.getAcceptUserId()));
                // Type 5 (a friend request) opens the new friends list, type 6 the group chat. Type 2
                // and unlisted types open the one-to-one chat.
                switch (conversation.getType()) {
                    case 5:
                        intent.setClass(mContext, NewFriendActivity.class);
                        break;
                    case 6:
                        intent.setClass(mContext, GroupChatActivity.class);
                        break;
                    case 2:
                        intent.setClass(mContext, ChatActivity.class);
                        break;
                    default:
                        intent.setClass(mContext, ChatActivity.class);
                        break;
                }
                mContext.startActivity(intent);
            }
        });
        // Must run before the click listener below, which shows multiMenu.
        initMenu(getActivity());
        v.findViewById(R.id.tv_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                multiMenu.showAsDropDown(view);
            }
        });
        return v;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            getConversationListFromLocal();
        }
    }

    /**
     * The order of the items fixes the positions handled below: 0 opens AddGroupChatActivity and 1
     * opens FriendSearchActivity. The third entry builds no intent, so selecting it launches
     * nothing.
     */
    private void initMenu(Context context) {
        multiMenu = new ContextMenuPopup(context);
        List<ContextMenuItem> list = new ArrayList<>();
        list.add(new ContextMenuItem(ContextCompat.getDrawable(context, R.drawable.ic_group_chat), "发起群聊"));
        list.add(new ContextMenuItem(ContextCompat.getDrawable(context, R.drawable.ic_friend_add), "添加朋友"));
        list.add(new ContextMenuItem(ContextCompat.getDrawable(context, R.drawable.ic_scan), "扫一扫"));
        multiMenu.setItems(list);
        multiMenu.setOnItemSelectedListener(new ContextMenuPopup.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int pos) {
                Intent intent = null;
                switch (pos) {
                    case 0:
                        intent = new Intent(mContext, AddGroupChatActivity.class);
                        break;
                    case 1:
                        intent = new Intent(mContext, FriendSearchActivity.class);
                        break;
                    case 2:
                        break;
                }
                if (intent != null) {
                    mContext.startActivity(intent);
                }
            }
        });
    }

    private void getConversationListFromLocal() {
        // Cleared first so repeated reloads don't duplicate rows. Query errors are swallowed and
        // treated as no rows.
        conversationList.clear();
        List<Conversation> list = null;
        try {
            // If myUserInfo is null, this throws NullPointerException, which the catch turns into
            // an empty list.
            list = ConversationDao.queryConversations(mContext, myUserInfo.getUserId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (list != null && list.size() > 0) {
            conversationList.addAll(list);
        }
        // Notifies before the server request so stored rows appear without waiting for the
        // network.
        chatListAdapter.notifyDataSetChanged();
        // Pending friend requests live on the server: one row each, after the stored rows.
        if (myUserInfo != null) {
            getFriendRequest(mContext, myUserInfo.getUserId());
        }
    }

    /**
     * Adds a friend request row unless its requester has one already (it may come both over the
     * socket and from the server).
     */
    private void addFriendRequest(Conversation conversation) {
        // Rows are keyed by request type plus sender. For example, if A's request arrived over the
        // socket and the server also lists A, only the first row is kept. The adapter is notified
        // only when a row is actually added.
        for (Conversation c : conversationList) {
            if (c.getType() == ChatMessageType.ADD_FRIEND.type && c.getSendUserId().equals(conversation.getSendUserId())) {
                return;
            }
        }
        conversationList.add(conversation);
        chatListAdapter.notifyDataSetChanged();
    }

    /**
     * MAIN thread mode keeps changes to the list and adapter on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageResponse(EventMessage event) {
        final int type = event.getType();

        if (type == 100001) { // 处理接收到的好友请求消息
            final WebSocketMessage message = (WebSocketMessage) event.getData();
            // The socket message's payload is converted to a string and parsed as DataContent
            // JSON.
            DataContent dataContent = new Gson().fromJson(message.getPayload().toString(), DataContent.class);
            // Built in memory only, as getFriendRequest builds it from the server's pending list on
            // each reload. The frame's msg is the receiver's name; the requester's is its myName.
            Conversation conversation = new Conversation();
            conversation.setSendUserId(dataContent.getChatMsg().getSenderId());
            conversation.setAcceptUserId(dataContent.getChatMsg().getReceiverId());
            conversation.setAcceptUserName(dataContent.getChatMsg().getMsg());
            conversation.setUpdateTime(new Date());
            conversation.setType(ChatMessageType.ADD_FRIEND.type);
            conversation.setLastMessage(MessageUtils.senderName(dataContent) + "请求添加为好友");
            addFriendRequest(conversation);
        } else if (type == 100003) {// 确认添加好友指令
            Conversation conversation = (Conversation) event.getData();
            // The event carries the Conversation itself. After a successful accept, List.remove
            // matches it against the rows using equals.
            acceptAddFriendRequest(mContext, conversation);
        } else if (type == 100004) {
            // Event 100004 runs the full reload, which also fetches the server's pending requests
            // again.
            getConversationListFromLocal();
        }
    }

    /**
     * The answer is the list of requesters (as NewFriendActivity reads it): one request
     * conversation each, from its userId and username. myUserInfo must be set.
     */
    private void getFriendRequest(final Context context, final String userId) {
        QueryAddFriendRequestBody body = new QueryAddFriendRequestBody();
        body.myUserId = userId;
        ApiClient.queryFriend(context, body, new ApiClient.ApiCallback() {

            @Override
            public void onSuccess(String res) throws JSONException {
                Gson gson = new Gson();
                ResponseObject response = gson.fromJson(res, ResponseObject.class);
                // Turns the response's data into a List<UsersVO> by serialising it back to JSON
                // and parsing that with a TypeToken. For example, two pending requesters A and B,
                // with A's row already present, append only B.
                List<UsersVO> requesters = gson.fromJson(gson.toJson(response.getData()), new TypeToken<List<UsersVO>>() {}.getType());
                for (UsersVO requester : requesters) {
                    Conversation conversation = new Conversation();
                    conversation.setType(ChatMessageType.ADD_FRIEND.getType());
                    conversation.setTitle("好友验证");
                    conversation.setAcceptUserId(userId);
                    conversation.setSendUserId(requester.getUserId());
                    // The current user is the one receiving the request, so their own name fills
                    // the accepting-user fields.
                    conversation.setAcceptUserName(myUserInfo.getUsername());
                    conversation.setLastMessage(requester.getUsername()+"请求添加为好友");
                    conversation.setUpdateTime(new Date());
                    addFriendRequest(conversation);
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    /**
     * Sends a PASS verdict for the pair. Only a response status of 200 removes the row and sends
     * the follow-up friend message; any other status leaves the list as it was.
     */
    private void acceptAddFriendRequest(final Context context, final Conversation conversation) {
        AcceptAddFriendRequestBody body = new AcceptAddFriendRequestBody();
        body.acceptUserId = conversation.getAcceptUserId();
        body.sendUserId = conversation.getSendUserId();
        body.operType = VerifyResult.PASS.type;// 同意添加好友
        body.acceptUserName = conversation.getAcceptUserName();
        ApiClient.acceptFriend(context, body, new ApiClient.ApiCallback() {

            @Override
            public void onSuccess(String res) throws JSONException {
                ResponseObject response = new Gson().fromJson(res, ResponseObject.class);
                if (response.getStatus() == 200) {
                    ToastUtils.show(context, "添加成功");
                    conversationList.remove(conversation);
                    chatListAdapter.notifyDataSetChanged();
                    // Built with the requester as sender, the current user as acceptor, code "200"
                    // and the PULL_FRIEND message type. It is then passed to the inherited
                    // sendMessage.
                    String chatContent = MessageUtils.buildFriendRequest(conversation.getSendUserId(),
                            conversation.getAcceptUserId(), "添加成功", "200",
                            MessageType.PULL_FRIEND.type);
                    sendMessage(chatContent);
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, so no events reach the fragment while it is being
        // torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick() {

    }

    public void sendBytebuf(ByteBuffer bb) {

    }

    @Override
    public void onMessageResponse(WebSocketMessage message) {
        System.out.println("@@@@@ " + message.getPayload());
    }

    @Override
    public void onSendMessageError(SendError error) {

    }
}
