/*
 * Shows the HR reminder list. It pages reminders from hrm/remind/list, keeps only remind types 1
 * and 2, and a tap on a row opens either an approval flow or the regularization screen. loadData
 * is the only fetch path: first launch, pull-to-refresh and both EventBus events reset offset to 0
 * and replace the list, while load-more appends at the current offset. loadData fills remindItems
 * and AlertAdapter reads it, so each change is followed by notifyDataSetChanged. The activity
 * stays registered on EventBus from onCreate until onDestroy.
 */
package com.pelvara.app.oa.hrm;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.event.StatusEvent;
import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.app.oa.hrm.model.HrmRemindList;
import com.pelvara.app.oa.hrm.model.RegularizationEvent;
import com.pelvara.app.oa.hrm.model.RemindItem;
import com.pelvara.app.oa.hrm.utils.HrmDataUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 人事助手 / 提醒
 */

public class HrmAlertActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {

    @BindView(R.id.list)
    RecyclerView recyclerView;
    @BindView(R.id.empty_view)
    LinearLayout emptyView;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView swipeRefreshView;

    /**
     * Rows read by AlertAdapter. They are cleared only by a refresh whose page is non-empty; every
     * other successful page is appended.
     */
    List<RemindItem> remindItems = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hrm_alert_activity_layout);
        // Registering before the first load means a regularization or approval-submit event that
        // arrives while the screen is open reloads the list.
        EventBus.getDefault().register(this);
        // approvalTypes must be filled before any row can be clicked, because a remindType 1 click
        // reads its fourth entry.
        approvalTypes = getResources().getStringArray(R.array.hrm_approval_type);
        // Binding has to come before initViews and loadData, which both use the injected views.
        ButterKnife.bind(this);
        initToolbar();
        initViews();
        loadData(true, true);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops EventBus from sending reload events to a destroyed screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // 判断审批提交事件
    public void onEvent(StatusEvent event) {
        // Only approval submits of type hrm_member reload the list; every other status event is
        // ignored.
        if (event.isApprovalSubmitEvent() && TextUtils.equals(event.getApprovalType(), "hrm_member")) {
            offset = 0;
            loadData(true, true);
        }
    }

    /**
     * Any regularization event reloads the list from the first page.
     */
    public void onEvent(RegularizationEvent event) {
        offset = 0;
        loadData(true, true);
    }

    private void initViews() {
        setTitle("提醒");
        swipeRefreshView.setOnRefreshListener(this);
        swipeRefreshView.setOnLoadListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is kept in a field and wrapped for header and footer support, so data
        // changes are notified on the inner adapter.
        adapter = new AlertAdapter();
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
    }

    /**
     * Start index sent with the next request. It counts the items received from the server, kept or
     * filtered, and is reset to 0 before every full refresh.
     */
    int offset = 0;

    /**
     * show controls the loading indicator here and its dismissal in onFinish. refresh decides
     * whether the page replaces the list and updates the empty view, or is appended. Pages are
     * requested 25 at a time starting from offset.
     */
    private void loadData(final boolean show, final boolean refresh) {
        HashMap<String, String> params = new HashMap<>();
        params.put("all", "1");
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(25));
        if (show) {
            swipeRefreshView.showLoading();
        }
        PelvaraRestClient.get(this, "hrm/remind/list", params, new WbgResponseCallback<WbgResponse<HrmRemindList>>() {
            @Override
            public void onSuccess(WbgResponse<HrmRemindList> response) {
                super.onSuccess(response);
                // If data or items is null, nothing changes: the list, offset and load state all
                // stay as they were.
                if (response.data != null && response.data.items != null) {
                    if (response.data.items.size() > 0) {
                        List<RemindItem> newData = new ArrayList<RemindItem>(); // 只保留 remindType 为 1、2 的提醒
                        for (RemindItem item : response.data.items) {
                            if (item.remindType > 0 && item.remindType < 3) {
                                newData.add(item);
                            }
                        }
                        if (refresh) {
                            swipeRefreshView.setVisibility(View.VISIBLE);
                            // Example: a refresh whose page holds only remindType 3 items leaves
                            // the list visible but empty and shows the empty view.
                            emptyView.setVisibility(newData.isEmpty() ? View.VISIBLE : View.GONE);
                            remindItems.clear();
                        }
                        remindItems.addAll(newData);
                        adapter.notifyDataSetChanged();
                        // Example: if the first page returns 25 items and keeps 20 rows, the next
                        // load-more asks from offset 25.
                        offset += response.data.items.size();
                        // State 1 follows any non-empty page. State 2 below is set only when
                        // load-more gets an empty page.
                        swipeRefreshView.setState(1);
                    } else {
                        // An empty first page hides the list and shows the empty view, but
                        // remindItems is not cleared on this branch.
                        if (refresh) {
                            swipeRefreshView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            swipeRefreshView.setState(2);
                            App.showToast("暂无更多");
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Matches the showLoading call above, so silent load-more calls never dismiss an
                // indicator they did not show.
                if (show) {
                    swipeRefreshView.dissmissLoading();
                }
            }
        });
    }

    String[] approvalTypes;
    AlertAdapter adapter;

    @Override
    public void onLoad() {
        // Load-more shows no indicator and clears nothing, so the next page is appended at the
        // current offset.
        loadData(false, false);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts paging from 0 and replaces the list.
        offset = 0;
        loadData(true, true);
    }

    class AlertAdapter extends RecyclerView.Adapter<AlertViewHolder> {

        @Override
        public AlertViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            return new AlertViewHolder(layoutInflater.inflate(R.layout.hrm_alert_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(AlertViewHolder holder, final int position) {
            if (remindItems != null) {
                // The item is captured per bind, so the click handler acts on the item shown in
                // this row.
                final RemindItem remindItem = remindItems.get(position);
                holder.bind(remindItems.get(position));
                holder.itemView.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        if (remindItem == null) return;
                        // receiveType 2 is checked first and wins over remindType. For example,
                        // receiveType 2 with remindType 1 opens the regularization screen, not the
                        // approval flow.
                        if (2 == remindItem.receiveType) {
                            HrmRegularizationActivity.navHrmRegularizationActivity(HrmAlertActivity.this, remindItem);
                        } else if (1 == remindItem.remindType) {
                            // For remindType 1, the remind id is saved through HrmDataUtils before
                            // the approval flow opens with the fourth configured approval type and
                            // params built from the item.
                            HrmDataUtils.saveRemindId(remindItem.id);
                            DataPreprocessUtil.fetchOptionsAndOpen(HrmAlertActivity.this, approvalTypes[3], HrmDataUtils.buildRemindParams(remindItem));
                        } else if (2 == remindItem.remindType) {
                            HrmRegularizationActivity.navHrmRegularizationActivity(HrmAlertActivity.this, remindItem);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return remindItems != null ? remindItems.size() : 0;
        }
    }


    class AlertViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.name)
        public TextView name;
        @BindView(R.id.time)
        public TextView time;
        @BindView(R.id.processTime)
        public TextView processTime;
        @BindView(R.id.processState)
        public TextView processState;

        public AlertViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(RemindItem data) {
            // A row with status 1 is drawn as pending: red state text and no process time. Any
            // other status is drawn as handled, showing updateTime and who finished it.
            if (1 == data.status) { // 待处理
                processState.setTextColor(getResources().getColor(R.color.color_red));
                processTime.setVisibility(View.GONE);
                name.setText(data.remindUserName);
                switch (data.remindType) {
                    case 1:
                        time.setText(String.format("%s日期：%s", "转正", DateUtils.formatDate(String.valueOf(data.remindUserRegularDate))));
                        break;
                    case 2:
                        time.setText("人事合同到期提醒");
                        break;
                    default:
                        time.setText("");
                        break;
                }
                processState.setText("待处理");
            } else {

                name.setText(data.remindUserName);
                processTime.setVisibility(View.VISIBLE);
                processTime.setText(DateUtils.formatDate(String.valueOf(data.updateTime)));
                processState.setTextColor(getResources().getColor(R.color.hrm_main_color));
                switch (data.remindType) {
                    case 1:
                        time.setText(String.format("%s日期：%s", "转正", DateUtils.formatDate(String.valueOf(data.remindUserRegularDate))));
                        bindProcessState(data);
                        break;
                    case 2:
                        time.setText("人事合同到期提醒");
                        // The finisher is shown as 你 when finishUserId matches the current
                        // account, otherwise by finishUserName.
                        String userT =  "你";
                        if (!Account.getInstance().isCurrentUserId(String.valueOf(data.finishUserId))) {
                            userT = data.finishUserName;
                        }
                        processState.setText(String.format("%s 已处理", userT));
                        break;
                    default:
                        time.setText("");
                        break;
                }
            }
        }

        /**
         * Used for handled remindType 1 rows. data.type 1, 2 or 3 picks the action sentence, which
         * names the finisher (你 for the current account) and the reminded user; any other type
         * clears the text.
         */
        private void bindProcessState(RemindItem data) {
            switch (data.type) {
                case 1:
                    String user =  "你";
                    if (!Account.getInstance().isCurrentUserId(String.valueOf(data.finishUserId))) {
                        user = data.finishUserName;
                    }
                    processState.setText(String.format("%s 已经提醒%s提交转正申请", user, data.remindUserName));
                    break;
                case 2:
                    String user1 =  "你";
                    if (!Account.getInstance().isCurrentUserId(String.valueOf(data.finishUserId))) {
                        user1 = data.finishUserName;
                    }
                    processState.setText(String.format("%s 已经变更了%s的转正日期", user1, data.remindUserName));
                    break;
                case 3:
                    String user2 =  "你";
                    if (!Account.getInstance().isCurrentUserId(String.valueOf(data.finishUserId))) {
                        user2 = data.finishUserName;
                    }
                    processState.setText(String.format("%s 已经设置了%s到期自动转正", user2, data.remindUserName));
                    break;
                default:
                    processState.setText("");
                    break;
            }
        }
    }
}
