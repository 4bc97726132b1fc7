/*
 * Searches for another user by name or mobile number and shows at most one result. It also turns
 * an add-friend EventBus event into a friend request sent over this activity's web socket. The
 * current user is read from shared preferences as JSON, so each search and request carries that
 * user's id and name. The activity registers with EventBus in onCreate and unregisters in
 * onDestroy, and any web-socket reply clears the result list.
 */
package com.lorbeza.com.cn.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.adapter.UserSearchAdapter;
import com.lorbeza.com.cn.event.EventMessage;
import com.lorbeza.com.cn.request.ApiClient;
import com.lorbeza.com.cn.entity.FriendSearchRequestBody;
import com.lorbeza.com.cn.entity.ResponseObject;
import com.lorbeza.com.cn.entity.UsersVO;
import com.lorbeza.com.cn.message.MessageType;
import com.lorbeza.com.cn.util.MessageUtils;
import com.lorbeza.com.cn.util.SpUtils;
import com.lorbeza.com.cn.util.ToastUtils;
import com.lorbeza.com.cn.view.TitleBar;
import com.lorbeza.com.cn.websocket.AbsWebSocketActivity;
import com.lorbeza.com.cn.websocket.message.WebSocketMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class FriendSearchActivity extends AbsWebSocketActivity {
    private static final String TAG = FriendSearchActivity.class.getSimpleName();

    private TitleBar titleBar;
    private ListView listView;
    private UserSearchAdapter adapter;
    private EditText searchEdit;
    private List<UsersVO> users = new ArrayList<>();
    /**
     * Parsed from the stored user_info JSON, and stays null when nothing is stored.
     */
    private UsersVO currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onAddFriend receives events only while
        // this screen exists.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_friend_search);
        String json = SpUtils.getString2(this, "user_info");
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            currentUser = gson.fromJson(json, UsersVO.class);
        }
        initViews();
    }

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle("添加朋友");
        titleBar.setLeftIconClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchEdit = (EditText) findViewById(R.id.et_user_search);
        //设置搜索图标
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Every editor action is reported as handled by returning true. Only the search action
        // starts a lookup, and empty input shows a toast instead.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String mobileOrName = searchEdit.getText().toString();
                    if (TextUtils.isEmpty(mobileOrName)) {
                        ToastUtils.show(FriendSearchActivity.this, "请输入用户名");
                        return true;
                    }
                    searchFriend(FriendSearchActivity.this, currentUser.getUserId(), mobileOrName);
                    return true;
                }
                return true;
            }
        });

        listView = (ListView) findViewById(R.id.listview);
        adapter = new UserSearchAdapter(this, users);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ToastUtils.show(FriendSearchActivity.this, "敬请期待");
            }
        });
    }

    private void searchFriend(final Context ctx, String userId, String mobileOrName) {
        FriendSearchRequestBody params = new FriendSearchRequestBody();
        params.myUserId = userId;
        params.friendUserName = mobileOrName;
        ApiClient.searchFriends(ctx, params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) throws JSONException {
                Gson gson = new Gson();
                ResponseObject responseObject = gson.fromJson(response, ResponseObject.class);
                // The data field is turned back into JSON and parsed as a single user, so the
                // result list holds at most one entry.
                UsersVO user = gson.fromJson(gson.toJson(responseObject.getData()), UsersVO.class);
                // A new search replaces the previous result.
                users.clear();
                // When no user comes back, the emptied list is still redrawn and the server's
                // message is shown.
                if (user != null) {
                    users.add(user);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.notifyDataSetChanged();
                    ToastUtils.show(ctx, responseObject.getMsg());
                }
            }

            @Override
            public void onError(VolleyError error) {
                ToastUtils.show(ctx, "请求失败");
            }
        });
    }

    /**
     * Runs on a background thread, so it only builds and sends a message and touches no views.
     * Only events of type 100002 are handled, and their data is the chosen UsersVO.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAddFriend(EventMessage eventMessage) {
        if (eventMessage.getType() == 100002) {
            Gson gson = new Gson();
            final UsersVO user = (UsersVO) eventMessage.getData();
            String myName = currentUser.getUsername();
            String friendName = user.getUsername();
            // Extras sent with the request: both usernames, under the keys friendName and myName.
            Map<String, String> ext = new HashMap<>();
            ext.put("friendName", friendName);
            ext.put("myName", myName);

            // MessageUtils builds the message from the sender id, target id, target name, the
            // extras and the PULL_FRIEND type. sendMessage from AbsWebSocketActivity then sends
            // it.
            String message = MessageUtils.buildFriendRequest(currentUser.getUserId(),
                    user.getUserId(), friendName, ext, MessageType.PULL_FRIEND.type);
            sendMessage(message);
        }
    }
    @Override
    public void onMessageResponse(WebSocketMessage message) {
        // The parent handles the message first, then the search results are cleared after any
        // incoming message. The adapter null check covers a message arriving before initViews has
        // created it.
        super.onMessageResponse(message);
        if (users != null && adapter != null) {
            users.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
