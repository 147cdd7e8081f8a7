/*
 * Looks up the views CustomerDetailFragment uses in a source view by id, stores them in its
 * fields, and sets each field back to null in unbind. Every lookup is required: a missing id makes
 * the constructor throw instead of leaving a field null. Views found with findRequiredViewAsType
 * are also cast to the stated class, while those found with findRequiredView stay plain View. One
 * instance binds one target, and unbind can run only once.
 */
package com.pelvara.app.oa.crm.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;

public class CustomerDetailFragment_ViewBinding implements Unbinder {
  private CustomerDetailFragment target;

  @UiThread
  public CustomerDetailFragment_ViewBinding(CustomerDetailFragment target, View source) {
    // The target is kept only so that unbind can clear the same fields later.
    this.target = target;

    // The quoted text names the field and appears only in the error raised when the view is
    // missing or has the wrong type.
    target.layoutCustomerDetail = Utils.findRequiredViewAsType(source, R.id.rl_customer_detail, "field 'layoutCustomerDetail'", RelativeLayout.class);
    target.layoutButtons = Utils.findRequiredViewAsType(source, R.id.ll_buttons, "field 'layoutButtons'", LinearLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    // Bound as a plain View, so the layout may use any view type for this id.
    target.mDetailBtn = Utils.findRequiredView(source, R.id.btnDetail, "field 'mDetailBtn'");
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_customer_name, "field 'mTitle'", TextView.class);
    target.mRefreshView = Utils.findRequiredViewAsType(source, R.id.custom_swipe_refresh_view, "field 'mRefreshView'", CustomSwipeRefreshView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.pull_refresh_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mFloatBtn = Utils.findRequiredViewAsType(source, R.id.fab, "field 'mFloatBtn'", FloatingActionButton.class);
    target.mBtnAddOpenseaComment = Utils.findRequiredViewAsType(source, R.id.fab_add_opensea_comment, "field 'mBtnAddOpenseaComment'", FloatingActionButton.class);
    // The empty, cover and deal-index containers are plain Views; only the deal-index text needs
    // the TextView type.
    target.mEmptyView = Utils.findRequiredView(source, R.id.emptyView, "field 'mEmptyView'");
    target.mCoverLayout = Utils.findRequiredView(source, R.id.cover_layout, "field 'mCoverLayout'");
    target.mLayoutDealIndex = Utils.findRequiredView(source, R.id.layout_deal_index, "field 'mLayoutDealIndex'");
    target.mTvDealIndex = Utils.findRequiredViewAsType(source, R.id.tv_deal_index, "field 'mTvDealIndex'", TextView.class);
    // The seek-bar row is bound as a container together with its SeekBar, two ImageViews and a
    // time TextView.
    target.mLayoutSeekBar = Utils.findRequiredView(source, R.id.layout_seekbar, "field 'mLayoutSeekBar'");
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'mSeekBar'", SeekBar.class);
    target.mIvRecordOperation = Utils.findRequiredViewAsType(source, R.id.iv_record_operation, "field 'mIvRecordOperation'", ImageView.class);
    target.mIvRecordClose = Utils.findRequiredViewAsType(source, R.id.iv_record_close, "field 'mIvRecordClose'", ImageView.class);
    target.mTvRecordTime = Utils.findRequiredViewAsType(source, R.id.tv_record_time, "field 'mTvRecordTime'", TextView.class);
    // Each of the six sections, from contacts to more, binds a plain-View container and its
    // ImageView; the more section also binds a TextView.
    target.layoutContacts = Utils.findRequiredView(source, R.id.ll_customer_contacts, "field 'layoutContacts'");
    target.ivContacts = Utils.findRequiredViewAsType(source, R.id.iv_customer_contacts, "field 'ivContacts'", ImageView.class);
    target.layoutJoint = Utils.findRequiredView(source, R.id.ll_customer_joint, "field 'layoutJoint'");
    target.ivJoint = Utils.findRequiredViewAsType(source, R.id.iv_customer_joint, "field 'ivJoint'", ImageView.class);
    target.layoutContract = Utils.findRequiredView(source, R.id.ll_contract, "field 'layoutContract'");
    target.ivContract = Utils.findRequiredViewAsType(source, R.id.iv_contract, "field 'ivContract'", ImageView.class);
    target.layoutBusiness = Utils.findRequiredView(source, R.id.ll_business, "field 'layoutBusiness'");
    target.ivBusiness = Utils.findRequiredViewAsType(source, R.id.iv_business, "field 'ivBusiness'", ImageView.class);
    target.layoutTourc = Utils.findRequiredView(source, R.id.rl_tourc, "field 'layoutTourc'");
    target.ivTourc = Utils.findRequiredViewAsType(source, R.id.iv_tourc, "field 'ivTourc'", ImageView.class);
    target.layoutMore = Utils.findRequiredView(source, R.id.ll_more, "field 'layoutMore'");
    target.ivMore = Utils.findRequiredViewAsType(source, R.id.iv_more, "field 'ivMore'", ImageView.class);
    target.tvMore = Utils.findRequiredViewAsType(source, R.id.tv_more, "field 'tvMore'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomerDetailFragment target = this.target;
    // A second unbind throws, because the first one has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is cleared here, so the fragment holds no views after
    // unbinding. Any field added above must also be cleared here.
    target.layoutCustomerDetail = null;
    target.layoutButtons = null;
    target.mToolbar = null;
    target.mDetailBtn = null;
    target.mTitle = null;
    target.mRefreshView = null;
    target.mRecyclerView = null;
    target.mFloatBtn = null;
    target.mBtnAddOpenseaComment = null;
    target.mEmptyView = null;
    target.mCoverLayout = null;
    target.mLayoutDealIndex = null;
    target.mTvDealIndex = null;
    target.mLayoutSeekBar = null;
    target.mSeekBar = null;
    target.mIvRecordOperation = null;
    target.mIvRecordClose = null;
    target.mTvRecordTime = null;
    target.layoutContacts = null;
    target.ivContacts = null;
    target.layoutJoint = null;
    target.ivJoint = null;
    target.layoutContract = null;
    target.ivContract = null;
    target.layoutBusiness = null;
    target.ivBusiness = null;
    target.layoutTourc = null;
    target.ivTourc = null;
    target.layoutMore = null;
    target.ivMore = null;
    target.tvMore = null;
  }
}
