package com.pelvara.app.oa.networkdisk.model;

import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.JsonSerializable;

import java.util.Set;

/**
 * A file of the network disk: the common file fields plus the folder it lies in, who put it there,
 * how often it was previewed and downloaded, and what the current user may do with it (indexes of
 * {@link Access}).
 */
@JsonSerializable
public class NetDiskFileModel extends CommonFileModel {

    private static final long serialVersionUID = 4410371852209964736L;

    public String folderId;
    public UserMeta creatorIdInfo;
    public Integer previewTimes;
    public Integer downloadTimes;
    public Set<Integer> currentUserAuthorities;

    /** The current user has this right on the file; no rights known means none. */
    public boolean hasAccess(Access access) {
        return currentUserAuthorities != null && access != null && currentUserAuthorities.contains(access.getIndex());
    }

    /** The file may be previewed but not downloaded. */
    public boolean hasOnlyPreviewAccess() {
        return hasAccess(Access.PREVIEW) && !hasAccess(Access.DOWNLOAD);
    }
}
