/*
 * Shows one project's task boards as horizontally draggable pages, lets the user reorder boards
 * and tasks by dragging, filters tasks through a tag search bar, and runs batch actions on a
 * board. onCreate starts two requests in parallel: one for the project (title, role, permission,
 * members) and one for the board list. The last of the two to finish calls setTaskBoards, and
 * pendingTaskBoardDisplay covers the case where the boards arrive first. allTaskBoards holds the
 * server copy sorted by sequence, while displayedTaskBoards is the list the controller renders,
 * rebuilt from allTaskBoards or from a tag-filtered subset. Drag callbacks fill four index fields
 * that onDragEnded turns into a move request, each successful change reloads the boards, and
 * loadingCount keeps a single progress dialog open across overlapping requests.
 */
package com.pelvara.app.oa.projects;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.adapter.TaskBoardController;
import com.pelvara.app.oa.projects.draggedviewpager.DraggedViewPager;
import com.pelvara.app.oa.projects.draggedviewpager.DraggedViewPagerListener;
import com.pelvara.app.oa.projects.draggedviewpager.PageDragSetting;
import com.pelvara.app.oa.projects.event.OnInputMethodManagerHideEvent;
import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.event.OnTaskChangedEvent;
import com.pelvara.app.oa.projects.event.TaskBoardChangedEvent;
import com.pelvara.app.oa.projects.model.ProjectCalendarParams;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.model.SelectProjectModel;
import com.pelvara.app.oa.projects.model.TaskBoardModel;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.app.oa.projects.net.ProjectNetHelper;
import com.pelvara.app.oa.projects.utils.ProjectInvokeHelper;
import com.pelvara.app.oa.projects.utils.ProjectUtils;
import com.pelvara.app.oa.projects.view.MenuRedCircleAction;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.design.view.AutoLinearLayout;
import com.pelvara.lib.account.utils.SafeWaterMarkUtils;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserMeta;
import com.lanritor.contact.UserObj;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Des：项目面板页Activity
 */
public class ProjectDetailActivity extends BaseActivity {
    private static final String TAG = "ProjectDetailActivity";

    /**
     * Intent extra keys read in onCreate; getIntent(Context, long, String) fills both.
     */
    public static final String REQUEST_ID = "request_id";
    public static final String REQUEST_NAME = "request_name";
    private DraggedViewPager viewPager;
    private TaskBoardController taskBoardController;
    private long projectId;
    private ProjectModel project;

    /**
     * The list handed to TaskBoardController at construction; setTaskBoards refills it in place so
     * the controller keeps the same reference, and it may end with a placeholder board whose id is
     * -1.
     */
    private ArrayList<TaskBoardModel> displayedTaskBoards = new ArrayList<>();
    /**
     * Every board from the last successful load, sorted by ascending sequence and stamped with
     * projectId; filters, the calendar and the panel title read from it, and it never receives the
     * placeholder board.
     */
    private ArrayList<TaskBoardModel> allTaskBoards = new ArrayList<>();
    /**
     * Filled from the project by refreshMemberLists and listed before participators in the
     * principal picker.
     */
    private ArrayList<UserMeta> leaderMembers = new ArrayList<>(); // 负责人
    private ArrayList<UserMeta> participatorMembers = new ArrayList<>(); // 成员

    private View emptyView;

    /**
     * 1 while the search bar is open, 0 otherwise; loadTaskBoards leaves search mode when it finds
     * 1.
     */
    public int mode;
    /**
     * Active search tags: text tags (type 0) come first, then other types in the order they were
     * picked; Tag.equals keeps duplicates out.
     */
    private List<Tag> tags = new ArrayList<>();
    private AutoLinearLayout tagContainer;
    private EditText searchInput;
    private LinearLayout principalContainer;
    private View searchBar;
    private TextView panTitle;
    private View bottomLayout;
    private View closeSearchButton;

    /**
     * Set when boards arrive before the project, so that loadProject displays them once
     * permissions are known.
     */
    private boolean pendingTaskBoardDisplay;

    /**
     * Helper for the calendar menu item's view; it is bound again each time the options menu is
     * created.
     */
    private MenuRedCircleAction calendarAction = new MenuRedCircleAction();

    /**
     * Counts requests that called showLoading and have not yet called hideLoading; the dialog
     * stays visible while it is above zero.
     */
    private int loadingCount;

    public static Intent getIntent(Context context, long id, String name) {
        Intent intent = new Intent(context, ProjectDetailActivity.class);
        intent.putExtra(REQUEST_ID, id);
        intent.putExtra(REQUEST_NAME, name);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Translucent navigation is only requested from KitKat on, where the flag exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        setContentView(R.layout.activity_project_detail);

        // Paired with unregister in onDestroy; from here on, the three onEventMainThread overloads
        // receive events.
        EventBus.getDefault().register(this);

        initToolbar();
        // The intent's name shows until refreshProjectUi replaces it with the loaded project
        // title.
        setTitle(getIntent().getStringExtra(REQUEST_NAME));

        emptyView = findViewById(R.id.empty_view);

        // Falls back to 0 when the extra is missing.
        projectId = getIntent().getLongExtra(REQUEST_ID, 0);

        viewPager = (DraggedViewPager) findViewById(R.id.draggable_view_pager);
        viewPager.setItemMoveDelay(200);
        viewPager.setPageSwapDelay(400);

        DraggedViewPagerListener draggedViewPagerListener = new DraggedViewPagerListener() {

            @Override
            public void onDragStarted() {
                PelvaraLog.info(TAG, "onDragStarted");
            }

            @Override
            public void onDragEnded() {
                PelvaraLog.info(TAG, "onDragEnded");

                // Only item callbacks set the positions. If both positions are still -1, only a
                // whole board was dragged; otherwise a task was moved.
                if (dragFromPosition == -1 && dragToPosition == -1)
                    moveBoard();
                else
                    moveTask();

                // Resetting to the -1 sentinel makes the next drag start fresh; the move methods
                // have already read the values, because they build their request synchronously.
                dragFromBoard = -1;
                dragToBoard = -1;
                dragFromPosition = -1;
                dragToPosition = -1;
            }

            @Override
            public void onPageMoved(int from, int to) {
                PelvaraLog.debug("taskboard", "from " + from + " to " + to);
                // Only the first callback of a drag sets the origin, and later callbacks update
                // just the destination. Example: moves 0→1 then 1→2 leave dragFromBoard 0 and
                // dragToBoard 2.
                if (dragFromBoard == -1)
                    dragFromBoard = from;
                dragToBoard = to;
            }

            @Override
            public void onItemMoved(int fromPageIndex, int fromPosition, int toPageIndex, int toPosition) {
                PelvaraLog.debug("task", "from page "
                        + fromPageIndex + " index " + fromPosition + " to page " + toPageIndex + " index " + toPosition);

                // Applies the same first-origin, last-destination rule to the board and to the
                // index within the board.
                if (dragFromBoard == -1)
                    dragFromBoard = fromPageIndex;
                dragToBoard = toPageIndex;

                if (dragFromPosition == -1)
                    dragFromPosition = fromPosition;
                dragToPosition = toPosition;
            }
        };
        viewPager.setDraggedViewPagerListener(draggedViewPagerListener);

        ButterKnife.bind(this);

        // The controller shares displayedTaskBoards, so pages change by refilling that list and
        // calling notifyDataSetChanged.
        taskBoardController = new TaskBoardController(this, displayedTaskBoards, R.layout.item_project_taskboard, R.layout.item_project_task, 0);
        taskBoardController.setEventListener(taskBoardEventListener);
        viewPager.setController(taskBoardController);

        initViews();

        // Both requests run at the same time and each raises loadingCount, so the dialog stays
        // until both have answered.
        loadProject();
        loadTaskBoards();
        // 添加水印
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the toolbar has been measured; the watermark offset is the toolbar
                // height plus 30 dp.
                SafeWaterMarkUtils.addWatermark(ProjectDetailActivity.this, toolbar.getHeight() + Utils.dpToPx(30), 0);
            }
        });
    }


    /**
     * Sends the drop of one task to the server. The task is identified as the item now found at
     * the drop index of the destination board, so this relies on displayedTaskBoards already
     * reflecting the drop. Dropping a task back on its own board and index sends nothing.
     */
    private void moveTask() {
        if (dragFromBoard == dragToBoard && dragFromPosition == dragToPosition)
            return;

        showLoading();

        JSONObject json = new JSONObject();
        try {
            json.put("id", projectId);
            TaskBoardModel fromBoard = displayedTaskBoards.get(dragFromBoard);
            json.put("taskBoardId", fromBoard.id);
            TaskBoardModel toBoard = displayedTaskBoards.get(dragToBoard);
            json.put("destinationBoardId", toBoard.id);
            TaskDetail task = toBoard.getData().get(dragToPosition);
            json.put("taskId", task.id);
            // The next-task field tells the server where to insert: "-1" for the tail, otherwise
            // the id of the task just below the drop index. Example: a drop at index 1 of a
            // three-task board sends the id at index 2, and a drop at index 2 sends "-1".
            if (dragToPosition == toBoard.getData().size() - 1 || toBoard.getData().isEmpty()) {
                json.put("destinationPositionNext", "-1");
            } else {
                json.put("destinationPositionNext", toBoard.getData().get(dragToPosition + 1).id);
            }
            //重复拖拽同一条任务会有唯一性校验问题，所以这里加上时间戳
            json.put("millis", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // On success the boards are reloaded so the local order matches the server's; on failure
        // only the server message is shown.
        PelvaraRestClient.put(this, "project/projects/tasks/move", null, json.toString(), new PelvaraRestClient.SuccessCallBack() {

            @Override
            public void onResult(String s, Object o) {
                hideLoading();
                loadTaskBoards();
            }
        }, new PelvaraRestClient.FailCallBack() {

            @Override
            public void onFail(Context context, int i, String s, String s1) {
                hideLoading();
                showMeToast(s1);

            }
        });
    }

    /**
     * Sends the new position of a dragged board, read from displayedTaskBoards at the destination
     * index, so this relies on the list already being reordered; an unmoved board sends nothing.
     */
    private void moveBoard() {
        if (dragToBoard == dragFromBoard)
            return;

        showLoading();

        JSONObject json = new JSONObject();
        try {
            json.put("id", projectId);
            TaskBoardModel toBoard = displayedTaskBoards.get(dragToBoard);
            json.put("taskBoardId", toBoard.id);
            // The position is given as the sequence of the board now just before it, or -1 at the
            // front. Example: a board dropped at index 2 sends the sequence of the board at index
            // 1.
            json.put("destinationPositionLast", dragToBoard == 0 ? -1 : displayedTaskBoards.get(dragToBoard - 1).sequence);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PelvaraRestClient.put(this, "project/projects/board/move", null, json.toString(), new PelvaraRestClient.SuccessCallBack() {

            @Override
            public void onResult(String s, Object o) {
                hideLoading();
                loadTaskBoards();
            }
        }, new PelvaraRestClient.FailCallBack() {

            @Override
            public void onFail(Context context, int i, String s, String s1) {
                hideLoading();
                showMeToast(s1);
            }
        });
    }


    /**
     * Fetches the project record that carries title, role, permission and members, then refreshes
     * everything that depends on them.
     */
    private void loadProject() {
        showLoading();
        PelvaraRestClient.get(this, "project/projects/" + projectId, null, new PelvaraRestClient.SuccessCallBack() {

            @Override
            public void onObject(String s, JSONObject jsonObject) {
                hideLoading();
                project = Convert.fromJson(jsonObject.toString(), ProjectModel.class);

                //解决：onErrorResponse: → onResponse: tasks 的执行顺序问题
                if (pendingTaskBoardDisplay) {
                    // Boards that arrived earlier were held back by loadTaskBoards, because
                    // permissions decide which tasks and whether a placeholder are shown.
                    setTaskBoards(allTaskBoards, getUserPermission());
                }

                refreshProjectUi();
            }
        }, new PelvaraRestClient.FailCallBack() {

            @Override
            public void onFail(Context context, int i, String s, String s1) {
                hideLoading();
                showMeToast(s1);

                // On failure an empty ProjectModel is kept, so later null checks pass and
                // getUserPermission reads its userPermission; an already loaded project is left
                // unchanged.
                if (project == null) {
                    project = new ProjectModel();
                }
            }
        });
    }

    /**
     * Reference-counted: the first caller shows the dialog and the matching last hideLoading
     * dismisses it. Example: loadProject and loadTaskBoards in onCreate raise the count to 2, so
     * the dialog closes only after the second reply.
     */
    private void showLoading() {
        if (loadingCount == 0)
            showDialog();

        loadingCount++;
    }

    private void hideLoading() {

        loadingCount--;

        if (loadingCount == 0)
            dismissDialog();
    }

    /**
     * Applies the loaded project's permissions to dragging, rebuilds the principal picker, and
     * rebuilds the options menu so the calendar item can appear.
     */
    private void refreshProjectUi() {
        if (project != null) {
            setTitle(project.title);
            taskBoardController.setUserRole(project.roleRange);
        }

        // Captured as a final local because the PageDragSetting callback reads it later.
        final boolean hasEditTaskboardPermission = ProjectUtils.hasMoveTaskboardPermission(getUserPermission());

        viewPager.setPageDragSetting(new PageDragSetting() {

            @Override
            public boolean canDragPage(int pageIndex) {
                return hasEditTaskboardPermission;
            }

            @Override
            public boolean canDragItem(int pageIndex) {
                return true;
            }
        });

        // Items count as draggable on every page, but without move-task permission this switches
        // all dragging off, including board dragging.
        viewPager.setIsDragEnabled(ProjectUtils.hasMoveTaskPermission(getUserPermission()));

        refreshMemberLists();

        invalidateOptionsMenu();
    }


    /**
     * Reloads every board and its tasks, replacing allTaskBoards. Display waits for the project if
     * it has not arrived yet.
     */
    private void loadTaskBoards() {
        showLoading();
        PelvaraRestClient.getRequest(ProjectNetHelper.getTasksUrl(projectId))
                .enqueue(new WbgResponseCallback<WbgResponse<ArrayList<TaskBoardModel>>>() {
                    @Override
                    public void onSuccess(WbgResponse<ArrayList<TaskBoardModel>> response) {
                        // Cleared before the null check, so an empty or missing payload leaves no
                        // boards.
                        allTaskBoards.clear();
                        hideLoading();
                        if (response != null && response.data != null) {
                            allTaskBoards.addAll(response.data);
                        }

                        Collections.sort(allTaskBoards, new Comparator<TaskBoardModel>() {

                            @Override
                            public int compare(TaskBoardModel o1, TaskBoardModel o2) {
                                // Sorts by ascending sequence; moveBoard relies on this order when
                                // it reads the preceding board's sequence.
                                return o1.sequence - o2.sequence;
                            }
                        });

                        for (TaskBoardModel taskboard : allTaskBoards) {
                            // Each board carries the project id because postBatchUpdate reads it
                            // from the board.
                            taskboard.projectId = projectId;
                        }

                        if (project != null)
                            setTaskBoards(allTaskBoards, getUserPermission());
                        else
                            pendingTaskBoardDisplay = true;

                        // A reload while searching discards the tags and shows all boards again,
                        // since the filtered copies would be stale.
                        if (mode == 1) {
                            exitSearchMode();
                        }
                    }

                    @Override
                    public void onError(String errorCode, String message) {
                        hideLoading();
                        showMeToast(message);

                        // These error codes close the screen after the message is shown; any other
                        // error leaves it open.
                        if (TextUtils.equals(errorCode, "60000") ||
                                TextUtils.equals(errorCode, "60001") ||
                                TextUtils.equals(errorCode, "60019")) {
                            finish();
                        }
                    }
                });
    }

    /**
     * Replaces the rendered list with the given boards and adapts tasks, the placeholder and drag
     * limits to the permission value.
     */
    private void setTaskBoards(List<TaskBoardModel> taskBoards, long permission) {
        displayedTaskBoards.clear();
        // Only references are copied, so the board objects are shared with the source list.
        displayedTaskBoards.addAll(taskBoards);

        // Without watch permission, each board's task list is emptied. Because the board objects
        // are shared, this also empties them in allTaskBoards when that list is the source.
        if (!ProjectUtils.hasWatchTaskPermission(permission)) {
            for (TaskBoardModel taskboard : displayedTaskBoards) {
                taskboard.getData().clear();
            }
        }

        // 用于新建任务板的占位任务板
        if (ProjectUtils.hasCreateTaskboardPermission(permission) && (displayedTaskBoards.isEmpty() || displayedTaskBoards.get(displayedTaskBoards.size() - 1).id != -1)) {
            // The placeholder board (id -1) is appended with create permission, unless the last
            // board already is one.
            TaskBoardModel createTaskBoard = new TaskBoardModel();
            createTaskBoard.id = -1;
            createTaskBoard.projectId = projectId;
            displayedTaskBoards.add(createTaskBoard);
        }


        // The permission value is passed to the controller through setProjectId.
        taskBoardController.setProjectId(permission);

        // With no boards and no create permission, the empty view shows and nothing can be
        // dragged.
        if (displayedTaskBoards.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            viewPager.setCanDragedCount(0);
        } else {
            // Example: three boards plus the placeholder make four pages, of which only the first
            // three can be dragged, which keeps the placeholder last.
            emptyView.setVisibility(View.GONE);

            // 等于viewPage-1
            if (ProjectUtils.hasCreateTaskboardPermission(permission))
                viewPager.setCanDragedCount(taskBoardController.getData().size() - 1);
            else
                viewPager.setCanDragedCount(taskBoardController.getData().size());

        }
        viewPager.notifyDataSetChanged();
    }

    /**
     * 点击输入区域之外时收起键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only ACTION_DOWN is examined here; other actions take the window dispatch and then
        // onTouchEvent below, the same path Activity uses by default.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (null != v && v == searchInput) {
                // When the search input has focus, a tap in the gap between the bottom of the
                // search bar and the top of the bottom panel hides both the keyboard and the
                // filter panel.
                int[] leftTop = {0, 0};
                // 获取搜索栏当前的location位置
                searchBar.getLocationOnScreen(leftTop);
                //获取面板当前的location位置
                int[] leftTop2 = new int[2];
                bottomLayout.getLocationOnScreen(leftTop2);
                if (ev.getY() > leftTop[1] + searchBar.getHeight() && ev.getY() < leftTop2[1]) {
                    Utils.hideKeyboard(this, searchInput);
                    bottomLayout.setVisibility(View.GONE);
                }

            } else if (null != v && isShouldHideInput(v, ev)) {
                // For any other focused EditText, a touch outside it hides the keyboard and posts
                // OnInputMethodManagerHideEvent. The cast holds because isShouldHideInput returns
                // true only for EditText views.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (null != inputMethodManager) {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    EventBus.getDefault().post(new OnInputMethodManagerHideEvent((EditText) v));
                }
            }
            // super still dispatches the touch, so the tap also reaches its target.
            return super.dispatchTouchEvent(ev);
        }

        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * 标签过滤
     */
    private void applyTagFilter() {
        // Builds filtered copies of the boards in which a task stays if it matches any active tag.
        // Boards with no matching task are left out, and with no tags every board is shown.
        // Example: the tags "bug" and high priority keep a low-priority task titled "fix bug".
        ArrayList<TaskBoardModel> taskBoardModelArrayList = new ArrayList<>();
        if (!tags.isEmpty()) {
            for (TaskBoardModel taskBoard : allTaskBoards) {
                //任务版title不作为搜索项
                if (taskBoard.getData() == null || taskBoard.getData().isEmpty()) {
                    continue;
                }

                TaskBoardModel taskBoardTag = null;
                List<TaskDetail> datas = taskBoard.getData();
                for (TaskDetail task : datas) {
                    if (matchesTags(task)) {
                        if (taskBoardTag == null) {
                            // A board copy is made on the first match only, so each board appears
                            // at most once and keeps its original order.
                            taskBoardTag = new TaskBoardModel(taskBoard,false);
                            taskBoardModelArrayList.add(taskBoardTag);
                        }

                        taskBoardTag.getData().add(task);
                    }
                }
            }

            setTaskBoards(taskBoardModelArrayList, getUserPermission());
        } else {
            setTaskBoards(allTaskBoards, getUserPermission());
        }
    }

    /**
     * Returns 0 until the project loads, and setTaskBoards receives that value if it is called
     * earlier.
     */
    private long getUserPermission() {
        return project != null ? project.userPermission : 0;
    }

    /**
     * Tags are OR-ed: the first tag the task satisfies returns true, and false comes only when
     * none does. Type 0 is a case-sensitive substring of the title, 1 a principal's full name, 2
     * the priority compared as text (value "2" matches priority 2), 3 the status and 4 the due
     * date.
     */
    private boolean matchesTags(TaskDetail task) {
        for (Tag tag : tags) {
            // Status tag "0" matches only status "0"; status tag "1" matches any status other than
            // "0".
            if (tag.type == 3 &&
                    ((TextUtils.equals(tag.value, "0") && TextUtils.equals(task.status, tag.value)) || (TextUtils.equals(tag.value, "1") && !TextUtils.equals(task.status, "0")))) {
                return true;
            } else if (tag.type == 0 && task.title.contains(tag.text)) {
                return true;
            } else if (tag.type == 2 && TextUtils.equals(tag.value, Integer.toString(task.priority))) {
                return true;
            } else if (tag.type == 1) {
                // A task without principals cannot match a principal tag, so continue moves on to
                // the next tag.
                if (task.principalIds == null || task.principalIds.length <= 0)
                    continue;

                for (long id : task.principalIds) {
                    UserObj user = UserObj.fromUserId(id);
                    // Matching is by full name, so two users with the same name both match; the
                    // tag value is the name picked in the principal panel.
                    if (UserObj.isValidUser(user) && TextUtils.equals(user.getFullName(), tag.value))
                        return true;
                }
            } else if (tag.type == 4) {
                // 过期
                if (!TextUtils.isEmpty(task.dueDate)) {
                    // dueDate is parsed as epoch milliseconds; text that is not a number throws
                    // NumberFormatException.
                    long dueTime = Long.valueOf(task.dueDate);
                    if (dueTime < System.currentTimeMillis() && TextUtils.equals(tag.value, "0")) {
                        return true;
                    }
                    long now = System.currentTimeMillis();
                    // dayOffset is the time since midnight UTC, so now minus dayOffset is the
                    // start of the current UTC day.
                    long dayOffset = now % (24 * 60 * 60 * 1000L);
                    // 本日内明日
                    long today = now + 24 * 60 * 60 * 1000L * 2 - dayOffset;
                    if (today > dueTime && TextUtils.equals(tag.value, "1"))
                        return true;
                    // 本周末

                    long weekEnd = now + 24 * 60 * 60 * 1000L * 8 - dayOffset;
                    // None of the bounds has a lower limit, so overdue tasks also match tags "1",
                    // "2" and "3".
                    if (weekEnd > dueTime && TextUtils.equals(tag.value, "2"))
                        return true;

                    // 本月末
                    long monthEnd = now + 24 * 60 * 60 * 1000L * 31 - dayOffset;
                    if (monthEnd > dueTime && TextUtils.equals(tag.value, "3"))
                        return true;
                }
            }
        }

        return false;
    }

    /**
     * 判断触摸点是否在EditText之外
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Returns true when the touch lies outside the view's bounds in window coordinates; points
        // on an edge count as outside because the tests are strict. Views other than EditText
        // always return false.
        if (v instanceof EditText) {
            int[] leftTop = {0, 0};
            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left) || !(event.getX() < right)
                    || !(event.getY() > top) || !(event.getY() < bottom);
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // The change event is posted while the Activity is still registered, and the subscription
        // is released before the Activity goes away.
        EventBus.getDefault().post(OnProjectChangedEvent.projectDetailDestory());
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(OnTaskChangedEvent event) {
        if (event == null)
            return;
        // Types 1, 2 and 4 apply only to this project: a supplied task detail is patched in place
        // through the controller, otherwise the boards are reloaded. Type 3 drops the dragged view
        // without a project check, and any other type is ignored.
        switch (event.type) {
            case 1:
            case 2:
            case 4:

                // Event project ids are strings, so StringUtils.toLong converts them before the
                // comparison.
                if (projectId != StringUtils.toLong(event.projectId))
                    return;

                if (event.taskDetail != null)
                    taskBoardController.refreshDraggedTask(event.taskDetail);
                else
                    loadTaskBoards();

                break;

            case 3:
                taskBoardController.removeDraggedView();
                break;
        }
    }

    /**
     * Closes the screen when a type 2 change names the loaded project.
     */
    public void onEventMainThread(OnProjectChangedEvent event) {

        if (event == null)
            return;

        if (project != null && event.type == 2
                && event.projectId == project.id) {
            finish();
        }
    }

    public void onEventMainThread(TaskBoardChangedEvent event) {
        if (event == null)
            return;

        // Ignored until the project has loaded.
        if (project != null && TextUtils.equals(String.valueOf(projectId), event.projectId)) {
            loadTaskBoards();
        }
    }


    /**************************************搜索面板********************************************/
    /**
     * 进入搜索模式
     */
    private void enterSearchMode() {
        // Swaps the title bar for the search bar and opens the filter panel on its main page with
        // the keyboard up.
        mode = 1;
        findViewById(R.id.title_bar).setVisibility(View.GONE);
        searchBar.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        // The bottom panel consumes every touch, so taps on it never reach the boards beneath.
        bottomLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        findViewById(R.id.layout_pan_main).setVisibility(View.VISIBLE);

        // The listeners are set again on each entry, and each new listener replaces the previous
        // one.
        findViewById(R.id.tag_type_status).setOnClickListener(panClickListener);
        findViewById(R.id.tag_type_principal).setOnClickListener(panClickListener);
        findViewById(R.id.tag_type_priority).setOnClickListener(panClickListener);
        findViewById(R.id.tag_type_due_time).setOnClickListener(panClickListener);
        findViewById(R.id.btn_back_due_time).setOnClickListener(panClickListener);
        findViewById(R.id.btn_back_principal).setOnClickListener(panClickListener);
        findViewById(R.id.btn_back_priority).setOnClickListener(panClickListener);
        findViewById(R.id.btn_back_status).setOnClickListener(panClickListener);


        showPanel(PANEL_TYPE_MAIN);
        searchInput.setFocusable(true);
        searchInput.requestFocus();
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(searchInput, 0);

    }

    @SuppressLint("ShowToast")
    public void showMeToast(String text) {
        // A single Toast is reused, so a new message replaces the text on screen instead of
        // queuing behind it.
        if (toast == null) {
            toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    Toast toast;

    /**
     * 退出搜索模式
     */
    private void exitSearchMode() {
        // Reverses search mode: the tag container is rebuilt with just the input, the tags are
        // cleared and the full board list is shown again.
        Utils.hideKeyboard(this, searchInput);
        findViewById(R.id.title_bar).setVisibility(View.VISIBLE);
        searchBar.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        tagContainer.removeAllViews();
        tagContainer.addView(searchInput);

        tags.clear();
        mode = 0;
        // Clearing the text fires afterTextChanged with empty text, for which parseSearchInput is
        // not called.
        searchInput.setText("");
        searchInput.setHint("搜索任务");
        setTaskBoards(allTaskBoards, getUserPermission());
    }

    /**
     * Looks up the search views and attaches listeners for typing, keys and the priority, due-date
     * and status pickers. The listener bodies read bottomLayout only when an event fires, so
     * assigning it further down is fine.
     */
    private void initViews() {
        searchBar = findViewById(R.id.layout_search_bar);
        closeSearchButton = findViewById(R.id.btn_close_search);
        closeSearchButton.setOnClickListener(panClickListener);

        tagContainer = (AutoLinearLayout) findViewById(R.id.layout_tagview_container);
        tagContainer.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(INPUT_METHOD_SERVICE);
                searchInput.requestFocus();
                inputManager.showSoftInput(searchInput, 0);
                bottomLayout.setVisibility(View.VISIBLE);
            }
        });
        searchInput = (EditText) findViewById(R.id.et_search);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only non-empty text is parsed, so words turn into tags as soon as a space is
                // typed.
                if (!TextUtils.isEmpty(s))
                    parseSearchInput();
            }
        });
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Backspace on an empty input removes the last tag, so tags delete like
                // characters.
                if (keyCode == KeyEvent.KEYCODE_DEL
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (!tags.isEmpty() && TextUtils.isEmpty(searchInput.getText())) {
                        removeTag(tags.get(tags.size() - 1));
                        return true;
                    }
                } else if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Enter turns the trimmed text into a text tag. The method returns true even
                    // when the text is empty, so Enter never reaches the field.
                    if (!TextUtils.isEmpty(searchInput.getText())) {
                        Tag tag = new Tag();
                        tag.type = 0;
                        tag.value = searchInput.getText().toString().trim();
                        tag.text = tag.value;
                        addTag(tag);
                        searchInput.setText("");
                    }
                    return true;
                }
                return false;
            }
        });
        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.requestFocus();
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(searchInput, 0);

                bottomLayout.setVisibility(View.VISIBLE);

            }
        });
        panTitle = (TextView) findViewById(R.id.tv_pan_title);
        bottomLayout = findViewById(R.id.layout_bottom);
        principalContainer = (LinearLayout) findViewById(R.id.layout_principal_container);

        OnSingleClickListener singleClickListener = new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Tag tag = new Tag();
                tag.type = 2;
                tag.text = ((TextView) v).getText().toString();
                // Priority values are low "0", mid "1" and high "2"; matchesTags compares them
                // with task.priority.
                if (v.getId() == R.id.tag_priority_low) {
                    tag.value = "0";
                } else if (v.getId() == R.id.tag_priority_mid) {
                    tag.value = "1";
                } else if (v.getId() == R.id.tag_priority_high) {
                    tag.value = "2";
                }
                addTag(tag);
                showPanel(PANEL_TYPE_MAIN);
            }
        };
        findViewById(R.id.tag_priority_low).setOnClickListener(singleClickListener);
        findViewById(R.id.tag_priority_mid).setOnClickListener(singleClickListener);
        findViewById(R.id.tag_priority_high).setOnClickListener(singleClickListener);

        OnSingleClickListener dueTimeSingleClickListener = new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Tag tag = new Tag();
                tag.type = 4;
                tag.text = ((TextView) v).getText().toString();
                // Due-date values are overdue "0", by tomorrow "1", within the week bound "2" and
                // within the month bound "3".
                switch (v.getId()) {
                    case R.id.tag_due_time_over:
                        tag.value = "0";
                        break;
                    case R.id.tag_due_time_tomorrow:
                        tag.value = "1";
                        break;
                    case R.id.tag_due_time_week:
                        tag.value = "2";
                        break;
                    case R.id.tag_due_time_month:
                        tag.value = "3";
                        break;
                }
                addTag(tag);
                showPanel(PANEL_TYPE_MAIN);
            }
        };
        findViewById(R.id.tag_due_time_over).setOnClickListener(dueTimeSingleClickListener);
        findViewById(R.id.tag_due_time_tomorrow).setOnClickListener(dueTimeSingleClickListener);
        findViewById(R.id.tag_due_time_week).setOnClickListener(dueTimeSingleClickListener);
        findViewById(R.id.tag_due_time_month).setOnClickListener(dueTimeSingleClickListener);


        OnSingleClickListener statusSingleClickListener = new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Tag tag = new Tag();
                tag.type = 3;
                tag.text = ((TextView) v).getText().toString();
                // Status values are completed "1" and uncompleted "0".
                switch (v.getId()) {
                    case R.id.tag_status_completed:
                        tag.value = "1";
                        break;
                    case R.id.tag_status_uncompleted:
                        tag.value = "0";
                        break;
                }
                addTag(tag);
                showPanel(PANEL_TYPE_MAIN);
            }
        };
        findViewById(R.id.tag_status_completed).setOnClickListener(statusSingleClickListener);
        findViewById(R.id.tag_status_uncompleted).setOnClickListener(statusSingleClickListener);
    }

    /**
     * 转换标签， 将多余的标签取出来，最后一个不是空格的标签留在edittext
     */
    private void parseSearchInput() {
        // Turns space-separated words into text tags. If the text ends with a space, every word
        // becomes a tag and the input is cleared; otherwise the last word stays in the input for
        // further typing. Example: "api login" gives tag "api" with "login" left, while "api login
        // " gives both tags and an empty input. Setting the text re-enters afterTextChanged, but
        // the new text has no space, so nothing more happens.
        String text = searchInput.getText().toString();
        if (TextUtils.indexOf(text, ' ') != -1) {
            String[] temp;
            if ((text.lastIndexOf(" ") == text.length() - 1)) {
                searchInput.setText("");
                temp = text.trim().split(" ");
                temp = Arrays.copyOfRange(temp, 0, temp.length);
            } else {
                temp = text.split(" ");
                searchInput.setText(temp[temp.length - 1]);
                temp = Arrays.copyOfRange(temp, 0, temp.length - 1);
            }
            List<Tag> list = new ArrayList<>(temp.length);
            for (String aTemp : temp) {
                Tag tag = new Tag();
                String s = aTemp;
                tag.text = s;
                tag.type = 0;
                tag.value = s;
                list.add(tag);
            }
            addTags(list);
        }
    }

    /**
     * Adds each tag not already present, then rebuilds the views and the hint once if anything was
     * added.
     */
    private void addTags(List<Tag> tag) {
        boolean dataChanged = false;
        for (Tag t : tag) {
            if (!tags.contains(t)) {
                if (t.type == 0) {
                    // 文本标签插在其他类型标签之前
                    int index = 0;
                    // Example: with tags [text a, priority high], a new text tag lands at index 1,
                    // giving [a, new, high].
                    for (Tag ta : tags) {
                        if (ta.type != 0) {
                            break;
                        }
                        index++;
                    }
                    tags.add(index, t);
                } else {
                    tags.add(t);
                }
                dataChanged = true;
            }
        }

        if (dataChanged) {
            refreshTagViews();
            updateSearchHint();
        }
    }

    /**
     * Single-tag form of addTags, with the same ordering and duplicate rules.
     */
    private void addTag(Tag tag) {
        if (!tags.contains(tag)) {
            if (tag.type == 0) {
                // 文本标签插在其他类型标签之前
                int index = 0;
                for (Tag ta : tags) {
                    if (ta.type != 0) {
                        break;
                    }
                    index++;
                }
                tags.add(index, tag);
            } else {
                tags.add(tag);
            }
            refreshTagViews();
            updateSearchHint();
        }
    }

    /**
     * 更新搜索项
     */
    private void updateSearchHint() {
        // Once tags exist, a blank hint replaces the placeholder text so it does not show beside
        // them.
        if (tags.isEmpty()) {
            searchInput.setHint("搜索任务");
        } else {
            searchInput.setHint(" ");
        }
    }

    /**
     * Rebuilds the container from tags with the input kept last, so typing continues after the
     * chips, and then re-runs the filter.
     */
    private void refreshTagViews() {
        tagContainer.removeAllViews();

        for (Tag tag : tags) {
            addTagView(tag);
        }

        tagContainer.addView(searchInput);
        searchInput.requestFocus();

        applyTagFilter();
    }

    /**
     * 添加一个标签视图
     */
    private void addTagView(Tag tag) {
        TextView edit = new TextView(this);
        edit.setPadding(Utils.dpToPx(6), Utils.dpToPx(4), Utils.dpToPx(6), Utils.dpToPx(4));
        edit.setTextSize(12);
        // Text tags get a white background with green text, priority tags are coloured by level,
        // and all other types share one style.
        if (tag.type == 0) {
            edit.setBackgroundResource(R.drawable.shape_ffffff_radius_2);
            edit.setTextColor(getResources().getColor(R.color.project_green));
        } else if (tag.type == 2) {
            if (TextUtils.equals(tag.value, "2")) {
                edit.setBackgroundResource(R.drawable.shape_fd9797_radius_2);
                edit.setTextColor(getResources().getColor(R.color.color_white));
            } else if (TextUtils.equals(tag.value, "1")) {
                edit.setBackgroundResource(R.drawable.shape_ffc83a_radius_2);
                edit.setTextColor(getResources().getColor(R.color.color_white));

            } else {
                edit.setBackgroundResource(R.drawable.shape_cccccc_radius_2);
                edit.setTextColor(getResources().getColor(R.color.color_white));
            }
        } else {
            edit.setBackgroundResource(R.drawable.shape_1ab394_radius_2);
            edit.setTextColor(getResources().getColor(R.color.color_white));
        }

        edit.setText(tag.text);

        ViewGroup.MarginLayoutParams param = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        param.rightMargin = Utils.dpToPx(6);
        tagContainer.addView(edit, param);
    }


    /**
     * Removes a tag equal to the given one and refreshes the views and the filter; the hint is
     * updated even when nothing matched.
     */
    private void removeTag(Tag tag) {

        if (tags.contains(tag)) {
            tags.remove(tag);

            refreshTagViews();

            applyTagFilter();

        }

        updateSearchHint();
    }


    /**
     * Shows one filter sub-panel and hides the rest; the main panel's title reports how many
     * boards allTaskBoards holds. Focus returns to the input so typing can continue.
     */
    private void showPanel(int type) {
        switch (type) {
            case PANEL_TYPE_MAIN:
                findViewById(R.id.layout_pan_main).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_pan_status).setVisibility(View.GONE);
                findViewById(R.id.layout_principal).setVisibility(View.GONE);
                findViewById(R.id.layout_pan_priority).setVisibility(View.GONE);
                findViewById(R.id.layout_pan_due_time).setVisibility(View.GONE);
                panTitle.setText(allTaskBoards.size() + "个任务板");
                break;
            case PANEL_TYPE_STATUS:
                findViewById(R.id.layout_pan_main).setVisibility(View.GONE);
                findViewById(R.id.layout_pan_status).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_principal).setVisibility(View.GONE);
                findViewById(R.id.layout_pan_priority).setVisibility(View.GONE);
                findViewById(R.id.layout_pan_due_time).setVisibility(View.GONE);
                panTitle.setText("状态");
                break;
            case PANEL_TYPE_PRIORITY:
                findViewById(R.id.layout_pan_main).setVisibility(View.GONE);
                findViewById(R.id.layout_pan_status).setVisibility(View.GONE);
                findViewById(R.id.layout_principal).setVisibility(View.GONE);
                findViewById(R.id.layout_pan_priority).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_pan_due_time).setVisibility(View.GONE);
                panTitle.setText("优先级");
                break;
            case PANEL_TYPE_PRINCIPAL:
                findViewById(R.id.layout_pan_main).setVisibility(View.GONE);
                findViewById(R.id.layout_pan_status).setVisibility(View.GONE);
                findViewById(R.id.layout_principal).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_pan_priority).setVisibility(View.GONE);
                findViewById(R.id.layout_pan_due_time).setVisibility(View.GONE);
                panTitle.setText("负责人");
                break;
            case PANEL_TYPE_DUE_TIME:
                findViewById(R.id.layout_pan_main).setVisibility(View.GONE);
                findViewById(R.id.layout_pan_status).setVisibility(View.GONE);
                findViewById(R.id.layout_principal).setVisibility(View.GONE);
                findViewById(R.id.layout_pan_priority).setVisibility(View.GONE);
                findViewById(R.id.layout_pan_due_time).setVisibility(View.VISIBLE);
                panTitle.setText("截止日期");
                break;
        }
        searchInput.requestFocus();
    }

    /**
     * Handles the close button, the four category entries and the four back buttons. The close
     * button is matched by reference because initViews stores it in a field.
     */
    OnSingleClickListener panClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == closeSearchButton) {
                exitSearchMode();
            } else if (v.getId() == R.id.tag_type_status) {
                showPanel(PANEL_TYPE_STATUS);
            } else if (v.getId() == R.id.tag_type_principal) {
                showPanel(PANEL_TYPE_PRINCIPAL);
            } else if (v.getId() == R.id.tag_type_priority) {
                showPanel(PANEL_TYPE_PRIORITY);
            } else if (v.getId() == R.id.tag_type_due_time) {
                showPanel(PANEL_TYPE_DUE_TIME);
            }
            //按钮返回
            else if (v.getId() == R.id.btn_back_due_time
                    || v.getId() == R.id.btn_back_principal
                    || v.getId() == R.id.btn_back_priority
                    || v.getId() == R.id.btn_back_status) {
                showPanel(PANEL_TYPE_MAIN);
            }
        }
    };

    private static final int PANEL_TYPE_MAIN = 0;
    private static final int PANEL_TYPE_PRINCIPAL = 1;
    private static final int PANEL_TYPE_PRIORITY = 2;
    private static final int PANEL_TYPE_STATUS = 3;
    private static final int PANEL_TYPE_DUE_TIME = 4;

    /**
     * Drag bookkeeping, where -1 means unset. The drag listener fills these and onDragEnded resets
     * them; the positions stay -1 when a whole board is dragged.
     */
    private int dragFromBoard = -1;
    private int dragToBoard = -1;
    private int dragFromPosition = -1;
    private int dragToPosition = -1;

    /**
     * 一个标签
     */
    private static class Tag {
        /**
         * type selects which matchesTags rule applies, text is what the chip shows, and value is
         * what gets matched.
         */
        int type;
        String text;
        String value;

        /**
         * Equality covers all three fields, and it is what tags.contains and tags.remove use to
         * find duplicates.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof Tag) {
                return this.type == ((Tag) o).type
                        && TextUtils.equals(text, ((Tag) o).text)
                        && TextUtils.equals(value, ((Tag) o).value);
            }
            return false;
        }
    }

    /*************************负责人**************************/
    private void refreshMemberLists() {
        // Copies leaders and participators from the project, or nothing when it is not loaded,
        // then rebuilds the principal picker.
        leaderMembers.clear();
        participatorMembers.clear();

        if (this.project != null && this.project.leadersInfo != null && !this.project.leadersInfo.isEmpty()) {
            leaderMembers.addAll(project.leadersInfo);
        }

        if (this.project != null && this.project.participatorsInfo != null && !this.project.participatorsInfo.isEmpty()) {
            participatorMembers.addAll(project.participatorsInfo);
        }

        refreshPrincipalViews();
    }

    /**
     * 刷新负责人选择视图
     */
    private void refreshPrincipalViews() {
        // Lists leaders and then participators as picker chips, ordered by how often the current
        // user has assigned them. Any exception stops the build and is logged, leaving whatever
        // chips were already added.
        try {
            ArrayList<UserMeta> userMetas = new ArrayList<>(leaderMembers.size() + participatorMembers.size());
            userMetas.addAll(leaderMembers);
            userMetas.addAll(participatorMembers);
            Long id = ContactDoc.getUserIdHash();

            ArrayList<SortedPrincipal> sortedPrincipals = new ArrayList<>(leaderMembers.size() + participatorMembers.size());

            for (UserMeta userMeta : userMetas) {
                SortedPrincipal sp = new SortedPrincipal();
                sp.user = userMeta;
                // The current user scores Integer.MAX_VALUE so they sort first; everyone else
                // starts at 0.
                if (userMeta != null && StringUtils.toLong(userMeta.id) == id) {
                    sp.score = Integer.MAX_VALUE;
                } else {
                    sp.score = 0;
                }

                sortedPrincipals.add(sp);
            }

            // Counts, over tasks created by the current user, each time a member is a principal.
            // Example: if the current user made two tasks both assigned to one participant, that
            // participant scores 2 and sorts ahead of members with 0 or 1.
            for (TaskBoardModel taskBoard : allTaskBoards) {
                if (taskBoard.getData() == null || taskBoard.getData().isEmpty())
                    continue;

                for (TaskDetail task : taskBoard.getData()) {
                    if (StringUtils.toLong(task.createdById) != id)
                        continue;

                    if (task.principalIds == null || task.principalIds.length <= 0)
                        continue;

                    for (Long principalId : task.principalIds) {
                        for (SortedPrincipal sp : sortedPrincipals) {
                            if (sp.user == null) continue;
                            // The break stops at the first entry with this id, so a user listed as
                            // both leader and participator is counted only on the leader entry.
                            if (principalId == StringUtils.toLong(sp.user.id)) {
                                if (sp.score != Integer.MAX_VALUE)
                                    sp.score++;
                                break;
                            }
                        }
                    }

                }
            }

            // Collections.sort is stable, so equal scores keep the leaders-before-participators
            // order.
            Collections.sort(sortedPrincipals);
            userMetas.clear();
            principalContainer.removeAllViews();
            for (final SortedPrincipal principal : sortedPrincipals) {
                TextView edit = new TextView(this);
                edit.setPadding(Utils.dpToPx(7), Utils.dpToPx(7), Utils.dpToPx(7), Utils.dpToPx(7));
                edit.setTextSize(14);
                edit.setBackgroundResource(R.drawable.bg_project_search_principal);
                edit.setTextColor(getResources().getColorStateList(R.color.bg_project_search_principal_txt_selector));
                edit.setText(principal.user != null ? principal.user.fullname : "");

                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                param.leftMargin = Utils.dpToPx(10);
                principalContainer.addView(edit, param);
                edit.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        Tag tag = new Tag();
                        tag.type = 1;
                        // The chosen principal becomes a type 1 tag whose value is the full name
                        // that matchesTags compares against.
                        tag.text = principal.user != null ? principal.user.fullname : "";
                        tag.value = principal.user != null ? principal.user.fullname : "";
                        addTag(tag);
                        showPanel(PANEL_TYPE_MAIN);
                    }
                });

            }
        } catch (Exception e) {
            PelvaraLog.error(ProjectDetailActivity.class.getSimpleName(), e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 有序的Principal
     */
    private static class SortedPrincipal implements Comparable {
        UserMeta user;
        int score;

        @Override
        public int compareTo(Object o) {
            return compareByScore((SortedPrincipal) o);
        }

        /**
         * Sorts by descending score. Scores are never negative, so the subtraction cannot
         * overflow, even with Integer.MAX_VALUE.
         */
        public int compareByScore(SortedPrincipal o) {
            return o.score - this.score;
        }
    }

    /**
     * Handles board actions from the controller: adding a task, reloading, and batch updates that
     * either end in postBatchUpdate or open another screen.
     */
    private TaskBoardController.OnTaskboardEventListener taskBoardEventListener = new TaskBoardController.OnTaskboardEventListener() {

        @Override
        public void onAddTask(TaskBoardModel m) {
            openTaskActivity(m.id, m.title);
        }

        @Override
        public void onTaskBoardChanged() {
            loadTaskBoards();
        }

        @Override
        public void onBatchSetPrincipal(final TaskBoardModel m) {
            // The picker starts with nothing selected; the chosen ids are sent as a JSON array,
            // which is empty when none were chosen.
            final ArrayList<Long> selectedUsers = new ArrayList<>();
            ContactBookParam contactParam = ContactBookParam.buildMultiSelectParam(getString(R.string.task_add_principal), selectedUsers, new ContactBookParam.ISelect() {
                @Override
                public boolean onSelect(List<Long> items, int category) {
                    JSONArray array = new JSONArray();
                    try {
                        if (!CollectionUtils.isNullOrEmptyList(items)){
                            for (Long id : items)
                                array.put(id);
                        }
                    } catch (Exception e) {
                    }

                    postBatchUpdate(m, "projects/tasks/batch/principal", "principals", array);

                    return true;
                }
            });
            // Once the project is loaded, only its participators and then its leaders are offered;
            // before that, the picker's source list is left unset.
            if (project != null) {
                contactParam.sourceItems = new ArrayList<>();
                if (project.participators != null) {
                    contactParam.sourceItems.addAll(ContactDoc.getInstance().getUsersByIds(Arrays.asList(project.participators)));
                }
                if (project.leaders != null) {
                    contactParam.sourceItems.addAll(ContactDoc.getInstance().getUsersByIds(Arrays.asList(project.leaders)));
                }
            }
            ContactBookActivity.runActivity(
                    ProjectDetailActivity.this,
                    contactParam);
        }

        @Override
        public void onBatchSetDueTime(final TaskBoardModel m) {

            new TimePickerDialog.Builder(ProjectDetailActivity.this).

                    addFlags(31).setMinuteInterval(15)
                    .setPositiveText("保存")
                    .setNegativeText("清除")
                    .setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                        @Override
                        public void onClick(View v, int year, int month, int day, int hour, int min, int sec, int status) {
                            // Save sends the chosen time as a millisecond string.
                            long time = TimePickerDialog.toMillis(year, month, day, hour, min, sec);
                            String number = time + "";
                            postBatchUpdate(m, "projects/tasks/batch/due", "millis", number);

                        }

                    }).setNegativeCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                @Override
                public void onClick(View v, int year, int month, int day, int hour, int min, int sec, int status) {
                    // Clear passes null, so postBatchUpdate leaves out the millis key and sends
                    // only the board and project ids.
                    postBatchUpdate(m, "projects/tasks/batch/due", "millis", null);
                }
            }).build().show();

        }


        @Override
        public void onBatchMove(TaskBoardModel m) {
            MoveTaskActivity.startActionBatch(ProjectDetailActivity.this, String.valueOf(projectId), String.valueOf(m.id));
        }

        @Override
        public void onBatchCopy(final TaskBoardModel taskBoard) {

            CopyTaskActivity.startActionBatch(ProjectDetailActivity.this, String.valueOf(projectId), String.valueOf(taskBoard.id));
        }

        @Override
        public void onBatchSetCreator(final TaskBoardModel taskBoard) {
            ContactBookParam contactParam = ContactBookParam.buildSingleUserSelectParam(getString(R.string.task_update_acceptor), new ContactBookParam.ISelect() {
                @Override
                public boolean onSelect(List<Long> items, int category) {
                    // Nothing is sent if no user was chosen; otherwise the first id becomes the
                    // new creator.
                    if (!CollectionUtils.isNullOrEmptyList(items)) {
                        postBatchUpdate(taskBoard, "projects/tasks/batch/creator", "createdById", items.get(0));
                    }
                    return true;
                }

            });
            if (project != null) {
                contactParam.sourceItems = new ArrayList<>();
                if (project.participators != null) {
                    contactParam.sourceItems.addAll(ContactDoc.getInstance().getUsersByIds(Arrays.asList(project.participators)));
                }
                if (project.leaders != null) {
                    contactParam.sourceItems.addAll(ContactDoc.getInstance().getUsersByIds(Arrays.asList(project.leaders)));
                }
            }
            ContactBookActivity.runActivity(
                    ProjectDetailActivity.this,
                    contactParam);
        }
    };

    /**
     * Posts a batch change for one board's tasks. The body always names the board and its project,
     * and adds key and value only when both are non-null. On success the boards reload, and
     * onFinish balances the showLoading above.
     */
    private void postBatchUpdate(final TaskBoardModel m, String action, String key, Object value) {
        // 批量修改
        showLoading();

        JSONObject json = new JSONObject();
        try {
            json.put("taskBoardId", m.id);
            json.put("id", m.projectId);

            if (key != null && value != null) {
                json.put(key, value);
            }
        } catch (Exception e) {
        }

        PelvaraRestClient.postRequest(action)
                .setTag(this).setJsonBody(json.toString()).enqueue(new WbgResponseCallback<WbgResponse<Void>>() {

            @Override
            public void onSuccess(WbgResponse<Void> response) {
                App.showToast("操作成功");
                loadTaskBoards();
            }

            @Override
            public void onError(String errorCode, String message) {
                App.showToast(message);
            }

            @Override
            public void onFinish() {
                hideLoading();
            }
        });

    }


    /**
     * 打开任务页
     */
    private void openTaskActivity(long boardId, String boardTitle) {
        // The project must be loaded to preset project and board in the new-task screen; until
        // then only an error toast is shown.
        if (project == null) {
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
            return;
        }
        Bundle bundle = new Bundle();
        SelectProjectModel selectProjectModel = new SelectProjectModel();
        selectProjectModel.id = project.id;
        selectProjectModel.title = project.title;
        selectProjectModel.bgSmallUrl = project.bgSmallUrl;
        selectProjectModel.board = new SelectProjectModel.Board(boardId, boardTitle);
        bundle.putSerializable("selectProjectModel", selectProjectModel);
        TaskActivity.runActivity(ProjectDetailActivity.this, bundle, getAllParticipatorIds());

        PelvaraAgent.trackEvent("M10548");
    }

    /**
     * Leaders come first, then participators; an id on both lists appears twice.
     */
    private Long[] getAllParticipatorIds() {
        List<Long> users = new ArrayList<>();

        if (project != null && project.leaders != null) {
            users.addAll(Arrays.asList(project.leaders));
        }

        if (project != null && project.participators != null) {
            users.addAll(Arrays.asList(project.participators));
        }

        return users.toArray(new Long[users.size()]);
    }

    /**
     * Opens the project calendar with title, members, permission and participant ids; without a
     * loaded project only an error toast is shown.
     */
    private void openCalendar() {
        if (project == null) {
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
            return;
        }

        ProjectCalendarParams param = new ProjectCalendarParams();
        param.projectId = projectId;
        param.title = project.title;
        param.bgSmallUrl = project.bgSmallUrl;

        ArrayList<UserMeta> users = new ArrayList<>();
        if (project.leadersInfo != null) {
            users.addAll(project.leadersInfo);
        }

        if (project.participatorsInfo != null) {
            users.addAll(project.participatorsInfo);
        }

        param.users = users;

        param.userPermission = project.userPermission;

        param.allParticipators = getAllParticipatorIds();

        // hasTaskBoard reflects the last load, not the search filter.
        param.hasTaskBoard = !allTaskBoards.isEmpty();

        ProjectInvokeHelper.openProjectCalendar(this, param);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_task_board, menu);
        menu.findItem(R.id.item_search).setIcon(R.drawable.ic_project_board_search);

        MenuItem itemCalendar = menu.findItem(R.id.item_calendar);
        // The calendar item appears only with a loaded project and calendar permission.
        // refreshProjectUi calls invalidateOptionsMenu, so this runs again once the project
        // arrives.
        if (project == null || !ProjectUtils.hasWatchCalendarPermission(project.userPermission)) {
            itemCalendar.setVisible(false);
        } else {
            itemCalendar.setVisible(true);

            View calendarActionView = MenuItemCompat.getActionView(itemCalendar);

            calendarAction.bindView(calendarActionView);
            calendarAction.setIconResource(R.drawable.ic_project_board_calendar_icon);

            // The red dot shows until the first calendar click, which is stored under
            // "click_calendar" so the dot stays hidden across launches.
            if (SecurePref.getInstance().getCommonBoolean("click_calendar")) {
                calendarAction.hideRedCircle();
            } else {
                calendarAction.showRedCircle();
            }

            calendarAction.setItemClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    SecurePref.getInstance().setCommonBoolean("click_calendar", true);
                    calendarAction.hideRedCircle();
                    openCalendar();
                }
            });
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search item switches to search mode, and the event still passes on to super.
        if (item.getItemId() == R.id.item_search) {
            enterSearchMode();
        }

        return super.onOptionsItemSelected(item);
    }

}
