/*
 * Loads project work hours from workHours/projectWorkhours in pages of 20 and shows them in a
 * table. Each project row lists predicted and approved hours and, through array columns, one line
 * per reporting user with regular and overtime hours per day. applyFilters reads the project,
 * task, day and "workloadMen" user filters into fields, resets offset, and then either asks
 * WorkReportManagerActivity to reload its option lists or calls loadData. loadData sends the same
 * body shape as the personal report plus the user ids. showReport flattens each user's workload
 * into numbered fields, builds the columns, replaces or appends rows and advances offset.
 * configureTable adds row shading and text colour for cells from column 5 on.
 */
package com.pelvara.app.oa.workreport.fragment;

import android.text.TextUtils;
import android.view.View;

import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.ArrayColumn;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.format.bg.BaseCellBackgroundFormat;
import com.bin.david.form.data.format.count.StringCountFormat;
import com.bin.david.form.data.table.TableData;
import com.pelvara.app.oa.R;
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
 * @desc: 项目工作报表
 */
public class ProjectWorkReportFragment extends WorkReportBaseFragment {
    /**
     * Paging cursor sent as offset. It is reset to 0 by each filter or task change and raised by
     * showReport by the rows received.
     */
    private int offset;

    /**
     * Ids sent as taskId. Null ids are skipped when the list is filled from a filter.
     */
    private List<MutiSelectModel> selectedTasks = new ArrayList<>();
    /**
     * Picked days. When empty, the last seven days are requested instead.
     */
    private ArrayList<DayInfo> selectedDays = new ArrayList<>();

    /**
     * Project from the "project" filter. A load runs only when it is non-empty and not "0".
     */
    private String projectId;
    /**
     * Ids from the "workloadMen" filter, sent as strings in userId. When null or empty, an empty
     * array is sent.
     */
    private Long[] userIds;

    /**
     * Entries apply in list order, so the task check below sees projectId only as set by an
     * earlier entry or an earlier call.
     */
    public void applyFilters(List<ProjectFilter> list) {
        // Exactly four entries with a null value make the filters count as empty.
        int nullCount = 0;

        for (ProjectFilter projectFilter : list) {
            if (TextUtils.equals(projectFilter.keyName, "project")) {
                projectId = projectFilter.value;
            }

            // The day list is taken from whichever entry carries one. An empty list keeps the
            // earlier days.
            if (!CollectionUtils.isNullOrEmptyList(projectFilter.selectDays)) {
                selectedDays = projectFilter.selectDays;
            }

            if (TextUtils.equals(projectFilter.keyName, "task")) {
                // Clears the current list in place, which after setSelectedTasks is the caller's
                // list.
                selectedTasks.clear();

                for (MutiSelectModel mutiSelectModel : projectFilter.selectedItems) {
                    if (mutiSelectModel.getId() != null) {
                        selectedTasks.add(mutiSelectModel);
                    }
                }
            }

            if (TextUtils.equals(projectFilter.keyName, "workloadMen")) {
                // Keeps a reference to the filter's array rather than a copy.
                userIds = projectFilter.principalIds;
            }

            if (projectFilter.value == null) {
                nullCount++;
            }

            // An empty task value while a project is set makes the activity refresh that project's
            // task list.
            if (TextUtils.equals(projectFilter.keyName, "task") && isEmptyValue(projectFilter.value) && !TextUtils.isEmpty(projectId)) {
                //如果是空，则要更新任务
                ((WorkReportManagerActivity) getActivity()).getTaskDataByProjectId(projectId);
                // Blanking projectId here also skips the report load after the loop.
                projectId = "";     // 将项目Id重置
            }
        }

        // Restarting paging makes the next showReport replace the table instead of appending to
        // it.
        offset = 0;

        // With four null values the activity reloads tasks for no project plus all projects, and
        // no report is requested. Otherwise only a real project id, not "" or "0", shows the
        // dialog and loads.
        if (nullCount == 4) {
            //如果过滤条件为空
            ((WorkReportManagerActivity) getActivity()).getTaskDataByProjectId("");
            ((WorkReportManagerActivity) getActivity()).getAllProjectData();
        } else if (!TextUtils.isEmpty(projectId) && !TextUtils.equals("0", projectId)) {
            ((WorkReportManagerActivity) getActivity()).showDialog();
            loadData();
        }
    }

    @Override
    public void configureTable() {
        // Base settings are applied first, then the background format below overrides the content
        // cell colours.
        super.configureTable();
        table.getConfig().setContentCellBackgroundFormat(new BaseCellBackgroundFormat<CellInfo>() {
            // The threshold 5 matches the five non-date columns showReport adds first (project,
            // task, predicted, approved, reporter). The day columns follow as regular/overtime
            // pairs.
            @Override
            public int getBackGroundColor(CellInfo cellInfo) {
                // Cells with col below 5 always get white. From col = 5 on, cells with an even row get
                // the F9F9F9 color.
                if (cellInfo.row % 2 == 0 && cellInfo.col >= 5) {
                    return getActivity().getResources().getColor(R.color.color_F9F9F9);
                }
                return getActivity().getResources().getColor(R.color.color_white);
            }

            @Override
            public int getTextColor(CellInfo t) {
                // This returns the EC6262 color only when col is at least 5 and even. Every other
                // cell gets 0.
                if (t.col >= 5 && t.col % 2 == 0) {
                    // If col counts leaf columns in showReport's order, col 5 is the first regular
                    // column and 6 its overtime column, so the even indexes from 6 on are the
                    // overtime halves.
                    return getActivity().getResources().getColor(R.color.color_EC6262);
                }
                return 0;
            }
        });
    }

    /**
     * Replaces the list reference, resets the offset and loads the first page.
     */
    public void setSelectedTasks(List<MutiSelectModel> mutiSelectModels) {
        // From here on, applyFilters' clear() and add() act on the caller's list object.
        selectedTasks = mutiSelectModels;
        offset = 0;
        loadData();
    }

    /**
     * Same body as the personal report plus userId. A JSONException is only printed, and the
     * request still goes out with the fields put before it.
     */
    @Override
    public void loadData() {
        JSONObject object = new JSONObject();

        try {
            // Page size of 20. offset moves by the rows actually returned.
            object.put("limit", 20);
            object.put("offset", offset);

            JSONArray taskIdArray = new JSONArray();
            if (!CollectionUtils.isNullOrEmptyList(selectedTasks)) {
                for (MutiSelectModel task : selectedTasks) {
                    taskIdArray.put(task.getId());
                }
            }
            // Sent even when no task is selected.
            object.put("taskId", taskIdArray);

            JSONObject dateObject = new JSONObject();
            JSONArray singleDayArray = new JSONArray();

            if (!CollectionUtils.isNullOrEmptyList(selectedDays)) {
                for (DayInfo dayInfo : selectedDays) {
                    // A Y年M月D日 label becomes Y-M-D: the year and month markers turn into dashes
                    // and the day marker is dropped.
                    String date = dayInfo.getLable().replace("年", "-").replace("月", "-").replace("日", "");
                    singleDayArray.put(date);
                }
            } else {
                // Without picked days, the dates are those TimeUtils.getRecentDays(7) returns.
                List<String> stringDateArrayLastWeek = TimeUtils.getRecentDays(7);
                for (String date : stringDateArrayLastWeek) {
                    singleDayArray.put(date);
                }
            }

            dateObject.put("singleDay", singleDayArray);
            object.put("date", dateObject);

            JSONArray userArray = new JSONArray();
            if (userIds != null && userIds.length > 0) {
                for (Long id : userIds) {
                    // Each id goes out as a decimal string, so 42L becomes "42".
                    userArray.put(String.valueOf(id.longValue()));
                }
            }

            object.put("userId", userArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PelvaraRestClient.postRequest("workHours/projectWorkhours")
                .setJsonBody(object.toString())
                .enqueue(new WbgResponseCallback<WbgResponse<WorkReportModel>>() {
                    @Override
                    public void onFinish() {
                        // Ends the load-more indicator once the request completes.
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onSuccess(WbgResponse<WorkReportModel> response) {
                        // Here showReport runs before the dialog is closed, and it moves offset
                        // before the visibility checks below.
                        if (response.data != null) {
                            showReport(response.data);
                        }
                        // The fragment may be detached by the time the reply arrives.
                        if (getActivity() != null) {
                            ((WorkReportManagerActivity) getActivity()).dismissDialog();
                        }

                        // Example: a first page with 5 rows sets offset to 5, so the table shows.
                        // A first page with no rows keeps offset 0 and shows the empty view. An
                        // empty later page keeps the table visible.
                        emptyView.setVisibility((offset == 0 && (response.data == null || CollectionUtils.isNullOrEmptyList(response.data.projectDetail))) ? View.VISIBLE : View.GONE);
                        table.setVisibility((offset == 0 && (response.data == null || CollectionUtils.isNullOrEmptyList(response.data.projectDetail))) ? View.GONE : View.VISIBLE);
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        // offset is left as it was, so the next load repeats the same page.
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

        // For every row and every user in userWorkload, copies that user's workload entries into
        // workloadBean0 to workloadBean13 so the array columns can bind them by field name.
        // Entries past index 13 get no field.
        for (int i = 0; i < projectDetailList.size(); i++) {
            for (int m = 0; m < projectDetailList.get(i).userWorkload.size(); m++) {
                for (int j = 0; j < projectDetailList.get(i).userWorkload.get(m).getWorkload().size(); j++) {
                    if (j == 0) {
                        projectDetailList.get(i).userWorkload.get(m).workloadBean0 = projectDetailList.get(i).userWorkload.get(m).workload.get(j);
                    } else if (j == 1) {
                        projectDetailList.get(i).userWorkload.get(m).workloadBean1 = projectDetailList.get(i).userWorkload.get(m).workload.get(j);
                    } else if (j == 2) {
                        projectDetailList.get(i).userWorkload.get(m).workloadBean2 = projectDetailList.get(i).userWorkload.get(m).workload.get(j);
                    } else if (j == 3) {
                        projectDetailList.get(i).userWorkload.get(m).workloadBean3 = projectDetailList.get(i).userWorkload.get(m).workload.get(j);
                    } else if (j == 4) {
                        projectDetailList.get(i).userWorkload.get(m).workloadBean4 = projectDetailList.get(i).userWorkload.get(m).workload.get(j);
                    } else if (j == 5) {
                        projectDetailList.get(i).userWorkload.get(m).workloadBean5 = projectDetailList.get(i).userWorkload.get(m).workload.get(j);
                    } else if (j == 6) {
                        projectDetailList.get(i).userWorkload.get(m).workloadBean6 = projectDetailList.get(i).userWorkload.get(m).workload.get(j);
                    } else if (j == 7) {
                        projectDetailList.get(i).userWorkload.get(m).workloadBean7 = projectDetailList.get(i).userWorkload.get(m).workload.get(j);
                    } else if (j == 8) {
                        projectDetailList.get(i).userWorkload.get(m).workloadBean8 = projectDetailList.get(i).userWorkload.get(m).workload.get(j);
                    } else if (j == 9) {
                        projectDetailList.get(i).userWorkload.get(m).workloadBean9 = projectDetailList.get(i).userWorkload.get(m).workload.get(j);
                    } else if (j == 10) {
                        projectDetailList.get(i).userWorkload.get(m).workloadBean10 = projectDetailList.get(i).userWorkload.get(m).workload.get(j);
                    } else if (j == 11) {
                        projectDetailList.get(i).userWorkload.get(m).workloadBean11 = projectDetailList.get(i).userWorkload.get(m).workload.get(j);
                    } else if (j == 12) {
                        projectDetailList.get(i).userWorkload.get(m).workloadBean12 = projectDetailList.get(i).userWorkload.get(m).workload.get(j);
                    } else if (j == 13) {
                        projectDetailList.get(i).userWorkload.get(m).workloadBean13 = projectDetailList.get(i).userWorkload.get(m).workload.get(j);
                    }
                }
            }
        }

        // The fixed columns stay put when scrolling sideways, and their count cells show a label
        // instead of a sum.
        Column typeColumn = new Column<>("项目名称", "projectName");
        typeColumn.setFixed(true);
        typeColumn.setCountFormat(createCountFormat("总计："));

        Column nameColumn = new Column<>("任务名称", "taskName");
        nameColumn.setFixed(true);
        nameColumn.setCountFormat(createCountFormat("- -"));

        // The predicted and approved hour columns are summed into the count row by auto count.
        Column preWorkColumn = new Column<>("预计工作量(小时)", "predictWorkload");
        preWorkColumn.setAutoCount(true);
        preWorkColumn.setCountFormat(createStringCountFormat(preWorkColumn));

        Column confirmColumn = new Column<>("已审批通过工作量(小时)", "confirmWorkload");
        confirmColumn.setAutoCount(true);
        confirmColumn.setCountFormat(createStringCountFormat(confirmColumn));

        // ArrayColumn reads userName from each element of a row's userWorkload list, so one
        // project row spans a line per user.
        ArrayColumn userNameCol = new ArrayColumn<>("报工人", "userWorkload.userName");
        userNameCol.setAutoCount(true);
        // Appends " (人)" to the base count text, so 3 becomes "3 (人)".
        userNameCol.setCountFormat(new StringCountFormat<String>(userNameCol) {
            @Override
            public String getCountString() {
                return super.getCountString() + " (人)";
            }
        });

        List<Column> childInfo = new ArrayList<>();

        childInfo.add(typeColumn);
        childInfo.add(nameColumn);
        childInfo.add(preWorkColumn);
        childInfo.add(confirmColumn);
        childInfo.add(userNameCol);

        // Day headers come from the first user of the first row, so that row needs at least one
        // user. Every user is expected to have the same days in the same order.
        for (int j = 0; j < projectDetailList.get(0).userWorkload.get(0).getWorkload().size(); j++) {
            WorkloadBean workloadBean = (WorkloadBean) projectDetailList.get(0).userWorkload.get(0).getWorkload().get(j);
            childInfo.add(createWorkloadColumn(withDateSuffix(workloadBean.startDate), "userWorkload.workloadBean" + j));
        }

        // Uses custTitleFormat rather than the titleFormat of the personal report.
        TableData tableData = new TableData<>("", projectDetailList, childInfo, custTitleFormat);
        tableData.setShowCount(true);

        // Later pages append to the shown table, while the first page replaces the table data and
        // columns.
        if (offset > 0) {
            table.addData(projectDetailList, true);
        } else {
            table.setTableData(tableData);
            table.invalidate();
        }
        // Example: pages of 20 then 3 rows give offsets 20 and 23 for the following requests.
        offset += data.projectDetail.size();
    }

    /**
     * Builds the same regular/overtime pair as the personal report, but with ArrayColumn children
     * that read per-user values. For example, "userWorkload.workloadBean0.regular" walks each
     * row's userWorkload list.
     */
    public Column<String> createWorkloadColumn(String name, String workload) {
        ArrayColumn singleWorkload = new ArrayColumn<>(normalHours, workload + ".regular");
        singleWorkload.setAutoCount(true);
        singleWorkload.setCountFormat(createStringCountFormat(singleWorkload));

        ArrayColumn multiWorkload = new ArrayColumn<>(overtimeHours, workload + ".overtime");
        multiWorkload.setAutoCount(true);
        multiWorkload.setCountFormat(createStringCountFormat(multiWorkload));

        return new Column<>(name, singleWorkload, multiWorkload);
    }
}
