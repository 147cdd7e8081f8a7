/*
 * Lets the user pick, review or prune a set of approval forms and shows them in a paged
 * RecyclerView. The static runActivity methods pack the already-selected items, a mode and
 * optional filter ids into the Intent. onCreate reads these in initData, which in select or filter
 * mode fetches the first 25 items on a background Bolts task and wraps each one with its checked
 * state. Checkbox taps edit selectedItems, the shared list that every rebuilt wrapper consults
 * through contains, and a submitted search swaps the rows for query results until the search
 * action collapses. Confirming posts an AssociateEvent, or in single-check mode an
 * NcAssociateEvent, on the default EventBus and then finishes.
 */
package com.pelvara.app.oa.approval.activity;

import okhttp3.Response;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.model.ApprovalListItem;
import com.pelvara.app.oa.approval.model.Meta;
import com.pelvara.app.oa.approval.nc.event.NcAssociateEvent;
import com.pelvara.app.oa.approval.util.ApprovalListStatusUtil;
import com.pelvara.app.oa.associate.event.AssociateEvent;
import com.pelvara.app.oa.associate.model.ApprovalAssociateType;
import com.pelvara.app.oa.core.views.recyclerview.animator.SlideInOutLeftItemAnimator;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseParaseUtils;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.lanritor.contact.UserMeta;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both refresh listener and bottom-load listener for the CustomSwipeRefreshView.
 * onRefresh only stops the spinner, so all real paging goes through onLoad.
 */
public class ApprovalAssociateSelectActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {
    /**
     * Intent extra holding a Serializable List of ApprovalListItem that seeds selectedItems.
     * initData keeps only elements that really are ApprovalListItem.
     */
    public static final String INTENT_SELECTED_DATA_LIST = "_intent_selected_data_list";
    public static final String INTENT_ACTIVITY_TYPE = "_intent_activity_type";
    /**
     * Carries the keyword passed to the filter-mode runActivity. It is stored as elementId and
     * echoed back in the NcAssociateEvent.
     */
    public static final String INTENT_ID_FROM_ELEMENT = "_intent_id_from_element";

    /**
     * When true, picking one row finishes the screen at once, and the summary bar stays hidden.
     */
    public static final String INTENT_SINGLE_CHECK = "_intent_single_check";
    public static final String INTENT_FILTER_TYPE = "_intent_filter_type";

    /**
     * Select, filter and detail come in through the Intent. Delete mode is only entered by tapping
     * the summary bar, and leaving it restores whatever type the Intent held.
     */
    public static final int ACTIVITY_TYPE_SELECT = 1, ACTIVITY_TYPE_DELETE = 2, ACTIVITY_TYPE_DETAIL = 3, ACTIVITY_TYPE_FILTER = 4;

    @BindView(R.id.pull_refresh_list)
    protected RecyclerView mListView;

    @BindView(R.id.swipe_layout)
    protected CustomSwipeRefreshView swipeRefreshView;

    @BindView(R.id.sum_layout)
    protected RelativeLayout sumLayout;

    @BindView(R.id.sum_select)
    protected TextView sumSelect;

    @BindView(R.id.empty_view)
    protected RelativeLayout emptyView;

    @BindView(R.id.tv_empty_hint)
    protected TextView emptyHint;

    @BindView(R.id.tv_empty_title)
    protected TextView emptyTitle;

    @BindView(R.id.empty_image)
    protected ImageView emptyImage;

    /**
     * Assigned in onCreateOptionsMenu, so it stays null until the menu has been built.
     */
    protected SearchView searchView;
    protected LayoutInflater inflater;
    protected Context context;
    /**
     * Holds the last submitted search text, which loadMoreSearchResults reuses to fetch further
     * pages.
     */
    private String query;
    /**
     * Offset sent for the next plain-list page. It is set from the number of items fetched so far,
     * e.g. 25 after a full first page.
     */
    private int pageOffset = 0;
    /**
     * Offset for the next search page. It restarts at 0 on each submit and then grows by each
     * page's size.
     */
    private int searchOffset = 0;
    /**
     * True while items holds search results, which routes onLoad to loadMoreSearchResults.
     * switchActivityType and rebuildList reset it.
     */
    private boolean searchMode2 = false;
    /**
     * Backing list of the adapter, holding exactly the rows on screen. It is cleared and refilled
     * on every mode switch, search or rebuild.
     */
    private List<AssociateItemWrapper> items = new ArrayList<>();
    /**
     * Every plain-list page fetched so far. rebuildList restores the list from it after a search
     * or a delete session.
     */
    private List<ApprovalListItem> loadedItems = new ArrayList<>();
    /**
     * The lasting selection. Checked state is rederived from it through contains, so matching
     * depends on ApprovalListItem's equals.
     */
    private List<ApprovalListItem> selectedItems = new ArrayList<>();
    /**
     * Rows deleted during a delete session. They are subtracted from selectedItems only when ok is
     * pressed and are cleared on entering delete mode.
     */
    private List<ApprovalListItem> removedItems = new ArrayList<>();
    protected int activityType = ACTIVITY_TYPE_SELECT;
    protected boolean singleCheck = false;
    protected String elementId;
    /**
     * Ids sent as the relatedIds array of the filter-mode request.
     */
    protected List<String> filterTypes = new ArrayList<>();

    /**
     * A submit runs one search. onQueryTextChange returns false, so typing alone never fetches
     * anything.
     */
    protected SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String q) {
            // The field is updated even for an empty submit, but only a non-empty query triggers a
            // request.
            query = q;

            if (!TextUtils.isEmpty(query)) {
                // a new search starts from the first page
                searchOffset = 0;
                // The network call runs off the main thread, and the continuation below runs on
                // the UI thread because it touches views.
                Task.callInBackground(new Callable<List<ApprovalListItem>>() {
                    @Override
                    public List<ApprovalListItem> call() throws Exception {
                        return queryApprovals(query, searchOffset, 25);
                    }
                }).continueWith(new Continuation<List<ApprovalListItem>, Void>() {
                    @Override
                    public Void then(Task<List<ApprovalListItem>> task) {
                        // A null result, for instance when the background call failed, gets the
                        // same toast as an empty page.
                        List<ApprovalListItem> result = task.getResult();
                        if (result != null) {
                            // The next search page starts after this one, e.g. 25 results give an
                            // offset of 25.
                            searchOffset = result.size();

                            if (result.isEmpty()) {
                                App.showToast("暂无搜索结果");
                            } else {
                                showSearchResults(result);
                            }
                        } else {
                            App.showToast("暂无搜索结果");
                        }

                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }

            // Returning true marks the submit as handled by this listener.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            return false;
        }
    };

    /**
     * Replaces the shown rows with search results while keeping each row's checked state from
     * selectedItems. It sets searchMode2 so bottom loads page the search rather than the list.
     */
    protected void showSearchResults(List<ApprovalListItem> result) {
        items.clear();
        searchMode2 = true;

        for (ApprovalListItem item : result) {
            boolean checked = selectedItems.contains(item);
            AssociateItemWrapper w = new AssociateItemWrapper(item, checked);
            items.add(w);
        }

        if (mListView.getAdapter() != null) {
            mListView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Opens the screen with the type's data converted into the preselected list. When onlyJump is
     * true it opens in select mode, which fetches from the server; otherwise it opens in detail
     * mode, which only shows those items.
     */
    public static void runActivity(Context context, ApprovalAssociateType type, boolean onlyJump) {
        Intent intent = new Intent(context, ApprovalAssociateSelectActivity.class);
        List<ApprovalListItem> data = ApprovalListItem.convertAssociate2(type.data);
        intent.putExtra(INTENT_SELECTED_DATA_LIST, (Serializable) data);
        intent.putExtra(INTENT_ACTIVITY_TYPE, onlyJump ? ACTIVITY_TYPE_SELECT : ACTIVITY_TYPE_DETAIL);
        context.startActivity(intent);
    }

    /**
     * Opens the activity in filter mode, listing the approvals related to the given ids.
     */
    public static void runActivity(Context context, boolean isSingle, String keyword, List<String> filterTypes, List<ApprovalListItem> selectedItems) {
        // The selected list is left out when null, and initData then starts with an empty
        // selection.
        Intent intent = new Intent(context, ApprovalAssociateSelectActivity.class);
        intent.putExtra(INTENT_ACTIVITY_TYPE, ACTIVITY_TYPE_FILTER);
        intent.putExtra(INTENT_SINGLE_CHECK, isSingle);
        intent.putExtra(INTENT_ID_FROM_ELEMENT, keyword);
        intent.putExtra(INTENT_FILTER_TYPE, (Serializable) filterTypes);

        if (selectedItems != null) {
            intent.putExtra(INTENT_SELECTED_DATA_LIST, (Serializable) selectedItems);
        }

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.activity_associate_select_layout);
        initToolbar();
        // Used by the adapter to inflate each row.
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ButterKnife.bind(this);
        initViews();
        initData();
    }

    /**
     * Sets up the list and the empty-state view. Tapping the summary bar enters delete mode, which
     * lists only the selected items.
     */
    private void initViews() {
        setTitle("关联审批表单");
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mListView.setLayoutManager(layoutManager);
        swipeRefreshView.setOnRefreshListener(this);
        swipeRefreshView.setOnLoadListener(this);
        // Turns off the pull-to-refresh gesture for the swipe view.
        swipeRefreshView.setEnabled(false);
        // The inner adapter reads the outer items field directly, so notify calls on this wrapper
        // reflect changes to items.
        mListView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(new AssociateListAdapter()));
        sumLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                emptyView.setVisibility(View.GONE);
                switchActivityType(ACTIVITY_TYPE_DELETE);
            }
        });
        mListView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        emptyImage.setImageResource(R.drawable.empty_approval);
        emptyTitle.setText("暂无审批");
        emptyHint.setVisibility(View.INVISIBLE);
    }

    /**
     * Fills selection and filter ids from the Intent, sets the mode, and in select or filter mode
     * starts the first page fetch.
     */
    private void initData() {
        if (getIntent().hasExtra(INTENT_SELECTED_DATA_LIST)) {
            Serializable serializable = getIntent().getSerializableExtra(INTENT_SELECTED_DATA_LIST);
            // Copies only matching element types, so foreign objects in the extra never reach the
            // typed lists.
            if (serializable instanceof List<?>) {
                List<ApprovalListItem> list = new ArrayList<>();
                for (Object obj : (List<?>) serializable) {
                    if (obj instanceof ApprovalListItem) {
                        list.add((ApprovalListItem) obj);
                    }
                }
                selectedItems.addAll(list);
            }
        }

        if (getIntent().hasExtra(INTENT_FILTER_TYPE)) {
            Serializable serializable = getIntent().getSerializableExtra(INTENT_FILTER_TYPE);
            if (serializable instanceof List<?>) {
                List<String> list = new ArrayList<>();
                for (Object obj : (List<?>) serializable) {
                    if (obj instanceof String) {
                        list.add((String) obj);
                    }
                }
                filterTypes.addAll(list);
            }
        }

        // Falls back to select mode when no type extra is present.
        activityType = getIntent().getIntExtra(INTENT_ACTIVITY_TYPE, ACTIVITY_TYPE_SELECT);

        // Only select and filter modes hit the server. Detail mode shows just the passed
        // selection.
        if (ACTIVITY_TYPE_SELECT == activityType || ACTIVITY_TYPE_FILTER == activityType) {
            swipeRefreshView.showLoading();
            Task.callInBackground(new Callable<List<AssociateItemWrapper>>() {
                @Override
                public List<AssociateItemWrapper> call() throws Exception {
                    // This page is remembered in loadedItems, and a null becomes an empty list so
                    // the size read in the continuation works.
                    loadedItems = loadApprovals(pageOffset, 25);

                    if (loadedItems == null) {
                        loadedItems = new ArrayList<>();
                    }

                    List<AssociateItemWrapper> result = new ArrayList<>();

                    for (ApprovalListItem item : loadedItems) {
                        // Rows already in the passed selection start checked.
                        boolean checked = selectedItems.contains(item);
                        result.add(new AssociateItemWrapper(item, checked));
                    }

                    return result;
                }
            }).continueWith(new Continuation<List<AssociateItemWrapper>, Void>() {
                @Override
                public Void then(Task<List<AssociateItemWrapper>> task) {
                    swipeRefreshView.dissmissLoading();

                    if (!items.isEmpty()) {
                        items.clear();
                    }

                    // An empty first page hides the list and shows the empty view.
                    if (task.getResult() != null && !task.getResult().isEmpty()) {
                        items.addAll(task.getResult());

                        if (mListView.getAdapter() != null) {
                            mListView.getAdapter().notifyDataSetChanged();
                        }
                    } else {
                        swipeRefreshView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }

                    // For example, a first page of 25 items makes the next load request offset 25.
                    pageOffset = loadedItems.size();
                    // Besides updating the count text, this shows the summary bar unless
                    // singleCheck is set.
                    updateSelectionSummary();

                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        } else if (ACTIVITY_TYPE_DETAIL == activityType) {
            // Shows the preselected items with their checkboxes hidden and makes no network
            // request.
            switchActivityType(ACTIVITY_TYPE_DETAIL);
        }

        // These extras are read after the fetch is launched. Its continuation is queued on the UI
        // thread and cannot run until initData returns, so it still sees singleCheck set.
        if (getIntent().hasExtra(INTENT_SINGLE_CHECK)) {
            boolean sc = getIntent().getBooleanExtra(INTENT_SINGLE_CHECK, false);
            singleCheck = sc;
        }

        if (getIntent().hasExtra(INTENT_ID_FROM_ELEMENT)) {
            String keyword = getIntent().getStringExtra(INTENT_ID_FROM_ELEMENT);
            elementId = keyword;
        }

        // Single-check mode has no running count, so the bar is hidden.
        if (singleCheck) {
            sumLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the list from selectedItems alone, with every row checked, for delete or detail
     * mode. invalidateOptionsMenu lets onPrepareOptionsMenu show the ok action in delete mode.
     */
    protected void switchActivityType(int theType) {
        activityType = theType;
        invalidateOptionsMenu();

        // Animation
        mListView.setItemAnimator(new SlideInOutLeftItemAnimator(mListView));
        sumLayout.setVisibility(View.GONE);

        /*
            Rebuild the list
         */
        items.clear();
        // Each delete session starts with no pending removals.
        removedItems.clear();
        // Clearing this keeps a bottom load from paging an old search.
        searchMode2 = false;

        for (ApprovalListItem item : selectedItems) {
            items.add(new AssociateItemWrapper(item, true));
        }

        if (items.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        }

        // A fresh adapter is installed, and the animation's start listener then notifies it to
        // draw the new rows.
        mListView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(new AssociateListAdapter()));
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.associate_delete);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mListView.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mListView.startAnimation(animation);
    }

    /**
     * A plain list page is a query with empty search text.
     */
    protected List<ApprovalListItem> loadApprovals(int offset, int size) {
        return queryApprovals("", offset, size);
    }

    /**
     * Runs synchronously, so it is only called from background tasks. Filter mode POSTs the
     * filterTypes as relatedIds, and other modes GET the search endpoint with the text. A status
     * of "0" means the array is parsed, and JSON errors skip just that row. Any other status shows
     * the server message and yields an empty list.
     */
    protected List<ApprovalListItem> queryApprovals(String query, int offset, int size) {
        HashMap<String, String> params = new HashMap<>();
        ResponseParaseUtils.JsonResult jsonResult;
        // The query argument is not used in this branch; only offset and limit go into the
        // parameters.
        if (activityType == ACTIVITY_TYPE_FILTER) {
            params.put("offset", String.valueOf(offset));
            params.put("limit", String.valueOf(size));

            JSONObject idsObj = new JSONObject();
            JSONArray ids = new JSONArray();
            for (String id : filterTypes) {
                ids.put(id);
            }
            JsonHelp.putObject(idsObj, "relatedIds", ids);
            Response result = PelvaraRestClient.postSync(this, "approval/access/relatedList", params,
                    idsObj.toString());

            jsonResult = ResponseParaseUtils.parseResponse(result);
        } else {
            params.put("query", query);
            params.put("type", String.valueOf(7));
            params.put("approvalStatus", "4,8,9");
            params.put("offset", String.valueOf(offset));
            params.put("limit", String.valueOf(size));

            Response result = PelvaraRestClient.getSync(this, "search/type", params);

            jsonResult = ResponseParaseUtils.parseResponse(result);
        }

        List<ApprovalListItem> list = new ArrayList<>();
        // A status of "0" is treated as success, with rows under "items" in filter mode and
        // "elements" otherwise.
        if ("0".equals(jsonResult.status)) {
            JSONArray array;
            if (activityType == ACTIVITY_TYPE_FILTER) {
                array = JsonHelp.getJSONArray(jsonResult.jsonObject, "items");
            } else {
                array = JsonHelp.getJSONArray(jsonResult.jsonObject, "elements");
            }

            for (int index = 0; index < array.length(); index++) {
                try {
                    ApprovalListItem item = parseApprovalItem(array.getJSONObject(index));
                    list.add(item);
                } catch (JSONException ex) {
                    PelvaraLog.error(ApprovalAssociateSelectActivity.class, ex.getMessage());
                }
            }
        } else {
            App.showToast(jsonResult.message);
        }

        return list;
    }

    /**
     * Maps either of two JSON row shapes onto one ApprovalListItem. The filter endpoint gives id,
     * status, number, update time, ownerInfo and a full meta object. The search endpoint gives
     * approvalDbId, approvalStatus, createAt and createByInfo, and only its brief is kept in a new
     * Meta.
     */
    private ApprovalListItem parseApprovalItem(JSONObject object) {
        ApprovalListItem item = new ApprovalListItem();
        item.setTitle(JsonHelp.getString(object, "title"));
        item.setType(JsonHelp.getString(object, "type"));
        item.setListType(5);

        if (activityType == ACTIVITY_TYPE_FILTER) {
            item.setId(JsonHelp.getString(object, "id"));
            item.setStatus(JsonHelp.getInt(object, "status"));
            item.setNumber(JsonHelp.getString(object, "number"));
            item.setLastUpdateTime(JsonHelp.getLong(object, "lastUpdateTime"));
            // The owner object is turned back into a JSON string so that Convert.fromJson can map
            // it onto UserMeta.
            String ownerInfo = JsonHelp.getJSONObject(object, "ownerInfo").toString();
            UserMeta userMeta = Convert.fromJson(ownerInfo, UserMeta.class);
            item.setOwnerInfo(userMeta);
            item.meta = Convert.fromJson(JsonHelp.getJSONObject(object, "meta").toString(), Meta.class);
        } else {
            item.setId(JsonHelp.getString(object, "approvalDbId"));
            item.setStatus(JsonHelp.getInt(object, "approvalStatus"));
            item.setLastUpdateTime(JsonHelp.getLong(object, "createAt"));
            String ownerInfo = JsonHelp.getJSONObject(object, "createByInfo").toString();
            UserMeta userMeta = Convert.fromJson(ownerInfo, UserMeta.class);
            item.setOwnerInfo(userMeta);

            String brief = JsonHelp.getString(object, "brief");
            Meta meta = new Meta();
            meta.setBrief(brief);
            item.meta = meta;
        }

        return item;
    }

    /**
     * Collapsing the search action restores the plain fetched list through rebuildList without
     * animation.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.approval_associate_list_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                rebuildList(false); // No animation
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
        });

        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // The search text field is styled through the SearchView's inner view.
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setTextColor(Color.WHITE); // search text color
        searchAutoComplete.setHint("搜索审批表单");
        searchView.setOnQueryTextListener(queryListener);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Search is shown only in select mode. Ok is shown in multi-select mode and in delete mode,
     * and every other item keeps the visibility the menu resource gives it.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (ACTIVITY_TYPE_SELECT == activityType) {
            menu.findItem(R.id.action_search).setVisible(true);

            if (!singleCheck)
                menu.findItem(R.id.ok).setVisible(true);
        } else if (ACTIVITY_TYPE_DELETE == activityType) {
            menu.findItem(R.id.ok).setVisible(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ok does nothing here in filter or detail mode.
        if (item.getItemId() == R.id.ok) {
            if (ACTIVITY_TYPE_DELETE == activityType) {
                // Returns to the type the screen was opened with, e.g. select.
                activityType = getIntent().getIntExtra(INTENT_ACTIVITY_TYPE, ACTIVITY_TYPE_SELECT);
                // Pending removals are applied only here; pressing back in delete mode discards
                // them.
                selectedItems.removeAll(removedItems);
                // The list is rebuilt from loadedItems, so deleted rows reappear unchecked.
                rebuildList(true); // Animation

                invalidateOptionsMenu();
            } else if (ACTIVITY_TYPE_SELECT == activityType) {
                // Posts the selection converted back into associate data, then closes the screen.
                ApprovalAssociateType bean = new ApprovalAssociateType();
                bean.setDataList(ApprovalListItem.convertAssociate(selectedItems));

                AssociateEvent event = new AssociateEvent(bean);
                EventBus.getDefault().post(event);
                PelvaraLog.debug(getClass(), String.format(Locale.getDefault(), "select %d data", selectedItems.size()));
                finish();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (ACTIVITY_TYPE_SELECT == activityType || ACTIVITY_TYPE_FILTER == activityType) {
            // Quit Activity
            finish();
        } else if (ACTIVITY_TYPE_DELETE == activityType) {
            // Restore change
            activityType = getIntent().getIntExtra(INTENT_ACTIVITY_TYPE, ACTIVITY_TYPE_SELECT);
            rebuildList(true); // Animation

            invalidateOptionsMenu();
        } else if (ACTIVITY_TYPE_DETAIL == activityType) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onLoad() {
        if (activityType == ACTIVITY_TYPE_SELECT || activityType == ACTIVITY_TYPE_FILTER) {
            if (searchMode2) {
                loadMoreSearchResults(); // Search load
            } else {
                loadMoreList(); // List load
            }
        }

        if (activityType == ACTIVITY_TYPE_DETAIL) {
            App.showToast("暂无更多~");
            swipeRefreshView.setState(2);
        }
    }

    @Override
    public void onRefresh() {
        // Only stops the refresh indicator; nothing is reloaded.
        swipeRefreshView.setRefreshing(false);
    }

    private void updateSelectionSummary() {
        // Shows the bar unless singleCheck is set, then writes the current selection count into
        // it.
        if (sumLayout.getVisibility() == View.GONE && !singleCheck) {
            sumLayout.setVisibility(View.VISIBLE);
        }

        sumSelect.setText(String.format(Locale.getDefault(), "已经选择%d个审批表单", selectedItems.size()));
    }

    /**
     * Appends the next search page, keeping each row's checked state. An empty page reports the
     * end instead.
     */
    private void loadMoreSearchResults() {
        Task.callInBackground(new Callable<List<ApprovalListItem>>() {
            @Override
            public List<ApprovalListItem> call() throws Exception {
                return queryApprovals(query, searchOffset, 25);
            }
        }).continueWith(new Continuation<List<ApprovalListItem>, Void>() {
            @Override
            public Void then(Task<List<ApprovalListItem>> task) {
                List<ApprovalListItem> result = task.getResult();
                if (result != null) {
                    if (result.isEmpty()) {
                        App.showToast("暂无更多~");
                        swipeRefreshView.setState(2);
                    } else {
                        // The offset accumulates, e.g. 25 then 50 after two full pages.
                        searchOffset += result.size();
                        swipeRefreshView.setState(1);

                        for (ApprovalListItem item : result) {
                            boolean checked = selectedItems.contains(item);
                            AssociateItemWrapper wrapper = new AssociateItemWrapper(item, checked);
                            items.add(wrapper);
                        }

                        if (mListView.getAdapter() != null) {
                            mListView.getAdapter().notifyDataSetChanged();
                        }
                    }
                } else {
                    App.showToast("暂无更多~");
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Fetches the next plain-list page at pageOffset and appends it to both items and loadedItems.
     */
    private void loadMoreList() {
        Task.callInBackground(new Callable<List<AssociateItemWrapper>>() {
            @Override
            public List<AssociateItemWrapper> call() throws Exception {
                List<AssociateItemWrapper> result = new ArrayList<>();
                List<ApprovalListItem> loadedMoreItems = loadApprovals(pageOffset, 25);

                if (loadedMoreItems != null) {
                    for (ApprovalListItem item : loadedMoreItems) {
                        boolean checked = selectedItems.contains(item);
                        result.add(new AssociateItemWrapper(item, checked));
                    }
                }

                return result;
            }
        }).continueWith(new Continuation<List<AssociateItemWrapper>, Void>() {
            @Override
            public Void then(Task<List<AssociateItemWrapper>> task) {
                if (task.getResult() == null || task.getResult().isEmpty()) {
                    App.showToast("暂无更多~");
                    swipeRefreshView.setState(2);
                } else {
                    swipeRefreshView.setState(1);
                    for (AssociateItemWrapper wrapper : task.getResult()) {
                        // Keeping loadedItems complete lets rebuildList restore every page fetched
                        // so far.
                        loadedItems.add(wrapper.approval);
                    }
                    items.addAll(task.getResult());
                    mListView.getAdapter().notifyDataSetChanged();
                    // The offset is taken from the row count, e.g. 25 plus 25 gives 50.
                    pageOffset = items.size();
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Restores the fetched list with the current selection, leaves search mode and installs a new
     * adapter. With animation on, the rows are drawn when the animation starts; otherwise they are
     * drawn at once. The summary is refreshed last.
     */
    protected void rebuildList(boolean animation) {
        items.clear();
        // The empty view is hidden first and shown again only if no rows result.
        emptyView.setVisibility(View.GONE);
        searchMode2 = false;

        for (ApprovalListItem item : loadedItems) {
            boolean checked = selectedItems.contains(item);
            AssociateItemWrapper wrapper = new AssociateItemWrapper(item, checked);
            items.add(wrapper);
        }

        if (items.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        }

        mListView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(new AssociateListAdapter()));

        if (animation) {
            Animation animation2 = AnimationUtils.loadAnimation(context, R.anim.associate_select);
            animation2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mListView.getAdapter().notifyDataSetChanged();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mListView.startAnimation(animation2);
        } else {
            mListView.getAdapter().notifyDataSetChanged();
        }

        updateSelectionSummary();
    }

    /**
     * Builds and binds one row layout per item, reading the activity's items and mode directly.
     */
    protected class AssociateListAdapter extends BaseRecyclerAdapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ApprovalAssociateViewHolder) holder, position);
        }

        public ApprovalAssociateViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View root = inflater.inflate(R.layout.associate_approval_item_layout, parent, false);

            // The inner row area loses its own background drawable.
            View clickableHead = root.findViewById(R.id.list_item_main);
            if (clickableHead != null) {
                clickableHead.setBackgroundDrawable(null);
            }

            ApprovalAssociateViewHolder holder = new ApprovalAssociateViewHolder(root);
            return holder;
        }

        public void bindItem(ApprovalAssociateViewHolder holder, int position) {
            // Bails out early when the row has no wrapper or no approval.
            AssociateItemWrapper wrapper = items.get(position);

            if (wrapper == null) {
                return;
            }

            final ApprovalListItem approval = wrapper.approval;

            if (approval == null) {
                return;
            }

            holder.title.setText(approval.title);

            String id = approval.id;
            // A missing approver gives an empty id before it is checked against the current
            // account.
            String userId = approval.approverInfo == null ? "" : approval.approverInfo.id;
            boolean imApprover = Account.getInstance().isCurrentUserId(userId);
            int listStatus = 0;

            ApprovalListStatusUtil.bindListItem(approval, holder.itemView,
                    holder.dateCreate, holder.dateUpdate, holder.title, holder.avatar, holder.ownerName, holder.department, holder.brief);
            // The final argument is true only in detail mode.
            ApprovalListStatusUtil.applyStatus(context, approval,
                    holder.statusText, holder.statusBg, id, approval.status, listStatus, imApprover,
                    approval.approverInfo, approval.approvalListInfo, activityType == ACTIVITY_TYPE_DETAIL);

            // In delete mode the checkbox becomes a delete button. A tap removes the row from
            // items and records it in removedItems, leaving selectedItems alone until ok.
            if (ACTIVITY_TYPE_DELETE == activityType) {
                holder.checkBox.setButtonDrawable(R.drawable.time_item_del_icon);
                holder.checkBox.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        items.remove(wrapper);
                        removedItems.add(approval);

                        if (items.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                        }

                        if (mListView.getAdapter() != null) {
                            // The removal is notified at the holder's position, and then the
                            // following range is notified as changed so the rows below rebind.
                            mListView.getAdapter().notifyItemRemoved(holder.getAdapterPosition());
                            mListView.getAdapter().notifyItemRangeChanged(holder.getAdapterPosition(), getItemCount()); // shift data
                        }
                    }
                });
            } else if (ACTIVITY_TYPE_SELECT == activityType || ACTIVITY_TYPE_FILTER == activityType) {
                // This mode uses the checkbox only when the row layout provides one.
                if (holder.checkBox != null) {
                    holder.checkBox.setButtonDrawable(R.drawable.checkbox_selector);
                    holder.checkBox.setChecked(wrapper.checked);
                    holder.checkBox.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            if (v instanceof CheckBox) {
                                boolean checked = ((CheckBox) v).isChecked();

                                // Single check: every wrapper is cleared and the selection becomes
                                // just this item, or loses it when unchecked. An NcAssociateEvent
                                // with elementId and the selection is posted, and the screen
                                // finishes at once.
                                if (singleCheck) {
                                    for (AssociateItemWrapper item : items) {
                                        item.checked = false;
                                    }
                                    wrapper.checked = checked;
                                    if (checked) {
                                        selectedItems.clear();
                                        selectedItems.add(approval);
                                    } else {
                                        selectedItems.remove(approval);
                                    }
                                    int position = items.indexOf(wrapper);
                                    HeaderAndFooterRecyclerViewAdapter adapter = (HeaderAndFooterRecyclerViewAdapter) mListView.getAdapter();
                                    if (position != -1 && adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }

                                    NcAssociateEvent event = new NcAssociateEvent();
                                    event.setKeyword(elementId);
                                    event.setItems(selectedItems);
                                    EventBus.getDefault().post(event);

                                    finish();
                                } else {
                                    // Multi select: toggles membership in selectedItems and
                                    // refreshes the count.
                                    wrapper.checked = checked;

                                    if (checked) {
                                        selectedItems.add(approval);
                                    } else {
                                        selectedItems.remove(approval);
                                    }

                                    updateSelectionSummary();
                                }
                            }
                        }
                    });
                }
            } else if (ACTIVITY_TYPE_DETAIL == activityType) {
                // Detail rows are read-only, so the checkbox is hidden.
                holder.checkBox.setVisibility(View.GONE);
            }

            if (holder.rootView != null) {
                // Tapping a row opens its detail screen. Rows of type "reimburse" use the
                // reimbursement detail screen.
                holder.rootView.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        if ("reimburse".equals(approval.type)) {
                            ReimburseDetailActivity.navReimburseDetailActivity(context, approval.id, approval.type);
                        } else {
                            ApprovalDetailActivity.navApprovalDetailActivity(context, approval.id, approval.type);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // The count follows items, so the list changes in step with every rebuild or removal.
            return items.size();
        }

    }

    /**
     * Looks up the row's text, avatar and status views once when the holder is built. The root
     * view and the checkbox come from the overrides.
     */
    static class ApprovalAssociateViewHolder extends AssociateListAdapterViewHolder {
        public TextView title;
        public SimpleDraweeView avatar;
        public TextView ownerName, department, brief;
        public TextView dateUpdate, dateCreate;
        public TextView statusText;
        public ImageView statusBg;

        public ApprovalAssociateViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            ownerName = (TextView) itemView.findViewById(R.id.ownerName);
            dateUpdate = (TextView) itemView.findViewById(R.id.date_update);
            dateCreate = (TextView) itemView.findViewById(R.id.date_create);
            statusText = (TextView) itemView.findViewById(R.id.status_text);
            department = (TextView) itemView.findViewById(R.id.user_department);
            brief = (TextView) itemView.findViewById(R.id.approval_brief);
            statusBg = (ImageView) itemView.findViewById(R.id.status_bg);
        }

        @Override
        protected View getRootView() {
            return itemView.findViewById(R.id.root);
        }

        @Override
        protected CheckBox getCheckBox() {
            return (CheckBox) itemView.findViewById(R.id.check);
        }
    }

    /**
     * getRootView and getCheckBox are called inside this constructor, before subclass fields are
     * assigned, so overrides may only use itemView.
     */
    public static abstract class AssociateListAdapterViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public CheckBox checkBox;

        public AssociateListAdapterViewHolder(View itemView) {
            super(itemView);
            rootView = getRootView();
            checkBox = getCheckBox();
        }

        protected abstract View getRootView();

        protected abstract CheckBox getCheckBox();
    }

    /**
     * Pairs an item with its checked state for one build of the list. Wrappers are rebuilt on each
     * rebuild, while selectedItems is the state that lasts.
     */
    protected class AssociateItemWrapper {
        public ApprovalListItem approval;
        public boolean checked;

        public AssociateItemWrapper(ApprovalListItem approval, boolean checked) {
            this.approval = approval;
            this.checked = checked;
        }
    }
}
