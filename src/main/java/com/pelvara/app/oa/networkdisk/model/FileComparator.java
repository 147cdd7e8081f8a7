/*
 * Pairs local files with remote net-disk files that have the same name. from compares each local
 * file with the cloud list and, for a local file that has a match, builds a FileEntity with the
 * first matching remote file; local files without a match are left out. The constructor is
 * private, so instances come only from from.
 */
package com.pelvara.app.oa.networkdisk.model;

import android.text.TextUtils;

import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.CollectionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 文件比对器
 */

public class FileComparator {

    List<FileEntity> files;

    private FileComparator() {
        files = new ArrayList<>();
    }

    public List<FileEntity> getFiles() {
        return files;
    }

    public static class FileEntity {
        NetDiskFileModel remoteFile;
        File localFile;

        public File getLocalFile() {
            return localFile;
        }
    }

    public static FileComparator from(List<File> localFiles, List<NetDiskFileModel> cloudFiles) {
        // A null argument is logged and gives a comparator whose list is empty, never null.
        if (localFiles == null || cloudFiles == null) {
            PelvaraLog.error(FileComparator.class, "IllegalArguments, empty list");
            return new FileComparator();
        }

        final int localSize = CollectionUtils.sizeOf((Collection) localFiles);
        FileComparator comparator = new FileComparator();
        List<FileEntity> sameNameFiles = new ArrayList<>();

        // Each local file is checked against every cloud file. For example, if two remote files
        // are both named a.txt, only the first is paired.
        for (int i = 0; i < localSize; i++) {
            FileEntity fileEntity = new FileEntity();

            File file = localFiles.get(i);

            boolean findSame = false;
            for (int j = 0; j < cloudFiles.size(); j++) {
                // TextUtils.equals compares names exactly, with case counting, and treats two
                // nulls as equal.
                if (TextUtils.equals(file.getName(), cloudFiles.get(j).name)) {
                    findSame = true;
                    fileEntity.localFile = file;
                    fileEntity.remoteFile = cloudFiles.get(j);
                    break;
                }
            }

            if (findSame) {
                sameNameFiles.add(fileEntity);
            }
        }

        comparator.files = sameNameFiles;

        return comparator;
    }
}
