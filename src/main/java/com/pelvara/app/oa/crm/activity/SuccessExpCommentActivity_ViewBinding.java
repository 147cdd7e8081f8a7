/*
 * Construction fills eleven fields of the comment screen: back image, two buttons, two side views
 * and a list-mode view, and five labels for company, contact, title, content and time. unbind
 * nulls the same eleven through the target held since construction, so the activity's references
 * to these views end there. The lookups run top to bottom and the first failure leaves the fields
 * before it set.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of SuccessExpCommentActivity by id. Every lookup is required, so a missing id or
 * a view of the wrong type fails at bind time; unbind clears them again.
 */
public class SuccessExpCommentActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor, nulled in unbind; null means the bindings are gone.
   */
  private SuccessExpCommentActivity target;

  @UiThread
  public SuccessExpCommentActivity_ViewBinding(SuccessExpCommentActivity target, View source) {
    this.target = target;

    // mIvBack must be an ImageView or subclass at iv_back.
    target.mIvBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'mIvBack'", ImageView.class);
    // Typed as Button, so a Button subclass passes while a plain TextView at these ids fails the
    // cast.
    target.mBtnGet = Utils.findRequiredViewAsType(source, R.id.btn_get, "field 'mBtnGet'", Button.class);
    target.mBtnNoHelp = Utils.findRequiredViewAsType(source, R.id.btn_no_help, "field 'mBtnNoHelp'", Button.class);
    // These three are untyped lookups: iv_left, iv_right and tv_list_mode may be any View despite
    // their names.
    target.mIvLeft = Utils.findRequiredView(source, R.id.iv_left, "field 'mIvLeft'");
    target.mIvRight = Utils.findRequiredView(source, R.id.iv_right, "field 'mIvRight'");
    target.mTvListMode = Utils.findRequiredView(source, R.id.tv_list_mode, "field 'mTvListMode'");
    // Each label is cast to TextView; Button and EditText also pass because they extend TextView.
    target.mTvCompanyName = Utils.findRequiredViewAsType(source, R.id.tv_company_name, "field 'mTvCompanyName'", TextView.class);
    target.mTvContactName = Utils.findRequiredViewAsType(source, R.id.tv_contact_name, "field 'mTvContactName'", TextView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTvContent'", TextView.class);
    target.mTvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SuccessExpCommentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that a second unbind throws.
    this.target = null;

    // After these lines every bound field on the activity is null.
    target.mIvBack = null;
    target.mBtnGet = null;
    target.mBtnNoHelp = null;
    target.mIvLeft = null;
    target.mIvRight = null;
    target.mTvListMode = null;
    target.mTvCompanyName = null;
    target.mTvContactName = null;
    target.mTvTitle = null;
    target.mTvContent = null;
    target.mTvTime = null;
  }
}
