/*
 * Shows the user's favorites in a paged pull-to-refresh list and either opens a tapped favorite
 * or, in pick mode, returns it to the calling activity. On creation the cached first page is
 * drawn, then requestList fetches offset 0. refresh resets the shared listParams to offset 0, and
 * loadMore sets the offset to the adapter's item count. showList either replaces or appends items,
 * and every first-page response is written back to the cache. A long press offers deletion, which
 * removes the item locally only after the server confirms it.
 */
package com.pelvara.app.oa.collection;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.collection.model.CollectionModel;
import com.pelvara.app.oa.collection.model.CollectionMsgObject;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.account.net.NetConstants;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.file.config.FileConfig;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.FileSource;
import com.lanritor.module.Router;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CollectionActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseRecyclerAdapter.OnItemClickListener, BaseRecyclerAdapter.OnItemLongClickListener, CustomSwipeRefreshView.OnLoadListener {
    /**
     * Query keys for paging; the map holds strings, so offsets and page size are kept as decimal
     * text.
     */
    public static final String VCOLUMN_START = "offset", VCOLUMN_NUM = "limit";
    public static final String DEFAULT_PAGE_SIZE = "30";
    /**
     * Refresh type that requestList passes on to showList: REQUEST_REFRESH replaces the list and
     * REQUEST_MORE appends to it.
     */
    public static final int REQUEST_REFRESH = 1001;
    public static final int REQUEST_MORE = 1002;

    public static final int INTENT_REQUEST_CODE = 202;
    public static final String INTENT_MODE = "mode";
    public static final String INTENT_RESULT = "result";
    public static final String INTENT_DIALOG_MSG = "dialog_msg";


    private CustomSwipeRefreshView swipeLayout; // 供刷新使用的组件。
    private RecyclerView recyclerView; // 供展示使用的组件。
    private FavoritesAdapter favoritesAdapter;
    private ArrayList<CollectionModel> items;

    /**
     * Paging parameters shared by every request; refresh and loadMore overwrite both keys before
     * each call. The map starts at offset "0" with limit "30".
     */
    private Map<String, String> listParams = new HashMap<String, String>() {
        {
            put(VCOLUMN_START, "0");
            put(VCOLUMN_NUM, DEFAULT_PAGE_SIZE);
        }
    };

    private View emptyView;


    /**
     * Starts the list for a result under INTENT_REQUEST_CODE. When isSendAble is true, a tap
     * returns the favorite in INTENT_RESULT with RESULT_OK. A non-empty dialogMsg first shows a
     * confirmation that names it.
     */
    public static void runActivity(Activity activity, boolean isSendAble, String dialogMsg) {

        Intent intent = new Intent(activity, CollectionActivity.class);
        intent.putExtra(INTENT_DIALOG_MSG, dialogMsg);
        intent.putExtra(INTENT_MODE, isSendAble);
        activity.startActivityForResult(intent, INTENT_REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.collection_layout_list);
        initToolbar();
        initViews();
        initAdapter();

        //  分页请求
        loadCache();
        requestList(REQUEST_REFRESH, listParams);
    }

    private void loadCache() {
        String json = readCache();
        if (TextUtils.isEmpty(json)) {
            return;
        }
        // A cache that fails to parse or display is logged and skipped; the network request below
        // still runs.
        try {
            WbgListModel<CollectionModel> listModel = Convert.fromJson(json, new TypeToken<WbgListModel<CollectionModel>>() {
            }.getType());
            showList(REQUEST_REFRESH, listModel);
        } catch (Exception e) {
            PelvaraLog.logException(e);
        }
    }

    private void initViews() {
        setTitle("收藏");

        this.swipeLayout = (CustomSwipeRefreshView) findViewById(R.id.swipe_layout);
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        this.swipeLayout.setOnRefreshListener(this);
        this.swipeLayout.setOnLoadListener(this);
        emptyView = findViewById(R.id.empty_image);
    }

    private void initAdapter() {
        this.favoritesAdapter = new FavoritesAdapter(this);
        this.favoritesAdapter.setOnItemClickListener(this);
        this.favoritesAdapter.setOnItemLongClickListener(this);

        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The RecyclerView sees the wrapper adapter. Listener calls reach onItemClick(View, int)
        // and onItemLongClick(View, int), which pass on only non-negative positions.
        this.recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(favoritesAdapter));
    }

    private void requestList(final int refreshType, final Map<String, String> params) {
        // The offset is read now because listParams is shared and another refresh or loadMore can
        // change it before this response arrives. The empty check below must use this request's
        // own offset.
        final String requestStart = params.get(VCOLUMN_START);

        PelvaraRestClient.get(this, "favorites/list", params, new WbgResponseCallback<WbgResponse<WbgListModel<CollectionModel>>>() {
            @Override
            public void onError(String code, String message) {
                // Errors only set the swipe layout state; the list and the cache keep their
                // current content.
                swipeLayout.setState(4);
            }

            @Override
            public void onSuccess(WbgResponse<WbgListModel<CollectionModel>> wbgResponse) {

                // only the first page is cached
                if (refreshType == REQUEST_REFRESH) {
                    saveCache(Convert.toJson(wbgResponse.data));
                }

                if (wbgResponse.data != null) {
                    showList(refreshType, wbgResponse.data);
                    // The empty view appears only when the first page (offset "0") comes back with
                    // no items. An empty later page hides it; for example, a load-more at offset
                    // 30 that returns nothing leaves the loaded rows visible.
                    if (TextUtils.equals(requestStart, "0") && (CollectionUtils.sizeOf((Collection) wbgResponse.data.items) == 0)) {
                        showView(emptyView);
                    } else {
                        hideView(emptyView);
                    }
                } else {
                    // A null data payload only stops the loading indicator and leaves the list
                    // unchanged.
                    swipeLayout.dissmissLoading();
                }


            }
        });
    }

    private void saveCache(String json) {
        SecurePref.getInstance().setCommonString("collection_cache_json", json);
    }

    private String readCache() {
        return SecurePref.getInstance().getCommonString("collection_cache_json");
    }

    /**
     * For an empty page, a load-more sets state 2 and keeps the current rows, while a refresh
     * clears the list and shows the empty view. For a non-empty page, a refresh replaces the items
     * and a load-more appends them, then state 1 is set.
     */
    private void showList(int refreshType, WbgListModel<CollectionModel> wbgListModel) {
        if (wbgListModel.items == null || wbgListModel.items.size() == 0) {
            if (refreshType == REQUEST_MORE) {
                swipeLayout.setState(2);
                swipeLayout.dissmissLoading();
            } else if (refreshType == REQUEST_REFRESH) {
                emptyView.setVisibility(View.VISIBLE);
                // items is created on the first showList call; after that the same list object is
                // handed to the adapter each time.
                if (items == null) {
                    items = new ArrayList<>();
                }
                items.clear();
                favoritesAdapter.setItems(items);
                swipeLayout.dissmissLoading();
            }

        } else {
            emptyView.setVisibility(View.GONE);
            if (items == null) {
                items = new ArrayList<>();
            }

            if (refreshType == REQUEST_REFRESH) { //刷新
                items.clear();
                items.addAll(wbgListModel.items);

            } else if (refreshType == REQUEST_MORE) { //加载更多
                items.addAll(wbgListModel.items);
            }

            this.favoritesAdapter.setItems(items);
            swipeLayout.setState(1);
            swipeLayout.dissmissLoading();
        }
    }


    // 下拉刷新的入口处。
    @Override
    public void onRefresh() {
        PelvaraAgent.trackTimedEvent("");
        refresh();
    }

    // 加载更多的入口处。
    @Override
    public void onLoad() {
        PelvaraAgent.trackTimedEvent("");
        loadMore();
    }

    private void refresh() {
        swipeLayout.showLoading();

        // Both keys are reset, so a refresh after several load-mores starts over at offset 0 with
        // the default page size.
        if (listParams != null) {
            listParams.put(VCOLUMN_START, "0");
            listParams.put(VCOLUMN_NUM, DEFAULT_PAGE_SIZE);
        }
        requestList(REQUEST_REFRESH, listParams);
    }

    private void loadMore() {
        if (listParams != null) {
            // The next offset is the item count the adapter reports. For example, after one full
            // page of 30 the request asks for offset "30" and limit "30".
            listParams.put(VCOLUMN_START, String.valueOf(favoritesAdapter.getItemCount()));
            listParams.put(VCOLUMN_NUM, DEFAULT_PAGE_SIZE);
        }
        requestList(REQUEST_MORE, listParams);
    }

    private void confirmSend(final CollectionModel model) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        // The extra from runActivity names the recipient in the confirmation text; only the
        // positive button returns a result.
        builder.content("确定发送给" + getIntent().getStringExtra(INTENT_DIALOG_MSG));
        builder.positiveText("确定");
        builder.negativeText("取消");
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                Intent intent = new Intent();
                intent.putExtra(INTENT_RESULT, model);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        builder.show();
    }

    public void onItemClick(int position) {
        PelvaraAgent.trackTimedEvent("");
        // The view type picks the destination, and the model comes from items at the same
        // position, so the adapter's positions must match items.
        int type = favoritesAdapter.getItemViewType(position);
        final CollectionModel model = items.get(position);
        if (model == null) {
            return;
        }

        // in pick mode the chosen item is returned to the caller
        if (getIntent().getBooleanExtra(INTENT_MODE, false)) {

            if (TextUtils.isEmpty(getIntent().getStringExtra(INTENT_DIALOG_MSG))) {
                Intent intent = new Intent();
                intent.putExtra(INTENT_RESULT, model);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                confirmSend(model);
            }

            return;
        }

        Intent intent = null;
        // Types 5, 6 and 7 start a local detail activity with the model as an extra, and type 8
        // opens the file previewer. Types 9 and 10 go to the web page and 11 to the map through
        // the router. Types 0 to 4 and 12 go through the router by favoriteObjectId. Unlisted
        // types do nothing.
        switch (type) {
            case 5:
                intent = new Intent(this, CollectionIMTextActivity.class);
                intent.putExtra("collection_model", model);
                intent.putExtra("fromActivity", "CollectionActivity");
                break;
            case 6:
                intent = new Intent(this, CollectionIMAudioActivity.class);
                intent.putExtra("collection_model", model);
                intent.putExtra("fromActivity", "CollectionActivity");
                break;
            case 7:
                intent = new Intent(this, CollectionIMPictureActivity.class);
                intent.putExtra("collection_model", model);
                break;
            case 8:
                openFile(model);
                return;
            case 9:
            case 10:
                Router.Builder builder = new Router.Builder();
                builder.with(this).uri("gct://webactivity").from("collection");
                // Types 9 and 10 both open the web page. Type 9 reads title and url from
                // linksObject, type 10 from the message card. The router encodes them.
                if (type == 9) {
                    builder.param("title", model.linksObject.title).param("url", model.linksObject.url);
                } else {
                    builder.param("title", model.getMsgCardTitle()).param("url", model.getMsgCardUrl());
                }
                builder.go();
                break;
            case 11:
                // Passes the stored coordinates and the place title to the map screen.
                new Router.Builder().with(this).uri("gct://map/showLocation").param("latitude", model.msgObject.lati).param("longitude", model.msgObject.longi)
                        .param("place", model.getPositionTitle())
                        .from("collection")
                        .go();
                break;
            case 1:
                new Router.Builder().with(this).uri("gct://task/detail").id(model.favoriteObjectId).from("collection").go();
                break;
            case 0:
                new Router.Builder().with(this).uri("gct://report/detail").id(model.favoriteObjectId).from("collection").go();
                break;
            case 4:
                new Router.Builder().with(this).uri("gct://outdoor/detail").id(model.favoriteObjectId).from("collection").go();
                break;
            case 2:
                new Router.Builder().with(this).uri("gct://announce/detail").id(model.favoriteObjectId).from("collection").go();
                break;
            case 12:
                new Router.Builder().with(this).uri("gct://project/news").id(model.favoriteObjectId).from("collection").go();
                break;
            case 3:
                new Router.Builder().with(this).uri("gct://share/detail").id(model.favoriteObjectId).from("collection").go();
                break;
        }

        // Only the local activity cases set intent; the router cases have already navigated. A
        // failed start is logged and does not crash.
        if (intent != null) {
            try {
                startActivity(intent);
            } catch (Exception e) {
                PelvaraLog.logException(e);
            }
        }
    }

    private void openFile(CollectionModel model) {
        CollectionMsgObject msgObject = model.msgObject;
        if (msgObject == null) {
            return;
        }
        // The download url is built from the file id. The previewer runs only if isValid accepts
        // the model and a previewer is registered; an invalid model shows the file error toast.
        CommonFileModel fileModel = new CommonFileModel();
        fileModel.id = msgObject.id;
        fileModel.name = msgObject.name;
        fileModel.length = msgObject.length;
        fileModel.url = NetConstants.getQiniuUrl(fileModel.id);
        if (fileModel.isValid()) {
            if (FileConfig.getPreviewer() != null) {
                FileConfig.getPreviewer().previewFile(fileModel, FileSource.COLLECTION);
            }
        } else {
            showToast(R.string.file_error);
        }
    }

    // allow long click.
    public boolean onItemLongClick(int position) {
        // Always returns true to claim the long press; the model at that position is captured for
        // the delete dialog.
        showDeleteDialog(items.get(position));
        PelvaraAgent.trackTimedEvent("");
        return true;
    }

    private void showDeleteDialog(final CollectionModel model) {
        new MaterialDialog.Builder(this).items(new CharSequence[]{"删除"})
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog materialDialog, View view, int which, CharSequence charSequence) {
                        deleteItem(model);
                        PelvaraAgent.trackTimedEvent("");
                        materialDialog.dismiss();
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        PelvaraAgent.trackTimedEvent("");
                    }
                })
                .show();
    }

    /**
     * The loading dialog is closed in both callbacks. On success the same model object is removed
     * from items and the adapter is refreshed. On failure the list stays unchanged and the server
     * message is shown.
     */
    private void deleteItem(final CollectionModel model) {
        showDialog("正在删除");
        PelvaraRestClient.delete(this, "favorites/" + model.id, null, null, new PelvaraRestClient.SuccessCallBack() {

            @Override
            public void onResult(String path, Object response) {

                dismissDialog();
                Toast.makeText(CollectionActivity.this, R.string.delete_ok, Toast.LENGTH_SHORT).show();
                items.remove(model);
                favoritesAdapter.notifyDataSetChanged();
            }
        }, new PelvaraRestClient.FailCallBack() {
            @Override
            public void onFail(Context context, int code, String error, String message) {
                dismissDialog();
                Toast.makeText(CollectionActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        PelvaraAgent.trackTimedEvent("");
        finish();
        super.onBackPressed();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Negative positions are dropped before they reach items.get; for example, a position of
        // -1 does nothing.
        if (position >= 0) {
            onItemClick(position);
        }
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        // Short-circuits: a negative position returns false without opening the delete dialog.
        return position >= 0 && onItemLongClick(position);
    }
}
