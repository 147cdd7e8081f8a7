/*
 * Gives React Native scripts HTTP access and file transfer. The four verb methods read "api" and
 * "param" from the options and funnel into one private http method. That method builds a request
 * for PelvaraRestClient and answers the callback with null and the response data on success, or
 * with the error message alone on failure. Uploads go through UploadMangerUtils, and downloads
 * through the shared bridge handler.
 */
package com.pelvara.app.oa.reactNative.modules;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.pelvara.app.oa.file.model.QiniuFile;
import com.pelvara.app.oa.file.upload.UploadMangerUtils;
import com.pelvara.app.oa.hybrid.bridge.WebViewJavaScriptBridge;
import com.pelvara.app.oa.reactNative.MethodCallHelper;
import com.pelvara.app.oa.reactNative.utils.Params;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.HttpUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.RequestBuilder;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.JsonHelp;

import java.util.Map;

import org.json.JSONObject;

public class NetModule extends ReactContextBaseJavaModule {
    private WebViewJavaScriptBridge mBridge;
    public NetModule(ReactApplicationContext reactContext, WebViewJavaScriptBridge bridge) {
        super(reactContext);
        mBridge = bridge;
    }

    @Override
    public String getName() {
        return "NetModule";
    }

    @ReactMethod
    public void get(ReadableMap options, Callback callback) {
        String api = Params.optString(options, "api");
        ReadableMap paramMap = Params.optMap(options, "param");
        // For get and delete, the parameters are flattened to a string map that becomes the url
        // query. Post and put keep typed values and send them as a JSON body.
        Map<String, String> param = Params.toStringMap(paramMap);
        // Each verb passes its own type number to http: 1 here, 2 for post, 3 for put and 4 for
        // delete.
        http(1, api, param, null, callback);
    }

    @ReactMethod
    public void post(ReadableMap options, Callback callback) {
        String api = Params.optString(options, "api");
        ReadableMap paramMap = Params.optMap(options, "param");
        Map<String, Object> param = Params.toMap(paramMap);
        http(2, api, null, param, callback);
    }

    @ReactMethod
    public void put(ReadableMap options, Callback callback) {
        String api = Params.optString(options, "api");
        ReadableMap paramMap = Params.optMap(options, "param");
        Map<String, Object> param = Params.toMap(paramMap);
        http(3, api, null, param, callback);
    }

    @ReactMethod
    public void delete(ReadableMap options, Callback callback) {
        ReadableMap paramMap = Params.optMap(options, "param");
        Map<String, String> param = Params.toStringMap(paramMap);
        String api = Params.optString(options, "api");
        http(4, api, param, null, callback);
    }

    @ReactMethod
    public void uploadFile(String url, String msgId, final Callback callback) {
        Uri uri = Uri.parse(url);
        String seletedPath = uri.getPath();
        UploadMangerUtils.uploadFile(seletedPath, new UploadMangerUtils.CompleteCallback() {
            @Override
            public void onComplete(@Nullable QiniuFile file) {
                // A completed upload resolves the callback with the file model, which may be null.
                // Any failure rejects it with the fixed message "error".
                MethodCallHelper.resolveCallback(callback, file);
            }

            @Override
            public void onError() {
                MethodCallHelper.rejectWithMessage(callback, "error");
            }
        });
    }

    @ReactMethod
    public void downloadFile(String downloadUrl, Callback callback) {
        // The handler receives the url under the "url" key of a JSON object.
        JSONObject object = new JSONObject();
        JsonHelp.putObject(object, "url", downloadUrl);
        MethodCallHelper.invokeNativeWithCallback(mBridge, "downloadFile", object, callback);
    }

    /**
     * The verb methods always pass exactly one of query and body, leaving the other null. The body
     * map is serialized with Convert.toJson.
     */
    private void http(int method, String api, Map<String, String> query, Map<String, Object> body, final Callback callback) {
        RequestBuilder builder = new RequestBuilder().setType(method)
                // The query goes into the url: the request builder carries no separate parameters.
                .setUrl(HttpUtils.buildUrl(api, query))
                .setBody(Convert.toJson(body))
                .setCallback(new WbgResponseCallback<WbgResponse<?>>() {
                    @Override
                    public void onSuccess(WbgResponse<?> response) {
                        // The parent handler runs first. Only response.data is then passed to
                        // script, so the rest of the response envelope is dropped.
                        super.onSuccess(response);
                        callback.invoke(null, Params.toWritable(response.data));
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        super.onError(errorCode, errorMsg);
                        // The error code is not passed on; the script gets only the message in the
                        // error slot.
                        callback.invoke(errorMsg);
                    }
                });

        PelvaraRestClient.execute(builder);
    }
}
