/*
 * Keeps JavaScript callbacks keyed by a string id in one shared map, so a native reply that
 * arrives later can find its callback. register stores a callback, isRegistered checks for one,
 * and take removes and returns it. Each registration is therefore handed out once.
 */
package com.pelvara.app.oa.reactNative;

import com.facebook.react.bridge.Callback;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * React Native 回调管理中心
 */
public class ReactNativeCallbackCenter {

    private static volatile ReactNativeCallbackCenter instance;

    private Map<String, Callback> callbacks;

    private ReactNativeCallbackCenter() {
        callbacks = new LinkedHashMap<>();
    }

    public static ReactNativeCallbackCenter getInstance() {

        if (instance == null) {

            synchronized (ReactNativeCallbackCenter.class) {

                if (instance == null) {
                    instance = new ReactNativeCallbackCenter();
                }
            }
        }

        return instance;
    }

    public void register(String callback, Callback jsCallback) {
        // Registering the same id again replaces the earlier callback.
        callbacks.put(callback, jsCallback);
    }

    public Callback take(String callback) {
        // For an unknown id this returns null, and the remove call has no effect.
        Callback jsCallback = callbacks.get(callback);
        callbacks.remove(callback);
        return jsCallback;
    }

    public boolean isRegistered(String callback) {
        return callbacks.containsKey(callback);
    }
}
