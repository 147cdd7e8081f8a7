/*
 * Binds the title, tab buttons and list of RecordTypeActivity to views in source, and routes
 * clicks on both tab buttons and on imgFinish to payReceiveOnClick. The three clickable views are
 * kept in fields so that unbind can remove their listeners after nulling the activity's fields.
 * The constructor must run before the activity touches any bound field.
 */
package com.pelvara.app.oa.projects.contract;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class RecordTypeActivity_ViewBinding implements Unbinder {
  private RecordTypeActivity target;

  /**
   * Held only so that unbind can detach the listeners. imgFinish has no field in the activity, so
   * imgFinishView is its only reference.
   */
  private View contractReceiveView;
  private View contractPaymentView;
  private View imgFinishView;

  @UiThread
  public RecordTypeActivity_ViewBinding(RecordTypeActivity target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    View view;
    // Looked up once as a plain View for the listener, then cast to TextView for the field. The
    // message names both uses, for the error thrown if the id is missing.
    view = Utils.findRequiredView(source, R.id.contract_receive, "field 'contractReceive' and method 'payReceiveOnClick'");
    target.contractReceive = Utils.castView(view, R.id.contract_receive, "field 'contractReceive'", TextView.class);
    contractReceiveView = view;
    // DebouncingOnClickListener drops a click that comes too soon after one already handled, so a
    // double tap does not switch tabs or finish twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.payReceiveOnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.contract_payment, "field 'contractPayment' and method 'payReceiveOnClick'");
    target.contractPayment = Utils.castView(view, R.id.contract_payment, "field 'contractPayment'", TextView.class);
    contractPaymentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.payReceiveOnClick(v);
      }
    });
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.imgFinish, "method 'payReceiveOnClick'");
    imgFinishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.payReceiveOnClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RecordTypeActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.contractReceive = null;
    target.contractPayment = null;
    target.recycler = null;

    // The anonymous listeners capture the activity, so removing them drops those references along
    // with the stored views.
    contractReceiveView.setOnClickListener(null);
    contractReceiveView = null;
    contractPaymentView.setOnClickListener(null);
    contractPaymentView = null;
    imgFinishView.setOnClickListener(null);
    imgFinishView = null;
  }
}
