/*
 * Rename action. It launches DiskFolderRenameActivity for a result with the folder or file,
 * passing 206 for both kinds.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access;

import android.content.Context;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.create.DiskFolderRenameActivity;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;

public class ReNameAccess extends BaseAccess implements IAccess {

	public ReNameAccess(Context context, Object target) {
		super(context, target, context.getString(R.string.folder_actionsheet_rename));
	}

	@Override
	public void execute(Object object) {
		// Targets that are neither a FolderModel nor a NetDiskFileModel start nothing.
		if (object instanceof FolderModel) {
			DiskFolderRenameActivity.runActivityForResult(context, (FolderModel) object, 206);
		} else if (object instanceof NetDiskFileModel) {
			DiskFolderRenameActivity.runActivityForResult(context, (NetDiskFileModel) object, 206);
		}
	}
}
