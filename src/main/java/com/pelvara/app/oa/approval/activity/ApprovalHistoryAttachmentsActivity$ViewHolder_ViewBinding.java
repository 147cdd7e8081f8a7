/*
 * Holds one list row's view holder from bind until unbind. The constructor fills four view fields
 * of the holder from the row's item view, and unbind nulls the same four.
 */
package com.pelvara.app.oa.approval.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of ApprovalHistoryAttachmentsActivity.ViewHolder by id. Every lookup is
 * required, so a missing id or a view of the wrong type fails at bind time; unbind clears them
 * again.
 */
public class ApprovalHistoryAttachmentsActivity$ViewHolder_ViewBinding implements Unbinder {
  /**
   * This field is null after unbind, and the guard in unbind relies on that.
   */
  private ApprovalHistoryAttachmentsActivity.ViewHolder target;

  @UiThread
  public ApprovalHistoryAttachmentsActivity$ViewHolder_ViewBinding(ApprovalHistoryAttachmentsActivity.ViewHolder target, View source) {
    this.target = target;

    // All four ids are looked up inside source, the row's item view. Each row layout must
    // therefore contain file_image, file_name, file_time and right_button.
    target.fileImage = Utils.findRequiredViewAsType(source, R.id.file_image, "field 'fileImage'", ImageView.class);
    target.fileName = Utils.findRequiredViewAsType(source, R.id.file_name, "field 'fileName'", TextView.class);
    target.fileTime = Utils.findRequiredViewAsType(source, R.id.file_time, "field 'fileTime'", TextView.class);
    target.rightButton = Utils.findRequiredViewAsType(source, R.id.right_button, "field 'rightButton'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ApprovalHistoryAttachmentsActivity.ViewHolder target = this.target;
    // Unbinding the same holder twice throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fileImage = null;
    target.fileName = null;
    target.fileTime = null;
    target.rightButton = null;
  }
}
