/*
 * Searches contacts by the text typed into the search bar and shows them in a pull-to-refresh list
 * that fetches further pages of 20 as the user scrolls. Each text change, swipe refresh or
 * contact-list-changed event clears the list and requests the first page. Load-more requests the
 * next page, passing the current list size. Each response is checked against the current keyword,
 * so answers for older text are dropped. The hint view shows while the keyword is empty, and the
 * empty view shows when a search yields no contacts.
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CrmContactAdapter;
import com.pelvara.app.oa.crm.controller.ContactApiController;
import com.pelvara.app.oa.crm.event.OnContactListChangedEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.app.oa.crm.model.CrmFilterCondition;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.text.ClearEditText;
import com.pelvara.lib.sdk.utils.App;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as both the refresh listener and the load-more listener of the swipe view: pulling down
 * restarts the search, and reaching the end fetches the next page.
 */
public class CrmContactSearchActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {
    @BindView(R.id.et_search)
    ClearEditText mEditText;
    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;
    @BindView(R.id.view_hint)
    View mHintView;
    /**
     * Assigned in setupEmptyView, which runs from onCreate before any text change can reach
     * getContactList.
     */
    private View emptyView;
    /**
     * Latest search text. It stays null until the first edit, and TextUtils.isEmpty treats that
     * the same as empty text.
     */
    private String keyword;
    /**
     * Results accumulated across pages. Its size is passed with each request, so it must be
     * cleared before a new search starts.
     */
    private List<ContactModel> contacts = new ArrayList<>();

    public static Intent buildIntent(Context context) {
        return new Intent(context, CrmContactSearchActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_contact_search);
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy, so onEventMainThread only runs while the
        // activity exists.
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

                // Each edit starts a new first-page search. Responses for earlier edits are
                // filtered out in the callback by comparing keywords.
                keyword = String.valueOf(s);

                refreshData();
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
        CrmContactAdapter adapter = new CrmContactAdapter(CrmContactSearchActivity.this, contacts);
        adapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            // Opens the detail screen for the tapped contact by its id.
            @Override
            public void onItemClick(View view, int position) {
                //进入联系人详情
                Intent intent = CrmContactActivity.getIntent(CrmContactSearchActivity.this, contacts.get(position).getId());
                startActivity(intent);
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
        // The contact adapter is wrapped for header and footer support. Later notifications go
        // through this wrapper, which getAdapter returns.
        HeaderAndFooterRecyclerViewAdapter recyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        mRecyclerView.setAdapter(recyclerViewAdapter);
    }

    /**
     * Restarts paging: clearing contacts makes the next request pass size 0, and state 1 is set
     * before fetching.
     */
    public void refreshData() {
        contacts.clear();
        mSwipeRefreshView.setState(1);
        getContactList();
    }

    public void getContactList() {
        // An empty keyword makes no request. It stops the refresh spinner, shows the hint and
        // hides the empty view.
        if (TextUtils.isEmpty(keyword)) {
            contacts.clear();
            mSwipeRefreshView.setState(1);
            mSwipeRefreshView.setRefreshing(false);
            mHintView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            return;
        }

        mHintView.setVisibility(View.GONE);
        // Captured so the callback can tell whether the keyword changed while the request was in
        // flight. For example, a reply for "ab" that arrives after the user typed "abc" is
        // ignored.
        final String searchText = keyword;
        // Results are ordered by name ascending and filtered by the search text set in item.
        CrmFilterCondition condition = new CrmFilterCondition();
        condition.orderField = "name";
        condition.orderDirection = "ASC";
        condition.item = searchText;

        // The current list size and 20 are passed. After two full pages of 20, the next load
        // passes 40.
        ContactApiController.getFilteredContacts(CrmContactSearchActivity.this, condition, "ALL", contacts.size(), 20, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... objects) {

                // ignore results of a search text that has since changed
                if (!TextUtils.equals(searchText, keyword)) {
                    return;
                }

                List<ContactModel> contactsList = (List<ContactModel>) objects[0];

                // A non-empty page is appended and sets state 1. An empty page after earlier
                // results sets state 2. An empty first page leaves the state alone and falls
                // through to showing the empty view.
                if (!contactsList.isEmpty()) {
                    contacts.addAll(contactsList);
                    mSwipeRefreshView.setState(1);
                } else if (contactsList.isEmpty() && (!contacts.isEmpty())) {
                    mSwipeRefreshView.setState(2);
                }
                mRecyclerView.getAdapter().notifyDataSetChanged();

                mSwipeRefreshView.setRefreshing(false);

                // The empty view shows only when no contacts have accumulated across all pages.
                emptyView.setVisibility(ArrayUtils.isNotEmpty(contacts) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onFailure(String errorMsg) {
                // On failure the list keeps what it already had, and only the spinner stops.
                mSwipeRefreshView.setRefreshing(false);
                App.showToast(errorMsg);
            }
        });
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    @Override
    public void onLoad() {
        // Load-more does not clear the list, so the size passed carries on from the current
        // results.
        getContactList();
    }

    /**
     * EventBus calls this on the main thread when a contact-list-changed event is posted. It
     * restarts the search with the current keyword.
     */
    public void onEventMainThread(OnContactListChangedEvent event) {
        refreshData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
