/*
 * Base of every menu action. The constructor wraps the title in an ActionSheetItem with itself as
 * the click listener. A click then runs execute on the stored target and afterwards closes the
 * dialog.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.pelvara.design.dialog.actionsheet.ActionSheetItem;

public abstract class BaseAccess implements IAccess, ActionSheetItem.OnSheetItemClickListener {

	public ActionSheetItem item;
	public Object target;
	public Context context;

	public BaseAccess(Context context, Object target, String title) {
		this.context = context;
		this.target = target;
		item = new ActionSheetItem(title, this);
	}

	@Override
	public void onItemClick(View v, Dialog dialog) {
		// execute runs before the dialog closes. The dialog may be null, and then only execute
		// runs.
		execute(target);
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
