/*
 * Online-edit action. It opens NDFileEditActivity with the file id and name when the net-disk file
 * is editable; otherwise it shows a toast.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access;

import android.content.Context;
import android.widget.Toast;

import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.edit.NDFileEditActivity;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;

public class EditAccess extends BaseAccess implements IAccess {

	public EditAccess(Context context, Object target) {
		super(context, target, "在线编辑");
	}

	@Override
	public void execute(Object object) {
		if (object instanceof NetDiskFileModel) {
			NetDiskFileModel file = (NetDiskFileModel)object;
			// The sheet adds this item on EDIT access alone, so editable is checked again here,
			// and a file with EDIT access that isn't editable reaches the toast.
			if (file.editable) {
				NDFileEditActivity.start(context, file.id,file.name);
			} else {
				Toast.makeText(context, "此文件不支持在线编辑～", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
