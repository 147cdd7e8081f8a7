/*
 * Describes one file to download: source URL, file name, target directory, optional request
 * headers and expected size, plus an id and a key. The chainable setters return the same instance.
 * The save path is the target directory joined with the name, with SDCardUtils.downloadFileDir
 * used when no directory is set.
 */
package com.pelvara.app.oa.file.model;

import com.lanritor.file.utils.SDCardUtils;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DownloadFile implements Serializable {
    private String url;

    private String name;

    private String targetDir;

    private Map<String, String> header;

    private long size;

    private String id;

    //七牛key
    private String key;

    /**
     * Each shorter constructor forwards to the five-argument one, passing null for the missing
     * name, directory or headers and 0 for the size.
     */
    public DownloadFile(String url) {
        this(url, null);
    }

    public DownloadFile(String url, String fileName) {
        this(url, fileName, null);
    }

    public DownloadFile(String url, String fileName, String targetDir) {
        this(url, fileName, targetDir, 0);
    }

    public DownloadFile(String url, String fileName, String targetDir, long size) {
        this(url, fileName, targetDir, size, null);
    }

    public DownloadFile(String url, String fileName, String
            targetDir, long size, Map<String, String> header) {
        this.url = url;
        this.name = fileName == null ? url.substring(url.lastIndexOf('/')) : fileName;
        this.targetDir = targetDir == null ? SDCardUtils.downloadFileDir : targetDir;
        this.size = size;
        this.header = header;
    }

    public String getTargetDir() {
        // setTargetDir can store null after construction, so the default directory is applied
        // again here.
        if (targetDir == null) {
            return SDCardUtils.downloadFileDir;
        }
        return targetDir;
    }

    /**
     * 文件保存路径
     */
    public String getPath() {
        File file = new File(getTargetDir(), name);
        return file.getAbsolutePath();
    }

    public DownloadFile setTargetDir(String targetDir) {
        this.targetDir = targetDir;
        return this;
    }

    public String getName() {
        return name;
    }

    public DownloadFile setName(String name) {
        this.name = name;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public DownloadFile setUrl(String url) {
        this.url = url;
        return this;
    }

    public Map<String, String> getHeader() {
        // A missing header map yields a new empty map on each call, so entries put into it are not
        // kept.
        if (header == null) {
            return new HashMap<>();
        } else {
            return header;
        }
    }

    public DownloadFile setHeader(HashMap<String, String> header) {
        this.header = header;
        return this;
    }

    public DownloadFile setSize(long size) {
        this.size = size;
        return this;
    }

    public long getSize() {
        return size;
    }

    public DownloadFile setId(String id) {
        this.id = id;
        return this;
    }

    public String getId() {
        return id;
    }

    public DownloadFile setKey(String key) {
        this.key = key;
        return this;
    }

    public String getKey() {
        return key;
    }

}
