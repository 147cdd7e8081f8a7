/*
 * Plain holder for a move or copy request. Each setter stores the value as given, lists included,
 * so changes made to a list after it is set show in the request. Fields that are never set stay
 * null.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.List;

/**
 * Body of a move or copy: the folders and files to move, from which folder to which.
 */
@JsonSerializable
public class FolderMoveParameter implements Serializable {
    private List<String> folderIds;
    /**
     * Files are carried as IdMeta items, while folders are carried only by their ids.
     */
    private List<IdMeta> files;
    private String from;
    private String to;

    public List<String> getFolderIds() {
        return folderIds;
    }

    public void setFolderIds(List<String> folderIds) {
        this.folderIds = folderIds;
    }

    public List<IdMeta> getFiles() {
        return files;
    }

    public void setFiles(List<IdMeta> files) {
        this.files = files;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }
}
