/*
 * Turns a URL into a local cache file path built from the URL's host and path.
 */
package com.pelvara.app.oa.webactivity.base;

import android.net.Uri;

import com.pelvara.lib.sdk.utils.App;

public class CacheUtil {

    /**
     * 本地缓存的路径，位于 FilesDir 下，会随着程序卸载而删除
     */
    public static String getCachePath(String url) {
        Uri u = Uri.parse(url);
        return App.application.getFilesDir().getAbsolutePath() +
                "/_cache/" + u.getHost() + u.getPath();
    }

}
