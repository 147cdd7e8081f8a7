package com.pelvara.app.oa.networkdisk.model;

import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.JsonSerializable;

/**
 * The file of a recent-files entry, with the id of the record (chat message, share...) that
 * carried it.
 */
@JsonSerializable
public class NDRecentFileMetaDataDTO extends CommonFileModel {

    private static final long serialVersionUID = -3379254617262906151L;

    public String carrierId;
}
