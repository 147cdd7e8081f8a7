/*
 * Holds one cached network response and maps it to and from a database row. getContentValues
 * writes the key and expiry time as plain columns and Java-serializes the headers and the data
 * into byte arrays; parseCursorToBean reads a row back and deserializes both. checkExpire judges
 * freshness from the stored localExpire and the cache mode, while isExpire is only a flag set from
 * outside. Serialization failures are logged and turn into null instead of an exception, so a row
 * can come back with null headers or data.
 */
package com.pelvara.lib.sdk.net.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.model.HttpHeaders;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * <p>描述：网络缓存的实体类，对应 net_cache 表的一行</p>
 * The response headers and the data are kept as Java-serialized BLOBs ("head" and "data"), so the
 * data must be Serializable (a WbgResponse, a String, a Map, a model ...).
 */
public class CacheEntity<T> implements Serializable {

    private static final long serialVersionUID = -4337711009801627866L;

    /** 缓存永不过期 */
    public static final long CACHE_NEVER_EXPIRE = -1;

    //表中的字段
    public static final String ID = "_id";
    /**
     * These names are shared by getContentValues and parseCursorToBean, so renaming one changes
     * both the written and the read column; getContentValues never writes _id.
     */
    public static final String KEY = "key";
    public static final String LOCAL_EXPIRE = "localExpire";
    public static final String HEAD = "head";
    public static final String DATA = "data";

    private long id;
    private String key;
    private HttpHeaders responseHeaders;
    private T data;
    /**
     * In DEFAULT mode this is an absolute expiry time compared directly with baseTime; in the
     * other modes checkExpire treats it as a start time and adds cacheTo to it.
     */
    private long localExpire;

    //该变量不必保存到数据库，程序运行起来后会动态计算
    private boolean isExpire;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public HttpHeaders getResponseHeaders() {
        return responseHeaders;
    }

    public void setResponseHeaders(HttpHeaders responseHeaders) {
        this.responseHeaders = responseHeaders;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public long getLocalExpire() {
        return localExpire;
    }

    public void setLocalExpire(long localExpire) {
        this.localExpire = localExpire;
    }

    public boolean isExpire() {
        return isExpire;
    }

    public void setExpire(boolean expire) {
        isExpire = expire;
    }

    /**
     * @param cacheTo   允许的缓存时间（毫秒），-1 为永不过期
     * @param baseTime  基准时间，一般为当前时间
     * @return 是否过期. In DEFAULT mode only the expiry computed from the response headers counts, and
     * the cache time set on the request is ignored.
     */
    public boolean checkExpire(CacheMode cacheMode, long cacheTo, long baseTime) {
        // Example: localExpire 1000 and baseTime 1500 give 1000 < 1500, so the entry is expired
        // whatever cacheTo says.
        if (cacheMode == CacheMode.DEFAULT) return getLocalExpire() < baseTime;
        // Only -1 is tested here; any other negative cacheTo would be added in the sum below.
        if (cacheTo == CACHE_NEVER_EXPIRE) return false;
        // Example: localExpire 1000 and cacheTo 600 give 1600, which is still valid at baseTime
        // 1500 and expired at 1700.
        return getLocalExpire() + cacheTo < baseTime;
    }

    public static <T> ContentValues getContentValues(CacheEntity<T> cacheEntity) {
        ContentValues values = new ContentValues();
        values.put(KEY, cacheEntity.getKey());
        values.put(LOCAL_EXPIRE, cacheEntity.getLocalExpire());
        // Null headers or data serialize to null, so the BLOB column gets a null value.
        values.put(HEAD, toByteArray(cacheEntity.getResponseHeaders()));
        values.put(DATA, toByteArray(cacheEntity.getData()));
        return values;
    }

    @SuppressWarnings("unchecked")
    public static <T> CacheEntity<T> parseCursorToBean(Cursor cursor) {
        CacheEntity<T> cacheEntity = new CacheEntity<>();
        int idIndex = cursor.getColumnIndex(ID);
        // _id may be left out of the query's columns; getColumnIndex then gives -1 and the id
        // stays 0.
        if (idIndex >= 0) cacheEntity.setId(cursor.getLong(idIndex));
        // The remaining columns are read without that check, so the query must select them.
        cacheEntity.setKey(cursor.getString(cursor.getColumnIndex(KEY)));
        cacheEntity.setLocalExpire(cursor.getLong(cursor.getColumnIndex(LOCAL_EXPIRE)));
        cacheEntity.setResponseHeaders((HttpHeaders) toObject(cursor.getBlob(cursor.getColumnIndex(HEAD))));
        // The cast checks nothing against T; a mismatch only shows up as a ClassCastException
        // where the caller uses the data.
        cacheEntity.setData((T) toObject(cursor.getBlob(cursor.getColumnIndex(DATA))));
        return cacheEntity;
    }

    private static byte[] toByteArray(Object input) {
        if (input == null) return null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The stream is flushed and closed before the buffer is read, so every written byte is in
        // baos.
        try (ObjectOutputStream oos = new ObjectOutputStream(baos)) {
            oos.writeObject(input);
            oos.flush();
        } catch (IOException e) {
            PelvaraLog.logException(e);
            return null;
        }
        return baos.toByteArray();
    }

    private static Object toObject(byte[] input) {
        if (input == null) return null;
        try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(input))) {
            return ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
            PelvaraLog.logException(e);
        }
        return null;
    }
}
