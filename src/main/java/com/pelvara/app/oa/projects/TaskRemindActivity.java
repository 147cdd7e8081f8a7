/*
 * Shows and edits the reminder list of one task, then saves the whole list to the server in one
 * request. The task id comes in through the intent; onCreate binds views and fetches the current
 * reminders, which replace remindModel and are rendered as rows. The picker dialog and each row's
 * delete animation feed applyRemindChange, which changes remindModel.reminds in memory and redraws
 * the rows. editingRemind is shared between showRemindPicker and the dialog callbacks: the picker
 * sets it before showing, and the callbacks read it to choose between adding and replacing.
 * Choosing the send menu item posts the model, raises a task-changed event and closes the screen.
 */
package com.pelvara.app.oa.projects;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.event.OnTaskChangedEvent;
import com.pelvara.app.oa.projects.model.TaskRemindModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class TaskRemindActivity extends BaseActivity {

    @BindView(R.id.checkbox1)
    CheckBox checkbox1;
    @BindView(R.id.checkbox2)
    CheckBox checkbox2;
    @BindView(R.id.checkbox3)
    CheckBox checkbox3;
    @BindView(R.id.task_remind_container)
    LinearLayout taskRemindContainer;
    @BindView(R.id.create_remind)
    LinearLayout createRemind;
    @BindView(R.id.layout1)
    RelativeLayout layout1;
    @BindView(R.id.layout2)
    RelativeLayout layout2;
    @BindView(R.id.layout3)
    RelativeLayout layout3;

    /**
     * Starts non-null so the picker and submit work before the load returns; loadReminds may
     * replace it with the server's data.
     */
    private TaskRemindModel remindModel = new TaskRemindModel();
    /**
     * The remind the picker was opened for, or null when adding a new one; applyRemindChange
     * resets it after every change.
     */
    private TaskRemindModel.TaskRemindTime editingRemind;
    /**
     * Used in the load URL, converted to a long for the saved model's id, and sent with the change
     * event.
     */
    private String taskId;

    public static void startAction(Context context, String taskId){
        Intent intent = new Intent(context, TaskRemindActivity.class);
        // The extra key must match the one onCreate reads.
        intent.putExtra("taskId", taskId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_remind);
        ButterKnife.bind(this);
        initToolbar();
        setTitle(getString(R.string.task_remind_txt));

        // Read before loadReminds, which builds its request path from it.
        taskId = getIntent().getStringExtra("taskId");
        bindListeners();
        loadReminds();
    }

    private void bindListeners() {
        layout1.setOnClickListener(rowClickListener);
        layout2.setOnClickListener(rowClickListener);
        layout3.setOnClickListener(rowClickListener);
        createRemind.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                showRemindPicker(null);
            }
        });
    }

    /**
     * Rebuilds the rows from scratch in list order; callers make sure reminds is non-null first,
     * since the size check would throw on null.
     */
    private void renderReminds() {
        taskRemindContainer.removeAllViews();
        if(remindModel.reminds.size() == 0){
            return;
        }
        for(TaskRemindModel.TaskRemindTime remind : remindModel.reminds){
            View view = createRemindView(remind);
            if(view != null) {
                taskRemindContainer.addView(view);
            }
        }
    }

    /**
     * Turns a missing model or list from the server into empty ones before rendering, so the code
     * after it can rely on both.
     */
    private void updateViews() {
        if(remindModel == null){
            remindModel = new TaskRemindModel();
        }
        if(remindModel.reminds == null){
            remindModel.reminds = new ArrayList<>();
        }
        renderReminds();
        // The list is hidden when empty, and the create button disappears once the list holds 10
        // reminds: 9 still shows it, 10 hides it.
        taskRemindContainer.setVisibility(remindModel.reminds.size() > 0 ? View.VISIBLE : View.GONE);
        createRemind.setVisibility(remindModel.reminds.size() < 10 ? View.VISIBLE : View.GONE);
    }

    /**
     * opType: 0 = add, 1 = replace the remind being edited, 2 = remove
     */
    private void applyRemindChange(TaskRemindModel.TaskRemindTime newRemind, int opType) {

        if(remindModel.reminds == null){
            remindModel.reminds = new ArrayList<>();
        }

        // A null remind skips the change and the redraw, but the editing state is still cleared
        // and visibility refreshed.
        if (newRemind != null) {
            if(opType == 0){
                remindModel.reminds.add(newRemind);
            } else if(opType == 1){
                // Replaces the remind captured when the picker opened, not one passed in here.
                replaceRemind(newRemind, editingRemind);
            } else if (opType == 2){
                // List.remove matches by equals and removes only the first matching entry.
                remindModel.reminds.remove(newRemind);
            }
            renderReminds();
        }
        // Cleared so a later change can't be applied against a stale remind.
        editingRemind = null;
        taskRemindContainer.setVisibility(remindModel.reminds.size() > 0 ? View.VISIBLE : View.GONE);
        createRemind.setVisibility(remindModel.reminds.size() < 10 ? View.VISIBLE : View.GONE);
    }

    /**
     * 替换内存中的remind对象
     */
    private void replaceRemind(TaskRemindModel.TaskRemindTime newRemind, TaskRemindModel.TaskRemindTime oldRemind){
        // Keeps the remind's position: with [A, B, C], old B and new D, the list becomes [A, D,
        // C]. If no entry's equ returns true for the old remind, the list is unchanged and the new
        // remind is dropped.
        if(newRemind == null || oldRemind == null){
            return;
        }
        int index = -1;
        for(int i = 0; i < remindModel.reminds.size(); i++){
            if(remindModel.reminds.get(i).equ(oldRemind)){
                index = i;
                break;
            }
        }
        if(index != -1){
            remindModel.reminds.set(index, newRemind);
        }
    }

    private View createRemindView(final TaskRemindModel.TaskRemindTime remind) {
        if (remind == null) {
            return null;
        }
        // Inflated without attaching, because renderReminds adds the row itself.
        final View row = LayoutInflater.from(this).inflate(R.layout.task_remind_time_layout, taskRemindContainer, false);
        TextView text = (TextView) row.findViewById(R.id.text);
        ImageView delete = (ImageView) row.findViewById(R.id.delete);
        text.setText(TaskRemindModel.getTextByType(this, remind));
        delete.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Slides the row left by its own width over 280 ms; the remind leaves the model
                // only when the animation ends, and the redraw removes the row.
                ObjectAnimator animator = ObjectAnimator.ofFloat(row, "translationX", 0, -row.getWidth());
                animator.setDuration(280);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        applyRemindChange(remind, 2);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.start();
            }
        });
        // Tapping a row reopens the picker in edit mode for that remind.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRemindPicker(remind);
            }
        });
        return row;
    }



    /**
     * Lets a tap anywhere on an option row toggle its checkbox.
     */
    private View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == layout1) {
                checkbox1.toggle();
            } else if (v == layout2) {
                checkbox2.toggle();
            } else if (v == layout3) {
                checkbox3.toggle();
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_task, menu);
        // Reuses the send item as the confirm action; onOptionsItemSelected turns it into a
        // submit.
        menu.findItem(R.id.send).setVisible(true);
        menu.findItem(R.id.send).setTitle("确定");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.send) {
            submitReminds();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The picker reports a result in one of two ways. An exact date and time becomes a remind
     * built from milliseconds. A relative choice becomes a remind built from a type parsed from
     * its text and a count parsed from the selected value. Both add when editingRemind is null and
     * replace it otherwise.
     */
    protected void showRemindPicker(TaskRemindModel.TaskRemindTime tip){
        TimePickerDialog.Builder builder = new TimePickerDialog.Builder(this)
            .addFlags(31)
            .setShowRemind(true)
            .setFormatType(1)
            .setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                @Override
                public void onClick(View iconView, int year, int month, int day, int hour,
                                    int minute, int second, int extra) {
                    long remindTime = TimePickerDialog.toMillis(year, month, day, hour, minute, second);
                    TaskRemindModel.TaskRemindTime model = TaskRemindModel.buildModel(remindTime);
                    applyRemindChange(model, editingRemind == null ? 0 : 1);
                }
            }).setNegativeCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                @Override
                public void onClick(View iconView, int year, int month, int day,
                                    int hour, int minute, int second, int extra) {

                }
            }).setRemindCallback(new TimePickerDialog.OnReMindClickCallback() {
                @Override
                public void onRemindClick(String selectDateText, String remindTypeText) {
                    TaskRemindModel.TaskRemindTime model = TaskRemindModel.buildModel(
                            TaskRemindModel.getTypeByStr(remindTypeText), StringUtils.toInt(selectDateText));
                    applyRemindChange(model, editingRemind == null ? 0 : 1);
                }
            });

        // Presets the dialog from the remind being edited: new reminds start at the current time
        // with the remind option selected; types 4 to 6 restore their type text and ahead value;
        // type 7 restores its stored time with the remind option off. Any other type gets no
        // preset.
        if (tip == null) {
            builder.setCurrentDate(System.currentTimeMillis());
            builder.setRemindSelected(true);
        } else if (tip.type == 4 || tip.type == 5 || tip.type == 6) {
            builder.setRemindType(TaskRemindModel.getStrByType(tip.type));
            builder.setRemindTime(String.valueOf(tip.ahead));
            builder.setRemindSelected(true);
            builder.setCurrentDate(System.currentTimeMillis());

        } else if(tip.type == 7){
            builder.setCurrentDate(tip.remindTime);
            builder.setRemindSelected(false);
        }
        // Set before show so the callbacks, which run later, know which remind they edit.
        editingRemind = tip;
        builder.build().show();
    }

    /**
     * Fills in the task id and the notify flags from the checkboxes, then sends the whole model as
     * JSON. Success toasts, posts an OnTaskChangedEvent carrying the task id so subscribers can
     * refresh, and closes the screen. onFinish dismisses the progress dialog whether the request
     * succeeded or failed.
     */
    private void submitReminds() {
        showDialog();
        remindModel.id = StringUtils.toLong(taskId);
        // Always true here; checkbox1's state is not read when saving.
        remindModel.remindPrincipal = true;
        remindModel.remindCreator = checkbox2.isChecked();
        remindModel.remindScope = checkbox3.isChecked();

        PelvaraRestClient.postRequest("project/projects/task/addReminds")
                .setJsonBody(Convert.toJson(remindModel))
                .enqueue(new WbgResponseCallback<WbgResponse<Object>>() {
                    @Override
                    public void onSuccess(WbgResponse<Object> response) {
                        App.showToast("保存成功");
                        EventBus.getDefault().post(OnTaskChangedEvent.taskChangedEvent("", "", taskId));
                        finish();
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        App.showToast(errorMsg);
                    }

                    @Override
                    public void onFinish() {
                        dismissDialog();
                    }
                });
    }

    /**
     * Fetches the saved reminders for the task and replaces the in-memory model with them.
     */
    private void loadReminds() {
        showDialog();
        PelvaraRestClient.getRequest("project/projects/task/reminds/" + taskId)
                .enqueue(new WbgResponseCallback<WbgResponse<TaskRemindModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<TaskRemindModel> response) {
                        if(response != null){
                            // A null data field is accepted here; updateViews replaces it with an
                            // empty model.
                            remindModel = response.data;
                        }
                        // Must run before the checkboxes are restored, because it guarantees
                        // remindModel is non-null.
                        updateViews();
                        checkbox2.setChecked(remindModel.remindCreator);
                        checkbox3.setChecked(remindModel.remindScope);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        // On failure the initial empty model stays, so the user starts from an
                        // empty list.
                        App.showToast(errorMsg);
                    }

                    @Override
                    public void onFinish() {
                        dismissDialog();
                    }
                });
    }

}
