/*
 * Builds an HTTP DELETE whose body comes from BaseBodyRequest and whose URL is originUrl plus the
 * url params.
 */
package com.pelvara.lib.sdk.net.request;

import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.HttpUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;

public class DeleteRequest extends BaseBodyRequest<DeleteRequest> {

    public DeleteRequest(String url) {
        super(url);
    }

    @Override
    protected Request buildRequest(RequestBody requestBody) {
        try {
            // The header is put into headers before createRequestBuilder reads them. If the length
            // lookup throws, the error is only logged in debug mode and any earlier Content-Length
            // value stays.
            headers.put("Content-Length", String.valueOf(requestBody.contentLength()));
        } catch (IOException e) {
            if (PelvaraRestClient.debug)
                PelvaraLog.error("NET_LOG", "DeleteRequest", e);
        }
        okhttp3.Request.Builder builder = HttpUtils.createRequestBuilder(headers);
        url = HttpUtils.buildUrl(originUrl, params.urlParamsMap);//这里加上url参数
        builder.delete(requestBody).url(url).tag(tag);
        return builder.build();
    }
}
