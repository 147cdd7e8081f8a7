/*
 * Lets a list row report that its upload record changed and was redrawn.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.upload;

public interface NotifyStatusChange {
	void statusChange(TransmissionItemView itemView);
}
