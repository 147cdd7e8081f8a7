/*
 * Stores a dictionary's DictItem list in a database row as an id plus one JSON text. The
 * two-argument constructor turns each item into its own JSON string and collects those strings in
 * a JSON array. change2ContentValues writes id and that text as a row, and builder reads a row
 * back and parses each string into a DictItem.
 */
package com.pelvara.app.oa.crm.model;

import android.content.ContentValues;
import android.text.TextUtils;

import com.pelvara.lib.sdk.convert.Convert;
import com.tencent.wcdb.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DBDicts {
    public int id;
    public String array;
    public List<DictItem> items;

    public DBDicts(){}
    public DBDicts(int id, List<DictItem> items) {
        this.id = id;
        this.items = items;
        //序列化
        JSONArray array = new JSONArray();
        // Each element is a string holding JSON, giving text like ["{...}","{...}"], which is why
        // builder reads elements back with getString; a null items list throws here.
        for (DictItem item : items) {
            array.put(Convert.toJson(item));
        }
        this.array = array.toString();
    }

    /**
     * Only id and array are written, not items, so array must already hold the serialized list.
     */
    public static ContentValues change2ContentValues(DBDicts dict){
        ContentValues cv = new ContentValues();
        cv.put("id", dict.id);
        cv.put("array", dict.array);
        return cv;
    }

    public static DBDicts builder(Cursor cursor){
        // A null or closed cursor yields null rather than an empty DBDicts.
        if (cursor == null || cursor.isClosed()) {
            return null;
        }
        DBDicts dict = new DBDicts();
        dict.id = cursor.getInt(cursor.getColumnIndex("id"));
        dict.array = cursor.getString(cursor.getColumnIndex("array"));
        dict.items = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(dict.array)) {
                //反序列化
                JSONArray jsonArray = new JSONArray(dict.array);
                for (int i = 0; i < jsonArray.length(); i++) {
                    dict.items.add(Convert.fromJson(jsonArray.getString(i), DictItem.class));
                }
            }
        } catch (Exception e) {
            // A parse error is printed and swallowed, so items keeps the entries parsed before it,
            // possibly none, and the object is still returned.
            e.printStackTrace();
        }


        return dict;
    }
}
