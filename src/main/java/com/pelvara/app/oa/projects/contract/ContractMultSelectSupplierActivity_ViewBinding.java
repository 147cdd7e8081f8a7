/*
 * Assigns the activity's annotated view fields from views found by id in a source view, and clears
 * them again on unbind. Each lookup goes through ButterKnife's findRequiredViewAsType, which fails
 * at bind time if a required view is missing or has another type.
 */
package com.pelvara.app.oa.projects.contract;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;

public class ContractMultSelectSupplierActivity_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can clear the fields; set to null once unbinding has happened.
   */
  private ContractMultSelectSupplierActivity target;

  @UiThread
  public ContractMultSelectSupplierActivity_ViewBinding(ContractMultSelectSupplierActivity target,
      View source) {
    this.target = target;

    // The quoted field description is used only in the error message when the lookup fails.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.custom_title, "field 'mTitleView'", TextView.class);
    target.swipeRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipeRefreshView'", CustomSwipeRefreshView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.pull_refresh_list, "field 'mListView'", RecyclerView.class);
    target.sumSelect = Utils.findRequiredViewAsType(source, R.id.sum_select, "field 'sumSelect'", TextView.class);
    target.sumLayout = Utils.findRequiredViewAsType(source, R.id.sum_layout, "field 'sumLayout'", RelativeLayout.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", RelativeLayout.class);
    target.emptyImage = Utils.findRequiredViewAsType(source, R.id.empty_image, "field 'emptyImage'", ImageView.class);
    target.emptyTitle = Utils.findRequiredViewAsType(source, R.id.tv_empty_title, "field 'emptyTitle'", TextView.class);
    target.emptyHint = Utils.findRequiredViewAsType(source, R.id.tv_empty_hint, "field 'emptyHint'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContractMultSelectSupplierActivity target = this.target;
    // A second unbind throws, because the first one already cleared the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every bound field so the activity holds no references to its views after unbinding.
    target.mTitleView = null;
    target.swipeRefreshView = null;
    target.mListView = null;
    target.sumSelect = null;
    target.sumLayout = null;
    target.emptyView = null;
    target.emptyImage = null;
    target.emptyTitle = null;
    target.emptyHint = null;
  }
}
