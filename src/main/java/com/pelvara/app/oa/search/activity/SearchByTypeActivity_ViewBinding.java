/*
 * Connects SearchByTypeActivity's view fields to the views of an inflated layout and later
 * releases them. The constructor looks up each view by resource id under the given root and writes
 * it into the matching activity field, and unbind clears those same fields. unbind can succeed
 * only once per binding, since a second call finds the target already null and throws.
 */
package com.pelvara.app.oa.search.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.elements.LabelView;
import com.pelvara.design.view.ITCILayout;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.refreshable.PullToRefreshBase;

/**
 * Implements ButterKnife's Unbinder so the owner can keep one handle and release every bound view
 * with a single call.
 */
public class SearchByTypeActivity_ViewBinding implements Unbinder {
  /**
   * The only reference to the activity between binding and unbinding; unbind uses its nullness to
   * tell whether it already ran.
   */
  private SearchByTypeActivity target;

  /**
   * Needs the layout already inflated under source, because every lookup searches that view tree.
   * Each view is required, so ButterKnife throws an IllegalStateException naming the quoted field
   * if an id is absent, and the typed lookups also fail if the view is not of the stated class.
   */
  @UiThread
  public SearchByTypeActivity_ViewBinding(SearchByTypeActivity target, View source) {
    this.target = target;

    target.mPullToRefreshWidget = Utils.findRequiredViewAsType(source, R.id.pull_refresh_list, "field 'mPullToRefreshWidget'", PullToRefreshBase.class);
    target.mDeletableEditTextSearchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'mDeletableEditTextSearchView'", EditText.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", EmptyView.class);
    target.mTextViewSearchType = Utils.findRequiredViewAsType(source, R.id.search_type, "field 'mTextViewSearchType'", TextView.class);
    // These two are kept as plain View, so no type check is applied to them.
    target.mViewFilterLayout = Utils.findRequiredView(source, R.id.filter_layout, "field 'mViewFilterLayout'");
    target.mViewFilterHeader = Utils.findRequiredView(source, R.id.filter_header, "field 'mViewFilterHeader'");
    target.mTextViewFilterSwitchBtn = Utils.findRequiredViewAsType(source, R.id.filter_switch, "field 'mTextViewFilterSwitchBtn'", TextView.class);
    target.mButtonFilter = Utils.findRequiredViewAsType(source, R.id.filter_btn, "field 'mButtonFilter'", TextView.class);
    target.mButtonClear = Utils.findRequiredViewAsType(source, R.id.filter_clear_btn, "field 'mButtonClear'", TextView.class);
    target.returnTopImageView = Utils.findRequiredViewAsType(source, R.id.remind_top_imageView, "field 'returnTopImageView'", ImageView.class);
    // The eight filter-factor rows all share the ITCILayout type, each under its own id and field.
    target.mFactorCategory = Utils.findRequiredViewAsType(source, R.id.factor_category, "field 'mFactorCategory'", ITCILayout.class);
    target.mFactorStatus = Utils.findRequiredViewAsType(source, R.id.factor_status, "field 'mFactorStatus'", ITCILayout.class);
    target.mFactorDocType = Utils.findRequiredViewAsType(source, R.id.factor_doc_type, "field 'mFactorDocType'", ITCILayout.class);
    target.mFactorTemplate = Utils.findRequiredViewAsType(source, R.id.factor_template, "field 'mFactorTemplate'", ITCILayout.class);
    target.mFactorContact = Utils.findRequiredViewAsType(source, R.id.factor_contact, "field 'mFactorContact'", ITCILayout.class);
    target.mFactorStartTime = Utils.findRequiredViewAsType(source, R.id.factor_start_time, "field 'mFactorStartTime'", ITCILayout.class);
    target.mFactorEndTime = Utils.findRequiredViewAsType(source, R.id.factor_end_time, "field 'mFactorEndTime'", ITCILayout.class);
    target.mFactorAnnounceType = Utils.findRequiredViewAsType(source, R.id.factor_announce_type, "field 'mFactorAnnounceType'", ITCILayout.class);
    target.mLabelView = Utils.findRequiredViewAsType(source, R.id.label_view, "field 'mLabelView'", LabelView.class);
    target.rvPermissionList = Utils.findRequiredViewAsType(source, R.id.rv_permission_list, "field 'rvPermissionList'", RecyclerView.class);
  }

  /**
   * CallSuper obliges any overriding subclass to call this, so the field clearing and the
   * single-use check still happen.
   */
  @Override
  @CallSuper
  public void unbind() {
    SearchByTypeActivity target = this.target;
    // Fails fast on a repeated call instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the reference first is what makes any later call hit the check above.
    this.target = null;

    // Nulls every field set in the constructor, in the same order, so the activity holds no bound
    // view afterwards; a field added to the constructor needs a matching line here.
    target.mPullToRefreshWidget = null;
    target.mDeletableEditTextSearchView = null;
    target.mEmptyView = null;
    target.mTextViewSearchType = null;
    target.mViewFilterLayout = null;
    target.mViewFilterHeader = null;
    target.mTextViewFilterSwitchBtn = null;
    target.mButtonFilter = null;
    target.mButtonClear = null;
    target.returnTopImageView = null;
    target.mFactorCategory = null;
    target.mFactorStatus = null;
    target.mFactorDocType = null;
    target.mFactorTemplate = null;
    target.mFactorContact = null;
    target.mFactorStartTime = null;
    target.mFactorEndTime = null;
    target.mFactorAnnounceType = null;
    target.mLabelView = null;
    target.rvPermissionList = null;
  }
}
