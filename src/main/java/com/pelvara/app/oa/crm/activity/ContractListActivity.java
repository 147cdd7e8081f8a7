/*
 * Shows the current user's contracts as a paged list with pull-to-refresh, load-more, a
 * contract-type selector, filter and sort popups, and long-press deletion. loadData chooses the
 * request from contractType: searchMyContract with "ALL", "OWNED" or "JOINT", or
 * searchSubContract. It sends offset, a page size of 20 and the shared filterCondition. Each
 * successful page is appended to the contracts list that the adapter renders, and offset advances
 * by the page size. reload resets offset and clears the list before fetching, while onLoad fetches
 * the next page on top of it. Filter, sort and type changes, and EventBus events from other
 * screens, all end in reload; EventBus registration in onCreate is paired with unregistering in
 * onDestroy.
 */
package com.pelvara.app.oa.crm.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.ContractListAdapter;
import com.pelvara.app.oa.crm.controller.ContractApiController;
import com.pelvara.app.oa.crm.controller.CrmCustomFieldController;
import com.pelvara.app.oa.crm.controller.CrmFilterController;
import com.pelvara.app.oa.crm.controller.CrmSortController;
import com.pelvara.app.oa.crm.event.OnContractPlanChangedEvent;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.event.OnDeleteEvent;
import com.pelvara.app.oa.crm.event.OnMyCustomerChangedEvent;
import com.pelvara.app.oa.crm.event.OnReceivableRecordListChangedEvent;
import com.pelvara.app.oa.crm.event.OnUpdateEvent;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemLongClickListener;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.model.CrmCustomFieldModel;
import com.pelvara.app.oa.crm.model.CrmFilterCondition;
import com.pelvara.app.oa.crm.model.FieldRule;
import com.pelvara.app.oa.crm.model.Filter;
import com.pelvara.app.oa.crm.model.Sort;
import com.pelvara.app.oa.crm.utils.CrmPageUtils;
import com.pelvara.app.oa.crm.utils.FilterUtils;
import com.pelvara.app.oa.crm.utils.SortUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.view.CategorySelector;
import com.pelvara.design.widget.guide.UserGuideWindow;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.account.utils.SafeWaterMarkUtils;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is itself the refresh, load-more, item-click and long-click listener; initViews
 * registers it on the swipe view and on the inner adapter.
 */
public class ContractListActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, RecyclerViewOnItemClickListener, RecyclerViewOnItemLongClickListener, CustomSwipeRefreshView.OnLoadListener {
    /**
     * These values 1 to 4 are stored in contractType and passed to ContractSearchActivity.
     * setupTypeSelector maps the selector's indices 0 to 3 onto them.
     */
    public static final int MY_ALL_CONTRACT = 1;
    public static final int MY_OWNED_CONTRACT = 2;
    public static final int MY_JOINT_CONTRACT = 3;
    public static final int SUB_CONTRACT_TYPE = 4;
    private CustomSwipeRefreshView swipeRefreshView;
    private TextView typeTextView;
    private View coverLayout; // 遮罩层
    private View emptyView;
    /**
     * Count of contracts already fetched, sent as the start of the next page. reload sets it to 0
     * and each successful page adds its size. For example, after two full pages of 20 it is 40.
     */
    private int offset;
    private TextView filterButton;
    private Drawable filterIcon;
    private Drawable filterIconOrange;
    private TextView sortButton;
    private Drawable sortIcon;
    private Drawable sortIconOrange;
    private View divider;
    private CrmFilterCondition filterCondition;
    /**
     * This list instance is handed to ContractListAdapter, so the UI changes only by mutating it
     * and calling notifyDataSetChanged. Reassigning the field would disconnect the adapter.
     */
    private List<ContractModel> contracts = new ArrayList<>();
    private CrmFilterController filterController;
    private CrmSortController sortController;
    /**
     * The sort listener changes only these two fields. loadData copies them into filterCondition
     * before every request.
     */
    private String orderField;
    private String orderDirection;
    private int contractType = MY_ALL_CONTRACT;
    /**
     * Raw screen Y of the last ACTION_DOWN and the last ACTION_MOVE, compared in
     * dispatchTouchEvent.
     */
    private float touchDownY, touchMoveY;
    /**
     * True for the three own-contract types and false for subordinates. It decides whether the
     * empty view shows its hint line, and whether update, plan, receivable and customer events
     * reload the list.
     */
    private boolean showHint = true;
    /**
     * Set when a swipe refresh or load-more starts, so the search methods skip the blocking
     * loading dialog while the swipe view shows progress. Every success and failure callback
     * clears it.
     */
    private boolean refreshing = false;

    /**
     * Builds an explicit intent with no extras, so the screen always opens with MY_ALL_CONTRACT.
     */
    public static Intent getIntent(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ContractListActivity.class);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_list);
        PelvaraAgent.trackFragment(this);
        // Must stay paired with the unregister in onDestroy; the onEvent and onEventMainThread
        // methods below receive the posted events.
        EventBus.getDefault().register(this);
        // The order matters. initViews creates swipeRefreshView, and initControllers creates
        // filterCondition and sortController. loadFieldRules and reload both use these, so they
        // must run after. reload is issued without waiting for the field-rule request, so the
        // first page may be fetched before custom-field filters are appended.
        initViews();
        initControllers();
        loadFieldRules();
        reload();
        // Posted so that it runs after layout, when toolbar.getHeight() is measured. The watermark
        // starts at the toolbar height plus 45dp.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                SafeWaterMarkUtils.addWatermark(ContractListActivity.this,
                        toolbar.getHeight() + Utils.dpToPx(45.0F), 0);
            }
        });
    }

    private void initViews() {
        initToolbar();
        typeTextView = (TextView) findViewById(R.id.tv_text_with_icon);
        setupTypeSelector();

        filterButton = (TextView) findViewById(R.id.btn_filter);
        sortButton = (TextView) findViewById(R.id.btn_sort);
        divider = findViewById(R.id.divider);
        coverLayout = findViewById(R.id.cover_layout);
        emptyView = findViewById(R.id.empty_view);
        swipeRefreshView = (CustomSwipeRefreshView) findViewById(R.id.swipe_layout);
        // setCompoundDrawables draws using each drawable's own bounds, unlike the intrinsic-bounds
        // variant, so all four icons get explicit 16dp squares before use.
        filterIcon = getResources().getDrawable(R.drawable.icon_filter);
        filterIcon.setBounds(0, 0, Utils.dpToPx(16.0F), Utils.dpToPx(16.0F));
        filterIconOrange = getResources().getDrawable(R.drawable.icon_filter_orange);
        filterIconOrange.setBounds(0, 0, Utils.dpToPx(16.0F), Utils.dpToPx(16.0F));

        sortIcon = getResources().getDrawable(R.drawable.icon_sort);
        sortIcon.setBounds(0, 0, Utils.dpToPx(16.0F), Utils.dpToPx(16.0F));
        sortIconOrange = getResources().getDrawable(R.drawable.icon_sort_orange);
        sortIconOrange.setBounds(0, 0, Utils.dpToPx(16.0F), Utils.dpToPx(16.0F));
        // Fills in the empty view's image and texts before any data arrives. Whether it is visible
        // is decided later by updateEmptyView.
        showEmptyHint(false);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.pull_refresh_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ContractListAdapter adapter = new ContractListAdapter(this, contracts);
        // The RecyclerView holds the header/footer wrapper, so later code calls
        // notifyDataSetChanged on the wrapper fetched from the view, not on ContractListAdapter
        // directly.
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));

        swipeRefreshView.setOnRefreshListener(this);
        swipeRefreshView.setOnLoadListener(this);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);

        findViewById(R.id.fab).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                CrmPageUtils.openNewContract(ContractListActivity.this);
            }
        });

        filterButton.setCompoundDrawables(filterIcon, null, null, null);
        findViewById(R.id.layout_filter).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // The controller is given the result of FilterUtils.copyFilters rather than
                // filterCondition.filterList itself. The active list is replaced only when
                // onConfirm hands back a list.
                List<Filter> copy = FilterUtils.copyFilters(filterCondition.filterList);
                filterController.updateFilters(copy);
                filterController.show(divider);
                showCover();
                // Highlighted while the popup is open; the dismiss listener in initControllers
                // decides the final colour.
                filterButton.setTextColor(getResources().getColor(R.color.crm_color_orange));
                filterButton.setCompoundDrawables(filterIconOrange, null, null, null);
            }
        });

        findViewById(R.id.layout_sort).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Unlike the filter button, the sort button returns to grey on every dismiss,
                // whatever option is chosen.
                sortController.showWindow(divider);
                showCover();
                sortButton.setTextColor(getResources().getColor(R.color.crm_color_orange));
                sortButton.setCompoundDrawables(sortIconOrange, null, null, null);
            }
        });
    }

    /**
     * Maps selector indices 0 to 3 onto the type constants 1 to 4. For example, picking index 3
     * sets SUB_CONTRACT_TYPE, which shows the "scope" filter. An index outside 0 to 3 leaves
     * contractType unchanged but still reloads.
     */
    private void setupTypeSelector() {
        typeTextView.setVisibility(View.VISIBLE);
        List<CategorySelector.CategoryItem> categoryList = new ArrayList<>();
        categoryList.add(new CategorySelector.CategoryItem(0, "我的合同"));
        categoryList.add(new CategorySelector.CategoryItem(1, "我负责的合同"));
        categoryList.add(new CategorySelector.CategoryItem(2, "我联合跟进的合同"));
        categoryList.add(new CategorySelector.CategoryItem(3, "我下属的合同"));

        CategorySelector selector = new CategorySelector(this, typeTextView, categoryList, new CategorySelector.OnTypeChangedListener() {
            @Override
            public void onTypeChanged(int type, String name) {
                typeTextView.setText(name);
                switch (type) {
                    case 0:
                        contractType = MY_ALL_CONTRACT;
                        break;
                    case 1:
                        contractType = MY_OWNED_CONTRACT;
                        break;
                    case 2:
                        contractType = MY_JOINT_CONTRACT;
                        break;
                    case 3:
                        contractType = SUB_CONTRACT_TYPE;
                        break;
                }
                changeContractType(contractType);
            }
        });
        // The initial label comes from whatever the selector reports as selected, not from
        // contractType.
        typeTextView.setText(selector.getSelectedName());
    }

    private void initControllers() {
        // The default order is createdAt descending. The same pair is given to filterCondition and
        // sortController so that both start in agreement.
        orderField = "createdAt";
        orderDirection = "DESC";
        filterCondition = new CrmFilterCondition(FilterUtils.buildContractFilters(), orderField, orderDirection);
        // The controller starts with the live list; every later opening replaces it with a copy.
        filterController = new CrmFilterController(this, filterCondition.filterList);
        filterController.setOnConfirmListener(new CrmFilterController.OnConfirmListener() {
            @Override
            public void onConfirm(List<Filter> filterList) {
                filterCondition.filterList = filterList;
                reload();
            }
        });
        filterController.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                hideCover();
                // The button stays orange after dismissal while any filter still holds a value, so
                // it shows whether the list is filtered.
                if (FilterUtils.isAllEmpty(filterCondition.filterList)) {
                    filterButton.setTextColor(getResources().getColor(R.color.color_666666));
                    filterButton.setCompoundDrawables(filterIcon, null, null, null);
                } else {
                    filterButton.setTextColor(getResources().getColor(R.color.crm_color_orange));
                    filterButton.setCompoundDrawables(filterIconOrange, null, null, null);
                }
            }
        });

        sortController = new CrmSortController(this, SortUtils.getContractSortOptions(), orderField, orderDirection);
        sortController.setOnSortListener(new CrmSortController.OnSortListener() {
            @Override
            public void onSortSelected(Sort orderOption, String orderDirection) {
                // The callback parameter orderDirection shadows the field, so the field is set
                // through ContractListActivity.this.
                sortButton.setText(orderOption.title);
                orderField = orderOption.orderType;
                ContractListActivity.this.orderDirection = orderDirection;
                reload();
            }
        });
        sortController.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                hideCover();
                sortButton.setTextColor(getResources().getColor(R.color.color_666666));
                sortButton.setCompoundDrawables(sortIcon, null, null, null);
            }
        });
    }

    /**
     * The cover is made visible first, then its alpha fades from 0 to 1 over 300 ms.
     */
    private void showCover() {
        coverLayout.setVisibility(View.VISIBLE);
        ObjectAnimator coverAnimator = ObjectAnimator.ofFloat(coverLayout, "alpha", 0f, 1f);
        coverAnimator.setDuration(300);
        coverAnimator.start();
    }

    /**
     * The cover is set to GONE only when the fade ends, so it stays visible and keeps covering the
     * list while fading out.
     */
    private void hideCover() {
        ObjectAnimator coverAnimator = ObjectAnimator.ofFloat(coverLayout, "alpha", 1f, 0f);
        coverAnimator.setDuration(300);
        coverAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                coverLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        coverAnimator.start();
    }

    /**
     * Load-more keeps offset and the current list, so the next page is appended.
     */
    @Override
    public void onLoad() {
        refreshing = true;
        loadData();
    }

    /**
     * Pull-down refresh restarts from offset 0 through reload; refreshing suppresses the loading
     * dialog.
     */
    @Override
    public void onRefresh() {
        refreshing = true;
        reload();
    }

    /**
     * The "scope" filter is shown only for subordinate contracts and is hidden for the other
     * types. The type is stored again here, so calling this directly also works. The hint flag and
     * empty-view texts are updated before the reload.
     */
    public void changeContractType(int type) {
        if (type == SUB_CONTRACT_TYPE) {
            PelvaraAgent.trackTimedEvent("M10263");
            FilterUtils.showFilter(filterCondition.filterList, "scope");
        } else {
            FilterUtils.hideFilter(filterCondition.filterList, "scope");
        }
        contractType = type;
        setHintForType(type);
        showEmptyHint(false);
        reload();
    }

    /**
     * Clears the rows and notifies the adapter before fetching, so rows from the previous criteria
     * are not shown under the new ones. The swipe view is put back into state 1, so a state 2 or 4
     * left by an earlier query does not carry over.
     */
    private void reload() {
        offset = 0;
        contracts.clear();
        ((RecyclerView) findViewById(R.id.pull_refresh_list)).getAdapter().notifyDataSetChanged();
        swipeRefreshView.setState(1);
        loadData();
    }

    /**
     * Copies the current order into filterCondition on every call, covering both reload and
     * load-more. A contractType outside the four constants sends no request.
     */
    private void loadData() {
        filterCondition.orderDirection = orderDirection;
        filterCondition.orderField = orderField;
        if (contractType == MY_ALL_CONTRACT) {
            searchMyContract("ALL");
        } else if (contractType == MY_OWNED_CONTRACT) {
            searchMyContract("OWNED");
        } else if (contractType == MY_JOINT_CONTRACT) {
            searchMyContract("JOINT");
        } else if (contractType == SUB_CONTRACT_TYPE) {
            searchSubContract();
        }
    }

    /**
     * Requests with id 0L. The "fieldRule" JSON is applied to the filter list and the sort
     * options, and the "customFieldView" fields add extra filters and sort options. No reload
     * follows, so rows already loaded keep the earlier criteria until the next reload.
     */
    private void loadFieldRules() {
        showLoading();
        ContractApiController.getCreateContractInfo(ContractListActivity.this, 0L, new ContractApiController.ContractApiCallback() {
            @Override
            public void onSuccess(Object data) {
                dismissLoading();
                // The callback delivers an Object; this branch casts it to a map of string keys
                // and values.
                HashMap<String, String> dataMap = (HashMap<String, String>) data;
                String fieldRuleJson = dataMap.get("fieldRule");
                ArrayList<FieldRule> fieldRules = CrmCustomFieldController.parseFieldRules(fieldRuleJson);
                FilterUtils.applyFieldRules(filterCondition.filterList, fieldRules);
                SortUtils.applyFieldRules(sortController.getSorts(), fieldRules);

                String customFields = dataMap.get("customFieldView");
                ArrayList<CrmCustomFieldModel> fieldModels = CrmCustomFieldController.parseCustomFields(customFields, "");
                FilterUtils.appendCustomFields(filterCondition.filterList, fieldModels);

                List<Sort> sorts = CrmCustomFieldController.buildSortList(fieldModels);
                sortController.addSorts(sorts);
            }

            @Override
            public void onFail(String error) {
                dismissLoading();
                Toast.makeText(ContractListActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Page size is 20. A non-empty page is appended, the swipe view is set to state 1 and the user
     * guide is requested. An empty page on a non-empty list sets state 2. An empty page on an
     * empty list leaves the empty view showing.
     */
    public void searchMyContract(String type) {
        if (!refreshing) showLoading();
        ContractApiController.listMyContracts(this, type, offset, 20, filterCondition, new ContractApiController.ContractApiCallback() {
            @Override
            public void onSuccess(Object data) {
                dismissLoading();
                ArrayList<ContractModel> contractModels = (ArrayList<ContractModel>) data;
                if (!contractModels.isEmpty()) {
                    contracts.addAll(contractModels);
                    ((RecyclerView) findViewById(R.id.pull_refresh_list)).getAdapter().notifyDataSetChanged();
                    swipeRefreshView.setState(1);
                    showUserGuide();
                }
                // The two conditions are independent: a non-empty page never reaches state 2, and
                // a first empty page never reaches it either.
                if (contractModels.isEmpty() && !contracts.isEmpty()) {
                    swipeRefreshView.setState(2);
                }
                updateEmptyView();
                swipeRefreshView.setRefreshing(false);
                refreshing = false;
                // offset grows by the real count, not by 20. For example, pages of 20 then 7 then
                // 0 give offsets 20, 27 and 27.
                offset += contractModels.size();
            }

            @Override
            public void onFail(String error) {
                // On failure, offset and the list are kept, so a later load-more retries the same
                // offset; the swipe view is put into state 4.
                App.showToast(error);
                dismissLoading();
                swipeRefreshView.setRefreshing(false);
                swipeRefreshView.setState(4);
                refreshing = false;
            }
        });
    }

    /**
     * Follows the same paging and state steps as searchMyContract, but sends no type, shows no
     * user guide and reports errors with a Toast.
     */
    public void searchSubContract() {
        if (!refreshing) showLoading();
        ContractApiController.listSubContracts(this, offset, 20, filterCondition, new ContractApiController.ContractApiCallback() {
            @Override
            public void onSuccess(Object data) {
                dismissLoading();
                ArrayList<ContractModel> contractModels = (ArrayList<ContractModel>) data;
                if (!contractModels.isEmpty()) {
                    contracts.addAll(contractModels);
                    ((RecyclerView) findViewById(R.id.pull_refresh_list)).getAdapter().notifyDataSetChanged();
                    swipeRefreshView.setState(1);
                }
                if (contractModels.isEmpty() && !contracts.isEmpty()) {
                    swipeRefreshView.setState(2);
                }
                updateEmptyView();
                swipeRefreshView.setRefreshing(false);
                refreshing = false;
                offset += contractModels.size();
            }

            @Override
            public void onFail(String error) {
                Toast.makeText(ContractListActivity.this, error, Toast.LENGTH_SHORT).show();
                dismissLoading();
                swipeRefreshView.setRefreshing(false);
                swipeRefreshView.setState(4);
                refreshing = false;
            }
        });
    }

    /**
     * MY_JOINT_CONTRACT shares the first branch with the other types of the user's own contracts.
     */
    private void setHintForType(int type) {
        if (type == MY_ALL_CONTRACT ||
                type == MY_OWNED_CONTRACT ||
                type == MY_JOINT_CONTRACT) {
            showHint = true;
        } else if (type == SUB_CONTRACT_TYPE) {
            showHint = false;
        }
    }

    /**
     * Every call resets all three texts. The image and title are always visible, and the hint line
     * shows only when showHint is true. With isSearch, the title is replaced by the no-results
     * text and the hint is hidden.
     */
    private void showEmptyHint(boolean isSearch) {
        if (emptyView != null) {
            ImageView emptyImageView = (ImageView) emptyView.findViewById(R.id.empty_image);
            emptyImageView.setImageResource(R.drawable.crm_empty_contract);
            TextView emptyTitle = (TextView) emptyView.findViewById(R.id.tv_empty_title);
            emptyTitle.setText("暂无合同");
            TextView emptyHintView = (TextView) emptyView.findViewById(R.id.tv_empty_hint);
            emptyHintView.setText("暂时没有合同哦,点击右下角录入吧~");
            if (showHint) {
                emptyImageView.setVisibility(View.VISIBLE);
                emptyTitle.setVisibility(View.VISIBLE);
                emptyHintView.setVisibility(View.VISIBLE);
            } else {
                emptyImageView.setVisibility(View.VISIBLE);
                emptyTitle.setVisibility(View.VISIBLE);
                emptyHintView.setVisibility(View.GONE);
            }
            if (isSearch) {
                emptyImageView.setVisibility(View.VISIBLE);
                emptyHintView.setVisibility(View.GONE);
                emptyTitle.setText("没有相关搜索结果");
            }
        }
    }

    /**
     * Called after each successful page, so the empty view follows the list contents. Failures
     * leave it as it was.
     */
    private void updateEmptyView() {
        if (contracts.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }


    /**
     * The model is handed over through App.stashObject, keyed by the detail class, rather than as
     * an intent extra. It is stashed before the activity starts. position indexes contracts
     * directly.
     */
    @Override
    public void onItemClick(View view, int position) {
        Intent intent = ContractDetailActivity.buildIntent(this);
        App.stashObject(ContractDetailActivity.class, contracts.get(position));
        startActivity(intent);
    }

    /**
     * Returns true in every case, so the long press is always consumed. Only a contract whose
     * operations include "CONTRACT_DELETE" offers deletion; a null contract or null operations
     * gets the no-permission toast.
     */
    @Override
    public boolean onItemLongClick(View view, int position) {
        final ContractModel contract = contracts.get(position);
        if (contract == null || contract.operations == null || !contract.operations.contains("CONTRACT_DELETE")) {
            Toast.makeText(ContractListActivity.this, R.string.crm_no_permission_delete_contract, Toast.LENGTH_SHORT).show();
            return true;
        }
        PelvaraAgent.trackTimedEvent("M10262");
        new MaterialDialog.Builder(this)
                .title(contract.name)
                .items(new CharSequence[]{"确定删除该合同"})
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // The dialog has a single item, so only index 0 triggers the delete.
                        switch (which) {
                            case 0:
                                deleteContract(contract);
                                break;
                        }
                    }
                })
                .build()
                .show();
        return true;
    }

    /**
     * The callback data is an int code, and only 0 counts as success. After a short delay an
     * OnDeleteEvent is posted; this activity receives it in onEvent(OnDeleteEvent) and reloads,
     * and any other subscribers receive it too.
     */
    private void deleteContract(final ContractModel contract) {
        showLoading();
        ContractApiController.deleteContract(ContractListActivity.this, contract.id, new ContractApiController.ContractApiCallback() {
            @Override
            public void onSuccess(Object data) {
                dismissLoading();
                final int errorCode = (int) data;
                if (errorCode == 0) {
                    App.showToast("删除合同成功");
                    App.runAfterShortDelay(new Runnable() {
                        @Override
                        public void run() {
                            OnDeleteEvent<ContractModel> event = new OnDeleteEvent<>(4);
                            EventBus.getDefault().post(event);
                        }
                    });
                }
            }

            @Override
            public void onFail(String error) {
                dismissLoading();
                Toast.makeText(ContractListActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The shared menu resource is reused, with the search icon and title set in code.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_right_icon, menu);
        MenuItem item = menu.findItem(R.id.iv_right);
        item.setIcon(R.drawable.icon_crm_search);
        item.setTitle("搜索合同");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search screen receives the current contractType so that it searches the same kind of
        // contracts.
        if (item.getItemId() == R.id.iv_right) {
            startActivity(ContractSearchActivity.getIntent(this, contractType));
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * With greenrobot EventBus, onEvent runs on the posting thread and onEventMainThread on the
     * main thread. These four handlers reload only while showHint is true, so the subordinate view
     * is not refreshed by them.
     */
    public void onEvent(OnUpdateEvent<ContractModel> event) {
        if (showHint) {
            reload();
        }
    }

    public void onEventMainThread(OnContractPlanChangedEvent event) {
        if (showHint) {
            reload();
        }
    }

    public void onEventMainThread(OnReceivableRecordListChangedEvent event) {
        if (showHint) {
            reload();
        }
    }

    public void onEvent(OnMyCustomerChangedEvent event) {
        if (showHint) {
            reload();
        }
    }

    /**
     * Creation and deletion reload whatever type is selected.
     */
    public void onEvent(OnCreateEvent<ContractModel> event) {
        reload();
    }

    public void onEvent(OnDeleteEvent<ContractModel> event) {
        reload();
    }

    /**
     * Anchored to the view_top view with a 60dp offset, under the "guide_for_contract_list" key.
     */
    private void showUserGuide() {
        new UserGuideWindow.Builder(this, "guide_for_contract_list")
                .addWithOffset(findViewById(R.id.view_top), 1, Utils.dpToPx(60.0F), getString(R.string.guide_for_contract_list))
                .build()
                .show();
    }

    /**
     * Sees every touch before any child view. It always passes the event on to super, so nothing
     * is consumed here.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                touchMoveY = event.getRawY();
                break;
        }
        // hide the keyboard once the finger has moved vertically
        if (Math.abs(touchDownY - touchMoveY) > 8) {
            Utils.hideKeyboard(this, toolbar);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (filterController != null) {
            filterController.unregister();
        }
        super.onDestroy();
    }
}
