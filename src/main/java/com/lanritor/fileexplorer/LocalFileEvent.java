/*
 * Pairs a directory path with the CommonFileModel list for it; both are set once in the
 * constructor, have no setters, and the getters return the same list reference that was passed in.
 */
package com.lanritor.fileexplorer;

import com.lanritor.file.model.CommonFileModel;

import java.util.List;

public class LocalFileEvent {
    private String                  path;
    private List<CommonFileModel>   files;

    public LocalFileEvent(String path, List<CommonFileModel> files) {
        this.path   = path;
        this.files  = files;
    }

    public String getPath() {
        return path;
    }

    public List<CommonFileModel> getFiles() {
        return files;
    }
}
