package com.pelvara.app.oa.networkdisk.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

/**
 * Body of "onlinedisk/putDownloadUser", which counts a download: the file, whether it is an
 * editable document, and who downloaded it.
 */
@JsonSerializable
public class PutDownloadUserParam implements Serializable {
    public String id;
    public boolean editable;
    public String userId;
}
