package com.pelvara.app.oa.networkdisk.model;

import com.lanritor.gson.JsonSerializable;

/**
 * The answer of saving files into the disk: hasDuplicate "1" when names clash (the clashing
 * files listed), "0" when saved, with the folder they were saved into.
 */
@JsonSerializable
public class UploadFilesResponseModel extends BaseFileOperationResponse {
    public FolderModel newFolder;
}
