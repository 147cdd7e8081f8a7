/*
 * Shows a paged, pull-to-refresh list of announcements, optionally limited to one announcement
 * type passed in by a deep-link intent. onCreate reads the type, sets up the toolbar, the
 * admin-only create button and the list, then loads the first page. Pull-to-refresh and refresh
 * events from the event bus reload the first page; scroll-to-load fetches the next page, using the
 * current item count as the offset. Every result passes through updateList, which replaces or
 * appends to the shared announcements list and toggles the empty view.
 */
package com.pelvara.app.oa.announce.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.announce.adapter.AnnouncementListAdapter;
import com.pelvara.app.oa.announce.event.OnRefreshEvent;
import com.pelvara.app.oa.announce.model.AnnounceListItem;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.qiyu.wbg.ContextUtil;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserObj;
import com.lanritor.module.Router;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公告 Activity
 */

public class AnnounceListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        CustomSwipeRefreshView.OnLoadListener {

    private BaseRecyclerAdapter adapter;
    /**
     * The backing list is shared with the adapter. updateList changes it in place and notifies the
     * adapter, so the field itself is never reassigned.
     */
    private List<AnnounceListItem> announcements = new ArrayList<>();

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.empty_view)
    View mEmptyView;

    @BindView(R.id.fab)
    View mFab;

    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;

    /**
     * Both stay null unless the intent carries the deep-link flag. When set, they narrow the list,
     * the search and the create screen to that type.
     */
    private String annTypeId;
    private String annTypeName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement_list);
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy, so onEvent receives refresh events only
        // while the activity exists.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        if (intent.getBooleanExtra("is_deep_link_flag", false)) {
            annTypeId = intent.getStringExtra("annTypeId");
            annTypeName = intent.getStringExtra("annTypeName");
        }
        setupViews();
        loadAnnouncements();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_announcement, menu);
        MenuItem item = menu.findItem(R.id.search);
        item.setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search: {
                setBooleanIsSearch(true);
                Map<String, String> searchMap = new HashMap<>();
                searchMap.put("type", String.valueOf(4));
                // The type is passed to search only when both id and name are present, the same
                // check the create button uses.
                if (!TextUtils.isEmpty(annTypeId) && !TextUtils.isEmpty(annTypeName)) {
                    searchMap.put("annTypeId", annTypeId);
                    searchMap.put("annTypeName", annTypeName);
                }
                Router.builder(this).url("gct://work/searchbytype").params(searchMap).start();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setupViews() {
        if (!TextUtils.isEmpty(annTypeName)) {
            setTitle(annTypeName);
        } else {
            setTitle("公告");
        }
        initToolbar();

        final UserObj userObj = ContactDoc.getSelfUser();
        // The create button is made visible only for a general admin or an announcement admin.
        if (userObj.isAdmin() || userObj.isAnnounceAdmin()) {  // 加号权限
            mFab.setVisibility(View.VISIBLE);
            mFab.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (!TextUtils.isEmpty(annTypeId) && !TextUtils.isEmpty(annTypeName)) {
                        AnnouncementCreateActivity.runActivity(AnnounceListActivity.this, annTypeId, annTypeName);
                    } else {
                        AnnouncementCreateActivity.runActivity(AnnounceListActivity.this);
                    }
                    overridePendingTransition(ContextUtil.getAnimId("push_up_in"), ContextUtil.getAnimId("no_anim"));
                }
            });
        }

        mEmptyView = (View) findViewById(R.id.empty_view);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(AnnounceListActivity.this));
        adapter = new AnnouncementListAdapter(AnnounceListActivity.this, announcements);

        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
        mSwipeRefreshView.setColorSchemeResources(R.color.crm_color_yellow_gct);
        // The recycler shows a header/footer wrapper around the announcement adapter, while
        // updateList notifies the inner adapter directly.
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));

        setupEmptyView();
        // Hidden until the first result arrives, so the empty state does not appear before loading
        // finishes.
        mEmptyView.setVisibility(View.GONE);
    }

    private void loadAnnouncements() {
        mSwipeRefreshView.showLoading();

        JSONObject request = new JSONObject();
        // The first page is offset 0 with a page size of 20, both sent as strings.
        JsonHelp.putObject(request, "offset", String.valueOf(0));
        JsonHelp.putObject(request, "limit", String.valueOf(20));
        // The type filter is sent as a one-element annTypeIds array.
        if (!TextUtils.isEmpty(annTypeId)) {
            JSONArray array = new JSONArray();
            JsonHelp.addObject(array, annTypeId);
            JsonHelp.putObject(request, "annTypeIds", array);
        }
        PelvaraRestClient.postRequest("announcements/list")
                .setTag(AnnounceListActivity.this)
                .setJsonBody(request.toString())
                .setCacheKey(TextUtils.isEmpty(annTypeId) ? "announcements_list_cache" : "announcements_list_cache_" + annTypeId)
                .setCacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<AnnounceListItem>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<AnnounceListItem>> response) {
                        WbgListModel<AnnounceListItem> result = response.data;
                        if (result != null) {
                            // An empty page still reaches updateList, so old items are cleared and
                            // the empty view shows.
                            if (result.items.size() == 0) {
                                showToast(R.string.list_empty_no_data_text);
                            }
                            updateList(true, result.items);
                        }
                    }

                    @Override
                    public void onCacheSuccess(WbgResponse<WbgListModel<AnnounceListItem>> response) {
                        onSuccess(response);
                    }

                    @Override
                    public void onFinish() {
                        // Hides the loading indicator once the request finishes.
                        mSwipeRefreshView.dissmissLoading();
                    }
                });
    }

    private void updateList(boolean isRefresh, List<AnnounceListItem> items) {
        mSwipeRefreshView.setRefreshing(false);
        mSwipeRefreshView.setState(2);

        // A refresh replaces the list; a page load appends to it.
        if (isRefresh) {
            announcements.clear();
        }
        announcements.addAll(items);
        adapter.notifyDataSetChanged();
        mEmptyView.setVisibility(announcements.size() == 0 ? View.VISIBLE : View.GONE);
    }

    protected void setupEmptyView() {
        ImageView emptyImageView = (ImageView) findViewById(R.id.empty_image);
        emptyImageView.setImageResource(R.drawable.empty_announcement);
        TextView tvEmptyTitle = (TextView) findViewById(R.id.tv_empty_title);
        tvEmptyTitle.setText("暂无公告");
        TextView tvEmptyHint = (TextView) findViewById(R.id.tv_empty_hint);
        tvEmptyHint.setText("还没有公告内容哦~");
    }

    @Override
    public void onRefresh() {
        loadAnnouncements();
    }

    @Override
    public void onLoad() {
        JSONObject request = new JSONObject();
        // The next page starts at the current item count. With 20 items shown, the offset is 20,
        // so the request asks for items 20 to 39.
        JsonHelp.putObject(request, "offset", String.valueOf(announcements.size()));
        JsonHelp.putObject(request, "limit", String.valueOf(20));
        if (!TextUtils.isEmpty(annTypeId)) {
            JSONArray array = new JSONArray();
            JsonHelp.addObject(array, annTypeId);
            JsonHelp.putObject(request, "annTypeIds", array);
        }
        // Later pages set no cache key or cache mode, unlike the first page.
        PelvaraRestClient.postRequest("announcements/list")
                .setTag(AnnounceListActivity.this)
                .setJsonBody(request.toString())
                .enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<AnnounceListItem>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<AnnounceListItem>> response) {
                        WbgListModel<AnnounceListItem> result = response.data;
                        if (result != null) {
                            // When data is null, updateList is skipped and the list stays as it
                            // is.
                            updateList(false, result.items);
                        }
                    }
                });
    }

    /**
     * 收到刷新事件时重新加载列表
     */
    public void onEvent(OnRefreshEvent event) {
        // EventBus delivers OnRefreshEvent here through the onEvent naming convention. The reload
        // starts again from offset 0 and replaces the current items.
        loadAnnouncements();
    }

}
