/*
 * JSON body fields for renaming a file inside a folder.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.lanritor.gson.JsonSerializable;

@JsonSerializable
public class FileRenameParameter {
    public String folderId;
    public IdMeta fileId;
    public String newFileName;
}
