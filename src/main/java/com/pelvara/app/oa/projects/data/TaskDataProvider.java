/*
 * Keeps a list of tasks as ConcreteData wrappers around TaskListItem and lets one removal be
 * undone. removeItem keeps the removed entry and its index, and restorePendingItem puts the entry
 * back. setTasks and addTasks fill the list, while updateTask rebuilds one entry from a TaskDetail
 * at the same position.
 */
package com.pelvara.app.oa.projects.data;

import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.app.oa.projects.model.TaskListItem;
import com.pelvara.app.oa.projects.utils.TaskUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TaskDataProvider extends AbstractDataProvider {

    // don't access this items instance variable directly from outside of this class.
    // it is prepared for the 'undo' functionality.
    public List<ConcreteData> items;

    /**
     * Index of the removed item waiting for undo, or -1 when nothing is pending.
     */
    public int pendingPosition;
    public ConcreteData pendingItem;

    public TaskDataProvider() {
        super();
        pendingPosition = -1;
        items = new ArrayList<>();
    }

    public void setTasks(List<TaskListItem> tasks, boolean hasLabel) {
        if (tasks == null) {
            return;
        }

        // Without hasLabel the new tasks are appended to the current list. Any pending undo is
        // dropped either way.
        if (hasLabel) {
            items.clear();
        }
        pendingItem = null;
        pendingPosition = -1;
        addTasks(tasks);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Data getItem(int index) {
        if (index < 0 || index >= getCount()) {
            throw new IndexOutOfBoundsException("index = " + index);
        }

        return items.get(index);
    }

    @Override
    public void removeItem(int position) {
        // Only one removal can be undone; a second removeItem overwrites the item kept from the
        // first.
        pendingItem = items.remove(position);
        pendingPosition = position;
    }

    @Override
    public int restorePendingItem() {
        if (pendingItem != null) {
            int index;
            // If the list has shrunk since the removal, the item goes to the end instead. Example:
            // removed at 5 with the list now of size 3, so it is inserted at 3. Returns the index
            // used, or -1 when nothing is pending.
            if (pendingPosition >= 0 && pendingPosition < items.size()) {
                index = pendingPosition;
            } else {
                index = items.size();
            }

            items.add(index, pendingItem);
            pendingItem = null;
            pendingPosition = -1;
            return index;
        } else {
            return -1;
        }
    }

    public void addTasks(List<TaskListItem> list) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // The id is the list size before this add, so appended tasks get ids equal to
                // their positions. With 3 items already present, two new tasks get ids 3 and 4.
                long id = items.size();
                TaskListItem item = list.get(i);
                items.add(new ConcreteData(id, 0, item, 8192));
            }
        }
    }

    public void insertTask(TaskListItem item, int position) {
        if (item != null) {
            // The insert position is used as the id.
            items.add(position, new ConcreteData(position, 0, item, 8192));
        }
    }

    // 修改任务状态后同样更新内存中的 items 列表
    public int updateTask(TaskDetail task) {
        if (task == null) return -1;
        TaskListItem item = new TaskListItem();
        if (task.project != null) {
            item.project = new TaskListItem.ProjectTitle();
            item.project.title = task.project == null ? "" : task.project.title;
        }
        item.id = StringUtils.toLong(task.id);
        item.status = StringUtils.toLong(task.status);
        // assignStatus is 2 when the current user has completed the task, otherwise 0.
        if (TaskUtils.isCompletedByCurrentUser(task)) {
            item.assignStatus = 2L;
        } else {
            item.assignStatus = 0L;
        }
        item.childTask = task.childTask;
        item.completedChildTask = task.completedChildTask;
        item.fileAmount = task.fileAmount;
        if (task.dueDate != null) {
            item.dueDate = StringUtils.toLong(task.dueDate);
        }
        item.priority = task.priority;
        item.title = task.title;
        item.userPermission = task.getUserPermission();

        int position = -1;
        for (int i = 0; i < items.size(); i++) {
            // Matches on task id. The cast expects every entry to wrap a TaskListItem, as every
            // add in this class does.
            if (((TaskListItem) items.get(i).getItem()).id == item.id) {
                position = i;
                break;
            }
        }
        // The entry is replaced at the same index; -1 is returned when the task is not in the
        // list.
        if (position != -1) {
            items.remove(position);
            insertTask(item, position);
        }
        return position;

    }
}
