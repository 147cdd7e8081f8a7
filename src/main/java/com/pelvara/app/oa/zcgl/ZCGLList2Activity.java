/*
 * Shows the stock records of one material, loaded twenty at a time from the asset store query
 * endpoint, and lets the user filter, take out, return or delete them. The material arrives in the
 * intent and picks the mode. One mode has batch filtering and separate in/out totals; the other
 * has two tabs, idle and awaiting return, each with its own filters. Every reload goes through
 * loadStoreList, after the caller sets offset and tabType. The response reaches updateStores,
 * which clears the shared stores list only for offset 0. Return and delete confirm in a dialog,
 * call the server, then reload from the first page. Any RefreshZcglEvent on the event bus also
 * triggers a reload.
 */
package com.pelvara.app.oa.zcgl;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.zcgl.adapter.ZCGLList2Adapter;
import com.pelvara.app.oa.zcgl.event.RefreshZcglEvent;
import com.pelvara.app.oa.zcgl.model.BatchSnEntity;
import com.pelvara.app.oa.zcgl.model.MaterialEntity;
import com.pelvara.app.oa.zcgl.model.MaterialListEntity;
import com.pelvara.app.oa.zcgl.model.SearchEntity;
import com.pelvara.app.oa.zcgl.model.StoreEntity;
import com.pelvara.app.oa.zcgl.pop.SearchPopWindow;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ZCGLList2Activity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {
    @BindView(R.id.tabs)
    TabLayout tabs;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwiperRefreshView;
    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    EmptyView mEmptyView;
    @BindView(R.id.center)
    View center;

    @BindView(R.id.tvAmount)
    TextView tvAmount;
    @BindView(R.id.tvInAmount)
    TextView tvInAmount;

    private ZCGLList2Adapter adapter;
    private MaterialEntity material;
    /**
     * Backing list handed to the adapter in setRecycler and indexed by position in the click
     * handlers; loads either replace it or append to it.
     */
    private List<StoreEntity> stores = new ArrayList<>();
    private SearchPopWindow searchPopWindow;

    public static final String ENTITY = "entity";
    public static final int ALL = 0;
    public static final int NO_RETURN = 1;
    public static final int NEED_RETURN = 2;
    /**
     * Sent to the server as the query type, and also selects the filters, amount labels and
     * empty-view text. It stays ALL in batch mode and switches between NO_RETURN and NEED_RETURN
     * with the tabs.
     */
    private int tabType = ALL;
    /**
     * Start index for the next query: 0 reloads from scratch, otherwise it equals stores.size()
     * when paging onward.
     */
    private int offset = 0;

    /**
     * Filter values last applied from the popup; empty until the user applies a search, so the
     * first query carries no filter keys.
     */
    private List<SearchEntity> searchEntities = new ArrayList<>();

    /**
     * The entity is read back with getSerializableExtra, so it must travel as a Serializable
     * extra.
     */
    public static void toZCGLList2(Context context, MaterialEntity entity) {
        Intent intent = new Intent(context, ZCGLList2Activity.class);
        intent.putExtra(ENTITY, entity);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zcgl_list2);
        ButterKnife.bind(this);
        // Registered before any request starts, so RefreshZcglEvent posts made while loading
        // already reach this screen.
        EventBus.getDefault().register(this);
        initToolbar();

        material = (MaterialEntity) getIntent().getSerializableExtra(ENTITY);
        setTitle(material.getName());
        searchPopWindow = new SearchPopWindow(this);

        // For example, a material whose getNeedReturn() is 2 opens in ALL mode with no tabs; any
        // other value opens on the NO_RETURN tab with tabs shown.
        tabType = material.getNeedReturn() == NEED_RETURN ? ALL : NO_RETURN;

        if (tabType == ALL) {
            setBatchSearchItems();
            loadBatchInfo();
        } else {
            setInboundSearchItems();
            setTabs();
        }

        // Applying a search replaces the filters and reloads from the first page. Resetting only
        // rebuilds blank filter items for the current mode and does not reload the list itself.
        searchPopWindow.setCollectParams((List<SearchEntity> searchEntities) -> onSearchChanged(searchEntities));

        searchPopWindow.setResetParams(() -> refreshByType());

        mEmptyView.setOnClickListener((v) -> onEmptyClick(v));

        // The recycler is built after tabType is settled because the adapter's return mode is read
        // from it.
        setRecycler();
        loadStoreList();
    }

    /**
     * The filter popup answers the pickers' results through the event bus, so it is released with
     * the screen, as the screen itself is.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().unregister(searchPopWindow);
        super.onDestroy();
    }

    private void onSearchChanged(List<SearchEntity> searchEntities) {
        this.searchEntities = searchEntities;
        offset = 0;
        loadStoreList();
    }

    /**
     * In ALL mode the material's batches are fetched again for the popup along with the blank
     * batch item.
     */
    private void refreshByType() {
        if (tabType == ALL) {
            setBatchSearchItems();
            loadBatchInfo();
        } else if (tabType == NO_RETURN) {
            setInboundSearchItems();
        } else if (tabType == NEED_RETURN) {
            setReturnSearchItems();
        }
    }

    /**
     * Retries the current query from the first page and hides the empty view until the response
     * decides its visibility again.
     */
    private void onEmptyClick(View v) {
        onRefresh();
        mEmptyView.setVisibility(View.GONE);
    }

    public void setTabs() {
        tabs.setVisibility(View.VISIBLE);
        tabs.addTab(tabs.newTab().setText("闲置"));
        tabs.addTab(tabs.newTab().setText("待归还"));

        // The listener is attached only after both tabs are added, so the automatic selection of
        // the first tab on add never reaches it; adapter is still null at that point.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions map to modes by adding one: position 0 gives NO_RETURN (1), position 1
                // gives NEED_RETURN (2). Reselecting the current mode returns early.
                if (tabType == tab.getPosition() + 1)
                    return;

                tabType = tab.getPosition() + 1;

                if (tabType == NO_RETURN)
                    setInboundSearchItems();
                else
                    setReturnSearchItems();

                // Adapter mode and offset are switched before the reload so the query goes out
                // with the new type from the first record.
                adapter.setReturnMode(tabType == NEED_RETURN);
                offset = 0;
                loadStoreList();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    public void setRecycler() {
        adapter = new ZCGLList2Adapter(this, stores);
        adapter.setMaterial(material);
        adapter.setReturnMode(tabType == NEED_RETURN);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSwiperRefreshView.setOnRefreshListener(this);
        mSwiperRefreshView.setOnLoadListener(this);
        mSwiperRefreshView.setPageSize(1);

        adapter.setOnItemClickListener((View view, int position) -> onItemClick(view, position));

        adapter.setOperationItemClickListener((int type, int position, StoreEntity entity) -> onItemAction(type, position, entity));

        HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
    }

    private void onItemClick(View view, int position) {
        // Only materials that don't need return open a detail page, and position is used directly
        // as an index into stores.
        if (material.getNeedReturn() == NO_RETURN)
            ZCGLDetailActivity.toZCGLDetail(ZCGLList2Activity.this, material, stores.get(position));
    }

    // type 2: take out, 3: return, 4: delete
    private void onItemAction(int type, int position, StoreEntity entity) {
        if (type == 2) {
            // The number of records currently loaded is passed as a string, together with the
            // record's sn and batch.
            ZCGLOutActivity.toZCGLOut(ZCGLList2Activity.this, material.getId(), material.getItemSpecificId(), "" + stores.size(), entity.getSn(), entity.getBatch());
        } else if (type == 4) {
            confirmDelete(position, entity);
        } else if (type == 3) {
            confirmReturn(position, entity);
        }
    }

    /**
     * Each builder replaces the popup's filter items with blank ones. The third SearchEntity
     * argument is the key loadStoreList switches on.
     */
    private void setBatchSearchItems() {
        List<SearchEntity> items = new ArrayList<>();
        items.add(new SearchEntity("物品批次", "", "batch"));
        searchPopWindow.setSearchEntities(items);
    }

    private void setInboundSearchItems() {
        List<SearchEntity> items = new ArrayList<>();
        items.add(new SearchEntity("入库时间", "", "date"));
        items.add(new SearchEntity("操作人", "", "operator"));
        items.add(new SearchEntity("物品编号", "", "number"));
        searchPopWindow.setSearchEntities(items);
    }

    private void setReturnSearchItems() {
        List<SearchEntity> items = new ArrayList<>();
        items.add(new SearchEntity("领用人", "", "user"));
        items.add(new SearchEntity("操作时间", "", "date"));
        items.add(new SearchEntity("操作人", "", "operator"));
        items.add(new SearchEntity("物品编号", "", "number"));
        searchPopWindow.setSearchEntities(items);
    }

    @Override
    public void onRefresh() {
        offset = 0;
        loadStoreList();
    }

    @Override
    public void onLoad() {
        // Paging continues after what is already loaded: with 40 records shown, the next request
        // asks for offset 40, limit 20.
        offset = stores.size();
        loadStoreList();
    }

    private void loadStoreList() {
        // The progress dialog shown here is closed in both callbacks below.
        showDialog();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("offset", offset);
        jsonObject.addProperty("limit", 20);
        jsonObject.addProperty("type", tabType);
        // All applied filters merge into one body. Types not matched in the switch are ignored,
        // and a filter left unset adds no key.
        for (SearchEntity searchEntity : searchEntities) {
            switch (searchEntity.getType()) {
                case "user":
                    // Selected people become an id array; a null or empty selection sends nothing.
                    if (searchEntity.getSelecteIds() != null && searchEntity.getSelecteIds().size() != 0) {
                            JsonArray ids = new JsonArray();
                            for (Long id : searchEntity.getSelecteIds()) {
                                ids.add(id);
                            }
                            jsonObject.add("belongToSet", ids);
                        }
                    break;
                case "operator":
                    if (searchEntity.getSelecteIds() != null && searchEntity.getSelecteIds().size() != 0) {
                        JsonArray ids = new JsonArray();
                        for (Long id : searchEntity.getSelecteIds()) {
                            ids.add(id);
                        }
                        jsonObject.add("updatedBySet", ids);
                    }
                    break;
                case "date":
                    // Date keys depend on the tab: creation time for the idle list, update time
                    // for the awaiting-return list, none in ALL mode. A time of 0 leaves that end
                    // of the range open.
                    if (tabType == NO_RETURN) {
                        if (searchEntity.getStartTime() != 0)
                            jsonObject.addProperty("createStart", searchEntity.getStartTime());
                        if (searchEntity.getEndTime() != 0)
                            jsonObject.addProperty("createEnd", searchEntity.getEndTime());
                    } else if (tabType == NEED_RETURN) {
                        if (searchEntity.getStartTime() != 0)
                            jsonObject.addProperty("updateStart", searchEntity.getStartTime());
                        if (searchEntity.getEndTime() != 0)
                            jsonObject.addProperty("updateEnd", searchEntity.getEndTime());
                    }
                    break;
                case "number":
                    if (!TextUtils.isEmpty(searchEntity.getName()))
                        jsonObject.addProperty("sn", searchEntity.getName());
                    break;
                case "batch":
                    // continue here moves on to the next filter, so a batch item with no chosen
                    // leaf adds no key; with a leaf, the item's name is sent as batch.
                    if (searchEntity.getLeafEntity() == null)
                        continue;
                    jsonObject.addProperty("batch", searchEntity.getName());
                    break;
            }
        }

        // The material id is part of the query path, and the request is tagged with this screen.
        PelvaraRestClient.postRequest("asset/store/query/" + material.getId()).setTag(this)
                .setJsonBody(jsonObject.toString())
                .enqueue(new WbgResponseCallback<WbgResponse<MaterialListEntity>>() {
                    @Override
                    public void onSuccess(WbgResponse<MaterialListEntity> response) {
                        dismissDialog();
                        handleStoreResponse(response);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        dismissDialog();
                        showToast(errorMsg);
                        // A failed request passes null, which only stops the refresh spinner and
                        // keeps the current list.
                        updateStores(null);
                    }
                });
    }

    private void handleStoreResponse(WbgResponse<MaterialListEntity> response) {
        // A missing response or missing data is handled like a failure: the spinner stops and the
        // list stays as it was.
        MaterialListEntity data = response != null ? response.data : null;
        if (data == null) {
            updateStores(null);
            return;
        }

        // ALL mode shows stock and outbound totals separately; the tab modes show one total for
        // the queried records.
        if (tabType == ALL) {
            tvAmount.setText("库存总金额 " + StringUtils.formatAmount(data.getInAmount()));
            tvInAmount.setText("出库总金额 " + StringUtils.formatAmount(data.getOutAmount()));
        } else {
            tvAmount.setText("金额总计（元） ");
            tvInAmount.setText(StringUtils.formatAmount(data.getAmount()));
        }

        updateStores(data.getStores());
    }

    protected void updateStores(List<StoreEntity> list) {
        if (mSwiperRefreshView != null) {
            mSwiperRefreshView.setRefreshing(false);
        }

        if (list == null) {
            return;
        }

        // Offset 0 means a fresh query, so earlier rows are dropped; any other offset appends a
        // page.
        if (offset == 0) {
            stores.clear();
        }
        stores.addAll(list);

        // state 2: no more data, state 1: normal
        if (list.isEmpty() && mSwiperRefreshView != null) {
            mSwiperRefreshView.setState(2);
        } else if (mSwiperRefreshView != null) {
            mSwiperRefreshView.setState(1);
        }

        // Visibility follows the whole list rather than the last page; showEmptyView then fills in
        // text for the current tab.
        if (mEmptyView != null) {
            mEmptyView.setVisibility(stores.size() == 0 ? View.VISIBLE : View.GONE);
        }

        if (stores.size() <= 0) {
            showEmptyView();
        }
    }

    protected void showEmptyView() {
        if (mEmptyView != null) {
            mEmptyView.setImage(R.drawable.empty_no_content);
            // Only NEED_RETURN gets the awaiting-return wording; ALL and NO_RETURN share the idle
            // wording.
            mEmptyView.setTitle(tabType == NEED_RETURN ? "当前无待归还物品" : "当前无闲置物品");
            mEmptyView.setMessage("");
        }
    }

    /**
     * position is carried through the dialog, but only the entity's id reaches the server.
     */
    private void confirmReturn(int position, StoreEntity entity) {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("确定归还已选物品吗？")
                .setPositiveButton("确定", (DialogInterface dialog, int which)-> {
                    onReturnConfirmed(position, entity, dialog, which);
                })
                .setNegativeButton("取消", (DialogInterface dialog, int which)-> {
                    onReturnCancelled(dialog, which);
                })
                .show();
    }

    private void onReturnConfirmed(int position, StoreEntity entity, DialogInterface dialog, int which) {
        dialog.dismiss();
        returnStore(position, entity);
    }

    private static void onReturnCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void returnStore(int position, StoreEntity entity) {
        showDialog();
        JsonObject jsonObject = new JsonObject();
        // The endpoint takes a list of ids, here holding just this record's.
        JsonArray ids = new JsonArray();
        ids.add(entity.getId());
        jsonObject.add("idList", ids);

        PelvaraRestClient.putRequest("asset/store/returnStore").setTag(this)
                .setJsonBody(jsonObject.toString())
                .enqueue(new WbgResponseCallback<WbgResponse<Integer>>() {
                    @Override
                    public void onSuccess(WbgResponse<Integer> response) {
                        dismissDialog();
                        // Only a data value of 1 shows the success toast, but any successful call
                        // reloads from the first page.
                        if (response.data == 1)
                            showToast("归还成功");
                        offset = 0;
                        loadStoreList();
                    }
                });

    }

    private void confirmDelete(int position, StoreEntity entity) {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("确定删除该物品吗？")
                .setPositiveButton("确定", (final DialogInterface dialog, int which) -> {
                    onDeleteConfirmed(position, entity, dialog, which);
                })
                .setNegativeButton("取消", (DialogInterface dialog, int which) -> {
                    onDeleteCancelled(dialog, which);
                })
                .show();

    }

    private void onDeleteConfirmed(int position, StoreEntity entity, final DialogInterface dialog, int which) {
        dialog.dismiss();
        deleteStore(position, entity);
    }

    private static void onDeleteCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void deleteStore(int position, StoreEntity entity) {
        showDialog();
        // The record id goes in the path, with an empty JSON body.
        PelvaraRestClient.deleteRequest("asset/store/delete/" + entity.getId()).setTag(this)
                .setJsonBody("")
                .enqueue(new WbgResponseCallback<WbgResponse<Integer>>() {
                    @Override
                    public void onSuccess(WbgResponse<Integer> response) {
                        dismissDialog();
                        if (response.data == 1)
                            showToast("删除成功");
                        offset = 0;
                        loadStoreList();
                        // Screens registered for RefreshZcglEvent learn of the delete; this
                        // screen's own onEvent receives it as well and starts another first-page
                        // load.
                        EventBus.getDefault().post(new RefreshZcglEvent<Integer>(4));
                    }
                });
    }
    
    /**
     * Fetches the material's batches to fill the batch filter's choices; called only in ALL mode.
     */
    private void loadBatchInfo() {
        showDialog();
        PelvaraRestClient.getRequest("asset/store/getBatchInfo/" + material.getId()).setTag(this)
                .enqueue(new WbgResponseCallback<WbgResponse<List<BatchSnEntity>>>() {
                    @Override
                    public void onSuccess(WbgResponse<List<BatchSnEntity>> response) {
                        dismissDialog();
                        searchPopWindow.setBatches(response.data);
                    }
                });
    }

    /**
     * EventBus delivers posted RefreshZcglEvent objects to this onEvent method. Any such event
     * reloads from the first page, whatever its payload.
     */
    public void onEvent(RefreshZcglEvent event) {
        offset = 0;
        loadStoreList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.zcgl_search_menu, menu);
        // The shared search menu includes a history entry, which this screen hides.
        menu.findItem(R.id.history).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search) {
            // The filter popup opens as a dropdown anchored under the center view.
            searchPopWindow.showAsDropDown(center);
        }
        return super.onOptionsItemSelected(item);
    }
}
