/*
 * Builds an HTTP POST from the body chosen by BaseBodyRequest, with the URL rebuilt from originUrl
 * and the url params on every build.
 */
package com.pelvara.lib.sdk.net.request;

import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.HttpUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest extends BaseBodyRequest<PostRequest> {

    public PostRequest(String url) {
        super(url);
    }

    @Override
    protected Request buildRequest(RequestBody requestBody) {
        try {
            headers.put("Content-Length", String.valueOf(requestBody.contentLength()));
        } catch (IOException e) {
            if (PelvaraRestClient.debug)
                PelvaraLog.error("NET_LOG", "PostRequest", e);
        }
        okhttp3.Request.Builder builder = HttpUtils.createRequestBuilder(headers);
        // Starting from originUrl rather than url keeps the params from being appended twice when
        // the request is built again, since url holds the previous result.
        url = HttpUtils.buildUrl(originUrl, params.urlParamsMap);//这里加上url参数
        builder.post(requestBody).url(url).tag(tag);
        return builder.build();
    }
}
