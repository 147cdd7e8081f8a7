/*
 * Shows a paged list of expense detail records posted from "expense/detailed/list", with a sort
 * popup and a filter popup above it and count and money totals below. onCreate reads the optional
 * project id, title, expense type id and hidden-top flag from the arguments, and onCreateView
 * wires the list, pull-to-refresh and load-more, then starts the expense type load and the first
 * page load. A sort choice sets sortType. A filter result is turned by buildFilterParams into a
 * JSON object that loadData uses as the base of every request. Expense types, loaded
 * asynchronously, feed the filter tree that initFilters builds when the filter popup is first
 * created.
 */
package com.pelvara.app.oa.expense.fragment;

import android.app.Activity;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.OnSimpleIdNameEvent;
import com.pelvara.app.oa.approval.model.IdName;
import com.pelvara.app.oa.expense.adapter.ExpenseDetailListAdapter;
import com.pelvara.app.oa.expense.dialog.ExpenseDetailSearchPop;
import com.pelvara.app.oa.expense.model.ExpenseDetailBean;
import com.pelvara.app.oa.expense.model.ExpenseDetailListModel;
import com.pelvara.app.oa.expense.model.ExpenseTypeList;
import com.pelvara.app.oa.expense.model.ExpenseTypeView;
import com.pelvara.app.oa.expense.model.IdNameTypeSubject;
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
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function: 费用
 * Desc: 费用明细列表
 */

public class ExpenseDetailListFragment extends BaseFragment {
    private EmptyView emptyView;
    private LinearLayout totalMoneyLayout;
    private CustomSwipeRefreshView swipeLayout;
    private ExpenseDetailListAdapter adapter;
    private View queryLayout;
    private TextView sortText;
    private TextView filterText;
    private TextView totalNumText;
    private TextView totalMoneyText;
    private ProjectListPopupWindow sortPop;
    private ExpenseDetailSearchPop searchPop;
    private View coverLayout;
    /**
     * Filter definitions shared with the search popup; the popup callback replaces this list with
     * the edited one, and buildFilterParams reads it.
     */
    private List<ProjectFilter> filters = new ArrayList<>();
    /**
     * Rows received since the last refresh; it is the offset for the next load-more request.
     */
    private int loadedCount;
    /**
     * Sort code 0 to 3, matching the ids of the sort popup entries and sent as "sort".
     */
    private int sortType = 0;
    /**
     * Stays null until the first filter result, so requests start from an empty JSON object.
     */
    private JSONObject filterParams;
    private String projectId;
    private String title;
    private String expenseTypeId;
    private boolean hiddenTop;
    /**
     * Filled by loadExpenseTypes and read only by initFilters to build the expense type tree.
     */
    private ArrayList<ExpenseTypeView> expenseTypes = new ArrayList<>();

    /**
     * Without arguments every field stays null or false, so requests carry no fixed project or
     * expense type and the query bar is shown.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            projectId = bundle.getString("project_id");
            title = bundle.getString("title");
            expenseTypeId = bundle.getString("expense_type_id");
            hiddenTop = bundle.getBoolean("isHiddenTop", false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.fragment_expense_detail_list, container, false);

        emptyView = (EmptyView) layoutView.findViewById(R.id.empty_view);
        totalMoneyLayout = (LinearLayout) layoutView.findViewById(R.id.llTotalMoney);
        swipeLayout = (CustomSwipeRefreshView) layoutView.findViewById(R.id.swipe_layout);
        totalNumText = (TextView) layoutView.findViewById(R.id.tvTotalNum);
        totalMoneyText = (TextView) layoutView.findViewById(R.id.tvTotalMoney);
        RecyclerView recyclerView = (RecyclerView) layoutView.findViewById(R.id.recycler_view);
        adapter = new ExpenseDetailListAdapter(getActivity());
        // The recycler gets the header/footer wrapper, while data goes into the inner adapter
        // through setData.
        HeaderAndFooterRecyclerViewAdapter headerAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(headerAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Pull-to-refresh reloads from offset 0 and replaces the list.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                             @Override
                                             public void onRefresh() {
                                                 loadData(true);
                                             }
                                         }
        );

        //底部视图监听
        swipeLayout.setOnLoadListener(new CustomSwipeRefreshView.OnLoadListener() {
            @Override
            public void onLoad() {
                loadData(false);
            }
        });

        coverLayout = layoutView.findViewById(R.id.cover_layout);
        queryLayout = layoutView.findViewById(R.id.layout_query);
        // hiddenTop hides the sort and filter bar here and again after every successful load.
        queryLayout.setVisibility(hiddenTop ? View.GONE : View.VISIBLE);
        layoutView.findViewById(R.id.btn_sort).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                showSortPop();
            }
        });
        layoutView.findViewById(R.id.btn_filter).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                showSearchPop();
            }
        });
        sortText = (TextView) layoutView.findViewById(R.id.tv_sort);
        filterText = (TextView) layoutView.findViewById(R.id.tv_filter);

        // Both loads are asynchronous and unordered; the filter tree only includes types that
        // arrived before the filter popup was first built.
        loadExpenseTypes();
        loadData(true);

        // The empty view starts visible, and the first successful response decides whether it
        // stays.
        emptyView.setVisibility(View.VISIBLE);
        return layoutView;
    }

    /**
     * Builds the popup on first use, then shows it under the query bar with the cover layer and
     * highlighted filter tab, which the dismiss listener resets.
     */
    private void showSearchPop() {
        if (searchPop == null) {
            initSearchPop();
        }
        searchPop.showAsDropDown(queryLayout);
        coverLayout.setVisibility(View.VISIBLE);
        highlightTab(R.id.btn_filter);
    }

    /**
     * Filter definitions are rebuilt from the current expenseTypes before the popup is created, so
     * the expense type options are fixed at that moment.
     */
    private void initSearchPop() {
        initFilters();
        if (searchPop == null) {
            // The callback stores the edited filter list as this fragment's filters, rebuilds the
            // request parameters and reloads from the first page.
            searchPop = new ExpenseDetailSearchPop((BaseActivity) getActivity(), filters, projectId, title, new Callback<List<ProjectFilter>>() {
                @Override
                public void onResult(List<ProjectFilter> filters) {
                    ExpenseDetailListFragment.this.filters = filters;
                    buildFilterParams();
                    loadData(true);
                }
            });
            searchPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    coverLayout.setVisibility(View.GONE);
                    highlightTab(0);
                }
            });
            searchPop.setOkBackground(getResources().getDrawable(R.drawable.project_btn_selector_blue));
            // Registers three child-to-parent key pairs with the popup: relationObjectIds to
            // expenseTypeIds, subjectIds to relationObjectIds and task to project.
            searchPop.putParentKey("relationObjectIds", "expenseTypeIds");
            searchPop.putParentKey("subjectIds", "relationObjectIds");
            searchPop.putParentKey("task", "project");
        } else {
            searchPop.setFilters(filters);
        }
    }

    /**
     * A new object is built each time, so keys from an earlier filter result are dropped. Filters
     * with an empty value are skipped. The branch depends on formatType and, for types 4 and 5, on
     * keyName.
     */
    private void buildFilterParams() {
        filterParams = new JSONObject();
        try {
            for (ProjectFilter filter : filters) {
                if (TextUtils.isEmpty(filter.value)) {
                    continue;
                }
                // Type 6 splits the comma list into an array; for example "a,b" under applyIds
                // becomes ["a","b"].
                if (filter.formatType == 6) {
                    String[] ids = filter.value.split(",");
                    JSONArray array = new JSONArray();
                    for (String id : ids) {
                        array.put(id);
                    }
                    filterParams.put(filter.keyName, array);
                } else if (filter.formatType == 4
                        || filter.formatType == 5) {
                    // These two keys send the whole value as one array element without splitting,
                    // so "x,y" becomes ["x,y"].
                    if (TextUtils.equals(filter.keyName, "expenseTypeIds")
                            || TextUtils.equals(filter.keyName, "relationObjectIds")) {
                        JSONArray array = new JSONArray();
                        array.put(filter.value);
                        filterParams.put(filter.keyName, array);
                    } else if (TextUtils.equals(filter.keyName, "subjectIds")) {
                        String[] ids = filter.value.split(",");
                        JSONArray array = new JSONArray();
                        for (String id : ids) {
                            array.put(id);
                        }
                        filterParams.put(filter.keyName, array);
                    } else if (TextUtils.equals(filter.keyName, "project") && !TextUtils.equals(filter.value, "-1")) {
                        filterParams.put("projectId", filter.value);
                    } else if (TextUtils.equals(filter.keyName, "task") && !TextUtils.equals(filter.value, "-1")) {
                        JSONArray array = new JSONArray();
                        array.put(filter.value);
                        filterParams.put("taskIds", array);
                    } else {
                        filterParams.put(filter.keyName, filter.value);
                    }
                } else if (filter.formatType == 3) {
                    filterParams.put(filter.keyName, filter.value);
                } else if (filter.formatType == 2
                        && TextUtils.equals(filter.keyName, "expenseMoney")) {
                    // The range string is split on a comma. "100" gives comparison 0 with
                    // expenseMoney 100, "0,500" gives comparison 2 with 500, and "100,500" gives
                    // comparison 5 with 100 and endExpenseMoney 500.
                    String[] ids = filter.value.split(",");
                    double m1 = StringUtils.toDouble(ids[0]);
                    double m2 = 0;
                    if (ids.length > 1) {
                        m2 = StringUtils.toDouble(ids[1]);
                    }
                    if (m2 == 0) {
                        filterParams.put("comparison", 0);
                        filterParams.put("expenseMoney", m1);
                    } else if (m1 == 0) {
                        filterParams.put("comparison", 2);
                        filterParams.put("expenseMoney", m2);
                    } else {
                        filterParams.put("comparison", 5);
                        filterParams.put("expenseMoney", m1);
                        filterParams.put("endExpenseMoney", m2);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the list and adds eight filters in a fixed order. Each has a formatType code that
     * buildFilterParams branches on.
     */
    public void initFilters() {
        filters.clear();
        //申请人
        filters.add(new ProjectFilter(null, 6, 1, "申请人", "applyIds", null));
        // Each expense type becomes a node with up to three group children, ids "1", "2" and "3",
        // for the reimburse, custom and contract lists. Empty lists are left out, and a type with
        // none still gets a node with no children.
        ArrayList<MutiSelectModel> cost = new ArrayList<>(expenseTypes.size());
        if (!expenseTypes.isEmpty()) {
            for (ExpenseTypeView expenseTypeView : expenseTypes) {
                MutiSelectModel model = new MutiSelectModel(expenseTypeView.expenseType.getId(), expenseTypeView.expenseType.getName());
                ArrayList<MutiSelectModel> children = new ArrayList<>();
                if (!CollectionUtils.isNullOrEmptyList(expenseTypeView.reimburse)) { // 报销
                    MutiSelectModel reimburse = new MutiSelectModel("1", "报销审批");
                    ArrayList<MutiSelectModel> mutiSelectModels = new ArrayList<>(expenseTypeView.reimburse.size());
                    for (IdNameTypeSubject idName : expenseTypeView.reimburse) {
                        // Reimburse leaves use subjectId as the id and "name-subjectName" as the
                        // label.
                        mutiSelectModels.add(new MutiSelectModel(idName.subjectId, idName.name + "-" + idName.subjectName));
                    }
                    reimburse.setChildren(mutiSelectModels);
                    children.add(reimburse);
                }
                if (!CollectionUtils.isNullOrEmptyList(expenseTypeView.custom)) { // 自定义
                    MutiSelectModel custom = new MutiSelectModel("2", "自定义表单");
                    ArrayList<MutiSelectModel> mutiSelectModels = new ArrayList<>(expenseTypeView.custom.size());
                    for (IdName idName : expenseTypeView.custom) {
                        mutiSelectModels.add(new MutiSelectModel(idName.getId(), idName.getName()));
                    }
                    custom.setChildren(mutiSelectModels);
                    children.add(custom);
                }
                if (!CollectionUtils.isNullOrEmptyList(expenseTypeView.contract)) { // 合同
                    MutiSelectModel contract = new MutiSelectModel("3", "项目合同");
                    ArrayList<MutiSelectModel> mutiSelectModels = new ArrayList<>(expenseTypeView.contract.size());
                    for (IdName idName : expenseTypeView.contract) {
                        mutiSelectModels.add(new MutiSelectModel(idName.getId(), idName.getName()));
                    }
                    contract.setChildren(mutiSelectModels);
                    children.add(contract);
                }
                model.setChildren(children);
                cost.add(model);
            }
        }


        // 费用科目
        filters.add(new ProjectFilter(null, 4, 1, "费用科目", "expenseTypeIds", cost));
        //对应对象
        filters.add(new ProjectFilter(null, 4, 1, "对应对象", "relationObjectIds", null));
        //表单类型
        filters.add(new ProjectFilter(null, 5, 1, "表单类型", "subjectIds", null));
        //项目
        filters.add(new ProjectFilter(null, 4, 1, "所属项目", "project", null));
        //项目任务
        filters.add(new ProjectFilter(null, 4, 1, "项目任务", "task", null));
        //费用金额
        filters.add(new ProjectFilter(null, 2, 1, "费用金额", "expenseMoney", null));
        //申请时间
        filters.add(new ProjectFilter(null, 3, 1, "申请时间", "applyAt", null));
    }


    /**
     * 展示排序列表
     */
    private void showSortPop() {
        // Built on first use; showing it also shows the cover layer and highlights the sort tab,
        // and the dismiss listener resets both.
        if (sortPop == null) {
            initSortPop();
        }
        sortPop.showAsDropDown(queryLayout);
        coverLayout.setVisibility(View.VISIBLE);
        highlightTab(R.id.btn_sort);
    }

    /**
     * The four entries use ids 0 to 3, the same codes loadData sends as "sort".
     */
    private void initSortPop() {
        if (sortPop == null) {
            ArrayList<DictModel> datas = new ArrayList<>(5);
            final DictModel sort0 = new DictModel();
            sort0.id = 0;
            sort0.name = "按申请时间降序排列";
            datas.add(sort0);

            final DictModel sort1 = new DictModel();
            sort1.id = 1;
            sort1.name = "按申请时间升序排列";
            datas.add(sort1);

            final DictModel sort2 = new DictModel();
            sort2.id = 2;
            sort2.name = "按费用金额降序排列";
            datas.add(sort2);

            final DictModel sort3 = new DictModel();
            sort3.id = 3;
            sort3.name = "按费用金额升序排列";
            datas.add(sort3);

            sortPop = new ProjectListPopupWindow((BaseActivity) getActivity(), datas, R.drawable.icon_single_select_item_blue, new Callback<DictModel>() {
                @Override
                public void onResult(DictModel sort) {
                    sortPop.dismiss();
                    // Only a changed choice triggers a reload; picking the current order just
                    // closes the popup.
                    if (sortType != sort.id) {
                        sortType = (int) sort.id;
                        loadData(true);
                    }
                }
            });
            sortPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    coverLayout.setVisibility(View.GONE);
                    highlightTab(0);
                }
            });
            // Preselects entry 0 to match the initial sortType of 0.
            sortPop.setSelectedModel(sort0);
        }
    }

    /**
     * Passing a tab button id turns that tab blue with its blue icon. Any other value, such as 0
     * on dismiss, sets both tabs gray.
     */
    private void highlightTab(int id) {
        Drawable sortDrawable = getResources().getDrawable(id == R.id.btn_sort ? R.drawable.icon_sort_blue_enable : R.drawable.icon_sort_gray);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set here: 8x12 dp
        // for the sort icon and 12x12 dp for the filter icon.
        sortDrawable.setBounds(0, 0, Utils.dpToPx(8.0F), Utils.dpToPx(12.0F));
        sortText.setCompoundDrawables(sortDrawable, null, null, null);
        sortText.setTextColor(getResources().getColor(id == R.id.btn_sort ? R.color.color_289BF0
                : R.color.color_666666));

        Drawable filterDrawable = getResources().getDrawable(id == R.id.btn_filter ? R.drawable.icon_project_fillter_blue : R.drawable.icon_project_filter);
        filterDrawable.setBounds(0, 0, Utils.dpToPx(12.0F), Utils.dpToPx(12.0F));
        filterText.setCompoundDrawables(filterDrawable, null, null, null);
        filterText.setTextColor(getResources().getColor(id == R.id.btn_filter ? R.color.color_289BF0
                : R.color.color_666666));
    }

    private void loadData(final boolean isRefresh) {
        swipeLayout.showLoading();
        // getFilterParams returns the stored filter object itself, so limit, offset, sort and the
        // fixed keys below stay on filterParams until buildFilterParams replaces it.
        JSONObject params = getFilterParams();
        try {
            params.put("limit", 20); //分页的时候每页多少条
            // Pages hold 20 rows; after two full pages loadedCount is 40, and load-more asks for
            // offset 40.
            params.put("offset", isRefresh ? 0 : loadedCount); //开始条数，可以通过offset以及limit来分页
            params.put("sort", sortType); //排序规则 0/1：申请时间降序/升序 2/3：费用金额降序/升序
            // The project id and expense type id from the arguments are written last, so they
            // override the same keys set by the filters.
            if (!TextUtils.isEmpty(projectId)) {
                params.put("projectId", projectId);
            }
            if (!TextUtils.isEmpty(expenseTypeId)) {
                JSONArray array = new JSONArray();
                array.put(expenseTypeId);
                params.put("expenseTypeIds", array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PelvaraRestClient.postRequest("expense/detailed/list")
                .setJsonBody(params.toString())
                .enqueue(new WbgResponseCallback<WbgResponse<ExpenseDetailListModel>>() {
                       @Override
                       public void onFinish() {
                           swipeLayout.dissmissLoading();
                       }

                       @Override
                       public void onSuccess(WbgResponse<ExpenseDetailListModel> response) {
                           if (response.data != null) {
                               List<ExpenseDetailBean> details = response.data.expenseDetailedBean;
                               // A refresh resets the count to the page size, and load-more adds
                               // to it; a null page counts as 0.
                               if (isRefresh) {
                                   loadedCount = details == null ? 0 : details.size();
                               } else {
                                   loadedCount += details == null ? 0 : details.size();
                               }
                               //刷新列表
                               adapter.setData(details, isRefresh);
                               int totalNum = response.data.total;
                               // The count text is only rewritten when the total is positive, so a
                               // zero total keeps the old text, which is then hidden because
                               // loadedCount is 0.
                               if (totalNum > 0) {
                                   // Colours the number inside "共计N条记录". The start index 2 skips
                                   // the two-character prefix, and the end grows with the digit
                                   // count. Example: for 15 the range is 2 to 4.
                                   totalNumText.setText(StringUtils.colorRange(getResources().getColor(R.color.color_289BF0), "共计" + totalNum + "条记录", 2, 2 + String.valueOf(totalNum).length()));
                               }
                               String totalMoneyString = response.data.totalMoney;
                               if (!TextUtils.isEmpty(totalMoneyString)) {
                                   // Parses the server's money string as BigDecimal, formats it,
                                   // and colours it after the five-character label "金额总计：".
                                   String format = StringUtils.formatMoney(new BigDecimal(totalMoneyString), false);
                                   totalMoneyText.setText(StringUtils.colorRange(getResources().getColor(R.color.color_289BF0), "金额总计：" + format, 5, 5 + format.length()));
                               }
                           }
                           //刷新设置状态
                           if (response.data != null && !CollectionUtils.isNullOrEmptyList(response.data.expenseDetailedBean)) {
                               swipeLayout.setState(1);
                           } else {
                               swipeLayout.setState(2);
                           }
                           // 全部刷新之后，判断是否显示空视图
                           emptyView.setVisibility(loadedCount==0?View.VISIBLE:View.GONE);
                           totalNumText.setVisibility(loadedCount==0?View.GONE:View.VISIBLE);
                           totalMoneyText.setVisibility(loadedCount==0?View.GONE:View.VISIBLE);
                           queryLayout.setVisibility(hiddenTop ? View.GONE : View.VISIBLE);
                           totalMoneyLayout.setVisibility(View.VISIBLE);
                       }

                       @Override
                       public void onError(String errorCode, String errorMessage) {
                           // Error "40017" replaces the empty view content with the server message
                           // and that image and hides the query bar and totals. Every other error
                           // only shows a toast.
                           if ("40017".equals(errorCode)) {
                               queryLayout.setVisibility(View.GONE);
                               totalMoneyLayout.setVisibility(View.GONE);
                               emptyView.setTitle(errorMessage);
                               emptyView.setMessage("");
                               emptyView.setImage(R.drawable.empty_no_permission_expense);
                           } else {
                               App.showToast(errorMessage);
                           }
                       }
                   }
                );
    }

    /**
     * Creates a fresh empty object each call until the first filter result; after that the same
     * stored object is returned.
     */
    private JSONObject getFilterParams() {
        return filterParams == null ? new JSONObject() : filterParams;
    }

    /**
     * Only RESULT_OK results reach the popup, and only once the popup exists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (searchPop != null && resultCode == Activity.RESULT_OK) {
            searchPop.handleResult(requestCode, data);
        }
    }

    /**
     * 获取预算信息
     * 加载费用科目
     */
    private void loadExpenseTypes() {
        // With no project id, posts "{}" to the general type list. With one, posts an empty body
        // to the project-scoped path. Both append any returned types to expenseTypes and ignore an
        // empty or missing list.
        String path;
        if (TextUtils.isEmpty(projectId)) {
            path = "expense/type/list";
        } else {
            path = "api/project/budget/query/expenseType/" + projectId;
        }
        if (TextUtils.isEmpty(projectId)) {
            JSONObject params = new JSONObject();
            PelvaraRestClient.postRequest(path).setJsonBody(params.toString()).enqueue(new WbgResponseCallback<WbgResponse<ExpenseTypeList>>() {
                @Override
                public void onSuccess(WbgResponse<ExpenseTypeList> response) {
                    if (response.data != null) {
                        if (!CollectionUtils.isNullOrEmptyList(response.data.expenseTypeView)) {
                            expenseTypes.addAll(response.data.expenseTypeView);
                        }
                    }
                }
            });
        } else {
            PelvaraRestClient.postRequest(path).setJsonBody("").enqueue(new WbgResponseCallback<WbgResponse<ExpenseTypeList>>() {
                @Override
                public void onSuccess(WbgResponse<ExpenseTypeList> response) {
                    if (response.data != null) {
                        if (!CollectionUtils.isNullOrEmptyList(response.data.expenseTypeView)) {
                            expenseTypes.addAll(response.data.expenseTypeView);
                        }
                    }
                }
            });
        }
    }

    /**
     * EventBus delivers this by its onEvent name; events are passed to the filter popup only once
     * it is built.
     */
    public void onEvent(OnSimpleIdNameEvent event) {
        if (searchPop != null) {
            searchPop.onEvent(event);
        }
    }

    /**
     * Registers on attach and unregisters on detach, so events are received only while the
     * fragment is attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }
}
