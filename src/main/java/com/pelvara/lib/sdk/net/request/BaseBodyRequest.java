/*
 * Shared base for request types that carry a body. It holds several candidate body sources, and
 * buildRequestBody picks the first one available. When none is set, it falls back to a body built
 * from params, which is also where putFile entries go.
 */
package com.pelvara.lib.sdk.net.request;

import com.pelvara.lib.sdk.net.HttpUtils;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * <p>
 * 描述：带请求Body的请求等泛型基类 有 PostRequest DeleteRequest PutRequest
 * </p>
 */
public abstract class BaseBodyRequest<R extends BaseBodyRequest> extends BaseRequest<R> implements HasBody<R> {

    public static final MediaType MEDIA_TYPE_TEXT = MediaType.parse("text/plain;charset=utf-8");
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json;charset=utf-8");
    public static final MediaType MEDIA_TYPE_OCTET_STREAM = MediaType.parse("application/octet-stream");

    protected String content;
    protected MediaType mediaType;
    protected String stringBody;
    protected byte[] bytes;
    protected RequestBody requestBody;

    public BaseBodyRequest(String url) {
        super(url);
    }

    /**
     * The file is kept in params and only reaches the wire through the params fallback of
     * buildRequestBody.
     */
    public R putFile(String name, File file) {
        params.put(name, file);
        return (R) this;
    }


    public R setJsonBody(String json) {
        this.stringBody = json;
        this.mediaType = MEDIA_TYPE_JSON;
        return (R) this;
    }

    /**
     * 返回请求Body
     */
    @Override
    protected RequestBody buildRequestBody() {

        if (requestBody != null)
            return requestBody;
        // The order sets precedence: a prepared requestBody, then content, then stringBody, then
        // bytes. Each text or byte source also needs mediaType. So after setJsonBody the JSON
        // string is sent and params are not put in the body.
        if (null != content && null != mediaType)
            return RequestBody.create(mediaType, content);

        if (null != stringBody && null != mediaType)
            return RequestBody.create(mediaType, stringBody);

        if (null != bytes && null != mediaType)
            return RequestBody.create(mediaType, bytes);

        return HttpUtils.buildRequestBody(params);
    }
}
