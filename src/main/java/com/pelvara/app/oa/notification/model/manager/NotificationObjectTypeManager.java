package com.pelvara.app.oa.notification.model.manager;

import android.content.ContentValues;
import android.text.TextUtils;

import com.pelvara.app.oa.core.db.AppDaoManager;
import com.pelvara.app.oa.notification.model.NotificationObjectType;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.tencent.wcdb.Cursor;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.Response;

/**
 * DAO of the "notification_object_type" table: the notification types this version does not know
 * by code, with the route that opens them. A type not stored yet is looked up once on the server
 * ("notifications/objecttypes") and the answer is stored.
 */
public class NotificationObjectTypeManager extends AppDaoManager<NotificationObjectType> {

    private static volatile NotificationObjectTypeManager instance;

    private NotificationObjectTypeManager() {
        super();
    }

    public static NotificationObjectTypeManager getInstance() {
        if (instance == null) {
            synchronized (NotificationObjectTypeManager.class) {
                if (instance == null) {
                    instance = new NotificationObjectTypeManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void unInit() {
        instance = null;
    }

    @Override
    public String getTableName() {
        return "notification_object_type";
    }

    @Override
    public ContentValues getContentValues(NotificationObjectType type) {
        return NotificationObjectType.change2ContentValues(type);
    }

    @Override
    public NotificationObjectType parseCursorToBean(Cursor cursor) {
        return NotificationObjectType.builder(cursor);
    }

    /**
     * The type with this code, or null when neither the table nor the server knows it. Blocks on
     * the network when the type is not stored, so call it off the main thread.
     */
    public NotificationObjectType get(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        NotificationObjectType type = queryOne("value=?", new String[]{value});
        if (type != null) {
            return type;
        }
        fetchFromServer();
        return queryOne("value=?", new String[]{value});
    }

    /** Stores every type of the server's list (items of value, name, destination). */
    private void fetchFromServer() {
        Response response = null;
        try {
            response = PelvaraRestClient.getSync(App.application, "notifications/objecttypes", null);
            if (response == null || response.body() == null) {
                return;
            }
            JSONObject envelope = new JSONObject(response.body().string());
            JSONArray items = envelope.optJSONArray("data");
            if (items == null) {
                JSONObject data = envelope.optJSONObject("data");
                items = data == null ? null : data.optJSONArray("items");
            }
            if (items == null) {
                return;
            }
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item == null || TextUtils.isEmpty(item.optString("value"))) {
                    continue;
                }
                NotificationObjectType type = new NotificationObjectType();
                type.value = item.optString("value");
                type.name = item.optString("name");
                type.destination = item.optString("destination");
                replace(type);
            }
        } catch (Exception e) {
            PelvaraLog.logException(e);
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }
}
