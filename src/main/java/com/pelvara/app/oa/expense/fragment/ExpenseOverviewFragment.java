/*
 * Shows a paged list of per-project expense summaries with pull-to-refresh and load-more, a sort
 * dropdown, a filter dropdown and a bottom bar with the total used amount and total budget.
 * onCreateView wires the views, then starts the project first-level category request and the first
 * page load. Each popup is built only when it is first opened, and its callback changes sortType
 * or filters and reloads from offset 0. loadData turns filters and sortType into a JSON body and
 * posts it. On success it updates the adapter, loadedCount, footer state, empty view and totals,
 * and one error code switches the screen to an empty state instead.
 */
package com.pelvara.app.oa.expense.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.expense.ExpenseMainActivity;
import com.pelvara.app.oa.expense.adapter.ExpenseOverviewAdapter;
import com.pelvara.app.oa.expense.model.ExpenseOverviewListModel;
import com.pelvara.app.oa.projects.contract.dialog.ProjectManageSearchPop;
import com.pelvara.app.oa.projects.dialog.ProjectListPopupWindow;
import com.pelvara.app.oa.projects.model.DictModel;
import com.pelvara.app.oa.projects.model.MutiSelectModel;
import com.pelvara.app.oa.projects.model.ProjectFilter;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpenseOverviewFragment extends BaseFragment {
    private EmptyView emptyView;
    private CustomSwipeRefreshView refreshView;
    private RelativeLayout bottomTotalLayout;
    private ExpenseOverviewAdapter adapter;
    /**
     * Count of items received so far. It is used as the offset for the next load-more and is reset
     * to the first page's size on refresh.
     */
    private int loadedCount;
    private TextView totalAmountView;
    private TextView totalBudgetView;

    /**
     * Shown while either popup is open and hidden again by each popup's dismiss listener.
     */
    private View coverLayout;

    private View queryLayout; // 筛选和排序的区域
    private TextView sortText; // 排序
    private TextView filterText; // 筛选
    private ProjectListPopupWindow sortPopup; // 排序弹出框
    private ProjectManageSearchPop filterPopup; // 筛选弹出框
    /**
     * Filled asynchronously by requestFirstTypes. initFilters reads it when the filter popup is
     * built, so if the request has not returned yet, the type filter offers only "全部" and "其他".
     */
    private ArrayList<DictModel> firstTypes = new ArrayList<>();//项目一级分类

    /**
     * Replaced wholesale by the list the filter popup returns. loadData reads every entry on each
     * request.
     */
    private List<ProjectFilter> filters = new ArrayList<>();
    private int sortType = 0;// 0：开始时间从大到小排序 1：开始时间从小到大排序 2：截止时间从大到小排序 3：截止时间从小到大排序

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_expense_overview, container, false);

        emptyView = (EmptyView) view.findViewById(R.id.empty_view);

        refreshView = (CustomSwipeRefreshView) view.findViewById(R.id.swipe_layout);

        bottomTotalLayout = (RelativeLayout) view.findViewById(R.id.bottom_total);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        adapter = new ExpenseOverviewAdapter(getActivity());
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Pull-to-refresh reloads from offset 0 and replaces the adapter's data, while load-more
        // appends from loadedCount.
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }
        });
        refreshView.setOnLoadListener(new CustomSwipeRefreshView.OnLoadListener() {
            @Override
            public void onLoad() {
                loadData(false);
            }
        });

        totalAmountView = (TextView) view.findViewById(R.id.tv_total_amount);
        totalBudgetView = (TextView) view.findViewById(R.id.tv_total_budget);
        coverLayout = view.findViewById(R.id.cover_layout);
        bottomTotalLayout.setOnClickListener(new OnSingleClickListener() {
                                                 @Override
                                                 public void onSingleClick(View v) {
                                                     // The click only opens the detail list when the host
                                                     // is ExpenseMainActivity; in any other host it does
                                                     // nothing.
                                                     if(getActivity() instanceof ExpenseMainActivity){
                                                         ((ExpenseMainActivity)getActivity()).showDetailList();
                                                     }
                                                 }
                                             }
        );

        queryLayout = view.findViewById(R.id.layout_query);
        view.findViewById(R.id.btn_sort).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                showSortPopup();
            }
        });
        view.findViewById(R.id.btn_filter).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                showFilterPopup();
            }
        });
        sortText = (TextView) view.findViewById(R.id.tv_sort);
        filterText = (TextView) view.findViewById(R.id.tv_filter);

        // Both requests run concurrently, so the first page may arrive before the category list.
        requestFirstTypes();
        loadData(true);
        // The empty view stays visible until the first successful response sets it from
        // loadedCount.
        emptyView.setVisibility(View.VISIBLE);
        return view;
    }

    private void showFilterPopup() {
        // The popup is created on first use and reused afterwards, keeping the user's chosen
        // filters between openings.
        if (filterPopup == null) {
            initFilterPopup();
        }
        filterPopup.showAsDropDown(queryLayout);
        // The cover and the highlighted button are reverted by the popup's dismiss listener.
        coverLayout.setVisibility(View.VISIBLE);
        updateSortFilterStyle(R.id.btn_filter);
    }

    private void initFilterPopup() {
        // Rebuilds the default filter list before the popup is constructed, so the popup starts
        // from these defaults.
        initFilters();
        if (filterPopup == null) {
            filterPopup = new ProjectManageSearchPop((BaseActivity) getActivity(), filters,
                    new Callback<List<ProjectFilter>>() {
                        @Override
                        public void onResult(List<ProjectFilter> filter) {
                            // The returned list replaces the current filters and the list is
                            // reloaded from the first page.
                            filters = filter;
                            loadData(true);
                        }
                    });
            filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    coverLayout.setVisibility(View.GONE);
                    updateSortFilterStyle(0);
                }
            });
            filterPopup.setOkBackground(getResources().getDrawable(R.drawable.project_btn_selector_blue));
        } else {
            filterPopup.setFilters(filters);
        }
    }

    /**
     * Resets filters to three entries: a project type choice, then one filter for project name or
     * number and one for project manager or member.
     */
    public void initFilters() {
        filters.clear();
        ProjectFilter typeFilter = new ProjectFilter();
        typeFilter.keyName = "type";
        typeFilter.title = "项目类型";
        typeFilter.formatType = 4;
        typeFilter.fieldType = 1;
        // The extra two slots hold the "全部" and "其他" entries. For example, with two categories the
        // list has four items: -1, the two category ids, then 0.
        ArrayList<MutiSelectModel> allItems = new ArrayList<>(firstTypes.size() + 2);
        allItems.add(new MutiSelectModel("-1", "全部"));
        for (int i = 0; i < firstTypes.size(); i++) {
            allItems.add(new MutiSelectModel(String.valueOf(firstTypes.get(i).id), firstTypes.get(i).name));
        }
        allItems.add(new MutiSelectModel("0", "其他"));
        typeFilter.setAllItems(allItems);
        // Preselects only "全部". subList returns a view backed by allItems rather than a separate
        // list.
        typeFilter.setSelectedItems(allItems.subList(0, 1));
        filters.add(typeFilter);

        // loadData decides how this filter and the next are sent from their formatType and value.
        filters.add(new ProjectFilter(null, 1, 1, "项目名称或编号", "queryStr", null));

        filters.add(new ProjectFilter(null, 6, 1, "项目负责人或成员", "managerIds", null));

    }

    private void showSortPopup() {
        if (sortPopup == null) {
            initSortPopup();
        }
        sortPopup.showAsDropDown(queryLayout);
        coverLayout.setVisibility(View.VISIBLE);
        updateSortFilterStyle(R.id.btn_sort);
    }

    private void initSortPopup() {
        if (sortPopup == null) {
            // The ids 0 to 3 of these items are the same codes that sortType holds and loadData
            // sends as "sort".
            ArrayList<DictModel> items = new ArrayList<>(5);
            DictModel dictModel = new DictModel();
            dictModel.id = 0L;
            dictModel.name = "开始时间倒序";
            items.add(dictModel);
            dictModel = new DictModel();
            dictModel.id = 1L;
            dictModel.name = "开始时间升序";
            items.add(dictModel);
            dictModel = new DictModel();
            dictModel.id = 2L;
            dictModel.name = "结束时间倒序";
            items.add(dictModel);
            dictModel = new DictModel();
            dictModel.id = 3L;
            dictModel.name = "结束时间升序";
            items.add(dictModel);

            sortPopup = new ProjectListPopupWindow((BaseActivity) getActivity(), items,
                    R.drawable.icon_single_select_item_blue, new Callback<DictModel>() {
                @Override
                public void onResult(DictModel item) {
                    // Dismissing first fires the dismiss listener, which hides the cover and
                    // resets the button styles.
                    sortPopup.dismiss();
                    // Picking the current order again does nothing, so no request is repeated.
                    if (sortType != item.id) {
                        sortType = (int) item.id;
                        loadData(true);
                    }
                }
            });
            sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    coverLayout.setVisibility(View.GONE);
                    updateSortFilterStyle(0);
                }
            });
            // Marks id 0 as selected, matching the initial sortType of 0.
            sortPopup.setSelectedModel(items.get(0));
        }
    }

    private void requestFirstTypes() {
        // Tagged with the fragment and cached under the path. With REQUEST_FAILED_READ_CACHE, a
        // failed request falls back to the cached category list.
        PelvaraRestClient.getRequest("project/projects/query/firstType")
                .setTag(this).setCacheKey("project/projects/query/firstType").setCacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .enqueue(new WbgResponseCallback<WbgResponse<List<DictModel>>>() {
                    @Override
                    public void onSuccess(WbgResponse<List<DictModel>> response) {
                        // Replaces rather than appends, so a repeated response does not duplicate
                        // categories.
                        firstTypes.clear();
                        firstTypes.addAll(response.data);
                    }
                });
    }

    /**
     * Highlights the button whose id is passed with the blue icon and colour. Any other value,
     * such as the 0 passed by both dismiss listeners, turns both buttons gray.
     */
    private void updateSortFilterStyle(int btnId) {
        Drawable drawable = getResources().getDrawable(btnId == R.id.btn_sort ?
                R.drawable.icon_sort_blue_enable : R.drawable.icon_sort_gray);
        // setCompoundDrawables needs explicit bounds: the sort icon is 8 by 12 dp and the filter
        // icon 12 by 12 dp.
        drawable.setBounds(0, 0, Utils.dpToPx(8.0F), Utils.dpToPx(12.0F));
        sortText.setCompoundDrawables(drawable, null, null, null);
        sortText.setTextColor(getResources().getColor(btnId == R.id.btn_sort ? R.color.color_289BF0 : R.color.color_666666));
        drawable = getResources().getDrawable(btnId == R.id.btn_filter ?
                R.drawable.icon_project_fillter_blue : R.drawable.icon_project_filter);
        drawable.setBounds(0, 0, Utils.dpToPx(12.0F), Utils.dpToPx(12.0F));
        filterText.setCompoundDrawables(drawable, null, null, null);
        filterText.setTextColor(getResources().getColor(btnId == R.id.btn_filter ? R.color.color_289BF0 : R.color.color_666666));

    }

    private void loadData(final boolean isRefresh) {
        // Shown for both refresh and load-more, and hidden in onFinish.
        refreshView.showLoading();
        JSONObject params = new JSONObject();
        try {
            params.put("limit", 20);
            // After two full pages loadedCount is 40, so load-more asks for limit 20 at offset 40.
            // A refresh always asks from 0.
            params.put("offset", isRefresh ? 0 : loadedCount);
            for (ProjectFilter filter : filters) {
                // Filters with an empty value are left out of the body entirely.
                if (!TextUtils.isEmpty(filter.value)) {
                    // Checked in order: formatType 1 sends the raw value, then the "type" filter
                    // sends the id of its first selected item, for example "-1" for "全部".
                    if (filter.formatType == 1) {
                        params.put(filter.keyName, filter.value);
                    } else if ("type".equals(filter.keyName) && !filter.selectedItems.isEmpty()) {
                        params.put(filter.keyName, filter.selectedItems.get(0).getId());
                    } else if (filter.formatType == 6) {
                        // A comma-separated value such as "12,34" becomes the JSON array
                        // ["12","34"].
                        String[] values = filter.value.split(",");
                        JSONArray jsonArray = new JSONArray();
                        for (String s : values) {
                            jsonArray.put(s);
                        }
                        params.put(filter.keyName, jsonArray);
                    }
                }
            }
            params.put("sort", sortType);
            // Every request sends status 0, whatever filters are set.
            params.put("status", 0);
        } catch (JSONException e) {
            // A JSON failure is only printed, and the request still goes out with whatever keys
            // were added before it.
            e.printStackTrace();
        }
        PelvaraRestClient.postRequest("expense/detailed/project/expense/list")
                .setJsonBody(params.toString())
                .enqueue(new WbgResponseCallback<WbgResponse<ExpenseOverviewListModel>>() {

                    @Override
                    public void onFinish() {
                        refreshView.dissmissLoading();
                    }

                    @Override
                    public void onSuccess(WbgResponse<ExpenseOverviewListModel> response) {
                        if(response.data != null){
                            if(isRefresh){
                                // A refresh restarts the count at this page's size, while
                                // load-more adds to it.
                                loadedCount = response.data.items.size();
                            }
                            else{
                                loadedCount += response.data.items.size();
                            }
                            // The isRefresh flag tells the adapter whether to replace its data or
                            // append to it.
                            adapter.setData(response.data.items, isRefresh);
                        }

                        // State 2 is set only when data is present and its item list is null or
                        // empty. Null data or a non-empty page gives state 1.
                        if (response.data != null && CollectionUtils.isNullOrEmpty(response.data.items)) {
                            refreshView.setState(2);
                        } else {
                            refreshView.setState(1);
                        }
                        // Uses the running count rather than this page, so an empty load-more page
                        // after earlier results keeps the list visible.
                        emptyView.setVisibility(loadedCount == 0 ? View.VISIBLE : View.GONE);

                        // Restores the query bar and totals that a 40017 error hides.
                        queryLayout.setVisibility(View.VISIBLE);
                        bottomTotalLayout.setVisibility(View.VISIBLE);
                        if(response.data != null){
                            String totalAmountUse = response.data.totalAmountUse;
                            String totalBudgetMoney = response.data.totalBudgetMoney;

                            // An empty value or the literal string "null" is treated as "0" before
                            // it is converted to BigDecimal and formatted.
                            totalAmountView.setText(StringUtils.formatMoney(new BigDecimal(TextUtils.isEmpty(totalAmountUse) || TextUtils.equals("null", totalAmountUse)? "0" : totalAmountUse),false));
                            totalBudgetView.setText(StringUtils.formatMoney(new BigDecimal(TextUtils.isEmpty(totalBudgetMoney) || TextUtils.equals("null", totalBudgetMoney) ? "0" : totalBudgetMoney),false));
                        }
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        // For error code 40017, the query bar and totals are hidden and the empty
                        // view shows the server message with its own image. Any other error only
                        // shows a toast.
                        if("40017".equals(errorCode)){
                            queryLayout.setVisibility(View.GONE);
                            bottomTotalLayout.setVisibility(View.GONE);
                            emptyView.setTitle(errorMessage);
                            emptyView.setMessage("");
                            emptyView.setImage(R.drawable.empty_no_permission_expense);
                        }
                        else{
                            App.showToast(errorMessage);
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the filter popup only once it exists and the result is
        // RESULT_OK.
        if (filterPopup != null && resultCode == Activity.RESULT_OK) {
            filterPopup.onActivityResult(requestCode, data);
        }
    }

}
