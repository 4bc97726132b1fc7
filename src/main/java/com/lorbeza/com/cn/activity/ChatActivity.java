/*
 * One-to-one chat screen with a single peer; the peer's id and name and the user's own id come in
 * as intent extras. onCreate builds the list over messages and then loads the stored conversation
 * into it. Typed text and picked files are appended to messages, saved through MessageUtils and
 * sent as JSON over the activity's web socket. A picked file is first uploaded, and its frame goes
 * to the peer only once the server returns a path. Incoming frames are filtered to this peer's
 * one-to-one messages and only displayed, and leaving posts a close event on EventBus.
 */
package com.lorbeza.com.cn.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorbeza.com.cn.AppConfig;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.db.ConversationDao;
import com.lorbeza.com.cn.adapter.ChatAdapter;
import com.lorbeza.com.cn.event.EventMessage;
import com.lorbeza.com.cn.message.MessageType;
import com.lorbeza.com.cn.entity.ChatMsg;
import com.lorbeza.com.cn.entity.Conversation;
import com.lorbeza.com.cn.entity.DataContent;
import com.lorbeza.com.cn.entity.FileInfo;
import com.lorbeza.com.cn.entity.ResponseObject;
import com.lorbeza.com.cn.util.Logger;
import com.lorbeza.com.cn.util.FileUploader;
import com.lorbeza.com.cn.util.KeyboardUtil;
import com.lorbeza.com.cn.util.MessageUtils;
import com.lorbeza.com.cn.util.StringUtils;
import com.lorbeza.com.cn.util.UserUtils;
import com.lorbeza.com.cn.view.TitleBar;
import com.lorbeza.com.cn.websocket.AbsWebSocketActivity;
import com.lorbeza.com.cn.websocket.message.SendError;
import com.lorbeza.com.cn.websocket.message.WebSocketMessage;
import com.study.fileselectlibrary.LocalFileActivity;
import com.study.fileselectlibrary.bean.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc：用于实现聊天功能的界面
 */

public class ChatActivity extends AbsWebSocketActivity {
    private static final String TAG = ChatActivity.class.getSimpleName();
    private TitleBar titleBar;
    private ListView messageListView;  //聊天记录列表
    private EditText inputText;  //输入框
    private TextView actionMore; //上报文件
    private Button sendButton;  //发送按钮
    private ChatAdapter messageAdapter;
    private String senderId;  //我的ID
    private String receiverId; //好友ID
    private String receiverName; //好友昵称
    /**
     * Backs the ChatAdapter and is also passed whole to MessageUtils.saveMessage; each entry is a
     * frame as sent or received.
     */
    private List<DataContent> messages = new ArrayList<>();  //聊天记录
    private Gson gson = new Gson();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatting);
        senderId = getIntent().getStringExtra("sendId"); //获取我的ID
        receiverId = getIntent().getStringExtra("acceptId"); //获取好友ID
        receiverName = getIntent().getStringExtra("acceptUserName"); //获取好友昵称
        // initViews must come first, because loadHistory refreshes messageAdapter, which initViews
        // creates.
        initViews();
        loadHistory();
    }


    /**
     * 初始化视图
     */
    private void initViews(){
        titleBar = (TitleBar)findViewById(R.id.titlebar);
        titleBar.setTitle(receiverName);
        titleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postCloseEvent();
                finish();
            }
        });
        actionMore = (TextView)findViewById(R.id.action_more);
        actionMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开选择文件页面
                Intent intent = new Intent(ChatActivity.this, LocalFileActivity.class);
                intent.putExtra("max", 1);
                // onActivityResult matches this request by code 2001 and uses only the first
                // returned file.
                startActivityForResult(intent, 2001);
            }
        });

        messageAdapter = new ChatAdapter(this, R.layout.msg_item,  messages);
        inputText = (EditText)findViewById(R.id.input_text);
        inputText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = getWindow().getDecorView().getRootView().getHeight() - r.bottom;
                Logger.log("Keyboard Size", "Size: " + keypadHeight);
                if(keypadHeight != 0)
                    messageListView.setSelection(messageListView.getBottom());
            }
        });
        sendButton = (Button)findViewById(R.id.send);
        messageListView = (ListView)findViewById(R.id.msg_list_view);
        messageListView.setAdapter(messageAdapter);
        //listview 触摸事件监听
        messageListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the list still scroll and handle taps after the keyboard is
                // hidden.
                KeyboardUtil.hideKeyboard(ChatActivity.this, getWindow().getDecorView());
                return false;
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sendMessage = inputText.getText().toString();
                // Only the empty string is refused; whitespace-only text is still sent.
                if(!"".equals(sendMessage)){
                    DataContent dataContent = new DataContent();
                    ChatMsg chatMsg = new ChatMsg();
                    chatMsg.setType(1); //发送消息
                    chatMsg.setMsg(sendMessage);
                    chatMsg.setSenderId(senderId);
                    chatMsg.setReceiverId(receiverId);
                    chatMsg.setReceiverName(receiverName);
                    chatMsg.setTitle(receiverName); //存历史消息时使用
                    dataContent.setChatMsg(chatMsg);
                    dataContent.setAction(MessageType.SINGLE_CHAT.type);
                    dataContent.setExtand(myName()); //对方存会话时使用
                    // The message is shown and the input box cleared before the send is attempted.
                    messages.add(dataContent);
                    messageAdapter.notifyDataSetChanged();
                    messageListView.setSelection(messages.size());
                    inputText.setText(""); //清空输入框
                    try {
                        String json = gson.toJson(dataContent);
                        // Round-tripping through JSONObject makes sure the Gson output parses; a
                        // JSONException skips the send, but the message is still saved below.
                        JSONObject object = new JSONObject(json);
                        sendMessage(object.toString());
                        Logger.log(TAG, "@@@@@ 数据发送成功 @@@@@");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    MessageUtils.saveMessage(ChatActivity.this, dataContent, messages); //保存消息
                }
            }
        });
    }

    /**
     * 加载历史消息
     */
    private void loadHistory(){
        try {
            // The conversation key is the one MessageUtils saves under: the two ids' characters
            // sorted, the same from either side.
            Conversation conversation = ConversationDao.queryConversationById(this, StringUtils.sortChars(senderId + receiverId));
            // No stored conversation leaves the list empty; any exception while reading is printed
            // and also leaves it as it was.
            if (conversation != null) {
                List<DataContent> messageHistory = conversation.getMessageHistory();
                messages.addAll(messageHistory); //加载历史消息
                messageAdapter.notifyDataSetChanged();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 发送文件消息
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 2001:
                if(data != null && resultCode == 200){
                    DataContent dataContent = new DataContent();
                    ChatMsg chatMsg = new ChatMsg();
                    FileInfo fileInfo = new FileInfo();
                    List<FileItem> files = data.getParcelableArrayListExtra("file");
                    // The picker's back button returns 200 with nothing chosen: nothing to send.
                    if (files == null || files.isEmpty()) break;
                    System.out.println(files.get(0).getName());
                    FileItem item = files.get(0);
                    String path = item.getPath();
                    byte[] imageData =  FileUploader.readFile(path);
                    fileInfo.setFileName(item.getName());
                    fileInfo.setFileSize(item.getFileSize());
                    if(imageData != null)
                        fileInfo.setData(imageData);
                    File file = new File(item.getPath());
                    if(file.exists());
                    // The local entry carries the file's device path as imgUrl with message type
                    // 1, and this is what is shown and saved.
                    chatMsg.setType(1); //发送消息
                    chatMsg.setMsg(item.getName());
                    chatMsg.setSenderId(senderId);
                    chatMsg.setReceiverId(receiverId);
                    chatMsg.setReceiverName(receiverName);
                    chatMsg.setTitle(receiverName); //存历史消息时使用
                    chatMsg.setMessageType(1); //设置消息类型
                    chatMsg.setImgUrl(path);
                    dataContent.setChatMsg(chatMsg);
                    dataContent.setAction(MessageType.SINGLE_CHAT.type);
                    messages.add(dataContent);
                    // Saved before the upload starts, so history keeps the entry with its local
                    // path whatever the upload does.
                    MessageUtils.saveMessage(ChatActivity.this, dataContent, messages); //保存消息
                    messageAdapter.notifyDataSetChanged();
                    messageListView.setSelection(messages.size());
                    inputText.setText(""); //清空输入框
                    //上传文件
                    Map<String, File> fileMap = new HashMap<>();
                    // The upload is keyed by fileInfo.getFileName(), which also becomes the message
                    // text.
                    fileMap.put(fileInfo.getFileName(), file);
                    FileUploader.upload(this, fileMap, new FileUploader.UploadCallback() {
                        @Override
                        public void onSuccess(String json) throws JSONException {
                            System.out.println(json);
                            Gson gson = new Gson();
                            ResponseObject responseObject = gson.fromJson(json, ResponseObject.class);
                            if(responseObject.getStatus() == 200){
                                // The peer gets a copy whose imgUrl is AppConfig.FILE_URL followed
                                // by the returned data, while the local entry keeps the device
                                // path. Nothing is sent when the status is not 200 or the upload
                                // fails.
                                String url = AppConfig.FILE_URL + responseObject.getData();
                                ChatMsg msg = chatMsg.clone();
                                msg.setImgUrl(url);
                                msg.setMessageType(1); //图片信息
                                DataContent dc = new DataContent();
                                dc.setChatMsg(msg);
                                dc.setAction(MessageType.SINGLE_CHAT.type);
                                // Unlike the locally saved file frame, the sent one carries extand
                                // with the user's name.
                                dc.setExtand(myName());
                                try {
                                    JSONObject object = new JSONObject(gson.toJson(dc));
                                    sendMessage(object.toString());
                                    Logger.log(TAG, "@@@@@ 数据发送成功 @@@@@");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        @Override
                        public void onError(VolleyError error) {
                            System.out.println("文件上传失败");
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * 收到消息后的处理
     */
    @Override
    public void onMessageResponse(WebSocketMessage message) {
        System.out.println("收到消息: "+message.getPayload());
        // A frame whose action does not equal the one-to-one type, including a missing action,
        // fails the check below and is dropped.
        DataContent dataContent = gson.fromJson(message.getPayload(), DataContent.class);
        // Only this peer's one-to-one messages belong here; friend requests, group messages and
        // other peers' messages arrive on the same socket.
        if (!Integer.valueOf(MessageType.SINGLE_CHAT.type).equals(dataContent.getAction())
                || !receiverId.equals(dataContent.getChatMsg().getSenderId())) {
            return;
        }
        // Type 0 marks the message as received. Incoming messages are not scrolled to here.
        dataContent.getChatMsg().setType(0); //接收消息
        // Only shown: HomeActivity keeps every received message.
        messages.add(dataContent);
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * This user's name as a sent frame carries it (extand myName, as a friend request does): the
     * receiver names the conversation with it when it has none stored.
     */
    private String myName() {
        // For a stored username "amy" this returns {"myName":"amy"}; the stored user is read again
        // on each call.
        return gson.toJson(Collections.singletonMap("myName", UserUtils.getUser(this).getUsername()));
    }

    /**
     * 消息发送错误后的处理
     */
    @Override
    public void onSendMessageError(SendError error) {
        // Send errors are only printed; the message stays in the list and in storage.
        System.out.println("错误码："+error.getErrorCode()+"发送错误: "+error.getErrorMessage());
    }

    /**
     * 关闭Activity发送事件
     */
    private void postCloseEvent(){
        // Event code 100004 announces that this chat is closing and is handed to ChatListFragment on the default
        // EventBus.
        EventMessage<Integer> msg = new EventMessage<Integer>(100004);
        EventBus.getDefault().post(msg);
    }
    /**
     * 拦截回退按钮
     */
    @Override
    public void onBackPressed() {
        // Posted before the default back handling finishes the activity, the same as the title
        // bar's left button does.
        postCloseEvent();
        super.onBackPressed();
    }
}
