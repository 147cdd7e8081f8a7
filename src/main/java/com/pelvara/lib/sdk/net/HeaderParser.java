/*
 * Builds cache entries from okhttp response headers and adds conditional request headers from a
 * cached entry. createCacheEntity decides, only for CacheMode.DEFAULT, whether a response may be
 * cached and when it expires; it returns null to mean no caching. It then copies every response
 * header into the entry. applyCacheHeaders later reads those stored headers back to add
 * If-None-Match and If-Modified-Since to a new request.
 */
package com.pelvara.lib.sdk.net;

import android.text.TextUtils;

import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.cache.CacheEntity;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.model.HttpHeaders;
import com.pelvara.lib.sdk.net.request.BaseRequest;

import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;

import okhttp3.Headers;

public class HeaderParser {
    /**
     * create cache entity , 缓存的创建规则如下
     * <p>
     * CacheMode.DEFAULT 时根据响应头计算本地过期时间：
     * 没有 Cache-Control（含 Pragma）且 Expires 不大于 0 时不缓存；
     * Cache-Control 含 no-cache、no-store 或 max-age 不大于 0 时不缓存；
     * 有 max-age 时过期时间为 Date（缺省为当前时间）加 max-age 秒，否则取 Expires（小于 0 时取 0）。
     * 其他模式时过期时间为当前时间。
     */
    public static <T> CacheEntity<T> createCacheEntity(Headers responseHeaders, T rawData, CacheMode cacheMode, String key) {
        long localExpire = -1;
        if (cacheMode == CacheMode.DEFAULT) {
            long now = System.currentTimeMillis();

            long lastModified = HttpHeaders.getDate(responseHeaders.get("Date"));
            long expires = HttpHeaders.getExpiration(responseHeaders.get("Expires"));
            String cacheControl = HttpHeaders.getCacheControl(responseHeaders.get("Cache-Control"), responseHeaders.get("Pragma"));

            if (TextUtils.isEmpty(cacheControl) && expires <= 0) {
                //没有可用的缓存相关头信息，不缓存
                return null;
            }
            long maxAge = -1;
            /**
             * 值为 no-cache 或 no-store 时不缓存
             * 值为 max-age 时，大于 0 则据此计算缓存的过期时间，否则不缓存
             */
            if (!TextUtils.isEmpty(cacheControl)) {
                StringTokenizer tokens = new StringTokenizer(cacheControl, ",");
                while (tokens.hasMoreTokens()) {
                    // Directives are lowercased with the default locale, so "Max-Age=60" and
                    // "NO-STORE" also match.
                    String str = tokens.nextToken().trim().toLowerCase(Locale.getDefault());
                    if ("no-cache".equals(str) || "no-store".equals(str)) {
                        return null;
                    } else if (str.startsWith("max-age=")) {
                        try {
                            // substring(8) skips "max-age=". A non-numeric value such as
                            // "max-age=abc" leaves maxAge at -1 and is logged only when the client
                            // debug flag is set, so expiry then falls back to Expires.
                            maxAge = Long.parseLong(str.substring(8));
                            if (maxAge <= 0) return null;
                        } catch (Exception e) {
                            if (PelvaraRestClient.debug) {
                                PelvaraLog.error("NET_LOG", "createCacheEntity", e);
                            }
                        }
                    }
                }
            }

            /**若在header中存在 max-age, 则按照 max-age 的规则计算缓存时间 */
            if (maxAge > 0) {
                // E.g. a Date of 1,000,000 ms with max-age=60 gives 1,060,000. Without a positive
                // Date, the current time is the base.
                localExpire =
                        (lastModified <= 0 ? now : lastModified) + maxAge * 1000;
            } else if (expires >= 0) {
                localExpire = expires;
            } else {
                // Reached when Cache-Control has no usable max-age and Expires is negative, giving
                // an expiry of 0.
                localExpire = 0;
            }
        } else {
            localExpire = System.currentTimeMillis();
        }
        HttpHeaders headers = new HttpHeaders();
        Set<String> names = responseHeaders.names();
        for (String name : names) {
            // okhttp's Headers.get returns the last value for a name, so a repeated header keeps
            // only its last value.
            headers.put(name, responseHeaders.get(name));
        }

        CacheEntity<T> cacheEntity = new CacheEntity<T>();
        cacheEntity.setKey(key);
        cacheEntity.setData(rawData);
        cacheEntity.setLocalExpire(localExpire);
        cacheEntity.setResponseHeaders(headers);
        return cacheEntity;
    }

    /**
     * apply cache header
     */
    @SuppressWarnings("unchecked")
    public static <T> void applyCacheHeaders(BaseRequest request, CacheEntity<T> cache, CacheMode cacheMode) {

        // Conditional headers are added only in DEFAULT mode with a cached entry, which is the
        // only mode in which createCacheEntity computes an expiry from headers.
        if (cache != null && cacheMode == CacheMode.DEFAULT) {
            HttpHeaders headers = cache.getResponseHeaders();
            if (headers != null) {
                // 根据缓存的 ETag 和 Last-Modified 添加条件请求头
                String eTag = headers.get("ETag");

                if (eTag != null) request.addHeader("If-None-Match", eTag);
                long lastModified = HttpHeaders.getLastModified(headers.get("Last-Modified"));
                // Only a positive time is sent back, re-formatted as a GMT date string.
                if (lastModified > 0)
                    request.addHeader("If-Modified-Since", HttpHeaders.formatMillisToGMT(lastModified));
            }
        }
    }
}
