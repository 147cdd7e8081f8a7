/*
 * Keeps the folders and files whose names clash, plus, for each integer option, the folders and
 * files placed under that option. The constructor copies the input lists into lists the holder
 * owns. The add…ToResult methods append to the list stored under an option, creating that list on
 * first use, and duplicatedSize counts the clashing items. FileInfoHolder pulls the name, length
 * and timestamp of the incoming and the existing item out of three kinds of entity, and
 * convertResult maps a list through a Converter.
 */
package com.pelvara.app.oa.networkdisk.model;

import android.util.SparseArray;

import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 重名处理
 */

public class DuplicateFileHolder<FOLDER, FILE> {

    public List<FOLDER> mDuplicateFolders;
    public List<FILE> mDuplicateFiles;
    /**
     * Keyed by option; each list grows across calls and is never replaced.
     */
    public SparseArray<List<FOLDER>> mDuplicateFolderResult;
    public SparseArray<List<FILE>> mDuplicateFileResult;

    /**
     * The holder keeps its own list instances. The inputs are added into them through
     * CollectionUtils.addAllNonNull rather than stored directly.
     */
    public DuplicateFileHolder(List<FOLDER> duplicateFolders, List<FILE> duplicateFiles) {
        mDuplicateFolders = new ArrayList<>();
        mDuplicateFiles = new ArrayList<>();
        mDuplicateFolderResult = new SparseArray<>();
        mDuplicateFileResult = new SparseArray<>();
        mDuplicateFolders.clear();
        mDuplicateFiles.clear();
        mDuplicateFolderResult.clear();
        mDuplicateFileResult.clear();

        CollectionUtils.addAllNonNull((Collection) mDuplicateFolders, (Collection) duplicateFolders);
        CollectionUtils.addAllNonNull((Collection) mDuplicateFiles, (Collection) duplicateFiles);
    }

    public void addFolderToResult(FOLDER folder, int option) {
        // SparseArray.get returns null for an option not yet seen, so a new list is created; when
        // one exists, put stores the same instance again. Example: adding folder a and then folder
        // b under option 1 leaves option 1 mapped to [a, b].
        List<FOLDER> list = mDuplicateFolderResult.get(option);
        if (list == null) list = new ArrayList<>();
        list.add(folder);
        mDuplicateFolderResult.put(option, list);
    }

    public void addFoldersToResult(List<FOLDER> folders, int option) {
        List<FOLDER> list = mDuplicateFolderResult.get(option);
        if (list == null) list = new ArrayList<>();
        // ArrayList.addAll throws NullPointerException on a null folders list, before anything is
        // stored.
        list.addAll(folders);
        mDuplicateFolderResult.put(option, list);
    }

    public void addFileToResult(FILE file, int option) {
        List<FILE> list = mDuplicateFileResult.get(option);
        if (list == null) list = new ArrayList<>();
        list.add(file);
        mDuplicateFileResult.put(option, list);
    }

    public void addFilesToResult(List<FILE> files, int option) {
        List<FILE> list = mDuplicateFileResult.get(option);
        if (list == null) list = new ArrayList<>();
        list.addAll(files);
        mDuplicateFileResult.put(option, list);
    }

    public int duplicatedSize() {
        // Sum of clashing folders and files: for example, 2 folders and 3 files give 5.
        return CollectionUtils.sizeOf((Collection) mDuplicateFolders) + CollectionUtils.sizeOf((Collection) mDuplicateFiles);
    }

    public static class FileInfoHolder {
        public String currentName;
        public String existName;
        public long currentLength;
        public long existLength;
        public String currentCreatedAt;
        public String existCreatedAt;

        public FileInfoHolder() {
        }

        /**
         * Types are checked in this order; a null or unrecognised object returns a holder with
         * null strings and zero lengths.
         */
        public static FileInfoHolder build(Object object) {
            FileInfoHolder holder = new FileInfoHolder();
            if (object instanceof CopyFilesResponseModel.FoldersEntity) {
                return holder.buildFrom((CopyFilesResponseModel.FoldersEntity) object);
            }
            if (object instanceof BaseFileOperationResponse.FilesEntity) {
                return holder.buildFrom((BaseFileOperationResponse.FilesEntity) object);
            }
            if (object instanceof FileComparator.FileEntity) {
                return holder.buildFrom((FileComparator.FileEntity) object);
            }
            return holder;
        }

        /**
         * Folder entities carry no length, so currentLength and existLength stay 0, and the
         * timestamps come from createdOrUpdatedAt.
         */
        private FileInfoHolder buildFrom(CopyFilesResponseModel.FoldersEntity entity) {
            currentName = entity.toMoveOrCopy.name;
            existName = entity.exist.name;
            currentCreatedAt = entity.toMoveOrCopy.createdOrUpdatedAt;
            existCreatedAt = entity.exist.createdOrUpdatedAt;
            return this;
        }

        private FileInfoHolder buildFrom(BaseFileOperationResponse.FilesEntity entity) {
            currentName = entity.toMoveOrCopy.name;
            existName = entity.exist.name;
            currentLength = entity.toMoveOrCopy.length;
            existLength = entity.exist.length;
            currentCreatedAt = entity.toMoveOrCopy.createdAt;
            existCreatedAt = entity.exist.createdAt;
            return this;
        }

        /**
         * currentCreatedAt is the local file's last-modified time in epoch milliseconds turned
         * into a string, while existCreatedAt is the remote string as given, so the two need not
         * share a format.
         */
        private FileInfoHolder buildFrom(FileComparator.FileEntity entity) {
            currentName = entity.localFile.getName();
            existName = entity.remoteFile.name;
            currentLength = entity.localFile.length();
            existLength = StringUtils.toLong(entity.remoteFile.length);
            currentCreatedAt = String.valueOf(entity.localFile.lastModified());
            existCreatedAt = entity.remoteFile.createdAt;
            return this;
        }
    }

    public interface Converter<RESULT, FILE> {
        RESULT convert(FILE file);
    }

    /**
     * A null list gives an empty list, and a converter result of null is dropped. For example, [a,
     * b, c] where b converts to null gives [A, C].
     */
    public static <R, F> List<R> convertResult(List<F> list, Converter<R, F> converter) {
        List<R> result = new ArrayList<>();
        if (list == null) return result;

        for (F file : list) {
            R r = converter.convert(file);
            if (r != null) {
                result.add(r);
            }
        }
        return result;
    }

}
