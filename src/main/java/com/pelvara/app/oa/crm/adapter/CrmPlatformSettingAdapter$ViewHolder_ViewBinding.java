/*
 * Fills the setting row holder's operation icon, title and drag-handle fields from the inflated
 * row, and nulls them in unbind. A missing id or wrong view type makes the constructor throw with
 * the field's name. A second unbind throws because target is already cleared.
 */
package com.pelvara.app.oa.crm.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class CrmPlatformSettingAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CrmPlatformSettingAdapter.ViewHolder target;

  @UiThread
  public CrmPlatformSettingAdapter$ViewHolder_ViewBinding(CrmPlatformSettingAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.ivOperation = Utils.findRequiredViewAsType(source, R.id.iv_operation, "field 'ivOperation'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // The drag handle is bound as a plain View, so no type cast is applied to it.
    target.viewListMove = Utils.findRequiredView(source, R.id.iv_list_move, "field 'viewListMove'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CrmPlatformSettingAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivOperation = null;
    target.tvTitle = null;
    target.viewListMove = null;
  }
}
