/*
 * Shows a paged list of verification history records with pull-to-refresh and load-more. Each load
 * asks for 20 rows starting at offset. The success handler appends the rows, moves offset to the
 * number of rows held, and switches between the list and the empty view. offset is shared between
 * refresh, load-more and the response handler, and a response whose captured offset no longer
 * matches is dropped.
 */
package com.pelvara.lib.account.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.AuthRecordResponse;
import com.pelvara.lib.account.model.SecurityConstant;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;

import java.util.ArrayList;
import java.util.List;

public class AuthenticationRecordActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {

    private CustomSwipeRefreshView swipeLayout;
    private RecyclerView recordList;
    private RecordListAdapter adapter;
    private EmptyView emptyView;
    /**
     * Owned by the activity. The inner adapter reads it directly instead of keeping its own copy.
     */
    private List<AuthRecordResponse.AuthRecord> records = new ArrayList<>();
    /**
     * The starting row of the next request, where 0 means the first page. After each accepted page
     * it becomes records.size().
     */
    private int offset = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_account_authentication_record_activity);
        initToolbar();
        setTitle(R.string.auth_list);

        swipeLayout = (CustomSwipeRefreshView) findViewById(R.id.swipe_layout);
        emptyView = (EmptyView) findViewById(R.id.empty_view);
        swipeLayout.setOnLoadListener(this);
        swipeLayout.setOnRefreshListener(this);

        recordList = (RecyclerView) findViewById(R.id.auth_record_list);
        recordList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecordListAdapter();
        recordList.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));

        // The loading indicator shown here is dismissed in the request's onFinish.
        swipeLayout.showLoading();
        loadRecords();
    }

    @Override
    public void onRefresh() {
        // The rows are not cleared here. They stay visible until the first-page response arrives
        // and clears them.
        offset = 0;
        loadRecords();
    }

    @Override
    public void onLoad() {
        loadRecords();
    }

    private void loadRecords() {
        // Captured so the response can tell whether offset moved while the request was in flight.
        final int requestOffset = offset;
        PelvaraRestClient.getRequest("security/secondly/verification/history")
                .setTag(this)
                .addParam("source", String.valueOf(3))
                .addParam("offset", String.valueOf(offset))
                .addParam("limit", "20")
                .enqueue(new WbgResponseCallback<WbgResponse<AuthRecordResponse>>() {
                    @Override
                    public void onSuccess(WbgResponse<AuthRecordResponse> response) {
                        super.onSuccess(response);
                        // A response for an offset that is no longer current is ignored.
                        if (requestOffset != offset) return;
                        if (response == null || response.data == null || response.data.data == null) return;

                        // An empty first page shows the empty view and returns before the clear.
                        // Earlier rows stay in records, hidden, and offset is left at 0.
                        if (offset == 0 && response.data.data.isEmpty()) {
                            recordList.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            return;
                        }

                        recordList.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        // a refresh starts the list over
                        if (offset == 0) {
                            records.clear();
                        }
                        records.addAll(response.data.data);
                        adapter.notifyDataSetChanged();

                        // For example, a first page of 20 rows sets offset to 20. The next load
                        // asks for offset 20, and a page of 7 rows then brings it to 27.
                        offset = records.size();

                        // A page with no rows sets state 2; any other page sets state 1.
                        if (response.data.data.isEmpty()) {
                            swipeLayout.setState(2);
                        } else {
                            swipeLayout.setState(1);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after the request completes, so the loading started in onCreate or
                        // by a swipe is always dismissed.
                        swipeLayout.dissmissLoading();
                    }
                });
    }

    private static class RecordListViewHolder extends RecyclerView.ViewHolder {

        private TextView deviceNameView;
        private TextView contentView;

        public RecordListViewHolder(View itemView) {
            super(itemView);
            this.deviceNameView = (TextView) itemView.findViewById(R.id.auth_device_name);
            this.contentView = (TextView) itemView.findViewById(R.id.auth_content);
        }

    }

    /**
     * Wrapped in HeaderAndFooterRecyclerViewAdapter in onCreate. The position handed to bindRecord
     * indexes records directly.
     */
    private class RecordListAdapter extends BaseRecyclerAdapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindRecord((RecordListViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createRecordViewHolder(parent, viewType);
        }

        public RecordListViewHolder createRecordViewHolder(ViewGroup parent, int viewType) {
            return new RecordListViewHolder(LayoutInflater.from(AuthenticationRecordActivity.this).inflate(R.layout.auth_record_list_item_layout, parent, false));
        }

        public void bindRecord(RecordListViewHolder holder, int position) {
            AuthRecordResponse.AuthRecord record = records.get(position);
            holder.deviceNameView.setText(record.deviceName);
            // The content line shows the module mapped from the record's source code, not the
            // device type.
            holder.contentView.setText(SecurityConstant.source2Moudle(record.source));
        }

        @Override
        public int getItemCount() {
            return AuthenticationRecordActivity.this.records == null ? 0 : records.size();
        }

    }
}
