/*
 * A filter popup for work reports: each ProjectFilter is a row, and tapping a row opens a
 * multi-select activity, a contact picker or a day selector. Each result is written back into the
 * filter and that row is refreshed. The host must forward three kinds of result: onActivityResult
 * for request code 4114, onEvent for id/name events, and setPrincipals for chosen contacts. All
 * three act on currentFilter, which openSelector sets before launching anything. keyMapping chains
 * dependent filters, so choosing a project clears the filters that hang off it. The OK button
 * hands the shared filters list to the callback.
 */
package com.pelvara.app.oa.workreport.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.OnSimpleIdNameEvent;
import com.pelvara.app.oa.core.views.recyclerview.DividerItemDecoration;
import com.pelvara.app.oa.projects.model.ProjectFilter;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.utils.ProjectTypeUtils;
import com.pelvara.app.oa.workreport.activity.WorkReportManagerActivity;
import com.pelvara.app.oa.workreport.activity.WorkReportMutiActivity;
import com.pelvara.app.oa.workreport.activity.WorkReportTimeActivity;
import com.pelvara.app.oa.workreport.widget.calendar.selecttime.DayInfo;
import com.pelvara.app.oa.workreport.widget.calendar.selecttime.SelectTime;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkReportSearchPop extends PopupWindow {
    private RecyclerView recyclerView;
    private BaseActivity activity;
    private List<ProjectFilter> filters;
    private FilterAdapter adapter;
    /**
     * When this is anything other than "0", including null, the row whose key is "project" gets no
     * click listener.
     */
    private String projectId;
    private String workType;
    private boolean reset;
    /**
     * Each entry maps a filter's key to the key of the filter it depends on, and findLinkedFilter
     * walks it from parent to child.
     */
    private HashMap<String, String> keyMapping = new HashMap<>();
    private ArrayList<DayInfo> selectedDays;
    /**
     * Passed as the selection limit to WorkReportMutiActivity.
     */
    private int maxSelect = 0;
    private Button okButton;
    /**
     * Contacts loaded for the most recently chosen project; setPrincipals uses them to turn chosen
     * ids into names.
     */
    private List<Contact> contacts = new ArrayList<>();

    public WorkReportSearchPop(BaseActivity activity, List<ProjectFilter> filters, String projectId, String workType, int maxSelect, final Callback<List<ProjectFilter>> callback) {
        super(activity);
        this.activity = activity;
        this.filters = filters;
        this.projectId = projectId;
        this.workType = workType;
        this.maxSelect = maxSelect;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // A non-null background together with setFocusable(true) lets outside touches and the back
        // key dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View root = LayoutInflater.from(activity).inflate(R.layout.popwindow_project_manage, null);
        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerview);
        okButton = (Button) root.findViewById(R.id.ok);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, 1));
        adapter = new FilterAdapter(activity);
        recyclerView.setAdapter(adapter);
        View reset = root.findViewById(R.id.reset);
        reset.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                WorkReportSearchPop.this.reset();
            }
        });
        okButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (callback != null) {
                    // The callback receives the same filter objects the rows edit, not a copy,
                    // including any values changed since the popup opened.
                    callback.onResult(WorkReportSearchPop.this.filters);
                }
                dismiss();
            }
        });
        setContentView(root);
        // Called after setContentView so the list is measured with the rows it holds at
        // construction.
        adjustHeight();
    }

    public void setOkButtonStyle(Drawable drawable, int color) {
        if (okButton != null) {
            okButton.setBackground(drawable);
            okButton.setTextColor(color);
        }
    }

    /**
     * The list is measured with its current rows and capped at 380 dp. A list measuring 500 dp is
     * set to 380 dp, while one measuring 200 dp keeps its params. The height is only ever lowered
     * here and never restored to WRAP_CONTENT.
     */
    private void adjustHeight() {
        Utils.measureView(recyclerView);
        ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
        if (Utils.pxToDp(recyclerView.getMeasuredHeight()) > 380) {
            layoutParams.height = Utils.dpToPx(380.0F);
            recyclerView.setLayoutParams(layoutParams);
        }
    }

    public void setFilters(List<ProjectFilter> filters) {
        // The adapter reads this field on every bind, so swapping the list and notifying is enough
        // to refresh the rows.
        this.filters = filters;
        adapter.notifyDataSetChanged();
        adjustHeight();
    }

    public void setMaxSelect(int maxSelect) {
        this.maxSelect = maxSelect;
    }

    public void putKeyMapping(String key, String value) {
        keyMapping.put(key, value);
    }

    public void reset() {
        reset = true;
        // Each filter must have non-null selectedItems and selectDays, because both are cleared in
        // place. projectId, maxSelect and keyMapping are left untouched.
        for (ProjectFilter filter : filters) {
            filter.value = null;
            filter.selectedItems.clear();
            filter.desc = null;
            filter.principalIds = null;
            filter.selectDays.clear();
        }
        adapter.notifyDataSetChanged();
    }

    private ProjectFilter findFilter(String keyName) {
        // Returns the first filter whose keyName matches, or null if none matches;
        // TextUtils.equals also matches two null keys.
        for (ProjectFilter filter : filters) {
            if (TextUtils.equals(keyName, filter.keyName)) {
                return filter;
            }
        }
        return null;
    }

    /**
     * On confirmation, the callback reads the SelectTime singleton's selection map, flattens all
     * its value lists into one list and sorts it by label as plain strings. With string sorting, a
     * label "10" comes before "9". An empty selection leaves the filter unchanged.
     */
    private void openTimeSelector(final ProjectFilter filter, final int position) {
        Intent intent = WorkReportTimeActivity.getIntent(activity, new WorkReportTimeActivity.OnTimeSelectedCallback() {
            @Override
            public void onTimeSelected() {
                Set set = ((Map) SelectTime.getInstance().getTimeSelector().getSelection()).entrySet();
                ArrayList<DayInfo> timeList = new ArrayList<DayInfo>();
                for (Object aSet : set) {
                    Map.Entry entry = (Map.Entry) aSet;
                    entry.getKey();
                    timeList.addAll((Collection<? extends DayInfo>) entry.getValue());
                }
                Collections.sort(timeList, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareByLabel((DayInfo) o1, (DayInfo) o2);
                    }

                    public int compareByLabel(DayInfo o1, DayInfo o2) {
                        return o1.getLable().compareTo(o2.getLable());
                    }
                });
                selectedDays = timeList;
                if (CollectionUtils.isNullOrEmptyList(selectedDays)) {
                    return;
                }
                // The summary is the first sorted label followed by "...", even when only one day
                // was picked.
                filter.desc = selectedDays.get(0).getLable() + "...";
                filter.selectDays = selectedDays;
                // position is the adapter position captured when the row was bound.
                adapter.notifyItemChanged(position);
            }
        });
        activity.startActivity(intent);
    }

    private ProjectFilter currentFilter;

    private void openSelector(ProjectFilter filter) {
        // Recorded before launching anything, so every result path writes into this filter. A key
        // other than project, task or workloadMen only sets it and does nothing more.
        currentFilter = filter;
        if (TextUtils.equals(filter.keyName, "project")) {
            WorkReportMutiActivity.runActivity(activity, "workProjectSelect", filter.title, "", filter.selectedItems, maxSelect, 4114);
        } else if (TextUtils.equals(filter.keyName, "task")) {
            // Task and worker choices both depend on a chosen project; without a project value a
            // toast is shown and nothing opens. The task picker receives the project's value as
            // its parent id.
            ProjectFilter linked = findFilter("project");
            if (linked == null || TextUtils.isEmpty(linked.value)) {
                App.showToast("请先选择项目名称");
            } else {
                WorkReportMutiActivity.runActivity(activity, "workTaskSelect", filter.title, linked.value, filter.selectedItems, maxSelect, 4114);
            }
        } else if (TextUtils.equals(filter.keyName, "workloadMen")) {
            ProjectFilter linked = findFilter("project");
            if (linked == null || TextUtils.isEmpty(linked.value)) {
                App.showToast("请先选择项目名称");
            } else {
                loadLeaders(linked.value);
            }
        }
    }

    /**
     * Posts a fixed JSON body and, on success, collects the participants and leaders of the
     * project whose id, as a string, equals targetProjectId. Matching contacts open a multi-select
     * picker; if there are none, the filter's principals are cleared. An empty item list only
     * dismisses the loading dialog.
     */
    public void loadLeaders(final String targetProjectId) {
        activity.showDialog();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sort",0);
            jsonObject.put("type",-1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PelvaraRestClient.postRequest("api/project/main/project/LeaderAndParticipator").setJsonBody(jsonObject.toString()).enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<ProjectModel>>>() {
            @Override
            public void onSuccess(WbgResponse<WbgListModel<ProjectModel>> response) {
                activity.dismissDialog();

                if (response.data.items != null && response.data.items.size() > 0) {
                    List<Long> selectedIds = new ArrayList<Long>();
                    // Previously chosen principal ids are passed in so they appear preselected in
                    // the picker.
                    if (currentFilter.principalIds != null && currentFilter.principalIds.length > 0) {
                        selectedIds.addAll(Arrays.asList(currentFilter.principalIds));
                    }
                    // activity must be a WorkReportManagerActivity, or these casts throw
                    // ClassCastException.
                    ContactBookParam param = ContactBookParam.buildMultiSelectParam("选择报工人", selectedIds, (WorkReportManagerActivity) activity);
                    param.sourceItems = new ArrayList<Contact>();
                    for (ProjectModel projectModel : response.data.items) {
                        if (TextUtils.equals(targetProjectId, String.valueOf(projectModel.id))) {
                            if (!CollectionUtils.isNullOrEmptyList(projectModel.participatorsInfo)) {
                                for (int j = 0; j < projectModel.participatorsInfo.size(); j++) {
                                    // Each id is parsed with Long.parseLong and looked up one at a
                                    // time, so a non-numeric id throws NumberFormatException
                                    // inside the callback.
                                    param.sourceItems.addAll(ContactDoc.getInstance().getUsersByIds(Arrays.asList(Long.parseLong(projectModel.participatorsInfo.get(j).id))));
                                }
                            }
                            if (!CollectionUtils.isNullOrEmptyList(projectModel.leadersInfo)) {
                                for (int j = 0; j < projectModel.leadersInfo.size(); j++) {
                                    param.sourceItems.addAll(ContactDoc.getInstance().getUsersByIds(Arrays.asList(Long.parseLong(projectModel.leadersInfo.get(j).id))));
                                }
                            }
                        }
                    }

                    // Replaced on every load, so setPrincipals can only name people from the
                    // latest project.
                    contacts.clear();
                    contacts.addAll(param.sourceItems);
                    // With no one to choose from, any earlier principal selection and its summary
                    // are cleared and a toast is shown instead of the picker.
                    if (CollectionUtils.isNullOrEmptyList(contacts)) {
                        currentFilter.principalIds = null;
                        currentFilter.desc = null;
                        adapter.notifyItemChanged(filters.indexOf(currentFilter));
                        App.showToast("该任务暂无报工人");
                    } else {
                        ContactBookActivity.runActivity((WorkReportManagerActivity) activity, param);
                    }

                }
            }

            @Override
            public void onError(String reason, String status) {
                // The toast shows the status argument, not the reason, and the loading dialog is
                // closed.
                App.showToast(status);
                activity.dismissDialog();
            }
        });

    }


    public boolean onActivityResult(int requestCode, Intent data) {
        // Returns true only when it consumed the result: request code 4114, non-null data and a
        // pending currentFilter. Otherwise it returns false so the host can handle the result.
        if (requestCode == 4114 && data != null && currentFilter != null) {
            List selectModels = (List) data.getSerializableExtra("muti_select_data_key");
            currentFilter.selectedItems.clear();
            currentFilter.selectedItems.addAll(selectModels);
            // value and desc are built from the same list by joinIds and joinTitles.
            currentFilter.value = ProjectTypeUtils.joinIds(selectModels);
            currentFilter.desc = ProjectTypeUtils.joinTitles(selectModels);
            adapter.notifyItemChanged(filters.indexOf(currentFilter));
            // With keyMapping {task: project, workloadMen: task}, the first loop clears task and
            // then workloadMen, and stops when nothing maps to workloadMen. The second loop starts
            // again from task, clears workloadMen once more and also clears its principalIds,
            // which the first loop leaves set.
            if (TextUtils.equals(currentFilter.keyName, "project")) {
                ProjectFilter filter = findLinkedFilter("project");
                while (filter != null) {
                    filter.value = null;
                    filter.desc = null;
                    filter.setSelectedItems(null);
                    adapter.notifyItemChanged(filters.indexOf(filter));
                    filter = findLinkedFilter(filter.keyName);
                    adapter.notifyItemChanged(filters.indexOf(filter));
                }

                filter = findLinkedFilter("task");
                while (filter != null) {
                    filter.value = null;
                    filter.desc = null;
                    filter.principalIds = null;
                    filter.setSelectedItems(null);
                    adapter.notifyItemChanged(filters.indexOf(filter));
                    filter = findLinkedFilter(filter.keyName);
                    adapter.notifyItemChanged(filters.indexOf(filter));
                }
            }
            return true;
        } else {
            return false;
        }
    }

    // Returns the filter whose key is mapped to the given key name.
    private ProjectFilter findLinkedFilter(String keyName) {
        // Iterates in HashMap order and returns the filter for the first key whose value matches.
        // If two keys depend on the same parent, only one of them is found. Returns null when no
        // entry matches or when no filter has the mapped key.
        if (keyMapping.containsValue(keyName)) {
            Set<Map.Entry<String, String>> entrys = keyMapping.entrySet();
            for (Map.Entry<String, String> entry : entrys) {
                if (TextUtils.equals(entry.getValue(), keyName)) {
                    return findFilter(entry.getKey());
                }
            }
            return null;
        } else {
            return null;
        }
    }


    /**
     * An EventBus handler, picked up by its onEvent name. value and desc change only when the id
     * differs, but if the current filter is the project filter, its dependents are cleared even
     * when the same id is chosen again.
     */
    public void onEvent(OnSimpleIdNameEvent event) {
        if (currentFilter != null) {
            if (!TextUtils.equals(currentFilter.value, event.id)) {
                currentFilter.value = event.id;
                currentFilter.desc = event.name;
                adapter.notifyItemChanged(filters.indexOf(currentFilter));
            }
            if (TextUtils.equals(currentFilter.keyName, "project")) {
                ProjectFilter filter = findLinkedFilter("project");
                while (filter != null) {
                    filter.value = null;
                    filter.desc = null;
                    filter.setSelectedItems(null);
                    adapter.notifyItemChanged(filters.indexOf(filter));
                    filter = findLinkedFilter(filter.keyName);
                    adapter.notifyItemChanged(filters.indexOf(filter));
                }

                filter = findLinkedFilter("task");
                while (filter != null) {
                    filter.value = null;
                    filter.desc = null;
                    filter.principalIds = null;
                    filter.setSelectedItems(null);
                    adapter.notifyItemChanged(filters.indexOf(filter));
                    filter = findLinkedFilter(filter.keyName);
                    adapter.notifyItemChanged(filters.indexOf(filter));
                }
            }
        }
    }

    /**
     * Requires a non-null list and a current filter. Ids without a matching contact are kept in
     * principalIds but left out of the summary. An empty list sets desc to "", which hides the
     * summary line like null does.
     */
    public void setPrincipals(List<Long> principals) {
        if (principals.size() > 0) {
            currentFilter.principalIds = new Long[principals.size()];
            principals.toArray(currentFilter.principalIds);
            List<Contact> users = new ArrayList<Contact>();
            for (Contact contact : contacts) {
                if (principals.contains(contact.getId())) {
                    users.add(contact);
                }
            }
            currentFilter.desc = ProjectTypeUtils.joinContactNames(users);
        } else {
            currentFilter.principalIds = null;
            currentFilter.desc = "";
        }
        adapter.notifyItemChanged(filters.indexOf(currentFilter));
    }

    /**
     * Binds rows straight from the outer filters field, so replacing it through setFilters takes
     * effect on the next notify.
     */
    private class FilterAdapter extends RecyclerView.Adapter<ViewHolder> {

        private LayoutInflater inflater;

        public FilterAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.item_project_manage_filter, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            final ProjectFilter filter = filters.get(position);
            holder.titleView.setText(filter.title);
            holder.titleView.setTextColor(activity.getResources().getColor(R.color.color_333333));
            // A null or empty desc hides the summary text, so cleared filters show only their
            // title.
            if (TextUtils.isEmpty(filter.desc)) {
                holder.descView.setVisibility(View.GONE);
            } else {
                holder.descView.setText(filter.desc);
                holder.descView.setVisibility(View.VISIBLE);
            }
            boolean disable = false;
            if (!TextUtils.equals("0", projectId) && TextUtils.equals(filter.keyName, "project")) {
                disable = true;
            }
            // Passing null also removes any listener left on a recycled holder, so a disabled row
            // never keeps an earlier row's click.
            holder.itemView.setOnClickListener(disable ? null : new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    // formatType 4 or 5 goes to openSelector; every other value opens the day
                    // selector.
                    if (filter.formatType == 4 || filter.formatType == 5) {
                        openSelector(filter);
                    } else {
                        openTimeSelector(filter, position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return filters.size();
        }
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView descView;
        public ImageView arrowView;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_name);
            descView = (TextView) itemView.findViewById(R.id.type_text);
            arrowView = (ImageView) itemView.findViewById(R.id.arrow);
        }
    }


}
