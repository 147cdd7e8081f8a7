/*
 * Shows a paged list of sales opportunities, either the user's own or their subordinates', with
 * filter, sort, pull-to-refresh, load-more, search, create and delete actions. Startup loads a
 * field rule from the server, which adjusts the filter and sort options before the first page is
 * requested. Every change of scope, filter or sort goes through refreshView, which clears the
 * shared opportunities list and requests from offset zero. Load-more appends to that same list,
 * using its size as the next offset. The loadingMore flag decides whether the blocking loading
 * dialog is shown, and each request callback resets it.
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
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CrmOpportunityAdapter;
import com.pelvara.app.oa.crm.controller.CrmCustomFieldController;
import com.pelvara.app.oa.crm.controller.CrmFilterController;
import com.pelvara.app.oa.crm.controller.CrmSortController;
import com.pelvara.app.oa.crm.controller.OpportunityApiController;
import com.pelvara.app.oa.crm.event.OnCrmCommentChangeEvent;
import com.pelvara.app.oa.crm.event.OnOpportunityChangedEvent;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemLongClickListener;
import com.pelvara.app.oa.crm.model.CrmFilterCondition;
import com.pelvara.app.oa.crm.model.FeedRule;
import com.pelvara.app.oa.crm.model.Filter;
import com.pelvara.app.oa.crm.model.OpportunityModel;
import com.pelvara.app.oa.crm.model.Sort;
import com.pelvara.app.oa.crm.utils.CrmPageUtils;
import com.pelvara.app.oa.crm.utils.FilterUtils;
import com.pelvara.app.oa.crm.utils.SortUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.view.CategorySelector;
import com.pelvara.design.widget.guide.UserGuideWindow;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 商机列表页
 */

public class OpportunityListActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener,
        RecyclerViewOnItemClickListener, RecyclerViewOnItemLongClickListener, CustomSwipeRefreshView.OnLoadListener {


    /**
     * Label of the scope selector, whose text is swapped between the two scope names.
     */
    private TextView scopeTitleView;
    private TextView filterButton;
    private TextView sortButton;
    /**
     * Overlay shown behind the filter and sort popups; showCover and hideCover fade it in and out.
     */
    private View coverLayout;

    /**
     * Anchor view below which both the filter and sort popups are shown.
     */
    private View dividerView;
    private View emptyView;
    private CustomSwipeRefreshView swipeRefreshView;

    /**
     * Drawables passed to setCompoundDrawables need bounds set first, so initViews gives each one
     * 16dp by 16dp bounds.
     */
    private Drawable filterIcon;
    private Drawable activeFilterIcon;
    private Drawable activeSortIcon;

    // scope: 0/我的商机, 1/我下属的商机
    private int listScope;
    /**
     * Holds the filter list plus the order field and direction; loadOpportunities sends it with
     * every page request.
     */
    private CrmFilterCondition filterCondition;
    /**
     * Sort state kept apart from filterCondition and copied into it just before each request; it
     * starts as createdAt, DESC.
     */
    private String orderField;
    private String orderDirection;
    /**
     * Server rule set by loadFeedRule; it is used only there, to adjust the sort and filter
     * options.
     */
    private FeedRule feedRule;
    private CrmFilterController filterController;
    private CrmSortController sortController;
    /**
     * Backing list shared with the adapter; its size is the offset of the next page request, so it
     * is cleared before every full reload.
     */
    private List<OpportunityModel> opportunities = new ArrayList<>();
    /**
     * True while a pull-refresh or load-more is running, which keeps the blocking loading dialog
     * from showing; both success and failure callbacks set it back to false.
     */
    private boolean loadingMore = false;

    /**
     * Builds a plain intent with no extras, so the list opens in "my opportunities" scope unless
     * the deep-link extras are added by the caller.
     */
    public static Intent buildIntent(Activity activity) {
        return new Intent(activity, OpportunityListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initControllers must run before loadFeedRule, because the feed-rule
        // callback uses sortController and filterCondition. Registering with EventBus first lets
        // the onEvent handler reload the list when another screen posts a change.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opportunity_list);
        EventBus.getDefault().register(this);
        initViews();
        initControllers();
        loadFeedRule();
    }

    /**
     * Wires the scope selector, icons, list adapter, refresh listeners and the create, filter and
     * sort buttons. The click handlers read filterCondition, which does not exist until
     * initControllers runs, so they only work once onCreate has finished.
     */
    private void initViews() {
        initToolbar();
        scopeTitleView = (TextView) findViewById(R.id.tv_text_with_icon);
        setupScopeSelector();

        emptyView = findViewById(R.id.empty_view);
        filterButton = (TextView) findViewById(R.id.btn_filter);
        sortButton = (TextView) findViewById(R.id.btn_sort);
        dividerView = findViewById(R.id.divider);
        coverLayout = findViewById(R.id.cover_layout);
        swipeRefreshView = (CustomSwipeRefreshView) findViewById(R.id.swipe_layout);

        filterIcon = getResources().getDrawable(R.drawable.icon_filter);
        filterIcon.setBounds(0, 0, Utils.dpToPx(16.0f), Utils.dpToPx(16.0f));
        activeFilterIcon = getResources().getDrawable(R.drawable.icon_filter_orange);
        activeFilterIcon.setBounds(0, 0, Utils.dpToPx(16.0f), Utils.dpToPx(16.0f));
        Drawable sortIcon = getResources().getDrawable(R.drawable.icon_sort);
        sortIcon.setBounds(0, 0, Utils.dpToPx(16.0f), Utils.dpToPx(16.0f));
        activeSortIcon = getResources().getDrawable(R.drawable.icon_sort_orange);
        activeSortIcon.setBounds(0, 0, Utils.dpToPx(16.0f), Utils.dpToPx(16.0f));

        initEmptyView();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.pull_refresh_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter wraps the same opportunities list, so adding to or clearing that list
        // followed by notifyDataSetChanged is how the rows are updated.
        CrmOpportunityAdapter opportunityAdapter = new CrmOpportunityAdapter(this, opportunities);
        opportunityAdapter.setOnItemClickListener((RecyclerViewOnItemClickListener) this);
        opportunityAdapter.setOnItemLongClickListener((RecyclerViewOnItemLongClickListener) this);
        // The RecyclerView's adapter is this header/footer wrapper, so later getAdapter() calls
        // notify the wrapper, not the CrmOpportunityAdapter itself.
        HeaderAndFooterRecyclerViewAdapter adapter = new HeaderAndFooterRecyclerViewAdapter(opportunityAdapter);
        recyclerView.setAdapter(adapter);

        swipeRefreshView.setOnRefreshListener(this);
        swipeRefreshView.setOnLoadListener(this);

        findViewById(R.id.fab).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                CrmPageUtils.openNewOpportunity(OpportunityListActivity.this);
            }
        });

        filterButton.setCompoundDrawables(filterIcon, null, null, null);
        findViewById(R.id.layout_filter).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The popup edits a copy of the filters, so cancelling leaves filterCondition
                // untouched; only the confirm listener in initControllers swaps the edited copy
                // in.
                List<Filter> cloneFilters = FilterUtils.copyFilters(filterCondition.filterList);
                filterController.updateFilters(cloneFilters);
                filterController.show(dividerView);
                showCover();
                // The button is tinted orange while the popup is open; the dismiss listener then
                // picks the final look from whether any filter is set.
                filterButton.setTextColor(getResources().getColor(R.color.crm_color_orange));
                filterButton.setCompoundDrawables(activeFilterIcon, null, null, null);
            }
        });

        findViewById(R.id.layout_sort).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                sortController.showWindow(dividerView);
                showCover();
                sortButton.setTextColor(getResources().getColor(R.color.crm_color_orange));
                sortButton.setCompoundDrawables(activeSortIcon, null, null, null);
            }
        });
    }

    /**
     * Builds the two-entry scope dropdown and sets the starting scope. A deep link with type "sub"
     * starts in subordinates' scope, and every other case starts in the user's own scope.
     */
    private void setupScopeSelector() {
        List<CategorySelector.CategoryItem> typeItems = new ArrayList<>();
        typeItems.add(new CategorySelector.CategoryItem(0, "我的商机"));
        typeItems.add(new CategorySelector.CategoryItem(1, "我下属的商机"));
        new CategorySelector(this, scopeTitleView, typeItems, new CategorySelector.OnTypeChangedListener() {
            @Override
            public void onTypeChanged(int position, String categoryName) {
                scopeTitleView.setText(categoryName);
                // Positions other than 0 and 1 leave listScope unchanged, but applyScope still
                // runs and reloads the list with the previous scope.
                if (position == 0) {
                    listScope = 0;
                } else if (position == 1) {
                    listScope = 1;
                }
                applyScope(listScope);
            }
        });
        scopeTitleView.setVisibility(View.VISIBLE);

        // The starting scope only sets listScope and the label. applyScope is not called here
        // because filterCondition has not been built yet at this point in onCreate.
        if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {  //外部跳转，crm深度链接
            if (TextUtils.equals("sub", getIntent().getStringExtra("type"))) {  //sub:下属的商机，否则为我的商机
                listScope = 1;
                scopeTitleView.setText("我下属的商机");
            } else {
                listScope = 0;
                scopeTitleView.setText("我的商机");
            }
        } else {
            listScope = 0;
            scopeTitleView.setText("我的商机");
        }
    }

    /**
     * Changes whether the filter keyed "scope" is hidden, since it is only shown in subordinates'
     * scope, and then reloads the list from the first page.
     */
    private void applyScope(int scope) {
        if (scope == 0) {
            FilterUtils.hideFilter(filterCondition.filterList, "scope");
        } else if (scope == 1) {
            FilterUtils.showFilter(filterCondition.filterList, "scope");
        }
        refreshView();
    }

    /**
     * Fills in the empty-state image and texts once; onOpportunitiesLoaded only toggles its
     * visibility.
     */
    private void initEmptyView() {
        ImageView imageView = (ImageView) emptyView.findViewById(R.id.empty_image);
        imageView.setImageResource(R.drawable.crm_empty_opportunity);
        TextView titleTV = (TextView) emptyView.findViewById(R.id.tv_empty_title);
        titleTV.setText("暂无商机");
        TextView hintTV = (TextView) emptyView.findViewById(R.id.tv_empty_hint);
        hintTV.setText("这里还没有内容哦~");
    }

    /**
     * Creates the filter condition with the default createdAt DESC order, plus the filter and sort
     * popup controllers and their listeners. Each listener that changes the query ends in
     * refreshView, so a new filter or sort always reloads from offset zero.
     */
    private void initControllers() {
        orderField = "createdAt";
        orderDirection = "DESC";
        List<Filter> filterList = FilterUtils.buildOpportunityFilters();
        filterCondition = new CrmFilterCondition(filterList, orderField, orderDirection);
        filterController = new CrmFilterController(this, filterCondition.filterList);
        filterController.setOnConfirmListener(new CrmFilterController.OnConfirmListener() {
            @Override
            public void onConfirm(List<Filter> clonedFilters) {
                // Replaces the list object rather than copying into it, so the next filter-button
                // click copies the confirmed filters.
                filterCondition.filterList = clonedFilters;
                refreshView();
            }
        });
        filterController.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                hideCover();
                // Runs on every dismiss, whether or not the user confirmed, and restores the grey
                // look only when FilterUtils.isAllEmpty reports that no filter is set.
                if (!FilterUtils.isAllEmpty(filterCondition.filterList)) {
                    filterButton.setTextColor(getResources().getColor(R.color.crm_color_orange));
                    filterButton.setCompoundDrawables(activeFilterIcon, null, null, null);
                } else {
                    filterButton.setTextColor(getResources().getColor(R.color.color_666666));
                    filterButton.setCompoundDrawables(filterIcon, null, null, null);
                }
            }
        });

        sortController = new CrmSortController(this, SortUtils.getBusinessSortOptions(), orderField, orderDirection);
        sortController.setOnSortListener(new CrmSortController.OnSortListener() {
            @Override
            public void onSortSelected(Sort sort, String orderV) {
                sortButton.setText(sort.title);
                // Only the fields change here; loadOpportunities copies them into filterCondition
                // when refreshView triggers the next request.
                orderField = sort.orderType;
                orderDirection = orderV;
                refreshView();
            }
        });
        sortController.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                hideCover();
                // A fresh sort icon is built with bounds each time. Unlike the filter button, the
                // sort button always goes back to grey on dismiss, even when a sort is active.
                Drawable sortIcon = getResources().getDrawable(R.drawable.icon_sort);
                sortIcon.setBounds(0, 0, Utils.dpToPx(16.0f), Utils.dpToPx(16.0f));
                sortButton.setCompoundDrawables(sortIcon, null, null, null);
                sortButton.setTextColor(getResources().getColor(R.color.color_666666));
            }
        });
    }

    /**
     * Makes the cover visible before the 300 ms fade from transparent to opaque, so the fade can
     * be seen.
     */
    private void showCover() {
        coverLayout.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(coverLayout, "alpha", 0.0f, 1.f);
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Fades the cover out over 300 ms and sets it to GONE only when the animation ends. Hiding it
     * earlier would cut the fade short.
     */
    private void hideCover() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(coverLayout, "alpha", 1.f, 0.0f);
        animator.setDuration(300);
        animator.addListener(new Animator.AnimatorListener() {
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
        animator.start();
    }

    /**
     * Starts a full reload. Clearing the list makes the next request's offset 0, and notifying at
     * once removes the old rows before the response arrives.
     */
    public void refreshView() {
        opportunities.clear();
        ((RecyclerView) findViewById(R.id.pull_refresh_list)).getAdapter().notifyDataSetChanged();
        swipeRefreshView.setState(1);
        loadOpportunities();
    }

    /**
     * Requests one page of 20 from the feed matching listScope. The offset is the current list
     * size, so after two full pages (40 items) the next request asks from offset 40. A listScope
     * other than 0 or 1 sends no request.
     */
    private void loadOpportunities() {
        filterCondition.orderField = orderField;
        filterCondition.orderDirection = orderDirection;
        // Pull-refresh and load-more set loadingMore beforehand, so the blocking dialog appears
        // only for reloads triggered by scope, filter, sort, feed rule or events.
        if (!loadingMore) {
            showLoading();
        }
        if (listScope == 0) {
            OpportunityApiController.fetchMyFeed(this, filterCondition, opportunities.size(), 20,
                    new OpportunityApiController.OpportunityApiCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            @SuppressWarnings("unchecked")
                            List<OpportunityModel> opportunityModels = (ArrayList<OpportunityModel>) result;
                            onOpportunitiesLoaded(opportunityModels);
                        }

                        @Override
                        public void onFailed(String error) {
                            // The failure path mirrors onOpportunitiesLoaded: it hides any dialog,
                            // stops the refresh spinner, sets the footer state to 4 and clears
                            // loadingMore so the next load can show the dialog again.
                            if (!loadingMore) {
                                dismissLoading();
                            }
                            Toast.makeText(OpportunityListActivity.this, error, Toast.LENGTH_SHORT).show();
                            swipeRefreshView.setRefreshing(false);
                            swipeRefreshView.setState(4);
                            loadingMore = false;
                        }
                    });
        } else if (listScope == 1) {
            OpportunityApiController.fetchSubFeed(this, filterCondition, opportunities.size(), 20,
                    new OpportunityApiController.OpportunityApiCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            @SuppressWarnings("unchecked")
                            List<OpportunityModel> opportunityModels = (ArrayList<OpportunityModel>) result;
                            onOpportunitiesLoaded(opportunityModels);
                        }

                        @Override
                        public void onFailed(String error) {
                            if (!loadingMore) {
                                dismissLoading();
                            }
                            Toast.makeText(OpportunityListActivity.this, error, Toast.LENGTH_SHORT).show();
                            swipeRefreshView.setRefreshing(false);
                            swipeRefreshView.setState(4);
                            loadingMore = false;
                        }
                    });
        }
    }

    /**
     * Appends a page and updates the footer and empty view. For example, after 20 items a page of
     * 7 gives 27 items and footer state 2. A first page of 0 leaves the list empty, skips state 2
     * and shows the empty view instead.
     */
    private void onOpportunitiesLoaded(List<OpportunityModel> cards) {
        if (!loadingMore) {
            dismissLoading();
        }
        if (!cards.isEmpty()) {
            opportunities.addAll(cards);
            ((RecyclerView) findViewById(R.id.pull_refresh_list)).getAdapter().notifyDataSetChanged();
            swipeRefreshView.setState(1);
            // The user guide is requested after every non-empty page.
            showUserGuide();
        }
        // a short page means there is nothing more to load
        if (cards.size() < 20 && !opportunities.isEmpty()) {
            swipeRefreshView.setState(2);
        }
        // Computed from the whole list, not from the page, so an empty load-more page does not
        // bring back the empty view.
        emptyView.setVisibility(opportunities != null && !opportunities.isEmpty() ? View.GONE : View.VISIBLE);
        swipeRefreshView.setRefreshing(false);
        loadingMore = false;
    }

    /**
     * Deletes on the server behind a blocking dialog. On success the list is not edited in place.
     * The change events, posted after a short delay, reach onEvent, which reloads the list. A
     * non-zero result code only dismisses the dialog.
     */
    private void deleteOpportunity(long opportunityId) {
        showLoading();
        OpportunityApiController.deleteOpportunity(this, opportunityId, new OpportunityApiController.OpportunityApiCallback() {
            @Override
            public void onSuccess(Object result) {
                dismissLoading();
                int code = (int) result;
                if (code == 0) {
                    Toast.makeText(OpportunityListActivity.this, "删除商机成功", Toast.LENGTH_SHORT).show();
                    App.runAfterShortDelay(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new OnOpportunityChangedEvent());
                            EventBus.getDefault().post(new OnCrmCommentChangeEvent());
                        }
                    });
                }
            }

            @Override
            public void onFailed(String error) {
                dismissLoading();
                Toast.makeText(OpportunityListActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the field rule that hides or adjusts the built-in sort and filter options and
     * appends custom-field filters and sorts. The first page is requested only after it succeeds.
     * On failure the list stays empty until the user pulls to refresh.
     */
    private void loadFeedRule() {
        showLoading();
        OpportunityApiController.fetchFeedRule(this, new OpportunityApiController.OpportunityApiCallback() {
            @Override
            public void onSuccess(Object result) {
                dismissLoading();
                feedRule = (FeedRule) result;
                SortUtils.applyFieldRules(sortController.getSorts(), feedRule.fieldItems);
                FilterUtils.applyFieldRules(filterCondition.filterList, feedRule.fieldItems);
                FilterUtils.appendCustomFields(filterCondition.filterList, feedRule.customFieldItems);
                List<Sort> sorts = CrmCustomFieldController.buildSortList(feedRule.customFieldItems);
                sortController.addSorts(sorts);
                refreshView();
            }

            @Override
            public void onFailed(String error) {
                dismissLoading();
                Toast.makeText(OpportunityListActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onItemClick(View v, int pos) {
        // pos indexes the opportunities list directly, which assumes the header/footer wrapper
        // passes positions without a header offset.
        Intent intent = OpportunityDetailActivity.getIntent(this, opportunities.get(pos).getId());
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(View v, int pos) {
        final OpportunityModel opportunity = opportunities.get(pos);
        if (opportunity != null && opportunity.getOperations() != null &&
                opportunity.getOperations().contains("OPPORTUNITY_DELETE")) {
            PelvaraAgent.trackTimedEvent("M10260");
            // The dialog has one item, so which is 0 for the only choice, and tapping it deletes
            // without any further confirmation.
            new MaterialDialog.Builder(this)
                    .title(opportunity.getName())
                    .items(new CharSequence[]{"确定删除该商机"})
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            if (which == 0) {
                                deleteOpportunity(opportunity.getId());
                            }
                        }
                    })
                    .build().show();
        } else {
            Toast.makeText(this, R.string.crm_no_permission_delete_opportunity, Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses a shared right-icon menu and relabels its single item as the opportunity search
        // entry.
        getMenuInflater().inflate(R.menu.crm_right_icon, menu);
        MenuItem menuItem = menu.findItem(R.id.iv_right);
        menuItem.setIcon(R.drawable.icon_crm_search);
        menuItem.setTitle("商机");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.iv_right) {
            // The search screen is opened with the current scope, so it searches the same feed the
            // list shows.
            Intent intent = OpportunitySearchActivity.getIntent(this, listScope);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Anchors a guide bubble to the toolbar, offset 100dp, keyed by "guide_for_opportunity_list".
     */
    private void showUserGuide() {
        new UserGuideWindow.Builder(this, "guide_for_opportunity_list")
                .addWithOffset(toolbar, 1, Utils.dpToPx(100.0f), getString(R.string.guide_for_opportunity_list))
                .build().show();
    }

    @Override
    protected void onDestroy() {
        // filterController is null-checked because onDestroy can run even if creation did not get
        // as far as initControllers.
        if (filterController != null) {
            filterController.unregister();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Load-more appends the next page; the offset comes from the current list size inside
     * loadOpportunities.
     */
    @Override
    public void onLoad() {
        loadingMore = true;
        loadOpportunities();
    }

    @Override
    public void onRefresh() {
        // Setting loadingMore before refreshView keeps the blocking dialog hidden while the swipe
        // spinner is showing, even though this is a full reload from offset 0.
        loadingMore = true;
        refreshView();
    }

    /**
     * greenrobot EventBus calls methods named onEvent for matching posted events. This one handles
     * the change events, including those posted after a delete here, by reloading the list.
     */
    public void onEvent(final OnOpportunityChangedEvent event) {
        refreshView();
    }

}
