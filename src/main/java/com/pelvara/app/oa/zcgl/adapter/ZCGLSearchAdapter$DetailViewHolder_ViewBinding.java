/*
 * Connects a ZCGLSearchAdapter.DetailViewHolder to the four views of its search row and later
 * releases them. The constructor looks up lLayout, tvKey, tvValue and etValue by id and type and
 * stores them in the holder. unbind drops those references and the holder, and it may be called
 * once.
 */
package com.pelvara.app.oa.zcgl.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ZCGLSearchAdapter$DetailViewHolder_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind. A second unbind sees null here and fails.
   */
  private ZCGLSearchAdapter.DetailViewHolder target;

  @UiThread
  public ZCGLSearchAdapter$DetailViewHolder_ViewBinding(ZCGLSearchAdapter.DetailViewHolder target,
      View source) {
    this.target = target;

    target.lLayout = Utils.findRequiredViewAsType(source, R.id.lLayout, "field 'lLayout'", LinearLayout.class);
    target.tvKey = Utils.findRequiredViewAsType(source, R.id.tvKey, "field 'tvKey'", TextView.class);
    target.tvValue = Utils.findRequiredViewAsType(source, R.id.tvValue, "field 'tvValue'", TextView.class);
    // The view at etValue must be an EditText, not just a TextView. A view of another class fails
    // the type check and stops binding.
    target.etValue = Utils.findRequiredViewAsType(source, R.id.etValue, "field 'etValue'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ZCGLSearchAdapter.DetailViewHolder target = this.target;
    // Throws on a repeated unbind instead of nulling fields on a holder that is already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lLayout = null;
    target.tvKey = null;
    target.tvValue = null;
    target.etValue = null;
  }
}
