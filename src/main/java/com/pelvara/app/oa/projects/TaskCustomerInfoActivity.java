/*
 * Shows and edits the customer associations of one task, built on the generic customer-info screen
 * it extends. onCreate reads the task id from the launch intent and loads the full TaskDetail
 * asynchronously, and the list is filled from its relate model for the current associateType.
 * Saving writes associateList back into that same TaskDetail and sends the whole task to the
 * server. Edits travel between screens over EventBus: leaving posts an OnTaskEditEvent, and a
 * successful save posts an OnTaskChangedEvent.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.projects.data.TaskDataSource;
import com.pelvara.app.oa.projects.data.TaskDetailDaataSource;
import com.pelvara.app.oa.projects.event.OnTaskChangedEvent;
import com.pelvara.app.oa.projects.event.OnTaskEditEvent;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.app.oa.projects.net.ProjectNetHelper;
import com.pelvara.app.oa.projects.utils.TaskUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class TaskCustomerInfoActivity extends CustomerInfoActivity {
    /**
     * Id of the task being shown, taken from the "task" extra in onCreate and reused when the
     * edit-mode copy of this screen is started.
     */
    private String taskId;
    /**
     * Null until loadTask succeeds or a type-1 OnTaskEditEvent arrives; hasPermission and
     * hasNoRelate test for that, but saveTask dereferences it directly.
     */
    private TaskDetail taskDetail;

    /**
     * Static builder for the launch intent; it overloads Activity.getIntent(), so the no-argument
     * call in onCreate still reads the intent this screen was started with. The associate type
     * extra is left out when relatedType is null or empty.
     */
    public static Intent getIntent(@NonNull Context context, @NonNull String taskId, boolean isEdit, @Nullable String relatedType) {
        Intent intent = new Intent(context, TaskCustomerInfoActivity.class);
        intent.putExtra("task", taskId);
        intent.putExtra("mode", isEdit);
        if (!TextUtils.isEmpty(relatedType)) {
            intent.putExtra("associateType",relatedType);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        taskId = getIntent().getStringExtra("task");
        loadTask();
    }

    private void loadTask() {
        try {
            showDialog();
            // The dialog stays up until one of the two callbacks dismisses it.
            new TaskDetailDaataSource(taskId).loadTask(taskId, new TaskDataSource.LoadTasksCallback<TaskDetail>() {
                @Override
                public void onSuccess(TaskDetail data) {
                    dismissDialog();
                    taskDetail = data;
                    // Rebuilds the options menu, because hasPermission could only return true once
                    // taskDetail is set.
                    invalidateOptionsMenu();
                    // A task with no relate model leaves the list as it was instead of failing on
                    // the lookup.
                    if (hasNoRelate()) {
                        return;
                    }
                    List<AssociateData> dataList = taskDetail.relate.getData(associateType);
                    setData(dataList);
                }

                @Override
                public void onError(String cause, String message) {
                    showToast(message);
                    dismissDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onEventMainThread(OnTaskEditEvent event) {
        if (event == null) {
            return;
        }
        // Only type-1 events carrying a task are used, which is the kind finishBackClick posts, so
        // a screen can pick up the TaskDetail another instance edited.
        if (event.type == 1 && event.taskDetail != null) {
            taskDetail = event.taskDetail;
            if (hasNoRelate()) {
                return;
            }
            setData(taskDetail.relate.getData(associateType));
        }
    }

    @Override
    public void requestNet(boolean isDel) {
        saveTask();
    }

    /**
     * Requires a loaded taskDetail. A task with no relate model gets an empty one, so the current
     * list can be stored under associateType.
     */
    private void saveTask() {
        if (taskDetail.relate == null) {
            taskDetail.relate = new RelateModel();
        }
        List<AssociateData> dataList = associateList;
        taskDetail.relate.setData(associateType, dataList);
        showDialog();
        try {
            ProjectNetHelper.editTask(taskDetail, new TaskDataSource.LoadTasksCallback<TaskDetail>() {
                @Override
                public void onSuccess(TaskDetail task) {
                    dismissDialog();
                    // Identifies the changed task by project id as a string, parent task id, and
                    // task id; a task with no parent is reported with parent "0".
                    EventBus.getDefault().post(OnTaskChangedEvent.taskChangedEvent(String.valueOf(taskDetail.projectId), taskDetail.parent == null ? "0" : taskDetail.parent.id, taskDetail.id));
                    fillView();
                }

                @Override
                public void onError(String cause, String message) {
                    showToast(message);
                    dismissDialog();
                }
            });
        } catch (Exception e) {
            showToast("网络异常");
            dismissDialog();
            e.printStackTrace();
        }
    }

    private boolean hasNoRelate() {
        return (taskDetail == null || taskDetail.relate == null);
    }

    @Override
    public boolean hasPermission() {
        // False until the task has loaded, whatever the flag says.
        return taskDetail != null && TaskUtils.hasFlag19(taskDetail.getUserPermission());
    }

    @Override
    public void startEditMode() {
        // Opens a fresh edit-mode instance (mode = true) for the same task and associate type
        // through the static overload.
        startActivity(getIntent(TaskCustomerInfoActivity.this, taskId, true, associateType));
    }

    @Override
    public void finishBackClick() {
        // Sends the current TaskDetail, which may still be null, to any subscriber of
        // OnTaskEditEvent; type 1 is the value onEventMainThread accepts.
        EventBus.getDefault().post((new OnTaskEditEvent(1, taskDetail)));
    }

}
