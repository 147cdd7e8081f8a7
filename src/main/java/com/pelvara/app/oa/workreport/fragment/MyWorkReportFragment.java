/*
 * Fetches the user's own work hours page by page from workHours/myWorkhours and shows them in a
 * table. The table has fixed project and task columns and one regular/overtime column pair per
 * day. applyFilters turns the filter list into projectId, selectedTasks and selectedDays, resets
 * paging, and then either asks WorkReportManagerActivity to reload its option lists or calls
 * loadData. loadData builds a JSON body from those fields and offset, and its callback passes the
 * reply to showReport. showReport flattens each row's workload list into numbered fields, builds
 * the columns, replaces or appends table rows and advances offset. offset is the paging cursor
 * shared by these methods, and every filter or task change sets it to 0 before loading.
 */
package com.pelvara.app.oa.workreport.fragment;

import android.text.TextUtils;
import android.view.View;

import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.table.TableData;
import com.pelvara.app.oa.chat.util.TimeUtils;
import com.pelvara.app.oa.projects.model.MutiSelectModel;
import com.pelvara.app.oa.projects.model.ProjectFilter;
import com.pelvara.app.oa.workreport.Model.ProjectDetailBean;
import com.pelvara.app.oa.workreport.Model.WorkReportModel;
import com.pelvara.app.oa.workreport.Model.WorkloadBean;
import com.pelvara.app.oa.workreport.activity.WorkReportManagerActivity;
import com.pelvara.app.oa.workreport.widget.calendar.selecttime.DayInfo;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc: 我的工作报表
 */
public class MyWorkReportFragment extends WorkReportBaseFragment {
    /**
     * Sent as the request offset. At 0 the reply replaces the table, and showReport raises it by
     * the rows received so the next call fetches the following page.
     */
    private int offset;

    /**
     * Project from the "project" filter. A report load runs only when it is non-empty and not "0",
     * and it is blanked after that project's tasks are requested.
     */
    private String projectId;
    /**
     * Ids put in the taskId array. Entries with a null id are dropped when the list is filled from
     * a filter.
     */
    private List<MutiSelectModel> selectedTasks = new ArrayList<>();
    /**
     * Days picked in the filter. When empty, loadData falls back to the recent seven days.
     */
    private ArrayList<DayInfo> selectedDays = new ArrayList<>();

    /**
     * Entries are read in list order, so the task check below sees projectId only as set by an
     * earlier entry or an earlier call.
     */
    public void applyFilters(List<ProjectFilter> list) {
        // Counts entries whose value is null. Exactly three such entries are taken to mean no
        // filter is set.
        int nullCount = 0;

        for (ProjectFilter projectFilter : list) {
            if (TextUtils.equals(projectFilter.keyName, "project")) {
                projectId = projectFilter.value;
            }

            // Days are taken from any entry that carries them, whatever its keyName. An empty day
            // list leaves the earlier selection in place.
            if (!CollectionUtils.isNullOrEmptyList(projectFilter.selectDays)) {
                selectedDays = projectFilter.selectDays;
            }

            if (TextUtils.equals(projectFilter.keyName, "task")) {
                // Clears the current list object in place, which after setSelectedTasks is the
                // list the caller handed in.
                selectedTasks.clear();
                for (MutiSelectModel mutiSelectModel : projectFilter.selectedItems) {
                    if(mutiSelectModel.getId() != null) {
                        selectedTasks.add(mutiSelectModel);
                    }
                }
            }

            if (projectFilter.value == null) {
                nullCount++;
            }

            // A task filter for which isEmptyValue holds, while a project is set, makes the
            // activity fetch that project's task list.
            if (TextUtils.equals(projectFilter.keyName, "task") && isEmptyValue(projectFilter.value) && !TextUtils.isEmpty(projectId)) {
                //如果是空，则要更新任务
                ((WorkReportManagerActivity) getActivity()).getTaskDataByProjectId(projectId);
                // Blanking projectId also stops the report load after the loop, because it then
                // fails the non-empty test.
                projectId = "";     // 将项目Id重置
            }
        }

        // Any filter change restarts paging, so the next showReport replaces the table instead of
        // appending.
        offset = 0;

        // With three null values the activity reloads tasks for no project plus all projects, and
        // no report is requested. Otherwise only a real id loads: "12" shows the dialog and calls
        // loadData, while "" or "0" does nothing.
        if (nullCount == 3) {
            //如果过滤条件为空
            ((WorkReportManagerActivity) getActivity()).getTaskDataByProjectId("");
            ((WorkReportManagerActivity) getActivity()).getAllProjectData();
        } else if (!TextUtils.isEmpty(projectId) && !TextUtils.equals("0", projectId)) {
            ((WorkReportManagerActivity) getActivity()).showDialog();
            loadData();
        }
    }

    /**
     * Replaces the list reference, resets the offset to 0 and loads right away.
     */
    public void setSelectedTasks(List<MutiSelectModel> mutiSelectModels) {
        // From here on, applyFilters' clear() and add() act on the caller's list object.
        this.selectedTasks = mutiSelectModels;
        offset = 0;
        loadData();
    }

    /**
     * Posts {limit, offset, taskId, date:{singleDay}}. A JSONException is only printed, and the
     * request still goes out with the fields put before the failure.
     */
    @Override
    public void loadData() {

        JSONObject object = new JSONObject();
        try {
            // Page size of 20. offset moves by the rows actually returned, not by this number.
            object.put("limit", 20);
            object.put("offset", offset);

            JSONArray taskIdArray = new JSONArray();
            if (!CollectionUtils.isNullOrEmptyList(selectedTasks)) {
                for (MutiSelectModel task : selectedTasks) {
                    taskIdArray.put(task.getId());
                }
            }
            // An empty taskId array is still sent when no task is selected.
            object.put("taskId", taskIdArray);

            JSONObject dateObject = new JSONObject();
            JSONArray singleDayArray = new JSONArray();
            if (!CollectionUtils.isNullOrEmptyList(selectedDays)) {
                for (DayInfo dayInfo : selectedDays) {
                    // A label in Y年M月D日 form becomes Y-M-D: the year and month markers turn into
                    // dashes and the day marker is dropped, with no zero padding added.
                    String date = dayInfo.getLable().replace("年", "-").replace("月", "-").replace("日", "");
                    singleDayArray.put(date);
                }
            } else {
                // Without picked days, the dates are whatever TimeUtils.getRecentDays(7) returns,
                // sent in that order.
                List<String> stringDateArrayLastWeek = TimeUtils.getRecentDays(7);
                for (String date : stringDateArrayLastWeek) {
                    singleDayArray.put(date);
                }
            }
            dateObject.put("singleDay", singleDayArray);
            object.put("date", dateObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PelvaraRestClient.postRequest("workHours/myWorkhours")
                .setJsonBody(object.toString())
                .enqueue(new WbgResponseCallback<WbgResponse<WorkReportModel>>() {
                    @Override
                    public void onFinish() {
                        // Ends the refresh layout's load-more indicator once the request
                        // completes.
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onSuccess(WbgResponse<WorkReportModel> response) {
                        // The fragment may be detached when the reply arrives, so the dialog is
                        // closed only while an activity exists.
                        if (getActivity() != null) {
                            ((WorkReportManagerActivity) getActivity()).dismissDialog();
                        }
                        // showReport advances offset before the visibility checks below, which
                        // changes their outcome.
                        if (response.data != null) {
                            showReport(response.data);
                        }
                        // Example: a first page (offset 0) with 5 rows makes showReport set offset
                        // to 5, so the empty view hides and the table shows. A first page with no
                        // rows keeps offset 0 and shows the empty view. An empty later page leaves
                        // offset above 0, so the table stays visible.
                        emptyView.setVisibility((offset == 0 && (response.data == null || CollectionUtils.isNullOrEmptyList(response.data.projectDetail))) ? View.VISIBLE : View.GONE);
                        table.setVisibility((offset == 0 && (response.data == null || CollectionUtils.isNullOrEmptyList(response.data.projectDetail))) ? View.GONE : View.VISIBLE);
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        // offset is untouched on error, so the next load asks for the same page
                        // again.
                        App.showToast(errorMessage);
                        if (getActivity() != null) {
                            ((WorkReportManagerActivity) getActivity()).dismissDialog();
                        }
                    }
                });
    }

    /**
     * Returns without touching the table or offset when there is no data or no rows.
     */
    public void showReport(WorkReportModel data) {
        if (data == null || CollectionUtils.isNullOrEmptyList(data.projectDetail)) {
            return;
        }
        List<ProjectDetailBean> projectDetailList = data.projectDetail;

        // Applied to the rows before they go into the table data.
        truncateNames(projectDetailList);

        // Copies each row's workload entries into the fields workloadBean0 to workloadBean13
        // because the table binds columns by field name. Only the first 14 entries get a field.
        for (int i = 0; i < projectDetailList.size(); i++) {
            for (int j = 0; j < projectDetailList.get(i).workload.size(); j++) {
                if (j == 0) {
                    projectDetailList.get(i).workloadBean0 = projectDetailList.get(i).workload.get(j);
                } else if (j == 1) {
                    projectDetailList.get(i).workloadBean1 = projectDetailList.get(i).workload.get(j);
                } else if (j == 2) {
                    projectDetailList.get(i).workloadBean2 = projectDetailList.get(i).workload.get(j);
                } else if (j == 3) {
                    projectDetailList.get(i).workloadBean3 = projectDetailList.get(i).workload.get(j);
                } else if (j == 4) {
                    projectDetailList.get(i).workloadBean4 = projectDetailList.get(i).workload.get(j);
                } else if (j == 5) {
                    projectDetailList.get(i).workloadBean5 = projectDetailList.get(i).workload.get(j);
                } else if (j == 6) {
                    projectDetailList.get(i).workloadBean6 = projectDetailList.get(i).workload.get(j);
                } else if (j == 7) {
                    projectDetailList.get(i).workloadBean7 = projectDetailList.get(i).workload.get(j);
                } else if (j == 8) {
                    projectDetailList.get(i).workloadBean8 = projectDetailList.get(i).workload.get(j);
                } else if (j == 9) {
                    projectDetailList.get(i).workloadBean9 = projectDetailList.get(i).workload.get(j);
                } else if (j == 10) {
                    projectDetailList.get(i).workloadBean10 = projectDetailList.get(i).workload.get(j);
                } else if (j == 11) {
                    projectDetailList.get(i).workloadBean11 = projectDetailList.get(i).workload.get(j);
                }else if (j == 12) {
                    projectDetailList.get(i).workloadBean12 = projectDetailList.get(i).workload.get(j);
                }else if (j == 13) {
                    projectDetailList.get(i).workloadBean13 = projectDetailList.get(i).workload.get(j);
                }
            }
        }

        // Both fixed columns stay in place when scrolling sideways, and their count cells show a
        // label instead of a sum.
        Column typeColumn = new Column<>("项目名称", "projectName");
        typeColumn.setFixed(true);
        typeColumn.setCountFormat(createCountFormat("总计："));

        Column nameColumn = new Column<>("任务名称", "taskName");
        nameColumn.setFixed(true);
        nameColumn.setCountFormat(createCountFormat("- -"));

        List<Column> childInfo = new ArrayList<>();

        childInfo.add(typeColumn);
        childInfo.add(nameColumn);

        // Day headers come from the first row's workload only, so every row is expected to list
        // the same days in the same order. Column j reads field workloadBean j of each row.
        for (int j = 0; j < projectDetailList.get(0).workload.size(); j++) {
            WorkloadBean workloadBean = projectDetailList.get(0).workload.get(j);
            childInfo.add(createWorkloadColumn(withDateSuffix(workloadBean.startDate), "workloadBean" + j));
        }

        // Built on every call, but installed only for the first page.
        TableData tableData = new TableData<>("", projectDetailList, childInfo, titleFormat);
        tableData.setShowCount(true);
        // Later pages append rows to the table already shown, while the first page replaces the
        // whole table data, columns included.
        if (offset > 0) {
            table.addData(projectDetailList, true);
        } else {
            table.setTableData(tableData);
            table.invalidate();
        }
        // Example: pages of 20, 20 and 7 rows give offsets 20, 40 and 47 for the following
        // requests.
        offset += data.projectDetail.size();
    }

    /**
     * Builds a parent column titled name with two auto-summed children. For workload
     * "workloadBean2" they read workloadBean2.regular and workloadBean2.overtime.
     */
    public Column<String> createWorkloadColumn(String name, String workload) {
        Column singleWorkload = new Column<>(normalHours, workload + ".regular");
        singleWorkload.setAutoCount(true);
        singleWorkload.setCountFormat(createStringCountFormat(singleWorkload));

        Column multiWorkload = new Column<>(overtimeHours, workload + ".overtime");
        multiWorkload.setAutoCount(true);
        multiWorkload.setCountFormat(createStringCountFormat(multiWorkload));
        return new Column<>(name, singleWorkload, multiWorkload);
    }
}
