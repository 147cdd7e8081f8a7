/*
 * Binds the views of one ShowSelectedOutdoorActivity list row. The constructor looks up each
 * required view in the row by id and stores it in the holder's fields, and unbind releases them.
 */
package com.pelvara.app.oa.outdoor.moudle.attendance;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ShowSelectedOutdoorActivity$ViewHolder_ViewBinding implements Unbinder {
  private ShowSelectedOutdoorActivity.ViewHolder target;

  @UiThread
  public ShowSelectedOutdoorActivity$ViewHolder_ViewBinding(ShowSelectedOutdoorActivity.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field when the id is missing from the row
    // layout, or when the view has the wrong type.
    target.mView = Utils.findRequiredView(source, R.id.outdoor_item, "field 'mView'");
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.outdoor_title, "field 'mTitleTv'", TextView.class);
    target.mTimeTv = Utils.findRequiredViewAsType(source, R.id.outdoor_time, "field 'mTimeTv'", TextView.class);
    target.mLocationTv = Utils.findRequiredViewAsType(source, R.id.outdoor_location, "field 'mLocationTv'", TextView.class);
    target.mTypeIv = Utils.findRequiredViewAsType(source, R.id.outdoor_type, "field 'mTypeIv'", ImageView.class);
    target.mDeleteBtn = Utils.findRequiredViewAsType(source, R.id.delete_image, "field 'mDeleteBtn'", ImageView.class);
    target.mCheckbox = Utils.findRequiredViewAsType(source, R.id.select_outdoor_btn, "field 'mCheckbox'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShowSelectedOutdoorActivity.ViewHolder target = this.target;
    // unbind may run only once per binding. A second call throws because the target has already
    // been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped first, so this binding no longer holds the holder even
    // before its fields are nulled.
    this.target = null;

    target.mView = null;
    target.mTitleTv = null;
    target.mTimeTv = null;
    target.mLocationTv = null;
    target.mTypeIv = null;
    target.mDeleteBtn = null;
    target.mCheckbox = null;
  }
}
