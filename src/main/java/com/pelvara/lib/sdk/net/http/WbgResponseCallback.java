/*
 * Base callback for BaseRequest.enqueue whose hooks are empty and meant to be overridden.
 * BaseRequest calls parseNetworkResponse and onResponseHeaders on the OkHttp thread and posts the
 * other hooks to the main looper. parseNetworkResponse reads the response type from the generic
 * superclass, so it only works on a subclass that fixes T, such as an anonymous new
 * WbgResponseCallback<WbgResponse<Foo>>() {}. A raw instance fails the ParameterizedType cast. A
 * WbgResponse<Void> target reads only status and message.
 */
package com.pelvara.lib.sdk.net.http;

import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.callback.AbsCallback;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.Response;

/**
 * <p>描述：自定义的callback</p>
 */
public class WbgResponseCallback<T extends WbgResponse> implements AbsCallback {


    /**
     * Gson target for replies with no data: only the status and message keys are read, so any data
     * value is skipped and the returned WbgResponse has data null.
     */
    private static class SimpleWbgResponse {
        @SerializedName("status")
        public String status;
        @SerializedName("message")
        public String message;

        public WbgResponse toWbgResponse() {
            WbgResponse response = new WbgResponse();
            response.status = status;
            response.message = message;
            return response;
        }
    }

    /**
     * 请求成功的响应回调
     */
    public void onSuccess(T result) {

    }

    /**
     * Called by BaseRequest on the OkHttp thread before any body or status check.
     */
    public void onResponseHeaders(Headers headers) {

    }

    /**
     * 请求结束,这里成功和失败都会回调,做一些扫尾工作
     */
    public void onFinish() {

    }

    /**
     * 请求失败或数据出错时回调
     */
    public void onError(String errorCode, String errorMessage) {

    }

    /**
     * 网络连接出错回调
     */
    public void parseNetworkFail(Call call, IOException e) {

    }

    /**
     * 将请求得到的数据转化为java Object
     *
     * @param response 网络响应
     * @return 解析后的对象
     * @throws Exception
     */
    public T parseNetworkResponse(Response response) throws Exception {
        PelvaraLog.startTiming("getGenericSuperclass");
        Type superclass = getClass().getGenericSuperclass();
        PelvaraLog.stopTiming("getGenericSuperclass");
        PelvaraLog.startTiming("getActualTypeArguments");
        // Only the direct superclass is inspected, so index 0 is the T written where the subclass
        // extends WbgResponseCallback.
        Type type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
        PelvaraLog.stopTiming("getActualTypeArguments");
        // The reader consumes the body stream once and is not closed here; BaseRequest closes the
        // response after this returns or throws.
        JsonReader jsonReader = new JsonReader(response.body().charStream());
        if (type instanceof ParameterizedType) {
            PelvaraLog.startTiming("getActualTypeArguments");
            Type[] typeArguments = ((ParameterizedType) type).getActualTypeArguments();
            PelvaraLog.stopTiming("getActualTypeArguments");
            if (null != typeArguments && typeArguments.length > 0) {
                if (typeArguments[0] == Void.class) {
                    SimpleWbgResponse simpleResponse = Convert.fromJson(jsonReader, SimpleWbgResponse.class);
                    return (T) simpleResponse.toWbgResponse();
                }
            }
        }
        T t = Convert.fromJson(jsonReader, type);
        return t;
    }

    /**
     * 读取缓存成功的回调
     */
    public void onCacheSuccess(T result) {

    }

    /**
     * 读取缓存失败的回调
     */
    public void onCacheError() {

    }

}
