/*
 * Base of the chainable request builders: each setter stores state on the request and returns it
 * cast to R. buildCall and execute turn that state into an OkHttp call through the subclass hooks
 * buildRequestBody, wrapRequestBody and buildRequest. enqueue adds a cache layer: it settles
 * cacheKey and cacheMode, reads and ages the cache entry and lets HeaderParser adjust headers. It
 * then hands the call to a BaseCallBack, or for a WbgResponseCallback delivers cached data by
 * mode, runs the request, maps HTTP code and status to hooks and stores successful replies. Hooks
 * other than parsing and headers are posted to the main looper.
 */
package com.pelvara.lib.sdk.net.request;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.HeaderParser;
import com.pelvara.lib.sdk.net.HttpUtils;
import com.pelvara.lib.sdk.net.TagUtils;
import com.pelvara.lib.sdk.net.cache.CacheEntity;
import com.pelvara.lib.sdk.net.cache.CacheManager;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.callback.AbsCallback;
import com.pelvara.lib.sdk.net.http.BaseCallBack;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.model.HttpHeaders;
import com.pelvara.lib.sdk.net.model.HttpParams;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * <p>描述：泛型基类,所有请求基类</p>
 */
@SuppressWarnings("unchecked")
public abstract class BaseRequest<R extends BaseRequest> {
    /**
     * Given to the OkHttp request, and checked with TagUtils.isValid before success, unauthorized
     * and version callbacks are delivered.
     */
    protected Object tag;//请求的标识
    /**
     * The URL builders read url params from urlParamsMap; the whole object is also what
     * HttpUtils.buildRequestBody receives for form bodies.
     */
    protected HttpParams params = new HttpParams();
    protected HttpHeaders headers = new HttpHeaders();
    /**
     * originUrl keeps the constructor value, while url is overwritten by each buildRequest with
     * the url params appended, so every rebuild starts again from originUrl.
     */
    protected String url, originUrl;

    protected CacheMode cacheMode;//网络缓存模式
    protected long cacheTime = -1;//缓存时间
    /**
     * When still null at enqueue, it becomes originUrl plus the url params, and that value then
     * stays for any later enqueue.
     */
    protected String cacheKey;//缓存的key
    /**
     * Request-level handlers for HTTP 401 and for status "-1"; when null, handleUnauthorized and
     * notifyServerCode fall back to the client-wide ones.
     */
    private PelvaraRestClient.UnauthorizedCallBack unauthorizedCallback;
    private PelvaraRestClient.UnsupportedVersionCallback unsupportedVersionCallback;
    /**
     * Holds the last request built by buildCall or enqueue.
     */
    private Request request;
    private AbsCallback callback;

    /**
     * Global params and headers from PelvaraRestClient are added at construction. Values added
     * later per request go on top of them.
     */
    public BaseRequest(String url) {
        this.url = url;
        this.originUrl = url;
        if (PelvaraRestClient.getParams() != null) {
            params.put(PelvaraRestClient.getParams());
        }
        if (PelvaraRestClient.getHeaders() != null) {
            headers.put(PelvaraRestClient.getHeaders());
        }
        // A null client mode leaves cacheMode null here; enqueue later turns null into DEFAULT.
        if (PelvaraRestClient.getCacheMode() != null) cacheMode = PelvaraRestClient.getCacheMode();
        // cacheTime starts from PelvaraRestClient.getTimeout(). setCacheTime overrides it.
        cacheTime = PelvaraRestClient.getTimeout();
    }

    //创建Handler,返回数据后保证在主线程的提示显示
    private Handler handler = new Handler(Looper.getMainLooper());

    public R setTag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R setCacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    public R setCacheKey(String cacheKey) {
        // Kept as given; CacheManager adds the client-wide prefix on save, find and delete, as for
        // the app's own reads (CacheManager.getData(key)).
        this.cacheKey = cacheKey;
        return (R) this;
    }

    public R setCacheTime(long cacheTime) {
        // Any value below -1 is stored as -1, for example -5 becomes -1; every other value is kept
        // as given.
        if (cacheTime <= -1) cacheTime = -1;
        this.cacheTime = cacheTime;
        return (R) this;
    }

    public R addHeader(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    /**
     * 这是要增加的url参数
     *
     * @param map 要增加的参数
     */
    public R addParams(Map<String, String> map) {
        params.put(map);
        return (R) this;
    }

    /**
     * 这是要增加的url参数
     *
     * @param key   key
     * @param value value
     */
    public R addParam(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    /**
     * 得到要请求的url
     */
    public String getUrl() {
        // Before the first build this is the constructor URL; after a subclass buildRequest it
        // includes the url params.
        return url;
    }

    /**
     * 构建okhttp
     */
    protected Call newCall(Request request) {
        this.request = request;
        Call call = PelvaraRestClient.getOkHttpClient().newCall(request);
        return call;
    }

    /**
     * Hook between body creation and request building; the default returns the body unchanged,
     * including null for GET.
     */
    protected RequestBody wrapRequestBody(RequestBody requestBody) {
        return requestBody;
    }

    /**
     * 将请求的RequestBody具体化
     */
    protected abstract RequestBody buildRequestBody();

    /**
     * 根据RequestBody创建对应请求
     */
    protected abstract Request buildRequest(RequestBody requestBody);

    /**
     * 创建call
     */
    public Call buildCall() {
        // The body must exist before buildRequest, because the body subclasses read its length
        // into a header there.
        RequestBody requestBody = buildRequestBody();
        requestBody = wrapRequestBody(requestBody);
        request = buildRequest(requestBody);
        return newCall(request);
    }

    /**
     * 同步请求
     *
     * @throws IOException
     */
    public Response execute() throws IOException {
        // Synchronous path: no cache lookup, cache headers, callbacks or main-thread posting
        // happen here.
        return buildCall().execute();
    }

    /**
     * 异步请求
     *
     * @param responseCallback 自定义的回调
     */
    public <T extends WbgResponse> void enqueue(AbsCallback responseCallback) {
        callback = responseCallback;
        // Built from originUrl so the key does not depend on a URL already rewritten by an earlier
        // build.
        if (cacheKey == null) cacheKey = HttpUtils.buildUrl(originUrl, params.urlParamsMap);
        // A null mode becomes DEFAULT, so the cache is consulted unless NO_CACHE is set on the
        // request or globally.
        if (cacheMode == null) {
            cacheMode = CacheMode.DEFAULT;
        }
        CacheEntity cache = null;
        if (cacheMode != CacheMode.NO_CACHE) {
            // Lookup failures are logged and then treated as no cache entry.
            try {
                //获取指定key的cache数据
                cache = CacheManager.getInstance().findByKey(cacheKey);
            } catch (Exception e) {
                PelvaraLog.logException(e);
            }
            if (cache != null) {
                //检测缓存是否过期
                boolean isExpire = cache.checkExpire(cacheMode, cacheTime, System.currentTimeMillis());
                // The flag is stored on the entry, and the mode branches below read it through
                // isExpire.
                if (isExpire) cache.setExpire(true);
            }
            //根据缓存设置请求头
            HeaderParser.applyCacheHeaders(this, cache, cacheMode);
        }
        // Cache headers were applied just above, before this build, so buildRequest copies them
        // into the request.
        RequestBody requestBody = buildRequestBody();
        requestBody = wrapRequestBody(requestBody);
        final Request finalRequest = buildRequest(requestBody);
        Call call = newCall(finalRequest);
        // A BaseCallBack is handed to OkHttp directly, so the cache delivery, status mapping and
        // main-thread posting below do not apply to it.
        if (responseCallback instanceof BaseCallBack) {//初始化自定义 请求 Callback,为了响应头的解析并回调
            call.enqueue((BaseCallBack) responseCallback);
        } else if (responseCallback instanceof WbgResponseCallback) {//初始化自定义 请求 Callback,为了响应头的解析并回调
            final WbgResponseCallback wbgCallback = (WbgResponseCallback) responseCallback;
            final CacheEntity cacheEntity = cache;
            final CacheEntity finalCache = cache;//局部变量换成final的,否则在匿名类中使用不了
            //缓存模式下,先从缓存读，再从网络读
            if (cacheMode == CacheMode.IF_NONE_CACHE_REQUEST) {
                //如果没有缓存 或者 缓存过期,提示错误,并请求网络
                if (finalCache == null || finalCache.isExpire()) {
                    // With no usable cache, onCacheError is posted and the method goes on to the
                    // network request.
                    notifyError(true, null, null, wbgCallback);
                } else {
                    //有缓存,并且缓存不过期
                    Object data = finalCache.getData();
                    HttpHeaders headers = finalCache.getResponseHeaders();
                    if (data == null || headers == null) {
                        notifyError(true, null, null, wbgCallback);
                    } else {
                        // A valid cache answers the request here, and the return skips the network
                        // call entirely.
                        notifySuccess(true, (T) data, wbgCallback);
                        return;
                    }
                }
            } else if (cacheMode == CacheMode.FIRST_CACHE_THEN_REQUEST) {
                // Unlike IF_NONE_CACHE_REQUEST, this branch has no return: the cached result comes
                // first and the network request still runs, with onFinish left to that later
                // result.
                if (finalCache == null || finalCache.isExpire()) {
                    notifyError(true, null, null, wbgCallback);
                } else {
                    Object data = finalCache.getData();
                    HttpHeaders headers = finalCache.getResponseHeaders();
                    if (data == null || headers == null) {
                        notifyError(true, null, null, wbgCallback);
                    } else {
                        notifySuccess(true, (T) data, wbgCallback);
                    }
                }
            }
            //开始网络请求
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    // Runs on the OkHttp thread before any main-thread error is posted.
                    wbgCallback.parseNetworkFail(call, e);
                    String msg = e.getMessage();
                    // When the failure message is "Canceled", neither onError nor onFinish is
                    // posted.
                    if (!"Canceled".equals(msg)) {//取消请求的时候不提示
                        if (PelvaraRestClient.debug) {
                            msg = String.format("url[%s]:msg[%s]:Exception[%s]", call.request().url().toString(), "请求失败！", msg);
                            PelvaraLog.error("NET_LOG", msg);
                        }
                        // Network failures report an empty error code; in
                        // REQUEST_FAILED_READ_CACHE mode this call also starts the cache fallback
                        // inside notifyError.
                        notifyError(false, "", "您当前的网络状况不佳或者不可用", wbgCallback);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Runs on the OkHttp thread, before any body or status check.
                    wbgCallback.onResponseHeaders(response.headers());
                    // peekBody(1) copies at most one byte without consuming the body, so the full
                    // body is still there for parseNetworkResponse.
                    byte[] peekedBytes = response.peekBody(1L).bytes();
                    if (peekedBytes == null || peekedBytes.length == 0) {//响应体为空
                        notifyError(false, "", "服务器数据错误", wbgCallback);
                        response.close();
                        return;
                    }
                    int code = response.code();
                    // A 304 uses the cache only in DEFAULT mode, with the entry found at enqueue;
                    // in other modes a 304 goes on to parsing.
                    if (code == 304 && cacheMode == CacheMode.DEFAULT) {
                        if (cacheEntity == null) {
                            notifyError(true, null, null, wbgCallback);
                        } else {
                            Object data = cacheEntity.getData();
                            HttpHeaders headers = cacheEntity.getResponseHeaders();
                            if (data == null || headers == null) {
                                notifyError(true, null, null, wbgCallback);
                            } else {
                                notifySuccess(true, (T) data, wbgCallback);
                            }
                        }
                        response.close();
                        return;
                    } else if (code == 404 || code >= 500) {
                        notifyError(false, "", "服务器数据错误", wbgCallback);
                        response.close();
                        return;
                    }
                    try {
                        PelvaraLog.startTiming("parseNetworkResponse");
                        // Parsing runs on the OkHttp thread; any exception it throws lands in the
                        // catch below.
                        T wbgResponse = (T) wbgCallback.parseNetworkResponse(response);
                        PelvaraLog.stopTiming("parseNetworkResponse");
                        if (wbgResponse == null) {
                            notifyError(false, "", "服务器数据错误", wbgCallback);
                            response.close();
                            return;
                        }
                        // 401 is checked only after a non-null parse, so the unauthorized handler
                        // gets the server status and message. The request's own callback then
                        // receives neither onError nor onFinish.
                        if (code == 401) {//服务器验证出现401，说明应该重新登录
                            handleUnauthorized(wbgResponse);
                            response.close();
                            return;
                        }
                        // Only status "0" together with response.isSuccessful() is treated as success. Only
                        // that case is cached, and caching happens before delivery.
                        if ("0".equals(wbgResponse.status) && response.isSuccessful()) {
                            // 请求成功并且实体不为null
                            saveToCache(response.headers(), wbgResponse);//保存缓存等
                            notifySuccess(false, wbgResponse, wbgCallback);
                            // 服务版本号不同
                        } else if ("-1".equals(wbgResponse.status)) {
                            // Status "-1" goes to the version handler for every HTTP code that got
                            // this far.
                            notifyServerCode(code, wbgResponse, wbgCallback);
                        } else {
                            // Everything else, such as status "0" with HTTP 400 or status "2" with
                            // HTTP 200, reaches onError with the server status and message.
                            notifyError(false, wbgResponse.status, wbgResponse.message, wbgCallback);
                        }
                    } catch (Exception e) {
                        PelvaraLog.error("NET_LOG", "parseNetworkResponse" + "数据解析异常" + call.request().url().toString(), e);
                        // Parse errors report an empty code; the response is still closed after
                        // the catch.
                        notifyError(false, "", "服务器数据解析错误", wbgCallback);
                    }
                    response.close();
                }
            });
        } else {
            // Thrown after the cache lookup and call creation, but before anything is enqueued.
            throw new IllegalStateException("只能使用wbgResponseCallback 或者 BaseCallback 的回调!");
        }

    }

    /**
     * Stores a successful network reply under cacheKey. When HeaderParser returns no entry, the
     * old entry is deleted so it cannot be served later. Storage errors are only logged.
     */
    private <T> void saveToCache(Headers headers, T data) {
        if (cacheMode == CacheMode.NO_CACHE) return;
        if (data instanceof Bitmap) return;
        CacheEntity<T> cache =
                HeaderParser.createCacheEntity(headers, data, cacheMode, cacheKey);
        if (cache == null) {
            try {
                CacheManager.getInstance().delete(cacheKey);
            } catch (Exception e) {
                PelvaraLog.logException(e);
            }
        } else {
            try {
                CacheManager.getInstance().save(cacheKey, cache);
            } catch (Exception e) {
                PelvaraLog.logException(e);
            }
        }
    }

    /**
     * 提示错误提示
     *
     * @param isFromCache 是否读取缓存中的数据
     * @param errorCode,  错误代码
     * @param msg,        错误消息
     */
    private <T extends WbgResponse> void notifyError(final boolean isFromCache,
                                                     final String errorCode,
                                                     final String msg,
                                                     final WbgResponseCallback<T> callback) {
        // A cache error ends the request with onFinish only in DEFAULT and
        // REQUEST_FAILED_READ_CACHE. A network error ends it in every mode except
        // REQUEST_FAILED_READ_CACHE, where the cache fallback below finishes it instead.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isFromCache) {
                    callback.onCacheError();
                    if (cacheMode == CacheMode.DEFAULT || cacheMode == CacheMode.REQUEST_FAILED_READ_CACHE) {
                        callback.onFinish();//缓存读取完之后会走这里
                    }
                } else {
                    callback.onError(errorCode, msg);
                    if (cacheMode != CacheMode.REQUEST_FAILED_READ_CACHE) {
                        callback.onFinish();
                    }
                }
            }
        });

        //请求失败后，读取一次缓存
        if (!isFromCache && cacheMode == CacheMode.REQUEST_FAILED_READ_CACHE) {
            //失败的时候检查缓存
            CacheEntity cache = null;
            // Runs on the OkHttp callback thread and only for network errors, so the recursive
            // calls below, made with isFromCache true, never reach this block again.
            try {
                cache = CacheManager.getInstance().findByKey(cacheKey);
            } catch (Exception e) {
                //检查缓存有时候会出现异常,这里做一个强制判断
                PelvaraLog.logException(e);
            }
            // Expiry is checked again here, since this entry is read after the network failure
            // rather than at enqueue.
            if (cache != null && cache.checkExpire(cacheMode, cacheTime, System.currentTimeMillis())) {
                cache.setExpire(true);
            }
            // These posts follow the onError post, so the main thread sees onError first, then
            // onCacheError or onCacheSuccess, and then a single onFinish.
            if (cache == null || cache.isExpire()) {
                notifyError(true, null, null, callback);
            } else {
                Object data = cache.getData();
                HttpHeaders headers = cache.getResponseHeaders();
                if (data == null || headers == null) {
                    notifyError(true, null, null, callback);
                } else {
                    notifySuccess(true, (T) data, callback);
                }
            }
        }
    }

    /**
     * 提示成功提示
     *
     * @param isFromCache 是否读取缓存中的数据
     */
    private <T extends WbgResponse> void notifySuccess(final boolean isFromCache,
                                                       final T data,
                                                       final WbgResponseCallback<T> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // When TagUtils.isValid(tag) is false nothing is delivered, not even onFinish.
                if (!TagUtils.isValid(tag)) return;

                // A network success always ends with onFinish. A cached one does so in DEFAULT,
                // REQUEST_FAILED_READ_CACHE and IF_NONE_CACHE_REQUEST, while
                // FIRST_CACHE_THEN_REQUEST waits for the network result.
                if (isFromCache) {
                    callback.onCacheSuccess(data);
                    if (cacheMode == CacheMode.DEFAULT || cacheMode == CacheMode.REQUEST_FAILED_READ_CACHE
                            || cacheMode == CacheMode.IF_NONE_CACHE_REQUEST) {
                        callback.onFinish();//缓存读取完之后会走这里
                    }
                } else {
                    callback.onSuccess(data);
                    callback.onFinish();
                }
            }
        });
    }

    /**
     * Posts to the main looper with the fixed code 401; a request-level callback, when set, wins
     * over the client-wide one from PelvaraRestClient.
     */
    private <T extends WbgResponse> void handleUnauthorized(final T wbgResponse) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!TagUtils.isValid(tag)) return;
				if (unauthorizedCallback == null) {
					PelvaraRestClient.getUnauthorizedCallBack().onUnauthorized(401, wbgResponse.status, wbgResponse.message);
				} else
					unauthorizedCallback.onUnauthorized(401, wbgResponse.status, wbgResponse.message);
			}
		});

	}

	/**
	 * Passes the real HTTP code, unlike handleUnauthorized, and finishes the request with onFinish
	 * after the version handler; nothing at all runs when the tag check fails.
	 */
	private <T extends WbgResponse> void notifyServerCode(final int code, final T data, final WbgResponseCallback<T> callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!TagUtils.isValid(tag)) return;
				if (unsupportedVersionCallback == null) {
					PelvaraRestClient.getUnsupportedVersionCallback().onUnsupportedVersion(code, data.status, data.message);
				} else
					unsupportedVersionCallback.onUnsupportedVersion(code, data.status, data.message);
				if (callback != null)
					callback.onFinish();
			}
		});
	}

}
