/*
 * Connects CrmOpportunityActivity's view fields to the views in its layout and later detaches
 * them. The constructor looks up each view by id under source and assigns it to the matching field
 * on target. unbind sets the same fields to null so the views can be released along with the
 * layout.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.view.CrmCustomEditText;
import com.pelvara.app.oa.crm.view.CrmCustomSelectItemView;

/**
 * Keeps target only between construction and unbind; a null target marks the bindings as cleared.
 */
public class CrmOpportunityActivity_ViewBinding implements Unbinder {
  private CrmOpportunityActivity target;

  /**
   * Every lookup is required: a view that is missing from source or has another type makes
   * findRequiredViewAsType throw, naming the field in its message. Layout ids and field types must
   * therefore stay in step with the layout.
   */
  @UiThread
  public CrmOpportunityActivity_ViewBinding(CrmOpportunityActivity target, View source) {
    this.target = target;

    target.mScrollLayout = Utils.findRequiredViewAsType(source, R.id.scroll_layout, "field 'mScrollLayout'", ScrollView.class);
    target.mEtOpportunityName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'mEtOpportunityName'", CrmCustomEditText.class);
    target.mItemCustomer = Utils.findRequiredViewAsType(source, R.id.item_customer, "field 'mItemCustomer'", CrmCustomSelectItemView.class);
    target.mEtAmount = Utils.findRequiredViewAsType(source, R.id.et_amount, "field 'mEtAmount'", CrmCustomEditText.class);
    target.mItemTime = Utils.findRequiredViewAsType(source, R.id.item_expected_time, "field 'mItemTime'", CrmCustomSelectItemView.class);
    target.mItemLevel = Utils.findRequiredViewAsType(source, R.id.item_level, "field 'mItemLevel'", CrmCustomSelectItemView.class);
    target.mEtDesc = Utils.findRequiredViewAsType(source, R.id.et_desc, "field 'mEtDesc'", CrmCustomEditText.class);
    target.customFieldLayoutParent = Utils.findRequiredViewAsType(source, R.id.my_define_view_parent, "field 'customFieldLayoutParent'", LinearLayout.class);
    target.mBottomBar = Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field 'mBottomBar'", LinearLayout.class);
    target.mBottomBarShadow = Utils.findRequiredViewAsType(source, R.id.bottom_bar_shadow, "field 'mBottomBarShadow'", ImageView.class);
    target.mVoiceInputBtn = Utils.findRequiredViewAsType(source, R.id.voice_image, "field 'mVoiceInputBtn'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CrmOpportunityActivity target = this.target;
    // Calling unbind a second time throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Sets to null exactly the fields assigned in the constructor, so a field added there needs a
    // matching line here.
    target.mScrollLayout = null;
    target.mEtOpportunityName = null;
    target.mItemCustomer = null;
    target.mEtAmount = null;
    target.mItemTime = null;
    target.mItemLevel = null;
    target.mEtDesc = null;
    target.customFieldLayoutParent = null;
    target.mBottomBar = null;
    target.mBottomBarShadow = null;
    target.mVoiceInputBtn = null;
  }
}
