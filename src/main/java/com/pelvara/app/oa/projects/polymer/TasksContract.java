/*
 * Declares the view and presenter pair for task detail. View has setters for each part of a task,
 * such as title, content, priority, people, dates, relations, likes and sub-task counts. Presenter
 * loads a task by id, applies edits and returns current values. Presenter also declares
 * onActivityResult with the platform's requestCode, resultCode and Intent arguments, so a screen
 * can pass results on to it.
 */
package com.pelvara.app.oa.projects.polymer;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.projects.BasePresenter;
import com.pelvara.app.oa.projects.BaseView;
import com.pelvara.app.oa.projects.model.RelatedTaskModel;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;

public interface TasksContract {
    interface View extends BaseView<Presenter> {
        void setResultData();

        void refreshComment(List<Comment> data);

        void setTaskDetailTitle(String text);

        void setTaskDetailContent(String text);

        void setTaskFile(int size);

        void setTaskPriority(int priority);

        void setTaskAcceptor(UserMeta acceptor);

        /**
         * Takes the scope text together with two separate user lists.
         */
        void setTaskDetailAtScope(String atScope, ArrayList<UserMeta> scopes, ArrayList<UserMeta> atUsers);

        void setTaskScope(String clientName);

        void setReceiptRequired(String tip, ArrayList<UserMeta> workers, ArrayList<UserMeta> readers);

        /**
         * Receives the task status as an int alongside the worker and manager lists.
         */
        void setTaskPrincipal(List<UserMeta> workers, List<UserMeta> managers, int taskStatus);

        /**
         * Dates, reminder and workload reach the View as Strings, not as timestamps or numbers.
         */
        void setDueDate(String dueDate);

        void setTaskRemind(String remind);

        void setPredictWorkload(String predictWorkload);

        void setStartDate(String startDate);

        void setCreateUser(String creatorId, String creatorName);

        void setRelatedTask(List<RelatedTaskModel> data);

        void setRelateCustom(String title, int size);

        void setRelateApproval(String title, int size);

        void setBtnStatus();

        void executeOtherTask();

        void finishSelf();

        void setTypeTitle(String title, String editText);

        void like(boolean isLiked, long userId);

        /**
         * Sub-task total first, then completed count, the same order as
         * SubTasksContract.View.setSubTask.
         */
        void setSubTask(int subTaskSize, int completedSize);

        void refreshMenu();
    }

    interface Presenter extends BasePresenter {

        /**
         * Task ids are Strings in the load and update calls, while getTaskIdValue returns a long.
         */
        void loadTask(@NonNull String taskId);

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void refreshTask();

        long getTaskIdValue();

        boolean isLiked();

        ArrayList<BasicDetailModel.Liker> getLikers();

        void updateTaskTitle(@NonNull String taskId, @NonNull String newTile);

        void updateTaskDetail(@NonNull String taskId, @NonNull String content);

        Long[] getTaskMemberIds();

        TaskDetail getTaskDetail();

        String getTaskTitle();

        String getTaskContent();

        int getTaskPriority();

        String getTaskPrincipal();

        String getTaskScope();

        long getCreatorIdValue();

        void setTaskDueDate(@NonNull String date);

        void setTaskRemind(@NonNull String workload);

        void setPredictWorkload(@NonNull String workload);

        void setTaskContent(@NonNull String content);

        void setTaskStartDate(@NonNull String date);

        void setRelatedTasks(@NonNull String taskId, List<RelatedTaskModel> tasks);

        int getTaskStatus();
    }
}
