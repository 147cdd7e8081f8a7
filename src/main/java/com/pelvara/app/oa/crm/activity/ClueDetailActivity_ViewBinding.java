/*
 * Fills ClueDetailActivity's thirteen view fields from a source view in the constructor and nulls
 * the same thirteen in unbind. The binding keeps the activity in target only until unbind, so
 * calling unbind a second time throws.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.view.ExpandableTextView;

/**
 * Binds the views of ClueDetailActivity by id. Every lookup is required, so a missing id or a view
 * of the wrong type fails at bind time; unbind clears them again.
 */
public class ClueDetailActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity whose fields are filled. It is set to null on the first unbind, which is
   * how a repeated unbind is detected.
   */
  private ClueDetailActivity target;

  /**
   * Each id is searched for inside source, so source must already hold the inflated layout. Any
   * lookup that fails throws from this constructor, leaving the fields before it set and the ones
   * after it unset.
   */
  @UiThread
  public ClueDetailActivity_ViewBinding(ClueDetailActivity target, View source) {
    this.target = target;

    target.mTvCompanyName = Utils.findRequiredViewAsType(source, R.id.tv_company_name, "field 'mTvCompanyName'", TextView.class);
    target.mTvLocation = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'mTvLocation'", TextView.class);
    target.mTvLegalPerson = Utils.findRequiredViewAsType(source, R.id.tv_legal_person, "field 'mTvLegalPerson'", TextView.class);
    target.mTvRegisterMoney = Utils.findRequiredViewAsType(source, R.id.tv_register_money, "field 'mTvRegisterMoney'", TextView.class);
    target.mTvFoundTime = Utils.findRequiredViewAsType(source, R.id.tv_found_time, "field 'mTvFoundTime'", TextView.class);
    // The view at tv_main_scope must be an ExpandableTextView or a subclass of it, not a plain
    // TextView.
    target.mTvMainScope = Utils.findRequiredViewAsType(source, R.id.tv_main_scope, "field 'mTvMainScope'", ExpandableTextView.class);
    target.mSimilarRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_similar_company, "field 'mSimilarRecyclerView'", RecyclerView.class);
    // Bound without a type, so the cover is held as a plain View and any view class in the layout
    // passes.
    target.mCoverLayout = Utils.findRequiredView(source, R.id.cover_layout, "field 'mCoverLayout'");
    target.mIvBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'mIvBack'", ImageView.class);
    target.mTvNavigation = Utils.findRequiredViewAsType(source, R.id.tv_navigation, "field 'mTvNavigation'", TextView.class);
    target.mIvClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'mIvClose'", ImageView.class);
    // The two btn_ ids are cast to TextView, so the layout may use a Button or any other TextView
    // subclass there.
    target.mBtnContactCompany = Utils.findRequiredViewAsType(source, R.id.btn_contact_company, "field 'mBtnContactCompany'", TextView.class);
    target.mBtnConvertCustomer = Utils.findRequiredViewAsType(source, R.id.btn_convert_customer, "field 'mBtnConvertCustomer'", TextView.class);
  }

  /**
   * Subclasses that override unbind must call through to this one so that these fields are still
   * cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    // The field is read into a local and cleared before the views are nulled. A second call then
    // sees null and throws instead of nulling the fields again.
    ClueDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvCompanyName = null;
    target.mTvLocation = null;
    target.mTvLegalPerson = null;
    target.mTvRegisterMoney = null;
    target.mTvFoundTime = null;
    target.mTvMainScope = null;
    target.mSimilarRecyclerView = null;
    target.mCoverLayout = null;
    target.mIvBack = null;
    target.mTvNavigation = null;
    target.mIvClose = null;
    target.mBtnContactCompany = null;
    target.mBtnConvertCustomer = null;
  }
}
