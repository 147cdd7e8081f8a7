/*
 * Keeps a selection of files keyed by local path, stored as CommonFileModel entries in a list with
 * a size cap. Paths coming in are turned into file URLs with FileUtils.toFileUrl (for lookups) or
 * into models with CommonFileModel.fromLocalPath (for adding). The list and the cap come only from
 * Builder, so the list must be set before contains, add or remove run. check() is how callers
 * learn whether there is room for one more entry.
 */
package com.lanritor.fileexplorer;

import android.text.TextUtils;

import com.pelvara.lib.sdk.utils.FileUtils;
import com.lanritor.file.model.CommonFileModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

class FileSelectionInfo implements ISelectionInfo<String>, Serializable {
    int             maxCount;
    List<Object>    filesSelected;

    private FileSelectionInfo(Builder builder) {
        maxCount        = builder.maxCount;
        filesSelected   = builder.files;
    }

    static Builder newBuilder() {
        return new Builder();
    }

    public boolean contains(String path) {
        // Matching is done on the URL form of the path against each model's url; list entries that
        // are not CommonFileModel are skipped.
        String fileUrl = FileUtils.toFileUrl(path);
        for (Object file : filesSelected) {
            if (file instanceof CommonFileModel) {
                if (TextUtils.equals(((CommonFileModel) file).url, fileUrl)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void add(String path) {
        // No duplicate or cap check happens here, so callers need check() first to keep the list
        // within maxCount.
        filesSelected.add(CommonFileModel.fromLocalPath(path));
    }

    public void remove(String path) {
        String fileUrl = FileUtils.toFileUrl(path);
        // Matches are collected first and removed afterwards, because removing inside the for-each
        // loop would throw ConcurrentModificationException; every entry with an equal url is
        // removed, duplicates included.
        List<CommonFileModel> commonFileList = new ArrayList<>();
        for (Object file : filesSelected) {
            if (file instanceof CommonFileModel) {
                if (TextUtils.equals(((CommonFileModel) file).url, fileUrl)) {
                    commonFileList.add(((CommonFileModel) file));
                }
            }
        }
        filesSelected.removeAll(commonFileList);
    }

    public Object map(String path) {
        return CommonFileModel.fromLocalPath(path);
    }

    public String demap(Object file) {
        // Anything that is not a CommonFileModel, null included, maps to an empty string.
        String result = "";
        if (file instanceof CommonFileModel) {
            result = ((CommonFileModel) file).url;
        }
        return result;
    }

    boolean check() {
        // True only while there is room for one more; with maxCount 9 and 9 selected it returns
        // false, and a null list also gives false.
        return filesSelected != null && (filesSelected.size() < maxCount);
    }

    static FileSelectionInfo newEmptyInstance() {
        // The cap is read from the static FileExplorerActivity.maxCount at call time, so a change
        // to it affects later instances only.
        return FileSelectionInfo.newBuilder()
                .setFiles(new ArrayList<Object>())
                .setMaxCount(FileExplorerActivity.maxCount).build();
    }

    public static final class Builder {
        private int         maxCount;
        private List<Object>files;

        private Builder() {}

        Builder     setMaxCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        Builder     setFiles(List<Object> files) {
            this.files = files;
            return this;
        }

        public FileSelectionInfo    build() {
            return new FileSelectionInfo(this);
        }
    }
}
