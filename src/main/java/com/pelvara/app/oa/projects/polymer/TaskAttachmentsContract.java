/*
 * Declares the view and presenter pair for task attachments, with images carried as String arrays
 * and other files as CommonFileModel lists. Presenter loads and adds attachments by task id and
 * returns what it holds, while View receives the images, files and counts.
 */
package com.pelvara.app.oa.projects.polymer;

import android.support.annotation.NonNull;

import com.pelvara.app.oa.projects.BasePresenter;
import com.pelvara.app.oa.projects.BaseView;
import com.lanritor.file.model.CommonFileModel;

import java.util.List;

public interface TaskAttachmentsContract {
    interface View extends BaseView<Presenter> {
        void setImages(String[] images);

        void setFiles(List<CommonFileModel> files);

        void showAddFileBtn(int count);

        void showEmpty(int count);
    }

    interface Presenter extends BasePresenter {
        void loadAttachments(@NonNull String taskId);

        void addFile(@NonNull String taskId, CommonFileModel file);

        void addFiles(@NonNull String taskId, List<CommonFileModel> files);

        void addImages(@NonNull String taskId, String[] images);

        String[] getImages();

        List<CommonFileModel> getFiles();

        int getFileCount();
    }
}
