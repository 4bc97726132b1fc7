/*
 * Stores chat conversations in the app_conversation table of ConversationDbHelper's database and
 * reads them back as Conversation objects. Each method opens its own helper and database and
 * closes the cursor, the database and the helper before returning, so no connection is held
 * between calls. The message history travels as a JSON string column, and updateTime as epoch
 * milliseconds. saveConversation tags each row with the logged-in user's id, which
 * queryConversations uses as its account filter. queryConversationById looks a row up by id alone.
 */
package com.lorbeza.com.cn.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorbeza.com.cn.entity.Conversation;
import com.lorbeza.com.cn.entity.DataContent;
import com.lorbeza.com.cn.entity.UsersVO;
import com.lorbeza.com.cn.util.SpUtils;
import com.lorbeza.com.cn.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class ConversationDao {

    /**
     * 获取指定账号的所有会话
     */
    public static List<Conversation> queryConversations(Context context, String account) throws Exception {
        Gson gson = new Gson();
        List<Conversation> conversationList = new ArrayList<Conversation>();
        ConversationDbHelper conversationDbHelper = new ConversationDbHelper(context);
        SQLiteDatabase db = conversationDbHelper.getReadableDatabase();
        // Only rows whose account column equals the given account are read; an account with no
        // rows yields an empty list, not null.
        Cursor cursor = db.query("app_conversation", null, "account=?", new String[]{account}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                Conversation conversation = new Conversation();
                conversation.setId(cursor.getString(cursor.getColumnIndex("id")));
                conversation.setType(cursor.getInt(cursor.getColumnIndex("type")));
                conversation.setLastMessage(cursor.getString(cursor.getColumnIndex("lastMessage")));
                // updateTime was written as milliseconds by saveConversation and is turned back
                // into a Date here.
                conversation.setUpdateTime(TimeUtils.toDate(cursor.getLong(cursor.getColumnIndex("updateTime"))));
                conversation.setAcceptUserName(cursor.getString(cursor.getColumnIndex("acceptUserName")));
                conversation.setAcceptUserId(cursor.getString(cursor.getColumnIndex("acceptUserId")));
                conversation.setSendUserId(cursor.getString(cursor.getColumnIndex("sendUserId")));
                conversation.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                conversation.setTitleImg(cursor.getString(cursor.getColumnIndex("titleImg")));

                //消息内容
                String messageJson = cursor.getString(cursor.getColumnIndex("messageHistory"));
                // An empty column means the history was saved with no messages; setMessageHistory
                // is then not called, so the Conversation keeps its own default.
                if (!TextUtils.isEmpty(messageJson)) {
                    List<DataContent> messageHistory = gson.fromJson(messageJson, new TypeToken<List<DataContent>>() {
                    }.getType());
                    conversation.setMessageHistory(messageHistory);
                }

                conversationList.add(conversation);
            }

        }
        cursor.close();
        db.close();
        conversationDbHelper.close();

        return conversationList;
    }

    /**
     * 保存或更新会话
     */
    public static void saveConversation(Context context, Conversation conversation) throws Exception {
        Gson gson = new Gson();
        // An empty string stands for a null or empty history, matching the isEmpty check on the
        // read side; a history of two messages becomes a two-element JSON array instead.
        String messageHistory = "";
        if (conversation.getMessageHistory() != null && conversation.getMessageHistory().size() > 0) {
            messageHistory = gson.toJson(conversation.getMessageHistory());
        }

        // The account column is taken from the login info stored under user_info, not from the
        // conversation, so a row belongs to whoever is logged in when it is saved.
        String loginResultJson = SpUtils.getString2(context, "user_info");
        UsersVO loginResult = null;
        if(!TextUtils.isEmpty(loginResultJson)) {
           loginResult = gson.fromJson(loginResultJson, UsersVO.class);
        }

        ConversationDbHelper conversationDbHelper = new ConversationDbHelper(context);
        SQLiteDatabase db = conversationDbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", conversation.getId());
        contentValues.put("account", loginResult.getUserId());
        contentValues.put("type", conversation.getType());
        contentValues.put("lastMessage", conversation.getLastMessage());
        contentValues.put("messageHistory", messageHistory);
        // The conversation's updateTime must be non-null here, because getTime is called on it to
        // store epoch milliseconds.
        contentValues.put("updateTime", conversation.getUpdateTime().getTime());
        contentValues.put("acceptUserName", conversation.getAcceptUserName());
        contentValues.put("acceptUserId", conversation.getAcceptUserId());
        contentValues.put("sendUserId", conversation.getSendUserId());
        contentValues.put("title", conversation.getTitle());
        contentValues.put("titleImg", conversation.getTitleImg());
        // The table has no unique key, so this id lookup chooses between update and insert and is
        // what keeps one row per id; the update matches on id only, whatever the account.
        Cursor cursor = db.rawQuery("select * from app_conversation where id=?", new String[]{conversation.getId()});
        if (cursor.getCount() > 0) {
            db.update("app_conversation", contentValues, "id=?", new String[]{conversation.getId()});
            System.out.println("会话已更新");
        } else {
            db.insert("app_conversation", null, contentValues);
            System.out.println("会话已保存");
        }

        cursor.close();
        db.close();
        conversationDbHelper.close();

    }

    /**
     * 通过id获取会话对象
     */
    public static Conversation queryConversationById(Context context, String id) throws Exception {
        Gson gson = new Gson();
        Conversation conversation = null;
        ConversationDbHelper conversationDbHelper = new ConversationDbHelper(context);
        SQLiteDatabase db = conversationDbHelper.getReadableDatabase();
        // With no matching row the method returns null; if several rows shared an id, each would
        // overwrite the previous one and the last row read would be returned.
        Cursor cursor = db.rawQuery("select * from app_conversation where id=?", new String[]{id});
        while (cursor.moveToNext()) {
            conversation = new Conversation();
            conversation.setId(cursor.getString(cursor.getColumnIndex("id")));
            conversation.setType(cursor.getInt(cursor.getColumnIndex("type")));
            conversation.setLastMessage(cursor.getString(cursor.getColumnIndex("lastMessage")));
            conversation.setUpdateTime(TimeUtils.toDate(cursor.getLong(cursor.getColumnIndex("updateTime"))));
            conversation.setAcceptUserName(cursor.getString(cursor.getColumnIndex("acceptUserName")));
            conversation.setAcceptUserId(cursor.getString(cursor.getColumnIndex("acceptUserId")));
            conversation.setSendUserId(cursor.getString(cursor.getColumnIndex("sendUserId")));
            conversation.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            conversation.setTitleImg(cursor.getString(cursor.getColumnIndex("titleImg")));

            String messageJson = cursor.getString(cursor.getColumnIndex("messageHistory"));
            if (!TextUtils.isEmpty(messageJson)) {
                List<DataContent> messageHistory = gson.fromJson(messageJson, new TypeToken<List<DataContent>>() {
                }.getType());
                conversation.setMessageHistory(messageHistory);
            }
        }

        cursor.close();
        db.close();
        conversationDbHelper.close();

        return conversation;
    }
}
