package com.pelvara.lib.sdk.net.model;

import java.io.File;
import java.io.Serializable;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;

/**
 * <p>描述：请求参数的包装类，文本参数与文件参数分开存放</p>
 * Text params go into the URL query (GET) or the form body; files make the body multipart. A key put
 * again replaces the earlier value; insertion order is kept.
 */
public class HttpParams implements Serializable {

    private static final long serialVersionUID = 7369819159227055048L;

    public static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");

    /** 普通的键值对参数 */
    public LinkedHashMap<String, String> urlParamsMap = new LinkedHashMap<>();

    /** 文件的键值对参数 */
    public LinkedHashMap<String, FileWrapper> fileParamsMap = new LinkedHashMap<>();

    public HttpParams() {
    }

    /**
     * Copies the text and file params of another set; null is ignored.
     */
    public void put(HttpParams params) {
        if (params == null) return;
        urlParamsMap.putAll(params.urlParamsMap);
        fileParamsMap.putAll(params.fileParamsMap);
    }

    /**
     * Adds every entry of the map as a text param; a null map is ignored.
     */
    public void put(Map<String, String> params) {
        if (params == null || params.isEmpty()) return;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    public void put(String key, String value) {
        if (key == null) return;
        urlParamsMap.put(key, value);
    }

    /**
     * Adds a file param, sent under the file's own name with a content type guessed from that name.
     */
    public void put(String key, File file) {
        if (key == null || file == null) return;
        put(key, file, file.getName());
    }

    public void put(String key, File file, String fileName) {
        put(key, file, fileName, guessMimeType(fileName));
    }

    public void put(String key, File file, String fileName, MediaType contentType) {
        if (key == null || file == null) return;
        fileParamsMap.put(key, new FileWrapper(file, fileName, contentType));
    }

    private static MediaType guessMimeType(String fileName) {
        if (fileName == null) return MEDIA_TYPE_STREAM;
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentType = fileNameMap.getContentTypeFor(fileName.replace("#", ""));
        if (contentType == null) return MEDIA_TYPE_STREAM;
        MediaType type = MediaType.parse(contentType);
        return type == null ? MEDIA_TYPE_STREAM : type;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> entry : urlParamsMap.entrySet()) {
            if (result.length() > 0) result.append('&');
            result.append(entry.getKey()).append('=').append(entry.getValue());
        }
        for (Map.Entry<String, FileWrapper> entry : fileParamsMap.entrySet()) {
            if (result.length() > 0) result.append('&');
            result.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return result.toString();
    }

    /**
     * 文件类型的包装类
     */
    public static class FileWrapper implements Serializable {
        private static final long serialVersionUID = -2356139899636767776L;

        public File file;
        public String fileName;
        public transient MediaType contentType;
        public long fileSize;

        public FileWrapper(File file, String fileName, MediaType contentType) {
            this.file = file;
            this.fileName = fileName;
            this.contentType = contentType;
            this.fileSize = file.length();
        }

        @Override
        public String toString() {
            return "FileWrapper{file=" + file + ", fileName=" + fileName + ", contentType=" + contentType
                    + ", fileSize=" + fileSize + "}";
        }
    }
}
