package com.lorbeza.com.cn.util;

import android.content.Context;

import com.google.gson.Gson;
import com.lorbeza.com.cn.db.ConversationDao;
import com.lorbeza.com.cn.entity.ChatMsg;
import com.lorbeza.com.cn.entity.Conversation;
import com.lorbeza.com.cn.entity.DataContent;
import com.lorbeza.com.cn.message.MessageType;
import com.lorbeza.com.cn.websocket.message.WebSocketMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageUtils {
	private static final String tag = MessageUtils.class.getSimpleName();
	/**
	 * 生成添加好友请求
	 * @param senderId 发送请求
	 * @param receiverId 接收人
	 * @param extendMessage 描述
	 * @return
	 */
	public static String buildFriendRequest (String senderId,String receiverId,String title,Object extendMessage,Integer action ){
		Gson gson=new Gson();
		DataContent dataContent=new DataContent();
		ChatMsg chatMsg=new ChatMsg();
		chatMsg.setType(1);
		chatMsg.setSenderId(senderId);
		chatMsg.setReceiverId(receiverId);
		chatMsg.setMsg(title);
		dataContent.setChatMsg(chatMsg);
		dataContent.setExtand(gson.toJson(extendMessage));
		dataContent.setAction(action);
		String sendMsg=null;
		try {
			JSONObject dataJson = new JSONObject(gson.toJson(dataContent));
			Logger.info(tag, "@@@@@ 添加好友请求已发出 @@@@@");
			sendMsg=dataJson.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendMsg;
	}

	/**
	 * 保存消息
	 * @param context
	 * @param content
	 */
	public static void saveMessage(Context context, DataContent content, List<DataContent> messageHistory) {
		String sendUser = content.getChatMsg().getSenderId();
		String acceptUser = content.getChatMsg().getReceiverId();
		// 作为回话的id
		String conversationId = StringUtils.sortChars(sendUser + acceptUser);

		Conversation conversation = new Conversation();
		conversation.setId(conversationId);
		conversation.setUpdateTime(new Date());
		conversation.setLastMessage(content.getChatMsg().getMsg());
		conversation.setSendUserId(sendUser);
		conversation.setAcceptUserId(acceptUser);
		conversation.setAcceptUserName(content.getChatMsg().getReceiverName());
		conversation.setTitle(content.getChatMsg().getTitle());
		conversation.setType(content.getAction());
		conversation.setTitleImg("");
		conversation.setMessageHistory(messageHistory);
		try {
			ConversationDao.saveConversation(context, conversation);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 在websocket中返回给我们的消息
	 * @param context
	 * @param msg
	 */
	public static void handleReceivedMessage(Context context, WebSocketMessage msg) throws Exception {

		DataContent content = new Gson().fromJson(msg.getPayload(), DataContent.class);

		//收到消息后 标记为接收的消息
		content.getChatMsg().setType(0);
        List<DataContent> conversationHistory = null;
		// The conversation is kept from this user's side, as a sent message keeps it: this user to
		// the peer who sent it, or to the group it was sent to.
		boolean group = Integer.valueOf(MessageType.GROUP_CHAT.type).equals(content.getAction());
		ChatMsg row = content.getChatMsg().clone();
		row.setSenderId(UserUtils.getUser(context).getUserId());
		row.setReceiverId(group ? content.getChatMsg().getReceiverId() : content.getChatMsg().getSenderId());
		//保存消息
		Conversation conversation = ConversationDao.queryConversationById(context, StringUtils.sortChars(row.getSenderId() + row.getReceiverId()));
		if (conversation != null) {
			conversationHistory = conversation.getMessageHistory();
		} else {
			conversationHistory = new ArrayList<DataContent>();
		}
		conversationHistory.add(content);
		// The frame's names are the receiver's: the row takes the stored one, else the group's or the sender's own.
		String name = conversation != null ? conversation.getAcceptUserName() : group ? row.getTitle() : senderName(content);
		row.setReceiverName(name);
		row.setTitle(name);
		DataContent saved = new DataContent();
		saved.setChatMsg(row);
		saved.setAction(content.getAction());
		MessageUtils.saveMessage(context, saved, conversationHistory);

	}

	/**
	 * The sender's name a frame carries in its extand as myName, or null.
	 */
	public static String senderName(DataContent content) {
		try {
			return new JSONObject(content.getExtand()).getString("myName");
		} catch (Exception e) {
			return null;
		}
	}
}
