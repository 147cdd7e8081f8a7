/*
 * Drives the sub-task screen. addSubTask loads a task through the TaskDataSource and pushes its
 * child count, completed count and child list into the view. setSubTasks sends the ids of a given
 * list to the data source's deleteTask as a JSON body. The view reference is the only local state,
 * and a null view means detached, so every UI step is guarded by isViewDetached. start() clears
 * the data source and nulls the view, after which loads and callbacks skip all view work.
 */
package com.pelvara.app.oa.projects.presenter;

import android.support.annotation.NonNull;

import com.pelvara.app.oa.projects.data.TaskDataSource;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.app.oa.projects.polymer.SubTasksContract;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubTaskPresenter implements SubTasksContract.Presenter {

    /**
     * Set in the constructor and nulled only by start(); it is never set back to non-null, so once
     * detached the presenter stays detached.
     */
    private SubTasksContract.View view;

    private TaskDataSource dataSource;

    public SubTaskPresenter(@NonNull SubTasksContract.View view, @NonNull TaskDataSource dataSource) {
        this.dataSource = dataSource;
        this.view = view;
    }

    @Override
    public void addSubTask(String taskId) {
        try {
            // Returns before showLoading, so no spinner is shown that no callback would dismiss.
            if (isViewDetached()) {
                return;
            }
            view.showLoading();
            dataSource.loadTask(taskId, new TaskDataSource.LoadTasksCallback<TaskDetail>() {
                @Override
                public void onSuccess(TaskDetail data) {
                    // The callback can arrive after start() has nulled the view, so the check is
                    // repeated here before touching it.
                    if (isViewDetached()) {
                        return;
                    }
                    view.dismissLoading();
                    updateSubTasks(data);
                }

                @Override
                public void onError(String errCode, String errMsg) {
                    if (isViewDetached()) {
                        return;
                    }
                    view.dismissLoading();
                    App.showToast(errMsg);
                }
            });
        } catch (Exception e) {
            // An exception thrown while starting the load is only logged and printed; the loading
            // indicator is not dismissed here.
            PelvaraLog.debug("SubTaskPresenter", e.getMessage());
            e.printStackTrace();
        }
    }

    private void updateSubTasks(TaskDetail data) {
        if (isViewDetached()) {
            return;
        }
        if (data == null) {
            return;
        }
        view.showCreateTaskBtn();
        // A null children list counts as zero, e.g. children null gives setSubTask(0,
        // completedChildTask), while refreshListView still receives the null list.
        int tasksCount = data.children == null ? 0 : data.children.size();
        view.setSubTask(tasksCount, data.completedChildTask);
        view.refreshListView(data.children);
    }

    @Override
    public int getSubTaskCount() {
        return dataSource.getTaskCount();
    }

    @Override
    public long getTaskId() {
        return dataSource.getTimestamp();
    }

    @Override
    public Long[] getSubTaskIds() {
        return dataSource.getChildIds();
    }

    @Override
    public String getSubTaskTitle(int position) {
        return dataSource.getLabelAt(position);
    }

    @Override
    public void setSubTasks(List<TaskDetail> data) {
        // data must be non-null. The loop runs outside any try, and showLoading has already been
        // called if the view is attached.
        if (!isViewDetached()) {
            view.showLoading();
        }
        // Builds a body such as {"taskChildIds":[12,34]} from each item's id parsed with
        // StringUtils.toLong; duplicate ids stay as repeated entries.
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for (TaskDetail taskDetail : data) {
            jsonArray.put(StringUtils.toLong(taskDetail.id));
        }

        try {
            // If put fails the exception is only printed and the request still goes out with an
            // empty object "{}".
            jsonObject.put("taskChildIds", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            dataSource.deleteTask(jsonObject.toString(), new TaskDataSource.LoadTasksCallback() {
                @Override
                public void onSuccess(Object data) {
                    // The toast goes through App rather than the view, so it is shown even when
                    // detached; only dismissLoading needs the attached view.
                    if (!isViewDetached()) {
                        view.dismissLoading();
                    }
                    App.showToast("操作成功");
                }

                @Override
                public void onError(String errCode, String errMsg) {
                    App.showToast(errMsg);
                    if (!isViewDetached()) {
                        view.dismissLoading();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isViewDetached() {
        return this.view == null;
    }

    @Override
    public void start() {
        // Clears the data source first, then detaches; pending callbacks still run but skip every
        // view call.
        dataSource.clear();
        this.view = null;
    }
}
