/*
 * Connects a schedule alert dialog's three text fields and two buttons to its layout. The
 * constructor looks each view up by id in source, stores it in the dialog's fields, and routes
 * taps on the right and left buttons to clickRight and clickLeft. The binding keeps both button
 * views itself so that unbind can remove their listeners after nulling the dialog's fields. unbind
 * works once, because the first call sets target to null.
 */
package com.pelvara.app.oa.outdoor.moudle.plan.rebuild;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views and listeners of BaseScheduleAlertActivity.ScheduleAlertDialog by id. Every
 * lookup is required, so a missing id or a view of the wrong type fails at bind time; unbind
 * clears them again.
 */
public class BaseScheduleAlertActivity$ScheduleAlertDialog_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which reads a null value here as a second call and
   * throws.
   */
  private BaseScheduleAlertActivity.ScheduleAlertDialog target;

  /**
   * Kept only so unbind can detach the click listener; the dialog also holds this view as
   * rightButton.
   */
  private View viewBtRight;

  /**
   * The left button has no dialog field, so this is the only reference unbind can use to clear its
   * listener.
   */
  private View viewBtLeft;

  @UiThread
  public BaseScheduleAlertActivity$ScheduleAlertDialog_ViewBinding(final BaseScheduleAlertActivity.ScheduleAlertDialog target, View source) {
    this.target = target;

    View view;
    target.schedule_num = Utils.findRequiredViewAsType(source, R.id.confirm_num, "field 'schedule_num'", TextView.class);
    target.schedule_content = Utils.findRequiredViewAsType(source, R.id.confirm_text, "field 'schedule_content'", TextView.class);
    target.schedule_time = Utils.findRequiredViewAsType(source, R.id.confirm_time, "field 'schedule_time'", TextView.class);
    // One untyped lookup serves both the cast into rightButton and the click listener, so the view
    // is fetched only once.
    view = Utils.findRequiredView(source, R.id.bt_right, "field 'rightButton' and method 'clickRight'");
    target.rightButton = Utils.castView(view, R.id.bt_right, "field 'rightButton'", TextView.class);
    viewBtRight = view;
    // The debouncing listener filters rapid repeat taps so that clickRight does not run twice for
    // a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickRight();
      }
    });
    // Only the click is bound here; nothing in the dialog receives this view.
    view = Utils.findRequiredView(source, R.id.bt_left, "method 'clickLeft'");
    viewBtLeft = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickLeft();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseScheduleAlertActivity.ScheduleAlertDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.schedule_num = null;
    target.schedule_content = null;
    target.schedule_time = null;
    target.rightButton = null;

    viewBtRight.setOnClickListener(null);
    viewBtRight = null;
    viewBtLeft.setOnClickListener(null);
    viewBtLeft = null;
  }
}
