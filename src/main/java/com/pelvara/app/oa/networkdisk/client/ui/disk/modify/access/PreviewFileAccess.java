/*
 * Preview action. Editable net-disk files open in NDFileEditActivity, and a preview count is
 * recorded for the current user. Every other target goes to OpenFiles.previewFile as a net-disk
 * source, titled with the file name.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access;

import android.content.Context;

import com.pelvara.app.oa.file.utils.OpenFiles;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.edit.NDFileEditActivity;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;
import com.pelvara.app.oa.networkdisk.utils.NetDiskFileUtils;
import com.pelvara.lib.account.model.Account;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.FileSource;
import com.lanritor.file.model.PreviewParam;

public class PreviewFileAccess extends BaseAccess implements IAccess {

	public PreviewFileAccess(Context context, Object target) {
		super(context, target, "预览");
	}

	@Override
	public void execute(Object object) {
		// id and title stay empty unless the target is a NetDiskFileModel, so other targets
		// preview with an empty title.
		String id = "";
		String title = "";
		if (object instanceof NetDiskFileModel) {
			NetDiskFileModel file = (NetDiskFileModel)object;
			id = file.id;
			title = file.name;
			if (file.editable) {
				NDFileEditActivity.start(context, file.id,file.name);
				NetDiskFileUtils.countPreviewTimes(Account.getInstance().getUserId(), id);
				// Returning here keeps an editable file from also opening the generic preview
				// below.
				return;
			}
		}
		// The object is cast to CommonFileModel here, so the target must be of that type.
		OpenFiles.previewFile(context, PreviewParam.create()
				.addFile((CommonFileModel) object)
				.setSource(FileSource.NET_DISK)
				.setTitle(title));
	}
}
