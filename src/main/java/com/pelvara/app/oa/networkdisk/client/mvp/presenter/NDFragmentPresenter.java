/*
 * Connects the disk fragment view with NDFragmentModel. The model is built from the view itself,
 * so the view must be a support Fragment. Request methods pass their arguments to one model method
 * each, most with this presenter as the callback target. The show methods pass model results to
 * one view method each.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

import android.support.v4.app.Fragment;

import com.pelvara.app.oa.networkdisk.client.mvp.BasePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.model.NDFragmentModel;
import com.pelvara.app.oa.networkdisk.client.mvp.view.IDiskFragmentView;
import com.pelvara.app.oa.networkdisk.client.ui.disk.upload.UploadFileWrapper;
import com.pelvara.app.oa.networkdisk.model.BaseFileOperationResponse;
import com.pelvara.app.oa.networkdisk.model.CopyFilesResponseModel;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;
import com.lanritor.file.model.CommonFileModel;

import java.io.File;
import java.util.List;

public class NDFragmentPresenter extends BasePresenter<IDiskFragmentView> implements INDFragmentPresenter {

    private NDFragmentModel model;
    private IDiskFragmentView view;

    public NDFragmentPresenter(IDiskFragmentView view) {
        this.view = view;
        // The cast needs the view to be a support Fragment; any other view throws
        // ClassCastException here.
        this.model = new NDFragmentModel((Fragment) this.view);
    }

    public void loadByIndex(int index) {
        // What the index selects is decided by the model's dispatchAction.
        model.dispatchAction(index, this);
    }

    public void loadFolder(boolean show, FolderModel folder, int index, int page, int size) {

        // The argument order changes: the presenter goes before page and size in the model call.
        model.loadFolder(show, folder, index, this, page, size);
    }

    public void loadFolderContents(List<FolderModel> folders, List<CommonFileModel> files, Object folder) {
        // Runs the model's copyFiles with these folders, files and target.
        model.copyFiles(folders, files, folder, this);
    }

    public void loadFolderContentsAt(List<FolderModel> folders, List<CommonFileModel> files, Object folder, int index) {
        // Runs copyFilesOptional, which also takes an index.
        model.copyFilesOptional(folders, files, folder, index, this);
    }

    public void copyFiles(List<FolderModel> folderModels, List<CommonFileModel> models, Object target) {
        // Runs the model's moveFiles with these folders, files and target.
        model.moveFiles(folderModels, models, target, this);
    }

    public void copyFilesAt(List<FolderModel> folderModels, List<CommonFileModel> models, Object target, int index) {
        // Runs the model's moveFilesOptional, which also takes an index.
        model.moveFilesOptional(folderModels, models, target, index, this);
    }

    public void moveItem(Object folderModel) {
        // Runs the model's deleteFiles on the given object.
        model.deleteFiles(folderModel, this);
    }

    public void deleteItem(Object folderModel) {
        // Runs the model's deleteFolder on the given object.
        model.deleteFolder(folderModel, this);
    }

    public void loadFolderByName(List<FolderModel> folderModels, List<CommonFileModel> models, String originName, Object folder) {
        // Runs the model's checkDuplicateUpload, where the folder comes before originName.
        model.checkDuplicateUpload(folderModels, models, folder, originName, this);
    }

    public void loadPathItems(List<String> path, int upload, String folderId) {
        // Runs the model's uploadFiles with the paths, the upload value and the folder id.
        model.uploadFiles(path, upload, folderId, this);
    }

    public void loadFolderAt(int index, FolderModel folderModel) {
        // Runs the model's handleItemAction with the index and folder.
        model.handleItemAction(index, folderModel, this);
    }

    //更新UI相关

    public void showFolderList() {
        view.refreshList();
    }

    public void showEmptyView() {
        // Calls the view's onRefreshComplete.
        view.onRefreshComplete();
    }

    public void showLoadingView() {
        // Calls the view's onDataEmpty.
        view.onDataEmpty();
    }

    public void showItemList(List<Object> folders, int index) {
        // The index reaches the view's showItems unchanged.
        view.showItems(folders, index);
    }

    public void showFolder(FolderModel model) {
        view.showFolder(model);
    }

    public void showFolderUpdate(FolderModel model) {
        // Calls the view's showFolderInfo.
        view.showFolderInfo(model);
    }

    public void showCopyResult(CopyFilesResponseModel responseModel) {
        view.showCopyResult(responseModel);
    }

    public void showCopyFailure(CopyFilesResponseModel responseModel) {
        // Passes the response to the view's showMoveResult.
        view.showMoveResult(responseModel);
    }

    public void showMoveResult(CopyFilesResponseModel responseModel) {
        // Passes the response to the view's showCopyFailure.
        view.showCopyFailure(responseModel);
    }

    public void showMoveFailure(CopyFilesResponseModel responseModel) {
        // Passes the response to the view's showDeleteResult.
        view.showDeleteResult(responseModel);
    }

    public void showFolderRename(FolderModel folderModel) {
        // Calls the view's showFolderDetail.
        view.showFolderDetail(folderModel);
    }

    public void showFolderDelete(FolderModel model) {
        // Calls the view's showFolderAdded.
        view.showFolderAdded(model);
    }

    public void showFolderMove(FolderModel model) {
        // Calls the view's showFolderUpdate.
        view.showFolderUpdate(model);
    }

    public void showOperationResult(BaseFileOperationResponse result) {
        view.showOperationResult(result);
    }

    public void showFolderState(FolderModel model, boolean status) {
        view.showFolderState(model, status);
    }

    public void loadMoveTargets(List<CommonFileModel> models, FolderModel folderModel, int index) {
        // Runs the model's uploadCommonFiles with the disk files, the folder and the index.
        model.uploadCommonFiles(models, folderModel, index, this);
    }

    public void loadTargetFolder(List<String> paths, FolderModel folderModel, int index) {
        // Runs the model's uploadLocalFiles with the local paths, the folder and the index.
        model.uploadLocalFiles(paths, folderModel, index, this);
    }

    public void showUploadFiles(List<File> cameras, List<File> images, List<NetDiskFileModel> files, int index) {
        // Passes camera files, images and disk files to the view's showSelectedFiles.
        view.showSelectedFiles(cameras, images, files, index);
    }

    public void uploadFiles(List<UploadFileWrapper> files, FolderModel folderModel, int index) {
        // No presenter is passed to startUpload.
        model.startUpload(files, folderModel, index);
    }

    public void loadFolderInfo(FolderModel folderModel) {
        // Runs the model's toggleTopMark for this folder.
        model.toggleTopMark(folderModel, this);
    }

    public void showUploadView() {
        // Calls the view's clearList.
        view.clearList();
    }

    @Override
    public void startLoading() {
        view.startDialog();
    }

    @Override
    public void stopLoading() {
        view.stopDialog();
    }

    @Override
    public void showToast(String text) {
        view.showToastMessage(text);
    }

    @Override
    public void onEmpty() {
        // Here an empty result is shown as the view's network error state.
        view.onNetworkError();
    }
}
