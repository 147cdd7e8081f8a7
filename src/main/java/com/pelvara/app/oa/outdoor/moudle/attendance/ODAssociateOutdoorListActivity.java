/*
 * Shows pages of outdoor records fetched from the "outdoor/list" endpoint and lets the user tick
 * records to associate with something else. The starting selection arrives as a serializable list
 * in the Intent. The same selectedItems list is shared by the adapter, the count label and the
 * selected-items screen, so it is changed in place and each change is followed by
 * notifyDataSetChanged. Changing the search text or the category resets paging and reloads. The
 * confirm action wraps the selection in an AssociateEvent, posts it on EventBus and closes the
 * screen.
 */
package com.pelvara.app.oa.outdoor.moudle.attendance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.event.AssociateEvent;
import com.pelvara.app.oa.associate.model.OutdoorAssociateType;
import com.pelvara.app.oa.core.activity.BaseOrientationActivity;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.outdoor.model.OutdoorListItem;
import com.pelvara.app.oa.outdoor.moudle.attendance.adapter.ODAssociateOutdoorAdapter;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.view.CategorySelector;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.JsonHelp;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 外勤关联活动
 */
public class ODAssociateOutdoorListActivity extends BaseOrientationActivity implements SwipeRefreshLayout.OnRefreshListener,
        CustomSwipeRefreshView.OnLoadListener {
    /**
     * The views are filled in by ButterKnife.bind in onCreate, which must run before any of them
     * are used.
     */
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;
    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    EmptyView mEmptyView;
    @BindView(R.id.custom_title)
    TextView mTitleView;
    @BindView(R.id.sum_select)
    TextView mSumView;
    @BindView(R.id.sum_layout)
    View mSumLayout;
    private boolean isEdit = false;
    /**
     * Holds the number of items already loaded; the next page request starts at this position.
     */
    private int offset = 0;

    public static void runActivity(Context context, OutdoorAssociateType associateType, boolean isEdit) {
        Intent intent = new Intent(context, ODAssociateOutdoorListActivity.class);
        // The cast needs the converted list to implement Serializable; otherwise a
        // ClassCastException is thrown here, before the activity starts.
        intent.putExtra("outdoorAssociates", (Serializable) OutdoorListItem.convertAssociate2(associateType.data));
        intent.putExtra("isEdit", isEdit);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.od_associate_outdoor_list_activity);
        ButterKnife.bind(this);
        initToolbar();
        // This replaces the empty initial list before initViews, because the adapter and the count
        // label must hold this same list. initSumView calls size() on it, so the extra has to be
        // present.
        selectedItems = ((List<OutdoorListItem>) getIntent().getSerializableExtra("outdoorAssociates"));
        // Falls back to the field's current value, false, when the extra is missing.
        isEdit = getIntent().getBooleanExtra("isEdit", isEdit);
        initViews();
        mSwipeRefreshView.showLoading();
        // Loads the first page; the spinner shown just before is hidden again in the request's
        // onFinish.
        onRefresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.approval_associate_list_menu, menu);
        menu.findItem(R.id.ok).setIcon(R.drawable.ic_check_black);
        MenuItem item = menu.findItem(R.id.action_search);
        item.setIcon(R.drawable.ic_search_black);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves handling of the submit to SearchView; results already
                // follow each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // The same text as last time is ignored so that it does not fire a duplicate
                // request.
                if (TextUtils.equals(queryTitle, String.valueOf(s))) {
                    return false;
                }
                // Each distinct change in the text starts a new first-page request that is
                // filtered by title.
                queryTitle = String.valueOf(s);
                mSwipeRefreshView.showLoading();
                onRefresh();
                return false;
            }
        });
        SearchView.SearchAutoComplete auto = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        auto.setHint("搜索外勤");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The confirm and search items are only ever made visible here, and only in edit mode.
        if (isEdit) {
            menu.findItem(R.id.ok).setVisible(true);
            menu.findItem(R.id.action_search).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.ok) {
            OutdoorAssociateType data = new OutdoorAssociateType();
            // convertAssociate turns the selected records into the association data carried by the
            // event; after posting, the screen closes.
            data.setDataList(OutdoorListItem.convertAssociate(selectedItems));
            AssociateEvent associateEvent = new AssociateEvent(data);
            EventBus.getDefault().post(associateEvent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        initTitle();
        initSumView();
        initRecyclerView();
        initEmptyView();
    }

    private void doNothing() {
    }

    private void initTitle() {
        // Outside edit mode the screen shows a plain title. In edit mode the title becomes a
        // category picker that drives outdoorType.
        if (!isEdit) {
            setTitle("关联外勤");
            doNothing();

        } else {
            setTitle("");
            mTitleView.setText("我的外勤");
            List<CategorySelector.CategoryItem> items = new ArrayList<>();
            items.add(new CategorySelector.CategoryItem(0, "我的外勤"));
            items.add(new CategorySelector.CategoryItem(1, "外勤签到"));
            items.add(new CategorySelector.CategoryItem(2, "签入签出"));
            // The category ids 0, 1 and 2 become the outdoorType sent with the next request; each
            // change reloads from the first page.
            CategorySelector categorySelector = new CategorySelector(this, mTitleView, items, new CategorySelector.OnTypeChangedListener() {
                @Override
                public void onTypeChanged(int id, String name) {
                    mTitleView.setText(name);
                    outdoorType = id;
                    mSwipeRefreshView.showLoading();
                    onRefresh();
                }
            });
            mTitleView.setVisibility(View.VISIBLE);
            mTitleView.setText(categorySelector.getSelectedName());
        }
    }

    private void initSumView() {
        // With three records selected, for example, the label reads "已选择3个外勤".
        mSumView.setText(String.format("已选择%s个外勤", selectedItems.size()));
        mSumLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ShowSelectedOutdoorActivity.runActivity(ODAssociateOutdoorListActivity.this,
                        selectedItems, true, new ShowSelectedOutdoorActivity.OnConfirmCallback() {
                            @Override
                            public void onConfirm(List<OutdoorListItem> items) {
                                // The shared list is refilled in place rather than replaced, so
                                // the adapter, which holds the same reference, sees the new
                                // selection.
                                selectedItems.clear();
                                if (ArrayUtils.isNotEmpty(items)) {
                                    selectedItems.addAll(items);
                                }
                                adapter.notifyDataSetChanged();
                                mSumView.setText(String.format("已选择%s个外勤", selectedItems.size()));
                            }
                        });
            }
        });

    }

    private void initRecyclerView() {
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives both list references, so every change to these lists in this class
        // is followed by notifyDataSetChanged.
        adapter = new ODAssociateOutdoorAdapter(this, outdoorItems, selectedItems);
        adapter.setOnItemClickListener(new ODAssociateOutdoorAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                OutdoorListItem item = outdoorItems.get(position);
                // Tapping a row toggles it: if a record with the same id is already selected it is
                // removed, otherwise the tapped record is added.
                if (!removeSelectedItem(item)) {
                    selectedItems.add(item);
                }
                adapter.notifyDataSetChanged();
                mSumView.setText(String.format("已选择%s个外勤", selectedItems.size()));
            }
        });
        mRecyclerView.setAdapter(adapter);
    }

    private void initEmptyView() {
        mEmptyView.setImage(R.drawable.empty_outdoor);
        mEmptyView.setTitle("暂无外勤");
        mEmptyView.setMessage("");
    }

    /**
     * With no search text, the body sent for the first page is
     * {"type":1,"limit":20,"offset":0,"outdoorType":0}. A title key is added only when the search
     * text is not empty.
     */
    private void loadList(final boolean refresh) {
        JSONObject params = new JSONObject();
        JsonHelp.putInt(params, "type", 1);
        JsonHelp.putInt(params, "limit", 20);
        JsonHelp.putInt(params, "offset", offset);
        JsonHelp.putInt(params, "outdoorType", outdoorType);
        if (!TextUtils.isEmpty(queryTitle)) {
            JsonHelp.putObject(params, "title", queryTitle);
        }
        PelvaraRestClient.postRequest("outdoor/list").setTag(this)
                .setJsonBody(params.toString())
                .enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<OutdoorListItem>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<OutdoorListItem>> response) {
                        WbgListModel<OutdoorListItem> listItemWbgListModel = response.data;
                        // A refresh replaces the list, while loading more appends to it.
                        if (refresh) {
                            outdoorItems.clear();
                        }
                        outdoorItems.addAll(listItemWbgListModel.items);
                        // The offset follows the number of loaded items, for example 20 after the
                        // first page and 40 after the second.
                        offset = outdoorItems.size();
                        adapter.notifyDataSetChanged();

                        if (outdoorItems.isEmpty()) {
                            mEmptyView.setVisibility(View.VISIBLE);
                        } else {
                            mEmptyView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(String error, String errorMsg) {
                        // On error the records already loaded stay in the list, and the empty view
                        // is shown.
                        mEmptyView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFinish() {
                        // Runs after both success and error and stops the loading indicators
                        // either way.
                        super.onFinish();
                        mSwipeRefreshView.dissmissLoading();
                        mSwipeRefreshView.setRefreshing(false);
                        mSwipeRefreshView.setState(2);
                    }
                });
    }

    /**
     * Matches by id rather than by reference, so selected records that came in through the Intent
     * still match the rows loaded from the server. Only the first match is removed, and the loop
     * stops right after the removal, before the iterator is used again. Null entries never match.
     */
    private boolean removeSelectedItem(OutdoorListItem item) {
        boolean contain = false;
        for (OutdoorListItem selectItem : selectedItems) {
            if (selectItem != null && item != null && selectItem.id == item.id) {
                contain = true;
                selectedItems.remove(selectItem);
                break;
            }
        }
        return contain;
    }

    private ODAssociateOutdoorAdapter adapter;

    private List<OutdoorListItem> outdoorItems = new ArrayList<>();
    /**
     * Replaced in onCreate by the list from the Intent.
     */
    private List<OutdoorListItem> selectedItems = new ArrayList<>();
    private String queryTitle;
    /**
     * The default of 0 matches the first category, "我的外勤".
     */
    private int outdoorType = 0;

    @Override
    public void onRefresh() {
        // Resetting the offset before loading makes the request start again at the first page.
        offset = 0;
        loadList(true);
    }

    @Override
    public void onLoad() {
        // Loading more reuses the offset left by the last successful response.
        loadList(false);
    }
}
