/*
 * Shows tasks from a TaskDataProvider in a RecyclerView whose rows can be swiped using the
 * advrecyclerview swipe library. Each RecyclerView and swipe callback casts the holder and hands
 * off to a public method: inflateViewHolder, bindItem, getReactionType, setSwipeBackground or
 * createSwipeResult. During a swipe, the library first asks for the reaction type, then sets the
 * row background from the task's permission flags, then runs a TaskSwipeResultAction built for the
 * swiped position. That action may remove the item from the provider and notify both the adapter
 * and the EventListener. All methods read the shared provider by adapter position, so the provider
 * must stay in step with the adapter's notifications.
 */
package com.pelvara.app.oa.projects.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.data.ConcreteData;
import com.pelvara.app.oa.projects.data.TaskDataProvider;
import com.pelvara.app.oa.projects.data.TaskListAdapterHelper;
import com.pelvara.app.oa.projects.model.TaskListItem;
import com.pelvara.app.oa.projects.utils.TaskUtils;
import com.pelvara.design.OnSingleClickListener;

public class TaskListAdapter extends RecyclerView.Adapter implements SwipeableItemAdapter {

    private Context context;
    /**
     * Every callback reads items from this provider by position, and TaskSwipeResultAction removes
     * items from it.
     */
    private TaskDataProvider dataProvider;
    /**
     * This may be null; every use checks it first, so clicks and removals go unreported until
     * setEventListener is called.
     */
    private EventListener listener;
    /**
     * In bindItem, values 6 and 7 pick a different title and status path from every other value.
     */
    private int listType;

    public TaskListAdapter(Context context, TaskDataProvider data, int type) {
        this.context = context;
        this.dataProvider = data;
        listType = type;
        // Stable ids require getItemId to return a distinct, unchanging id for each item, which
        // here comes from the provider item's getId.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        return dataProvider.getItem(position).getId();
    }

    @Override
    public int getItemCount() {
        return dataProvider.getCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    @Override
    public int onGetSwipeReactionType(RecyclerView.ViewHolder holder, int position, int x, int y) {
        return getReactionType((ViewHolder) holder, position, x, y);
    }

    /**
     * Nothing to prepare when a swipe starts; the background is set in onSetSwipeBackground.
     */
    @Override
    public void onSwipeItemStarted(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public void onSetSwipeBackground(RecyclerView.ViewHolder holder, int position, int type) {
        setSwipeBackground((ViewHolder) holder, position, type);
    }

    @Override
    public SwipeResultAction onSwipeItem(RecyclerView.ViewHolder holder, int position, int type) {
        return createSwipeResult((ViewHolder) holder, position, type);
    }

    public int getReactionType(ViewHolder holder, int position, int x, int y) {
        // The reaction type is the item's view type as stored in the provider, so the provider
        // must put the swipe reaction value there.
        return dataProvider.getItem(position).getViewType();
    }

    public void setSwipeBackground(ViewHolder holder, int position, int type) {
        // Types other than 0 and 3 keep 0, and setBackgroundResource(0) removes any background.
        int bgRes = 0;
        final ConcreteData data = (ConcreteData) dataProvider.getItem(position);
        final TaskListItem task = (TaskListItem) data.getItem();
        switch (type) {
            case 0:
                bgRes = R.color.color_white;
                break;
            case 3:
                // The flag10/flag12 test is checked first, so a task that has both flag10 and
                // flag13 gets bg_swipe_item_right rather than the cancel background.
                if (TaskUtils.hasFlag10((int) task.userPermission) || TaskUtils.hasFlag12((int) task.userPermission)) {
                    bgRes = R.drawable.bg_swipe_item_right;
                } else if (TaskUtils.hasFlag13((int) task.userPermission) || TaskUtils.hasFlag11((int) task.userPermission)) {
                    bgRes = R.drawable.bg_swipe_item_right_cancle;
                } else {
                    bgRes = R.drawable.bg_swipe_item_right_unauth;
                }
                break;
        }

        holder.itemView.setBackgroundResource(bgRes);
    }

    public SwipeResultAction createSwipeResult(ViewHolder holder, int position, int type) {
        // 0: 不处理, 1: 移除条目
        int resultAction = 0;

        ConcreteData data = (ConcreteData) dataProvider.getItem(position);
        TaskListItem task = (TaskListItem) data.getItem();

        // Only type 4 on a task with hasLegFlag yields action 1; every other case yields 0, which
        // leads onPerformAction to clear the selection.
        if (type == 4) {
            if (TaskUtils.hasLegFlag((int) task.userPermission)) {
                resultAction = 1;
            }
        }

        // The position is captured now, and onPerformAction later reads the provider at that same
        // index.
        return new TaskSwipeResultAction(resultAction, position);
    }


    /** 获取ViewHolder **/
    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView attaches the row itself, while the parent
        // still supplies its layout params.
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.task_report_item_layout, parent, false);
        return new ViewHolder(view);
    }

    /** 绑定数据 **/
    public void bindItem(ViewHolder holder, int position) {

        // The item is final because the click listener below captures it.
        final TaskListItem item = (TaskListItem) dataProvider.getItem(position).getItem();

        holder.nameView.setText(item.title);
        if (listType == 7 || listType == 6) {// 类型 6、7 按任务状态显示
            // A positive dueDate is passed as its decimal string; 0 or a negative value becomes an
            // empty string.
            TaskListAdapterHelper.setDueDate(context, holder.dueTimeView, item.dueDate > 0 ? String.valueOf(item.dueDate) : "");
            TaskListAdapterHelper.setTitle(context, holder.nameView, item.title, item.status + "");
        } else {
            TaskListAdapterHelper.setDueDate(context, holder.dueTimeView, item.dueDate > 0 ? String.valueOf(item.dueDate) : "");
            // Outside types 6 and 7, the title is styled by assignStatus rather than status.
            TaskListAdapterHelper.setTitle(context, holder.nameView, item.title, item.assignStatus + "");
            // The completion label shows only when the task has flag13 or flag10 and assignStatus
            // is 2 and status is 0. For example, assignStatus 2 with status 1 hides it.
            if (TaskUtils.hasFlag13((int) item.userPermission) || TaskUtils.hasFlag10((int) item.userPermission)) {
                if (item.assignStatus == 2 && item.status == 0) {
                    holder.completeStatusView.setVisibility(View.VISIBLE);
                } else {
                    holder.completeStatusView.setVisibility(View.GONE);
                }
            } else {
                holder.completeStatusView.setVisibility(View.GONE);
            }

        }
        TaskListAdapterHelper.setPriority(holder.priorityView, item.priority);
        // The project label is hidden both for a missing project and for an empty title.
        if (item.project == null || TextUtils.isEmpty(item.project.title)) {
            holder.projectView.setVisibility(View.GONE);
        } else {
            holder.projectView.setVisibility(View.VISIBLE);
            holder.projectView.setText(item.project.title);
        }

        if (item.fileAmount > 0) {
            holder.fileCountView.setText(String.valueOf(item.fileAmount));
            holder.fileCountView.setVisibility(View.VISIBLE);
        } else {
            holder.fileCountView.setVisibility(View.GONE);
        }

        if (item.childTask > 0) {
            // For example, completedChildTask 2 and childTask 5 display "2/5"; a childTask of 0
            // hides the view.
            holder.childCountView.setText(item.completedChildTask + "/" + item.childTask);
            holder.childCountView.setVisibility(View.VISIBLE);
        } else {
            holder.childCountView.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind, so a recycled holder reports the item it now
        // shows.
        holder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, item);
                }
            }
        });
        final int flag = holder.getSwipeStateFlags();
        // Only the top bit (0x80000000) of the getSwipeStateFlags() value is tested; when it is set, the layout
        // view is reset to white.
        if ((flag & 0x80000000) != 0) {
            holder.layoutView.setBackgroundResource(R.color.color_white);
        }

        // Resetting the slide amount to 0 keeps a recycled holder from showing the previous row's
        // swipe offset.
        holder.setSwipeItemHorizontalSlideAmount(0.0F);
    }

    public interface EventListener {
        /**
         * This is called after the item has been removed from the provider and the adapter
         * notified; position is the index the item had.
         */
        void onItemRemoved(int position);

        void onItemClick(View view, TaskListItem item);
    }

    /**
     * Only layoutView slides during a swipe, so the itemView background set by setSwipeBackground
     * shows behind it.
     */
    public static class ViewHolder extends AbstractSwipeableItemViewHolder {
        View priorityView;
        TextView nameView;
        TextView dueTimeView;
        TextView projectView;
        TextView fileCountView;
        TextView childCountView;
        TextView completeStatusView;//已完成/待审核状态
        View layoutView;

        public ViewHolder(View itemView) {
            super(itemView);
            priorityView = itemView.findViewById(R.id.view_priority);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            dueTimeView = (TextView) itemView.findViewById(R.id.tv_task_due_time);//截止时间
            projectView = (TextView) itemView.findViewById(R.id.tv_project_task);//项目名字
            fileCountView = (TextView) itemView.findViewById(R.id.file_count);
            childCountView = (TextView) itemView.findViewById(R.id.child_count);
            completeStatusView = (TextView) itemView.findViewById(R.id.complete_status);
            layoutView = itemView.findViewById(R.id.layout);
        }

        @Override
        public View getSwipeableContainerView() {
            return layoutView;
        }
    }

    public void setEventListener(EventListener eventListener) {
        listener = eventListener;
    }

    /**
     * This is a non-static inner class so it can reach dataProvider, listener and
     * notifyItemRemoved.
     */
    class TaskSwipeResultAction extends SwipeResultAction {

        private int position;

        /**
         * This constructor alone leaves position at 0.
         */
        protected TaskSwipeResultAction(int proposedAction) {
            super(proposedAction);
        }

        protected TaskSwipeResultAction(int proposedAction, int position) {
            this(proposedAction);
            this.position = position;
        }

        @Override
        protected void onPerformAction() {
            ConcreteData data = (ConcreteData) dataProvider.getItem(position);
            TaskListItem task = (TaskListItem) data.getItem();

            // 1: 移除条目
            if (getResultActionType() == 1) {
                // The permission is checked again here before removing. The provider is updated
                // before notifyItemRemoved so the item count already reflects the removal when
                // RecyclerView queries it.
                if (TaskUtils.hasLegFlag((int) task.userPermission)) {
                    dataProvider.removeItem(position);
                    notifyItemRemoved(position);

                    if (listener != null) {
                        listener.onItemRemoved(position);
                    }
                }
            } else {
                data.setSelected(false);
            }
        }
    }
}
