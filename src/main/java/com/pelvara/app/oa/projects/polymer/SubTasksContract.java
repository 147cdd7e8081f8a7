/*
 * Declares the view and presenter pair for a task's sub-task list. Presenter holds the list given
 * to setSubTasks and answers count, title-by-index and id queries, and View receives the totals
 * and the list to show.
 */
package com.pelvara.app.oa.projects.polymer;

import android.support.annotation.NonNull;

import com.pelvara.app.oa.projects.BasePresenter;
import com.pelvara.app.oa.projects.BaseView;
import com.pelvara.app.oa.projects.model.TaskDetail;

import java.util.List;

public interface SubTasksContract {
    interface View extends BaseView<Presenter> {
        /**
         * The total count comes first, then the completed count.
         */
        void setSubTask(int subTaskCount, int completedCount);

        void refreshListView(List<TaskDetail> items);

        void showCreateTaskBtn();
    }

    interface Presenter extends BasePresenter {
        void addSubTask(@NonNull String title);

        void setSubTasks(List<TaskDetail> data);
        int getSubTaskCount();

        long getTaskId();

        /**
         * pos is an int index into the list, not a task id.
         */
        String getSubTaskTitle(int pos);

        Long[] getSubTaskIds();
    }
}
