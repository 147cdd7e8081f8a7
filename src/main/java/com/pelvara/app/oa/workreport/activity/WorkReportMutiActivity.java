/*
 * Lets the user pick several projects or tasks from a paged server list and hands the picks back
 * to the caller. A caller starts it with runActivity, which puts type, title, project ids and
 * report scope in the intent and stashes the already-chosen models in App. onCreate takes those
 * models back as selectedModels and starts the first load. loadProjects fills allModels page by
 * page, then syncSelectedState marks loaded items whose ids are already in selectedModels. Item
 * taps, the select-all checkbox and local search all work on the shared allModels and
 * selectedModels lists, and the OK button returns selectedModels as a result extra.
 */
package com.pelvara.app.oa.workreport.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import bolts.Continuation;
import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.model.MutiSelectModel;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.refresh.MaterialRefreshLayout;
import com.pelvara.app.oa.projects.refresh.MaterialRefreshListener;
import com.pelvara.app.oa.workreport.adapter.MutiSelectTaskAdapter;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkReportMutiActivity extends BaseActivity {

    @BindView(R.id.project_post)
    ListView listView;
    @BindView(R.id.material_layout)
    MaterialRefreshLayout materialRefreshLayout;
    @BindView(R.id.emptyView)
    EmptyView emptyView;
    @BindView(R.id.checkbox)
    CheckBox mCheckBox;
    @BindView(R.id.ok_btn)
    Button okBtn;
    @BindView(R.id.bottom_layout)
    LinearLayout bottomLayout;
    @BindView(R.id.bottom_bar)
    FrameLayout bottomBar;
    @BindView(R.id.comment_layout_line)
    LinearLayout commentLayoutLine;
    @BindView(R.id.rootView)
    RelativeLayout rootView;

    /**
     * Chooses both the request body and the endpoint in loadProjects; only "workProjectSelect" and
     * "workTaskSelect" are handled there.
     */
    private String type = null;
    private MutiSelectTaskAdapter adapter;
    /**
     * Every model loaded since the last refresh, starting with a placeholder entry of id "-1".
     * Select-all, search and the checkbox state are all measured against this list.
     */
    private List<MutiSelectModel> allModels = new ArrayList<>();
    /**
     * Current picks, replaced in onCreate by the list stashed by runActivity. Entries are matched
     * to loaded items by id, not by reference.
     */
    protected List<MutiSelectModel> selectedModels = new ArrayList<>();
    /**
     * Count of server items received since the last refresh, sent as the next load-more offset; a
     * 20-item first page followed by a 5-item page leaves it at 25.
     */
    private int offset; // 分页
    /**
     * Read from the intent in initListeners; only the value 1 selects the all-projects endpoint,
     * and any other value selects the leader-and-participator one.
     */
    private int workReportType = 0; // 1项目级别，0与我相关
    private OnSingleClickListener okClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == okBtn) {
                Intent intent = getIntent();
                // The result is written onto the intent that started this screen, under
                // "muti_select_data_key"; the cast needs the list held in selectedModels to be
                // serializable.
                intent.putExtra("muti_select_data_key", (Serializable) selectedModels);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };
    /**
     * Set only by selectAll, and cleared by deselectAll or an item un-tap. The checkbox listener
     * uses it to tell an uncheck after select-all from an uncheck caused by removing one item.
     */
    private boolean allChecked = false;

    public static void runActivity(Activity acitivty, String type, String title,
                                   String protectId, List<MutiSelectModel> models, int workReportType, int code) {
        Intent intent = new Intent(acitivty, WorkReportMutiActivity.class);
        intent.putExtra("intent_type", type);
        intent.putExtra("intent_title", title);
        intent.putExtra("intent_project_id", protectId);
        intent.putExtra("work_report_type", workReportType);
        // The current picks travel through App's object stash under "selectModels" rather than the
        // intent, and onCreate reads them back with the same key. The stash therefore has to
        // happen before the activity is created, as it does here.
        App.stashObject("selectModels", models);
        acitivty.startActivityForResult(intent, code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_report_muti);
        ButterKnife.bind(this);
        initToolbar();
        setTitle(getIntent().getStringExtra("intent_title"));
        okBtn.setOnClickListener(okClickListener);
        // Replaces the field's initial empty list with the caller's picks, so the OK count and the
        // sync logic start from them.
        selectedModels = (List<MutiSelectModel>) App.takeObject("selectModels");
        adapter = new MutiSelectTaskAdapter(this);
        listView.setAdapter(adapter);
        initListeners();
        // The progress dialog stays up until the first request's onSuccess or onError dismisses
        // it.
        showDialog();
        loadProjects(true);
    }

    private void initListeners() {
        // type and workReportType are read here, before onCreate calls loadProjects, because
        // loadProjects depends on both.
        this.type = getIntent().getStringExtra("intent_type");
        workReportType = getIntent().getIntExtra("work_report_type", 0);
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Checking the box, whether by the user or by setChecked(true) elsewhere, selects
                // every loaded model. Unchecking clears all picks only if they came from
                // select-all.
                if (isChecked) {
                    selectAll();
                } else if (allChecked) {
                    deselectAll();
                }
            }
        });
        materialRefreshLayout.setLoadMore(true);
        materialRefreshLayout.setProgressColors(new int[]{
                Color.parseColor("#ffc85a")});
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {

            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Pull-to-refresh restarts at offset 0, while load-more continues from the
                // accumulated offset.
                loadProjects(true);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                loadProjects(false);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                MutiSelectModel obj = (MutiSelectModel) parent
                        .getItemAtPosition(position);
                // Un-tapping removes the pick by id and unchecks the box. allChecked is cleared
                // first, so the listener call this triggers does not run deselectAll and wipe the
                // other picks.
                if (obj.isSelect) {
                    removeSelectedModel(obj);
                    obj.isSelect = false;
                    allChecked = false;
                    mCheckBox.setChecked(false);
                } else {
                    selectedModels.add(obj);
                    obj.isSelect = true;
                    // When the last unpicked loaded item is picked, checking the box fires
                    // selectAll, which rebuilds selectedModels from allModels.
                    if (allModels.size() == selectedModels.size()) {
                        mCheckBox.setChecked(true);
                    }
                }
                updateOkButtonText();
                adapter.notifyDataSetChanged();

            }
        });
    }

    /**
     * Case-sensitive substring match on the titles of every loaded model, the placeholder
     * included; results keep the order of allModels.
     */
    protected List<MutiSelectModel> searchModels(String name) {
        List<MutiSelectModel> models = new ArrayList<>();
        for (int i = 0; i < allModels.size(); i++) {
            if (allModels.get(i).getTitle().contains(name)) {
                models.add(allModels.get(i));
            }
        }
        return models;
    }

    protected SearchView searchView;
    protected SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Stored in a field so the callable below reads the latest submitted query.
            WorkReportMutiActivity.this.query = query;
            if (!TextUtils.isEmpty(WorkReportMutiActivity.this.query)) {
                // 本地采用catche搜索
                Task.call(new Callable<List<MutiSelectModel>>() {
                    @Override
                    public List<MutiSelectModel> call() throws Exception {
                        return search();
                    }

                    public List<MutiSelectModel> search() {
                        return searchModels(WorkReportMutiActivity.this.query);
                    }
                }, Task.UI_THREAD_EXECUTOR).continueWith(new Continuation<List<MutiSelectModel>, Void>() {

                    @Override
                    public Void then(Task<List<MutiSelectModel>> task)
                            throws Exception {
                        // A null or empty result shows the no-results toast and leaves the list as
                        // it was; otherwise the matches are given to the adapter.
                        List<MutiSelectModel> list = task.getResult();
                        if (list != null) {
                            if (!list.isEmpty()) {
                                adapter.addAll(list);
                            } else {
                                App.showToast("暂无搜索结果");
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
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves text changes to the SearchView's default handling, so typing
            // alone does not filter the list.
            return false;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.approval_search, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        item.setIcon(R.drawable.ic_search_black);
        MenuItemCompat.setOnActionExpandListener(item,
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        // Closing the search gives every loaded model back to the adapter after a
                        // filtered view.
                        adapter.addAll(allModels);
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true;
                    }
                });
        searchView = (SearchView) MenuItemCompat.getActionView(item);
        ((SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text)).setHint("搜索...");
        searchView.setOnQueryTextListener(queryListener);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_search).setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }

    protected void updateOkButtonText() {
        // Formats the current pick count into the choose_file_submit string; for example, three
        // picks fill the string with 3.
        okBtn.setText(getString(R.string.choose_file_submit, selectedModels.size()));
    }

    private String query;

    private void loadProjects(final boolean isRefresh) {
        // A refresh always asks for the first page, and load-more asks from the count already
        // received.
        final int requestOffset = isRefresh ? 0 : offset;
        String url = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("offset", requestOffset);
            // Pages are requested 20 items at a time.
            jsonObject.put("limit", 20);
            if ("workProjectSelect".equals(type)) {
                jsonObject.put("sort", 0);
                jsonObject.put("type", -1);
            } else if ("workTaskSelect".equals(type)) {
                JSONArray array = new JSONArray();
                String projectIds = getIntent().getStringExtra("intent_project_id");
                // The project id extra is a comma-separated list sent as a JSON array of strings;
                // for example, "12,34" becomes ["12","34"].
                for (String id : projectIds.split(",")) {
                    array.put(id);
                }
                jsonObject.put("projectIds", array);
            }
        } catch (JSONException e) {
            // On a JSON error the stack trace is printed and the request is still sent with
            // whatever fields were put before the failure.
            e.printStackTrace();
        }
        if ("workProjectSelect".equals(type)) {
            url = workReportType == 1 ? "project/main/all" : "api/project/main/project/LeaderAndParticipator";
        } else if ("workTaskSelect".equals(type)) {
            url = "api/project/projects/all/tasks";
        }
        PelvaraRestClient.postRequest(url).setJsonBody(jsonObject.toString())
                .enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<ProjectModel>>>() {

                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<ProjectModel>> response) {
                        // offset and allModels are reset only when the response arrives, so a
                        // failed refresh keeps the old list and paging position.
                        if (isRefresh) {
                            offset = 0;
                            allModels.clear();
                            // Each refreshed list begins with an entry of id "-1" titled "无",
                            // placed ahead of the server items.
                            allModels.add(new MutiSelectModel("-1", "无"));
                        }
                        List<MutiSelectModel> models = new ArrayList<MutiSelectModel>();
                        if (response.data.items != null && response.data.items.size() > 0) {
                            for (ProjectModel projectModel : response.data.items) {
                                models.add(new MutiSelectModel(Long
                                        .toString(projectModel.id), projectModel.title, projectModel.leadersInfo));
                            }
                        }
                        allModels.addAll(models);
                        // 每次界面刷新adapter刷新最新的数据
                        if (offset == 0) {
                            adapter.addAll(allModels);
                        } else {
                            adapter.addListBottom(models);
                        }
                        // 同步选择的数据到adapter中
                        syncSelectedState();
                        if (response.data.items != null) {
                            // Advanced by the server item count only, so the placeholder never
                            // shifts the paging offset.
                            offset += response.data.items.size();
                        }
                        dismissDialog();
                        materialRefreshLayout.finishRefresh();
                        materialRefreshLayout.finishRefreshLoadMore();
                        emptyView.setVisibility(CollectionUtils.isNullOrEmptyList(allModels) ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        // Failure shows the server message and stops both refresh indicators,
                        // leaving allModels, selectedModels and offset unchanged.
                        App.showToast(msg);
                        dismissDialog();
                        materialRefreshLayout.finishRefresh();
                        materialRefreshLayout.finishRefreshLoadMore();
                    }
                });
    }

    /**
     * 判断是否已经选择了，如果是那么设置选择状态
     */
    private void syncSelectedState() {
        // 是否全选
        if (allModels.size() == selectedModels.size()) {
            // Equal sizes are treated as all selected. If the box was unchecked, this fires the
            // listener, and selectAll then makes selectedModels a copy of allModels.
            mCheckBox.setChecked(true);
        } else {
            if (!CollectionUtils.isNullOrEmptyList(selectedModels)) { // 已经部分选择
                // Compares every loaded item with every pick by id, so picks made earlier mark
                // matching items in newly loaded pages; the cost is loaded count times pick count.
                for (MutiSelectModel m : allModels) {
                    for (MutiSelectModel model : selectedModels) {
                        if (TextUtils.equals(model.getId(), m.getId())) {
                            m.isSelect = true;
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
            // The OK count is refreshed here for both the partial-pick and the no-pick cases.
            updateOkButtonText();
        }
    }

    protected void removeSelectedModel(MutiSelectModel obj) {
        // Scans the whole list and removes only the last entry with a matching id. Matching by id
        // lets picks that came from the caller's stashed list be removed even when they are
        // different objects from the tapped item.
        int index = -1;
        for (int i = 0; i < selectedModels.size(); i++) {
            MutiSelectModel model = selectedModels.get(i);
            if (TextUtils.equals(model.getId(), obj.getId())) {
                index = i;
            }
        }
        if (index != -1) {
            selectedModels.remove(index);
        }
    }

    private void selectAll() {
        // Clearing first keeps earlier single picks from appearing twice once all loaded models
        // are appended.
        selectedModels.clear();
        allChecked = true;
        for (MutiSelectModel model : allModels) {
            model.isSelect = true;
        }
        selectedModels.addAll(allModels);
        okBtn.setEnabled(true);
        adapter.notifyDataSetChanged();
        updateOkButtonText();
    }

    private void deselectAll() {
        // Drops every pick, including picks from the caller that are not among the loaded models.
        selectedModels.clear();
        allChecked = false;
        for (MutiSelectModel model : allModels) {
            model.isSelect = false;
        }
        adapter.notifyDataSetChanged();
        updateOkButtonText();
    }
}
