/*
 * Pin or unpin action for a folder. The caller picks the title, and both cases call IAction.onTop
 * with the folder.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access;

import android.content.Context;
import android.widget.Toast;

import com.pelvara.app.oa.networkdisk.model.FolderModel;

public class TopAccess extends BaseAccess implements IAccess {

	private IAction action;

	public TopAccess(Context context, Object target, String title, IAction action) {
		super(context, target, title);
		this.action = action;
	}


	@Override
	public void execute(Object object) {
		// onTop is called only for a FolderModel with a non-null id; anything else gets a toast.
		if (object instanceof FolderModel && ((FolderModel) object).id != null) {
			action.onTop(object);
		} else {
			Toast.makeText(context, "状态异常", Toast.LENGTH_SHORT).show();
		}

	}
}
