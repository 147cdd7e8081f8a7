/*
 * Static helpers linking React Native callbacks to the native bridge. Calls are keyed so that a
 * later result can find its callback, and results go back as either a success map or an error map.
 */
package com.pelvara.app.oa.reactNative;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.pelvara.app.oa.hybrid.bridge.WebViewJavaScriptBridge;
import com.pelvara.app.oa.reactNative.utils.Params;

/**
 * Description: 封装一些方法调用相关的Utils
 */
public class MethodCallHelper {

    /**
     * 调用原生方法，同时传递回调，将回调的hashCode作为参数传递，用于回调的查找
     */
    public static <T> void invokeNativeWithCallback(WebViewJavaScriptBridge bridge, String methodName, T parameter, Callback callback) {
        if (callback == null) {
            return;
        }
        // Key example: method "getUser" with callback hash 42 gives "getUser_42"; it is stored
        // with the callback and sent to nativeExecute with the call.
        final String callKey = String.format("%s_%d", methodName, callback.hashCode());
        ReactNativeCallbackCenter.getInstance().register(callKey, callback);
        bridge.nativeExecute(methodName, parameter, callKey);
    }

    /**
     * 将成功结果传递调用方
     */
    public static <T> void resolveCallback(Callback callback, T result) {
        if (callback == null) {
            return;
        }
        // Success uses two arguments, a null error first and the result converted to a map second;
        // failure below passes one map with status 1 and the message.
        callback.invoke(null, Params.beanToWritableMap(result));
    }

    /**
     * 返回调用失败信息
     */
    public static void rejectWithMessage(Callback callback, String errorMessage) {
        if (callback == null) {
            return;
        }
        WritableMap result = new WritableNativeMap();
        result.putInt("status",1);
        result.putString("msg",errorMessage);
        callback.invoke(result);
    }
}
