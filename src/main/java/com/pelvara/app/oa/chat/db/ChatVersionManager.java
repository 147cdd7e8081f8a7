/*
 * Keeps version strings by key in the chat_version table through one shared instance. saveVersion
 * writes with replace, so a key saved again overwrites its value. getVersion reads the value back
 * and falls back to "0" when nothing is stored.
 */
package com.pelvara.app.oa.chat.db;

import android.content.ContentValues;

import com.pelvara.app.oa.chat.model.ChatVersion;
import com.tencent.wcdb.Cursor;

public class ChatVersionManager extends ChatDaoManager<ChatVersion> {

    @Override
    public ContentValues getContentValues(ChatVersion data) {
        return toContentValues(data);
    }

    @Override
    public ChatVersion parseCursorToBean(Cursor cursor) {
        return fromCursor(cursor);
    }

    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private volatile static ChatVersionManager instance = null;

    private ChatVersionManager(){
    }
    public static ChatVersionManager getInstance(){
        if(instance == null){
            synchronized (ChatVersionManager.class){
                if(instance == null){
                    instance = new ChatVersionManager();
                }
            }
        }
        return instance;
    }
    @Override
    public void unInit(){
        // The next getInstance call builds a new instance.
        instance = null;
    }

    @Override
    public String getTableName(){
        return "chat_version";
    }

    public ChatVersion fromCursor(Cursor cursor) {
        return ChatVersion.builder(cursor);
    }

    public ContentValues toContentValues(ChatVersion version) {
        return ChatVersion.change2ContentValues(version);
    }

    public void saveVersion(String key, String val){
        ChatVersion version = new ChatVersion();
        version.key = key;
        version.version = val;
        replace(version);
    }

    public String getVersion(String key){

        return getVersionOrDefault(key, "0");
    }

    public String getVersionOrDefault(String key, String defaultStr){
        // A null key returns the default without a query, and so does a key with no row. For
        // example, getVersion of an unsaved key gives "0".
        if(key == null) return defaultStr;
        ChatVersion chatVer = queryOne("key=?", new String[]{key});
        return chatVer != null ? chatVer.version : defaultStr;
    }
}
