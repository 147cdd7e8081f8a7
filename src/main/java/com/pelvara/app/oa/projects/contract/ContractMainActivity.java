/*
 * Runs the contract home screen. Creation inflates the layout, binds the views, routes every
 * clickable entry through one listener and starts on the "my" tab. Each resume fetches the unread
 * approval counts and the latest receive and payment contracts again, so returning from any screen
 * opened here refreshes them. Clicks are dispatched by view id, either to open another activity
 * with fixed type arguments or to switch tabs. Switching tabs only toggles visibility and the
 * selected state; it never reloads data.
 */
package com.pelvara.app.oa.projects.contract;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.model.ContractHomeStatModel;
import com.pelvara.app.oa.projects.contract.model.ContractModel;
import com.pelvara.app.oa.projects.contract.net.ContractsNetController;
import com.pelvara.app.oa.projects.contract.net.IResponseData;
import com.pelvara.app.oa.projects.contract.utils.ContractUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * Contract home (the contract tab of gct://project): entries to the contract list, the receive and
 * payment plans, records and invoices, the approval lists with their unread counts, and the latest
 * receive and payment contracts. The button creates a contract, record or invoice.
 */
public class ContractMainActivity extends BaseActivity {
    /** Rows shown per list on the home screen. */
    private static final int PREVIEW_COUNT = 3;

    @BindView(R.id.mScrollView)
    ScrollView mScrollView;
    @BindView(R.id.contract_list_layout)
    RelativeLayout contractListLayout;
    @BindView(R.id.contract_receive_plan_layout)
    RelativeLayout contractReceivePlanLayout;
    @BindView(R.id.contract_payment_plan_layout)
    RelativeLayout contractPaymentPlanLayout;
    @BindView(R.id.contract_record_receive_layout)
    RelativeLayout contractRecordReceiveLayout;
    @BindView(R.id.contract_record_payment_layout)
    RelativeLayout contractRecordPaymentLayout;
    @BindView(R.id.contract_receive_invoice_layout)
    RelativeLayout contractReceiveInvoiceLayout;
    @BindView(R.id.contract_payment_invoice_layout)
    RelativeLayout contractPaymentInvoiceLayout;
    @BindView(R.id.fab)
    FloatingActionButton fab;
    @BindView(R.id.tvMy)
    TextView tvMy;
    /**
     * Indicator under the "my" tab, shown only while that tab is selected.
     */
    @BindView(R.id.view01)
    View view01;
    @BindView(R.id.tvNotice)
    TextView tvNotice;
    @BindView(R.id.view02)
    View view02;
    /**
     * Unread contract approvals, filled by showCount from the home statistics.
     */
    @BindView(R.id.contract_unread)
    TextView contractUnread;
    @BindView(R.id.contract_apply_layout)
    FrameLayout contractApplyLayout;
    @BindView(R.id.record_unread)
    TextView recordUnread;
    @BindView(R.id.record_apply_layout)
    FrameLayout recordApplyLayout;
    @BindView(R.id.invoice_unread)
    TextView invoiceUnread;
    @BindView(R.id.invoice_apply_layout)
    FrameLayout invoiceApplyLayout;
    @BindView(R.id.all_apply_layout)
    FrameLayout allApplyLayout;
    /**
     * Holds the approval entries; it is visible only on the "notice" tab.
     */
    @BindView(R.id.apply_layout)
    RelativeLayout apply_layout;
    @BindView(R.id.tv_contract)
    TextView tvContract;
    /**
     * Holds the entries and contract lists; it is visible only on the "my" tab.
     */
    @BindView(R.id.frame_contract)
    View frameContract;
    @BindView(R.id.received_selected)
    TextView receivedSelected;
    @BindView(R.id.receivedListView)
    LinearLayout receivedListView;
    @BindView(R.id.received_more)
    TextView receivedMore;
    @BindView(R.id.received_emptyView)
    TextView receivedEmptyView;
    @BindView(R.id.payment_selected)
    TextView paymentSelected;
    @BindView(R.id.paymentListView)
    LinearLayout paymentListView;
    @BindView(R.id.payment_more)
    TextView paymentMore;
    @BindView(R.id.payment_emptyView)
    TextView paymentEmptyView;
    /**
     * Shown when the three unread counts add up to more than zero.
     */
    @BindView(R.id.rlBadgeLayout)
    View rlBadgeLayout;
    @BindView(R.id.ivSelect)
    ImageView ivSelect;

    /** true shows "my" contracts, false the approvals waiting ("notice"). */
    private boolean myTab = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_main);
        // Binding must come before bindClicks and selectTab, because both dereference the bound
        // fields and would hit null otherwise.
        ButterKnife.bind(this);
        setTitle(getString(R.string.contract_title));
        bindClicks();
        selectTab(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate repeats both requests every time the screen comes
        // back to the front.
        loadStat();
        // Type 2 fills the receive list and type 1 the payment list, matching the convention used
        // for the plan and record entries.
        loadContracts(2, receivedListView, receivedEmptyView);
        loadContracts(1, paymentListView, paymentEmptyView);
    }

    private void bindClicks() {
        // A single listener serves every entry; onEntryClick tells them apart by id.
        OnSingleClickListener listener = new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                onEntryClick(v);
            }
        };
        // Every view listed here must be bound, or setOnClickListener throws. A view added here
        // also needs a branch in onEntryClick, or clicking it does nothing.
        View[] entries = {contractListLayout, contractReceivePlanLayout, contractPaymentPlanLayout,
                contractRecordReceiveLayout, contractRecordPaymentLayout, contractReceiveInvoiceLayout,
                contractPaymentInvoiceLayout, fab, tvMy, tvNotice, contractApplyLayout, recordApplyLayout,
                invoiceApplyLayout, allApplyLayout, receivedMore, paymentMore};
        for (View entry : entries) {
            entry.setOnClickListener(listener);
        }
    }

    private void onEntryClick(View v) {
        int id = v.getId();
        // Judging by the layout ids, the first argument is 2 for receive and 1 for payment, and
        // the record list's second argument is 3 for records and 4 for invoices.
        if (id == R.id.contract_list_layout) {
            ContractListActivity.startAction(this);
        } else if (id == R.id.contract_receive_plan_layout) {
            ContractPlanListActivity.startAction(this, 2);
        } else if (id == R.id.contract_payment_plan_layout) {
            ContractPlanListActivity.startAction(this, 1);
        } else if (id == R.id.contract_record_receive_layout) {
            ContractRecordListActivity.startAction(this, 2, 3);
        } else if (id == R.id.contract_record_payment_layout) {
            ContractRecordListActivity.startAction(this, 1, 3);
        } else if (id == R.id.contract_receive_invoice_layout) {
            ContractRecordListActivity.startAction(this, 2, 4);
        } else if (id == R.id.contract_payment_invoice_layout) {
            ContractRecordListActivity.startAction(this, 1, 4);
        } else if (id == R.id.fab) {
            ContractCreateHelperActivity.startAction(this);
        } else if (id == R.id.tvMy) {
            selectTab(true);
        } else if (id == R.id.tvNotice) {
            selectTab(false);
        } else if (id == R.id.contract_apply_layout) {
            // The first argument selects contracts (1), records (2), invoices (3) or all approvals
            // (0), as the layout ids show.
            ContractApplyListActivity.startAction(this, 1, 0);
        } else if (id == R.id.record_apply_layout) {
            ContractApplyListActivity.startAction(this, 2, 0);
        } else if (id == R.id.invoice_apply_layout) {
            ContractApplyListActivity.startAction(this, 3, 0);
        } else if (id == R.id.all_apply_layout) {
            ContractApplyListActivity.startAction(this, 0, 0);
        } else if (id == R.id.received_more || id == R.id.payment_more) {
            ContractListActivity.startAction(this);
        }
    }

    /** "My" shows the entries and lists; "notice" shows the approvals. */
    private void selectTab(boolean my) {
        // Records the chosen tab; nothing else in this class reads it.
        myTab = my;
        // INVISIBLE keeps the indicator's space, so the tab row does not shift when the selection
        // changes.
        view01.setVisibility(my ? View.VISIBLE : View.INVISIBLE);
        view02.setVisibility(my ? View.INVISIBLE : View.VISIBLE);
        tvMy.setSelected(my);
        tvNotice.setSelected(!my);
        // GONE removes the hidden panel from layout, so exactly one of the two panels takes up
        // space.
        apply_layout.setVisibility(my ? View.GONE : View.VISIBLE);
        frameContract.setVisibility(my ? View.VISIBLE : View.GONE);
    }

    private void loadStat() {
        ContractsNetController.getHomeStat(new IResponseData<ContractHomeStatModel>() {
            @Override
            public void onSuccess(ContractHomeStatModel data) {
                // The response can arrive after the activity is finishing, so views are not
                // touched then. Null data leaves the previous counts on screen.
                if (isFinishing() || data == null) {
                    return;
                }
                showCount(contractUnread, data.contractCount);
                showCount(recordUnread, data.payRecordCount);
                showCount(invoiceUnread, data.invoiceCount);
                // For example, counts of 0, 2 and 0 give a total of 2 and show the badge; a total
                // of 0 hides it.
                int total = data.contractCount + data.payRecordCount + data.invoiceCount;
                rlBadgeLayout.setVisibility(total > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    private static void showCount(TextView view, int count) {
        // Counts of zero or less hide the view; its text is still set either way.
        view.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        // For example, 100 shows as "99+" and 42 shows as "42".
        view.setText(count > 99 ? "99+" : String.valueOf(count));
    }

    /** Shows the latest contracts of one side (2 receive, 1 payment). */
    private void loadContracts(final int type, final LinearLayout listView, final TextView emptyView) {
        // Only the type is sent as a filter; the 0 before the callback is passed to the controller
        // unchanged.
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        ContractsNetController.getContractList(params, 0, new IResponseData<List<ContractModel>>() {
            @Override
            public void onSuccess(List<ContractModel> data) {
                if (isFinishing()) {
                    return;
                }
                // The old rows are cleared before the empty check, so a refresh that returns
                // nothing does not leave rows from an earlier resume.
                listView.removeAllViews();
                boolean empty = data == null || data.isEmpty();
                emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
                if (empty) {
                    return;
                }
                // Rows are capped at PREVIEW_COUNT: five contracts give three rows, and two
                // contracts give two.
                for (int i = 0; i < data.size() && i < PREVIEW_COUNT; i++) {
                    listView.addView(buildRow(data.get(i)));
                }
            }
        });
    }

    private View buildRow(final ContractModel model) {
        // Scales dp to pixels; at density 2.0, 16 becomes 32 px, and the int cast drops any
        // fraction.
        float density = getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding((int) (16 * density), (int) (12 * density), (int) (16 * density), (int) (12 * density));
        TextView name = new TextView(this);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        name.setTextColor(Color.parseColor("#333333"));
        // Falls back to the contract number when the name is null or empty.
        name.setText(TextUtils.isEmpty(model.name) ? model.number : model.name);
        // A width of 0 with weight 1 lets the name fill the remaining width, so the amount sits at
        // the right edge at its natural size.
        row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView amount = new TextView(this);
        amount.setTextColor(Color.parseColor("#999999"));
        // The amount string is converted to a double and then formatted by ContractUtils.
        amount.setText(ContractUtils.formatAmount(StringUtils.toDouble(model.amount)));
        row.addView(amount);
        row.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Opens the clicked contract using the model captured for this row, not a
                // position, so later list changes do not affect which contract opens.
                ContractDetailActivity.startAction(ContractMainActivity.this, model.id, model.type, 0);
            }
        });
        return row;
    }
}
