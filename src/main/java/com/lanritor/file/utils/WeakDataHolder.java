/*
 * Process-wide map from string keys to weakly held objects: once no strong reference to a value
 * remains it may be collected, after which get returns null.
 */
package com.lanritor.file.utils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

//以弱引用暂存数据
public class WeakDataHolder {

    private Map<String, WeakReference<Object>> cache = new HashMap<>();

    private static volatile WeakDataHolder instance;

    /**
     * Double-checked locking; volatile on instance makes other threads see a fully built holder.
     */
    public static WeakDataHolder getInstance() {
        if (instance == null) {
            synchronized (WeakDataHolder.class) {
                if (instance == null) {
                    instance = new WeakDataHolder();
                }
            }
        }
        return instance;
    }


    public void put(String key, Object object) {
        cache.put(key, new WeakReference<>(object));
    }

    public Object get(String key) {
        WeakReference<Object> ref = cache.get(key);
        return ref == null ? null : ref.get();
    }
}
