/*
 * Delete action. It asks for confirmation in a CustomDialog and, on the right-hand button, passes
 * the target to IAction.onDelete. The deletion itself is left to whoever supplied the IAction.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access;

import android.content.Context;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;
import com.pelvara.app.oa.networkdisk.view.dialog.CustomDialog;
import com.pelvara.lib.sdk.log.PelvaraLog;

public class DeleteAccess extends BaseAccess implements IAccess {

	private IAction action;
	/**
	 * Created on the first execute and reused by later calls on this instance.
	 */
	private CustomDialog dialog;

	public DeleteAccess(Context context, Object target, IAction action) {
		super(context, target, "删除");
		this.action = action;
	}

	@Override
	public void execute(final Object object) {

		// Fills the title and message format strings, e.g. a FolderModel gets the folder word;
		// other target types leave it empty.
		String type = "";
		if (object instanceof FolderModel) {
			type = "文件夹";
		} else if (object instanceof NetDiskFileModel) {
			type = "文件";
		}
		// Later calls only re-show the existing dialog, whose listener still holds the object
		// captured on the first call.
		if (dialog != null) {
			dialog.show();
			return;
		}
		dialog = new CustomDialog(context, R.style.CustomerDialog);
		dialog.show();
		dialog.setTitle(context.getString(R.string.disk_delete_title, type));
		dialog.setMessage(context.getString(R.string.disk_delete_sub_title, type));
		dialog.setButtonTexts("确定", "取消");
		dialog.setButtonClickListener(new CustomDialog.ButtonClickListener() {
			@Override
			public void onButtonClick(CustomDialog.ClickPosition position) {
				// Only the RIGHT position leads to onDelete; any other button press just closes
				// the dialog without a callback here.
				if (position == CustomDialog.ClickPosition.RIGHT) {
					PelvaraLog.error("DeleteAccess", "删除");
					// With a null action, confirming has no effect beyond the log line.
					if (action != null){
						action.onDelete(object);
					}
				}
			}
		});
	}
}
