package com.pelvara.app.oa.file.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

/**
 * The answer of "files/qiniu/token": the key the file is stored under, the upload token, and the
 * server's time of the request (milliseconds), which the outdoor water mark prints.
 */
@JsonSerializable
public class QiniuFileToken implements Serializable {
    public String key;
    public String uptoken;
    public long createdAt;
}
