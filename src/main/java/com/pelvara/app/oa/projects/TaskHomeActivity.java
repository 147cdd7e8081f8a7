/*
 * Drives the task home screen: a set of entry rows that each open a task list, a report entry, a
 * button for creating a task, and three summary counts. onCreate binds the views, registers with
 * EventBus, attaches one shared click listener, and requests the counts. The counts come from the
 * "project/tasks/entrance" endpoint and are refetched whenever a matching associate or task-change
 * event arrives. The toolbar menu item opens work search.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.event.AssociateStatusEvent;
import com.pelvara.app.oa.projects.event.OnTaskChangedEvent;
import com.pelvara.app.oa.projects.utils.ProjectInvokeHelper;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class TaskHomeActivity extends BaseActivity {

    @BindView(R.id.task_home_now)
    RelativeLayout task_home_now;

    @BindView(R.id.task_home_recent)
    RelativeLayout task_home_recent;

    @BindView(R.id.task_home_all)
    RelativeLayout task_home_all;

    @BindView(R.id.task_home_copy)
    RelativeLayout task_home_copy;

    @BindView(R.id.task_home_undering)
    RelativeLayout task_home_undering;

    @BindView(R.id.task_home_create)
    RelativeLayout task_home_create;

    @BindView(R.id.task_home_allocat)
    RelativeLayout task_home_allocat;

    @BindView(R.id.task_now_count)
    TextView task_now_count;

    @BindView(R.id.task_recent_count)
    TextView task_recent_count;

    @BindView(R.id.task_all_count)
    TextView task_all_count;

    @BindView(R.id.task_home_report)
    RelativeLayout task_home_report;

    @BindView(R.id.fab)
    FloatingActionButton fab;

    /**
     * Raw strings from the last counts response, kept as the server sent them before formatting.
     */
    public String todayCount;
    public String weekCount;
    public String totalCount;

    /**
     * One listener serves every clickable view and dispatches on view id. Each list row passes a
     * different list type to openTaskList: now 1, recent 2, all 0, allocat 4, create 5, copy 6,
     * undering 7. Only the first three rows also record the timed statistics event.
     */
    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.task_home_now: {
                    ProjectInvokeHelper.openTaskList(TaskHomeActivity.this, 1);
                    PelvaraAgent.trackTimedEvent("M00026");
                    break;
                }
                case R.id.task_home_recent: {
                    ProjectInvokeHelper.openTaskList(TaskHomeActivity.this, 2);
                    PelvaraAgent.trackTimedEvent("M00026");
                    break;
                }
                case R.id.task_home_all: {
                    ProjectInvokeHelper.openTaskList(TaskHomeActivity.this, 0);
                    PelvaraAgent.trackTimedEvent("M00026");
                    break;
                }
                case R.id.task_home_allocat: {
                    ProjectInvokeHelper.openTaskList(TaskHomeActivity.this, 4);
                    break;
                }
                case R.id.task_home_create: {
                    ProjectInvokeHelper.openTaskList(TaskHomeActivity.this, 5);
                    break;
                }
                case R.id.task_home_copy: {
                    ProjectInvokeHelper.openTaskList(TaskHomeActivity.this, 6);
                    break;
                }
                case R.id.task_home_undering: {
                    ProjectInvokeHelper.openTaskList(TaskHomeActivity.this, 7);
                    break;
                }
                case R.id.task_home_report: {
                    TaskReportActivity.actionStart(TaskHomeActivity.this);
                    break;
                }
                case R.id.fab: {
                    TaskActivity.runActivity(TaskHomeActivity.this);
                    break;
                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_task_home_layout);
        // Binding has to follow setContentView so the @BindView ids can be found in the inflated
        // layout.
        ButterKnife.bind(this);
        // Registration is what lets the onEventMainThread methods below receive events.
        EventBus.getDefault().register(this);
        initToolbar();
        setTitle("任务");
        task_home_all.setOnClickListener(clickListener);
        task_home_now.setOnClickListener(clickListener);
        task_home_recent.setOnClickListener(clickListener);
        task_home_allocat.setOnClickListener(clickListener);
        task_home_create.setOnClickListener(clickListener);
        task_home_copy.setOnClickListener(clickListener);
        task_home_undering.setOnClickListener(clickListener);
        task_home_report.setOnClickListener(clickListener);
        fab.setOnClickListener(clickListener);

        // The count views start with their layout text until the first response arrives.
        loadTaskCounts();
    }

    private void loadTaskCounts() {
        // The request has no parameters. Success updates the three count fields and views
        // together; a null object leaves them unchanged, and failure only shows the server message
        // as a toast.
        PelvaraRestClient.get(this, "project/tasks/entrance", null, new PelvaraRestClient.SuccessCallBack() {
            @Override
            public void onObject(String tag, JSONObject object) {
                if (object != null) {
                    todayCount = JSONUtils.getString(object, "today");
                    weekCount = JSONUtils.getString(object, "week");
                    totalCount = JSONUtils.getString(object, "total");
                    task_now_count.setText(formatCount(todayCount));
                    task_recent_count.setText(formatCount(weekCount));
                    task_all_count.setText(formatCount(totalCount));
                }
            }
        }, new PelvaraRestClient.FailCallBack() {
            @Override
            public void onFail(Context context, int code, String tag, String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 数量为0时显示无记录提示，无法解析时原样返回
    private String formatCount(String o) {
        // For example, an input that parses to 0 gives the task_no_data text and one that parses
        // to 12 gives "12".
        int count = 0;
        try {
            count = StringUtils.toInt(o);
        }catch (Exception e){
            return o;
        }
        if (count == 0){
            return getString(R.string.task_no_data);
        }
        return String.valueOf(count);
    }

    public void onEventMainThread(AssociateStatusEvent event) {
        // Only status 103 triggers a reload of the counts; every other associate status is
        // ignored.
        if (event != null && event.status == 103) {
            loadTaskCounts();
        }
    }

    public void onEventMainThread(OnTaskChangedEvent event) {
        if (event == null) {
            return;
        }
        // Only change types 3 and 4 reload the counts; other task changes leave them as they are.
        if (event.type == 3 || event.type == 4) {
            loadTaskCounts();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the task list menu, but its create item gets a search icon and acts as the search
        // entry.
        getMenuInflater().inflate(R.menu.task_list_menu, menu);
        menu.findItem(R.id.action_create).setIcon(R.drawable.ic_search_black);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_create) {
            // searchMode is set before the search screen opens with mode 3; other items fall
            // through to the base class.
            searchMode = true;
            ProjectInvokeHelper.openWorkSearch(this, 3);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
