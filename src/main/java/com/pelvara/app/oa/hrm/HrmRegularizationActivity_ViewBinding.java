/*
 * Connects HrmRegularizationActivity's annotated fields and click handlers to the views of its
 * inflated layout, and undoes that connection in unbind. The constructor looks up each id in
 * source, failing if the view is missing or of the wrong type, and assigns it into the activity's
 * package-visible fields. For clickable ids it also attaches a debouncing listener that forwards
 * to the matching activity method. Each clickable view is also kept in a view* field so unbind can
 * detach its listener. unbind may run once; a second call throws because target has already been
 * cleared.
 */
package com.pelvara.app.oa.hrm;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class HrmRegularizationActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, which also marks the binding as spent.
   */
  private HrmRegularizationActivity target;

  /**
   * The view* fields exist only so unbind can remove the listeners they hold.
   */
  private View viewKnown;

  private View viewProcessed;

  private View viewAlertBtn;

  private View viewChangeTime;

  private View viewAutoChange;

  private View viewHideBtn;

  private View viewMoreBtn;

  @UiThread
  public HrmRegularizationActivity_ViewBinding(final HrmRegularizationActivity target,
      View source) {
    this.target = target;

    // A scratch variable reused for each view that needs a listener.
    View view;
    target.mainView = Utils.findRequiredViewAsType(source, R.id.regularization_main, "field 'mainView'", RelativeLayout.class);
    target.rlUserLayout = Utils.findRequiredViewAsType(source, R.id.rlUserLayout, "field 'rlUserLayout'", LinearLayout.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tvContent, "field 'tvContent'", TextView.class);
    target.tvData = Utils.findRequiredViewAsType(source, R.id.tvData, "field 'tvData'", TextView.class);
    target.entryDate = Utils.findRequiredViewAsType(source, R.id.entry_date, "field 'entryDate'", TextView.class);
    target.regularizationDate = Utils.findRequiredViewAsType(source, R.id.regularization_date, "field 'regularizationDate'", TextView.class);
    target.regularizationLayout = Utils.findRequiredViewAsType(source, R.id.regularization_alert_layout, "field 'regularizationLayout'", LinearLayout.class);
    target.regularizationAlertTv = Utils.findRequiredViewAsType(source, R.id.regularization_alert_tv, "field 'regularizationAlertTv'", TextView.class);
    target.regularizationProcessLayout = Utils.findRequiredViewAsType(source, R.id.regularization_process_layout, "field 'regularizationProcessLayout'", RelativeLayout.class);
    target.llHRMLayout = Utils.findRequiredViewAsType(source, R.id.llHRMLayout, "field 'llHRMLayout'", LinearLayout.class);
    // tvKnown is both a field and a click target, so one lookup feeds castView and the listener.
    view = Utils.findRequiredView(source, R.id.tvKnown, "field 'tvKnown' and method 'onClickKnown'");
    target.tvKnown = Utils.castView(view, R.id.tvKnown, "field 'tvKnown'", TextView.class);
    viewKnown = view;
    // The listener captures target, so it keeps the activity reachable until unbind clears it.
    // Debouncing filters rapid repeat taps before onClickKnown is called.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickKnown();
      }
    });
    // Same pattern as tvKnown: one lookup serves both the tvProcessed field and onClickProcessed.
    view = Utils.findRequiredView(source, R.id.tvProcessed, "field 'tvProcessed' and method 'onClickProcessed'");
    target.tvProcessed = Utils.castView(view, R.id.tvProcessed, "field 'tvProcessed'", TextView.class);
    viewProcessed = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickProcessed();
      }
    });
    target.llContractLayout = Utils.findRequiredViewAsType(source, R.id.llContractLayout, "field 'llContractLayout'", RelativeLayout.class);
    target.textview_create_name = Utils.findRequiredViewAsType(source, R.id.textview_create_name, "field 'textview_create_name'", TextView.class);
    target.textViewAcepter = Utils.findRequiredViewAsType(source, R.id.textview_accepter, "field 'textViewAcepter'", TextView.class);
    target.tvMoreCreater = Utils.findRequiredViewAsType(source, R.id.textview_more_creater, "field 'tvMoreCreater'", TextView.class);
    target.tvMoreAccepter = Utils.findRequiredViewAsType(source, R.id.textview_more_accepter, "field 'tvMoreAccepter'", TextView.class);
    target.layoutHideInfo = Utils.findRequiredViewAsType(source, R.id.layout_hide_info, "field 'layoutHideInfo'", RelativeLayout.class);
    target.layoutMoreInfo = Utils.findRequiredViewAsType(source, R.id.layout_more_info, "field 'layoutMoreInfo'", LinearLayout.class);
    target.llInData = Utils.findRequiredViewAsType(source, R.id.llInData, "field 'llInData'", LinearLayout.class);
    target.llOutData = Utils.findRequiredViewAsType(source, R.id.llOutData, "field 'llOutData'", LinearLayout.class);
    // The action buttons have no field, only a handler, so just the View is kept for unbind.
    view = Utils.findRequiredView(source, R.id.regularization_alert_btn, "method 'onClickAlert'");
    viewAlertBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickAlert();
      }
    });
    view = Utils.findRequiredView(source, R.id.regularization_change_time, "method 'onClickChangeTime'");
    viewChangeTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickChangeTime();
      }
    });
    view = Utils.findRequiredView(source, R.id.regularization_auto_change, "method 'onClickAutoChange'");
    viewAutoChange = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickAutoChange();
      }
    });
    // The hide and more buttons also have only handlers, which toggle the two info layouts.
    view = Utils.findRequiredView(source, R.id.textview_hide_btn, "method 'onClickTextViewHint'");
    viewHideBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickTextViewHint();
      }
    });
    view = Utils.findRequiredView(source, R.id.textview_more_btn, "method 'onClickTextViewOpen'");
    viewMoreBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickTextViewOpen();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HrmRegularizationActivity target = this.target;
    // A second unbind fails fast here rather than dereferencing the cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields leaves the activity holding no views after unbind.
    target.mainView = null;
    target.rlUserLayout = null;
    target.name = null;
    target.tvContent = null;
    target.tvData = null;
    target.entryDate = null;
    target.regularizationDate = null;
    target.regularizationLayout = null;
    target.regularizationAlertTv = null;
    target.regularizationProcessLayout = null;
    target.llHRMLayout = null;
    target.tvKnown = null;
    target.tvProcessed = null;
    target.llContractLayout = null;
    target.textview_create_name = null;
    target.textViewAcepter = null;
    target.tvMoreCreater = null;
    target.tvMoreAccepter = null;
    target.layoutHideInfo = null;
    target.layoutMoreInfo = null;
    target.llInData = null;
    target.llOutData = null;

    // Listeners are detached before the references are dropped, since each anonymous listener
    // holds target.
    viewKnown.setOnClickListener(null);
    viewKnown = null;
    viewProcessed.setOnClickListener(null);
    viewProcessed = null;
    viewAlertBtn.setOnClickListener(null);
    viewAlertBtn = null;
    viewChangeTime.setOnClickListener(null);
    viewChangeTime = null;
    viewAutoChange.setOnClickListener(null);
    viewAutoChange = null;
    viewHideBtn.setOnClickListener(null);
    viewHideBtn = null;
    viewMoreBtn.setOnClickListener(null);
    viewMoreBtn = null;
  }
}
