/*
 * Keeps the relative paths of the four editor list requests in a nested constants class, which
 * implementing classes such as GraphiteEditorNetHelperImpl reach as plain Urls.
 */
package com.pelvara.app.oa.graphite.data;

public interface GraphiteEditorNetHelper {

    public final class Urls {
        //获取列表
        public static final String URL_FETCH_LIST = "api/v2/editor/createdAndShared";
        //获取最近
        public static final String URL_FETCH_RECENT = "api/v2/editor/recent";
        //获取我创建的
        public static final String URL_FETCH_MINE = "api/v2/editor/created";
        //获取与我共享的
        public static final String URL_FETCH_SHARED = "api/v2/editor/shared";
    }


}
