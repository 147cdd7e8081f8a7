/*
 * Stores and reads network responses in the cache table through the inherited DAO operations,
 * keyed by request key. save, findByKey and delete add the client prefix unless the key already
 * starts with it, so callers may pass either form and reach the same row. getData/setData work on
 * the payload inside a cached WbgResponse, and getList/setList work on the items of its
 * WbgListModel. The set methods only rewrite entries that already exist.
 */
package com.pelvara.lib.sdk.net.cache;

import android.content.ContentValues;

import com.pelvara.lib.sdk.db.BaseDaoManager;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.List;

/**
 * 网络数据临时缓存的管理者
 *
 * 1.支持缓存列表
 * 2.存放的key带有HaizhiRestClient的统一前缀
 */

public class CacheManager extends BaseDaoManager {

    private static volatile CacheManager instance;

    /**
     * 获取实例
     */
    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void release() {
        // Only clears this singleton; CacheHelper.release calls it, and the next getInstance
        // builds a fresh manager.
        instance = null;
    }

    /**
     * 程序开始运行的时候，需要做的初始化操作
     */
    private CacheManager() {
        // Both arguments are the shared helper; while CacheHelper.getInstance is still building,
        // this call gets the instance it has just assigned.
        super(CacheHelper.getInstance(), CacheHelper.getInstance());
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return openHelper.getWritableDatabase();
    }

    @Override
    public String getTableName() {
        // Must match the table CacheHelper creates, or every query and delete targets a table that
        // does not exist.
        return "net_cache";
    }

    public CacheEntity parseEntity(Cursor cursor) {
        return CacheEntity.parseCursorToBean(cursor);
    }

    @Override
    public ContentValues toContentValues(Object obj) {
        return entityToValues((CacheEntity) obj);
    }

    public ContentValues entityToValues(CacheEntity entity) {
        return CacheEntity.getContentValues(entity);
    }

    @Override
    public Object fromCursor(Cursor cursor) {
        return parseEntity(cursor);
    }

    /**
     * 保存一个缓存实体
     *
     * @param key         key
     * @param cacheEntity 缓存对象
     * @return 保存是否成功
     */
    public boolean save(String key, CacheEntity cacheEntity) {
        if (key == null || cacheEntity == null) {
            return false;
        }
        key = !key.startsWith(PelvaraRestClient.getPrefix()) ? PelvaraRestClient.withPrefix(key) : key;
        // The entity's own key is overwritten with the prefixed form, so the stored row matches
        // what findByKey later looks up.
        cacheEntity.setKey(key);
        return save(cacheEntity);
    }

    /**
     * 根据key从数据库读取对应的缓存实体对象
     *
     * @param key 缓存的key
     * @return 缓存实体对象
     */
    public CacheEntity findByKey(final String key) {
        if (key == null) return null;
        String newKey = !key.startsWith(PelvaraRestClient.getPrefix()) ? PelvaraRestClient.withPrefix(key) : key;
        List<CacheEntity> retList = query("key=?", new String[]{newKey});
        // The unique index leaves at most one match; an empty result gives null.
        return retList.size() > 0 ? retList.get(0) : null;
    }

    /**
     * 根据key删除对应的实体对象
     */
    public boolean delete(final String key) {
        if (key == null) return false;
        String newKey = !key.startsWith(PelvaraRestClient.getPrefix()) ? PelvaraRestClient.withPrefix(key) : key;
        return delete("key=?", new String[]{newKey});
    }

    //============================================
    //✅ 根据请求对象匹配 WbgResponse结构的对应自定义数据，方便server或者cache的返回读取
    //============================================

    /**
     * 返回请求URL对应的缓存对象的数据
     * 需要和服务器上数据结构一致：
     * List类型的需要为WbgResponse中的WbgListModel类型data
     * Entity类型的需要为WbgResponse中的data
     */
    @SuppressWarnings("unchecked")
    public <T> T getData(final String key) {
        CacheEntity entity = findByKey(key);
        if (entity != null && entity.getData() != null) {
            // Treats the stored data as a WbgResponse and returns its data field cast to the
            // caller's type, or null when nothing is cached under the key.
            return (T) ((WbgResponse) entity.getData()).data;
        }
        return null;
    }

    /**
     * 设置对应的数据结构，方便缓存到本地
     */
    public <T> boolean setData(final String key, T data) {
        CacheEntity entity = findByKey(key);
        if (entity != null && entity.getData() != null) {
            ((WbgResponse) entity.getData()).data = data;
            // Saves the whole entity with the new payload; when no entry or no data exists it
            // returns false and creates nothing.
            return save(key, entity);
        }
        return false;
    }

    /**
     * 获取缓存数据，需要和服务器的list数据结构一致
     *
     * @return 返回List类型
     */
    public <T> List<T> getList(final String key) {
        CacheEntity entity = findByKey(key);
        if (entity != null && entity.getData() != null) {
            // The cast is unchecked, so a cached payload that is not a WbgListModel fails here
            // with a ClassCastException.
            WbgListModel<T> data = (WbgListModel<T>) ((WbgResponse) entity.getData()).data;
            if (data == null) return null;
            return data.items;
        }
        return null;
    }

    public <T> boolean setList(final String key, List<T> input) {
        CacheEntity entity = findByKey(key);
        if (entity != null && entity.getData() != null) {
            WbgListModel<T> data = (WbgListModel<T>) ((WbgResponse) entity.getData()).data;
            // When either the cached list model or the input is null, the entity is saved
            // unchanged; otherwise items is replaced and total follows the input size, so three
            // items give a total of 3.
            if (data != null && input != null) {
                data.items = input;
                data.total = input.size();
            }
            return save(key, entity);
        }
        return false;
    }
}
