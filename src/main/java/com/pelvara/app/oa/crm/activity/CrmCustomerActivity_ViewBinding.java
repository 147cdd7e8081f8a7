/*
 * Binds the customer editor's views from a source view to twenty-five fields of the activity by
 * id, and clears all of them in unbind, under ButterKnife's Unbinder contract. The bound views
 * cover the title, the text inputs for contact and address details, the status, source, category
 * and level selectors, and the creation time. They also cover the scroll container, the
 * custom-field container, and the linked-contacts section with its list and action texts. A second
 * unbind throws.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.view.CrmCustomEditText;
import com.pelvara.app.oa.crm.view.CrmCustomSelectItemView;

public class CrmCustomerActivity_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind. The null check in unbind relies on this.
   */
  private CrmCustomerActivity target;

  /**
   * Runs on the UI thread. Each required lookup fails immediately if its id is absent or the view
   * has a different class, and names the quoted field in the error.
   */
  @UiThread
  public CrmCustomerActivity_ViewBinding(CrmCustomerActivity target, View source) {
    this.target = target;

    // The title is bound from the text-with-icon id rather than a title id, so renaming that id in
    // the layout makes this lookup fail.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_text_with_icon, "field 'mTitle'", TextView.class);
    target.mEtName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'mEtName'", CrmCustomEditText.class);
    target.mEtPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'mEtPhone'", CrmCustomEditText.class);
    target.mEtQQ = Utils.findRequiredViewAsType(source, R.id.et_qq, "field 'mEtQQ'", CrmCustomEditText.class);
    target.mEtWeChat = Utils.findRequiredViewAsType(source, R.id.et_wechat, "field 'mEtWeChat'", CrmCustomEditText.class);
    target.mEtFax = Utils.findRequiredViewAsType(source, R.id.et_fax, "field 'mEtFax'", CrmCustomEditText.class);
    target.mEtWebsite = Utils.findRequiredViewAsType(source, R.id.et_website, "field 'mEtWebsite'", CrmCustomEditText.class);
    target.mEtAddress = Utils.findRequiredViewAsType(source, R.id.et_address, "field 'mEtAddress'", CrmCustomEditText.class);
    target.mEtLocation = Utils.findRequiredViewAsType(source, R.id.et_location, "field 'mEtLocation'", CrmCustomEditText.class);
    target.mEtZipcode = Utils.findRequiredViewAsType(source, R.id.et_zipcode, "field 'mEtZipcode'", CrmCustomEditText.class);
    target.mEtDesc = Utils.findRequiredViewAsType(source, R.id.et_desc, "field 'mEtDesc'", CrmCustomEditText.class);
    target.mItemStatus = Utils.findRequiredViewAsType(source, R.id.item_status, "field 'mItemStatus'", CrmCustomSelectItemView.class);
    target.mItemSource = Utils.findRequiredViewAsType(source, R.id.item_source, "field 'mItemSource'", CrmCustomSelectItemView.class);
    target.mItemCategory = Utils.findRequiredViewAsType(source, R.id.item_category, "field 'mItemCategory'", CrmCustomSelectItemView.class);
    target.mItemLevel = Utils.findRequiredViewAsType(source, R.id.item_level, "field 'mItemLevel'", CrmCustomSelectItemView.class);
    target.mCreateTime = Utils.findRequiredViewAsType(source, R.id.tv_customer_create_time, "field 'mCreateTime'", TextView.class);
    // The scroll container's id here is scroll_layout, unlike the scrollview id used by the
    // contract form.
    target.mScrollLayout = Utils.findRequiredViewAsType(source, R.id.scroll_layout, "field 'mScrollLayout'", ScrollView.class);
    target.customFieldLayoutParent = Utils.findRequiredViewAsType(source, R.id.my_define_view_parent, "field 'customFieldLayoutParent'", LinearLayout.class);
    // mViewLinkContacts and mDividerLine2 use findRequiredView, so they are bound as plain View
    // with no class check.
    target.mViewLinkContacts = Utils.findRequiredView(source, R.id.view_link_contacts, "field 'mViewLinkContacts'");
    target.mTvAddContact = Utils.findRequiredViewAsType(source, R.id.tv_create_contact, "field 'mTvAddContact'", TextView.class);
    target.mTvLinkContact = Utils.findRequiredViewAsType(source, R.id.tv_link_contact, "field 'mTvLinkContact'", TextView.class);
    target.mTvCloseContact = Utils.findRequiredViewAsType(source, R.id.tv_close_contact, "field 'mTvCloseContact'", TextView.class);
    target.mDividerLine2 = Utils.findRequiredView(source, R.id.divider_line_2, "field 'mDividerLine2'");
    // List that shows the contacts linked to the customer.
    target.mContactListView = Utils.findRequiredViewAsType(source, R.id.recyclerView_link_contacts, "field 'mContactListView'", RecyclerView.class);
    target.mTvBusinessSearch = Utils.findRequiredViewAsType(source, R.id.tv_business_search, "field 'mTvBusinessSearch'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is kept in a local so its fields can be cleared after this.target is nulled.
    // Calling unbind again finds null and throws IllegalStateException.
    CrmCustomerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every field in the same order it was bound, releasing each view reference held by the
    // activity.
    target.mTitle = null;
    target.mEtName = null;
    target.mEtPhone = null;
    target.mEtQQ = null;
    target.mEtWeChat = null;
    target.mEtFax = null;
    target.mEtWebsite = null;
    target.mEtAddress = null;
    target.mEtLocation = null;
    target.mEtZipcode = null;
    target.mEtDesc = null;
    target.mItemStatus = null;
    target.mItemSource = null;
    target.mItemCategory = null;
    target.mItemLevel = null;
    target.mCreateTime = null;
    target.mScrollLayout = null;
    target.customFieldLayoutParent = null;
    target.mViewLinkContacts = null;
    target.mTvAddContact = null;
    target.mTvLinkContact = null;
    target.mTvCloseContact = null;
    target.mDividerLine2 = null;
    target.mContactListView = null;
    target.mTvBusinessSearch = null;
  }
}
