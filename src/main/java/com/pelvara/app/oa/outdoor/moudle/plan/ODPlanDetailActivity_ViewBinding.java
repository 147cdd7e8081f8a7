/*
 * Assigns each of ODPlanDetailActivity's view fields from the inflated source view in one
 * constructor pass and clears the same fields in unbind. No listeners are attached here, so unbind
 * only nulls fields. Both steps go through target, which this object holds until unbind sets it to
 * null; that null is how a second unbind is detected and rejected with IllegalStateException. The
 * string passed with each lookup names the field in the error raised when a view is missing or has
 * the wrong type.
 */
package com.pelvara.app.oa.outdoor.moudle.plan;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of ODPlanDetailActivity by id. Every lookup is required, so a missing id or a
 * view of the wrong type fails at bind time; unbind clears them again.
 */
public class ODPlanDetailActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; null after unbind.
   */
  private ODPlanDetailActivity target;

  /**
   * Expects a source view that contains every id looked up below.
   */
  @UiThread
  public ODPlanDetailActivity_ViewBinding(ODPlanDetailActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType both finds and casts, and fails with the quoted field name if either
    // step fails.
    target.mTitleTV = Utils.findRequiredViewAsType(source, R.id.text_view_work_title, "field 'mTitleTV'", TextView.class);
    target.mOwnerPeopleTV = Utils.findRequiredViewAsType(source, R.id.owner_people, "field 'mOwnerPeopleTV'", TextView.class);
    target.mCreatorTV = Utils.findRequiredViewAsType(source, R.id.mCreatorTV, "field 'mCreatorTV'", TextView.class);
    target.mCreateTimeTV = Utils.findRequiredViewAsType(source, R.id.textview_more_createtime, "field 'mCreateTimeTV'", TextView.class);
    target.mContentTV = Utils.findRequiredViewAsType(source, R.id.text_view_work_content, "field 'mContentTV'", TextView.class);
    target.mAttachContainer = Utils.findRequiredViewAsType(source, R.id.attachment_container, "field 'mAttachContainer'", LinearLayout.class);
    target.mAssociateTV = Utils.findRequiredViewAsType(source, R.id.text_view_work_associate, "field 'mAssociateTV'", TextView.class);
    target.mAddressPic = Utils.findRequiredViewAsType(source, R.id.pic_default, "field 'mAddressPic'", ImageView.class);
    target.mPoiTV = Utils.findRequiredViewAsType(source, R.id.poi, "field 'mPoiTV'", TextView.class);
    target.mAddressTV = Utils.findRequiredViewAsType(source, R.id.address, "field 'mAddressTV'", TextView.class);
    target.mRightArrow = Utils.findRequiredViewAsType(source, R.id.right_arrow, "field 'mRightArrow'", ImageView.class);
    // Fields typed only as View use findRequiredView, so a view of any type with the id is
    // accepted.
    target.mAddressView = Utils.findRequiredView(source, R.id.address_entry, "field 'mAddressView'");
    target.mBottomView = Utils.findRequiredView(source, R.id.mBottomLinear, "field 'mBottomView'");
    target.mStartPointIV = Utils.findRequiredViewAsType(source, R.id.mStartPointIV, "field 'mStartPointIV'", ImageView.class);
    target.mEndPointIV = Utils.findRequiredViewAsType(source, R.id.mEndPointIV, "field 'mEndPointIV'", ImageView.class);
    target.mEndTimeTV = Utils.findRequiredViewAsType(source, R.id.textview_end_time, "field 'mEndTimeTV'", TextView.class);
    target.mEndTimeLinear = Utils.findRequiredView(source, R.id.mEndTimeLinear, "field 'mEndTimeLinear'");
    target.mOwnerView = Utils.findRequiredView(source, R.id.ownerLinear, "field 'mOwnerView'");
    // Lookups run in order, so a failure anywhere leaves the earlier fields assigned and the later
    // ones untouched.
    target.mStartAttendButton = Utils.findRequiredViewAsType(source, R.id.mStartAttendButton, "field 'mStartAttendButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ODPlanDetailActivity target = this.target;
    // Reading target into a local first lets the fields be cleared after this.target has been
    // nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field set in the constructor, so the activity drops its references to the views.
    target.mTitleTV = null;
    target.mOwnerPeopleTV = null;
    target.mCreatorTV = null;
    target.mCreateTimeTV = null;
    target.mContentTV = null;
    target.mAttachContainer = null;
    target.mAssociateTV = null;
    target.mAddressPic = null;
    target.mPoiTV = null;
    target.mAddressTV = null;
    target.mRightArrow = null;
    target.mAddressView = null;
    target.mBottomView = null;
    target.mStartPointIV = null;
    target.mEndPointIV = null;
    target.mEndTimeTV = null;
    target.mEndTimeLinear = null;
    target.mOwnerView = null;
    target.mStartAttendButton = null;
  }
}
