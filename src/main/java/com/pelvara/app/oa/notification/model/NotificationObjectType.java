package com.pelvara.app.oa.notification.model;

import com.tencent.wcdb.Cursor;

import android.content.ContentValues;

import java.io.Serializable;

/**
 * A notification object type the server knows: its code (value), name, and the route that opens
 * an object of this type (destination). Stored in the "notification_object_type" table, the route
 * in its description column.
 */
public class NotificationObjectType implements Serializable {
    public String value;
    public String name;
    public String destination;

    public static NotificationObjectType builder(Cursor cursor) {
        NotificationObjectType type = new NotificationObjectType();
        type.value = cursor.getString(cursor.getColumnIndex("value"));
        type.name = cursor.getString(cursor.getColumnIndex("name"));
        type.destination = cursor.getString(cursor.getColumnIndex("description"));
        return type;
    }

    public static ContentValues change2ContentValues(NotificationObjectType type) {
        ContentValues values = new ContentValues();
        values.put("value", type.value);
        values.put("name", type.name);
        values.put("description", type.destination);
        return values;
    }
}
