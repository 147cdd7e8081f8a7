/*
 * Entry point for the file picker. All three launch methods go through launchWithKey, which starts
 * FileExplorerActivity with optional preselected files, an optional event key and a maximum count;
 * plain launch passes no limit. getSelectedFiles reads the "fileList" extra from the returned
 * Intent.
 */
package com.lanritor.fileexplorer;

import android.content.Context;
import android.content.Intent;

import com.lanritor.file.model.CommonFileModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件浏览组件启动入口
 *
 */

public class FileExplorer {
    public static class RequestCode {
    }

    public static class ResultCode {
    }

    public static class Mode {
    }

    public static void launch(Context context) {
        launchWithKey(context, null, null, Integer.MAX_VALUE);
    }

    public static void launchWithSelection(Context context, List<CommonFileModel> fileModels, int maxCount) {
        launchWithKey(context, fileModels, null, maxCount);
    }

    public static void launchWithKey(Context context, List<CommonFileModel> fileModels, String eventKey, int maxCount) {
        FileExplorerActivity.startFileExplorer(context, fileModels, eventKey, maxCount, 1);
    }

    /**
     * 获取选取到的文件
     *
     * @param intent 返回结果的Intent
     */

    public static List<CommonFileModel> getSelectedFiles(Intent intent) {
        Serializable serializableExtra = intent.getSerializableExtra("fileList");
        List<CommonFileModel> selectedFiles = new ArrayList<>();
        // A missing or non-list extra gives an empty list, never null, and entries that are not
        // CommonFileModel are dropped.
        if (serializableExtra instanceof List) {
            for (Object object : (List<?>) serializableExtra) {
                if (object instanceof CommonFileModel) {
                    selectedFiles.add((CommonFileModel) object);
                }
            }
        }
        return selectedFiles;
    }
}
