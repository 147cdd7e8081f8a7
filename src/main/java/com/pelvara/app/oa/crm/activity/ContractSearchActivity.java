/*
 * Searches contracts by keyword as the user types and shows the matches in a paged list whose
 * scope is fixed by the intent's "type" extra. Every text change sets keyword and calls reload.
 * reload empties the shared contracts list, and loadData sends either a my-contracts request
 * (scope ALL, OWNED or JOINT) or a sub-contracts request, using the list size as the offset.
 * Responses that arrive after the keyword has changed are dropped. A long press can delete a
 * contract, which posts an OnDeleteEvent. Several EventBus events, including that one, make the
 * screen reload its current search.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.ContractListAdapter;
import com.pelvara.app.oa.crm.controller.ContractApiController;
import com.pelvara.app.oa.crm.event.OnContractPlanChangedEvent;
import com.pelvara.app.oa.crm.event.OnDeleteEvent;
import com.pelvara.app.oa.crm.event.OnMyCustomerChangedEvent;
import com.pelvara.app.oa.crm.event.OnReceivableRecordListChangedEvent;
import com.pelvara.app.oa.crm.event.OnUpdateEvent;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemLongClickListener;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.model.CrmFilterCondition;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.utils.FilterUtils;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.text.ClearEditText;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ContractSearchActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener,
        CustomSwipeRefreshView.OnLoadListener {
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;
    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.et_search)
    ClearEditText mEditText;
    @BindView(R.id.view_hint)
    View mHintView;
    private View emptyView;
    /**
     * The list the adapter renders. It is cleared and appended in place, and its size is the
     * paging offset.
     */
    private List<ContractModel> contracts = new ArrayList<>();
    /**
     * startY and currentY are raw screen Y positions that dispatchTouchEvent uses to detect a
     * vertical drag.
     */
    private float startY;
    private float currentY;
    private String keyword;
    private int searchType;

    /**
     * The type selects the search scope: 1 searches all of my contracts, 2 owned, 3 joint and 4
     * sub-contracts.
     */
    public static Intent getIntent(Context context, int type) {
        Intent intent = new Intent(context, ContractSearchActivity.class);
        intent.putExtra("type", type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_search);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initSearchBar();
        initRecyclerView();
    }

    private void initSearchBar() {
        initToolbar();

        mEditText.setVisibility(View.VISIBLE);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including clearing the field, restarts the search from the first
                // page.
                keyword = String.valueOf(s);
                reload();
            }
        });

        setupEmptyView();

    }

    private void setupEmptyView() {
        emptyView = findViewById(R.id.empty_view);
        ((ImageView) emptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.crm_empty_search);
        ((TextView) emptyView.findViewById(R.id.tv_empty_title)).setText("没有相关搜索结果");
        ((TextView) emptyView.findViewById(R.id.tv_empty_hint)).setVisibility(View.GONE);
    }

    private void initRecyclerView() {
        // The scope defaults to 1, which is ALL. A value outside 1 to 4 makes loadData send no
        // request.
        searchType = getIntent().getIntExtra("type", 1);
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        ContractListAdapter adapter = new ContractListAdapter(this, contracts);
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));

        adapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped model is handed to the detail screen through the App stash keyed by
                // ContractDetailActivity.
                Intent intent = ContractDetailActivity.buildIntent(ContractSearchActivity.this);
                App.stashObject(ContractDetailActivity.class, contracts.get(position));
                startActivity(intent);
            }
        });
        adapter.setOnItemLongClickListener(new RecyclerViewOnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int position) {
                final ContractModel model = contracts.get(position);
                // The delete dialog is offered only when the model lists the CONTRACT_DELETE
                // operation. Otherwise a no-permission toast is shown.
                if (model != null && model.operations != null && model.operations.contains("CONTRACT_DELETE")) {
                    PelvaraAgent.trackTimedEvent("M10262");

                    new MaterialDialog.Builder(ContractSearchActivity.this)
                            .title(model.name)
                            .items(new CharSequence[]{"确定删除该合同"})
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                    if (which == 0) {
                                        deleteContract(model);
                                    }
                                }
                            }).build().show();
                } else {
                    Toast.makeText(ContractSearchActivity.this, R.string.crm_no_permission_delete_contract, Toast.LENGTH_SHORT).show();
                }
                // Returning true marks the long press as consumed in both branches.
                return true;
            }
        });
    }

    private void reload() {
        contracts.clear();
        mRecyclerView.getAdapter().notifyDataSetChanged();
        mSwipeRefreshView.setState(1);
        loadData();
    }

    private void loadData() {
        // With an empty keyword no request is made. The hint is shown instead, the empty view is
        // hidden and any refresh indicator is stopped.
        if (TextUtils.isEmpty(keyword)) {
            mHintView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            mSwipeRefreshView.setRefreshing(false);
            return;
        }
        mHintView.setVisibility(View.GONE);
        CrmFilterCondition condition = FilterUtils.defaultCondition();
        // Only the default filter's item field is set, to the keyword.
        condition.item = keyword;
        if (searchType == 1) {
            searchMyContract("ALL", condition);
        } else if (searchType == 2) {
            searchMyContract("OWNED", condition);
        } else if (searchType == 3) {
            searchMyContract("JOINT", condition);
        } else if (searchType == 4) {
            searchSubContract(condition);
        }
    }

    public void searchMyContract(String modeType, CrmFilterCondition condition) {
        // The keyword at request time is captured so the callback can tell whether the user has
        // typed since. For example, if "ab" is entered while the "a" request is pending, the "a"
        // result is discarded.
        final String currentKeyword = keyword;
        ContractApiController.listMyContracts(this, modeType, contracts.size(), 20,
                condition, new ContractApiController.ContractApiCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        dismissLoading();
                        mSwipeRefreshView.setRefreshing(false);
                        // The refresh indicator is stopped before the stale check, so a dropped
                        // response still ends the spinner.
                        if (!TextUtils.equals(currentKeyword, keyword)) {
                            return;
                        }
                        ArrayList<ContractModel> modelList = (ArrayList<ContractModel>) object;
                        if (ArrayUtils.isNotEmpty(modelList)) {
                            contracts.addAll(modelList);
                            mRecyclerView.getAdapter().notifyDataSetChanged();
                            mSwipeRefreshView.setState(1);
                        }
                        // An empty page while results are already shown sets state 2. The empty
                        // view appears only when the whole list is empty.
                        if (!ArrayUtils.isNotEmpty(modelList) && !contracts.isEmpty()) {
                            mSwipeRefreshView.setState(2);
                        }
                        emptyView.setVisibility(ArrayUtils.isNotEmpty(contracts) ? View.GONE : View.VISIBLE);
                    }

                    @Override
                    public void onFail(String error) {
                        App.showToast(error);
                        dismissLoading();
                        mSwipeRefreshView.setRefreshing(false);
                    }
                });

    }

    public void searchSubContract(CrmFilterCondition condition) {
        // Same flow as searchMyContract, including the stale-keyword guard, but for sub-contracts
        // and without a mode type.
        final String currentKeyword = keyword;
        ContractApiController.listSubContracts(this, contracts.size(), 20,
                condition, new ContractApiController.ContractApiCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        dismissLoading();
                        mSwipeRefreshView.setRefreshing(false);
                        if (!TextUtils.equals(currentKeyword, keyword)) {
                            return;
                        }
                        ArrayList<ContractModel> modelList = (ArrayList<ContractModel>) object;
                        if (ArrayUtils.isNotEmpty(modelList)) {
                            contracts.addAll(modelList);
                            mRecyclerView.getAdapter().notifyDataSetChanged();
                            mSwipeRefreshView.setState(1);
                        }
                        if (!ArrayUtils.isNotEmpty(modelList) && !contracts.isEmpty()) {
                            mSwipeRefreshView.setState(2);
                        }
                        emptyView.setVisibility(ArrayUtils.isNotEmpty(contracts) ? View.GONE : View.VISIBLE);
                    }

                    @Override
                    public void onFail(String error) {
                        Toast.makeText(ContractSearchActivity.this, error, Toast.LENGTH_SHORT).show();
                        dismissLoading();
                        mSwipeRefreshView.setRefreshing(false);
                    }
                });
    }

    private void deleteContract(ContractModel model) {
        showLoading();
        ContractApiController.deleteContract(this, model.id, new ContractApiController.ContractApiCallback() {
            @Override
            public void onSuccess(Object object) {
                dismissLoading();
                // Only a result of 0 counts as a successful delete. Any other value just dismisses
                // the loading dialog, with no toast.
                if (((Integer) object).intValue() == 0) {
                    App.showToast("删除合同成功");
                    // The event is posted after a short delay rather than at once. This screen
                    // receives it too and reloads.
                    App.runAfterShortDelay(new Runnable() {
                        @Override
                        public void run() {
                            // The constructor argument 4 matches the type that
                            // onEvent(OnUpdateEvent) checks for on this screen.
                            OnDeleteEvent event = new OnDeleteEvent<ContractModel>(4);
                            EventBus.getDefault().post(event);
                        }
                    });
                }
            }

            @Override
            public void onFail(String error) {
                dismissLoading();
                Toast.makeText(ContractSearchActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onRefresh() {
        reload();
    }

    @Override
    public void onLoad() {
        // This keeps the current rows and requests the next page, offset by the list size.
        loadData();
    }

    public void onEvent(OnUpdateEvent event) {
        // Only update events of type 4 trigger a reload.
        if (event.type == 4) {
            reload();
        }
    }

    public void onEventMainThread(OnContractPlanChangedEvent event) {
        reload();
    }

    public void onEventMainThread(OnReceivableRecordListChangedEvent event) {
        reload();
    }

    public void onEvent(OnMyCustomerChangedEvent event) {
        reload();
    }

    /**
     * Because of type erasure, any OnDeleteEvent reaches this handler, whatever its type argument.
     */
    public void onEvent(OnDeleteEvent<ContractModel> event) {
        reload();
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The threshold is 8 raw pixels of vertical movement from the last ACTION_DOWN.
        float k = 8.0f;
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            startY = ev.getRawY();

        } else if (action == MotionEvent.ACTION_MOVE) {
            currentY = ev.getRawY();
        }

        // This runs for every touch action, so the keyboard is hidden as soon as a drag passes the
        // threshold, while the event still goes on to the views.
        if (Math.abs(startY - currentY) > k) {
            Utils.hideKeyboard(this, toolbar);
        }

        return super.dispatchTouchEvent(ev);
    }
}
