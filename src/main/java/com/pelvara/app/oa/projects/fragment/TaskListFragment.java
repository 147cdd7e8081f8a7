/*
 * Shows a swipeable task list in pages of 20, either finished or unfinished tasks depending on the
 * tab, loaded from one of two endpoints chosen by the host activity's mode. A pull-to-refresh
 * reloads from offset 0, showing the cached page first and then the network result. Load-more
 * requests the next page using the current row count as the offset. EventBus events posted
 * elsewhere either reload the list or update one row in place. Swiping a row away shows an undo
 * snackbar, and the status change is only sent to the server if that snackbar is dismissed without
 * the undo action.
 */
package com.pelvara.app.oa.projects.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.event.AssociateStatusEvent;
import com.pelvara.app.oa.projects.TaskListNActivity;
import com.pelvara.app.oa.projects.adapter.TaskListAdapter;
import com.pelvara.app.oa.projects.data.TaskDataProvider;
import com.pelvara.app.oa.projects.event.OnTaskChangedEvent;
import com.pelvara.app.oa.projects.event.OnTaskEditEvent;
import com.pelvara.app.oa.projects.event.OnTaskListChengeEvent;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.app.oa.projects.model.TaskListItem;
import com.pelvara.app.oa.projects.refresh.MaterialRefreshLayout;
import com.pelvara.app.oa.projects.refresh.MaterialRefreshListener;
import com.pelvara.app.oa.projects.utils.ProjectInvokeHelper;
import com.pelvara.app.oa.projects.utils.TaskUtils;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.qiyu.wbg.ContextUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskListFragment extends BaseFragment {

    /**
     * Read from the arguments in onAttach and used only by initEmptyView; request building and row
     * updates read the host activity's mode through getMode() instead.
     */
    private int mode;


    /**
     * True from the start of a request until it ends; the touch listener in initViews swallows
     * list touches while this is set.
     */
    private boolean loading = false;
    /**
     * Selects status 2 rather than 1 in the request, and decides which edited tasks stay in the
     * list in updateTaskDetail.
     */
    private boolean isCompleted = false;

    private RecyclerView recyclerView;
    private MaterialRefreshLayout refreshLayout;
    private RecyclerView.Adapter adapter;
    /**
     * The swipe manager's wrapper around adapter, which is the one attached to the RecyclerView;
     * notify calls go to the unwrapped adapter.
     */
    private RecyclerView.Adapter wrappedAdapter;
    private TaskDataProvider dataProvider;
    private RecyclerViewSwipeManager swipeManager;
    private RecyclerViewTouchActionGuardManager touchGuardManager;
    /**
     * Captured from the data provider when the undo snackbar appears, and cleared either by undo
     * or after the status sync is sent.
     */
    private TaskListItem pendingRemovedItem;
    private View rootView; //根view
    private View emptyView;

    /**
     * Server sort code sent with every request; replaced by OnTaskListChengeEvent.sort.
     */
    private int sort = 4;
    /**
     * Assigned as a side effect of buildRequestParams, so it is only valid after that method has
     * run.
     */
    private String requestPath = ""; //http 请求url
    /**
     * Extra query parameters merged only in mode 7, and kept until a later list-change event
     * replaces them.
     */
    private Map<String, String> subParams;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getArguments() is dereferenced without a check, so the fragment must be created with an
        // arguments bundle.
        Bundle arg = getArguments();
        isCompleted = arg.getBoolean("isCompleted");  //是否是已完成栏目
        this.mode = arg.getInt("mode"); //任务列表模式
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration is paired with the unregister call in onDestroyView, so event handlers only
        // run while the views they touch exist.
        EventBus.getDefault().register(this);
        rootView = inflater.inflate(R.layout.list_layout, container, false);
        emptyView = (View) rootView.findViewById(R.id.empty_view);
        initViews();
        initEmptyView();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load starts here, after initViews has created refreshLayout and dataProvider.
        refreshList();
    }

    /**
     * 初始化列表
     */
    private void initViews() {
        refreshLayout = (MaterialRefreshLayout) rootView.findViewById(R.id.swipe_layout);
        refreshLayout.setProgressColors(new int[]{Color.parseColor("#ffc85a")});

        recyclerView = (RecyclerView) rootView.findViewById(R.id.pull_refresh_list);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a load runs, every touch on the list is consumed, so rows cannot be swiped
                // or clicked while their data is being replaced. The flag clears when a load ends.
                if (loading) {
                    return true;
                }
                return false;
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // touch guard manager
        touchGuardManager = new RecyclerViewTouchActionGuardManager();
        touchGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(false);
        touchGuardManager.setEnabled(true);
        // swipe manager
        swipeManager = new RecyclerViewSwipeManager();

        dataProvider = new TaskDataProvider();

        // The adapter reads rows from the same dataProvider that showTasks and updateTaskDetail
        // change.
        TaskListAdapter listAdapter = new TaskListAdapter(getActivity(), dataProvider, getMode());
        listAdapter.setEventListener(new TaskListAdapter.EventListener() {
            @Override
            public void onItemRemoved(int position) {
                showUndoSnackbar();
            }

            @Override
            public void onItemClick(View view, TaskListItem item) {
                ProjectInvokeHelper.openTaskDetail(getActivity(), String.valueOf(item.id));
                getActivity().overridePendingTransition(ContextUtil.getAnimId("push_left_in"), ContextUtil.getAnimId("push_left_out"));
            }
        });
        adapter = listAdapter;
        // The wrapper lets the swipe manager handle swipe gestures; a removal reaches
        // onItemRemoved above and leads to the undo snackbar.
        wrappedAdapter = swipeManager.createWrappedAdapter(listAdapter);

        // disable change animations
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // Change animations are turned off so that notifyDataSetChanged after a reload does not
        // make rows flicker.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        recyclerView.setAdapter(wrappedAdapter);  // requires *wrapped* adapter
        touchGuardManager.attachRecyclerView(recyclerView);

        swipeManager.attachRecyclerView(recyclerView);

        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadData();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // The offset is the number of rows already held; for example, with 20 rows the
                // next request asks for offset 20, limit 20.
                loadMore(dataProvider.getCount());
            }
        });
    }

    private void refreshList() {
        refreshLayout.autoRefresh();
        loadData();
    }

    public void loadData() {
        loading = true;
        // Must run before getRequest(requestPath), because buildRequestParams is what sets
        // requestPath for the current mode.
        Map<String, String> map = buildRequestParams();
        GetRequest getRequest = PelvaraRestClient.getRequest(requestPath)
                .setTag(this)
                .addParams(map)
                .addParam("offset", String.valueOf(0))
                .addParam("limit", String.valueOf(20))
                .setCacheKey("task_list_cache_" + ProjectInvokeHelper.toServerMode(getMode()) + "_" + new TreeMap<>(map))
                .setCacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);

        getRequest.enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<TaskListItem>>>() {
            @Override
            public void onSuccess(WbgResponse<WbgListModel<TaskListItem>> response) {
                WbgListModel<TaskListItem> listModel = response.data;
                if (listModel != null) {
                    // Passing true makes this page replace the rows in the provider, so the
                    // network result overwrites the cached one shown moments earlier.
                    showTasks(true, listModel.items);
                }
            }

            @Override
            public void onCacheSuccess(WbgResponse<WbgListModel<TaskListItem>> cacheResponse) {
                // With FIRST_CACHE_THEN_REQUEST, a cached page is shown at once through the same
                // path as a network page.
                onSuccess(cacheResponse);
            }

            @Override
            public void onFinish() {
                // Runs after both success and failure, so the touch block and the refresh spinner
                // are always cleared.
                loading = false;
                refreshLayout.finishRefresh();
            }
        });
    }

    private void loadMore(int offset) {
        loading = true;
        Map<String, String> map = buildRequestParams();
        // No cache is used here, because a later page depends on the offset and must come from the
        // server.
        PelvaraRestClient.getRequest(requestPath)
                .setTag(this)
                .addParams(map)
                .addParam("offset", String.valueOf(offset))
                .addParam("limit", String.valueOf(20))
                .enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<TaskListItem>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<TaskListItem>> response) {
                        WbgListModel<TaskListItem> listModel = response.data;
                        if (listModel != null) {
                            // An empty page means the list has no more rows; the toast is skipped
                            // when the fragment is no longer attached to an activity.
                            if (listModel.items.size() == 0) {
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), R.string.load_data_no_more, Toast.LENGTH_SHORT).show();
                                }
                            }
                            refreshLayout.finishRefreshLoadMore();
                            showTasks(false, listModel.items);
                        }
                    }

                    @Override
                    public void onFinish() {
                        loading = false;
                        refreshLayout.finishRefreshLoadMore();
                    }
                });
    }

    private void showTasks(boolean isRefresh, List<TaskListItem> tasks) {
        // A null page returns early without clearing loading; the request's onFinish clears it
        // instead.
        if (tasks == null || dataProvider == null || adapter == null) {
            return;
        }
        dataProvider.setTasks(tasks, isRefresh);
        // Uses the total row count after the merge: 13 rows turns load-more off, while 20 or more
        // keeps it on.
        refreshLayout.setLoadMore(dataProvider.getCount() >= 20);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(dataProvider.getCount() == 0 ? View.VISIBLE : View.GONE);

        loading = false;
    }

    /**
     * 初始化空数据视图
     */
    protected void initEmptyView() {
        // Mode 7 uses its own empty image and title text; the hint is hidden in both cases even
        // though its text is set.
        boolean isPrincipal = mode == 7;
        ((ImageView) rootView.findViewById(R.id.empty_image)).setImageResource(isPrincipal ? R.drawable.empty_task_principal : R.drawable.empty_task);
        ((TextView) rootView.findViewById(R.id.tv_empty_title)).setText(getString(isPrincipal ? R.string.task_list_noundering : R.string.task_list_notask));
        TextView hintTxt = (TextView) rootView.findViewById(R.id.tv_empty_hint);
        hintTxt.setVisibility(View.GONE);
        hintTxt.setText(R.string.task_list_nocontent);
    }

    private Map<String, String> buildRequestParams() {
        // offset and limit are also added on the request in loadData and loadMore, and those later
        // values are the ones that apply to each page.
        Map<String, String> map = new HashMap<>();
        map.put("offset", String.valueOf(0));
        map.put("limit", String.valueOf(20));

        // 2 asks for completed tasks and 1 for open ones.
        map.put("status", isCompleted ? String.valueOf(2) : String.valueOf(1));
        map.put("sort", String.valueOf(sort));
        if (getMode() == 7) {
            requestPath = "project/employee/tasks";
            map.put("taskType", String.valueOf(0));
            if (subParams != null) {
                // Merged last, so any key in subParams replaces the default of the same name, such
                // as status or sort.
                map.putAll(subParams);
            }
        } else {
            requestPath = "project/v2/tasks/myTasks";
            if (ProjectInvokeHelper.isBacklogMode(getMode())) {
                // Backlog modes send the server mode as the due-date range and a fixed type,
                // rather than sending it as the type.
                map.put("dueDateAreaType", String.valueOf(ProjectInvokeHelper.toServerMode(getMode())));
                // 我的待办全部是type为4
                map.put("type", "4");
            } else {
                map.put("type", String.valueOf(ProjectInvokeHelper.toServerMode(getMode())));
            }
            // filter 2 with the activity's projectId limits results to one project; otherwise
            // projectId falls back to 0 when detached.
            map.put("filter", isFromProject() ? String.valueOf(2) : String.valueOf(0));
            map.put("projectId", String.valueOf(getProjectId()));
        }
        // Sub-params stay until the next list-change event replaces them.
        return map;
    }

    public void onEventMainThread(OnTaskListChengeEvent event) {
        // The fields are checked in this order and only the first set one is handled; for example,
        // an event with both sort and subParams only applies the sort. A resId only redraws the
        // empty view and does not reload.
        if (event.resId != -1) {
            initEmptyView();
        } else if (event.sort != -1) {
            sort = event.sort;
            refreshList();
        } else if (event.subParams != null) {
            subParams = event.subParams;
            refreshList();
        } else if (event.type == 1) {
            refreshList();
        }
    }

    public void onEventMainThread(AssociateStatusEvent event) {
        // Only status 103 triggers a reload; every other associate status is ignored.
        if (event != null && event.status == 103) {
            refreshList();
        }
    }

    public void onEventMainThread(OnTaskChangedEvent event) {
        if (event == null) {
            return;
        }
        // Change types 1, 3 and 4 reload the whole list; other types leave it unchanged.
        if (event.type == 3 || event.type == 1
                || event.type == 4) {
            refreshList();
        }
    }

    public void onEventMainThread(OnTaskEditEvent event) {
        if (event == null) {
            return;
        }
        // Only edit type 2 with a detail is applied, and it is applied in place rather than by
        // reloading.
        if (event.type == 2 && event.taskDetail != null) {
            updateTaskDetail(event.taskDetail);
        }
    }

    private void updateTaskDetail(TaskDetail taskDetail) {
        // updateTask returns the row index, or -1 when the task is not in this list, in which case
        // nothing changes.
        int index = dataProvider.updateTask(taskDetail);

        if (index != -1) {
            int status;
            // Modes 7 and 6 use the task's own status string; the other modes use 2 if the current
            // user has completed it, or 0 if not.
            if (getMode() == 7 || getMode() == 6) {
                status = StringUtils.toInt(taskDetail.status);
            } else {
                status = TaskUtils.isCompletedByCurrentUser(taskDetail) ? 2 : 0;
            }

            // && binds tighter than ||, so a row stays when its status matches the tab: nonzero on
            // the completed tab, or 0 on the open tab. For example, on the open tab in mode 1 a
            // task the user just completed gives status 2 and is removed.
            if (isCompleted && status != 0 || !isCompleted && status == 0) {
                adapter.notifyDataSetChanged();
            } else {
                dataProvider.removeItem(index);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void syncTaskStatus(final TaskListItem item) {
        JSONObject object = new JSONObject();
        try {
            // The action comes from the item's permission value; -1 means no request is sent at
            // all.
            int action = TaskUtils.getOrientationFlag((int) item.userPermission);
            if (action == -1) {
                return;
            }
            object.put("action", String.valueOf(action));
            object.put("taskId", item.id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.putRequest("project/projects/tasks/status")
                .setTag(this)
                .setJsonBody(object.toString())
                .enqueue(new WbgResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onSuccess(WbgResponse<Void> response) {
                        super.onSuccess(response);
                        // The change is broadcast only when the list was opened from a project.
                        if (isFromProject()) {
                            EventBus.getDefault().post(OnTaskChangedEvent.taskStatusEvent("0", "0", String.valueOf(item.id)));
                        }
                    }
                });
    }

    private void showUndoSnackbar() {
        // Created with empty text; onShown fills in the removed task's title once the provider has
        // recorded the pending item.
        Snackbar snackbar = Snackbar.make(recyclerView, "", Snackbar.LENGTH_LONG);

        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);

        Drawable drawable = getResources().getDrawable(R.drawable.task_snackbar_selected);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv.setCompoundDrawables(drawable, null, null, null);
        tv.setCompoundDrawablePadding(Utils.dpToPx(5.0F));

        Button btn = (Button) snackbar.getView().findViewById(R.id.snackbar_action);
        btn.setTextColor(getResources().getColor(R.color.blue_for_user_guide));
        snackbar.setAction(R.string.task_list_snackbar_click, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // restorePendingItem returns the row it put back, or -1 if there was none, in
                // which case no insert is notified.
                int position = dataProvider.restorePendingItem();
                if (position > -1) {
                    adapter.notifyItemInserted(position);
                    recyclerView.scrollToPosition(position);
                }
                // Clearing this, together with the dismiss event being DISMISS_EVENT_ACTION, means
                // an undone removal is never sent to the server.
                pendingRemovedItem = null;
            }
        });
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                // Any dismissal other than the undo click, such as timing out or being swiped
                // away, commits the removal through syncTaskStatus.
                if (event != DISMISS_EVENT_ACTION) {
                    if (pendingRemovedItem != null) {
                        syncTaskStatus(pendingRemovedItem);
                        pendingRemovedItem = null;
                    }
                }
            }

            @Override
            public void onShown(Snackbar snackbar) {
                if (dataProvider.pendingItem != null) {
                    pendingRemovedItem = (TaskListItem) dataProvider.pendingItem.getItem();
                }
                if (pendingRemovedItem != null) {
                    snackbar.setText(pendingRemovedItem.title);
                }
            }
        });
        snackbar.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here stops events from reaching a fragment whose views are gone.
        // Registration happened in onCreateView.
        EventBus.getDefault().unregister(this);
        // Each release is followed by setting the field to null, so a second call skips work that
        // has already been done.
        if (swipeManager != null) {
            swipeManager.release();
            swipeManager = null;
        }

        if (touchGuardManager != null) {
            touchGuardManager.release();
            touchGuardManager = null;
        }

        if (wrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(wrappedAdapter);
            wrappedAdapter = null;
        }
    }

    private boolean isFromProject() {
        // Assumes the host is TaskListNActivity; when the fragment is detached it returns false.
        return getActivity() != null && ((TaskListNActivity) getActivity()).isFromProject();
    }

    private long getProjectId() {
        if (getActivity() != null) {
            return ((TaskListNActivity) getActivity()).getProjectId();
        }
        // 0 is sent as projectId when there is no activity.
        return 0L;
    }

    private int getMode() {
        if (getActivity() != null) {
            return ((TaskListNActivity) getActivity()).getMode();
        }
        // Returns 0 when detached, so requests built at that point use the request path and params
        // of mode 0.
        return 0;
    }

}
