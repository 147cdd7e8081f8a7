/*
 * Carries what PelvaraRestClient.execute needs for one request. Type picks GET, POST, PUT or
 * DELETE as 1 to 4, url and params address the request, body is the JSON payload for all but GET,
 * and callback receives the result.
 */
package com.pelvara.lib.sdk.net.http;

import com.pelvara.lib.sdk.net.callback.AbsCallback;

import java.util.Map;

/**
 * Plain holder read by PelvaraRestClient.execute; every setter returns this for chaining, and
 * nothing is validated.
 */
public class RequestBuilder {

    private String url;
    private String body;
    private Map<String, String> params;
    /**
     * An unset type stays 0, which execute matches to no case, so nothing is sent.
     */
    private int type;

    private Object tag;
    /**
     * Handed to enqueue as it is, not wrapped in BaseCallBack.
     */
    private AbsCallback callback;

    public RequestBuilder() {
    }

    /**
     * 类型
     */
    public RequestBuilder setType(int type) {
        this.type = type;
        return this;
    }


    /**
     * 请求体
     */
    public RequestBuilder setBody(String body) {
        this.body = body;
        return this;
    }

    /**
     * 请求回调
     */
    public RequestBuilder setCallback(AbsCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * 请求tag  使用tag 取消网络请求
     */
    public RequestBuilder setTag(Object object) {
        this.tag = object;
        return this;
    }

    /**
     * 请求地址
     */
    public RequestBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public AbsCallback getCallback() {
        return callback;
    }

    public int getType() {
        return type;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getBody() {
        return body;
    }

    public Object getTag() {
        return tag;
    }

    public String getUrl() {
        return url;
    }
}
