/*
 * Shows the "新的朋友" list, filled from a server query made with the stored user's id. The user is
 * read once in onCreate from the "user_info" JSON saved in SpUtils. Each onResume queries again
 * and replaces the adapter's list on a 200 status. Search only checks for an empty keyword, and
 * tapping an entry only shows a toast.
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
import com.google.gson.reflect.TypeToken;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.adapter.UserSearchAdapter;
import com.lorbeza.com.cn.request.ApiClient;
import com.lorbeza.com.cn.entity.QueryAddFriendRequestBody;
import com.lorbeza.com.cn.entity.ResponseObject;
import com.lorbeza.com.cn.entity.UsersVO;
import com.lorbeza.com.cn.util.SpUtils;
import com.lorbeza.com.cn.util.ToastUtils;
import com.lorbeza.com.cn.view.TitleBar;
import com.lorbeza.com.cn.websocket.AbsWebSocketActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 新的朋友页面
 */
public class NewFriendActivity extends AbsWebSocketActivity {
    private static final String TAG = NewFriendActivity.class.getSimpleName();

    private TitleBar titleBar;
    private EditText searchInput;
    private ListView listView;
    private UserSearchAdapter adapter;
    private UsersVO currentUser;
    /**
     * The adapter holds this list, so it is refilled in place and never reassigned.
     */
    private List<UsersVO> users = new ArrayList<UsersVO>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_new);
        // "user_info" is the JSON that LoginActivity writes after a successful login. When it is
        // empty, currentUser stays null.
        String userStr = SpUtils.getString(NewFriendActivity.this, "user_info");
        if (!TextUtils.isEmpty(userStr)) {
            currentUser = new Gson().fromJson(userStr, UsersVO.class);
        }
        initViews();
    }

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle("新的朋友");
        titleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewFriendActivity.this.finish();
            }
        });
        searchInput = (EditText) findViewById(R.id.et_user_search);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //判断是否是“搜索”键
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyWord = searchInput.getText().toString();
                    if(TextUtils.isEmpty(keyWord)) {
                        ToastUtils.show(NewFriendActivity.this, "请输入用户名");
                    }
                }
                // Returning true consumes every editor action, including ones other than search.
                return true;
            }
        });

        listView = (ListView) findViewById(R.id.listview);
        adapter = new UserSearchAdapter(this, users);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any row tap gives the same placeholder toast, whatever the position.
                ToastUtils.show(NewFriendActivity.this, "敬请期待");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the screen and sends the id of the user read in onCreate.
        queryFriendRequests(NewFriendActivity.this, currentUser.getUserId());
    }

    private void queryFriendRequests(final Context context, final String myUserId) {
        QueryAddFriendRequestBody body = new QueryAddFriendRequestBody();
        body.myUserId = myUserId;
        ApiClient.queryFriend(context, body, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String s) throws JSONException {
                Gson gson = new Gson();
                ResponseObject responseObject = gson.fromJson(s, ResponseObject.class);
                // An error status comes with no data: the list keeps what it shows.
                if (responseObject.getStatus() != 200) {
                    return;
                }
                // getData() is written back to JSON and parsed again as a typed List of UsersVO.
                List<UsersVO> userList = gson.fromJson(gson.toJson(responseObject.getData()), new TypeToken<List<UsersVO>>() {}.getType());
                // Reloaded on every onResume: the list is replaced, not appended to.
                users.clear();
                users.addAll(userList);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }
}
