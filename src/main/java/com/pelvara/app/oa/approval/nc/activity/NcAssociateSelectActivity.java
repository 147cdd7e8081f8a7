/*
 * Shows a pull-to-refresh list of forms fetched from the server for one relation id and lets the
 * user pick one of them. onCreate reads elementId and relationId from the Intent, builds the views
 * and then loads; every refresh repeats the same request. Results go into formList, which the
 * adapter reads directly. Tapping a row posts an NcAssociateEvent on EventBus carrying elementId
 * and that row's map, then closes the screen, so the caller gets the choice by subscribing rather
 * than through an activity result.
 */
package com.pelvara.app.oa.approval.nc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.nc.event.NcAssociateEvent;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * NC系统关联审批列表显示Activity
 */

public class NcAssociateSelectActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    private CustomSwipeRefreshView swipeLayout;
    private SelectNcFormAdapter adapter;
    /**
     * The activity owns this list and hands it by reference to the adapter; loadForms refills it
     * and then notifies the adapter.
     */
    private List<Map<String, Object>> formList = new ArrayList<>();
    private String elementId;
    private View emptyView;
    private ImageView emptyImage;
    private TextView emptyTitle;
    private TextView emptyHint;

    /**
     * This value is placed into the request path and falls back to 71 when the Intent has no such
     * extra.
     */
    private int relationId;

    /**
     * elementId is sent back unchanged as the event keyword, so a subscriber can match the chosen
     * form to the request that opened this screen.
     */
    public static void runActivity(Context context, String elementId, int relationId) {
        Intent intent = new Intent(context, NcAssociateSelectActivity.class);
        intent.putExtra("elementId", elementId);
        intent.putExtra("relationId", relationId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_nc_form);
        swipeLayout = (CustomSwipeRefreshView) findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView) findViewById(R.id.pull_refresh_list);
        emptyView = findViewById(R.id.empty_view);
        emptyImage = (ImageView) findViewById(R.id.empty_image);
        emptyTitle = (TextView) findViewById(R.id.tv_empty_title);
        emptyHint = (TextView) findViewById(R.id.tv_empty_hint);
        // readIntent must run before loadForms, because loadForms builds its URL from relationId.
        readIntent();
        initViews();
        loadForms();
    }

    private void readIntent() {
        Intent intent = getIntent();
        elementId = intent.getStringExtra("elementId");
        relationId = intent.getIntExtra("relationId", 71);
    }

    private void initViews() {
        initToolbar();
        setTitle("选择关联表单");

        emptyImage.setImageResource(R.drawable.empty_approval);
        emptyTitle.setText("暂无审批");
        emptyHint.setVisibility(View.INVISIBLE);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SelectNcFormAdapter(this, formList);
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));

        swipeLayout.setOnRefreshListener(this);
    }

    private void loadForms() {
        if (swipeLayout != null) {
            swipeLayout.showLoading();
        }
        // Posts an empty JSON object to access/func/<relationId>, e.g. relationId 71 gives
        // "access/func/71", and tags the request with this activity.
        PelvaraRestClient.postRequest(String.format("access/func/%s", relationId))
                .setTag(this)
                .setJsonBody("{}")
                .enqueue(new WbgResponseCallback<WbgResponse<Map<String, Object>>>() {
                    @Override
                    public void onSuccess(WbgResponse<Map<String, Object>> response) {
                        super.onSuccess(response);
                        if (response != null && response.data != null) {
                            // Only the string "0" counts as success; a numeric 0 stored in the map
                            // would not match and falls through to the message branch.
                            if ("0".equals(response.data.get("status"))) {
                                formList.clear();
                                List<Map<String, Object>> list = new ArrayList<>();
                                // If "data" is not a List, the cast throws and list keeps its
                                // empty ArrayList, so the empty placeholder is shown.
                                try {
                                    list = (List<Map<String, Object>>) response.data.get("data");
                                } catch (ClassCastException ex) {
                                }
                                // A null or empty result hides the refresh layout and shows the
                                // empty placeholder instead.
                                if (list == null || list.isEmpty()) {
                                    emptyView.setVisibility(View.VISIBLE);
                                    swipeLayout.setVisibility(View.GONE);
                                } else {
                                    formList.addAll(list);
                                    adapter.notifyDataSetChanged();
                                }
                            } else if (response.data.containsKey("message")) {
                                Toast.makeText(NcAssociateSelectActivity.this, (String) response.data.get("message"), Toast.LENGTH_SHORT).show();
                                emptyView.setVisibility(View.VISIBLE);
                                swipeLayout.setVisibility(View.GONE);
                            }
                        }
                        // This runs for every response that reaches onSuccess, including a null
                        // response or a failed status, so the spinner never stays up.
                        if (swipeLayout != null) {
                            swipeLayout.dissmissLoading();
                        }
                    }
                });
    }

    @Override
    public void onRefresh() {
        loadForms();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        TextView titleView;
        TextView moneyView;
        TextView supplierView;
        TextView updateTimeView;
        public ViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.select_form_btn);
            titleView = (TextView) itemView.findViewById(R.id.form_title);
            moneyView = (TextView) itemView.findViewById(R.id.money);
            supplierView = (TextView) itemView.findViewById(R.id.supplier);
            updateTimeView = (TextView) itemView.findViewById(R.id.update_time);
        }
    }

    private class SelectNcFormAdapter extends RecyclerView.Adapter<ViewHolder> {

        private LayoutInflater inflater;
        private List<Map<String, Object>> forms;
        /**
         * This starts as an empty map whose billno is null, so no row is checked until one is
         * tapped.
         */
        private Map<String, Object> selectedForm;

        SelectNcFormAdapter(Context context, List<Map<String, Object>> mList) {
            this.inflater = LayoutInflater.from(context);
            this.forms = mList;
            this.selectedForm = new HashMap<>();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.select_nc_form_item, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final Map<String, Object> item = forms.get(position);
            holder.titleView.setText((String) item.get("name"));
            // The text is cleared first because row views are reused, so a row without money does
            // not show an earlier row's amount.
            holder.moneyView.setText("");
            // The cast to CharSequence expects money to be a String; the "金额：" prefix is added
            // only when it is non-empty.
            if (!TextUtils.isEmpty((CharSequence) item.get("money"))) {
                holder.moneyView.setText(String.format("金额：%s", item.get("money")));
            }
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
            // billdate is expected as a String of milliseconds; it is parsed to a Date and shown
            // as year-month-day hour:minute.
            holder.updateTimeView.setText(formatter.format(new Date(Long.parseLong((String) item.get("billdate")))));
            Object supplierObj = item.get("supplier");
            holder.supplierView.setText("");
            // The supplier name is shown only when supplier is a nested map holding a name key;
            // otherwise the field stays cleared.
            if (supplierObj instanceof Map) {
                Map supplierMap = (Map) supplierObj;
                if (supplierMap.containsKey("name")) {
                    holder.supplierView.setText((String) supplierMap.get("name"));
                }
            }
            // A row is checked when its billno equals the selected form's billno, so rows without
            // a billno are never checked.
            if (item.get("billno") != null && item.get("billno").equals(selectedForm.get("billno"))) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            holder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // The tap first updates the selection and redraws, then posts the event, and
                    // only after that finishes the activity.
                    selectedForm = item;
                    notifyDataSetChanged();
                    NcAssociateEvent event = new NcAssociateEvent();
                    event.setKeyword(elementId);
                    // The row's own map is passed as the params, so the subscriber receives every
                    // key the server returned for that form.
                    event.setParams(selectedForm);
                    EventBus.getDefault().post(event);
                    NcAssociateSelectActivity.this.finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return forms == null ? 0 : forms.size();
        }
    }
}
