/*
 * Helpers that turn the SDK's header and parameter models into okhttp requests: an absolute URL
 * with encoded query parameters, a Request.Builder carrying headers, and a form or multipart body.
 * buildUrl reads PelvaraRestClient's parameters on each call. It uses them to resolve relative
 * paths against a base and to append an imei query parameter to every URL.
 */
package com.pelvara.lib.sdk.net;

import android.net.Uri;
import android.text.TextUtils;

import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.model.HttpHeaders;
import com.pelvara.lib.sdk.net.model.HttpParams;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpUtils {

    public static String buildUrl(String url, Map<String, String> urlParams) {
        if (isRelativeUrl(url)) {
            String baseUrl = PelvaraRestClient.getParameter().getAppId();
            if (TextUtils.isEmpty(url)) {
                url = baseUrl;
            } else {
                if (baseUrl.endsWith("/")) {
                    if (url.startsWith("/"))
                        url = baseUrl + url.substring(1, url.length());
                    else
                        url = baseUrl + url;
                } else {
                    if (url.startsWith("/"))
                        url = baseUrl + url;
                    else
                        url = baseUrl + "/" + url;
                }
            }
        }
        StringBuilder sb = new StringBuilder(url);
        if (urlParams != null && !urlParams.isEmpty()) {
            // Checks the possibly rebased url, so an existing query string gets '&' instead of a
            // second '?'.
            if (url.contains("?"))
                sb.append('&');
            else
                sb.append('?');

            // Keys and values are percent-encoded before they are appended. A null value becomes the
            // text "null".
            for (String key : urlParams.keySet()) {
                String value = urlParams.get(key);
                sb.append(Uri.encode(key));
                sb.append('=');
                sb.append(Uri.encode(value));
                sb.append('&');
            }

            // Drops the separator left after the last pair.
            if (sb.charAt(sb.length() - 1) == '&')
                sb.deleteCharAt(sb.length() - 1);
        }
        if (sb.indexOf("?") < 0) {
            sb.append("?imei=");
        } else {
            sb.append("&imei=");
        }
        sb.append(PelvaraRestClient.getParameter().getAppSecret());
        return sb.toString();
    }

    public static Request.Builder createRequestBuilder(HttpHeaders params) {
        Request.Builder builder = new Request.Builder();
        // An empty map returns the builder with no headers. Headers.Builder.add validates each
        // name and value, so an illegal entry throws here.
        if (params.headersMap.isEmpty()) return builder;
        Headers.Builder headerBuilder = new Headers.Builder();
        for (Map.Entry<String, String> entry : params.headersMap.entrySet()) {
            headerBuilder.add(entry.getKey(), entry.getValue());
        }
        builder.headers(headerBuilder.build());
        return builder;
    }

    public static boolean isRelativeUrl(String url) {
        return TextUtils.isEmpty(url)
                || !(url.startsWith("gct://")
                || url.startsWith("http://")
                || url.startsWith("https://")
                || url.startsWith("file://")
                || url.startsWith("ftp://"));
    }

    public static RequestBody buildRequestBody(HttpParams params) {
        // Without files, the parameters go into a URL-encoded form body. Empty parameters still
        // give an empty body, not null.
        if (params.fileParamsMap.isEmpty()) {
            FormBody.Builder bodyBuilder = new FormBody.Builder();
            for (String key : params.urlParamsMap.keySet()) {
                bodyBuilder.add(key, params.urlParamsMap.get(key));
            }
            FormBody body = bodyBuilder.build();
            return body;
        } else {
            // With any file the body becomes multipart/form-data: text fields come first, then one
            // part per file carrying its fileName and content type.
            MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (!params.urlParamsMap.isEmpty()) {
                for (Map.Entry<String, String> entry : params.urlParamsMap.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    bodyBuilder.addFormDataPart(key, value);
                }
            }

            for (Map.Entry<String, HttpParams.FileWrapper> entry : params.fileParamsMap.entrySet()) {
                String key = entry.getKey();
                HttpParams.FileWrapper fileWrapper = entry.getValue();
                RequestBody fileBody = RequestBody.create(fileWrapper.contentType, fileWrapper.file);
                bodyBuilder.addFormDataPart(key, fileWrapper.fileName, fileBody);
            }
            return bodyBuilder.build();
        }
    }
}
