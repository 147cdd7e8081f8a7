package com.pelvara.app.oa.networkdisk.model;

import com.lanritor.contact.UserMeta;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.List;

/**
 * A recent file: the file, the record that carried it (carrierId, carrierType: chat, share,
 * report...), when and by whom it was sent, whether by the user ("0") or to the user, the reply
 * text and the people it went to.
 */
@JsonSerializable
public class RecentFileModel implements Serializable {
    public String id;
    public String carrierId;
    public String carrierType;
    public String createdAt;
    public UserMeta createdByIdInfo;
    /** "0" sent by the current user. */
    public String createdByMe;
    public String commentUsername;
    public List<ScopeItem> scopeList;
    public NDRecentFileMetaDataDTO fileMetaDataDTO;
}
