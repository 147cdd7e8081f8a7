/*
 * Fills the nearby clue screen's fields from source: four text views, three layout containers
 * bound as plain views, the refreshing list and a cover layout. The constructor assigns in a fixed
 * order and unbind nulls the same nine fields, so a field added to one must also be added to the
 * other.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.view.RefreshRecyclerView.RefreshRecyclerView;

/**
 * Binds the views of NearbyClueListActivity by id. Every lookup is required, so a missing id or a
 * view of the wrong type fails at bind time; unbind clears them again.
 */
public class NearbyClueListActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind and is null afterwards.
   */
  private NearbyClueListActivity target;

  @UiThread
  public NearbyClueListActivity_ViewBinding(NearbyClueListActivity target, View source) {
    this.target = target;

    target.mTvLocation = Utils.findRequiredViewAsType(source, R.id.tv_current_location, "field 'mTvLocation'", TextView.class);
    target.mTvScope = Utils.findRequiredViewAsType(source, R.id.tv_scope, "field 'mTvScope'", TextView.class);
    target.mTvIndustry = Utils.findRequiredViewAsType(source, R.id.tv_industry, "field 'mTvIndustry'", TextView.class);
    target.mTvContactCount = Utils.findRequiredViewAsType(source, R.id.tv_contact_count, "field 'mTvContactCount'", TextView.class);
    // The three layout containers use findRequiredView with no type argument, so only the presence
    // of the id is checked, not the view class.
    target.mLayoutLocation = Utils.findRequiredView(source, R.id.layout_location, "field 'mLayoutLocation'");
    target.mLayoutScope = Utils.findRequiredView(source, R.id.layout_scope, "field 'mLayoutScope'");
    target.mLayoutIndustry = Utils.findRequiredView(source, R.id.layout_industry, "field 'mLayoutIndustry'");
    // The list must be the project's RefreshRecyclerView and not a plain RecyclerView, or the type
    // check fails at bind time.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'mRecyclerView'", RefreshRecyclerView.class);
    target.mCoverLayout = Utils.findRequiredView(source, R.id.cover_layout, "field 'mCoverLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying the field to a local lets it be set to null before the activity's fields are
    // cleared.
    NearbyClueListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvLocation = null;
    target.mTvScope = null;
    target.mTvIndustry = null;
    target.mTvContactCount = null;
    target.mLayoutLocation = null;
    target.mLayoutScope = null;
    target.mLayoutIndustry = null;
    target.mRecyclerView = null;
    target.mCoverLayout = null;
  }
}
