/*
 * Wires the funnel statistics screen. The constructor fills the activity's fields for the funnel
 * view, a cover layout, the department filter and seven text views, and attaches one click
 * listener to the filter that calls back into the activity. The binding keeps its own reference to
 * the filter view, so unbind can still detach that listener after the activity's fields are
 * nulled. Construct it once per inflated layout, on the UI thread, and call unbind at most once.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.view.FunnelView;
import com.pelvara.design.widget.iconview.IconCompoundText;

/**
 * Binds the views and listeners of FunnelStatisticsActivity by id. Every lookup is required, so a
 * missing id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class FunnelStatisticsActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind. A null value marks the binding as already
   * released, which makes a second unbind throw.
   */
  private FunnelStatisticsActivity target;

  /**
   * Kept apart from the activity's field so that unbind can still remove the listener even if the
   * activity has reassigned or cleared condition_department_choosedata.
   */
  private View viewConditionDepartmentChoosedata;

  @UiThread
  public FunnelStatisticsActivity_ViewBinding(final FunnelStatisticsActivity target, View source) {
    this.target = target;

    View view;
    target.layout_funnel = Utils.findRequiredViewAsType(source, R.id.layout_funnel, "field 'layout_funnel'", FunnelView.class);
    // Bound as a plain View with no type check, so any view class is accepted for this id.
    target.cover_layout = Utils.findRequiredView(source, R.id.cover_layout, "field 'cover_layout'");
    // The description names both the field and the click method, so the error for a missing id
    // points at both uses.
    view = Utils.findRequiredView(source, R.id.condition_department_choosedata, "field 'condition_department_choosedata' and method 'condition_department_choosedata_Click'");
    // castView checks the view already found against IconCompoundText instead of looking it up a
    // second time.
    target.condition_department_choosedata = Utils.castView(view, R.id.condition_department_choosedata, "field 'condition_department_choosedata'", IconCompoundText.class);
    viewConditionDepartmentChoosedata = view;
    // The debouncing listener drops a repeat click that arrives before the main thread resets it,
    // so rapid taps reach condition_department_choosedata_Click once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.condition_department_choosedata_Click();
      }
    });
    target.textview_funnel_wincount = Utils.findRequiredViewAsType(source, R.id.textview_funnel_wincount, "field 'textview_funnel_wincount'", TextView.class);
    target.textview_funnel_lostcount = Utils.findRequiredViewAsType(source, R.id.textview_funnel_lostcount, "field 'textview_funnel_lostcount'", TextView.class);
    target.textview_funnel_name = Utils.findRequiredViewAsType(source, R.id.textview_funnel_name, "field 'textview_funnel_name'", TextView.class);
    target.textview_funnel_percentage = Utils.findRequiredViewAsType(source, R.id.textview_funnel_percentage, "field 'textview_funnel_percentage'", TextView.class);
    target.textview_funnel_countnumber = Utils.findRequiredViewAsType(source, R.id.textview_funnel_countnumber, "field 'textview_funnel_countnumber'", TextView.class);
    target.textview_funnel_stageAmount = Utils.findRequiredViewAsType(source, R.id.textview_funnel_stageAmount, "field 'textview_funnel_stageAmount'", TextView.class);
    target.textview_funnel_nodata = Utils.findRequiredViewAsType(source, R.id.textview_funnel_nodata, "field 'textview_funnel_nodata'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FunnelStatisticsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout_funnel = null;
    target.cover_layout = null;
    target.condition_department_choosedata = null;
    target.textview_funnel_wincount = null;
    target.textview_funnel_lostcount = null;
    target.textview_funnel_name = null;
    target.textview_funnel_percentage = null;
    target.textview_funnel_countnumber = null;
    target.textview_funnel_stageAmount = null;
    target.textview_funnel_nodata = null;

    // Removing the listener releases the anonymous listener's hold on the activity. This step uses
    // the binding's own reference, so it still works after the activity's field was nulled above.
    viewConditionDepartmentChoosedata.setOnClickListener(null);
    viewConditionDepartmentChoosedata = null;
  }
}
