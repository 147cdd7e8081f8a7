/*
 * Binds the activity's @BindView fields to the views of the given source and clears them again.
 * The constructor looks up each field's id in the source as the declared view type and assigns it
 * to the target. unbind sets every bound field back to null and can be called only once per
 * binding; a second call throws IllegalStateException.
 */
package com.pelvara.app.oa.graphite.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.FillLineTextView;

public class GraphiteEditorLinkPublicSettingsActivity_ViewBinding implements Unbinder {
  private GraphiteEditorLinkPublicSettingsActivity target;

  /**
   * findRequiredViewAsType fails with an exception naming the field, given in the description
   * string, when the id is absent from the source or the view is not of the expected type. The
   * whole binding fails if any single view is missing.
   */
  @UiThread
  public GraphiteEditorLinkPublicSettingsActivity_ViewBinding(
      GraphiteEditorLinkPublicSettingsActivity target, View source) {
    this.target = target;

    target.tvLink = Utils.findRequiredViewAsType(source, R.id.tv_link, "field 'tvLink'", FillLineTextView.class);
    target.tvBadLink = Utils.findRequiredViewAsType(source, R.id.tv_bad_link, "field 'tvBadLink'", TextView.class);
    target.btnPlate = Utils.findRequiredViewAsType(source, R.id.btn_plate, "field 'btnPlate'", Button.class);
    target.btnSend = Utils.findRequiredViewAsType(source, R.id.btn_send, "field 'btnSend'", Button.class);
    target.tvDescriptionPrivateLink = Utils.findRequiredViewAsType(source, R.id.tv_description_private_link, "field 'tvDescriptionPrivateLink'", TextView.class);
    target.viewPrivateLink = Utils.findRequiredViewAsType(source, R.id.view_private_link, "field 'viewPrivateLink'", CardView.class);
    target.tvDescriptionPublicLink = Utils.findRequiredViewAsType(source, R.id.tv_description_public_link, "field 'tvDescriptionPublicLink'", TextView.class);
    target.viewPublicLink = Utils.findRequiredViewAsType(source, R.id.view_public_link, "field 'viewPublicLink'", CardView.class);
    target.viewPublicLinkContent = Utils.findRequiredViewAsType(source, R.id.view_public_content, "field 'viewPublicLinkContent'", CardView.class);
    target.btnViewParticipant = Utils.findRequiredViewAsType(source, R.id.btn_view_participant, "field 'btnViewParticipant'", Button.class);
    target.btnSendPrivate = Utils.findRequiredViewAsType(source, R.id.btn_send_, "field 'btnSendPrivate'", Button.class);
    target.viewPrivateContent = Utils.findRequiredViewAsType(source, R.id.view_private_content, "field 'viewPrivateContent'", CardView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GraphiteEditorLinkPublicSettingsActivity target = this.target;
    // A null target means this binding was already unbound, so the second call is rejected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before its fields are cleared, so any later unbind call hits
    // the check above.
    this.target = null;

    // Nulling each field releases the views for garbage collection; after this, any code on the
    // activity that touches a bound view will throw NullPointerException.
    target.tvLink = null;
    target.tvBadLink = null;
    target.btnPlate = null;
    target.btnSend = null;
    target.tvDescriptionPrivateLink = null;
    target.viewPrivateLink = null;
    target.tvDescriptionPublicLink = null;
    target.viewPublicLink = null;
    target.viewPublicLinkContent = null;
    target.btnViewParticipant = null;
    target.btnSendPrivate = null;
    target.viewPrivateContent = null;
  }
}
