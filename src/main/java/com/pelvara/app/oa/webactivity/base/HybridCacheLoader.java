/*
 * Overrides only fetchResource, so checkUpdate's downloads of ordinary resources take the
 * temp-file path below, while manifests, interception and everything else behave as in
 * CacheLoader.
 */
package com.pelvara.app.oa.webactivity.base;

import android.content.Context;

import java.io.File;

/**
 * 下载资源文件时先写入临时文件，成功后再替换原文件
 */
public class HybridCacheLoader extends CacheLoader {

    public HybridCacheLoader(final Context context, final String baseUrl, final String configName) {
        super(context, baseUrl, configName);
    }

    @Override
    public boolean fetchResource(String url) {
        final File res = new File(toLocalPath(url));
        if (res.isDirectory()) {
            return false;
        }
        File parentDir = res.getParentFile();
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }

        // 当资源文件存在时，不删除，而是下载到临时文件，成功之后才进行覆盖
        File tempRes = new File(res.getAbsolutePath() + ".temp");
        log("fetchRes: ", url, " --> ", res.getAbsolutePath());
        download(url, tempRes);
        boolean resouces = false;
        // download removes the temp file when copying throws, so a failed download normally leaves
        // nothing to rename; renameTo moves a finished copy onto res, and a false result is
        // reported as failure while the old file stays.
        if (tempRes.exists()) {
            if (tempRes.renameTo(res)){
                resouces = true;
            }
        }
        return resouces;
    }

}
