/*
 * Assigns each of the activity's bound view fields by looking up its id in the source view and
 * fails with a message naming the field if a view is missing or has the wrong type. unbind clears
 * the same fields and the stored target.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class IntelligentAssistantActivity_ViewBinding implements Unbinder {
  private IntelligentAssistantActivity target;

  @UiThread
  public IntelligentAssistantActivity_ViewBinding(IntelligentAssistantActivity target,
      View source) {
    this.target = target;

    target.scrollView = Utils.findRequiredViewAsType(source, R.id.view_scroll_parent, "field 'scrollView'", ScrollView.class);
    target.ivLogo = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'ivLogo'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // btnSetting is looked up without a type check because the field is a plain View.
    target.btnSetting = Utils.findRequiredView(source, R.id.btn_setting, "field 'btnSetting'");
    target.viewStub1 = Utils.findRequiredViewAsType(source, R.id.view_stub1, "field 'viewStub1'", ViewStub.class);
    target.viewStub2 = Utils.findRequiredViewAsType(source, R.id.view_stub2, "field 'viewStub2'", ViewStub.class);
    target.viewStub3 = Utils.findRequiredViewAsType(source, R.id.view_stub3, "field 'viewStub3'", ViewStub.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IntelligentAssistantActivity target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scrollView = null;
    target.ivLogo = null;
    target.tvTitle = null;
    target.btnSetting = null;
    target.viewStub1 = null;
    target.viewStub2 = null;
    target.viewStub3 = null;
  }
}
