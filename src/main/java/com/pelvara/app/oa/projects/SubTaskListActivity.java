/*
 * Shows the sub-tasks of one parent task with a done/total progress header, and opens a task's
 * detail on tap or a create screen from the menu. onCreate builds a TaskDetailDaataSource and a
 * SubTaskPresenter for the parent id and starts a load. The presenter answers through the
 * SubTasksContract.View methods here, which fill the subTasks list that the inner SubAdapter
 * draws. Matching OnTaskChangedEvent posts reload the list, and row moves are sent back to the
 * presenter after a 600 ms debounce.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.data.TaskDetailDaataSource;
import com.pelvara.app.oa.projects.data.TaskListAdapterHelper;
import com.pelvara.app.oa.projects.event.OnTaskChangedEvent;
import com.pelvara.app.oa.projects.model.SelectProjectModel;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.app.oa.projects.polymer.SubTasksContract;
import com.pelvara.app.oa.projects.presenter.SubTaskPresenter;
import com.pelvara.app.oa.projects.utils.ProjectInvokeHelper;
import com.pelvara.app.oa.projects.utils.TaskUtils;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.DraggableRecyclerView.CustomItemTouchHelperCallback;
import com.pelvara.design.widget.DraggableRecyclerView.ItemTouchHelperAdapter;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 子任务列表
 */
public class SubTaskListActivity extends BaseActivity implements SubTasksContract.View {
    /**
     * Intent extra key for the parent task id, written by startAction and read in onCreate.
     */
    public static final String REQUEST_PARENT_ID = "request_parent_id";
    @BindView(R.id.recycleView)
    RecyclerView recyclerView;
    @BindView(R.id.tv_progress)
    TextView mTvProgress;
    @BindView(R.id.progress)
    ProgressBar mProgressBar;
    @BindView(R.id.tv_desc)
    TextView mTvDesc;
    @BindView(R.id.emptyView)
    EmptyView emptyView;

    private SubAdapter subAdapter;
    private SubTasksContract.Presenter presenter;
    private TaskDetailDaataSource dataSource;
    private String parentId;
    /**
     * Shared by the adapter, refreshListView and onItemMove; it is refilled in place, so the
     * adapter always reads this one instance.
     */
    private List<TaskDetail> subTasks = new ArrayList<>();
    private Handler handler = new Handler();
    /**
     * Pushes the current list order to the presenter; it is posted only through scheduleRefresh
     * and removed in onDestroy, so it cannot fire after the screen is gone.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            presenter.setSubTasks(subTasks);
        }
    };


    public static void startAction(Context context, String parentId) {
        Intent intent = new Intent(context, SubTaskListActivity.class);
        intent.putExtra(REQUEST_PARENT_ID, parentId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_task_list);
        ButterKnife.bind(this);
        // Paired with the unregister in onDestroy; without it onEventMainThread never receives
        // task change events.
        EventBus.getDefault().register(this);
        initToolbar();
        setTitle("子任务");
        initRecyclerView();
        parentId = getIntent().getStringExtra(REQUEST_PARENT_ID);

        // When the boolean "test_task" extra is set, no data source or presenter is made, so every
        // isPresenterMissing guard returns early and the create menu item stays hidden.
        if (getIntent().getBooleanExtra("test_task", false)) {
            return;
        }
        dataSource = new TaskDetailDaataSource(parentId);
        presenter = new SubTaskPresenter(this, dataSource);
        presenter.addSubTask(parentId);
    }

    private void initRecyclerView() {
        subAdapter = new SubAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(subAdapter);
        CustomItemTouchHelperCallback callback = new CustomItemTouchHelperCallback(subAdapter);
        callback.setDragEnabled(false); //禁止拖放拖动
        callback.setSwipeEnabled(true); //允许左滑删除

        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);
        subAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View item, int position) {
                if (isPresenterMissing()) {
                    return;
                }
                // The returned string is used as the task id for the detail screen; a null or
                // empty value shows a toast instead.
                String id = presenter.getSubTaskTitle(position);
                if (TextUtils.isEmpty(id)) {
                    App.showToast("任务不存在");
                    return;
                }
                ProjectInvokeHelper.openTaskDetail(SubTaskListActivity.this, id);
            }
        });
    }


    /**
     * Fills the header from the counts: 5 sub-tasks with 2 done show "2/5" and a bar at 2 of 5,
     * while with no sub-tasks the ratio text is hidden.
     */
    @Override
    public void setSubTask(int subTasksNum, int doneTasksNum) {
        mTvDesc.setText(subTasksNum + "个子任务");
        if (subTasksNum == 0){
            mTvProgress.setVisibility(View.INVISIBLE);
        }else{
            mTvProgress.setText(doneTasksNum + "/" + subTasksNum);
            mTvProgress.setVisibility(View.VISIBLE);
        }
        // With no sub-tasks or none done, the bar is set to 0 of 100 rather than the counts, so a
        // max of 0 is never set; 4 sub-tasks with 0 done give "0/4" and an empty bar.
        if (subTasksNum == 0 || doneTasksNum == 0){
            mProgressBar.setMax(100);
            mProgressBar.setProgress(0);
        }else{
            mProgressBar.setMax(subTasksNum);
            mProgressBar.setProgress(doneTasksNum);
        }
    }

    /**
     * Null data keeps the current rows, but the empty view is still set from whatever the list
     * holds.
     */
    @Override
    public void refreshListView(List<TaskDetail> datas) {
        if (datas != null) {
            subTasks.clear();
            subTasks.addAll(datas);

            subAdapter.notifyDataSetChanged();
        }
        emptyView.setVisibility((subTasks.size() == 0) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showCreateTaskBtn() {
        if (isPresenterMissing()) {
            return;
        }
        invalidateOptionsMenu();
    }

    /**
     * EventBus calls this on the main thread because of the onEventMainThread name. It reloads
     * only for types 1, 3, 4 and 5, and only when the event's parentId matches this parent or its
     * projectId equals the presenter's task id as text (task id 42 matches "42").
     */
    public void onEventMainThread(OnTaskChangedEvent event) {
        if (isPresenterMissing() || event == null) {
            return;
        }

        if ((TextUtils.equals(event.parentId, parentId) ||
                TextUtils.equals(event.projectId, String.valueOf(presenter.getTaskId()))) &&
                (event.type == 5 ||
                        event.type == 4 ||
                        event.type == 3 ||
                        event.type == 1)) {

            presenter.addSubTask(parentId);
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(refreshTask);
        if (presenter != null) {
            presenter.start();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.task_list_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.action_create);
        // The create item shows only when there is a presenter and TaskUtils.hasFlag4 accepts its
        // sub-task count; showCreateTaskBtn re-runs this check.
        if (menuItem.getItemId() == R.id.action_create) {
            if (presenter != null) {
                menuItem.setVisible(TaskUtils.hasFlag4(presenter.getSubTaskCount()));
            } else {
                menuItem.setVisible(false);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_create) {
            openCreateTask();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * With a non-zero task id the create screen also gets the project id, a SelectProjectModel and
     * the presenter's sub-task ids; otherwise it gets only the parent id and null ids.
     */
    private void openCreateTask() {
        if (isPresenterMissing()) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("parentId", parentId);

        sNeedSpecAnim = true;
        if (presenter.getTaskId() != 0) {
            bundle.putLong("projectId", presenter.getTaskId());
            // the parent's project, with its title, as the task's other openers hand it
            SelectProjectModel project = new SelectProjectModel();
            project.id = presenter.getTaskId();
            // Null when the data source's loaded task has no project.
            project.title = dataSource.getTask().project == null ? null : dataSource.getTask().project.title;
            bundle.putSerializable("selectProjectModel", project);
            TaskActivity.runActivity(this, bundle, presenter.getSubTaskIds());
        } else {
            TaskActivity.runActivity(this, bundle, null);
        }
    }

    @Override
    public void setPresenter(SubTasksContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoading() {
        showDialog(200L);
    }

    @Override
    public void dismissLoading() {
        dismissDialog();
    }

    /**
     * Draws subTasks directly, so the rows and item count always follow that list; it also
     * receives the touch-helper callbacks.
     */
    class SubAdapter extends BaseRecyclerAdapter implements ItemTouchHelperAdapter {

        @Override
        public void onMoveCompleted() {

        }

        /**
         * Swaps rows only when both positions lie inside the list. Equal positions return at once,
         * while an out-of-range pair skips the swap but still schedules the refresh.
         */
        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            if (fromPosition == toPosition) {
                return;
            }

            if (fromPosition < subTasks.size() && toPosition < subTasks.size()) {
                Collections.swap(subTasks, fromPosition, toPosition);
                notifyItemMoved(fromPosition, toPosition);
            }

            scheduleRefresh();
        }

        @Override
        public void onItemDismiss(int position) {

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            bindItemView((ViewHodler) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        public ViewHodler createItemView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(SubTaskListActivity.this).inflate(R.layout.task_report_item_layout, parent, false);
            return new ViewHodler(view);
        }


        /**
         * Styles the title by status through TaskListAdapterHelper and sends row clicks to the
         * listener set in initRecyclerView, with the position captured when the row was bound.
         */
        public void bindItemView(ViewHodler holder, final int position) {
            TaskDetail taskDetail = subTasks.get(position);
            TaskListAdapterHelper.setTitle(SubTaskListActivity.this, holder.titleView, taskDetail.title, taskDetail.status);

            holder.lineView.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(v, position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return subTasks.size();
        }
    }

    static class ViewHodler extends RecyclerView.ViewHolder {
        public TextView titleView;
        public View lineView;

        public ViewHodler(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_name);
            lineView = itemView.findViewById(R.id.task_line);
        }
    }

    /**
     * Logs and returns true when there is no presenter, as after the early return in onCreate;
     * callers then skip their work.
     */
    private boolean isPresenterMissing() {
        if (presenter == null) {
            PelvaraLog.error("SubTaskListActivity", "SubTaskListActivity#SubTaskPresenter=null");
            return true;
        }
        return false;
    }

    /**
     * Removing before posting collapses bursts: three moves 200 ms apart send the order once, 600
     * ms after the last one.
     */
    private void scheduleRefresh() {
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 600L);
    }
}
