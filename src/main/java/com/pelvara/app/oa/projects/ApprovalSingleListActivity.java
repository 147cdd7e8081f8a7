/*
 * Shows a single-choice list of projects or tasks, picked by the "intent_type" extra, and hosts a
 * ProjectSingleFragment that shows whatever rows it is handed. With "projectSelect" it pages
 * projects from the server by category and search text, and keeps the unfiltered rows in
 * projectItems. With "expenseProjectSelect" it fetches one fixed expense project list and hides
 * search. Any other type loads the task boards of the given project and filters their tasks
 * locally. The title TextView doubles as a category or task-board picker, and the toolbar
 * SearchView sets queryText, which loadProjects and the collapse handler both read.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.fragment.ProjectSingleFragment;
import com.pelvara.app.oa.projects.model.MutiSelectModel;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.model.TaskBoardModel;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.app.oa.projects.net.ProjectNetHelper;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.CategorySelector;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ApprovalSingleListActivity extends BaseActivity {

    /**
     * Mode taken from the intent and compared with equals, so a null or unknown value falls into
     * the task mode.
     */
    private String type = null;
    private ProjectSingleFragment fragment;
    /**
     * Boards from the last successful task request; picker entry i maps to taskBoards.get(i - 1),
     * because entry 0 means all boards.
     */
    private ArrayList<TaskBoardModel> taskBoards = new ArrayList<>();
    /**
     * 0 all, 1 mine, 2 public, 3 archived; loadProjects picks the endpoint from it.
     */
    private int categoryType = 0;
    /**
     * Cached unfiltered project rows, including the leading "无" entry, so collapsing the search
     * can restore the list without a request.
     */
    private List<MutiSelectModel> projectItems;
    /**
     * Stays -1 until a board is selected, so the first selectTaskBoard(0) is never skipped as a
     * repeat.
     */
    private int taskBoardIndex = -1;
    /**
     * Read from "intent_status" with default 0; only the value 1 adds a status property, and only
     * while category 0 is selected.
     */
    private int status;
    protected SearchView searchView;
    /**
     * An empty string means no search; loadProjects checks it both when building the request and
     * when handling the response.
     */
    private String queryText = "";
    /**
     * Set by a category change so the next successful response clears the cached projects and
     * re-adds the "无" entry. It is reset once a successful unfiltered load has rebuilt the cache.
     */
    private boolean refreshPending = false;
    protected SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        // An empty submit is ignored. Projects are searched on the server from offset 0, and tasks
        // are matched locally against the loaded boards; returning true marks the submit as
        // handled.
        @Override
        public boolean onQueryTextSubmit(String query) {
            queryText = query;
            if (!TextUtils.isEmpty(queryText)) {
                if ("projectSelect".equals(type)) {
                    offset = 0;
                    loadProjects(true);
                } else {
                    searchTasks(queryText);
                }
            }
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves typing to the SearchView's default handling, so the list only
            // changes on submit.
            return false;
        }
    };
    /**
     * Number of project rows already received since the last reset, sent as the start of the next
     * page.
     */
    private int offset;

    /**
     * Passes a task id, which becomes the fragment's selectId for every type except
     * "projectSelect".
     */
    public static void runActivity(Context context, String type, String projectId, String taskId) {
        Intent intent = new Intent(context, ApprovalSingleListActivity.class);
        intent.putExtra("intent_type", type);
        intent.putExtra("intent_project_id", projectId);
        intent.putExtra("intent_task_id", taskId);
        context.startActivity(intent);
    }

    /**
     * Passes a status instead of a task id; with "projectSelect" the project id becomes the
     * fragment's selectId.
     */
    public static void startActivity(Context context, String type, String projectId, int status) {
        Intent intent = new Intent(context, ApprovalSingleListActivity.class);
        intent.putExtra("intent_type", type);
        intent.putExtra("intent_project_id", projectId);
        intent.putExtra("intent_status", status);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_single_layout);
        ButterKnife.bind(this);
        initToolbar();
        setTitle("");

        type = getIntent().getStringExtra("intent_type");
        status = getIntent().getIntExtra("intent_status", 0);
        projectItems = new ArrayList<>();

        TextView textView = (TextView) findViewById(R.id.custom_title);
        textView.setVisibility(View.VISIBLE);
        // Both project modes get the category picker. Every other type gets the board picker,
        // which also triggers the first task display.
        if ("projectSelect".equals(type) || "expenseProjectSelect".equals(type)) {
            setupCategorySelector(textView);
        } else {
            setupTaskSelector(textView);
        }

        fragment = new ProjectSingleFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        // Only "projectSelect" uses the project id as selectId; every other type,
        // "expenseProjectSelect" included, uses the task id extra.
        String selectId = "projectSelect".equals(type) ? getIntent().getStringExtra("intent_project_id")
                : getIntent().getStringExtra("intent_task_id");
        args.putString("selectId", selectId);
        fragment.setArguments(args);

        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();

        // Listeners are set before the first load. Pull-to-refresh restarts from offset 0, while
        // load-more continues from the current offset.
        if ("projectSelect".equals(type)) {
            fragment.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadProjects(true);
                }
            });
            fragment.setLoadListener(new CustomSwipeRefreshView.OnLoadListener() {
                @Override
                public void onLoad() {
                    loadProjects(false);
                }
            });
            loadProjects(true);
        }

        // The expense list gets no load-more listener because it arrives in a single response.
        if ("expenseProjectSelect".equals(type)) {
            fragment.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadExpenseProjects();
                }
            });
            loadExpenseProjects();
        }
    }

    /**
     * Expense selection offers only the "全部项目" entry with index 0, so categoryType stays 0 in that
     * mode.
     */
    private void setupCategorySelector(final TextView textView) {
        ArrayList<CategorySelector.CategoryItem> items = new ArrayList<>();
        items.add(new CategorySelector.CategoryItem(0, "全部项目"));
        if ("projectSelect".equals(type)) {
            items.add(new CategorySelector.CategoryItem(1, "我的项目"));
            items.add(new CategorySelector.CategoryItem(2, "公开项目"));
            items.add(new CategorySelector.CategoryItem(3, "归档项目"));
        }
        CategorySelector categorySelector = new CategorySelector(this, textView,
                items, new CategorySelector.OnTypeChangedListener() {
            @Override
            public void onTypeChanged(int index, String name) {
                textView.setText(name);
                selectCategory(index);
            }
        });
        String text = categorySelector.getSelectedName();
        textView.setText(text);
    }

    /**
     * Fetches the project's task boards and builds the picker from them: entry 0 is "全部任务" and
     * entry i is board i - 1. Success and error both end by selecting index 0 and dismissing the
     * dialog. On error taskBoards keeps its earlier contents.
     */
    private void setupTaskSelector(final TextView textView) {
        textView.setText("全部任务");
        showDialog();
        String projectId = getIntent().getStringExtra("intent_project_id");
        PelvaraRestClient.getRequest(ProjectNetHelper.getTasksUrl(StringUtils.toLong(projectId)))
                .enqueue(new WbgResponseCallback<WbgResponse<ArrayList<TaskBoardModel>>>() {

                    @Override
                    public void onSuccess(WbgResponse<ArrayList<TaskBoardModel>> response) {
                        ArrayList<CategorySelector.CategoryItem> items = new ArrayList<>();
                        items.add(new CategorySelector.CategoryItem(0, "全部任务"));
                        // A null or empty board list leaves taskBoards untouched and the picker
                        // with only "全部任务".
                        if (!CollectionUtils.isNullOrEmptyList(response.data)) {
                            taskBoards.clear();
                            taskBoards.addAll(response.data);
                            int index = 1;
                            for (TaskBoardModel item : taskBoards) {
                                items.add(new CategorySelector.CategoryItem(index, item.title));
                                index++;
                            }
                        }

                        CategorySelector categorySelector = new CategorySelector(ApprovalSingleListActivity.this, textView,
                                items, new CategorySelector.OnTypeChangedListener() {
                            @Override
                            public void onTypeChanged(int index, String name) {
                                textView.setText(name);
                                selectTaskBoard(index);
                            }
                        });

                        String text = categorySelector.getSelectedName();
                        textView.setText(text);
                        // Because taskBoardIndex starts at -1, this first call is not skipped and
                        // shows every task.
                        selectTaskBoard(0);
                        dismissDialog();
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        textView.setText("全部任务");
                        selectTaskBoard(0);
                        dismissDialog();
                    }
                });
    }

    /**
     * Reselecting the current board is ignored, so the rows on screen, including a search result,
     * stay as they are.
     */
    private void selectTaskBoard(int index) {
        if (taskBoardIndex == index) {
            return;
        }
        taskBoardIndex = index;
        showTaskOptions(taskBoardIndex);
    }

    /**
     * Rebuilds the task rows from the cached boards. Index 0 flattens every board in order, a
     * positive index shows board index - 1, and -1 gives only "无"; null boards and null task lists
     * are skipped. Example: boards with 2, 0 and 5 tasks at index 0 give 8 rows, "无" plus 7.
     */
    private void showTaskOptions(int index) {
        ArrayList<MutiSelectModel> items = new ArrayList<>();
        items.add(new MutiSelectModel(null, "无"));
        if (index == 0) {
            for (TaskBoardModel model : taskBoards) {
                if (model == null || model.tasks == null) {
                    continue;
                }
                for (TaskDetail taskDetail : model.tasks) {
                    items.add(new MutiSelectModel(taskDetail.id, taskDetail.title,
                            taskDetail.predictWorkload, taskDetail.createdByIdInfo));
                }
            }
        } else if (index != -1 && !taskBoards.isEmpty()) {
            TaskBoardModel model = taskBoards.get(index - 1);
            if (model != null && model.tasks != null) {
                for (TaskDetail taskDetail : model.tasks) {
                    items.add(new MutiSelectModel(taskDetail.id, taskDetail.title,
                            taskDetail.predictWorkload, taskDetail.createdByIdInfo));
                }
            }
        }

        fragment.setData(items, true);
    }

    /**
     * A repeated index is ignored. refreshPending is set first, so the collapse handler reloads
     * instead of showing the old category's cache if a search is active now.
     */
    private void selectCategory(int index) {
        if (categoryType == index) {
            return;
        }
        refreshPending = true;
        categoryType = index;
        loadProjects(true);
    }

    /**
     * Posts one page request of up to 100 projects. The endpoint follows categoryType, but a
     * non-empty query switches back to "project/main/all" with queryStr and keeps onlyType for
     * category 1. Example: category 2 with query "abc" posts to project/main/all with type -1,
     * sort 0, offset, limit 100 and queryStr abc.
     */
    private void loadProjects(final boolean refresh) {
        if (refresh) {
            offset = 0;
        }

        JsonObject jsonObject = new JsonObject();
        String method = "project/main/all";

        String typeUrl = null;
        if (categoryType == 1) { // 我的项目
            typeUrl = "project/main/mine";
        } else if (categoryType == 2) { // 公开项目
            typeUrl = "project/main/public";
        } else if (categoryType == 3) {
            typeUrl = "project/main/archive";
        }
        if (typeUrl != null) {
            method = typeUrl;
        } else if (status == 1) {
            jsonObject.addProperty("status", status);
        }

        jsonObject.addProperty("type", "-1");
        jsonObject.addProperty("sort", "0");
        jsonObject.addProperty("offset", offset);
        jsonObject.addProperty("limit", 100);
        if (categoryType == 1) {
            jsonObject.addProperty("onlyType", 0);
        }
        if (!queryText.isEmpty()) {
            method = "project/main/all";
            jsonObject.addProperty("queryStr", queryText);
        }
        showDialog();
        PelvaraRestClient.postRequest(method)
                .setJsonBody(jsonObject.toString())
                .enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<ProjectModel>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<ProjectModel>> response) {
                        dismissDialog();
                        ArrayList<MutiSelectModel> items = new ArrayList<>();
                        // The cache is cleared and "无" put first only for an unfiltered first
                        // page. During a search refreshPending stays set, so a later collapse
                        // reloads.
                        if (refresh || refreshPending) {
                            if (queryText.isEmpty()) {
                                projectItems.clear();
                                items.add(new MutiSelectModel(null, "无"));
                                refreshPending = false;
                            }
                        }
                        for (ProjectModel projectModel : response.data.items) {
                            items.add(new MutiSelectModel(Long.toString(projectModel.id), projectModel.title));
                        }
                        fragment.setData(items, refresh);
                        // Example: pages of 100 and then 40 rows leave offset at 140, and the next
                        // load-more asks from 140.
                        offset += response.data.items.size();

                        if (!queryText.isEmpty()) {
                            // offset is still 0 here only while no search rows have arrived since
                            // it was last reset, which is when the empty-result toast appears.
                            if (offset == 0) {
                                App.showToast("暂无搜索结果");
                            }
                        } else {
                            // Only unfiltered rows are cached, so search pages never enter
                            // projectItems.
                            projectItems.addAll(items);
                        }
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        App.showToast(errorMsg);
                        dismissDialog();
                    }
                });
    }

    /**
     * Fetches the whole expense project list in one request and rebuilds projectItems with "无"
     * first; the cache list itself is handed to the fragment.
     */
    private void loadExpenseProjects() {
        showDialog();
        PelvaraRestClient.postRequest("api/expense/detailed/select/all/project").setJsonBody("").enqueue(new WbgResponseCallback<WbgResponse<List<ProjectModel>>>() {
            @Override
            public void onSuccess(WbgResponse<List<ProjectModel>> response) {
                projectItems.clear();
                projectItems.add(new MutiSelectModel(null, "无"));

                if (response.data != null && response.data.size() > 0) {
                    for (ProjectModel projectModel : response.data) {
                        projectItems.add(new MutiSelectModel(Long.toString(projectModel.id), projectModel.title));
                    }
                }
                fragment.setData(projectItems, true);
                dismissDialog();
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                App.showToast(errorMsg);
                dismissDialog();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.approval_search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchItem.setIcon(R.drawable.ic_search_black);
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Returning true lets the search view expand.
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search restores the unfiltered list, or reloads it if the category
                // changed meanwhile. Setting offset to the number of cached projects lets the next
                // load-more continue after it.
                queryText = "";
                if ("projectSelect".equals(type)) {
                    if (refreshPending) {
                        loadProjects(true);
                    } else {
                        // Example: a cache of "无" plus 140 projects has size 141, so offset
                        // becomes 140; max keeps an empty cache at 0.
                        offset = Math.max(projectItems.size() - 1, 0);
                        fragment.setData(projectItems, true);
                    }
                } else {
                    // Task mode redraws the selected board from the cache and replaces any local
                    // search result.
                    showTaskOptions(taskBoardIndex);
                }
                return true;
            }
        });
        // 找出SearchView
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // The SearchView's text field is looked up by the appcompat id so its hint can be set.
        SearchView.SearchAutoComplete et = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        et.setHint("搜索...");
        searchView.setOnQueryTextListener(queryListener);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_search);
        // Search is hidden for expense selection, whose list is fetched whole.
        item.setVisible(!"expenseProjectSelect".equals(type));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Matches the titles of the selected board's tasks, or of all boards at index 0, by
     * case-sensitive substring. Matches replace the list with no "无" row and no workload info.
     * When nothing matches, a toast appears and the current list is left as it is.
     */
    protected void searchTasks(String query) {
        List<MutiSelectModel> taskDetails = new ArrayList<>();
        if (taskBoardIndex == 0) {
            for (TaskBoardModel model : taskBoards) {
                if (model == null || model.tasks == null) {
                    continue;
                }
                for (TaskDetail taskDetail : model.tasks) {
                    if (taskDetail.title.contains(query)) {
                        taskDetails.add(new MutiSelectModel(taskDetail.id, taskDetail.title));
                    }
                }
            }
        } else if (taskBoardIndex != -1 && !taskBoards.isEmpty()) {
            TaskBoardModel model = taskBoards.get(taskBoardIndex - 1);
            if (model != null && model.tasks != null) {
                for (TaskDetail taskDetail : model.tasks) {
                    if (taskDetail.title.contains(query)) {
                        taskDetails.add(new MutiSelectModel(taskDetail.id, taskDetail.title));
                    }
                }
            }
        }

        if (taskDetails.isEmpty()) {
            App.showToast("暂无搜索结果");
        } else {
            fragment.setData(taskDetails, true);
        }
    }
}
