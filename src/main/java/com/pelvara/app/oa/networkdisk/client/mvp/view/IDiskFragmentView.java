/*
 * Callbacks for the main disk file list: folder state, details and additions, list contents and
 * refresh, results of delete, move and copy, network errors, local file lists and chosen files.
 * Each response type is handed over as the caller got it, so parsing stays out of the view.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.view;

import com.pelvara.app.oa.networkdisk.model.BaseFileOperationResponse;
import com.pelvara.app.oa.networkdisk.model.CopyFilesResponseModel;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;
import com.lanritor.file.model.CommonFileModel;

import java.io.File;
import java.util.List;

public interface IDiskFragmentView extends BaseView {
    void showFolderState(FolderModel data, boolean doOrNot);

    void showFolderUpdate(FolderModel data);

    void showFolderDetail(FolderModel detailData);

    void showFolderAdded(FolderModel folderModel);

    /**
     * size is passed apart from items, so implementers should not assume it equals items.size().
     */
    void showItems(List<Object> items, int size);

    void refreshList();

    void onRefreshComplete();

    void onDataEmpty();

    void showDeleteResult(CopyFilesResponseModel deleteResponseModel);

    void showMoveResult(CopyFilesResponseModel moveResponseModel);

    /**
     * Copy has a separate failure callback next to showCopyResult; both take the same response
     * type.
     */
    void showCopyFailure(CopyFilesResponseModel copyResponseModel);

    void showCopyResult(CopyFilesResponseModel copyResponseModel);

    void onNetworkError();

    void showFolderInfo(FolderModel folderModel);

    void showFolder(FolderModel folderModel);

    void clearList();

    void showFileList(List<CommonFileModel> commonFileModelList);

    void showOperationResult(BaseFileOperationResponse response);

    void showSelectedFiles(List<File> fileList, List<File> fileNameList, List<NetDiskFileModel> netDiskFileModelList, int startIndex);
}
