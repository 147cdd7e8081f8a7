/*
 * Binds a CRMActivity's view fields to views looked up by id in a given root view, and later
 * clears them. The constructor finds each id with Utils.findRequiredView or
 * Utils.findRequiredViewAsType and writes the result straight into the activity's fields. unbind
 * sets those same fields back to null. The stored target links the two calls, so unbind must
 * follow construction and may run only once.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class CRMActivity_ViewBinding implements Unbinder {
    private CRMActivity target;

    @UiThread
    public CRMActivity_ViewBinding(CRMActivity target, View source) {
        // Keeps the activity so unbind can reach the same fields later; it is the only state this
        // binding holds.
        this.target = target;

        // Each lookup passes the field's description so that a missing id or a wrong view class
        // fails right away, with a message naming that field. Fields that only need a plain View
        // (layoutHeader, mIvNewIcon, mIvRedCircleInMore, layoutSelectScope) skip the class check.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.layoutHeader = Utils.findRequiredView(source, R.id.layout_header, "field 'layoutHeader'");
        target.mBtnMyCustomer = Utils.findRequiredViewAsType(source, R.id.btn_customer_my, "field 'mBtnMyCustomer'", TextView.class);
        target.mBtnContact = Utils.findRequiredViewAsType(source, R.id.btn_contact, "field 'mBtnContact'", TextView.class);
        target.mBtnTakecard = Utils.findRequiredViewAsType(source, R.id.btn_takecard, "field 'mBtnTakecard'", TextView.class);
        target.mBtnCustomerCheck = Utils.findRequiredViewAsType(source, R.id.btn_customer_check, "field 'mBtnCustomerCheck'", TextView.class);
        target.mBtnMore = Utils.findRequiredViewAsType(source, R.id.btn_more, "field 'mBtnMore'", TextView.class);
        target.mIvNewIcon = Utils.findRequiredView(source, R.id.iv_new_icon, "field 'mIvNewIcon'");
        target.mIvRedCircleInMore = Utils.findRequiredView(source, R.id.iv_more_red, "field 'mIvRedCircleInMore'");
        target.layoutSelectScope = Utils.findRequiredView(source, R.id.layout_select_scope, "field 'layoutSelectScope'");
        target.mAvatarRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_avatar, "field 'mAvatarRecyclerView'", RecyclerView.class);
        target.mTvContactName = Utils.findRequiredViewAsType(source, R.id.tv_contact_name, "field 'mTvContactName'", TextView.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
        target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CRMActivity target = this.target;
        // A second unbind finds target already null and throws, so callers must unbind exactly
        // once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The binding drops its own reference to the activity before it releases the views.
        this.target = null;

        // Every field bound in the constructor is nulled here, so a field added there needs a
        // matching line here.
        target.mToolbar = null;
        target.layoutHeader = null;
        target.mBtnMyCustomer = null;
        target.mBtnContact = null;
        target.mBtnTakecard = null;
        target.mBtnCustomerCheck = null;
        target.mBtnMore = null;
        target.mIvNewIcon = null;
        target.mIvRedCircleInMore = null;
        target.layoutSelectScope = null;
        target.mAvatarRecyclerView = null;
        target.mTvContactName = null;
        target.tabLayout = null;
        target.viewPager = null;
        target.fab = null;
    }
}
