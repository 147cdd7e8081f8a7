/*
 * Connects CrmPlatformSettingActivity's annotated view fields to the views of an inflated layout
 * and clears them again. The constructor assigns each field by looking up its id in the source
 * view, and unbind sets the same fields back to null. Each binding can be unbound only once.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class CrmPlatformSettingActivity_ViewBinding implements Unbinder {
	private CrmPlatformSettingActivity target;

	@UiThread
	public CrmPlatformSettingActivity_ViewBinding(CrmPlatformSettingActivity target, View source) {
		this.target = target;

		// findRequiredView throws when an id is absent and names the field through the given
		// description, so a layout missing any of these views fails at bind time.
		target.layoutDashboard = Utils.findRequiredView(source, R.id.layout_dashboard, "field 'layoutDashboard'");
		target.layoutNotification = Utils.findRequiredView(source, R.id.layout_notification, "field 'layoutNotification'");
		target.ivDashboardCheck = Utils.findRequiredView(source, R.id.iv_dashboard_check, "field 'ivDashboardCheck'");
		target.ivNotificationCheck = Utils.findRequiredView(source, R.id.iv_notification_check, "field 'ivNotificationCheck'");
		// The typed lookup also requires that the found view is a RecyclerView.
		target.rvDashboardAdd = Utils.findRequiredViewAsType(source, R.id.rv_dashboard_add, "field 'rvDashboardAdd'", RecyclerView.class);
		target.rvDashboardDelete = Utils.findRequiredViewAsType(source, R.id.rv_dashboard_delete, "field 'rvDashboardDelete'", RecyclerView.class);
		target.rvNotificationAdd = Utils.findRequiredViewAsType(source, R.id.rv_notification_add, "field 'rvNotificationAdd'", RecyclerView.class);
		target.rvNotificationDelete = Utils.findRequiredViewAsType(source, R.id.rv_notification_delete, "field 'rvNotificationDelete'", RecyclerView.class);
		target.layoutDashboardDelete = Utils.findRequiredView(source, R.id.layout_dashboard_delete, "field 'layoutDashboardDelete'");
		target.layoutNotificationDelete = Utils.findRequiredView(source, R.id.layout_notification_delete, "field 'layoutNotificationDelete'");
	}

	@Override
	@CallSuper
	public void unbind() {
		CrmPlatformSettingActivity target = this.target;
		// A second unbind finds target already null and throws instead of passing silently.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.layoutDashboard = null;
		target.layoutNotification = null;
		target.ivDashboardCheck = null;
		target.ivNotificationCheck = null;
		target.rvDashboardAdd = null;
		target.rvDashboardDelete = null;
		target.rvNotificationAdd = null;
		target.rvNotificationDelete = null;
		target.layoutDashboardDelete = null;
		target.layoutNotificationDelete = null;
	}
}
