/*
 * Builds an HTTP PUT; the Content-Length header is taken from the body's own contentLength before
 * the headers are copied into the builder.
 */
package com.pelvara.lib.sdk.net.request;

import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.HttpUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;

public class PutRequest extends BaseBodyRequest<PutRequest> {

    public PutRequest(String url) {
        super(url);
    }

    @Override
    protected Request buildRequest(RequestBody requestBody) {
        // headers is shared request state, so this value replaces any Content-Length left from an
        // earlier build; an IOException skips the update and is logged only when debug is on.
        try {
            headers.put("Content-Length", String.valueOf(requestBody.contentLength()));
        } catch (IOException e) {
            if (PelvaraRestClient.debug)
                PelvaraLog.error("NET_LOG", "PutRequest", e);
        }
        okhttp3.Request.Builder builder = HttpUtils.createRequestBuilder(headers);
        url = HttpUtils.buildUrl(originUrl, params.urlParamsMap);//这里加上url参数
        builder.put(requestBody).url(url).tag(tag);
        return builder.build();
    }
}
