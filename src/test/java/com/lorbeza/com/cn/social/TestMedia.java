package com.lorbeza.com.cn.social;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The device's MediaStore for the picker tests: one table behind content://media/external/{video,audio,images}/media
 * (each its kind of row) and external/file (every row), queried with the caller's own selection and order.
 */
public class TestMedia extends ContentProvider {

    private SQLiteDatabase db;

    /** The thread that last walked a cursor this provider handed out. */
    public static volatile Thread walkedOn;

    /** Registers the provider under the "media" authority of this test's app. */
    public static void install() {
        Robolectric.buildContentProvider(TestMedia.class).create(MediaStore.AUTHORITY);
    }

    /** A real file in the app's storage with this many bytes, listed in the MediaStore table of the uri. */
    public static File add(Uri table, String name, String mime, int size, long modifiedSeconds) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), name);
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) bytes[i] = (byte) (name.hashCode() + i);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        v.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        v.put(MediaStore.MediaColumns.SIZE, size);
        v.put(MediaStore.MediaColumns.DATE_MODIFIED, modifiedSeconds);
        v.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        app.getContentResolver().insert(table, v);
        return file;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table media (_id integer primary key, kind text, _display_name text, _data text, _size integer,"
                + " date_modified integer, mime_type text)");
        return true;
    }

    /** video, audio or images for those tables; null for the files table, which holds them all. */
    private static String kind(Uri uri) {
        List<String> path = uri.getPathSegments();
        return path.size() > 2 ? path.get(1) : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return new CursorWrapper(rows(uri, projection, selection, args, sortOrder)) {
            @Override
            public boolean moveToNext() {
                walkedOn = Thread.currentThread();
                return super.moveToNext();
            }
        };
    }

    private Cursor rows(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String kind = kind(uri);
        if (kind == null) return db.query("media", projection, selection, args, null, null, sortOrder);
        List<String> all = new ArrayList<>();
        all.add(kind);
        if (args != null) all.addAll(Arrays.asList(args));
        String where = "kind = ?" + (selection == null ? "" : " and (" + selection + ")");
        return db.query("media", projection, where, all.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("kind", kind(uri) == null ? "file" : kind(uri));
        return ContentUris.withAppendedId(uri, db.insert("media", null, row));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
