/*
 * Assigns eleven views of the nearby customer map screen to the activity: a location icon, a
 * customer info panel with detail and navigation containers, a progress bar, and six text views
 * for the selected customer and the current place. No listeners are set, so unbind only nulls
 * fields. The constructor must receive a source in which every id exists.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of NearbyCustomerMapActivity by id. Every lookup is required, so a missing id or
 * a view of the wrong type fails at bind time; unbind clears them again.
 */
public class NearbyCustomerMapActivity_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run, so a second unbind throws rather than clearing twice.
   */
  private NearbyCustomerMapActivity target;

  @UiThread
  public NearbyCustomerMapActivity_ViewBinding(NearbyCustomerMapActivity target, View source) {
    this.target = target;

    target.ivLocation = Utils.findRequiredViewAsType(source, R.id.iv_location, "field 'ivLocation'", ImageView.class);
    // The layout containers are checked against their concrete classes, RelativeLayout and
    // LinearLayout. Changing a container type in the layout requires the same change here.
    target.layoutCustomerInfo = Utils.findRequiredViewAsType(source, R.id.rl_customer_info, "field 'layoutCustomerInfo'", RelativeLayout.class);
    target.layoutDetail = Utils.findRequiredViewAsType(source, R.id.layout_detail, "field 'layoutDetail'", LinearLayout.class);
    target.layoutNavigation = Utils.findRequiredViewAsType(source, R.id.layout_navigation, "field 'layoutNavigation'", LinearLayout.class);
    // The progress bar is looked up by R.id.progressBar_map_gaode and stored in mProgressBar, so
    // the field and id names differ.
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar_map_gaode, "field 'mProgressBar'", ProgressBar.class);
    target.tvCustomerLocation = Utils.findRequiredViewAsType(source, R.id.tv_customer_location, "field 'tvCustomerLocation'", TextView.class);
    target.tvCustomerName = Utils.findRequiredViewAsType(source, R.id.tv_customer_name, "field 'tvCustomerName'", TextView.class);
    target.tvDistance = Utils.findRequiredViewAsType(source, R.id.tv_distance, "field 'tvDistance'", TextView.class);
    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'tvLocation'", TextView.class);
    target.tvOwnerName = Utils.findRequiredViewAsType(source, R.id.tv_owner_name, "field 'tvOwnerName'", TextView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Unbind reads and clears the binding's own target before it touches the activity's fields.
    NearbyCustomerMapActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivLocation = null;
    target.layoutCustomerInfo = null;
    target.layoutDetail = null;
    target.layoutNavigation = null;
    target.mProgressBar = null;
    target.tvCustomerLocation = null;
    target.tvCustomerName = null;
    target.tvDistance = null;
    target.tvLocation = null;
    target.tvOwnerName = null;
    target.tvStatus = null;
  }
}
