/*
 * Shows the asset list screen: a two-entry title selector switches between stored items and items
 * in use, each with its own server path and filter set, and the list pages through the server 20
 * rows at a time. Every reload goes through loadMaterialList, which turns the current offset and
 * the filter conditions from SearchPopWindow into a JSON body. showListResponse then fills the
 * totals and hands the rows to showMaterials, which replaces the list when offset is 0 and appends
 * otherwise. Pull-to-refresh, a filter change, a category switch, a finished return and a
 * RefreshZcglEvent all reset offset to 0 before reloading, while loading more sets it to the
 * current row count.
 */
package com.pelvara.app.oa.zcgl;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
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
import com.pelvara.app.oa.zcgl.adapter.ZCGLListAdapter;
import com.pelvara.app.oa.zcgl.event.RefreshZcglEvent;
import com.pelvara.app.oa.zcgl.model.ItemStrucEntity;
import com.pelvara.app.oa.zcgl.model.MaterialEntity;
import com.pelvara.app.oa.zcgl.model.MaterialListEntity;
import com.pelvara.app.oa.zcgl.model.SearchEntity;
import com.pelvara.app.oa.zcgl.pop.SearchPopWindow;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.CategorySelector;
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

/**
 * 资产管理，物品列表
 */
public class ZCGLListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {

    /**
     * The two values double as the selector item types and pick both apiPath and the filter set;
     * any type other than ALL is handled as RETURN, since the code only ever tests for ALL.
     */
    public static final int CATEGORY_TYPE_ALL = 0;//分类项目的当前状态ALL
    public static final int CATEGORY_TYPE_RETURN = 1;//分类项目的当前状态RETURN

    @BindView(R.id.center)
    View center;
    @BindView(R.id.tvAmount)
    TextView tvAmount;
    @BindView(R.id.tvInAmount)
    TextView tvInAmount;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwiperRefreshView;
    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    EmptyView mEmptyView;
    @BindView(R.id.custom_title)
    TextView mTitleView;
    @BindView(R.id.fab)
    FloatingActionButton fab;

    /**
     * Starts as ALL, which matches the initial apiPath below.
     */
    private int categoryType = CATEGORY_TYPE_ALL;//当前分类的项目

    private ZCGLListAdapter adapter;
    private SearchPopWindow searchPopWindow;

    private String apiPath = "asset/store/query/allStore";
    /**
     * Handed to the adapter in initRecyclerView and never reassigned afterwards, only cleared and
     * appended to.
     */
    private List<MaterialEntity> materials = new ArrayList<>();
    /**
     * Body of the last successful response; a null response reuses it.
     */
    private MaterialListEntity listEntity = null;
    /**
     * Index of the first row requested: 0 means the next response replaces the list, anything else
     * means it is appended.
     */
    protected int offset = 0;

    /**
     * Active filter conditions read by loadMaterialList; while empty, no filter keys are sent.
     */
    private List<SearchEntity> searchEntities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zcgl_list);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        // Runs before initRecyclerView, so adapter is still null here; the selector listener only
        // reaches adapter once the chosen type differs from categoryType.
        initTitleSelector();
        // The empty view doubles as a retry button that reloads from the first row.
        mEmptyView.setOnClickListener(view -> {
            onRefresh();
            mEmptyView.setVisibility(View.GONE);
        });

        fab.setOnClickListener(v -> BatchEnterActivity.toBatchEnter(ZCGLListActivity.this));
        //筛选条件变化的监听
        searchPopWindow = new SearchPopWindow(this);
        //筛选弹框状态变化
        searchPopWindow.setResetParams(this::onSearchChanged);

        // Applying filters replaces the conditions and reloads from the first row.
        searchPopWindow.setCollectParams(this::onSearchConditionsChanged);
        // Prepares the empty view's image and title before any data arrives.
        showEmptyState();
        initRecyclerView();
        loadMaterialList();
        loadItemStruc();

        // categoryType is still ALL unless the selector listener changed it during
        // initTitleSelector, so this normally builds the stored-item filters.
        if (categoryType == CATEGORY_TYPE_ALL) {
            buildStoreSearchOptions();
        } else {
            buildUsingSearchOptions();
        }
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

    /**
     * Called when the popup is reset: the option list is rebuilt for the current category, but
     * searchEntities and the rows stay as they are until new conditions are collected.
     */
    private void onSearchChanged() {
        if (categoryType == CATEGORY_TYPE_ALL) {
            buildStoreSearchOptions();
        } else {
            buildUsingSearchOptions();
        }
    }

    /**
     * For example, after scrolling to 40 rows, new filters set offset back to 0, so the response
     * replaces the list instead of being appended.
     */
    private void onSearchConditionsChanged(List<SearchEntity> searchEntities) {
        this.searchEntities = searchEntities;
        offset = 0;
        loadMaterialList();
    }

    /**
     * 库存物品筛选项
     */
    private void buildStoreSearchOptions() {
        // The third argument of each entry is the type key that loadMaterialList switches on.
        List<SearchEntity> searchEntities = new ArrayList<>();
        searchEntities.add(new SearchEntity("物品分类", "", "struc"));
        searchEntities.add(new SearchEntity("物品名称", "", "itemName"));
        searchEntities.add(new SearchEntity("规格型号", "", "model"));
        searchEntities.add(new SearchEntity("需归还", "", "needReturn"));
        searchPopWindow.setSearchEntities(searchEntities);
    }

    /**
     * 在用物品筛选项
     */
    private void buildUsingSearchOptions() {
        // The in-use set adds the user, date, operator and number keys and drops needReturn.
        List<SearchEntity> searchEntities = new ArrayList<>();
        searchEntities.add(new SearchEntity("领用人", "", "user"));
        searchEntities.add(new SearchEntity("操作时间", "", "date"));
        searchEntities.add(new SearchEntity("物品分类", "", "struc"));
        searchEntities.add(new SearchEntity("物品名称", "", "itemName"));
        searchEntities.add(new SearchEntity("规格型号", "", "model"));
        searchEntities.add(new SearchEntity("操作人", "", "operator"));
        searchEntities.add(new SearchEntity("物品编号", "", "number"));
        searchPopWindow.setSearchEntities(searchEntities);
    }

    /**
     * 初始化列表分类菜单
     */
    private void initTitleSelector() {
        initToolbar();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayShowTitleEnabled(false);

        mTitleView.setVisibility(View.VISIBLE);
        CategorySelector selector = new CategorySelector(this, mTitleView, buildCategoryItems(), new CategorySelector.OnTypeChangedListener() {
            @Override
            public void onTypeChanged(int type, String typeName) {
                // Reselecting the current category does nothing, so no reload happens.
                if (categoryType == type) {
                    return;
                }

                mTitleView.setText(typeName);
                //切换新的分类列表
                categoryType = type;
                // Switching resets paging and drops all conditions, so the first request on the
                // new path is unfiltered; the old rows stay until that response clears them.
                offset = 0;
                searchEntities = new ArrayList<>();

                adapter.notifyDataSetChanged();

                if (categoryType == CATEGORY_TYPE_ALL) {
                    apiPath = "asset/store/query/allStore";
                    buildStoreSearchOptions();
                } else {
                    apiPath = "asset/store/query/usingMaterials";
                    buildUsingSearchOptions();
                }

                loadMaterialList();
            }
        });

        mTitleView.setText(selector.getSelectedName());
        // Index 0 is the ALL item, so if this selection reaches the listener it returns early,
        // because categoryType already equals ALL.
        selector.select(0, true);

    }

    /**
     * 分类菜单数据
     */
    private List<CategorySelector.CategoryItem> buildCategoryItems() {
        // Order matters: index 0 must be ALL, which select(0, true) in initTitleSelector relies
        // on.
        ArrayList<CategorySelector.CategoryItem> items = new ArrayList<>(2);
        items.add(new CategorySelector.CategoryItem(CATEGORY_TYPE_ALL, "全部物品"));
        items.add(new CategorySelector.CategoryItem(CATEGORY_TYPE_RETURN, "待归还物品"));
        return items;
    }

    private void initRecyclerView() {
        HeaderAndFooterRecyclerViewAdapter wrapperAdapter;
        adapter = new ZCGLListAdapter(this, materials);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSwiperRefreshView.setOnRefreshListener(this);
        mSwiperRefreshView.setOnLoadListener(this);
        mSwiperRefreshView.setPageSize(1);
        adapter.setOnItemClickListener(this::onItemClick);

        adapter.setOperationItemClickListener(this::onItemAction);
        // The RecyclerView holds the wrapper, not the list adapter itself.
        wrapperAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        mRecyclerView.setAdapter(wrapperAdapter);
    }

    /**
     * position indexes materials directly. In ALL every row opens the second list; otherwise only
     * rows whose item has needReturn 1 open the detail, and other rows do nothing.
     */
    private void onItemClick(View view, int position) {
        if (categoryType == CATEGORY_TYPE_ALL) {
            ZCGLList2Activity.toZCGLList2(ZCGLListActivity.this, materials.get(position));
        } else {
            //如果是在用物品，物品是需要归还的，跳转至详情
            if (materials.get(position).getItemInfo().getNeedReturn() == 1) {
                ZCGLDetailActivity.toZCGLDetail(ZCGLListActivity.this, materials.get(position).getItemInfo(), materials.get(position).getStore());
            }
        }
    }

    private void onItemAction(int viewType, int positionint, MaterialEntity material) {
        // 2: 出库, 1: 入库, 3: 归还
        if (viewType == 2) {
            // Passes the store's available count; the last two arguments are empty strings.
            ZCGLOutActivity.toZCGLOut(ZCGLListActivity.this, material.getId(), material.getItemSpecificId(),
                    material.getStore().getAvailable(), "", "");
        } else if (viewType == 1) {
            ZCGLInActivity.toZCGLIn(ZCGLListActivity.this, material.getId(), material.getItemSpecificId(), material.getStore().getAvailable());
        } else if (viewType == 3) {
            // A return first asks for confirmation; the request is sent only from the dialog's
            // positive button.
            confirmReturn(positionint, material);
        }
    }

    @Override
    public void onRefresh() {
        offset = 0;
        loadMaterialList();
    }

    @Override
    public void onLoad() {
        // The next page starts after the rows already shown: with 20 rows loaded, offset becomes
        // 20 and the request asks for rows 20 to 39 at limit 20.
        offset = materials.size();
        loadMaterialList();
    }

    /**
     * 加载物品列表数据
     */
    private void loadMaterialList() {
        // The progress dialog is dismissed in both callbacks below.
        showDialog();

        JsonObject params = new JsonObject();
        //构造请求参数
        params.addProperty("offset", offset);
        params.addProperty("limit", 20);

        // Conditions with no selection add nothing, so an empty or unselected list sends only
        // offset and limit.
        for (SearchEntity searchEntity : searchEntities) {
            switch (searchEntity.getType()) {
                case "struc":
                    if (searchEntity.getLeafEntity() == null) {
                        break;
                    }

                    // The category filter sends the chosen leaf's id, not its name.
                    params.addProperty("itemSpecificId", searchEntity.getLeafEntity().getId());


                    break;
                case "itemName":
                    if (searchEntity.getLeafEntity() != null && !TextUtils.isEmpty(searchEntity.getLeafEntity().getName())) {
                        params.addProperty("itemInfoName", searchEntity.getLeafEntity().getName());
                    }

                    break;
                case "model":
                    if (searchEntity.getLeafEntity() == null) {
                        break;
                    }

                    // The model filter is sent as a one-element array.
                    JsonArray arrayModel = new JsonArray();
                    arrayModel.add(searchEntity.getLeafEntity().getName());
                    params.add("modelSet", arrayModel);

                    break;
                case "needReturn":
                    if (searchEntity.getLeafEntity() == null) {
                        break;
                    }

                    params.addProperty("needReturn", searchEntity.getLeafEntity().getId());
                    break;
                case "user":
                    if (searchEntity.getSelecteIds() == null || searchEntity.getSelecteIds().size() == 0) {
                        break;
                    }

                    // Every selected user id goes into belongToSet.
                    JsonArray arrayNeedReturn = new JsonArray();
                    for (long userId : searchEntity.getSelecteIds()) {
                        arrayNeedReturn.add(userId);
                    }
                    params.add("belongToSet", arrayNeedReturn);
                    break;
                case "operator":
                    if (searchEntity.getSelecteIds() == null || searchEntity.getSelecteIds().size() == 0) {
                        break;
                    }

                    JsonArray arrayBelongToSet = new JsonArray();
                    for (long userId : searchEntity.getSelecteIds()) {
                        arrayBelongToSet.add(userId);
                    }
                    params.add("updatedBySet", arrayBelongToSet);
                    break;
                case "date":

                    // A zero start or end time means that bound is unset, so it is left out.
                    if (searchEntity.getStartTime() != 0) {
                        params.addProperty("updateStart", searchEntity.getStartTime());
                    }

                    if (searchEntity.getEndTime() != 0) {
                        params.addProperty("updateEnd", searchEntity.getEndTime());
                    }

                    break;
                case "number":

                    // The serial number comes from the entity's own name, not from a leaf entity.
                    if (!TextUtils.isEmpty(searchEntity.getName())) {
                        params.addProperty("sn", searchEntity.getName());
                    }

                    break;
            }
        }

        // tag(this) ties the request to this activity. The list is updated only on success; a
        // failure is told and ends the loading, leaving the rows as they are.
        PelvaraRestClient.postRequest(apiPath)
                .setTag(this)
                .setJsonBody(params.toString())
                .enqueue(new WbgResponseCallback<WbgResponse<MaterialListEntity>>() {

                    @Override
                    public void onSuccess(WbgResponse<MaterialListEntity> response) {
                        dismissDialog();
                        showListResponse(response);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        dismissDialog();
                        showToast(errorMsg);
                        // Passing null only stops the refresh spinner; showMaterials returns
                        // before touching the rows.
                        showMaterials(null);
                    }
                });
    }

    private void showListResponse(WbgResponse<MaterialListEntity> response) {
        // A null response keeps the previous listEntity, so the totals and rows below come from
        // the last success; with no earlier success, listEntity is still null at this point.
        if (response != null) {
            listEntity = response.data;
        }

        tvAmount.setText("资产总额 " + StringUtils.formatAmount(listEntity.getAmount()));
        tvInAmount.setText("库存总额 " + StringUtils.formatAmount(listEntity.getInAmount()));

        // Stored items come from getMaterials, in-use items from getItems.
        if (categoryType == CATEGORY_TYPE_ALL) {
            //全部物品数据
            showMaterials(listEntity.getMaterials());
        } else {
            //在用物品数据
            showMaterials(listEntity.getItems());
        }
    }

    /**
     * 加载物品目录结构
     */
    private void loadItemStruc() {
        showDialog();

        JsonObject params = new JsonObject();

        PelvaraRestClient.postRequest("asset/itemSpecific/strucGet")
                .setTag(this)
                .setJsonBody(params.toString())
                .enqueue(new WbgResponseCallback<WbgResponse<ItemStrucEntity>>() {

                    @Override
                    public void onSuccess(WbgResponse<ItemStrucEntity> response) {
                        dismissDialog();
                    }
                });
    }


    protected void showMaterials(List<MaterialEntity> list) {
        if (mSwiperRefreshView != null) {
            // The spinner is stopped first so that it also ends when list is null.
            mSwiperRefreshView.setRefreshing(false);
        }

        if (list == null) {
            return;
        }

        // For example, a refresh returning 5 rows leaves exactly those 5, while a load-more at
        // offset 20 returning 5 leaves 25.
        if (offset == 0) {
            materials.clear();
        }
        materials.addAll(list);

        // The state follows the page just received, not the total, so an empty load-more page
        // after 20 rows still sets 2.
        if (list.isEmpty() && mSwiperRefreshView != null) {
            mSwiperRefreshView.setState(2);
        } else if (mSwiperRefreshView != null) {
            mSwiperRefreshView.setState(1);
        }

        if (mEmptyView != null) {
            // Visibility follows the merged list: the empty view shows only when no rows remain.
            mEmptyView.setVisibility(materials.size() != 0 ? View.GONE : View.VISIBLE);
        }

        if (materials.size() <= 0) {
            showEmptyState();
        }
    }

    /**
     * 没有数据时，显示空视图
     */
    protected void showEmptyState() {
        if (mEmptyView != null) {
            mEmptyView.setImage(R.drawable.empty_no_content);
            // The title depends on the current category, so it is set again whenever the list ends
            // up empty.
            mEmptyView.setTitle(categoryType == CATEGORY_TYPE_ALL ? "当前无闲置物品" : "当前无待归还物品");
            mEmptyView.setMessage("");
        }
    }


    /**
     * 归还确认对话框
     */
    private void confirmReturn(int position, MaterialEntity material) {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("确定归还已选物品吗？")
                .setPositiveButton("确定", (dialog, which) -> {
                    dialog.dismiss();
                    returnMaterial(position, material);
                })
                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss()).show();

    }

    /**
     * 物品归还
     */
    private void returnMaterial(int position, MaterialEntity material) {
        showDialog();

        JsonObject params = new JsonObject();

        JsonArray idListNeedReturn = new JsonArray();
        // Only this row's store id is sent, as a one-element idList.
        idListNeedReturn.add(material.getStore().getId());
        params.add("idList", idListNeedReturn);

        PelvaraRestClient.putRequest("asset/store/returnStore")
                .setTag(this)
                .setJsonBody(params.toString())
                .enqueue(new WbgResponseCallback<WbgResponse<Integer>>() {

                    @Override
                    public void onSuccess(WbgResponse<Integer> response) {
                        dismissDialog();

                        // The success toast appears only when the server reports 1; the list
                        // reloads from the first row either way.
                        if (response.data == 1) {
                            showToast("归还成功");
                        }

                        offset = 0;
                        loadMaterialList();
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.zcgl_search_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.search:
                // The filter popup drops down below the center view.
                searchPopWindow.showAsDropDown(center);
                break;
            case R.id.history:
                ZCGLHistoryActivity.toHistory(ZCGLListActivity.this);
                break;
        }


        // Handled ids still fall through to the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * greenrobot EventBus delivers events to methods named onEvent on registered objects; this one
     * is registered in onCreate and unregistered in onDestroy. Any RefreshZcglEvent reloads from
     * the first row.
     */
    public void onEvent(RefreshZcglEvent event) {
        offset = 0;
        loadMaterialList();
    }
}
