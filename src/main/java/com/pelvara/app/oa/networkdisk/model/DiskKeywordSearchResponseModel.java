/*
 * Search result holding two lists, folders and file metadata, both null until filled. The class
 * implements Serializable.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.List;

@JsonSerializable
public class DiskKeywordSearchResponseModel implements Serializable {
    public List<FolderModel> folders;
    public List<NetDiskFileModel> fileMetaDataDTOs;
}
