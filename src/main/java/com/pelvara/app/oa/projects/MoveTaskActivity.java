/*
 * Builds a one-row screen in code where the user picks a target project and board, then moves the
 * tasks of the board passed in. A tap opens TaskSelectProjectActivity, and the pick comes back
 * over EventBus as a SelectProjectModel. onEventMainThread stores that model and shows it. The
 * menu action then sends one PUT with the source and target ids; when the response has a body, it
 * posts two change events and closes. The EventBus registration in onCreate is paired with
 * unregister in onDestroy.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.event.OnTaskChangedEvent;
import com.pelvara.app.oa.projects.event.OnTaskListChengeEvent;
import com.pelvara.app.oa.projects.model.SelectProjectModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * Moves every task of one task board ("projectId", "taskBoardId") to a board picked in the project
 * picker, like the batch copy of CopyTaskActivity. Without a destination board nothing is sent.
 */
public class MoveTaskActivity extends BaseActivity {
    /**
     * Null until a model with a board arrives, and moveTasks refuses to send while it is null or
     * has no board.
     */
    private SelectProjectModel selectedProject;
    private TextView projectView;

    public static void startActionBatch(Context context, String projectId, String taskBoardId) {
        Intent intent = new Intent(context, MoveTaskActivity.class);
        intent.putExtra("projectId", projectId);
        intent.putExtra("taskBoardId", taskBoardId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.task_move));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        projectView = new TextView(this);
        float density = getResources().getDisplayMetrics().density;
        // Padding is 16 dp converted by density; for example, at density 2.0 it becomes 32 pixels
        // on each side.
        projectView.setPadding((int) (16 * density), (int) (16 * density), (int) (16 * density), (int) (16 * density));
        projectView.setBackgroundColor(Color.WHITE);
        projectView.setText(getString(R.string.task_move_select_board));
        projectView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                TaskSelectProjectActivity.actionStart(MoveTaskActivity.this, selectedProject);
            }
        });
        layout.addView(projectView);
        // setContentView must come before findViewById, which only finds views once the content is
        // set.
        setContentView(R.layout.activity_toolbar_content);
        ((ViewGroup) findViewById(R.id.toolbar_content)).addView(layout);
        initToolbar();
        // Registered last, after projectView exists, because onEventMainThread writes to it.
        EventBus.getDefault().register(this);
    }

    public void onEventMainThread(SelectProjectModel model) {
        // A model without a board is ignored, which keeps the earlier choice and label.
        if (model != null && model.board != null) {
            selectedProject = model;
            projectView.setText(model.title + " / " + model.board.title);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item is given R.id.action_create, the id that onOptionsItemSelected checks for.
        MenuItem item = menu.add(0, R.id.action_create, 0, getString(R.string.task_move));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_create) {
            moveTasks();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void moveTasks() {
        if (selectedProject == null || selectedProject.board == null) {
            App.showToast(getString(R.string.task_move_select_board));
            return;
        }
        JSONObject object = new JSONObject();
        try {
            // projectId here is the picked project, while the source project from the intent goes
            // under id.
            object.put("projectId", selectedProject.id);
            object.put("destinationBoardId", selectedProject.board.id);
            object.put("taskBoardId", getIntent().getStringExtra("taskBoardId"));
            object.put("id", getIntent().getStringExtra("projectId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The dialog is dismissed first thing in onResult, whatever the outcome.
        showDialog();
        PelvaraRestClient.put(this, "project/projects/tasks/batch/move", null,
                object.toString(), new PelvaraRestClient.IHttpResult() {
                    @Override
                    public void onResult(String msg, JSONObject jsonObj, JSONArray array, String errCode) {
                        dismissDialog();
                        // Any JSON body, object or array, counts as success; with neither and no
                        // msg, nothing is shown and the screen stays open.
                        if (jsonObj != null || array != null) {
                            App.showToast(getString(R.string.task_move_done));
                            // Posts a list-change event with 1 and a task-changed event for the
                            // source project, so registered listeners can update.
                            EventBus.getDefault().post(new OnTaskListChengeEvent(1));
                            EventBus.getDefault().post(OnTaskChangedEvent.taskChangedEvent(getIntent().getStringExtra("projectId"), "0", null));
                            finish();
                        } else if (msg != null) {
                            App.showToast(msg);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Must pair with register in onCreate; without it, EventBus keeps a reference to the
        // finished activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
