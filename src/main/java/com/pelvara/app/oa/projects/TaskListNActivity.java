/*
 * Hosts two task lists, one for unfinished and one for finished tasks, in a single container, and
 * swaps between them from the two tab headers. onCreate fixes the mode first, from either a
 * deep-link string extra or an int extra, and every later setup step reads it: the title, the
 * project flag that hides the add button, both fragments' arguments and the menu. Filter and sort
 * choices reach the lists only as OnTaskListChengeEvent posts on the default EventBus, never as
 * direct calls on the fragments. In mode 7 it also fetches subordinate user ids, and the menu's
 * first item stays hidden until that request finds at least one.
 */
package com.pelvara.app.oa.projects;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.dialog.SubordinateTaskDialog;
import com.pelvara.app.oa.projects.dialog.TaskBottomDialog;
import com.pelvara.app.oa.projects.event.OnTaskListChengeEvent;
import com.pelvara.app.oa.projects.fragment.TaskListFragment;
import com.pelvara.app.oa.projects.model.BottomDialogModel;
import com.pelvara.app.oa.projects.utils.ProjectInvokeHelper;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskListNActivity extends BaseActivity {
    /**
     * Stays 0 unless App.takeObject returns a value for the projectId key.
     */
    private long projectId;
    private boolean isFromProject;
    /**
     * Last filter submitted from the subordinate dialog; it is stored here and also sent inside
     * the event.
     */
    private Map<String, String> subTaskFilter;
    private TaskListFragment doingFragment;
    private TaskListFragment completedFragment;
    private FragmentManager fragmentManager;
    private SubordinateTaskDialog subordinateDialog;
    private TaskBottomDialog bottomDialog;
    /**
     * Read by every setup step in onCreate and by the menu, so it must be set before any of them
     * run.
     */
    private int mode;
    /**
     * Filled only by loadSubordinateUsers and then handed to the subordinate dialog.
     */
    private ArrayList<Long> subordinateUserIds = new ArrayList<>();
    private boolean hasSubordinates = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_list_layout);
        // A deep link carries the mode as a string, so handleDeepLink parses it and the int extra
        // is skipped; otherwise the int extra is used, defaulting to 0.
        if(!handleDeepLink()) {
            mode = getIntent().getIntExtra("mode", 0);
        }
        fragmentManager = getSupportFragmentManager();
        initToolbar();
        setTitle(ProjectInvokeHelper.getModeTitle(this, mode));
        loadProjectInfo();
        bindClickListeners();
        initBottomDialog();
        // The fragments must exist before switchTab below hands one of them to the transaction.
        initFragments();
        // mode 7 lists the tasks of subordinates
        if (mode == 7) {
            // Created before loadSubordinateUsers, so the response callback can pass the ids to it
            // without a null check.
            subordinateDialog = new SubordinateTaskDialog(this, subordinateUserIds,
                    new SubordinateTaskDialog.SubTaskDataListener() {
                        @Override
                        public void onFilterSubmitted(Map<String, String> data) {
                            subTaskFilter = data;
                            EventBus.getDefault().post(new OnTaskListChengeEvent(-1, -1,subTaskFilter));
                        }
                    });
            loadSubordinateUsers();
        }
        // Because showingCompleted starts as true, passing false gets past the same-state check
        // and shows the unfinished list; passing true here would return early and leave the
        // container empty.
        switchTab(false);
    }

    private boolean handleDeepLink() {
        boolean isDeepLink = getIntent().getBooleanExtra("is_deep_link_flag", false);
        if(isDeepLink){
            mode = StringUtils.toInt(getIntent().getStringExtra("mode"));
        }
        return isDeepLink;
    }

    private void loadProjectInfo() {
        try {
            // Only mode 8 sets the flag, which hides the add button and is returned by
            // isFromProject().
            isFromProject = mode == 8;
            Object idObject = App.takeObject("projectId");
            if (idObject != null) {
                // The cast unboxes the stored object as a Long; any other stored type throws, the
                // catch below logs it, and projectId stays 0.
                projectId = (long) idObject;
            }
        } catch (Exception e) {
            PelvaraLog.error("TaskListNActivity", e.getMessage());
        }
    }

    private void bindClickListeners() {
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(clickListener);
        findViewById(R.id.doing_layout).setOnClickListener(clickListener);
        findViewById(R.id.complete_layout).setOnClickListener(clickListener);
        // Runs after loadProjectInfo, which is what gives isFromProject its value here.
        fab.setVisibility(isFromProject ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Drops the fragment and manager references after the base teardown; any exception is only
        // printed.
        try {
            super.onDestroy();
            if (doingFragment != null) {
                doingFragment.onDestroy();
                doingFragment = null;
            }
            if (completedFragment != null) {
                completedFragment.onDestroy();
                completedFragment = null;
            }
            fragmentManager = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment, fragment);
        // Unlike commit(), this does not throw when the activity state is already saved, but the
        // replacement may then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * The initial true is what lets the first switchTab(false) call in onCreate run.
     */
    private boolean showingCompleted = true;

    private void switchTab(boolean isShowCompleteTask) {
        // Tapping the tab already shown does nothing, so the fragment is not replaced again.
        if (showingCompleted == isShowCompleteTask) {
            return;
        }
        showingCompleted = isShowCompleteTask;
        TextView doing = (TextView) findViewById(R.id.doing_txt);
        TextView complete = (TextView) findViewById(R.id.complete_txt);
        // Highlights the chosen tab's text and indicator, greys out the other tab, then swaps in
        // the matching fragment.
        if (isShowCompleteTask) {
            complete.setTextColor(getResources().getColor(R.color.crm_color_yellow_gct));
            doing.setTextColor(getResources().getColor(R.color.task_home_txt_color_gray));
            findViewById(R.id.indicator_complete).setVisibility(View.VISIBLE);
            findViewById(R.id.indicator_doing).setVisibility(View.GONE);
            showFragment(completedFragment);
        } else {
            doing.setTextColor(getResources().getColor(R.color.crm_color_yellow_gct));
            complete.setTextColor(getResources().getColor(R.color.task_home_txt_color_gray));
            findViewById(R.id.indicator_complete).setVisibility(View.GONE);
            findViewById(R.id.indicator_doing).setVisibility(View.VISIBLE);
            showFragment(doingFragment);
        }
    }

    private void initFragments() {
        // Both lists use the same fragment class and differ only in the isCompleted argument; each
        // one also receives the mode.
        doingFragment = new TaskListFragment();
        Bundle firstTabBundle = new Bundle();
        firstTabBundle.putBoolean("isCompleted", false);
        firstTabBundle.putInt("mode", mode);
        doingFragment.setArguments(firstTabBundle);
        completedFragment = new TaskListFragment();
        Bundle tabCompleteBundle = new Bundle();
        tabCompleteBundle.putBoolean("isCompleted", true);
        tabCompleteBundle.putInt("mode", mode);
        completedFragment.setArguments(tabCompleteBundle);
    }

    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.doing_layout:
                    switchTab(false);
                    break;
                case R.id.complete_layout:
                    switchTab(true);
                    break;
                // Opens TaskActivity and records a statistics event; the button is hidden when
                // isFromProject is set.
                case R.id.fab:
                    TaskActivity.runActivity(TaskListNActivity.this);
                    PelvaraAgent.trackEvent("M10547");
                    break;
                default:
                    break;
            }
        }
    };

    private void initBottomDialog() {
        bottomDialog = new TaskBottomDialog(this, new TaskBottomDialog.OnPopItemClickListener() {
            @Override
            public void onItemPicked(BottomDialogModel model) {
                // maps the picked sort option to the order state sent to the lists
                int state = -1;
                // Example: a picked state of 5 is posted as 126; any state not listed stays -1.
                switch (model.state) {
                    case 3:
                        state = 4;
                        break;
                    case 4:
                        state = 0;
                        break;
                    case 5:
                        state = 126;
                        break;
                    case 6:
                        state = 10;
                        break;
                    case 7:
                        state = 6;
                        break;
                    default:
                        break;
                }
                // Sent with a null filter, so only the order value changes.
                EventBus.getDefault().post(new OnTaskListChengeEvent(-1, state, null));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.task_list_menu, menu);
        // In mode 7 the first item is a filter icon that shows only once subordinates are known;
        // in every other mode it is an always-visible search icon. The sort item looks the same in
        // both cases.
        if (mode == 7) {
            menu.findItem(R.id.action_create).setVisible(hasSubordinates);
            menu.findItem(R.id.action_create).setIcon(R.drawable.ic_taskgrade_search_black);
            menu.findItem(R.id.action_grade_search).setVisible(true);
            menu.findItem(R.id.action_grade_search).setIcon(R.drawable.ic_sort_black);
        } else {
            menu.findItem(R.id.action_create).setVisible(true);
            menu.findItem(R.id.action_create).setIcon(R.drawable.ic_search_black);
            menu.findItem(R.id.action_grade_search).setVisible(true);
            menu.findItem(R.id.action_grade_search).setIcon(R.drawable.ic_sort_black);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The same item opens the subordinate filter in mode 7 and the work search in every other
        // mode.
        if (item.getItemId() == R.id.action_create) {
            if (mode == 7) {
                if (subordinateDialog != null) {
                    subordinateDialog.show();
                }
            } else {
                ProjectInvokeHelper.openWorkSearch(this, 3);
            }
            return true;

        } else if (item.getItemId() == R.id.action_grade_search) {
            if (bottomDialog != null) {
                // Sort options open as the bottom dialog of type 2, and its picks arrive in
                // onItemPicked above.
                bottomDialog.showForType(2);
            }
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    private void loadSubordinateUsers() {
        PelvaraRestClient.get(this, "sub/task/detail", null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String sequence, JSONObject response, JSONArray results, String errorMsg) {
                // A null response is ignored, which leaves hasSubordinates false and the menu item
                // hidden.
                if (response != null) {
                    JSONArray users = JSONUtils.getJSONArray(response, "user");
                    // Ids are appended to the list as they are read; an entry that fails getLong
                    // is printed and skipped.
                    for (int index = 0; index < users.length(); index++) {
                        try {
                            subordinateUserIds.add(users.getLong(index));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    if (subordinateUserIds.size() > 0) {
                        subordinateDialog.setUserIds(subordinateUserIds);
                        hasSubordinates = true;
                    } else {
                        hasSubordinates = false;
                    }

                    // Rebuilding the menu makes onCreateOptionsMenu read the new hasSubordinates
                    // value; an event with first value 0 and no filter follows.
                    invalidateOptionsMenu();
                    EventBus.getDefault().post(new OnTaskListChengeEvent(0, -1, null));
                }
            }
        });
    }

    /**
     * These getters return values that were fixed during onCreate.
     */
    public boolean isFromProject() {
        return isFromProject;
    }

    public long getProjectId() {
        return projectId;
    }

    public int getMode() {
        return mode;
    }

}
