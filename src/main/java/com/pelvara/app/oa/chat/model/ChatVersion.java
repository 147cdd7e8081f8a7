/*
 * Maps a key and version row. builder reads the key and version columns by name and
 * change2ContentValues writes the same names, so a row round-trips unchanged.
 */
package com.pelvara.app.oa.chat.model;

import android.content.ContentValues;

import com.tencent.wcdb.Cursor;

public class ChatVersion {

    public String key;
    public String version;

    public static ChatVersion builder(Cursor cursor) {
        ChatVersion version = new ChatVersion();
        version.key = cursor.getString(cursor.getColumnIndex("key"));
        version.version = cursor.getString(cursor.getColumnIndex("version"));
        return version;
    }

    public static ContentValues change2ContentValues(ChatVersion version) {
        ContentValues values = new ContentValues();
        values.put("key", version.key);
        values.put("version", version.version);
        return values;
    }
}
