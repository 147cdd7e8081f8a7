/*
 * Collects a task's fields in a form built in code and submits them through the create base class.
 * onCreate builds the form, registers on EventBus for the project picker's reply, puts the current
 * user in principalIds and then lets readExtras apply the caller's bundle, participators, related
 * record and draft, in that order, before refreshViews shows the state. The form rows write into
 * plain fields, and refreshViews redraws every value row from those fields after each change.
 * submit checks the title and hands off to createHelper; getApi builds the request, whose body
 * comes from buildRequestJson, and a success posts a task-created event and closes the screen.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.core.activity.BaseCreateActivity;
import com.pelvara.app.oa.draft.model.DraftModel;
import com.pelvara.app.oa.projects.event.OnTaskChangedEvent;
import com.pelvara.app.oa.projects.model.CreateTaskModel;
import com.pelvara.app.oa.projects.model.ParentId;
import com.pelvara.app.oa.projects.model.SelectProjectModel;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.RequestBuilder;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Creates a task (gct://task/create): title (required), description, project and task board,
 * principal (the current user unless the caller gives others), due date and priority. It may be
 * opened for a project ("selectProjectModel"), a parent task ("parentId"), a due time ("dueTime"),
 * a draft or an associated record. The task is posted to project/projects/tasks.
 */
public class TaskActivity extends BaseCreateActivity {
    public static final String EXTRA_BUNDLE = "task_bundle";
    public static final String EXTRA_PARTICIPATORS = "participators";
    public static final String EXTRA_DRAFT = "draft";
    /**
     * The index is the priority value 0, 1 or 2, and the priority row cycles through them.
     */
    private static final String[] PRIORITY_NAMES = {"普通", "紧急", "非常紧急"};

    private EditText titleEdit;
    private EditText contentEdit;
    private TextView projectView;
    private TextView dueDateView;
    private TextView priorityView;
    private TextView principalView;

    private SelectProjectModel selectProjectModel;
    /**
     * Null or empty means a top-level task; the created event then reports "0".
     */
    private String parentId;
    /**
     * 0 means no due date: it is shown blank and sent as null.
     */
    private long dueDate;
    /**
     * An index into PRIORITY_NAMES, starting at 0.
     */
    private int priority;
    /**
     * Starts with the current user. A draft with principals or a contact-book pick replaces the
     * whole list.
     */
    private final List<Long> principalIds = new ArrayList<>();
    /**
     * When set, the principal picker offers only these users.
     */
    private Long[] participators;
    private RelateModel relate;
    /**
     * Sent as "draftId" when the task was opened from a draft.
     */
    private String draftId;

    public static void runActivity(Context context) {
        context.startActivity(new Intent(context, TaskActivity.class));
    }

    /**
     * readExtras reads "selectProjectModel", "projectId", "parentId" and "dueTime" from this
     * bundle.
     */
    public static void runActivity(Context context, Bundle bundle, Long[] participators) {
        Intent intent = new Intent(context, TaskActivity.class);
        intent.putExtra(EXTRA_BUNDLE, bundle);
        intent.putExtra(EXTRA_PARTICIPATORS, participators);
        context.startActivity(intent);
    }

    public static void runActivity(Context context, DraftModel draftModel) {
        Intent intent = new Intent(context, TaskActivity.class);
        intent.putExtra(EXTRA_DRAFT, draftModel);
        context.startActivity(intent);
    }

    public static void runActivity(Context context, RelateModel relateModel) {
        Intent intent = new Intent(context, TaskActivity.class);
        intent.putExtra(INTENT_RELATED, relateModel);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_create);
        initToolbar();
        setTitle(getString(R.string.task_create));
        // The form must exist before readExtras, which writes a draft's title and content into the
        // edit texts.
        buildForm((LinearLayout) findViewById(R.id.task_form));
        EventBus.getDefault().register(this);
        // Only a non-zero id is added, so the list can start empty.
        long userId = StringUtils.toLong(Account.getInstance().getUserId());
        if (userId != 0) {
            principalIds.add(userId);
        }
        // Extras are applied after the default principal, so a draft's principals can replace it.
        readExtras(getIntent());
        refreshViews();
    }

    /**
     * Later sources overwrite earlier ones: a draft's due date and relate replace those from the
     * bundle or INTENT_RELATED, even when the draft's value is empty, while its parent replaces
     * parentId only when present.
     */
    private void readExtras(Intent intent) {
        Bundle bundle = intent.getBundleExtra(EXTRA_BUNDLE);
        if (bundle != null) {
            selectProjectModel = (SelectProjectModel) bundle.getSerializable("selectProjectModel");
            parentId = bundle.getString("parentId");
            String due = bundle.getString("dueTime");
            if (!TextUtils.isEmpty(due)) {
                dueDate = StringUtils.toLong(due);
            }
            // A bare "projectId" is wrapped in a SelectProjectModel holding only the id and no
            // title. refreshViews then shows the not-linked text, yet buildRequestJson still sends
            // the id.
            if (selectProjectModel == null && bundle.getLong("projectId") != 0) {
                selectProjectModel = new SelectProjectModel();
                selectProjectModel.id = bundle.getLong("projectId");
            }
        }
        Object extra = intent.getSerializableExtra(EXTRA_PARTICIPATORS);
        // The instanceof check skips a missing or differently typed extra instead of failing on a
        // cast.
        if (extra instanceof Long[]) {
            participators = (Long[]) extra;
        }
        Object related = intent.getSerializableExtra(INTENT_RELATED);
        if (related instanceof RelateModel) {
            relate = (RelateModel) related;
        }
        Object draft = intent.getSerializableExtra(EXTRA_DRAFT);
        if (draft instanceof DraftModel) {
            DraftModel model = (DraftModel) draft;
            draftId = model.id;
            titleEdit.setText(model.title);
            contentEdit.setText(model.content);
            dueDate = StringUtils.toLong(model.dueDate);
            priority = model.priority;
            relate = model.relate;
            if (model.parent != null) {
                parentId = model.parent.id;
            }
            // A missing or empty list in the draft keeps the current user as principal.
            if (model.principalIds != null && !model.principalIds.isEmpty()) {
                principalIds.clear();
                principalIds.addAll(model.principalIds);
            }
        }
    }

    private void refreshViews() {
        projectView.setText(selectProjectModel == null || TextUtils.isEmpty(selectProjectModel.title)
                ? "不关联至项目"
                : selectProjectModel.title + (selectProjectModel.board == null ? "" : " / " + selectProjectModel.board.title));
        dueDateView.setText(dueDate == 0 ? "" : DateUtils.formatDateTime(String.valueOf(dueDate)));
        // Clamps values out of range for display only: priority 5 shows index 2 and -1 shows index
        // 0, and the field keeps its value.
        priorityView.setText(PRIORITY_NAMES[Math.max(0, Math.min(priority, PRIORITY_NAMES.length - 1))]);
        // Shows only the count followed by a unit, e.g. 3 for three principals, and nothing when
        // the list is empty.
        principalView.setText(principalIds.isEmpty() ? "" : principalIds.size() + "人");
    }

    /** The project picker posts the chosen project (and board). */
    public void onEventMainThread(SelectProjectModel model) {
        // A null model or one with id 0 clears the choice, and the project row then shows the
        // not-linked text.
        selectProjectModel = model == null || model.id == 0 ? null : model;
        refreshViews();
    }

    @Override
    protected void onDestroy() {
        // Matches the register call in onCreate; without it EventBus would keep delivering events
        // to a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected EditText getInputEditText() {
        // The description box, not the title, is the one handed to the base class here.
        return contentEdit;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item = menu.add(0, R.id.action_create, 0, getString(R.string.task_submit));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_create) {
            submit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The title must be filled in; an empty title is refused with a toast. */
    protected boolean checkValue() {
        if (TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
            App.showToast(getString(R.string.task_title_empty));
            titleEdit.requestFocus();
            return false;
        }
        return true;
    }

    private void submit() {
        // isBusy is true from getApi until onFinish, so taps during a submit do nothing.
        if (isBusy() || !checkValue()) {
            return;
        }
        createHelper.startUpload();
    }

    /** The body sent to the server. */
    protected String buildRequestJson() {
        CreateTaskModel model = new CreateTaskModel();
        model.title = titleEdit.getText().toString().trim();
        model.content = contentEdit.getText().toString().trim();
        // 0 becomes null, so a task without a due date does not carry 0 as a date.
        model.dueDate = dueDate == 0 ? null : String.valueOf(dueDate);
        model.priority = priority;
        // A copy, so picks made after the model is built do not change it.
        model.principalIds = new ArrayList<>(principalIds);
        model.relate = relate;
        if (!TextUtils.isEmpty(parentId)) {
            model.parent = new ParentId(parentId);
        }
        // With no createDelegate the model lists no new attachments.
        if (createDelegate != null) {
            model.newAttachments = createDelegate.getFileModels();
        }
        try {
            JSONObject object = new JSONObject(Convert.toJson(model));
            // Project and board are added as extra keys on the converted JSON. A project id of 0
            // sends neither, and a board is sent only together with a project.
            if (selectProjectModel != null && selectProjectModel.id != 0) {
                object.put("projectId", selectProjectModel.id);
                if (selectProjectModel.board != null) {
                    object.put("taskBoardId", selectProjectModel.board.id);
                }
            }
            if (!TextUtils.isEmpty(draftId)) {
                object.put("draftId", draftId);
            }
            return object.toString();
        } catch (JSONException e) {
            // Falls back to the model alone, without projectId, taskBoardId or draftId.
            return Convert.toJson(model);
        }
    }

    @Override
    protected RequestBuilder getApi() {
        // Busy state and dialog are set while the request is built and cleared in onFinish below.
        setBusy(true);
        showDialog();
        return new RequestBuilder()
                .setTag(this)
                .setType(2)
                .setUrl("project/projects/tasks")
                .setBody(buildRequestJson())
                .setCallback(new WbgResponseCallback<WbgResponse<TaskDetail>>() {
                    @Override
                    public void onSuccess(WbgResponse<TaskDetail> response) {
                        App.showToast(getString(R.string.task_create_success));
                        TaskDetail task = response.data;
                        // "0" stands for no project in the event, just as "0" stands for no
                        // parent.
                        String projectId = selectProjectModel == null ? "0" : String.valueOf(selectProjectModel.id);
                        // The event carries the project, the parent and the new task's id (null if
                        // the response had no data), so listeners can refresh the right list.
                        EventBus.getDefault().post(OnTaskChangedEvent.taskCreatedEvent(projectId,
                                TextUtils.isEmpty(parentId) ? "0" : parentId, task == null ? null : task.id));
                        finish();
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        App.showToast(errorMessage);
                    }

                    @Override
                    public void onFinish() {
                        setBusy(false);
                        dismissDialog();
                    }
                });
    }

    /**
     * Opens on the current due date, or on now when none is set; a confirm overwrites dueDate and
     * redraws the rows.
     */
    private void pickDueDate() {
        TimePickerDialog.Builder builder = new TimePickerDialog.Builder(this);
        builder.addFlags(7);
        builder.setCurrentDate(dueDate == 0 ? System.currentTimeMillis() : dueDate);
        builder.setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
            @Override
            public void onClick(View button, int year, int month, int day, int hour, int minute, int second, int flag) {
                dueDate = TimePickerDialog.toMillis(year, month, day, hour, minute, second);
                refreshViews();
            }
        });
        builder.build().show();
    }

    // ---- form ----

    private void buildForm(LinearLayout form) {
        // Title and description come first, then the four tappable rows. addRow returns each row's
        // value view, which is kept so refreshViews can write into it.
        titleEdit = newEdit(getString(R.string.task_title_hint));
        form.addView(titleEdit, rowParams());
        contentEdit = newEdit(getString(R.string.task_content_hint));
        contentEdit.setMinLines(3);
        form.addView(contentEdit, rowParams());

        projectView = addRow(form, getString(R.string.task_project), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current choice, or an empty model, so the picker opens on it; its
                // reply arrives through onEventMainThread.
                SelectProjectModel current = selectProjectModel == null ? new SelectProjectModel() : selectProjectModel;
                TaskSelectProjectActivity.actionStart(TaskActivity.this, current);
            }
        });
        principalView = addRow(form, getString(R.string.task_principal), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPrincipals();
            }
        });
        dueDateView = addRow(form, getString(R.string.task_due_date), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDueDate();
            }
        });
        priorityView = addRow(form, getString(R.string.task_priority), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap steps 0 → 1 → 2 → 0.
                priority = (priority + 1) % PRIORITY_NAMES.length;
                refreshViews();
            }
        });
    }

    /** The principals are picked in the contact book, from the caller's participators when it gives them. */
    private void pickPrincipals() {
        // The current principals are preselected, and the callback replaces them with whatever was
        // picked, even when nothing was.
        ContactBookParam param = ContactBookParam.buildMultiSelectParam(getString(R.string.task_add_principal),
                new ArrayList<>(principalIds), new ContactBookParam.ISelect() {
                    @Override
                    public boolean onSelect(List<Long> items, int category) {
                        principalIds.clear();
                        principalIds.addAll(items);
                        refreshViews();
                        return true;
                    }
                });
        if (participators != null) {
            // Limits the picker's source to the given participators, looked up in ContactDoc.
            param.sourceItems = new ArrayList<Contact>(ContactDoc.getInstance().getUsersByIds(Arrays.asList(participators)));
        }
        ContactBookActivity.runActivity(this, param);
    }

    /**
     * Converts dp to pixels and truncates, e.g. 16 dp at density 1.5 gives 24 px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private LinearLayout.LayoutParams rowParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 1-pixel top gap, not scaled by density, separates the white rows.
        params.topMargin = 1;
        return params;
    }

    private EditText newEdit(String hint) {
        EditText edit = new EditText(this);
        edit.setHint(hint);
        edit.setBackgroundColor(Color.WHITE);
        edit.setGravity(Gravity.TOP | Gravity.START);
        edit.setPadding(dp(16), dp(12), dp(16), dp(12));
        // Each edit text is registered with the base class through bindEditText before it is
        // returned.
        bindEditText(edit);
        return edit;
    }

    private TextView addRow(LinearLayout form, String title, View.OnClickListener listener) {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setBackgroundColor(Color.WHITE);
        row.setPadding(dp(16), dp(14), dp(16), dp(14));
        TextView label = new TextView(this);
        label.setTextColor(Color.parseColor("#333333"));
        label.setText(title);
        row.addView(label);
        TextView value = new TextView(this);
        value.setTextColor(Color.parseColor("#999999"));
        value.setGravity(Gravity.END);
        // A width of 0 with weight 1 gives the value the space left after the label, with the text
        // aligned to the end.
        row.addView(value, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // A null listener leaves the row untappable; every row built here passes one.
        if (listener != null) {
            row.setOnClickListener(listener);
        }
        form.addView(row, rowParams());
        return value;
    }
}
