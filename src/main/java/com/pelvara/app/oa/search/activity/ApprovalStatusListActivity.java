/*
 * Shows a pick-list of approval statuses for a search filter and reports the choice as a
 * StatusEvent on EventBus, then closes. Callers pass the current status code and a search type
 * through navApprovalStatusListActivity. loadStatuses chooses a name array from resources and a
 * matching code array for that type, and row i shows statusNames[i] while standing for
 * statusCodes[i]. Tapping an unchecked row posts that row's code and name; tapping the checked row
 * posts INTENT_SELECT_NONE with an empty name.
 */
package com.pelvara.app.oa.search.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ApprovalStatusListActivity extends BaseActivity {

    public static final String INTENT_SELECT_STATUS = "_select_status";
    /**
     * Sentinel for "no status chosen", used both as the intent default and when a row is
     * unchecked.
     */
    public static final int INTENT_SELECT_NONE = -2;
    public static final String INTENT_SEARCH_TYPE = "_search_type";

    /**
     * statusNames and statusCodes are parallel by index, so each resource array must have no more
     * entries than its code array (10 codes for type 7, 7 for type 10).
     */
    List<String> statusNames = new ArrayList<>();
    protected int[] statusCodes;

    int selectedStatus;

    int searchType;

    @BindView(R.id.list)
    RecyclerView recyclerView;


    StatueAdapter adapter;

    public static void navApprovalStatusListActivity(Context context, int status, int searchType) {
        Intent intent = new Intent(context, ApprovalStatusListActivity.class);
        intent.putExtra(INTENT_SELECT_STATUS, status);
        intent.putExtra(INTENT_SEARCH_TYPE, searchType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_approval_category_list_layout);
        ButterKnife.bind(this);
        initToolbar();

        initViews();
        loadStatuses();
    }

    private void initViews() {
        setTitle("选择状态");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new StatueAdapter();
        recyclerView.setAdapter(adapter);
    }


    private void loadStatuses() {
        // A missing extra means no row starts checked, since -2 is not in either code array.
        selectedStatus = getIntent().getIntExtra(INTENT_SELECT_STATUS, INTENT_SELECT_NONE);
        searchType = getIntent().getIntExtra(INTENT_SEARCH_TYPE, 7);
        // For any type other than 7 or 10 the names list stays empty, so the adapter shows no rows
        // and statusCodes is never read.
        if (searchType == 7) {
            statusNames = Arrays.asList(getResources().getStringArray(R.array.approval_status_list));
            statusCodes = new int[]{-1, 0, 1, 2, 3, 4, 5, 6, 9, 10};
        } else if (searchType == 10) {
            statusNames = Arrays.asList(getResources().getStringArray(R.array.bpm_status_list));
            statusCodes = new int[]{-1, 0, 1, 2, 3, 4, 6};
        }
    }

    class StatueAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return statusNames.size();
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((StatusViewHolder) holder, position);
        }

        public StatusViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            return new StatusViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_approval_category_list_item, parent, false));
        }

        public void bindItem(final StatusViewHolder holder, final int position) {
            holder.name.setText(statusNames.get(position));
            // Example: in type 7 a selectedStatus of 2 checks position 3, because the codes run
            // -1, 0, 1, 2, and so on.
            if (selectedStatus == statusCodes[position]) {
                holder.check.setChecked(true);
            } else {
                holder.check.setChecked(false);
            }
            // The adapter position is captured at bind time and used later by the click handler to
            // index both arrays.
            final int adapterPosition = holder.getAdapterPosition();

            holder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    StatusEvent statusEvent = new StatusEvent();
                    // Tapping an unchecked row selects its code and name; tapping the checked row
                    // clears the choice to the sentinel with an empty name.
                    if (!holder.check.isChecked()) {
                        selectedStatus = statusCodes[adapterPosition];
                        holder.check.setChecked(true);
                        statusEvent.status = selectedStatus;
                        statusEvent.statusName = statusNames.get(adapterPosition);
                    } else {
                        selectedStatus = INTENT_SELECT_NONE;
                        holder.check.setChecked(false);
                        statusEvent.status = selectedStatus;
                        statusEvent.statusName = "";
                    }
                    EventBus.getDefault().post(statusEvent);
                    adapter.notifyDataSetChanged();
                    finish();
                }
            });
        }


    }

    class StatusViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.name)
        public TextView name;
        @BindView(R.id.check)
        public CheckBox check;


        public StatusViewHolder(View itemView) {
            super(itemView);
            butterknife.ButterKnife.bind(this, itemView);
        }
    }


    /**
     * Payload posted on EventBus; status is INTENT_SELECT_NONE and statusName is empty when the
     * choice was cleared.
     */
    class StatusEvent {

        public int status;
        public String statusName;

    }
}
