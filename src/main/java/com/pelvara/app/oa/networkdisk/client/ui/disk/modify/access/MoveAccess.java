/*
 * Move action. It wraps its single folder or file target in a one-element list and hands it to
 * NetDiskModule.moveFiles, with an empty list for the other kind.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access;

import android.content.Context;

import com.pelvara.app.oa.networkdisk.NetDiskModule;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;

import java.util.ArrayList;
import java.util.List;

public class MoveAccess extends BaseAccess implements IAccess {

    public MoveAccess(Context context, Object target) {
        super(context, target, "移动");
    }

    @Override
    public void execute(Object object) {
        // Targets that are neither a FolderModel nor a NetDiskFileModel fall through without any
        // call.
        if (object instanceof FolderModel) {
            List<FolderModel> folderModels = new ArrayList<>();
            folderModels.add((FolderModel) object);
            // The empty file list fills the second list parameter when only a folder is moved; the
            // file branch below mirrors this with an empty folder list.
            NetDiskModule.getInstance().moveFiles(this.context, folderModels,  new ArrayList<NetDiskFileModel>());
        } else if (object instanceof NetDiskFileModel) {
            List<NetDiskFileModel> files = new ArrayList<>();
			files.add((NetDiskFileModel) object);
            NetDiskModule.getInstance().moveFiles(this.context, new ArrayList<FolderModel>(), files);
		}
	}
}
