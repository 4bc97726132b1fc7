/*
 * Lets the user tick friends and create a group chat with them. onCreate builds the views first,
 * with a ContactAdapter over displayedFriends, then reads the stored user and requests the friend
 * list. The response adds one row per friend to displayedFriends, sorts it and refreshes the
 * adapter, so initViews must run before loadFriends. The title bar's right button sends the ticked
 * ids plus the user's own id to the server. On success it opens GroupChatActivity, announces the
 * group over the web socket, stores it as a local conversation and closes.
 */
package com.lorbeza.com.cn.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.adapter.ContactAdapter;
import com.lorbeza.com.cn.message.MessageType;
import com.lorbeza.com.cn.request.ApiClient;
import com.lorbeza.com.cn.entity.ChatMsg;
import com.lorbeza.com.cn.entity.CreateGroupChatRequestBody;
import com.lorbeza.com.cn.entity.DataContent;
import com.lorbeza.com.cn.entity.FriendListRequestBody;
import com.lorbeza.com.cn.entity.MyFriendsVO;
import com.lorbeza.com.cn.entity.PlantModelData;
import com.lorbeza.com.cn.entity.ResponseObject;
import com.lorbeza.com.cn.entity.UsersVO;
import com.lorbeza.com.cn.util.Logger;
import com.lorbeza.com.cn.util.MessageUtils;
import com.lorbeza.com.cn.util.PinyinUtils;
import com.lorbeza.com.cn.util.PlantModelComparator;
import com.lorbeza.com.cn.util.ToastUtils;
import com.lorbeza.com.cn.util.UserUtils;
import com.lorbeza.com.cn.util.EmptyViewHelper;
import com.lorbeza.com.cn.view.sidebar.OnStrSelectCallBack;
import com.lorbeza.com.cn.view.sidebar.SideBar;
import com.lorbeza.com.cn.view.TitleBar;
import com.lorbeza.com.cn.websocket.AbsWebSocketActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONException;

/**
 * @desc：创建群聊的界面
 */

public class AddGroupChatActivity extends AbsWebSocketActivity {
    private static final String TAG = AddGroupChatActivity.class.getSimpleName();
    private TitleBar titleBar;
    private ListView userListView; //联系人列表
    private SideBar sideBar; //侧栏
    private ContactAdapter adapter;
    private UsersVO currentUser; //当前用户
    /**
     * Filled only from assignSortLetters, which runs while both lists are still empty; the rows
     * that actually show up come from loadFriends.
     */
    private List<PlantModelData> allFriends = new ArrayList<>();  //缓存所有好友列表
    /**
     * The adapter's own backing list: adding to it and then calling notifyDataSetChanged is how
     * rows appear on screen.
     */
    private List<PlantModelData> displayedFriends = new ArrayList<>(); //要展示的好友列表
    /**
     * The one comparator both sorts in this class use, so the side bar jumps into the same order
     * each time.
     */
    public PlantModelComparator pinyinComparator = new PlantModelComparator();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group_chat);
        initViews();
        // Runs after initViews because the friend-list callback refreshes the adapter created
        // there.
        loadCurrentUser();
    }

    /**
     * 加载当前用户
     */
    private void loadCurrentUser(){
        this.currentUser = UserUtils.getUser(this);
        // With no stored user no request is made and the list stays empty.
        if(currentUser !=null) loadFriends(this, currentUser.getUserId().toString()); //加载好友列表
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        titleBar = (TitleBar)findViewById(R.id.titlebar);
        titleBar.setTitle("发起群聊");
        titleBar.setRightText("确定");
        titleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 finish();
            }
        });

        titleBar.setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection state lives in the adapter, not in this activity.
                List<PlantModelData> selectedContacts = adapter.getSelectedContacts();
                List<String> userIds = new ArrayList<>();
                for(PlantModelData data: selectedContacts)
                    userIds.add(data.getId());
                // With no stored user no friend is listed, so the check below refuses the press.
                if (currentUser != null) userIds.add(currentUser.getUserId());
                // ArrayList.toString gives the server a bracketed, comma-separated string: ticked
                // ids 7 and 9 with own id 3 give "[7, 9, 3]".
                String memberIds = userIds.toString();
                // Counts only ticked friends, so the own id appended above never makes an empty
                // selection pass.
                if(selectedContacts.size() > 0)
                    createGroupChat(AddGroupChatActivity.this, currentUser.getUserId(), memberIds);
                else ToastUtils.show(AddGroupChatActivity.this, "请选择要加入群聊的好友");
            }
        });
        //侧栏
        sideBar = (SideBar)findViewById(R.id.sidebar);
        sideBar.setOnStrSelectCallBack(new OnStrSelectCallBack() {
            @Override
            public void onStrSelected(int index, String s, float x, float y) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    userListView.setSelection(position);
                }
            }

            @Override
            public void onSelectEnd() {

            }
        });
        //为联系人排序并设置适配器
        List<PlantModelData> sourceDateList = assignSortLetters(this);
        allFriends.addAll(sourceDateList);
        //对ListView的数据源按字母排序
        Collections.sort(allFriends, pinyinComparator);
        displayedFriends.addAll(allFriends);
        userListView = (ListView)findViewById(R.id.list_view_user_list);
        adapter = new ContactAdapter(this, displayedFriends, true);
        userListView.setAdapter(adapter);
        EmptyViewHelper.setEmptyView(this, userListView, null,"添加朋友", R.drawable.ic_add_friend); //如果没有好友，用一个空View占位
    }

    /**
     * 为后期的排序做准备
     */
    private List<PlantModelData> assignSortLetters(Context context){
        // Exceptions from the pinyin conversion are printed, and the rows collected before the
        // failure are returned.
        List<PlantModelData> sortList = new ArrayList<>();
        try {
            if (displayedFriends != null && displayedFriends.size() > 0) {
                for (int i = 0; i < displayedFriends.size(); i++) {
                    PlantModelData sortModel = allFriends.get(i);
                    String pinyin = PinyinUtils.toPinyin(sortModel.getName());
                    // The sort letter is the pinyin's first character in upper case; anything
                    // outside A–Z, such as a leading digit, files the row under "#".
                    String sortString = pinyin.substring(0, 1).toUpperCase();
                    if(sortString.matches("[A-Z]")){
                        sortModel.setSortLetters(sortString.toUpperCase());
                    }else{
                        sortModel.setSortLetters("#");
                    }

                    sortList.add(sortModel);
                }
            }
        }catch(Exception ex){
           ex.printStackTrace();
        }
        return sortList;
    }

    /**
     * 加载好友
     */
    private void loadFriends(Context context, String userId){
        FriendListRequestBody requestBody = new FriendListRequestBody();
        requestBody.userId = userId;
        ApiClient.listFriends(context, requestBody, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String json) throws JSONException {
                Gson gson = new Gson();
                // Status 200 means success; any other status shows the server's msg as a toast.
                ResponseObject responseObject = gson.fromJson(json, ResponseObject.class);
                if(responseObject.getStatus() == 200){
                    System.out.println(responseObject.getData().toString());
                    // The data field arrives as Gson's generic maps, so it is written back to JSON
                    // and read again with a TypeToken to get typed MyFriendsVO objects.
                    List<MyFriendsVO> friends = gson.fromJson(gson.toJson(responseObject.getData()), new TypeToken<List<MyFriendsVO>>() {}.getType());
                    if(friends != null && friends.size() > 0){
                        for(MyFriendsVO e: friends){
                            PlantModelData data = new PlantModelData();
                            data.setId(e.getFriendUserId());
                            data.setName(e.getFriendUsername());
                            //设置好友拼音
                            String pinyin = null;
                            try {
                                pinyin = PinyinUtils.toPinyin(e.getFriendUsername());
                            } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
                                badHanyuPinyinOutputFormatCombination.printStackTrace();
                            }
                            // Same letter rule as assignSortLetters: pinyin starting with "w"
                            // gives "W", and pinyin starting with "8" gives "#".
                            String firstChar = pinyin.substring(0, 1).toUpperCase();
                            if(firstChar.matches("[A-Z]")){
                                data.setSortLetters(firstChar.toUpperCase());
                            }else{
                                data.setSortLetters("#");
                            }
                            // Rows are appended to whatever is already shown; the list is not
                            // cleared first.
                            displayedFriends.add(data);
                        }
                        // Sorted by letter so each letter's friends form one section.
                        Collections.sort(displayedFriends, pinyinComparator);
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    ToastUtils.show(context, responseObject.getMsg());
                }

            }

            @Override
            public void onError(VolleyError error) {
                // A failed request is only logged, and the list keeps whatever it had.
                Logger.log(TAG, "请求错误");
            }
        });
    }

    /**
     * 创建群聊
     */
    private void createGroupChat(Context context, String userId, String userIds){
        CreateGroupChatRequestBody requestBody = new CreateGroupChatRequestBody();
        // ids is the bracketed string built by the confirm button, own id included.
        requestBody.myUserId = userId;
        requestBody.ids = userIds;
        ApiClient.createGroupChat(context, requestBody, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String json) throws JSONException {
                Gson gson = new Gson();
                ResponseObject responseObject = gson.fromJson(json, ResponseObject.class);
                // Gson decodes an Object-typed data field into a map; groupId and groupName are
                // read from it below.
                Map<String, Object> data = (Map<String, Object>) responseObject.getData();
                if (responseObject.getStatus() == 200) {
                    // The new chat opens with the group id as acceptId, the user as sendId and the
                    // group name as title.
                    Intent intent = new Intent(AddGroupChatActivity.this, GroupChatActivity.class);
                    intent.putExtra("acceptId", data.get("groupId").toString());
                    intent.putExtra("sendId", userId);
                    intent.putExtra("title", data.get("groupName").toString());
                    startActivity(intent);
                    DataContent dataContent = new DataContent();
                    ChatMsg chatMsg = new ChatMsg();
                    chatMsg.setType(1); //发送消息
                    // The group name doubles as this first message's text, title and receiver
                    // name.
                    chatMsg.setMsg(data.get("groupName").toString());
                    chatMsg.setSenderId(userId);
                    chatMsg.setReceiverId(data.get("groupId").toString());
                    chatMsg.setReceiverName(data.get("groupName").toString());
                    chatMsg.setTitle(data.get("groupName").toString());
                    dataContent.setChatMsg(chatMsg);
                    dataContent.setAction(MessageType.GROUP_CHAT.type);
                    // Handed on to the other members, who each keep the group as a conversation,
                    // and kept here too: its row opens the group chat on every member's side.
                    sendMessage(gson.toJson(dataContent));
                    MessageUtils.saveMessage(AddGroupChatActivity.this, dataContent, Collections.singletonList(dataContent));
                    // Finishing here leaves GroupChatActivity, started above, on top.
                    finish();
                } else {
                    ToastUtils.show(context, responseObject.getMsg());
                }
            }
            @Override
            public void onError(VolleyError error) {

            }
        });
    }
}
