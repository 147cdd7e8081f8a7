/*
 * Save-to-net-disk action for plain files. It wraps the CommonFileModel in a one-element list and
 * calls NetDiskModule.selectFolderAndFiles, with an empty raw list as the first list argument.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access;

import android.content.Context;

import com.pelvara.app.oa.networkdisk.NetDiskModule;
import com.lanritor.file.model.CommonFileModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：实现：保存到云盘的功能实现
 */

public class SaveToNetDiskAccess extends BaseAccess implements IAccess {

	public SaveToNetDiskAccess(Context context, Object target) {
		super(context, target, "保存到网盘");
	}

	@Override
	public void execute(Object object) {
		// Non-CommonFileModel targets do nothing.
		if (object instanceof CommonFileModel) {
			//存用一个参数传递一个对象
			List<CommonFileModel> files = new ArrayList<>();
			files.add((CommonFileModel)object);
			NetDiskModule.getInstance().selectFolderAndFiles(this.context, new ArrayList(), files);
		}
	}
}
