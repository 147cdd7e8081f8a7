/*
 * Static, process-wide facade over one shared OkHttpClient. init installs a client with fixed
 * timeouts, a SharedPreferences-backed cookie jar and default JSON headers. Setters for token,
 * user id and user agent add entries to the same shared headers. The request methods build a
 * GetRequest, PostRequest, PutRequest or DeleteRequest, tag it, and enqueue it. The callback is
 * either the caller's AbsCallback or a BaseCallBack combining the caller's success and fail
 * callbacks with the global ones current at that moment. init has to run first, since it stores
 * the context and replaces the default client, which keeps no cookies.
 */
package com.pelvara.lib.sdk.net.http;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.callback.AbsCallback;
import com.pelvara.lib.sdk.net.model.HttpHeaders;
import com.pelvara.lib.sdk.net.model.HttpParams;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.DeleteRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.net.request.PutRequest;
import com.pelvara.lib.sdk.utils.JsonHelp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONArray;
import org.json.JSONObject;

public class PelvaraRestClient {

    /**
     * Set by init; when true, BaseCallBack logs each URL, HTTP code and full body, and executeSync
     * logs each URL with its code or -1.
     */
    public static boolean debug;

    private static Context context;
    /**
     * Starts as a plain OkHttpClient, whose default cookie jar keeps nothing, until init or
     * setOkHttpClient replaces it. Cookie helpers and cancelRequests act on whichever client is
     * current at call time.
     */
    private static OkHttpClient okHttpClient = new OkHttpClient();

    /**
     * Global parameters handed out through getParams; no method in this class writes to it.
     */
    private static HttpParams params = new HttpParams();
    /**
     * Global headers handed out through getHeaders. init, setToken, clearToken, setUserId,
     * clearUserId and setUserAgent all write into this one instance, so later readers see every
     * change.
     */
    private static HttpHeaders headers = new HttpHeaders();

    /**
     * Joined to caller names with an underscore by withPrefix; stays empty until setPrefix is
     * called.
     */
    private static String prefix = "";
    /**
     * Kept from init and returned by getParameter; this class never reads its app id or secret
     * itself.
     */
    private static PelvaraRestClientParameter parameter;

    /**
     * Each BaseCallBack built by the request methods copies the values current at that call, so
     * setting these later does not affect requests already created.
     */
    private static FailCallBack failCallBack;
    private static UnauthorizedCallBack unauthorizedCallBack;
    private static UnsupportedVersionCallback unsupportedVersionCallback;

    /**
     * Stored for the Authorization header that setToken and clearToken build from it.
     */
    private static String token;
    /**
     * Starts as "0", but the HZUID header is only put into headers after setUserId or clearUserId
     * runs.
     */
    private static String userId = "0";

    /**
     * Only stored and returned; no method here uses it to decide how responses are cached.
     */
    private static CacheMode cacheMode;
    /**
     * -1 until setTimeout; this class only stores and returns it, while the client's real timeouts
     * come from init.
     */
    private static long timeout = -1;

    /**
     * Stores the context and rejects a null parameter. Then swaps in a client with a 15 s connect
     * timeout, 60 s read and write timeouts, and cookies persisted in SharedPreferences through
     * PersistentCookieJar. Finally it records the debug flag and adds the JSON request headers.
     */
    public static void init(Context ctx, PelvaraRestClientParameter para, boolean isDebug) {

        context = ctx;

        // The context is already stored when this throws, so a failed init still changes what
        // getContext returns.
        if (para == null) {
            throw new IllegalArgumentException();
        }
        // 使用系统默认的证书与主机名校验
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .cookieJar(new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(ctx)));
        // Replaces any client installed earlier with setOkHttpClient; calls queued or running on
        // that old client are out of reach of cancelRequests afterwards.
        okHttpClient = builder.build();

        parameter = para;
        debug = isDebug;

        // Asks for JSON and marks requests as XMLHttpRequest-style; these are put into the shared
        // headers again on every init call.
        headers.put("X-Requested-With", "XMLHttpRequest");
        headers.put("Accept", "application/json");
    }

    public static void setPrefix(String newPrefix) {
        prefix = newPrefix;
        PelvaraLog.debug("NET_LOG", prefix);
    }

    /**
     * Example: after setPrefix("app"), withPrefix("Home") gives "app_Home"; with the initial empty
     * prefix it gives "_Home", and with a null prefix "null_Home".
     */
    public static String withPrefix(String callerName) {
        return prefix + "_" + callerName;
    }

    public static String getPrefix() {
        return prefix;
    }

    /**
     * 获得HttpClient
     *
     * @return
     */
    public static OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * 设置HttpClient
     *
     * @param client
     */
    public static void setOkHttpClient(OkHttpClient client) {
        // Cookie helpers and cancelRequests use this client from now on, and a later init
        // overwrites it. With a null client they throw NullPointerException, while executeSync
        // returns null.
        PelvaraRestClient.okHttpClient = client;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * 获取Parameter
     *
     * @return
     */
    public static HttpParams getParams() {
        return params;
    }

    /**
     * 获取Headers
     *
     * @return
     */
    public static HttpHeaders getHeaders() {
        return headers;
    }

    public static CacheMode getCacheMode() {
        return cacheMode;
    }

    public static void setCacheMode(CacheMode c) {
        cacheMode = c;
    }

    public static long getTimeout() {
        return timeout;
    }

    public static void setTimeout(long t) {
        timeout = t;
    }

    public static PelvaraRestClientParameter getParameter() {
        return parameter;
    }

    public static void setUnauthorizedCallBack(UnauthorizedCallBack unauthorizedCallBack) {
        PelvaraRestClient.unauthorizedCallBack = unauthorizedCallBack;
    }

    public static void setFailCallBack(FailCallBack failCallBack) {
        PelvaraRestClient.failCallBack = failCallBack;
    }

    public static void setUnsupportedVersionCallback(UnsupportedVersionCallback unsupportedVersionCallback) {
        PelvaraRestClient.unsupportedVersionCallback = unsupportedVersionCallback;
    }

    public static UnsupportedVersionCallback getUnsupportedVersionCallback() {
        return unsupportedVersionCallback;
    }

    public static UnauthorizedCallBack getUnauthorizedCallBack() {
        return unauthorizedCallBack;
    }

    public static void setToken(String token) {
        PelvaraRestClient.token = token;
        // A null token is concatenated as the text null, giving "Bearer null".
        headers.put("Authorization", "Bearer " + PelvaraRestClient.token);
    }

    public static void setUserAgent(String agent) {
        headers.put("User-Agent", agent);
    }

    public static void clearToken() {
        token = "";
        // Keeps the Authorization header, now holding "Bearer " with nothing after it, instead of
        // removing it.
        headers.put("Authorization", "Bearer " + token);
    }

    public static void setUserId(String uid) {
        PelvaraRestClient.userId = uid;
        // clearUserId resets both the field and this header to "0".
        headers.put("HZUID", PelvaraRestClient.userId);
    }

    public static void clearUserId() {
        PelvaraRestClient.userId = "0";
        headers.put("HZUID", PelvaraRestClient.userId);
    }

    /**
     * 设置Cookies
     *
     * @param url
     * @param cookieMap
     */
    public static void setCookies(String url, Map<String, String> cookieMap) {
        // HttpUrl.parse returns null for a URL it cannot parse, so host() below then throws
        // NullPointerException.
        okhttp3.HttpUrl requestHttpUrl = okhttp3.HttpUrl.parse(url);
        List<Cookie> cookies = new ArrayList<Cookie>();
        for (Map.Entry<String, String> item : cookieMap.entrySet()) {
            // Each map entry becomes a cookie whose domain is the URL's host; path, expiry and
            // flags keep the builder defaults.
            Cookie cookie = new Cookie.Builder().name(item.getKey()).value(item.getValue()).domain(requestHttpUrl.host()).build();
            cookies.add(cookie);
        }
        // Goes through the current client's cookie jar: with the jar from init the cookies are
        // persisted, while the default client's jar discards them.
        okHttpClient.cookieJar().saveFromResponse(requestHttpUrl, cookies);
    }

    /**
     * 获取Cookies
     *
     * @param url
     * @return
     */
    public static String getCookieHeader(String url) {
        // An empty or null URL is rejected before any lookup.
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException();
        }

        StringBuilder sb = new StringBuilder();
        try {
            URI uri = new URI(url);
            // Only scheme and host are kept, so the jar is queried as for the site root, and
            // cookies restricted to a deeper path are not returned.
            okhttp3.HttpUrl urlBuilder = new okhttp3.HttpUrl.Builder()
                    .scheme(uri.getScheme()).host(uri.getHost()).build();
            List<Cookie> cookies = okHttpClient.cookieJar().loadForRequest(urlBuilder);
            for (Cookie c : cookies) {
                // The first cookie is written without a separator and later ones get a leading ';'
                // with no space; for example, cookies a=1 and b=2 give "a=1;b=2".
                if (TextUtils.isEmpty(sb)) {
                    sb.append(c.name());
                    sb.append('=');
                    sb.append(c.value());
                } else {
                    sb.append(';');
                    sb.append(c.name());
                    sb.append('=');
                    sb.append(c.value());
                }
            }
        } catch (URISyntaxException e) {
            // A malformed URL is logged, and an empty string is returned because nothing was
            // appended yet.
            PelvaraLog.logException(e);
        }
        return sb.toString();
    }

    /**
     * Same root-of-host lookup as getCookieHeader, returned as a name-to-value map. If two cookies
     * share a name, the later one in the jar's list wins. A malformed URL yields an empty map.
     */
    public static Map<String, String> getCookieMap(String urlString) {
        if (TextUtils.isEmpty(urlString)) {
            throw new IllegalArgumentException();
        }

        Map<String, String> result = new HashMap<String, String>();
        try {
            URI uri = new URI(urlString);
            okhttp3.HttpUrl urlBuilder = new okhttp3.HttpUrl.Builder()
                    .scheme(uri.getScheme()).host(uri.getHost()).build();
            List<Cookie> cookies = okHttpClient.cookieJar().loadForRequest(urlBuilder);
            for (Cookie c : cookies) {
                result.put(c.name(), c.value());
            }
        } catch (URISyntaxException e) {
            PelvaraLog.logException(e);
        }
        return result;
    }

    /**
     * Cancels, on the current client only, every queued and running call whose request tag equals
     * the given tag; a null tag does nothing.
     */
    public static void cancelRequests(Object tag) {
        if (tag == null) {
            return;
        }
        // The dispatcher lists waiting and in-flight calls separately, so both loops are needed to
        // reach calls not yet started as well as running ones.
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : okHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    @Deprecated
    public static void get(@NonNull Context context, @NonNull String url,
                           @Nullable Map<String, String> map,
                           @NonNull SuccessCallBack successCallBack, @NonNull FailCallBack failCallBack) {

        // Tags the request with the context and wraps both callbacks, plus the global unauthorized
        // and unsupported-version callbacks read now, in a BaseCallBack.
        BaseCallBack baseCallBack = new BaseCallBack(context, successCallBack, failCallBack, unauthorizedCallBack, unsupportedVersionCallback);
        GetRequest getRequest = new GetRequest(url);
        getRequest.setTag(context).addParams(map).enqueue(baseCallBack);
    }

    @Deprecated
    public static void get(@Nullable Object tag, @NonNull String url,
                           @Nullable Map<String, String> map,
                           @NonNull AbsCallback callback) {
        GetRequest getRequest = new GetRequest(url);
        // The callback is enqueued unwrapped, so this overload adds no envelope parsing or
        // main-thread posting of its own.
        getRequest.setTag(tag).addParams(map).enqueue(callback);
    }

    /**
     * 标准的Get请求
     */
    @Deprecated
    public static void get(@NonNull Context context, @NonNull String url,
                           @Nullable Map<String, String> map,
                           @NonNull SuccessCallBack successCallBack) {
        get(context, url, map, successCallBack, failCallBack);
    }

    /**
     * 标准的Get请求
     */
    @Deprecated
    public static void get(@NonNull Context context, @NonNull String url,
                           @Nullable Map<String, String> map,
                           @NonNull final IHttpResult result) {
        get(context, url, map, new SuccessCallBack() {
            @Override
            public void onObject(String status, JSONObject data) {
                // Success reaches IHttpResult with msg and errCode null and only the object set.
                result.onResult(null, data, null, null);
            }

            @Override
            public void onArray(String status, JSONArray data) {
                result.onResult(null, null, data, null);
            }
        }, new FailCallBack() {
            @Override
            public void onFail(Context context, int code, String status, String message) {
                // Failure passes the message as msg and the status string as errCode; the numeric
                // code is dropped.
                result.onResult(message, null, null, status);
            }
        });
    }

    public static GetRequest getRequest(String url) {
        // Returns an untagged GetRequest that the caller configures and then enqueues or executes.
        return new GetRequest(url);
    }

    @Deprecated
    public static Response getSync(@NonNull Context context, @NonNull String url,
                                   @Nullable Map<String, String> map) {
        // Blocks the calling thread and returns null on IOException; a non-null Response belongs
        // to the caller, who must close it.
        GetRequest getRequest = new GetRequest(url);
        getRequest.setTag(context).addParams(map);
        return executeSync(getRequest);
    }

    /**
     * 标准的Post请求
     */
    @Deprecated
    public static void post(@NonNull Context context, @NonNull String url,
                            @Nullable Map<String, String> map, @Nullable String jsonLine,
                            @NonNull SuccessCallBack successCallBack, @NonNull FailCallBack failCallBack) {

        BaseCallBack baseCallBack = new BaseCallBack(context, successCallBack, failCallBack, unauthorizedCallBack, unsupportedVersionCallback);
        PostRequest postRequest = new PostRequest(url);
        postRequest.setTag(context).addParams(map).setJsonBody(jsonLine).enqueue(baseCallBack);
    }

    @Deprecated
    public static void post(@Nullable Object tag, @NonNull String url,
                            @Nullable Map<String, String> map, @Nullable String jsonLine,
                            @NonNull AbsCallback callback) {
        PostRequest postRequest = new PostRequest(url);
        postRequest.setTag(tag).addParams(map).setJsonBody(jsonLine).enqueue(callback);
    }

    /**
     * 标准的Post请求
     */
    public static void post(@NonNull Context context, @NonNull String url,
                            @Nullable Map<String, String> map, @Nullable String jsonLine,
                            @NonNull SuccessCallBack successCallBack) {
        // Uses the global failCallBack as it is now; if setFailCallBack was never called, it is
        // null.
        post(context, url, map, jsonLine, successCallBack, failCallBack);
    }

    /**
     * 标准的Post请求
     */
    @Deprecated
    public static void post(@NonNull Context context, @NonNull String url,
                            @Nullable Map<String, String> map, @Nullable String jsonLine,
                            @NonNull final IHttpResult result) {
        // Same adapter as the IHttpResult get overload: message and status on failure, object or
        // array on success.
        post(context, url, map, jsonLine, new SuccessCallBack() {
            @Override
            public void onObject(String status, JSONObject data) {
                result.onResult(null, data, null, null);
            }

            @Override
            public void onArray(String status, JSONArray data) {
                result.onResult(null, null, data, null);
            }
        }, new FailCallBack() {
            @Override
            public void onFail(Context context, int code, String status, String message) {
                result.onResult(message, null, null, status);
            }
        });
    }

    public static PostRequest postRequest(String url) {
        return new PostRequest(url);
    }

    @Deprecated
    public static Response postSync(@NonNull Context context, @NonNull String url,
                                    @Nullable Map<String, String> map, String jsonLine) {
        // Like getSync but POST with the JSON body; the caller must close a non-null Response.
        PostRequest postRequest = new PostRequest(url);
        postRequest.setTag(context).addParams(map).setJsonBody(jsonLine);
        return executeSync(postRequest);
    }

    /**
     * 标准的Put请求
     */
    @Deprecated
    public static void put(@NonNull Context context, @NonNull String url,
                           @Nullable Map<String, String> map, @Nullable String jsonLine,
                           @NonNull SuccessCallBack successCallBack, @NonNull FailCallBack failCallBack) {
        BaseCallBack baseCallBack = new BaseCallBack(context, successCallBack, failCallBack, unauthorizedCallBack, unsupportedVersionCallback);
        PutRequest putRequest = new PutRequest(url);
        putRequest.setTag(context).addParams(map).setJsonBody(jsonLine).enqueue(baseCallBack);
    }

    @Deprecated
    public static void put(@Nullable Object tag, @NonNull String url,
                           @Nullable Map<String, String> map, @Nullable String jsonLine,
                           @NonNull AbsCallback callback) {
        PutRequest putRequest = new PutRequest(url);
        putRequest.setTag(tag).addParams(map).setJsonBody(jsonLine).enqueue(callback);
    }

    /**
     * 标准的Put请求
     */
    @Deprecated
    public static void put(@NonNull Context context, @NonNull String baseUrl,
                           @Nullable Map<String, String> map, @Nullable String jsonLine,
                           @NonNull final IHttpResult result) {
        put(context, baseUrl, map, jsonLine, new SuccessCallBack() {
            @Override
            public void onObject(String status, JSONObject data) {
                result.onResult(null, data, null, null);
            }

            @Override
            public void onArray(String status, JSONArray data) {
                result.onResult(null, null, data, null);
            }
        }, new FailCallBack() {
            @Override
            public void onFail(Context context, int code, String status, String message) {
                result.onResult(message, null, null, status);
            }
        });
    }

    public static PutRequest putRequest(String url) {
        return new PutRequest(url);
    }

    /**
     * 标准的Delete请求
     */
    @Deprecated
    public static void delete(@NonNull Context context, @NonNull String url,
                              @Nullable Map<String, String> map, String jsonLine,
                              @NonNull SuccessCallBack successCallBack, @NonNull FailCallBack failCallBack) {
        BaseCallBack baseCallBack = new BaseCallBack(context, successCallBack, failCallBack, unauthorizedCallBack, unsupportedVersionCallback);
        // jsonLine is sent as a JSON body on DELETE too, through the same setJsonBody call as POST
        // and PUT.
        DeleteRequest deleteRequest = new DeleteRequest(url);
        deleteRequest.setTag(context).addParams(map).setJsonBody(jsonLine).enqueue(baseCallBack);
    }

    @Deprecated
    public static void delete(@Nullable Object tag, @NonNull String url,
                              @Nullable Map<String, String> map, @Nullable String jsonLine,
                              @NonNull AbsCallback callback) {
        DeleteRequest deleteRequest = new DeleteRequest(url);
        deleteRequest.setTag(tag).addParams(map).setJsonBody(jsonLine).enqueue(callback);
    }

    /**
     * 标准的Delete请求
     */
    @Deprecated
    public static void delete(@NonNull Context context, @NonNull String baseUrl,
                              @Nullable Map<String, String> map, String jsonLine,
                              @NonNull final IHttpResult result) {
        delete(context, baseUrl, map, jsonLine, new SuccessCallBack() {
            @Override
            public void onObject(String status, JSONObject data) {
                result.onResult(null, data, null, null);
            }

            @Override
            public void onArray(String status, JSONArray data) {
                result.onResult(null, null, data, null);
            }
        }, new FailCallBack() {
            @Override
            public void onFail(Context context, int code, String status, String message) {
                result.onResult(message, null, null, status);
            }
        });
    }

    public static DeleteRequest deleteRequest(String url) {
        return new DeleteRequest(url);
    }

    /**
     * 文件上传
     *
     * @param context
     * @param tag
     * @param url
     * @param file
     * @param successCallBack
     * @param failCallBack
     */
    @Deprecated
    public static void upload(@NonNull Context context, @NonNull Object tag, @NonNull String url,
                              @Nullable Map<String, String> map, @NonNull File file,
                              SuccessCallBack successCallBack, FailCallBack failCallBack) {
        // The request is tagged with the separate tag argument; the context only goes to
        // BaseCallBack for its validity check.
        BaseCallBack baseCallBack = new BaseCallBack(context, successCallBack, failCallBack, unauthorizedCallBack, unsupportedVersionCallback);
        PostRequest postRequest = new PostRequest(url);
        // Adds fixed language, charset and keep-alive headers, the file's name as the filename
        // parameter, an empty attachEdentity parameter, and the file under the field name file.
        postRequest.setTag(tag).addHeader("Accept-Language", "zh-cn,zh;q=0.5")
                .addHeader("Accept-Charset", "GBK,utf-8;q=0.7,*;q=0.7")
                .addHeader("Connection", "keep-alive").addParams(map).addParam("filename", file.getName()).addParam("attachEdentity", "")
                .putFile("file", file).enqueue(baseCallBack);
    }

    /**
     * 执行请求
     *
     * @param builder
     */
    @Deprecated
    public static void execute(RequestBuilder builder) {
        // A null builder is logged and ignored.
        if (builder == null) {
            PelvaraLog.error("NET_LOG", "api is null");
            return;
        }
        // Type 1 sends GET, 2 POST, 3 PUT and 4 DELETE; any other value matches no case and sends
        // nothing. GET ignores the body, and the builder's callback is enqueued unwrapped.
        switch (builder.getType()) {
            case 1:
                GetRequest getRequest = getRequest(builder.getUrl());
                getRequest.setTag(builder.getTag()).addParams(builder.getParams()).enqueue(builder.getCallback());
                break;
            case 2:
                PostRequest postRequest = postRequest(builder.getUrl());
                postRequest.setTag(builder.getTag()).addParams(builder.getParams()).setJsonBody(builder.getBody()).enqueue(builder.getCallback());
                break;
            case 3:
                PutRequest putRequest = putRequest(builder.getUrl());
                putRequest.setTag(builder.getTag()).addParams(builder.getParams()).setJsonBody(builder.getBody()).enqueue(builder.getCallback());
                break;
            case 4:
                DeleteRequest deleteRequest = deleteRequest(builder.getUrl());
                deleteRequest.setTag(builder.getTag()).addParams(builder.getParams()).setJsonBody(builder.getBody()).enqueue(builder.getCallback());
                break;
        }
    }

    /**
     * 同步请求
     *
     * @return 返回响应内容，若发生异常返回null
     */
    private static Response executeSync(BaseRequest request) {
        // Returns null when the client or request is null or execute throws IOException; in that
        // case the debug log shows code -1.
        Response response = null;
        if (okHttpClient != null && request != null) {
            try {
                response = request.execute();
            } catch (IOException e) {
                if (debug) {
                    PelvaraLog.error("NET_LOG", "PelvaraRestClient#syncCall", e);
                }
            }
            if (debug) {
                PelvaraLog.debug("NET_LOG", String.format("url[%s]:code[%d]", request.getUrl(),
                        response == null ? -1 : response.code()));
            }
        }
        return response;
    }

    /**
     * 获取InputStream
     *
     * @param url
     * @return
     */
    public static InputStream openInputStream(String url) {
        Response response = null;
        try {
            // Runs synchronously on the calling thread, with the fixed tag getInputStream.
            response = getRequest(url).setTag("getInputStream").execute();
        } catch (IOException e) {
            PelvaraLog.error("NET_LOG", "getInputStream : url = " + url + "\n" + e.toString());
        }
        // On a 2xx response the body stream is returned still open; the caller must close it to
        // release the response.
        if (response != null && response.isSuccessful()) {
            return response.body().byteStream();
        }
        // Non-2xx responses are closed here and reported as null, the same as an IOException.
        if (response != null) {
            response.body().close();
        }
        return null;
    }

    //所有回调
    public interface FailCallBack {
        /**
         * From BaseCallBack, code is the HTTP code or 1 for a transport failure. status is the
         * server's value or a local one such as -5 or -6.
         */
        public void onFail(Context context, int code, String status, String message);
    }

    public interface UnauthorizedCallBack {
        /**
         * Called by BaseCallBack for HTTP 401, with code 401 and the parsed status and message.
         */
        public void onUnauthorized(int code, String status, String message);
    }

    /**
     * 版本控制
     */
    public interface UnsupportedVersionCallback {
        /**
         * Called by BaseCallBack when the status is "-1", whatever the HTTP code, and followed by
         * onFail with the same values.
         */
        public void onUnsupportedVersion(int code, String status, String message);
    }

    public interface IHttpResult {
        /**
         * On failure msg and errCode are set and both JSON arguments are null; on success one of
         * object or array is non-null.
         */
        void onResult(String msg, JSONObject object, JSONArray array, String errCode);
    }

    /**
     * A class with empty defaults, so subclasses override only onObject or onArray as needed.
     */
    public static class SuccessCallBack {

        /**
         * A JSONObject goes to onObject and a JSONArray to onArray. Any other non-null value, such
         * as the number 5, is stored under the key data via JsonHelp.putObject, and that wrapper
         * goes to onObject. From BaseCallBack the value is never null: a missing data field
         * arrives as a plain Object and a JSON null as JSONObject.NULL, so both take the wrapping
         * branch.
         */
        public void onResult(String status, Object obj) {
            if (obj instanceof JSONObject) {
                onObject(status, (JSONObject) obj);
            } else if (obj instanceof JSONArray) {
                onArray(status, (JSONArray) obj);
            } else if (obj != null) {
                //服务器返回的数据包含在data字段里
                JSONObject jsonObject = new JSONObject();
                JsonHelp.putObject(jsonObject, "data", obj);
                onObject(status, jsonObject);
            } else {
                //无论如何都应该返回一个jsonObject 因为服务器有的时候返回的数据看似都正常，但是最后却没有任何data
                onObject(status, new JSONObject());
            }
        }

        //所有子类回调根据情况取一
        public void onObject(String status, JSONObject json) {
        }

        public void onArray(String status, JSONArray json) {
        }
    }

    public interface PelvaraRestClientParameter {
        /**
         * Required by init, which throws on null; this class only stores it and returns it from
         * getParameter.
         */
        public String getAppId();

        public String getAppSecret();

    }

    /**
     * Logs the response body of each request to PelvaraLog
     */
    protected static Interceptor loggingInterceptor = new Interceptor() {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // The request passes on unchanged and the real response is returned; only its body is
            // inspected.
            Response response = chain.proceed(request);
            ResponseBody responseBody = response.body();
            BufferedSource source = responseBody.source();
            // Asks the source to buffer the whole body in memory, so a large body is held at once.
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.buffer();
            Charset charset = Charset.forName("UTF-8");
            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                // The content type's charset wins; UTF-8 is the fallback when the header is
                // missing or names none.
                charset = contentType.charset(Charset.forName("UTF-8"));
            }
            String url = request.url().toString();
            // Reads a clone of the buffer, so the original bytes stay for whoever consumes the
            // body after this interceptor.
            String bodyString = buffer.clone().readString(charset);
            long contentLength = responseBody.contentLength();
            // contentLength is -1 when the length is unknown, so such bodies are still logged;
            // only a declared length of 0 is skipped.
            if (contentLength != 0) {
                // Logged with the URL as tag and every space removed, including spaces inside JSON
                // string values.
                PelvaraLog.info(url, "==" + bodyString.replaceAll(" ", ""));
            }
            return response;
        }
    };
}
