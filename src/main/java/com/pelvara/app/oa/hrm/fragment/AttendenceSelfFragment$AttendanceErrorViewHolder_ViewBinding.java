/*
 * Fills the seven view fields of one AttendanceErrorViewHolder from its item view, with every
 * lookup scoped to that view so each holder gets its own row's widgets; unbind empties them and
 * may run only once.
 */
package com.pelvara.app.oa.hrm.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of AttendenceSelfFragment.AttendanceErrorViewHolder by id. Every lookup is
 * required, so a missing id or a view of the wrong type fails at bind time; unbind clears them
 * again.
 */
public class AttendenceSelfFragment$AttendanceErrorViewHolder_ViewBinding implements Unbinder {
  private AttendenceSelfFragment.AttendanceErrorViewHolder target;

  @UiThread
  public AttendenceSelfFragment$AttendanceErrorViewHolder_ViewBinding(AttendenceSelfFragment.AttendanceErrorViewHolder target, View source) {
    this.target = target;

    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
    target.desc = Utils.findRequiredViewAsType(source, R.id.desc, "field 'desc'", TextView.class);
    // arrow must be an ImageView in the row layout or binding throws.
    target.arrow = Utils.findRequiredViewAsType(source, R.id.arrow, "field 'arrow'", ImageView.class);
    // Field and id names cross here: processLayout takes R.id.process as a LinearLayout while
    // process takes R.id.process_tv as a TextView, so swapping the ids in the layout would fail
    // the type check at bind time.
    target.processLayout = Utils.findRequiredViewAsType(source, R.id.process, "field 'processLayout'", LinearLayout.class);
    target.process = Utils.findRequiredViewAsType(source, R.id.process_tv, "field 'process'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AttendenceSelfFragment.AttendanceErrorViewHolder target = this.target;
    // Guards against a double unbind; the holder fields are nulled only after this.target is
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.date = null;
    target.time = null;
    target.content = null;
    target.desc = null;
    target.arrow = null;
    target.processLayout = null;
    target.process = null;
  }
}
