/*
 * A folder node in the net-disk tree, holding its own metadata, permission sets, child folders and
 * files. hasAccess checks an access index against currentUserAuthorities. initChildren replaces
 * null lists with empty ones and writes the folder's id into each direct child's parentId and each
 * file's folderId. emptyInstance gives a folder whose collections are all non-null.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.lanritor.contact.UserMeta;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@JsonSerializable
public class FolderModel implements Serializable {
    public String id;
    public String name;
    public List<AuthorityGroup> authorityGroups;
    public List<Integer> access;
    /**
     * Holds indexes that hasAccess compares with Access.getIndex().
     */
    public Set<Integer> currentUserAuthorities;
    public String type;
    public int level;
    public List<NetDiskFileModel> fileMetaDataDTOs;
    public List<FolderModel> children;
    public String parentId;
    public UserMeta creatorIdInfo;
    public String createdOrUpdatedAt;
    public String parentName;
    public boolean topMarked;//文件夹置顶标识
    public boolean isProjectFolderRoot;//项目文件夹根标识
    public int total; //文件数量

    /**
     * A null or empty set gives false and logs its size. Otherwise the result is membership: for
     * the set {1, 3}, index 3 gives true and index 2 gives false.
     */
    public boolean hasAccess(Access accessRights) {
        if (currentUserAuthorities == null || currentUserAuthorities.isEmpty()) {
            PelvaraLog.debug("netdisk", "authorities: %d", CollectionUtils.sizeOf(currentUserAuthorities));
            return false;
        }

        PelvaraLog.debug("netdisk", "authorities: " + currentUserAuthorities.toString());
        int pos = accessRights.getIndex();
        return currentUserAuthorities.contains(pos);
    }

    /**
     * Works on one level only, so grandchildren keep whatever parentId and folderId they already
     * had.
     */
    public static void initChildren(FolderModel folderModel) {
        if (folderModel.children == null) {
            folderModel.children = new ArrayList<>();
        }
        if (folderModel.fileMetaDataDTOs == null) {
            folderModel.fileMetaDataDTOs = new ArrayList<>();
        }
        // children is reassigned before the loop because the loop dereferences each entry without
        // a null check.
        folderModel.children = CollectionUtils.copyWithoutNulls(folderModel.children);
        // The null check guards against copyWithoutNulls returning null.
        for (int i = 0; folderModel.children != null && i < folderModel.children.size(); i++) {
            FolderModel subItem = folderModel.children.get(i);
            subItem.parentId = folderModel.id;
        }
        // Every file gets this folder's id: with id "f1" and two files, both folderId values
        // become "f1".
        for (int i = 0; i < folderModel.fileMetaDataDTOs.size(); i++) {
            NetDiskFileModel subItem = folderModel.fileMetaDataDTOs.get(i);
            subItem.folderId = folderModel.id;
        }
    }

    /**
     * id, name and the other scalar fields keep their defaults; only the collection fields are
     * set, to empty instances.
     */
    public static FolderModel emptyInstance() {
        FolderModel model = new FolderModel();
        model.authorityGroups = new ArrayList<>();
        model.access = new ArrayList<>();
        model.currentUserAuthorities = new HashSet<>();
        model.fileMetaDataDTOs = new ArrayList<>();
        model.children = new ArrayList<>();
        return model;
    }

    @Override
    public String toString() {
        return "FolderModel{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", authorityGroups=" + authorityGroups +
                ", access=" + access +
                ", currentUserAuthorities=" + currentUserAuthorities +
                ", type='" + type + '\'' +
                ", level=" + level +
                ", fileMetaDataDTOs=" + fileMetaDataDTOs +
                ", children=" + children +
                ", parentId='" + parentId + '\'' +
                ", creatorIdInfo=" + creatorIdInfo +
                ", createdOrUpdatedAt='" + createdOrUpdatedAt + '\'' +
                ", parentName='" + parentName + '\'' +
                '}';
    }
}
