/*
 * Callbacks through which the delete and top actions hand their folder or file back to the code
 * that supplied the IAction.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access;

public interface IAction {

	void onDelete(Object object);
	void onTop(Object object);

}
