/*
 * Builds a bodyless HTTP GET: buildRequestBody gives null, and buildRequest puts the url params on
 * originUrl and attaches the tag.
 */
package com.pelvara.lib.sdk.net.request;

import com.pelvara.lib.sdk.net.HttpUtils;

import okhttp3.Request;
import okhttp3.RequestBody;

public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected Request buildRequest(RequestBody requestBody) {
        okhttp3.Request.Builder builder = HttpUtils.createRequestBuilder(headers);
        url = HttpUtils.buildUrl(originUrl, params.urlParamsMap);
        builder.get().url(url).tag(tag);
        return builder.build();
    }

    @Override
    protected RequestBody buildRequestBody() {
        // BaseRequest still passes this null through wrapRequestBody before buildRequest ignores
        // it.
        return null;
    }
}
