/*
 * Sets ClueLocationActivity's five view fields from the source view and nulls them in unbind. The
 * field names do not follow the ids: tvLocation comes from tv_current_location and btnLocation
 * from the image view iv_location.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of ClueLocationActivity by id. Every lookup is required, so a missing id or a
 * view of the wrong type fails at bind time; unbind clears them again.
 */
public class ClueLocationActivity_ViewBinding implements Unbinder {
  /**
   * Set to null on the first unbind, so a repeated unbind throws.
   */
  private ClueLocationActivity target;

  @UiThread
  public ClueLocationActivity_ViewBinding(ClueLocationActivity target, View source) {
    this.target = target;

    target.tvCompanyName = Utils.findRequiredViewAsType(source, R.id.tv_company_name, "field 'tvCompanyName'", TextView.class);
    // The progress bar is looked up under progressBar_map_gaode and must be a ProgressBar.
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar_map_gaode, "field 'mProgressBar'", ProgressBar.class);
    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tv_current_location, "field 'tvLocation'", TextView.class);
    // Although the field is named as a button, the view must be an ImageView.
    target.btnLocation = Utils.findRequiredViewAsType(source, R.id.iv_location, "field 'btnLocation'", ImageView.class);
    // layoutNavigation is bound untyped as a View.
    target.layoutNavigation = Utils.findRequiredView(source, R.id.layout_navigation, "field 'layoutNavigation'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ClueLocationActivity target = this.target;
    // Unbind is one-shot: target is cleared first, so any later call stops here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCompanyName = null;
    target.mProgressBar = null;
    target.tvLocation = null;
    target.btnLocation = null;
    target.layoutNavigation = null;
  }
}
