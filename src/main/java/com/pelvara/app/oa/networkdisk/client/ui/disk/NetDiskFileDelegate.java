/*
 * Carries out disk screen actions for one Context against the folder last given to setFolder,
 * checking folder access before upload and folder creation. showUploadMenu builds its album and
 * phone-file action sheet once and reopens the same dialog on later calls. Until setFolder has
 * been given a folder, the upload and create actions return without doing anything.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.NetDiskModule;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.create.CreateFolderActivity;
import com.pelvara.app.oa.networkdisk.model.Access;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.design.dialog.actionsheet.ActionSheetAlertDialog;
import com.pelvara.design.dialog.actionsheet.ActionSheetItem;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.lanritor.file.utils.PhotoUtils;
import com.lanritor.fileexplorer.FileExplorer;

import java.util.ArrayList;
import java.util.List;

public class NetDiskFileDelegate implements INetDiskFileDelegate {
    private Context context;
    private FolderModel folder;
    private ActionSheetAlertDialog uploadDialog;

    public NetDiskFileDelegate(Context context) {
        this.context = context;
    }

    /**
     * The Context must be an Activity because of the cast. A SecurityException from opening the
     * album becomes a toast and a debug log instead of propagating.
     */
    public void openAlbum() {
        try {
            PhotoUtils.openNetworkDiskAlbum((Activity) context);
        } catch (SecurityException e) {
            App.showToast("打开相册失败, 请检查工程通是否有访问媒体设备的权限~");
            PelvaraLog.debug("DiskFileAdd","",e);
        }
    }

    public void openFileExplorer() {
        FileExplorer.launch(context);
    }

    @Override
    public void setFolder(FolderModel folder) {
        this.folder = folder;
    }


    @Override
    public void showUploadMenu() {
        // Access is checked on every call, before the cached dialog is reused.
        if (folder == null) return;
        if (!folder.hasAccess(Access.UPLOAD_Create)) {
            Toast.makeText(context, "没有上传文件的权限", Toast.LENGTH_SHORT).show();
            return;
        }
        if (uploadDialog != null) {
            uploadDialog.show();
            return;
        }
        List<ActionSheetItem> items = new ArrayList<>();
        // Each item dismisses the sheet after launching its picker.
        ActionSheetItem cameraItem = new ActionSheetItem("相册", new ActionSheetItem.OnSheetItemClickListener() {
            @Override
            public void onItemClick(View view, Dialog dialog) {
                openAlbum();
                if (uploadDialog != null && uploadDialog.isShowing()) uploadDialog.dismiss();
            }
        });
        ActionSheetItem phoneItem = new ActionSheetItem("手机文件", new ActionSheetItem.OnSheetItemClickListener() {
            @Override
            public void onItemClick(View view, Dialog dialog) {
                openFileExplorer();
                if (uploadDialog != null && uploadDialog.isShowing()) uploadDialog.dismiss();
            }
        });
        items.add(cameraItem);
        items.add(phoneItem);
        uploadDialog = new ActionSheetAlertDialog(context, items, "上传文件");
        uploadDialog.show();
    }

    @Override
    public void openNetDisk() {
        // Opens the transfer list through the module singleton with key "key_netdisk" and 0.
        NetDiskModule.getInstance().openTransmissionList(context,"key_netdisk",0);
    }

    @Override
    public void createFolder() {
        if(folder == null) return;
        // A folder at level 0 skips the access check, so creating there is allowed without
        // UPLOAD_Create; deeper folders need it. The result comes back under request code 204.
        if(folder.level > 0 && !folder.hasAccess(Access.UPLOAD_Create)){
            Toast.makeText(context,context.getString(R.string.folder_authority_error),Toast.LENGTH_SHORT).show();
            return;
        }
        CreateFolderActivity.runActivityForResult(context,folder,204);
    }

    @Override
    public void createFolderWithName(String name) {
        if(folder == null) return;
        if(folder.level > 0 && !folder.hasAccess(Access.UPLOAD_Create)){
            Toast.makeText(context,context.getString(R.string.folder_authority_error),Toast.LENGTH_SHORT).show();
        } else {
            // Same access rule as createFolder, additionally passing true and the given name.
            CreateFolderActivity.runActivityForResult(context, folder, 204, true, name);
        }
    }
}
