/*
 * Loads contacts in offset pages into a list shared with the adapter, using the list's current
 * size as the offset. reload clears that list and starts again from zero. It runs at start, on
 * pull-to-refresh, on a new sort or filter, and on each change event received over EventBus.
 * Scrolling to the bottom calls loadContacts again, guarded by the loading and hasMore flags. A
 * generation counter drops replies that belong to a load started before the latest reload.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CrmContactAdapter;
import com.pelvara.app.oa.crm.controller.ContactApiController;
import com.pelvara.app.oa.crm.controller.CrmFilterController;
import com.pelvara.app.oa.crm.controller.CrmSortController;
import com.pelvara.app.oa.crm.event.OnContactListChangedEvent;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.event.OnCrmContactChangedEvent;
import com.pelvara.app.oa.crm.event.EventType;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.app.oa.crm.model.CrmFilterCondition;
import com.pelvara.app.oa.crm.model.Filter;
import com.pelvara.app.oa.crm.model.Sort;
import com.pelvara.app.oa.crm.utils.CrmPageUtils;
import com.pelvara.app.oa.crm.utils.FilterUtils;
import com.pelvara.app.oa.crm.utils.SortUtils;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * My CRM contacts (gct://crm/contact): sorted and filtered, loaded in pages of 20 as the list
 * scrolls, with search, import from the phone and a button to create one. Tapping a contact opens
 * it in CrmContactActivity.
 */
public class CrmContactListActivity extends RootActivity {
    /**
     * Requested page size. A page shorter than this marks the end of the list.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * The same list instance the adapter was given, so changes to it appear after
     * notifyDataSetChanged. Its size is also the offset of the next page.
     */
    private final List<ContactModel> contacts = new ArrayList<>();
    private CrmContactAdapter adapter;
    private SwipeRefreshLayout swipeLayout;
    private TextView emptyView;
    private TextView sortButton;
    private CrmFilterCondition condition;
    private CrmSortController sortController;
    private CrmFilterController filterController;
    /**
     * True while a page request is out, so repeated bottom-of-list scroll events send only one
     * request.
     */
    private boolean loading;
    private boolean hasMore = true;
    /**
     * Bumped by each reload. A reply whose captured value differs came from an earlier load and is
     * ignored.
     */
    private int loadGeneration;

    public static Intent buildIntent(Context context) {
        return new Intent(context, CrmContactListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_contact_list);
        initToolbar();
        setTitle("联系人");
        // Registered here and unregistered in onDestroy. The onEventMainThread methods below
        // receive the events.
        EventBus.getDefault().register(this);

        // Starts with the contact filters and the most recently updated contacts first.
        condition = new CrmFilterCondition(FilterUtils.buildContactFilters(), "updatedAt", "DESC");
        emptyView = (TextView) findViewById(R.id.tv_empty);
        sortButton = (TextView) findViewById(R.id.tv_sort);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CrmContactAdapter(this, contacts);
        adapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Ignores positions outside the current list.
                if (position >= 0 && position < contacts.size()) {
                    startActivity(CrmContactActivity.getIntent(CrmContactListActivity.this, contacts.get(position).getId()));
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Only a downward scroll that has reached the bottom asks for the next page.
                if (dy > 0 && !rv.canScrollVertically(1)) {
                    loadContacts();
                }
            }
        });

        sortController = new CrmSortController(this, SortUtils.getContactSortOptions(), condition.orderField, condition.orderDirection);
        sortController.setOnSortListener(new CrmSortController.OnSortListener() {
            @Override
            public void onSortSelected(Sort sort, String orderDirection) {
                sortButton.setText(sort.title);
                // The chosen sort is written into the shared condition before reloading, so the
                // following requests use it.
                condition.orderField = sort.orderType;
                condition.orderDirection = orderDirection;
                reload();
            }
        });
        filterController = new CrmFilterController(this, condition.filterList);
        filterController.setOnConfirmListener(new CrmFilterController.OnConfirmListener() {
            @Override
            public void onConfirm(List<Filter> filterList) {
                condition.filterList = filterList;
                reload();
            }
        });

        findViewById(R.id.tv_search).setOnClickListener(clickListener);
        sortButton.setOnClickListener(clickListener);
        findViewById(R.id.tv_filter).setOnClickListener(clickListener);
        findViewById(R.id.tv_import).setOnClickListener(clickListener);
        findViewById(R.id.fab).setOnClickListener(clickListener);
        reload();
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_search) {
                startActivity(CrmContactSearchActivity.buildIntent(CrmContactListActivity.this));
            } else if (id == R.id.tv_sort) {
                sortController.showWindow(findViewById(R.id.layout_top));
            } else if (id == R.id.tv_filter) {
                filterController.show(findViewById(R.id.layout_top));
            } else if (id == R.id.tv_import) {
                startActivity(CrmImportContactsActivity.getIntent(CrmContactListActivity.this));
            } else if (id == R.id.fab) {
                CrmPageUtils.openContactDefault(CrmContactListActivity.this);
            }
        }
    };

    /**
     * Also resets loading, so a new load starts even while an older request is still out. That
     * older reply is then dropped by the generation check.
     */
    private void reload() {
        contacts.clear();
        adapter.notifyDataSetChanged();
        hasMore = true;
        loading = false;
        loadGeneration++;
        loadContacts();
    }

    private void loadContacts() {
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        swipeLayout.setRefreshing(true);
        // Captured so the callbacks can tell whether a reload happened in the meantime.
        final int generation = loadGeneration;
        // The offset is the number of contacts already loaded, so after two full pages the third
        // request starts at 40.
        ContactApiController.getFilteredContacts(this, condition, "ALL", contacts.size(), PAGE_SIZE, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... results) {
                // A stale reply returns here and leaves the flags to the newer load.
                if (generation != loadGeneration) {
                    return;
                }
                loading = false;
                swipeLayout.setRefreshing(false);
                List<ContactModel> list = (List<ContactModel>) results[0];
                // A null page counts as empty, which also ends paging.
                if (list == null) {
                    list = new ArrayList<>();
                }
                // Exactly 20 still counts as possibly more, so one more request may come back
                // empty.
                hasMore = list.size() >= PAGE_SIZE;
                contacts.addAll(list);
                adapter.notifyDataSetChanged();
                showEmpty();
            }

            @Override
            public void onFailure(String err) {
                if (generation != loadGeneration) {
                    return;
                }
                loading = false;
                swipeLayout.setRefreshing(false);
                Toast.makeText(CrmContactListActivity.this, err, Toast.LENGTH_SHORT).show();
                // On failure hasMore is left unchanged, so the next scroll to the bottom retries
                // the same offset.
                showEmpty();
            }
        });
    }

    private void showEmpty() {
        emptyView.setText("暂无联系人");
        // Shown only when no contacts are loaded, after either success or failure.
        emptyView.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void onEventMainThread(OnContactListChangedEvent event) {
        reload();
    }

    public void onEventMainThread(OnCrmContactChangedEvent event) {
        reload();
    }

    /**
     * Only create events of the contact type reload the list; others are ignored.
     */
    public void onEventMainThread(OnCreateEvent event) {
        if (event.type == EventType.CONTACT) {
            reload();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Releases the filter controller alongside the EventBus subscription.
        filterController.unregister();
        super.onDestroy();
    }
}
