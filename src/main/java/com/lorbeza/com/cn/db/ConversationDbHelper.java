/*
 * Opens the note.db SQLite database at schema version 1 and creates the app_conversation table
 * that ConversationDao reads and writes.
 */
package com.lorbeza.com.cn.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ConversationDbHelper extends SQLiteOpenHelper {
    public ConversationDbHelper(Context context) {
        super(context, "note.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops only app_message; because createTables uses IF NOT EXISTS, an existing
        // app_conversation table and its rows are kept.
        db.execSQL("drop table if exists app_message");
        createTables(db);
        db.close();
    }

    public void createTables(SQLiteDatabase db) {
        // The columns have no primary key or unique constraint; ConversationDao finds rows by id
        // and by account.
        db.execSQL("CREATE TABLE IF NOT EXISTS app_conversation(" +
                "id TEXT," +
                "account TEXT," +
                "titleImg TEXT," +
                "sendUserId TEXT," +
                "acceptUserId TEXT," +
                "acceptUserName TEXT," +
                "title TEXT," +
                "updateTime LONG," +
                "lastMessage TEXT," +
                "messageHistory TEXT," +
                "type INTEGER" +
                ")");
    }
}
