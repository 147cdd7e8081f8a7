package com.pelvara.app.oa.search;

public class SearchConsts {
    /**
     * Index 0 is an empty entry, so the named types occupy indices 1 to 6.
     */
    public static final String[] docTypes = new String[]{
            "",
            "doc",//文档
            "image",//图片
            "audio",//音频
            "video",//视频
            "archived",//压缩包
            "other"//其他
    };
}
