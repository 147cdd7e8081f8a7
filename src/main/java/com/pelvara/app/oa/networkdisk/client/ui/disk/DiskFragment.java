/*
 * Shows one net-disk folder as a paged, pull-to-refresh list and, depending on the action code
 * read from its arguments, lets the user browse and preview, pick files, or choose a target folder
 * for a move, copy or upload. User gestures become calls on NDFragmentPresenter, which answers
 * through the IDiskFragmentView callbacks; these fill the adapter, open confirmation dialogs or
 * finish the hosting activity. The current folder, action code, moved item lists and selection are
 * read from the arguments in onCreate and shared by the click handlers, presenter calls and
 * dialogs. Paging state goes back to the first page on every refresh-style event, including upload
 * events posted on EventBus for the shown folder.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.utils.OpenFiles;
import com.pelvara.app.oa.networkdisk.NetDiskModule;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.networkdisk.client.event.UploadSuccessEvent;
import com.pelvara.app.oa.networkdisk.client.mvp.BasePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.MVPBaseFragment;
import com.pelvara.app.oa.networkdisk.client.mvp.presenter.NDFragmentPresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.view.IDiskFragmentView;
import com.pelvara.app.oa.networkdisk.client.ui.NetWorkDiskActivity;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access.IAction;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.create.CreateFolderActivity;
import com.pelvara.app.oa.networkdisk.client.ui.disk.upload.UploadFileWrapper;
import com.pelvara.app.oa.networkdisk.model.Access;
import com.pelvara.app.oa.networkdisk.model.BaseFileOperationResponse;
import com.pelvara.app.oa.networkdisk.model.CopyFilesResponseModel;
import com.pelvara.app.oa.networkdisk.model.DuplicateFileHolder;
import com.pelvara.app.oa.networkdisk.model.FileComparator;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;
import com.pelvara.app.oa.networkdisk.utils.NetDiskFileUtils;
import com.pelvara.app.oa.networkdisk.view.dialog.CopyFileConfirmDialog;
import com.pelvara.app.oa.networkdisk.view.dialog.DuplicateConfirmDialog;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.FileSource;
import com.lanritor.file.model.PreviewParam;
import com.lanritor.fileexplorer.FileExplorer;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered with EventBus from onCreate to onDestroy so onEvent receives UploadSuccessEvent
 * posts; view fields are bound in initViews and stay null until onCreateView has run.
 */
public class DiskFragment extends MVPBaseFragment implements SwipeRefreshLayout.OnRefreshListener, IDiskFragmentView, DiskOnActivityResult.OnActivityResultListener, IAction, CustomSwipeRefreshView.OnLoadListener {

    CustomSwipeRefreshView refreshLayout;
    RecyclerView recyclerView;
    private FileAdapter adapter;

    private View bottomView;
    private FolderModel folder;
    private INetDiskFileDelegate delegate;
    /**
     * Action code from the arguments, default 800; in the bottom-right button 806 leads to moveTo,
     * 807 to copyTo and 804 to the upload branch, and the code is also passed to the adapter and
     * presenter.
     */
    private int action;
    /**
     * When false, the bottom-right button answers move, copy and upload with a toast instead of
     * calling the presenter; it is also passed to loadFolder.
     */
    private boolean folderType;
    /**
     * Folders and files being moved, copied or uploaded; they are handed unchanged to the
     * presenter calls and duplicate dialogs.
     */
    private List<FolderModel> folderList;
    private List<CommonFileModel> fileList;
    private FrameLayout maskLayout;
    private FloatingActionsMenu fabMenu;
    /**
     * Applied to the mask and FAB menu only inside initViews, so setViewVisibility has an effect
     * only if called before the view is created.
     */
    private int visibility = View.GONE;
    private int loadType;
    private View emptyView;
    private ViewStub viewStub;
    private int maxChooseSize;
    /**
     * Shared selection list: showFileList changes it in place, while the adapter listener and
     * chooseMiddleFileCancel replace the reference.
     */
    private List<CommonFileModel> checkedFiles;
    /**
     * When non-null, the 804 branch asks the presenter for a target folder from these paths
     * instead of calling uploadTo.
     */
    private ArrayList<String> folderPathList;
    private DiskOnActivityResult activityResultHandler;
    private String projectId;
    /**
     * Chooses deleteItem over moveItem in onDelete and is given to the adapter as its permission
     * flag.
     */
    private boolean isProjectRoot;

    @Override
    protected BasePresenter createPresenter() {
        // Delegates to the protected newPresenter, which a subclass can override to supply another
        // presenter.
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the guarded unregister in onDestroy.
        EventBus.getDefault().register(this);
        // Every activity result is forwarded to this handler before this fragment checks its own
        // request codes.
        activityResultHandler = new DiskOnActivityResult(getActivity(), this);
        // Must run before onCreateView, because initViews builds the adapter from folder,
        // checkedFiles, action and maxChooseSize.
        readArguments();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards against unregistering a subscriber that is not registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void readArguments() {
        final Bundle bundle = getArguments();
        if (null != bundle) {
            // Unchecked casts; each of these values is null when its key is missing.
            checkedFiles = (List<CommonFileModel>) bundle.getSerializable("checked_file_list");
            // Missing key gives 800, the value that openSearch remaps to 803.
            action = bundle.getInt("action", 800);
            // Missing key gives 0.
            maxChooseSize = bundle.getInt("max_choose_size");
            folder = (FolderModel) bundle.getSerializable("bundle");
            folderType = bundle.getBoolean("type_folder", false);
            folderList = (List<FolderModel>) bundle.getSerializable("folder_list");
            fileList = (List<CommonFileModel>) bundle.getSerializable("file_list");
            folderPathList = (ArrayList<String>) bundle.getSerializable("folder_path_list");
            projectId = bundle.getString("projectId");
            isProjectRoot = bundle.getBoolean("isProjectRoot", false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.net_disk_layout, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        refreshLayout = (CustomSwipeRefreshView) view.findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        bottomView = view.findViewById(R.id.bottom_view);
        TextView leftTv = (TextView) view.findViewById(R.id.folder_bottom_left);
        TextView rightTv = (TextView) view.findViewById(R.id.folder_bottom_right);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        refreshLayout.setColorSchemeResources(R.color.crm_color_yellow_gct);
        // Built from the argument values, so readArguments has to have run.
        adapter = new FileAdapter(getActivity(), folder, checkedFiles, action, maxChooseSize);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter.setAction(this);
        adapter.setUserId(projectId);
        adapter.setHasPermission(isProjectRoot);
        delegate = new NetDiskFileDelegate(getContext());
        ((NDFragmentPresenter) presenter).loadByIndex(action);
        // First load uses loadType 0 and offset 0, the first page.
        loadData(loadType);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Clicks are ignored until a folder is known, either from the arguments or from
                // showFolder.
                if (isFolderMissing()) return;
                Object model = adapter.getItem(position);
                if (model != null) {
                    if (model instanceof FolderModel) {
                        FolderModel folder = (FolderModel) model;
                        // A type "3" item, or any item inside a type "3" folder, opens directly
                        // without the permission check below.
                        if (TextUtils.equals(folder.type, "3") || TextUtils.equals(DiskFragment.this.folder.type, "3")) {
                            ((NDFragmentPresenter) presenter).loadFolderAt(action, folder);
                            return;
                        }
                        // && binds tighter than ||: in move mode 806 a folder lacking both
                        // UPLOAD_Create and MOVE is refused, in copy mode 807 one lacking both
                        // UPLOAD_Create and COPY; with any other action the folder always opens.
                        if (action == 806 && !folder.hasAccess(Access.UPLOAD_Create) && !folder.hasAccess(Access.MOVE)
                                || action == 807 && !folder.hasAccess(Access.UPLOAD_Create) && !folder.hasAccess(Access.COPY)) {
                            Toast.makeText(getActivity(), getString(R.string.read_auth_error), Toast.LENGTH_SHORT).show();
                        } else {
                            ((NDFragmentPresenter) presenter).loadFolderAt(action, folder);
                        }

                    } else if (model instanceof NetDiskFileModel) {
                        NetDiskFileModel fileModel = (NetDiskFileModel) model;
                        // The preview gets every file in the current list and starts at the
                        // clicked one, found with indexOf.
                        List<CommonFileModel> fileModels = NetDiskFileUtils.extractFileModels(adapter.getData());
                        PreviewParam param = PreviewParam.create()
                                .addFiles(fileModels)
                                .setStartIndex(fileModels.indexOf(fileModel))
                                .setSource(FileSource.NET_DISK)
                                .setTitle(fileModel.id);

                        // Preview-only access sets allowDownload, download access selects preview
                        // mode 0, and anything else mode 1.
                        if (fileModel.hasOnlyPreviewAccess()) {
                            param.allowDownload = true;
                        } else if (fileModel.hasAccess(Access.DOWNLOAD)) {
                            param.setPreviewMode(0);
                        } else {
                            param.setPreviewMode(1);
                        }
                        OpenFiles.previewFile(getActivity(), param);
                    }
                }
            }
        });
        leftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFolderMissing()) {
                    return;
                }
                // Type "3" folders and the archived projects folder are read-only
                if (!TextUtils.equals(folder.type, "3") && (folder.level != 2
                        || !TextUtils.equals(folder.parentName, "项目") || !TextUtils.equals(folder.name, "归档项目") || !TextUtils.equals(folder.type, "0"))) {
                    // Creation is allowed unless the folder is type "3", or is at once level 2,
                    // has the two literal parent and folder names and is type "0"; the result
                    // comes back with request code 204.
                    CreateFolderActivity.runActivityForResult(getActivity(), folder, 204);
                } else {
                    App.showToast("你没有写入该文件夹的权限");
                }

            }
        });
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFolderMissing()) {
                    return;
                }
                // Only folderType true lets a folder be chosen as target; action codes other than
                // 806, 807 and 804 make this button do nothing.
                if (action == 806) {
                    if (folderType) {
                        moveTo(folder);
                    } else {
                        showToastMessage("不能移动文件(夹)到一级目录");
                    }
                } else if (action == 807) {
                    if (folderType) {
                        copyTo(folder);
                    } else {
                        showToastMessage("不能复制文件(夹)到一级目录");
                    }
                } else if (action == 804) {
                    if (folderType) {
                        // With a path list the presenter resolves the target folder with request
                        // code 214 and the bottom bar is hidden; without one the current folder is
                        // passed to uploadTo.
                        if (folderPathList != null){
                            ((NDFragmentPresenter)presenter).loadTargetFolder(folderPathList,folder, 214);
                            refreshList();
                        }else {
                            uploadTo(folder);
                        }
                    } else {
                        showToastMessage("不能上传文件到一级目录");
                    }
                }

            }
        });
        maskLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
        // A transparent mask while the menu is collapsed.
        maskLayout.setBackgroundColor(getResources().getColor(R.color.black_0_percent));
        fabMenu = (FloatingActionsMenu) view.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                maskLayout.setBackgroundColor(getResources().getColor(R.color.cover_transparent_white));
                // While the menu is open, any touch on the mask collapses it and is consumed; the
                // listener is removed on collapse so touches reach the list again.
                maskLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        fabMenu.collapse();
                        return true;
                    }
                });
            }

            @Override
            public void onMenuCollapsed() {
                maskLayout.setBackgroundColor(getResources().getColor(R.color.black_0_percent));
                maskLayout.setOnTouchListener(null);
            }
        });
        FloatingActionButton fab_upload = (FloatingActionButton) view.findViewById(R.id.fab_upload);
        FloatingActionButton fab_transimision = (FloatingActionButton) view.findViewById(R.id.fab_transimision);
        fab_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.showUploadMenu();
                fabMenu.collapse();
            }
        });
        fab_transimision.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.openNetDisk();
                fabMenu.collapse();
            }
        });

        // Uses the value stored by setViewVisibility, GONE by default.
        maskLayout.setVisibility(visibility);
        fabMenu.setVisibility(visibility);
        // The empty view is inflated lazily, on the first showItems or onNetworkError.
        viewStub = (ViewStub) view.findViewById(R.id.view_stub);
    }

    private boolean isFolderMissing() {
        return folder == null;
    }

    private void loadData(int loadType) {
        // The loading indicator shown here is stopped in showItems.
        refreshLayout.showLoading();
        ((NDFragmentPresenter) presenter).loadFolder(folderType, folder, loadType, action, offset);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts at the first page, so showItems replaces rather than appends.
        offset = 0;
        loadData(loadType);
    }

    /**
     * Start index of the last requested page; pageSize is fixed at 100.
     */
    private int offset = 0;
    private int pageSize = 100;
    /**
     * Set by showItems; it is 0 before the first response, so onLoad does nothing until then.
     */
    private int totalCount;

    @Override
    public void onLoad() {
        // Load the next page only while more items remain
        int tempOffset = offset + pageSize;
        // With 250 items: offsets go 0, 100, 200; at 200 the next value 300 is not below 250, so
        // no further page is requested.
        if (tempOffset < totalCount) {
            offset = tempOffset;
            loadData(loadType);
        }
    }

    public void openSearch() {
        // The browse action 800 opens search with 803; every other action is passed through.
        if (action == 800) {
            DiskSearchActivity.runActivityForResult(getContext(), 803, folder, checkedFiles, maxChooseSize);
        } else {
            DiskSearchActivity.runActivityForResult(getContext(), action, folder, checkedFiles, maxChooseSize);
        }
    }

    public void setViewVisibility(int visibility) {
        this.visibility = visibility;
    }

    @Override
    public void showFileList(List<CommonFileModel> checkedFiles) {
        // No-op when the fragment got no selection list or its view is not yet created.
        if (this.checkedFiles == null || adapter == null) {
            return;
        }
        // Copies into the existing list so its instance is kept; skipped when both lists are
        // equal.
        if (!checkedFiles.equals(this.checkedFiles)) {
            this.checkedFiles.clear();
            this.checkedFiles.addAll(checkedFiles);
        }
        // RecyclerView throws IllegalStateException if notified while computing a layout or
        // scrolling; catching it keeps a selection update from crashing, and the rows then show
        // the old state until the next change.
        try {
            adapter.notifyDataSetChanged();
        } catch (IllegalStateException e) {
            PelvaraLog.error(tag, "Cannot call notifyDataSetChanged() while RecyclerView is computing a layout or scrolling;", e);
        }
    }

    public void collapseFabMenu() {
        if (null != fabMenu) {
            // Collapses without animation; safe to call before the view exists.
            fabMenu.collapseImmediately();
        }
    }

    public void cancelOperation() {
        if (null != delegate) {
            delegate.createFolder();
        }
    }

    public void syncProject() {
        if (null != delegate) {
            // The project id is passed as the folder name.
            delegate.createFolderWithName(projectId);
        }

    }

    @Override
    public void onDelete(Object model) {
        // In a project root the item is deleted; elsewhere it goes through moveItem.
        if (isProjectRoot) {
            ((NDFragmentPresenter) presenter).deleteItem(model);
        } else {
            ((NDFragmentPresenter) presenter).moveItem(model);
        }
    }

    public void copyTo(Object entity) {
        if (entity instanceof FolderModel) {
            FolderModel f = (FolderModel) entity;
            // Refused when the target is type "3" or lacks both UPLOAD_Create and COPY; an entity
            // that is not a FolderModel skips the check.
            if (TextUtils.equals(f.type, "3") || !f.hasAccess(Access.UPLOAD_Create) && !f.hasAccess(Access.COPY)) {
                App.showToast("你没有写入该文件夹的权限");
                return;
            }
        }
        ((NDFragmentPresenter) presenter).loadFolderContents(folderList, fileList, entity);
    }

    public void moveTo(Object entity) {
        if (entity instanceof FolderModel) {
            FolderModel f = (FolderModel) entity;
            // Same check as copyTo but with MOVE; the move itself is sent through copyFiles.
            if (TextUtils.equals(f.type, "3") || !f.hasAccess(Access.UPLOAD_Create) && !f.hasAccess(Access.MOVE)) {
                App.showToast("你没有写入该文件夹的权限");
                return;
            }
        }

        ((NDFragmentPresenter) presenter).copyFiles(folderList, fileList, entity);
    }

    public void uploadTo(Object entity) {
        if (entity instanceof FolderModel) {
            if (TextUtils.equals(((FolderModel) entity).type, "3")) {
                App.showToast("你没有写入该文件夹的权限");
                return;
            }
        }
        // Current folder id, or an empty string when none is set, sent along with the target.
        final String id = folder == null ? "" : folder.id;

        ((NDFragmentPresenter) presenter).loadFolderByName(folderList, fileList, id, entity);
    }

    @Override
    public void onTop(Object entity) {
        // Cast assumes the adapter calls onTop only with folders; any other type throws
        // ClassCastException.
        FolderModel folder = (FolderModel) entity;
        ((NDFragmentPresenter) presenter).loadFolderInfo(folder);
    }

    @Override
    public void showItems(List<Object> objs, int totalCount) {
        // Stored for onLoad to decide whether another page exists.
        this.totalCount = totalCount;
        refreshLayout.setRefreshing(false);
        refreshLayout.setState(2);
        boolean isEmpty = adapter.getData() == null || adapter.getData().size() == 0;
        // An empty adapter or offset 0 replaces the data; later pages append. At offset 100 with
        // rows present, the new page is added after them.
        if (isEmpty || offset == 0) {
            adapter.clear();
            adapter.setData(objs);
        } else {
            adapter.addData(objs);
        }

        isEmpty = adapter.getData() == null || adapter.getData().size() == 0;
        // ViewStub.inflate works only once, so the inflated view is kept and reused.
        if (null == emptyView) {
            emptyView = viewStub.inflate();
        }
        if (isEmpty) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showFolder(FolderModel folder) {
        // The presenter's folder replaces the current one, and delegate and adapter get it too, so
        // later clicks, uploads and folder creation use it.
        this.folder = folder;
        delegate.setFolder(this.folder);
        adapter.setCurrentFolder(folder);
    }

    public void setLoadType(int loadType) {
        this.loadType = loadType;
        // Changing the load type restarts paging from the first page.
        offset = 0;
        loadData(this.loadType);
    }

    @Override
    public void refreshList() {
        bottomView.setVisibility(View.GONE);

    }

    @Override
    public void onRefreshComplete() {
        bottomView.setVisibility(View.GONE);
        // The selection listener is installed only after a refresh completes; a null selection
        // keeps the previous list, and the result is pushed to a NetWorkDiskActivity host.
        adapter.setCheckChangedListener(new FileAdapter.OnCheckChangedListener() {
            @Override
            public void onSelectionChanged(List<CommonFileModel> models) {
                if (models != null) {
                    DiskFragment.this.checkedFiles = models;
                }
                if (getActivity() instanceof NetWorkDiskActivity) {
                    ((NetWorkDiskActivity) getActivity()).setChooseFiles(DiskFragment.this.checkedFiles);
                }
            }
        });
    }

    @Override
    public void onDataEmpty() {
        // Shows the bottom bar; the adapter mode changes only for actions 806 and 807.
        bottomView.setVisibility(View.VISIBLE);
        if (action == 806) {
            adapter.setMode(806);
        } else if (action == 807) {
            adapter.setMode(807);
        }
    }

    @Override
    public void onNetworkError() {
        // Clears the rows and shows the empty view, inflating the stub once as in showItems.
        if (adapter != null) {
            adapter.clear();
        }
        if (emptyView == null) {
            emptyView = viewStub.inflate();
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showFolderInfo(FolderModel folderModel) {
        PelvaraLog.info("删除成功","");
        // Reloads the first page of the current folder.
        offset = 0;
        loadData(loadType);
    }

    @Override
    public void showCopyResult(CopyFilesResponseModel response) {
        // Copy, move and folder-detail results all finish the host with RESULT_OK and an empty
        // intent.
        Intent intent = new Intent();
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void showMoveResult(CopyFilesResponseModel response) {
        Intent intent = new Intent();
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void showFolderDetail(FolderModel folderModel) {
        Intent intent = new Intent();
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void clearList() {
        offset = 0;
        loadData(loadType);
    }

    @Override
    public void showCopyFailure(final CopyFilesResponseModel response) {
        // Replace retries the copy into the current folder with mode 2, persist with mode 1;
        // cancel only closes the dialog.
        final CopyFileConfirmDialog dialog = new CopyFileConfirmDialog(getActivity(), response);
        dialog.setDialogClickListener(new CopyFileConfirmDialog.dialogClickListner() {
            @Override
            public void onReplace(View v) {
                ((NDFragmentPresenter) presenter).copyFilesAt(folderList, fileList, folder, 2);
                dialog.dismiss();
            }

            @Override
            public void onPersist(View v) {
                ((NDFragmentPresenter) presenter).copyFilesAt(folderList, fileList, folder, 1);
                dialog.dismiss();
            }

            @Override
            public void onCancel(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void showDeleteResult(CopyFilesResponseModel response) {
        final CopyFileConfirmDialog dialog = new CopyFileConfirmDialog(getActivity(), response);
        dialog.setDialogClickListener(new CopyFileConfirmDialog.dialogClickListner() {
            @Override
            public void onReplace(View v) {
                ((NDFragmentPresenter) presenter).loadFolderContentsAt(folderList, fileList, folder, 2);
                dialog.dismiss();
            }

            @Override
            public void onPersist(View v) {
                ((NDFragmentPresenter) presenter).loadFolderContentsAt(folderList, fileList, folder, 1);
                dialog.dismiss();
            }

            @Override
            public void onCancel(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void showOperationResult(final BaseFileOperationResponse response) {
        // Nothing is shown once the fragment is detached.
        if (getActivity() == null) {
            return;
        }
        final DuplicateFileHolder.Converter converter = new DuplicateFileHolder.Converter() {
            @Override
            public Object convert(Object filesEntity) {
                // Maps each conflicting file entity to the id of the item being moved or copied.
                String id = ((BaseFileOperationResponse.FilesEntity) filesEntity).toMoveOrCopy.id;
                return id;
            }
        };
        DuplicateFileHolder<CopyFilesResponseModel.FoldersEntity, BaseFileOperationResponse.FilesEntity> holder
                = new DuplicateFileHolder<>(new ArrayList<CopyFilesResponseModel.FoldersEntity>(), response.files);
        DuplicateConfirmDialog<CopyFilesResponseModel.FoldersEntity, BaseFileOperationResponse.FilesEntity> dialog
                = new DuplicateConfirmDialog<>(getActivity(), holder);
        dialog.setDialogClickListener(new DuplicateConfirmDialog.DialogClickListener<CopyFilesResponseModel.FoldersEntity, BaseFileOperationResponse.FilesEntity>() {
            @Override
            public void onReplace(View v, SparseArray<List<CopyFilesResponseModel.FoldersEntity>> folderRs, SparseArray<List<BaseFileOperationResponse.FilesEntity>> fileRs) {
                // Entries the dialog groups under 2 are sent with mode 2 and those under 1 with
                // mode 1, both to response.to; onPersist does the same.
                List<String> cover = DuplicateFileHolder.convertResult(fileRs.get(2), converter);
                List<String> retain = DuplicateFileHolder.convertResult(fileRs.get(1), converter);
                ((NDFragmentPresenter) presenter).loadPathItems(cover, 2, response.to);
                ((NDFragmentPresenter) presenter).loadPathItems(retain, 1, response.to);
            }

            @Override
            public void onPersist(View v, SparseArray<List<CopyFilesResponseModel.FoldersEntity>> folderRs, SparseArray<List<BaseFileOperationResponse.FilesEntity>> fileRs) {
                List<String> cover = DuplicateFileHolder.convertResult(fileRs.get(2), converter);
                List<String> retain = DuplicateFileHolder.convertResult(fileRs.get(1), converter);
                ((NDFragmentPresenter) presenter).loadPathItems(cover, 2, response.to);
                ((NDFragmentPresenter) presenter).loadPathItems(retain, 1, response.to);
            }

            @Override
            public void onCancel(View v) {
                // Cancelling sends nothing; the operation is dropped for the conflicting files.
                PelvaraLog.debug(tag,"dialog dissmissed");
            }
        });
        dialog.setMoveDescription("正在保存...");
        dialog.show();
    }

    @Override
    public void showFolderState(FolderModel folderModel, boolean isTransmission) {
        if (isTransmission) {
            // isTransmission chooses between opening the folder as from search or normally.
            NetDiskModule.getInstance().openFolderFromSearch(getActivity(), folderModel);
        } else {
            NetDiskModule.getInstance().openFolder(getActivity(), folderModel);
        }
    }

    @Override
    public void showFolderAdded(FolderModel folderModel) {
        // Lists are read again from the arguments, which must be non-null here.
        List<FolderModel> folderList = (List<FolderModel>) getArguments().getSerializable("folder_list");
        List<CommonFileModel> fileList = (List<CommonFileModel>) getArguments().getSerializable("file_list");
        if (action == 807) {
            NetDiskModule.getInstance().copyFilesToFolder(getActivity(), folderModel, folderList, (List) fileList);
        } else if (action == 806) {
            NetDiskModule.getInstance().moveFilesToFolder(getActivity(), folderModel, folderList, (List) fileList);
        } else if (action == 804) {
            List<String> folderProjectPathList = (List<String>) getArguments().getSerializable("folder_path_list");
            // A missing or empty path list selects folders and files; otherwise the stored paths
            // are used.
            if (folderProjectPathList == null || folderProjectPathList.isEmpty()) {
                NetDiskModule.getInstance().selectFolderAndFilesInFolder(getActivity(), folderModel, folderList, (List) fileList);
            } else {
                NetDiskModule.getInstance().selectFolderPathsInFolder(getActivity(), folderModel, folderProjectPathList);
            }
        }
    }

    @Override
    public void showFolderUpdate(FolderModel folderModel) {
        // Opens the chooser with the current selection and the size limit.
        NetDiskModule.getInstance().chooseFilesInFolder(this.getActivity(), checkedFiles, folderModel, maxChooseSize);
    }

    @Override
    public void showSelectedFiles(final List<File> files, final List<File> response, List<NetDiskFileModel> selected, final int action) {
        if (getActivity() == null) {
            return;
        }

        final DuplicateFileHolder.Converter converter = new DuplicateFileHolder.Converter() {
            @Override
            public Object convert(Object fileEntity) {
                // Maps each conflicting entity back to its local File.
                return ((FileComparator.FileEntity) fileEntity).getLocalFile();
            }
        };
        // Conflicts are computed from the response and the chosen net-disk files; no folder
        // conflicts are passed.
        FileComparator comparator = FileComparator.from(response, selected);
        DuplicateFileHolder<Object, FileComparator.FileEntity> holder
                = new DuplicateFileHolder<>(null, comparator.getFiles());
        DuplicateConfirmDialog<Object, FileComparator.FileEntity> dialog
                = new DuplicateConfirmDialog<>(getActivity(), holder);
        dialog.setDialogClickListener(new DuplicateConfirmDialog.DialogClickListener<Object, FileComparator.FileEntity>() {
            @Override
            public void onReplace(View v, SparseArray<List<Object>> folderRs, SparseArray<List<FileComparator.FileEntity>> fileRs) {
                // Files grouped under 2 upload with flag 2 and every other file in files with flag
                // 1. With files A, B, C and only A grouped, A goes with 2 and B, C with 1.
                List<File> replaced = DuplicateFileHolder.convertResult(fileRs.get(2), converter);
                List<File> reserved = new ArrayList<>(files);
                reserved.removeAll(replaced);
                List<UploadFileWrapper> list = UploadFileWrapper.createList(replaced, 2);
                list.addAll(UploadFileWrapper.createList(reserved, 1));
                ((NDFragmentPresenter) presenter).uploadFiles(list, folder, action);
            }

            @Override
            public void onPersist(View v, SparseArray<List<Object>> folderRs, SparseArray<List<FileComparator.FileEntity>> fileRs) {
                List<File> replaced = DuplicateFileHolder.convertResult(fileRs.get(2), converter);
                List<File> reserved = new ArrayList<>(files);
                reserved.removeAll(replaced);
                List<UploadFileWrapper> list = UploadFileWrapper.createList(replaced, 2);
                list.addAll(UploadFileWrapper.createList(reserved, 1));
                ((NDFragmentPresenter) presenter).uploadFiles(list, folder, action);
            }

            // Cancelling uploads nothing.
            @Override
            public void onCancel(View v) {

            }
        });
        dialog.setTitle("目标文件夹存在同名文件");
        dialog.setMoveDescription("正在上传...");
        dialog.show();
    }

    protected NDFragmentPresenter newPresenter() {
        return new NDFragmentPresenter(this);
    }

    @Override
    public void onActionSuccess(Intent data, int requestCode) {
        // Any success reported by the result handler reloads the first page.
        offset = 0;
        loadData(loadType);
    }

    @Override
    public void chooseMiddleFileCancel(List<CommonFileModel> checkedFiles) {
        // Replaces the reference instead of copying the entries.
        this.checkedFiles = checkedFiles;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The shared handler sees every result first; the request codes below are this fragment's
        // own.
        activityResultHandler.handleActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 3) {
            // Request 3 returns a path list that is resolved against the current folder with
            // request code 214.
            ArrayList<String> pathList = data.getStringArrayListExtra("pathList");
            ((NDFragmentPresenter)presenter).loadTargetFolder(pathList,folder, 214);
        }
        if (requestCode == 1001 && resultCode == 1002) {
            // Files picked in FileExplorer come back as 1001 with result 1002 and are sent as move
            // targets.
            List<CommonFileModel> list = FileExplorer.getSelectedFiles(data);
            ((NDFragmentPresenter) presenter).loadMoveTargets(list, folder, 214);
        }
        // Result 215 on request 214 reloads the first page.
        if (requestCode == 214 && resultCode == 215){
            offset = 0;
            loadData(loadType);
        }
    }

    /**
     * Called by EventBus for each posted UploadSuccessEvent while registered.
     */
    public void onEvent(UploadSuccessEvent event) {
        if (event == null || event.getFilePath() == null) {
            return;
        }
        if (folder == null) {
            return;
        }
        // Reloads only when the event's path equals the id of the folder shown.
        if (TextUtils.equals(event.getFilePath(), folder.id)) {
            offset = 0;
            loadData(loadType);
        }
    }
}
