/*
 * Shows members ranked by customer count. onCreate builds the list and adapter and then calls
 * loadRanking. loadRanking reads the member scope from preferences and requests up to 100 rows in
 * descending order. On success the shared items list is refilled in place, the largest count goes
 * to the adapter through setMaxCount, and a summary of member count and customer total is shown.
 * On failure only a toast appears, and the previous rows stay.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritor.contact.Contact;
import com.lanritor.contact.UserContactDetailActivity;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CustomerCountStatisticAdapter;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.StatisticRankItem;
import com.pelvara.lib.account.model.Account;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The members ranked by the number of customers they own (gct://crm/statistics/customercount),
 * within the member scope saved by the customer statistics ("csDepContacts", ids joined by "、";
 * the current user when none is saved). Tapping a row opens the member.
 */
public class CustomerCountStatisticActivity extends RootActivity {
    /**
     * Boolean extra key written by buildIntent(context, fromDashboard).
     */
    public static final String FROM_DASHBOARD = "fromDashboard";
    /** 2 sorts the largest count first. */
    private static final int ORDER_DESC = 2;
    /**
     * Only one request is made, from offset 0 with this limit. No later page is ever requested, so
     * at most the first 100 rows are shown.
     */
    private static final int LIMIT = 100;

    /**
     * The adapter is given this same list object, and the click handler reads it too, so it is
     * only ever cleared and refilled, never reassigned.
     */
    private final List<StatisticRankItem> items = new ArrayList<>();
    private CustomerCountStatisticAdapter adapter;
    private TextView summaryView;
    private TextView emptyView;

    public static Intent buildIntent(Context context) {
        return buildIntent(context, false);
    }

    public static Intent buildIntent(Context context, boolean fromDashboard) {
        Intent intent = new Intent(context, CustomerCountStatisticActivity.class);
        intent.putExtra(FROM_DASHBOARD, fromDashboard);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_simple_list);
        initToolbar();
        setTitle("客户存量排行");
        summaryView = (TextView) findViewById(R.id.tv_summary);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CustomerCountStatisticAdapter(this, items);
        adapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Ignores positions outside the current rows, for example a click that arrives
                // while the list is being replaced.
                if (position >= 0 && position < items.size()) {
                    // Marks the tapped row as selected and redraws it before the member's detail
                    // is opened.
                    adapter.setSelectedPosition(position);
                    adapter.notifyDataSetChanged();
                    UserContactDetailActivity.runActivity(CustomerCountStatisticActivity.this,
                            String.valueOf(items.get(position).principalId));
                }
            }
        });
        recyclerView.setAdapter(adapter);
        loadRanking();
    }

    /**
     * Reads "csDepContacts" from a preferences file named "crm_statistic_" plus the user id,
     * splits the value on "、" and converts the parts with Contact.toLongIds. If nothing is saved,
     * or the conversion yields no ids, the current user's id is used alone. For example, "12、34"
     * gives [12, 34], and "" gives [uid].
     */
    private List<Long> loadScope() {
        String uid = Account.getInstance().getUserId();
        String saved = getApplicationContext().getSharedPreferences("crm_statistic_" + uid, MODE_PRIVATE)
                .getString("csDepContacts", "");
        List<Long> scope = new ArrayList<>();
        if (!TextUtils.isEmpty(saved)) {
            scope.addAll(Contact.toLongIds(Arrays.asList(saved.split("、"))));
        }
        if (scope.isEmpty()) {
            scope.addAll(Contact.toLongIds(Arrays.asList(uid)));
        }
        return scope;
    }

    private void loadRanking() {
        showLoading();
        // The loading indicator from showLoading is dismissed in both the success and the failure
        // callback.
        CustomerApiController.getOwnedCustomerRating(this, loadScope(), 0, LIMIT, ORDER_DESC, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... data) {
                dismissLoading();
                // The first callback value is cast to the ranked list. A null list leaves items
                // empty.
                List<StatisticRankItem> list = (List<StatisticRankItem>) data[0];
                items.clear();
                if (list != null) {
                    items.addAll(list);
                }
                // max and total start at 0, so an empty result gives setMaxCount(0) and a summary
                // of 0 members and 0 customers. Counts 5, 3 and 2 give max 5 and total 10.
                int max = 0;
                int total = 0;
                for (StatisticRankItem item : items) {
                    max = Math.max(max, item.count);
                    total += item.count;
                }
                adapter.setMaxCount(max);
                adapter.notifyDataSetChanged();
                summaryView.setVisibility(View.VISIBLE);
                summaryView.setText(String.format("共%d人，客户总数%d", items.size(), total));
                emptyView.setText("暂无数据");
                // The empty text is set and shown only after a successful load with no rows. A
                // failure leaves it as it was.
                emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(String message) {
                dismissLoading();
                // The rows shown before the failure stay on screen, and no retry is made.
                Toast.makeText(CustomerCountStatisticActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
