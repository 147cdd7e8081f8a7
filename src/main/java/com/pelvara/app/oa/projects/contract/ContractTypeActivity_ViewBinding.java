/*
 * Binds ContractTypeActivity to its layout. The constructor finds each annotated view in the
 * source view, casts it to its field type, and attaches click listeners. Record, invoice and close
 * clicks go to onClick, and the two contract tabs go to payReceiveOnClick. Each clickable view is
 * also kept here so that unbind can detach its listener. unbind clears the activity's view fields
 * and listeners and may run only once, because a second call throws.
 */
package com.pelvara.app.oa.projects.contract;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ContractTypeActivity_ViewBinding implements Unbinder {
    /**
     * The activity being bound; unbind sets it to null, which is how a repeated unbind is
     * detected.
     */
    private ContractTypeActivity target;

    /**
     * imgFinish has no field in the activity, so this is the only reference unbind can use to
     * detach its listener.
     */
    private View imgFinishView;
    private View recordReceiveView;
    private View recordPaymentView;
    private View invoiceReceiveView;
    private View contractReceiveView;
    private View contractPaymentView;
    private View invoicePaymentView;

    @UiThread
    public ContractTypeActivity_ViewBinding(final ContractTypeActivity target, View source) {
        this.target = target;

        View view;
        // Fails with the given description if the id is missing from the source view or the view
        // is not of the requested type.
        target.layoutMain = Utils.findRequiredViewAsType(source, R.id.layout_main, "field 'layoutMain'", LinearLayout.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        target.layoutTitle = Utils.findRequiredViewAsType(source, R.id.layout_title, "field 'layoutTitle'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.record_receive, "field 'recordReceive' and method 'onClick'");
        target.recordReceive = Utils.castView(view, R.id.record_receive, "field 'recordReceive'", TextView.class);
        recordReceiveView = view;
        // ButterKnife's debouncing listener ignores further clicks until its posted reset runs on
        // the main thread, so a quick double tap calls onClick once instead of opening two
        // screens.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.record_payment, "field 'recordPayment' and method 'onClick'");
        target.recordPayment = Utils.castView(view, R.id.record_payment, "field 'recordPayment'", TextView.class);
        recordPaymentView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.invoice_receive, "field 'invoiceReceive' and method 'onClick'");
        target.invoiceReceive = Utils.castView(view, R.id.invoice_receive, "field 'invoiceReceive'", TextView.class);
        invoiceReceiveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.invoice_payment, "field 'invoicePayment' and method 'onClick'");
        target.invoicePayment = Utils.castView(view, R.id.invoice_payment, "field 'invoicePayment'", TextView.class);
        invoicePaymentView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.linear = Utils.findRequiredViewAsType(source, R.id.linear, "field 'linear'", LinearLayout.class);
        // Both contract tabs forward to payReceiveOnClick, which tells them apart by view id.
        view = Utils.findRequiredView(source, R.id.contract_receive, "field 'contractReceive' and method 'payReceiveOnClick'");
        target.contractReceive = Utils.castView(view, R.id.contract_receive, "field 'contractReceive'", TextView.class);
        contractReceiveView = view;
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
        // Bound only for its click method; the lookup is still required, so a layout without
        // imgFinish fails here.
        view = Utils.findRequiredView(source, R.id.imgFinish, "method 'onClick'");
        imgFinishView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Reads target into a local and clears the field before any other work, so a second call
        // reaches the exception instead of clearing views twice.
        ContractTypeActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.layoutMain = null;
        target.tvTitle = null;
        target.layoutTitle = null;
        target.recordReceive = null;
        target.recordPayment = null;
        target.invoiceReceive = null;
        target.invoicePayment = null;
        target.linear = null;
        target.contractReceive = null;
        target.contractPayment = null;
        target.recycler = null;

        // Removing the listeners drops the anonymous listeners, which capture the activity, and
        // with them the last references these views hold to it.
        recordReceiveView.setOnClickListener(null);
        recordReceiveView = null;
        recordPaymentView.setOnClickListener(null);
        recordPaymentView = null;
        invoiceReceiveView.setOnClickListener(null);
        invoiceReceiveView = null;
        invoicePaymentView.setOnClickListener(null);
        invoicePaymentView = null;
        contractReceiveView.setOnClickListener(null);
        contractReceiveView = null;
        contractPaymentView.setOnClickListener(null);
        contractPaymentView = null;
        imgFinishView.setOnClickListener(null);
        imgFinishView = null;
    }
}
