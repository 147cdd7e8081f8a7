/*
 * Adds key, version, createAt, width and height strings to the shared file model;
 * QiniuFileTypeAdapter reads and writes it as JSON.
 */
package com.pelvara.app.oa.file.model;

import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

@JsonSerializable
public class QiniuFile extends CommonFileModel implements Serializable{

    private static final long serialVersionUID = 2494125533879460405L;
    public String key;
    public String version;
    public String createAt;
    public String width;
    public String height;

}
