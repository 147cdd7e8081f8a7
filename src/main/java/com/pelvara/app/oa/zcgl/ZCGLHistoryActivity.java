/*
 * Shows a paged list of asset history records with pull-to-refresh, load-more and a filter popup.
 * Every load goes through loadHistory, which builds a JSON body from the current offset, a fixed
 * page size of 20 and the filter conditions, posts it, and passes the returned items to
 * showHistory. The offset field is shared state between these steps. Refresh and new filters set
 * it to 0 so showHistory replaces the list, while load-more sets it to the number of rows already
 * held so the next page is appended. The filter popup gets the default conditions at start and
 * reports the chosen conditions back through onSearchChanged.
 */
package com.pelvara.app.oa.zcgl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.zcgl.adapter.ZCGLHistoryAdapter;
import com.pelvara.app.oa.zcgl.model.HistoryEntity;
import com.pelvara.app.oa.zcgl.model.HistoryListEntity;
import com.pelvara.app.oa.zcgl.model.SearchEntity;
import com.pelvara.app.oa.zcgl.pop.SearchPopWindow;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ZCGLHistoryActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {

    public static void toHistory(Context context){
        Intent intent = new Intent(context, ZCGLHistoryActivity.class);
        intent.putExtra("","");
        context.startActivity(intent);
    }

    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwiperRefreshView;
    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    EmptyView mEmptyView;
    @BindView(R.id.center)
    View center;

    private SearchPopWindow searchPopWindow;
    private ZCGLHistoryAdapter adapter;
    /**
     * Backing list that is handed to the adapter. showHistory changes it in place, so the adapter
     * always reads the same list object.
     */
    private List<HistoryEntity> historyList = new ArrayList<>();
    /**
     * The last parsed response page, whose items are passed to showHistory.
     */
    private HistoryListEntity listEntity = null;
    /**
     * Row to jump to after each load. A negative value means no scroll.
     */
    protected int scrollPosition = -1;
    /**
     * Start index sent with each request. A value of 0 asks for the first page and also makes
     * showHistory replace the list instead of appending to it.
     */
    protected int offset = 0;
    /**
     * Conditions applied to every request. The list is empty until the popup reports a choice, so
     * the first load is unfiltered.
     */
    private List<SearchEntity> searchConditions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zcgl_history);
        ButterKnife.bind(this);
        initToolbar();
        setTitle("历史记录");
        mEmptyView.setOnClickListener(this::onEmptyClick);
        searchPopWindow = new SearchPopWindow(this);
        searchPopWindow.setCollectParams(this::onSearchChanged);
        searchPopWindow.setResetParams(this::onSearchReset);
        buildSearchItems();
        // The empty view is set up before the first load, so it already has its image and title if
        // that load returns no rows.
        showEmptyState();
        initRecyclerView();
        loadHistory();
    }

    /**
     * The filter popup answers the pickers' results through the event bus, so it is released with
     * the screen.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(searchPopWindow);
        super.onDestroy();
    }

    /**
     * Tapping the empty view reloads from the first page and hides the view. showHistory shows it
     * again if the reload still holds no rows.
     */
    private void onEmptyClick(View v){
        onRefresh();
        mEmptyView.setVisibility(View.GONE);
    }

    /**
     * A new filter set restarts at offset 0, so the results replace the old list instead of being
     * appended to it.
     */
    private void onSearchChanged(List searchList){
        searchConditions = searchList;
        offset = 0;
        loadHistory();
    }

    private void onSearchReset(){
        buildSearchItems();
    }

    private void initRecyclerView() {
        adapter = new ZCGLHistoryAdapter(this, historyList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSwiperRefreshView.setOnRefreshListener(this);
        mSwiperRefreshView.setOnLoadListener(this);
        mSwiperRefreshView.setPageSize(1);
        HeaderAndFooterRecyclerViewAdapter footerAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        mRecyclerView.setAdapter(footerAdapter);
    }

    /**
     * Each entry has a label, an empty starting value and a type key. loadHistory switches on the
     * type key to choose the request field, so changing a key here also needs the matching case
     * changed there.
     */
    private void buildSearchItems(){
        List<SearchEntity> searchList = new ArrayList<>();
        searchList.add(new SearchEntity("操作类型","","operationType"));
        searchList.add(new SearchEntity("领用人","","user"));
        searchList.add(new SearchEntity("操作时间","","date"));
        searchList.add(new SearchEntity("物品分类","","struc"));
        searchList.add(new SearchEntity("物品名称","","itemName"));
        searchList.add(new SearchEntity("规格型号","","model"));
        searchList.add(new SearchEntity("物品编号","","number"));
        searchPopWindow.setSearchEntities(searchList);
    }

    // 下拉刷新
    @Override
    public void onRefresh() {
        offset = 0;
        loadHistory();
    }

    //上拉加载更多
    @Override
    public void onLoad() {
        // The next page starts after the rows already held. For example, with 40 rows loaded the
        // request asks for offset 40 and limit 20.
        offset = historyList.size();
        loadHistory();
    }

    /*
   * 加载历史记录
   * */
    private void loadHistory() {
        showDialog();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("offset", offset);
        jsonObject.addProperty("limit", 20);
        // Each condition adds a field only when it has a value. An unset filter leaves its field
        // out of the body entirely.
        for (SearchEntity entity: searchConditions){
            switch (entity.getType()) {
                case "operationType":
                    // A leaf id of "0" adds no type field.
                    if(entity.getLeafEntity() != null && !"0".equals(entity.getLeafEntity().getId())){
                        jsonObject.addProperty("type", entity.getLeafEntity().getId());
                    }
                    break;
                case "user":
                    // Selected user ids are sent as a JSON array. For example, ids 3 and 7 become
                    // belongToSet [3,7].
                    if(entity.getSelecteIds() != null && entity.getSelecteIds().size() != 0){
                        JsonArray array = new JsonArray();
                        for(Long l :entity.getSelecteIds()){
                            array.add(l);
                        }
                        jsonObject.add("belongToSet",array);
                    }
                    break;
                case "date":
                    // A time of 0 counts as unset. The start and end bounds are checked
                    // separately, so either one may be missing from the body.
                    if(entity.getStartTime() != 0){
                        jsonObject.addProperty("updateStart", entity.getStartTime());
                    }
                    if(entity.getEndTime() != 0){
                        jsonObject.addProperty("updateEnd", entity.getEndTime());
                    }
                    break;
                case "struc":
                    if(entity.getLeafEntity() == null) {
                        break;
                    }
                    jsonObject.addProperty("itemSpecificId", entity.getLeafEntity().getId());
                    break;
                case "itemName":
                    if(entity.getLeafEntity() != null && !TextUtils.isEmpty(entity.getLeafEntity().getName())){
                        jsonObject.addProperty("itemInfoName", entity.getLeafEntity().getName());
                    }
                    break;
                case "model":
                    if (entity.getLeafEntity() == null){
                        break;
                    }
                    // The single chosen model name is wrapped in a one-element array under
                    // modelSet.
                    JsonArray jsonArray = new JsonArray();
                    jsonArray.add(entity.getLeafEntity().getName());
                    jsonObject.add("modelSet", jsonArray);
                    break;
                case "number":
                    // The item number is typed text kept in the entity's name, not a picked leaf.
                    if(TextUtils.isEmpty(entity.getName())){
                        break;
                    }
                    jsonObject.addProperty("sn", entity.getName());
                    break;
            }
        }

        PelvaraRestClient.postRequest("asset/record").setTag(this)
                .setJsonBody(jsonObject.toString())
                .enqueue(new WbgResponseCallback<WbgResponse<HistoryListEntity>>() {
                    @Override
                    public void onSuccess(WbgResponse<HistoryListEntity> response) {
                        // Both callbacks dismiss the dialog and end with showHistory, so the
                        // refresh spinner stops on success and on failure alike.
                        dismissDialog();
                        if (response != null) {
                            listEntity = response.data;
                        }
                        // When there is no page, null is passed, and showHistory treats that as
                        // nothing to show.
                        showHistory(listEntity != null ? listEntity.getItems() : null);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        dismissDialog();
                        showToast(errorMsg);
                        // On error the current list is kept as it was.
                        showHistory(null);
                    }
                });
    }

    /**
     * 为列表填充数据
     */
    protected void showHistory(List<HistoryEntity> list) {
        if(mSwiperRefreshView != null){
            mSwiperRefreshView.setRefreshing(false);
        }

        // Null means the load failed or carried no page. The spinner has already stopped, but the
        // list and the empty view are left unchanged.
        if (list == null) {
            return;
        }
        // Only a first-page load clears the list, and later pages append. This is why the offset
        // set before the request decides between replacing and appending.
        if (offset == 0) {
            historyList.clear();
        }
        historyList.addAll(list);

        // An empty page sets the refresh view to state 2, and any other page sets state 1,
        // whatever the total number of rows.
        if (list.isEmpty() && mSwiperRefreshView != null) {
            mSwiperRefreshView.setState(2);
        } else if (mSwiperRefreshView != null) {
            mSwiperRefreshView.setState(1);
        }

        if (scrollPosition >= 0 && mRecyclerView != null) {
            mRecyclerView.scrollToPosition(scrollPosition);
        }
        // The empty view depends on the whole held list, not on the last page. An empty load-more
        // page after earlier rows therefore leaves it hidden.
        if(mEmptyView != null){
            mEmptyView.setVisibility(historyList.size() == 0 ? View.VISIBLE :View.GONE);
        }
        if(historyList.size() <= 0){
            showEmptyState();
        }
    }

    protected void showEmptyState() {
        if(mEmptyView != null){
            mEmptyView.setImage(R.drawable.empty_no_content);
            mEmptyView.setTitle("当前无历史记录");
            mEmptyView.setMessage("");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.zcgl_search_menu, menu);
        // The history entry of the shared search menu is hidden on this screen.
        menu.findItem(R.id.history).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.search:
                // The filter popup drops down anchored to the center view.
                searchPopWindow.showAsDropDown(center);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
