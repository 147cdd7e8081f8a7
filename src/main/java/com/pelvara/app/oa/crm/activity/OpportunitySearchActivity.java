/*
 * Searches opportunities by keyword, re-querying on every text change and paging in 20 more
 * results at a time when the list asks to load more. The "type" extra picks the request: 0 uses
 * fetchMyFeed, 1 uses fetchSubFeed, and any other value sends nothing. Results are appended to a
 * list that CrmOpportunityAdapter reads, wrapped in HeaderAndFooterRecyclerViewAdapter. The
 * keyword captured when a request starts is used to drop replies that arrive after the text has
 * changed. A long press can delete an item when permitted. The activity receives EventBus events
 * between onCreate and onDestroy, and each OnOpportunityChangedEvent, including one posted after
 * its own delete, restarts the search.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CrmOpportunityAdapter;
import com.pelvara.app.oa.crm.controller.OpportunityApiController;
import com.pelvara.app.oa.crm.event.OnCrmCommentChangeEvent;
import com.pelvara.app.oa.crm.event.OnOpportunityChangedEvent;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemLongClickListener;
import com.pelvara.app.oa.crm.model.CrmFilterCondition;
import com.pelvara.app.oa.crm.model.OpportunityModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.utils.FilterUtils;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.text.ClearEditText;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class OpportunitySearchActivity extends RootActivity implements
        SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {

    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;
    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.view_hint)
    View mHintView;
    @BindView(R.id.et_search)
    ClearEditText mEditText;

    /**
     * The adapter holds this same list object; it is only cleared and appended in place, never
     * reassigned, so the adapter always sees its current contents.
     */
    private List<OpportunityModel> opportunities = new ArrayList<>();
    private View emptyView;
    /**
     * Latest search text; it is null until the first edit, and TextUtils.isEmpty treats null as
     * empty.
     */
    private String keyword;

    /**
     * Read in initList from the "type" extra, which defaults to 1.
     */
    private int searchType;

    /**
     * The "type" extra set here is the value initList reads into searchType.
     */
    public static Intent getIntent(Context context, int opportunityType) {
        return new Intent(context, OpportunitySearchActivity.class).putExtra("type", opportunityType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opportunity_search);
        ButterKnife.bind(this);
        // Must be balanced by the unregister call in onDestroy.
        EventBus.getDefault().register(this);

        initSearchBar();
        initList();
    }

    // 初始化placeholder搜索框样式
    private void initSearchBar() {
        initToolbar();
        mEditText.setVisibility(View.VISIBLE);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit clears the results and starts again from offset 0; String.valueOf
                // keeps keyword non-null from this point on.
                keyword = String.valueOf(editable);
                restartSearch();
            }
        });
        setupEmptyView();
    }

    // 初始化搜索页空布局样式
    private void setupEmptyView() {
        // Reuses the shared empty layout with a search image and title and hides its hint line.
        emptyView = findViewById(R.id.empty_view);
        ImageView iv = (ImageView) emptyView.findViewById(R.id.empty_image);
        iv.setImageResource(R.drawable.crm_empty_search);
        TextView tvTitle = (TextView) emptyView.findViewById(R.id.tv_empty_title);
        tvTitle.setText("没有相关搜索结果");
        TextView tvHint = (TextView) emptyView.findViewById(R.id.tv_empty_hint);
        tvHint.setVisibility(View.GONE);
    }

    private void initList() {
        searchType = getIntent().getIntExtra("type", 1);
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        CrmOpportunityAdapter adapter = new CrmOpportunityAdapter(this, opportunities);
        HeaderAndFooterRecyclerViewAdapter headerAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        mRecyclerView.setAdapter(headerAndFooterRecyclerViewAdapter);
        adapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position is used directly as an index into opportunities to find the id for
                // the detail screen.
                Intent intent = OpportunityDetailActivity.getIntent(OpportunitySearchActivity.this, opportunities.get(position).getId());
                startActivity(intent);
            }
        });
        adapter.setOnItemLongClickListener(new RecyclerViewOnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int position) {
                final OpportunityModel model = opportunities.get(position);
                // Deletion is offered only when the item's operations include
                // "OPPORTUNITY_DELETE"; otherwise a toast explains the missing permission.
                // Returning true consumes the long press in both cases.
                if (model != null && model.getOperations() != null && model.getOperations().contains("OPPORTUNITY_DELETE")) {
                    PelvaraAgent.trackEvent("M10260");
                    new MaterialDialog.Builder(OpportunitySearchActivity.this)
                            .title(model.getName())
                            .items(new CharSequence[]{"确定删除该商机"}).itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                                    if (i == 0) {
                                        deleteOpportunity(model.getId());
                                    }
                                }
                            }).build().show();
                } else {
                    Toast.makeText(OpportunitySearchActivity.this, R.string.crm_no_permission_delete_opportunity, Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
    }


    /**
     * Clearing the list and notifying the adapter removes old rows at once, and the empty list
     * makes the next request start at offset 0.
     */
    private void restartSearch() {
        opportunities.clear();
        mRecyclerView.getAdapter().notifyDataSetChanged();
        // State 1 is also the value set after a non-empty page or a failure; 2 is set only when a
        // follow-up page comes back empty.
        mSwipeRefreshView.setState(1);
        requestSearch();
    }

    private void requestSearch() {
        // An empty keyword shows the hint instead of the "no results" view, stops the spinner and
        // sends no request.
        if (TextUtils.isEmpty(keyword)) {
            mHintView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            mSwipeRefreshView.setRefreshing(false);
            return;
        }
        mHintView.setVisibility(View.GONE);
        // The default filter is used with the keyword placed in its item field.
        CrmFilterCondition condition = FilterUtils.defaultCondition();
        condition.item = keyword;
        if (searchType == 0) {
            searchOpportunities(condition);
        } else if (searchType == 1) {
            searchOpportunitiesByMode(condition);
        }
    }

    private void searchOpportunities(CrmFilterCondition condition) {
        final String currentKeyword = keyword;
        // The offset is the number of rows already loaded and the page size is 20; after one full
        // page, onLoad asks for offset 20. currentKeyword marks which search this reply belongs
        // to.
        OpportunityApiController.fetchMyFeed(this, condition, opportunities.size(), 20, new OpportunityApiController.OpportunityApiCallback() {
            @Override
            public void onSuccess(Object result) {
                ArrayList<OpportunityModel> searchResult = (ArrayList<OpportunityModel>) result;
                onSearchResult(searchResult, currentKeyword);
            }

            @Override
            public void onFailed(String error) {
                // The list is left as it was; only the refresh state resets and the error is
                // shown.
                mSwipeRefreshView.setRefreshing(false);
                mSwipeRefreshView.setState(1);
                Toast.makeText(OpportunitySearchActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void searchOpportunitiesByMode(CrmFilterCondition condition) {
        final String currentKeyword = keyword;
        OpportunityApiController.fetchSubFeed(this, condition, opportunities.size(), 20, new OpportunityApiController.OpportunityApiCallback() {
            @Override
            public void onSuccess(Object result) {
                ArrayList<OpportunityModel> searchResult = (ArrayList<OpportunityModel>) result;
                onSearchResult(searchResult, currentKeyword);
            }

            @Override
            public void onFailed(String error) {
                mSwipeRefreshView.setRefreshing(false);
                mSwipeRefreshView.setState(1);
                Toast.makeText(OpportunitySearchActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The spinner stops first, even for a stale reply. If "ab" was sent and the text is now "abc",
     * that reply is dropped so it cannot mix into the "abc" results. A non-empty page is appended;
     * an empty page with rows already shown sets state 2.
     */
    private void onSearchResult(List<OpportunityModel> searchResult, String currentKeyword) {
        mSwipeRefreshView.setRefreshing(false);
        if (!TextUtils.equals(currentKeyword, keyword)) return;
        if (ArrayUtils.isNotEmpty(searchResult)) {
            opportunities.addAll(searchResult);
            mRecyclerView.getAdapter().notifyDataSetChanged();
            mSwipeRefreshView.setState(1);
        } else if (!ArrayUtils.isNotEmpty(searchResult) && !opportunities.isEmpty()) {
            mSwipeRefreshView.setState(2);
        }

        // Checked after every accepted reply, so the empty view appears only when no rows exist,
        // for example when the first page itself comes back empty.
        emptyView.setVisibility(ArrayUtils.isNotEmpty(opportunities) ? View.GONE : View.VISIBLE);
    }

    /**
     * The result is cast to Integer, and only 0 counts as success; other codes just close the
     * loading view. The events go out after a short delay, and this activity's own onEvent then
     * restarts the search so the deleted row disappears.
     */
    private void deleteOpportunity(long id) {
        showLoading();
        OpportunityApiController.deleteOpportunity(this, id, new OpportunityApiController.OpportunityApiCallback() {
            @Override
            public void onSuccess(Object result) {
                dismissLoading();
                int deleteCode = (Integer) result;
                if (deleteCode == 0) {
                    Toast.makeText(OpportunitySearchActivity.this, "删除商机成功", Toast.LENGTH_SHORT).show();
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
                Toast.makeText(OpportunitySearchActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A pull-to-refresh clears the list and searches again from offset 0.
     */
    @Override
    public void onRefresh() {
        restartSearch();
    }

    /**
     * Loading more does not clear the list, so the next page is requested at the current size and
     * appended.
     */
    @Override
    public void onLoad() {
        requestSearch();
    }

    /**
     * Found by this EventBus version through the onEvent method name; any change to an opportunity
     * re-runs the current search from the start.
     */
    public void onEvent(OnOpportunityChangedEvent event) {
        restartSearch();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops event delivery to the destroyed activity, balancing the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
