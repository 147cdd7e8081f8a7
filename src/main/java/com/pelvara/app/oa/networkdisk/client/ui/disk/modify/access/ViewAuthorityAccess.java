/*
 * View-permission action. It opens NDViewAuthorityActivity for the folder, carrying fromGroup and
 * groupId through.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access;

import android.content.Context;

import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.view.NDViewAuthorityActivity;
import com.pelvara.app.oa.networkdisk.model.FolderModel;

public class ViewAuthorityAccess extends BaseAccess implements IAccess {

	boolean fromGroup;
	String groupId;

	public ViewAuthorityAccess(Context context, Object target, boolean fromGroup, String groupId) {
		super(context, target, "查看权限");
		this.fromGroup = fromGroup;
		this.groupId = groupId;
	}

	@Override
	public void execute(Object object) {
		// The object is cast to FolderModel without a type check; DiskUserAccess builds this
		// action only for folders.
		NDViewAuthorityActivity.runActivity(context, (FolderModel) object, fromGroup,groupId);
	}
}
