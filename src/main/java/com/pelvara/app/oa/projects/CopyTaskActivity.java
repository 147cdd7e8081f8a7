/*
 * Copies tasks into a project and board the user picks, either one task or a whole board in batch
 * mode. Callers open it through one of the two static starters, which set the intent extras read
 * later. The picked project arrives as a SelectProjectModel event and is kept in selectedProject.
 * The toolbar action then runs copyTask or copyTasksBatch, and on a non-null JSON reply either one
 * posts an OnTaskListChengeEvent and closes the screen.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.event.OnTaskListChengeEvent;
import com.pelvara.app.oa.projects.model.SelectProjectModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.Utils;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CopyTaskActivity extends BaseActivity {

    @BindView(R.id.et_name)
    EditText et_name;
    @BindView(R.id.select_project)
    TextView selectProject;
    @BindView(R.id.select_project_board)
    TextView selectProjectBoard;
    /**
     * Last project choice received over EventBus; while it is null, the copy requests carry no
     * destination fields.
     */
    private SelectProjectModel selectedProject;
    /**
     * Read once in onCreate from the "batch" extra, which only startActionBatch sets; it hides the
     * name field and chooses the batch request in onOptionsItemSelected.
     */
    private boolean batchMode;

    /**
     * Single-task entry: the "taskId" extra becomes the sourceId of the copy request.
     */
    public static void startAction(Context context, String id) {
        Intent intent = new Intent(context, CopyTaskActivity.class);
        intent.putExtra("taskId", id);
        context.startActivity(intent);
    }

    /**
     * Batch entry: the project id and board id extras are sent as the request's id and
     * taskBoardId, and "batch" switches the screen into batch mode.
     */
    public static void startActionBatch(Context context, String id, String taskBoardId) {
        Intent intent = new Intent(context, CopyTaskActivity.class);
        intent.putExtra("projectId", id);
        intent.putExtra("taskBoardId", taskBoardId);
        intent.putExtra("batch", true);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copy_task);
        ButterKnife.bind(this);
        initToolbar();
        // Registration lets onEventMainThread receive the picked project; onDestroy undoes it.
        EventBus.getDefault().register(this);
        findViewById(R.id.select_project_layout).setOnClickListener(selectProjectListener);

        batchMode = getIntent().getBooleanExtra("batch", false);
        if (batchMode) {
            et_name.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener selectProjectListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            // Passes the current choice to the picker; its answer comes back through
            // onEventMainThread.
            TaskSelectProjectActivity.actionStart(CopyTaskActivity.this, selectedProject);
        }
    };

    /**
     * Shows the picked project and board titles on the main thread; a null event leaves the
     * previous choice in place.
     */
    public void onEventMainThread(SelectProjectModel selectProjectModel) {
        if (selectProjectModel != null) {
            selectedProject = selectProjectModel;
            selectProject.setText(selectedProject.title);
            selectProjectBoard.setText(selectedProject.board.title);
            selectProjectBoard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A blank title shows a toast and sends nothing. Android's JSONObject drops a key whose value
     * is put as null, so with a project but no board the body has no taskBoardId, and with no
     * project it has neither id nor taskBoardId.
     */
    private void copyTask() {
        String title = et_name.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(this, "任务名称不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // Runs before the copy request is built, and its callback is empty, so its outcome does
        // not change the copy.
        postProjectBoardAction();
        JSONObject jsonObject = new JSONObject();
        try {
            if (selectedProject != null) {
                jsonObject.put("id", selectedProject.id);
                jsonObject.put("taskBoardId", selectedProject.board != null ? selectedProject.board.id : null);
            }
            jsonObject.put("title", et_name.getText().toString().trim());
            jsonObject.put("sourceId", getIntent().getStringExtra("taskId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The callback dismisses the dialog whatever the reply; only a non-null JSON object counts
        // as success, otherwise the screen stays open for another try.
        showDialog();
        PelvaraRestClient.post(this, "project/projects/tasks/copy", null,
                jsonObject.toString(), new PelvaraRestClient.IHttpResult() {
                    @Override
                    public void onResult(String key, JSONObject jsonObj, JSONArray array, String msg) {
                        dismissDialog();
                        if (jsonObj != null) {
                            Toast.makeText(CopyTaskActivity.this, "复制成功!", Toast.LENGTH_SHORT).show();
                            Utils.hideKeyboard(CopyTaskActivity.this);
                            // Tells subscribers of OnTaskListChengeEvent, with the value 1, before
                            // this screen finishes.
                            EventBus.getDefault().post(new OnTaskListChengeEvent(1));
                            finish();
                        }
                    }
                });
    }

    private boolean hasProjectBoard() {
        return selectedProject != null && selectedProject.board != null;
    }

    /**
     * Sends the project and board ids as strings, and only when both a project and its board are
     * chosen.
     */
    private void postProjectBoardAction() {
        if (!hasProjectBoard()) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("projectId", String.valueOf(selectedProject.id));
            jsonObject.put("taskBoardId", String.valueOf(selectedProject.board.id));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.post(CopyTaskActivity.this, "project/projects/action/board", null,
                jsonObject.toString(), new PelvaraRestClient.IHttpResult() {
                    @Override
                    public void onResult(String key, JSONObject jsonObj, JSONArray array, String msg) {
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.task_list_menu, menu);
        // Reuses the task list menu but turns its create item into a text-only copy action.
        menu.findItem(R.id.action_create).setIcon(0);
        menu.findItem(R.id.action_create).setTitle(getString(R.string.folder_actionsheet_copyto));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_create) {
            if (batchMode) {
                copyTasksBatch();
            } else {
                copyTask();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sent with PUT. The destination comes from the selection (projectId, destinationBoardId) and
     * the source from the intent extras (taskBoardId, id). There is no title check here, and with
     * no selection the destination keys are left out.
     */
    private void copyTasksBatch() {
        JSONObject object = new JSONObject();
        try {
            if (selectedProject != null) {
                object.put("projectId", selectedProject.id); // 项目id
                object.put("destinationBoardId", selectedProject.board != null ? selectedProject.board.id : null);
            }
            object.put("taskBoardId", getIntent().getStringExtra("taskBoardId"));
            object.put("id", getIntent().getStringExtra("projectId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        showDialog();
        PelvaraRestClient.put(this, "project/projects/tasks/batch/copy", null,
                object.toString(), new PelvaraRestClient.IHttpResult() {
                    @Override
                    public void onResult(String key, JSONObject jsonObj, JSONArray array, String msg) {
                        dismissDialog();
                        if (jsonObj != null) {
                            Toast.makeText(CopyTaskActivity.this, "复制成功!", Toast.LENGTH_SHORT).show();
                            Utils.hideKeyboard(CopyTaskActivity.this);
                            EventBus.getDefault().post(new OnTaskListChengeEvent(1));
                            finish();
                        }
                    }
                });
    }

}
