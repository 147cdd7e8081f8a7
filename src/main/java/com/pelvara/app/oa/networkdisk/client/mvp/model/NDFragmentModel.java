/*
 * Turns the net-disk actions of one fragment into REST calls and presenter updates. Folder
 * listing, copy, move, delete, upload registration, duplicate checks and top-marking each enqueue
 * a request and report back through the presenter's loading, toast and show methods. Private
 * builders turn folder and file models into the JSON bodies or query maps these requests send.
 * Before an upload, the picked files are compared by name with the folder's existing files. With
 * no clash they go straight to UploadService and the transmission list opens; otherwise the
 * presenter is handed the clashes. Most network methods return at once for a null presenter and
 * pair startLoading with a later stopLoading.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.model;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.pelvara.app.oa.networkdisk.NetDiskModule;
import com.pelvara.app.oa.networkdisk.client.mvp.presenter.NDFragmentPresenter;
import com.pelvara.app.oa.networkdisk.client.ui.disk.upload.UploadFileWrapper;
import com.pelvara.app.oa.networkdisk.client.ui.disk.upload.UploadService;
import com.pelvara.app.oa.networkdisk.model.CopyFilesResponseModel;
import com.pelvara.app.oa.networkdisk.model.DeleteParameter;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.model.FolderMoveParameter;
import com.pelvara.app.oa.networkdisk.model.IdMeta;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;
import com.pelvara.app.oa.networkdisk.model.UploadFilesResponseModel;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.FileUtils;
import com.lanritor.file.model.CommonFileModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NDFragmentModel implements INDFragmentModel<NDFragmentPresenter> {
    /**
     * Serves as the request tag for most requests and supplies the Activity that the upload paths
     * need; those paths do nothing when it or its Activity is null.
     */
    private Fragment fragment;

    public NDFragmentModel(Fragment fragment) {
        this.fragment = fragment;
    }


    /**
     * Maps an action code onto a presenter view: 800 shows the folder list, 801 the empty view,
     * and 804, 806 and 807 the loading view; any other code changes nothing.
     */
    public void dispatchAction(int action, NDFragmentPresenter presenter) {

        if (action == 800) {
            presenter.showFolderList();
        } else if (action == 801) {
            presenter.showEmptyView();
        } else if (action == 807 ||
                action == 806 ||
                action == 804) {
            presenter.showLoadingView();
        }

    }

    /**
     * Picks the list URL and hands it to requestFolder. Without loadFile the URL stays the tenant
     * listing (the Ex variant when source is 801), whatever the parent. With loadFile, a parent
     * with a non-empty id gets a page of 100 items of its contents; otherwise the root listing is
     * used. For example, parent id "f1" and offset 200 give
     * onlinedisk/show/f1?offset=200&limit=100.
     */
    public void loadFolder(boolean loadFile, FolderModel parent, int type, final NDFragmentPresenter presenter, int source, int offset) {
        if (presenter == null) {
            return;
        }
        // Matched by a stopLoading in both callbacks of requestFolder, so the loading view always
        // ends whether the GET succeeds or fails.
        presenter.startLoading();
        String url = source == 801 ? "onlinedisk/show/tenantEx" : "onlinedisk/show/tenant";
        if (parent != null && !TextUtils.isEmpty(parent.id)) {
            if (loadFile) {
                url = "onlinedisk/show/" + parent.id + "?offset=" + offset + "&limit=100"; //获取文件夹内容请求
            }
        } else {
            if (loadFile) {
                url = "onlinedisk/show"; //获取根目录请求
            }
        }
        requestFolder(loadFile, type, presenter, source, url, parent);
    }


    /**
     * Sends the GET with the sort and source parameters and, on success, flattens the returned
     * folder into one list for the presenter: child folders first, then file entries when loadFile
     * is set. A null data body stops loading and shows nothing else.
     */
    private void requestFolder(final boolean loadFile, int type, final NDFragmentPresenter presenter, int source,
                               String url, final FolderModel parent) {
        ((GetRequest) PelvaraRestClient.getRequest(url).setTag(fragment))
                .addParams(buildListParams(type, source))
                .enqueue(new WbgResponseCallback<WbgResponse<FolderModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<FolderModel> response) {
                        presenter.stopLoading();
                        FolderModel folderModel = response.data;
                        if (folderModel != null) {
                            // The reply takes the requested parent's parentName and id; for a root
                            // request (parent null) both become empty strings before initChildren
                            // runs.
                            folderModel.parentName = (parent == null ? "" : parent.parentName);
                            folderModel.parentId = (parent == null ? "" : parent.id);
                            FolderModel.initChildren(folderModel);
                            presenter.showFolder(folderModel);
                            List<Object> data = new ArrayList<>();
                            //如果是点击进来的根目录需要更新属性
                            if (null != parent && parent.isProjectFolderRoot) {
                                // Each child folder inherits the project-root flag when the parent
                                // that was opened carries it.
                                for (int i = 0; i < folderModel.children.size(); i++) {
                                    folderModel.children.get(i).isProjectFolderRoot = true;
                                }
                            }
                            data.addAll(folderModel.children);//文件夹添加
                            if (loadFile && folderModel.fileMetaDataDTOs != null) {
                                // Inserting at data.size() appends, so files always follow folders
                                // in the list.
                                data.addAll(data.size(), folderModel.fileMetaDataDTOs);//文件添加
                            }
                            // An empty result, with no folders and no loaded files, goes to
                            // onEmpty instead of showItemList; total is passed as the server sent
                            // it.
                            if (data.isEmpty()) {
                                presenter.onEmpty();
                            } else {
                                presenter.showItemList(data, folderModel.total);
                            }
                        }
                    }

                    @Override
                    public void onError(String code, String message) {
                        presenter.stopLoading();
                        presenter.showToast(message);
                    }
                });
    }

    /**
     * Posts the selected folders and files with the target folder; buildMoveParams gives a null
     * body unless target is a FolderModel. The reply's hasDuplicate string picks the presenter
     * call: "0" shows a success toast and passes the result to showCopyFailure, "1" goes to
     * showMoveFailure, and any other value shows a failure toast. stopLoading is left to onFinish
     * rather than to each callback.
     */
    public void copyFiles(List<FolderModel> folderList, List<CommonFileModel> fileList, Object target, final NDFragmentPresenter presenter) {
        if (presenter == null) {
            return;
        }
        presenter.startLoading();
        PelvaraRestClient.postRequest("onlinedisk/copy").
                setTag(fragment).setJsonBody(buildMoveParams(folderList, fileList, target)).enqueue(new WbgResponseCallback<WbgResponse<CopyFilesResponseModel>>() {
            @Override
            public void onSuccess(WbgResponse<CopyFilesResponseModel> response) {
                CopyFilesResponseModel responseModel = response.data;
                if (responseModel != null) {
                    // "1": the target already holds items with the same names
                    switch (responseModel.hasDuplicate) {
                        case "0":
                            presenter.showToast("复制成功");
                            presenter.showCopyFailure(responseModel);
                            break;
                        case "1":
                            presenter.showMoveFailure(responseModel);
                            break;
                        default:
                            presenter.showToast("复制失败");
                            break;
                    }
                }
            }

            @Override
            public void onError(String code, String message) {
                presenter.showToast(message);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                presenter.stopLoading();
            }
        });
    }

    /**
     * Sends the same body as copyFiles to the optional endpoint, with option as a query parameter.
     * Any success, whatever the body holds, shows the success toast and calls showCopyFailure with
     * null.
     */
    public void copyFilesOptional(List<FolderModel> folderList, List<CommonFileModel> fileList, Object target, int option, final NDFragmentPresenter presenter) {
        if (presenter == null) {
            return;
        }
        presenter.startLoading();
        PelvaraRestClient.postRequest("onlinedisk/copy/optional").
                setTag(fragment).addParam("option", String.valueOf(option)).setJsonBody(buildMoveParams(folderList, fileList, target)).enqueue(new WbgResponseCallback<WbgResponse<CopyFilesResponseModel>>() {
            @Override
            public void onSuccess(WbgResponse<CopyFilesResponseModel> response) {
                presenter.showToast("复制成功");
                presenter.showCopyFailure(null);
            }

            @Override
            public void onError(String code, String message) {
                super.onError(code, message);
                presenter.showToast(message);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                presenter.stopLoading();
            }
        });
    }

    /**
     * Same request shape as copyFiles against the move endpoint. "0" shows a success toast and
     * passes the result to showCopyResult, "1" passes it to showMoveResult, and other values show
     * a failure toast.
     */
    public void moveFiles(List<FolderModel> folderList, List<CommonFileModel> fileList, Object target, final NDFragmentPresenter presenter) {
        if (presenter == null) {
            return;
        }
        presenter.startLoading();
        PelvaraRestClient.postRequest("onlinedisk/move").
                setTag(fragment).setJsonBody(buildMoveParams(folderList, fileList, target)).enqueue(new WbgResponseCallback<WbgResponse<CopyFilesResponseModel>>() {
            @Override
            public void onSuccess(WbgResponse<CopyFilesResponseModel> response) {
                super.onSuccess(response);
                CopyFilesResponseModel responseModel = response.data;
                if (responseModel != null) {
                    switch (responseModel.hasDuplicate) {
                        case "0":
                            presenter.showToast("移动成功");
                            presenter.showCopyResult(responseModel);
                            break;
                        case "1":
                            presenter.showMoveResult(responseModel);
                            break;
                        default:
                            presenter.showToast("移动失败");
                            break;
                    }
                }
            }

            @Override
            public void onError(String code, String message) {
                super.onError(code, message);
                presenter.showToast(message);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                presenter.stopLoading();
            }
        });
    }

    /**
     * Move counterpart of copyFilesOptional: option goes out as a query parameter, and any success
     * shows the success toast and calls showCopyFailure with null.
     */
    public void moveFilesOptional(List<FolderModel> folderList, List<CommonFileModel> fileList, Object target, int option, final NDFragmentPresenter presenter) {
        if (presenter == null) {
            return;
        }
        presenter.startLoading();
        PelvaraRestClient.postRequest("onlinedisk/move/optional").
                setTag(fragment).addParam("option", String.valueOf(option)).setJsonBody(buildMoveParams(folderList, fileList, target)).enqueue(new WbgResponseCallback<WbgResponse<CopyFilesResponseModel>>() {
            @Override
            public void onSuccess(WbgResponse<CopyFilesResponseModel> response) {
                presenter.showToast("移动成功");
                presenter.showCopyFailure(null);
            }

            @Override
            public void onError(String code, String message) {
                super.onError(code, message);
                presenter.showToast(message);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                presenter.stopLoading();
            }
        });

    }

    /**
     * Registers file ids into folderId with the chosen option; the method returns before loading
     * starts when sizeOf reports zero files. On success the returned folder goes to
     * showFolderRename; errors show a save-failure toast carrying the server message.
     */
    public void uploadFiles(List<String> fileList, int option, String folderId, final NDFragmentPresenter presenter) {
        if (presenter == null || CollectionUtils.sizeOf(fileList) == 0) {
            return;
        }
        presenter.startLoading();
        PelvaraRestClient.postRequest("onlinedisk/upload").
                setTag(fragment).addParam("option", String.valueOf(option)).setJsonBody(buildUploadJson(folderId, fileList, new FileInterface<String>() {
            @Override
            public String toId(String str) {
                return str;
            }
        })).enqueue(new WbgResponseCallback<WbgResponse<FolderModel>>() {
            @Override
            public void onSuccess(WbgResponse<FolderModel> response) {
                super.onSuccess(response);
                presenter.stopLoading();
                presenter.showToast("保存成功");
                FolderModel folder = response.data;
                presenter.showFolderRename(folder);
            }

            @Override
            public void onError(String code, String message) {
                presenter.stopLoading();
                presenter.showToast("保存失败：" + message);
            }
        });
    }


    /**
     * Deletes the single folder or file described by target, with the body from buildDeleteParams.
     * A reply carrying the refreshed folder is initialised and passed to showFolderUpdate; a null
     * data body counts as failure.
     */
    public void deleteFiles(Object target, final NDFragmentPresenter presenter) {
        if (presenter == null) {
            return;
        }
        presenter.startLoading();
        PelvaraRestClient.deleteRequest("onlinedisk/delete").setTag(fragment).
                setJsonBody(buildDeleteParams(target)).enqueue(new WbgResponseCallback<WbgResponse<FolderModel>>() {
            @Override
            public void onSuccess(WbgResponse<FolderModel> response) {
                presenter.stopLoading();
                FolderModel folderModel = response.data;
                if (folderModel != null) {
                    FolderModel.initChildren(folderModel);
                    presenter.showToast("删除成功");
                    presenter.showFolderUpdate(folderModel);
                } else {
                    presenter.showToast("删除失败");
                }
            }

            @Override
            public void onError(String code, String message) {
                presenter.stopLoading();
                presenter.showToast(message);
            }
        });
    }

    /**
     * Same flow as deleteFiles, sent to the project folder delete endpoint.
     */
    public void deleteFolder(Object target, final NDFragmentPresenter presenter) {
        if (presenter == null) {
            return;
        }
        presenter.startLoading();
        PelvaraRestClient.deleteRequest("project/onlinedisk/deleteFolder").setTag(fragment).
                setJsonBody(buildDeleteParams(target)).enqueue(new WbgResponseCallback<WbgResponse<FolderModel>>() {
            @Override
            public void onSuccess(WbgResponse<FolderModel> response) {
                presenter.stopLoading();
                FolderModel folderModel = response.data;
                if (folderModel != null) {
                    FolderModel.initChildren(folderModel);
                    presenter.showToast("删除成功");
                    presenter.showFolderUpdate(folderModel);
                } else {
                    presenter.showToast("删除失败");
                }
            }

            @Override
            public void onError(String code, String message) {
                presenter.stopLoading();
                presenter.showToast(message);
            }
        });
    }


    /**
     * Posts the picked files' ids with folderId to the duplicate check. "1" passes the result to
     * showOperationResult. "0" counts as saved and shows model.newFolder. A missing body or any
     * other value gets a server-data-error toast.
     */
    public void checkDuplicateUpload(List<FolderModel> folderList, List<CommonFileModel> fileList,
                                     Object target, String folderId, final NDFragmentPresenter presenter) {
        if (presenter == null) {
            return;
        }
        presenter.startLoading();
        PelvaraRestClient.postRequest("onlinedisk/upload/checkDuplicate").
                setJsonBody(buildUploadJson(folderId, fileList, new FileInterface<CommonFileModel>() {
                    @Override
                    public String toId(CommonFileModel model) {
                        return model.id;
                    }
                })).enqueue(new WbgResponseCallback<WbgResponse<UploadFilesResponseModel>>() {
            @Override
            public void onSuccess(WbgResponse<UploadFilesResponseModel> response) {
                presenter.stopLoading();
                UploadFilesResponseModel model = response.data;
                if (model != null && TextUtils.equals(model.hasDuplicate, "1")) {
                    presenter.showOperationResult(model);
                } else if (model != null && TextUtils.equals(model.hasDuplicate, "0")) {
                    presenter.showToast("保存成功");
                    presenter.showFolderRename(model.newFolder);
                } else {
                    presenter.showToast("服务器数据错误，保存失败～");
                }
            }

            @Override
            public void onError(String code, String message) {
                presenter.stopLoading();
                presenter.showToast(message);
            }
        });
    }


    /**
     * 800 and 803 both call showFolderState, with false and true respectively; 804, 806 and 807
     * ask for a delete; 801 asks for a move; other codes do nothing.
     */
    public void handleItemAction(int action, FolderModel folder, NDFragmentPresenter presenter) {
        if (action == 800) {
            presenter.showFolderState(folder, false);
        } else if (action == 803) {
            presenter.showFolderState(folder, true);
        } else if (action == 807 ||
                action == 806 ||
                action == 804) {
            presenter.showFolderDelete(folder);
        } else if (action == 801) {
            presenter.showFolderMove(folder);
        }

    }

    /**
     * Turns the local paths into existing File objects and collects those whose names match a file
     * already in the folder. The comparator returns 0 for equal names and -1 otherwise, so only
     * equality matters. performUpload then uploads at once or passes the clashes to the presenter.
     * A null or empty list, or a null folder, returns without action.
     */
    public void uploadLocalFiles(List<String> fileList, FolderModel folder, int from, final NDFragmentPresenter presenter) {
        if (CollectionUtils.isNullOrEmptyList(fileList) || folder == null) {
            return;
        }

        List<NetDiskFileModel> netDiskFileModels = folder.fileMetaDataDTOs;//已上传的文件（包括名称和一些属性）
        List<File> chooseFile = FileUtils.getExistingFiles(fileList);//要上传的文件
        List<File> result = CollectionUtils.intersect(chooseFile, netDiskFileModels, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                String name1 = ((File) o1).getName();
                String name2 = ((NetDiskFileModel) o2).name;//已上传的文件名字
                int bool = TextUtils.equals(name1, name2) ? 0 : -1;
                return bool;
            }
        });


        performUpload(result, chooseFile, folder, from, presenter);

    }

    /**
     * Same name check as uploadLocalFiles, for picked CommonFileModel entries converted to File
     * objects first.
     */
    public void uploadCommonFiles(List<CommonFileModel> fileList, FolderModel folder, int from, final NDFragmentPresenter presenter) {
        if (CollectionUtils.isNullOrEmptyList(fileList) || folder == null) {
            return;
        }
        List<NetDiskFileModel> baseData = folder.fileMetaDataDTOs;
        List<File> chooseFile = CommonFileModel.convert2FileList(fileList);

        List<File> result = CollectionUtils.intersect(chooseFile, baseData, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                String name1 = ((File) o1).getName();
                String name2 = ((NetDiskFileModel) o2).name;
                int bool = TextUtils.equals(name1, name2) ? 0 : -1;
                return bool;
            }
        });

        performUpload(result, chooseFile, folder, from, presenter);
    }

    /**
     * Starts the upload service with the given wrappers for the folder, then opens the
     * transmission list with from. UploadService takes an ArrayList, so any other List is copied
     * into one first. Nothing happens without an attached Activity.
     */
    public void startUpload(List<UploadFileWrapper> uploadFiles, FolderModel folder, int from) {
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }

        if (uploadFiles instanceof ArrayList) {
            UploadService.startUpload(fragment.getActivity(), (ArrayList) uploadFiles, folder.id, 0);
        } else {
            UploadService.startUpload(fragment.getActivity(), new ArrayList<UploadFileWrapper>(uploadFiles), folder.id, 0);
        }

        // A ClassCastException from openTransmissionListForResult is logged and toasted, so the upload already
        // started is unaffected.
        try {
            NetDiskModule.getInstance().openTransmissionListForResult(fragment.getActivity(), "", 0, from);
        } catch (ClassCastException e) {
            PelvaraLog.logException(e);
            App.showToast("参数异常");
        }
    }

    /**
     * Flips the folder's top mark with a PUT whose onTop is the negation of folder.topMarked; a
     * marked folder, for example, sends "false". The toast follows the Boolean in the reply,
     * reading any non-true value as unmarked, and success then calls showUploadView. A null id
     * stops early with a state-error toast.
     */
    public void toggleTopMark(FolderModel folder, final NDFragmentPresenter presenter) {
        if (folder.id == null) {
            App.showToast("状态异常");
            return;
        }
        PelvaraRestClient.putRequest(String.format("onlinedisk/topMark/%1$s", folder.id)).addParam("onTop", String.valueOf(!folder.topMarked)).setJsonBody("").enqueue(new WbgResponseCallback<WbgResponse<Boolean>>() {
            @Override
            public void onSuccess(WbgResponse<Boolean> response) {
                App.showToast(Boolean.TRUE.equals(response.data) ? "已置顶" : "已取消置顶");
                presenter.showUploadView();
            }

            @Override
            public void onError(String code, String message) {
                App.showToast(message);
            }
        });
    }

    /**
     * With no name clashes (result null or empty), every chosen file is wrapped and given to
     * UploadService for the folder, and the transmission list opens with from. Otherwise nothing
     * is uploaded yet: the presenter receives the chosen files, the clashing ones and the folder's
     * existing files. A ClassCastException here is toasted but not logged.
     */
    private void performUpload(List<File> result, List<File> chooseFile, FolderModel folder,
                               int from, NDFragmentPresenter presenter) {
        if (fragment == null || fragment.getActivity() == null)
            return;
        if (CollectionUtils.isNullOrEmptyList(result)) {
            ArrayList<UploadFileWrapper> uploadFiles = new ArrayList<>();
            for (int i = 0; i < chooseFile.size(); i++) {
                uploadFiles.add(UploadFileWrapper.create(chooseFile.get(i)));
            }
            UploadService.startUpload(fragment.getActivity(), uploadFiles, folder.id, 0);
            try {
                NetDiskModule.getInstance().openTransmissionListForResult(fragment.getActivity(), "", 0, from);
            } catch (ClassCastException e) {
                App.showToast("参数异常");
            }
        } else {
            presenter.showUploadFiles(chooseFile, result, folder.fileMetaDataDTOs, from);
        }
    }


    /**
     * Maps one list element to the id string that buildUploadJson puts into fileList, so the same
     * builder takes raw id strings or CommonFileModel entries.
     */
    private interface FileInterface<FM> {
        String toId(FM file);
    }

    /**
     * Builds the delete body for one item. A FolderModel gives its parentId and a one-entry
     * folderIds. A NetDiskFileModel gives its folderId as parentId and a single IdMeta in files.
     * Any other target, null included, yields null.
     */
    private String buildDeleteParams(Object target) {
        if (target instanceof FolderModel) {
            FolderModel folderModel = ((FolderModel) target);
            DeleteParameter parameter = new DeleteParameter();
            parameter.parentId = folderModel.parentId;
            List<String> folderIds = new ArrayList<>();
            folderIds.add(folderModel.id);
            parameter.folderIds = folderIds;
            return Convert.toJson(parameter);
        } else if (target instanceof NetDiskFileModel) {
            NetDiskFileModel fileMeta = (NetDiskFileModel) target;
            DeleteParameter parameter = new DeleteParameter();
            parameter.parentId = fileMeta.folderId;
            List<IdMeta> files = new ArrayList<>();
            files.add(IdMeta.from(fileMeta));
            parameter.files = files;
            return Convert.toJson(parameter);
        }
        return null;
    }

    /**
     * Query map for listing: sortType carries the sort type, and newApi with a fixed value is
     * added for every source except 801.
     */
    private HashMap<String, String> buildListParams(int type, int source) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sortType", String.valueOf(type));
        params.put("sortType", String.valueOf(type));
        if (source != 801) {
            params.put("newApi", "4.6.4");
        }
        return params;
    }

    /**
     * Builds the copy/move body only for a FolderModel target, else null: all folder ids, every
     * file as an IdMeta, the target id as to, and a source folder as from. from is the first
     * folder's parentId when folders are selected; otherwise it is the first file's folderId. Only
     * NetDiskFileModel carries that id, so another file type is logged and from stays unset. Both
     * lists must be non-null, and fileList non-empty when folderList is empty.
     */
    private String buildMoveParams(List<FolderModel> folderList, List<CommonFileModel> fileList, Object target) {
        if (target instanceof FolderModel) {
            FolderModel targetModel = ((FolderModel) target);
            FolderMoveParameter parameter = new FolderMoveParameter();
            List<String> folderIds = new ArrayList<>();
            for (FolderModel model : folderList) {
                folderIds.add(model.id);
            }
            parameter.setFolderIds(folderIds);

            List<IdMeta> files = new ArrayList<>();
            for (CommonFileModel meta : fileList) {
                files.add(IdMeta.from(meta));
            }
            parameter.setFiles(files);
            parameter.setTo(targetModel.id);
            if (folderList.size() > 0) {
                parameter.setFrom(folderList.get(0).parentId);
            } else {
                try {
                    parameter.setFrom(((NetDiskFileModel) fileList.get(0)).folderId);
                } catch (Exception e) {
                    PelvaraLog.error(getClass(), "ClassCastException " + String.valueOf(fileList.get(0).getClass()) +
                            " cannot be cast to " + String.valueOf(NetDiskFileModel.class));
                }
            }
            return Convert.toJson(parameter);
        }
        return null;
    }

    /**
     * Produces a folderId field, left out when folderId is null or empty, plus a fileList array
     * that is always present and is empty for a null list. For example, folder "a" with ids x and
     * y gives folderId "a" and fileList ["x","y"]. A JSONException is logged, and whatever was
     * built so far is returned.
     */
    private <FM> String buildUploadJson(String folderId, List<FM> fileList, FileInterface<FM> inter) {
        JSONObject rootObject = new JSONObject();
        JSONArray fileArray;
        try {
            if (!TextUtils.isEmpty(folderId)) {
                rootObject.put("folderId", folderId);
            }
            fileArray = new JSONArray();
            if (fileList != null) {
                for (FM file : fileList) {
                    String fileId = inter.toId(file);
                    fileArray.put(fileId);
                }
            }
            rootObject.put("fileList", fileArray);
        } catch (JSONException e) {
            PelvaraLog.logException(e);
        }
        return rootObject.toString();
    }


}
