/*
 * Opens the network-disk screens by building intents for NetWorkDiskActivity and starting them.
 * Most methods return quietly on a null context, create the intent through createIntent, and put
 * one of the private action codes under DiskIntentKey.ACTION. They then add mode extras such as a
 * target folder under BUNDLE with TYPE_FOLDER set, file or folder lists, or a pick limit. Picker,
 * copy and move calls start for a result with a request code, so their context must be an
 * Activity. The transmission list and online editing go to their own activities' static starters
 * instead. Callers reach these methods through a lazily created singleton that holds no other
 * state.
 */
package com.pelvara.app.oa.networkdisk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.IntDef;

import com.pelvara.app.oa.networkdisk.client.ui.NetWorkDiskActivity;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.edit.NDFileEditActivity;
import com.pelvara.app.oa.networkdisk.client.ui.disk.tranmission.TransmissionListActivity;
import com.pelvara.app.oa.networkdisk.model.Access;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;
import com.pelvara.lib.sdk.utils.App;
import com.lanritor.file.model.CommonFileModel;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * 网盘全局模式，地址和权限
 */
public class NetDiskModule implements INetDiskModule {

    /**
     * Action codes written to the ACTION extra; each launch method picks one to tell
     * NetWorkDiskActivity which mode to open in, e.g. copyFiles sends 807 and moveFiles sends 806.
     */
    private static final int DISK = 800;
    private static final int PICK = 801;
    private static final int CHAT = 802;
    private static final int FROM_SEKECT = 803;
    private static final int FROM_COLLABORATE = 804;
    private static final int FROM_MOVE = 806;
    private static final int FROM_COPY = 807;

    /**
     * Request codes handed to startActivityForResult; the launching Activity gets the same number
     * back in onActivityResult, so each method uses its own code: moveFiles 301, moveFilesToFolder
     * 302, copyFiles 303, copyFilesToFolder 304.
     */
    private static final int REQUEST_CODE_MOVE = 301;
    private static final int REQUEST_CODE_MOVE_FOLDER = 302;
    private static final int REQUEST_CODE_COPY = 303;
    private static final int REQUEST_CODE_COPY_FOLDER = 304;
    private static final int REQUEST_CODE_COOPERATE = 305;
    private static final int REQUEST_CODE_COOPERATE_FOLDER = 306;
    /**
     * Codes for the two file pickers: 208 when picking from the disk, 209 when picking inside a
     * given folder.
     */
    private static final int REQUEST_CODE_PICK_FILES = 208;
    private static final int REQUEST_CODE_PICK_FILES_IN_FILE = 209;

    /**
     * Source-retention IntDef, so it exists only for compile-time lint checks of int arguments
     * against the listed codes and is not kept at run time.
     */
    @IntDef({DISK, PICK, CHAT, FROM_SEKECT, FROM_COLLABORATE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Action {
    }

    /**
     * Extra names shared between the intents built here and the activity that reads them; the
     * sender and the reader must use the same strings.
     */
    public interface DiskIntentKey {
        String ACTION = "action";//意图
        String BUNDLE = "bundle"; //携带的对象
        String TITLE_KEY = "chat_title_key";
        String SINGLE = "chat_group_single";
        String UNKNOWN = "UNKNOWN";
        String ORDER = "order";
        String SORT = "sort";
        String COPY_FOLDER = "copy_folder";
        String MAX_CHOOSE_SIZE = "max_choose_size";

        String FOLDER_LIST = "folder_list";
        String FILE_LIST = "file_list";
        String SELECT_TYPE = "select_type";

        String TYPE_FOLDER = "type_folder";
        String CHECKED_FILE_LIST = "checked_file_list";

        String FOLDER_PATH_LIST = "folder_path_list";
        String FROM_SEARCH = "from_search";

    }

    /**
     * Created by the first getInstance call and reused afterwards; the class has no instance
     * fields, so every caller gets identical behaviour from it.
     */
    private static NetDiskModule instance;

    public static NetDiskModule getInstance() {
        if (instance == null) {
            instance = new NetDiskModule();
        }
        return instance;
    }


    /**
     * open netdisk page.
     */
    public void openNetDisk(Context context) {
        // A null context has nothing to start an activity from, so the call does nothing.
        if (context == null)
            return;
        Intent intent = createIntent(context);
        // Only the action is set here; openFolder uses the same DISK action but also adds
        // TYPE_FOLDER and a folder.
        intent.putExtra(DiskIntentKey.ACTION, DISK);
        context.startActivity(intent);
    }

    /**
     * open folder.
     */
    public void openFolder(Context context, FolderModel folder) {
        if (context == null)
            return;
        Intent intent = createIntent(context);
        // TYPE_FOLDER plus the folder under BUNDLE is the pattern every in-folder variant in this
        // class uses to name the folder to open.
        intent.putExtra(DiskIntentKey.TYPE_FOLDER, true);
        intent.putExtra(DiskIntentKey.ACTION, DISK);
        intent.putExtra(DiskIntentKey.BUNDLE, folder);
        context.startActivity(intent);
    }

    /**
     * open folder from search results.
     */
    public void openFolderFromSearch(Context context, FolderModel folder) {
        if (context == null)
            return;
        Intent intent = createIntent(context);
        intent.putExtra(DiskIntentKey.TYPE_FOLDER, true);
        // Uses the FROM_SEKECT action rather than DISK and also sets FROM_SEARCH, so the receiver
        // can tell that this folder was opened from search results.
        intent.putExtra(DiskIntentKey.ACTION, FROM_SEKECT);
        intent.putExtra(DiskIntentKey.BUNDLE, folder);
        intent.putExtra(DiskIntentKey.FROM_SEARCH, true);
        context.startActivity(intent);
    }

    /**
     * choose file in networkdisk.
     *
     * @param checkedFileList 默认被选中的文件
     * @param size            最多可选择的文件数量
     */
    public void chooseFiles(Context context, List<CommonFileModel> checkedFileList, int size) {
        // This method starts for a result by casting the context to Activity, so any other kind of
        // Context fails with a ClassCastException after the null check.
        if (context == null)
            return;
        Intent intent = createIntent(context);
        intent.putExtra(DiskIntentKey.ACTION, PICK);
        // A null selection is replaced by an empty ArrayList, so the CHECKED_FILE_LIST extra is
        // always present.
        if (checkedFileList == null) {
            intent.putExtra(DiskIntentKey.CHECKED_FILE_LIST, new ArrayList<CommonFileModel>());
        } else {
            // The list is cast to Serializable to fit putExtra, so a List implementation that is
            // not Serializable fails here with a ClassCastException.
            intent.putExtra(DiskIntentKey.CHECKED_FILE_LIST, (Serializable) checkedFileList);
        }
        // Upper bound on how many files may be chosen; e.g. passing 9 allows at most nine picks.
        intent.putExtra(DiskIntentKey.MAX_CHOOSE_SIZE, size);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_PICK_FILES);
    }

    /**
     * choose file in a folder of networkdisk.
     *
     * @param checkedFileList 默认被选中的文件
     * @param size            最多可选择的文件数量
     */
    public void chooseFilesInFolder(Context context, List<CommonFileModel> checkedFileList, FolderModel model, int size) {
        if (context == null)
            return;
        Intent intent = createIntent(context);
        intent.putExtra(DiskIntentKey.ACTION, PICK);
        intent.putExtra(DiskIntentKey.TYPE_FOLDER, true);
        // Unlike chooseFiles, a null list is stored as a null extra here rather than as an empty
        // list.
        intent.putExtra(DiskIntentKey.CHECKED_FILE_LIST, (Serializable) checkedFileList);
        intent.putExtra(DiskIntentKey.MAX_CHOOSE_SIZE, size);
        // The result comes back under request code 209, not 208, so the caller can tell which
        // picker finished.
        intent.putExtra(DiskIntentKey.BUNDLE, model);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_PICK_FILES_IN_FILE);
    }

    /**
     * open discuss group folder
     *
     * @param title   讨论组名称(标题)
     * @param groupId 讨论组id
     */
    public void openChatGroupDisk(Context context, String title, String groupId) {
        if (context == null) {
            return;
        }
        Intent intent = createIntent(context);
        intent.putExtra(DiskIntentKey.ACTION, CHAT);
        // The group id goes under SINGLE and the display title under TITLE_KEY; there is no folder
        // extra, since CHAT mode names the group instead.
        intent.putExtra(DiskIntentKey.SINGLE, groupId);
        intent.putExtra(DiskIntentKey.TITLE_KEY, title);
        context.startActivity(intent);
    }

    /**
     * select folders and files
     */
    public void selectFolderAndFiles(Context context, List<FolderModel> folderModelList, List<CommonFileModel> fileModelList) {
        if (context == null) {
            return;
        }

        Intent intent = createIntent(context);
        // FROM_COLLABORATE selection that returns under REQUEST_CODE_COOPERATE (305); the
        // preselected folders and files travel as two separate lists.
        intent.putExtra(DiskIntentKey.ACTION, FROM_COLLABORATE);
        intent.putExtra(DiskIntentKey.FOLDER_LIST, (Serializable) folderModelList);
        intent.putExtra(DiskIntentKey.FILE_LIST, (Serializable) fileModelList);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_COOPERATE);
    }

    /**
     * select folders and files in folder
     */
    public void selectFolderAndFilesInFolder(Context context, FolderModel folderModel, List<FolderModel> folderModelList,
                                             List<NetDiskFileModel> fileModelList) {
        if (context == null) {
            return;
        }

        Intent intent = createIntent(context);
        // The starting folder and TYPE_FOLDER are added, and the result returns under
        // REQUEST_CODE_COOPERATE_FOLDER (306).
        intent.putExtra(DiskIntentKey.BUNDLE, folderModel);
        intent.putExtra(DiskIntentKey.TYPE_FOLDER, true);
        intent.putExtra(DiskIntentKey.ACTION, FROM_COLLABORATE);
        intent.putExtra(DiskIntentKey.FOLDER_LIST, (Serializable) folderModelList);
        intent.putExtra(DiskIntentKey.FILE_LIST, (Serializable) fileModelList);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_COOPERATE_FOLDER);
    }

    /**
     * select folder paths
     */
    public void selectFolderPaths(Context context, List<String> folderModelList) {
        if (context == null) {
            return;
        }

        Intent intent = createIntent(context);
        intent.putExtra(DiskIntentKey.ACTION, FROM_COLLABORATE);
        // Sends plain path strings under FOLDER_PATH_LIST instead of model lists, while keeping
        // the same action and request code as selectFolderAndFiles.
        intent.putExtra(DiskIntentKey.FOLDER_PATH_LIST, (Serializable) folderModelList);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_COOPERATE);
    }

    /**
     * select folder paths in folder
     */
    public void selectFolderPathsInFolder(Context context, FolderModel folder, List<String> folderModelList) {
        if (context == null) {
            return;
        }

        Intent intent = createIntent(context);
        // Starts inside the given folder, but the result returns under REQUEST_CODE_COOPERATE
        // (305), the same code selectFolderPaths uses.
        intent.putExtra(DiskIntentKey.BUNDLE, folder);
        intent.putExtra(DiskIntentKey.TYPE_FOLDER, true);
        intent.putExtra(DiskIntentKey.ACTION, FROM_COLLABORATE);
        intent.putExtra(DiskIntentKey.FOLDER_PATH_LIST, (Serializable) folderModelList);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_COOPERATE);
    }

    /**
     * copy files
     *
     * @param folderModelList folder list
     * @param fileModelList   file list
     */
    public void copyFiles(Context context, List<FolderModel> folderModelList, List<NetDiskFileModel> fileModelList) {
        if (context == null) {
            return;
        }

        Intent intent = createIntent(context);
        // FROM_COPY action; the result returns under REQUEST_CODE_COPY (303).
        intent.putExtra(DiskIntentKey.ACTION, FROM_COPY);
        intent.putExtra(DiskIntentKey.FOLDER_LIST, (Serializable) folderModelList);
        intent.putExtra(DiskIntentKey.FILE_LIST, (Serializable) fileModelList);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_COPY);
    }

    /**
     * copy files to folder
     *
     * @param folderModelList folder list
     * @param fileModelList   file list
     */
    public void copyFilesToFolder(Context context, FolderModel folderModel, List<FolderModel> folderModelList, List<NetDiskFileModel> fileModelList) {
        if (context == null) {
            return;
        }

        Intent intent = createIntent(context);
        // Adds the folder to start in and returns under REQUEST_CODE_COPY_FOLDER (304).
        intent.putExtra(DiskIntentKey.BUNDLE, folderModel);
        intent.putExtra(DiskIntentKey.TYPE_FOLDER, true);
        intent.putExtra(DiskIntentKey.ACTION, FROM_COPY);
        intent.putExtra(DiskIntentKey.FOLDER_LIST, (Serializable) folderModelList);
        intent.putExtra(DiskIntentKey.FILE_LIST, (Serializable) fileModelList);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_COPY_FOLDER);
    }

    /**
     * move files
     *
     * @param folderModelList folder list
     * @param fileModelList   file list
     */
    public void moveFiles(Context context, List<FolderModel> folderModelList, List<NetDiskFileModel> fileModelList) {
        if (context == null) {
            return;
        }

        Intent intent = createIntent(context);
        // FROM_MOVE action; the result returns under REQUEST_CODE_MOVE (301).
        intent.putExtra(DiskIntentKey.ACTION, FROM_MOVE);
        intent.putExtra(DiskIntentKey.FOLDER_LIST, (Serializable) folderModelList);
        intent.putExtra(DiskIntentKey.FILE_LIST, (Serializable) fileModelList);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_MOVE);
    }

    /**
     * move files to folder
     *
     * @param folderModelList folder list
     * @param fileModelList   file list
     */
    public void moveFilesToFolder(Context context, FolderModel folderModel, List<FolderModel> folderModelList, List<NetDiskFileModel> fileModelList) {
        if (context == null) {
            return;
        }

        Intent intent = createIntent(context);
        // Adds the folder to start in and returns under REQUEST_CODE_MOVE_FOLDER (302).
        intent.putExtra(DiskIntentKey.BUNDLE, folderModel);
        intent.putExtra(DiskIntentKey.TYPE_FOLDER, true);
        intent.putExtra(DiskIntentKey.ACTION, FROM_MOVE);
        intent.putExtra(DiskIntentKey.FOLDER_LIST, (Serializable) folderModelList);
        intent.putExtra(DiskIntentKey.FILE_LIST, (Serializable) fileModelList);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_MOVE_FOLDER);
    }


    /**
     * Unlike the intent builders above, a null context shows a "parameter error" toast instead of
     * failing silently.
     */
    public void openTransmissionList(Context context, String folderId, int type) {
        if (context == null) {
            App.showToast("参数错误");
            return;
        }
        TransmissionListActivity.startActivity(context, folderId, type);

    }

    /**
     * Takes an Activity so the list can be started for a result with the caller's own request
     * code.
     */
    public void openTransmissionListForResult(Activity context, String folderId, int type, int requestCode) {
        if (context == null) {
            App.showToast("参数错误");
            return;
        }
        TransmissionListActivity.startActivityForResult(context, folderId, type, requestCode);
    }

    /**
     * 编辑或预览微文档。
     * 需要确保以下字段不为空，file.id, file.name
     */
    public void editOrPreviewFile(Context context, CommonFileModel file) {
        // A null or non-editable file is rejected with a toast; the context itself is not checked
        // here.
        if (file == null || !file.editable) {
            App.showToast("参数错误，无法在线编辑或预览此文件");
            return;
        }

        // Only NetDiskFileModel carries access rights, so only it is gated on PREVIEW. For
        // example, an editable disk file without PREVIEW gets the no-permission toast, while an
        // editable CommonFileModel of any other type opens directly.
        if (file instanceof NetDiskFileModel) {
            if (((NetDiskFileModel) file).hasAccess(Access.PREVIEW)) {
                NDFileEditActivity.start(context, file.id, file.name);
            } else {
                App.showToast("没有预览该文件的权限，请联系管理员～");
            }
        } else {
            NDFileEditActivity.start(context, file.id, file.name);
        }
    }


    /**
     * The single place that fixes the target screen: every launch built in this class opens
     * NetWorkDiskActivity.
     */
    private Intent createIntent(Context context) {
        return new Intent(context, NetWorkDiskActivity.class);
    }


}
