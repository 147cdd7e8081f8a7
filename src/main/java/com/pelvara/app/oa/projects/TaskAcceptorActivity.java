/*
 * Shows a task's current acceptor and lets users with the right permission pick a new one and save
 * it to the server. startAction packs the user, task id, permission and candidate member ids into
 * the intent, and onCreate unpacks them, draws the user and wires the update button. The button
 * opens a single-select contact book, the chosen id goes through a confirm dialog, and
 * updateAcceptor posts the change. On success the screen shows the returned user, posts an
 * OnTaskChangedEvent and closes.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.projects.event.OnTaskChangedEvent;
import com.pelvara.app.oa.projects.utils.TaskUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserMeta;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;

public class TaskAcceptorActivity extends BaseActivity {

    @BindView(R.id.btn_update)
    Button btnUpdate;
    @BindView(R.id.mHeadIcon)
    SimpleDraweeView mHeadIcon;
    @BindView(R.id.mUserName)
    TextView mUserName;
    @BindView(R.id.bottom_bar)
    FrameLayout bottomBar;
    private UserMeta user;
    private String taskId;
    /**
     * Member ids offered in the contact picker; when null or empty, the picker gets no preset
     * source list.
     */
    private Long[] selectedMembers;

    /**
     * The Long[] is unboxed to long[] for the intent extra and boxed again in onCreate.
     */
    public static void startAction(Context context, UserMeta user, String taskId, int userPermission, Long[] members) {
        Intent intent = new Intent(context, TaskAcceptorActivity.class);
        intent.putExtra("user_meta", user);
        intent.putExtra("taskId", taskId);
        intent.putExtra("userPermission", userPermission);
        intent.putExtra("members", CollectionUtils.unboxLongs(members));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_acceptor_activity);
        ButterKnife.bind(this);
        initToolbar();
        setTitle(getString(R.string.task_acceptor));

        taskId = getIntent().getStringExtra("taskId");
        user = (UserMeta) getIntent().getSerializableExtra("user_meta");
        refreshUserView();

        selectedMembers = CollectionUtils.boxLongs(getIntent().getLongArrayExtra("members"));
        btnUpdate.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Only the first selected id is used; a null or empty selection does nothing, and
                // the callback returns true either way.
                ContactBookParam contactBookParam = ContactBookParam.buildSingleUserSelectParam(getString(R.string.task_update_acceptor), new ContactBookParam.ISelect() {
                    @Override
                    public boolean onSelect(List<Long> ids, int type) {
                        if (ids != null && ids.size() > 0) {
                            showAcceptorConfirm(ids.get(0));
                        }
                        return true;
                    }
                });
                if (selectedMembers != null && selectedMembers.length > 0) {
                    contactBookParam.sourceItems = ContactDoc.getInstance().getContactsByIds(Arrays.asList(selectedMembers));
                }
                ContactBookActivity.runActivity(TaskAcceptorActivity.this, contactBookParam);
            }
        });
        // Permission defaults to 0 when the extra is missing; the bottom bar holding the update
        // button shows only when TaskUtils.hasFlag21 accepts the value.
        int userPermission = getIntent().getIntExtra("userPermission", 0);
        bottomBar.setVisibility(TaskUtils.hasFlag21(userPermission) ? View.VISIBLE : View.GONE);
    }

    private void showAcceptorConfirm(final long userId) {
        // The confirm dialog is posted 100 ms later instead of being shown at once; only its
        // positive button starts the update.
        App.runDelayed(new Runnable() {
            @Override
            public void run() {
                new MaterialDialog.Builder(TaskAcceptorActivity.this).content(getString(R.string.task_acceptor_toast))
                        .positiveText(R.string.confirm).negativeText(R.string.cancel).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        updateAcceptor(userId);
                    }
                }).build().show();
            }
        }, 100L);
    }

    /**
     * Leaves the views unchanged when user is null, as when the extra was missing or the server
     * returned no acceptor info.
     */
    private void refreshUserView() {
        if (user != null) {
            mUserName.setText(user.fullname);
            mHeadIcon.setImageURI(user.avatar);
        }
    }

    /**
     * Sends the task id with the chosen user as createdById; the progress dialog opened before the
     * call is closed in onFinish after success or error.
     */
    private void updateAcceptor(long userId) {
        try {
            JsonObject object = new JsonObject();
            object.addProperty("id", taskId);
            object.addProperty("createdById", userId);
            showDialog();
            PelvaraRestClient.postRequest("project/projects/surveyor/update")
                    .setJsonBody(object.toString())
                    .enqueue(new WbgResponseCallback<WbgResponse<BasicDetailModel>>() {
                        @Override
                        public void onSuccess(WbgResponse<BasicDetailModel> response) {
                            // With no data in the response the screen stays open and unchanged.
                            // Otherwise the new acceptor is shown, subscribers on the default
                            // EventBus are told the task changed, and the activity finishes.
                            if (response.data != null) {
                                user = response.data.createdByIdInfo;
                                refreshUserView();
                                EventBus.getDefault().post(OnTaskChangedEvent.taskChangedEvent(null, null, taskId));
                                finish();
                            }
                        }

                        @Override
                        public void onError(String type, String error) {
                            showToast(error);
                        }

                        @Override
                        public void onFinish() {
                            dismissDialog();
                        }
                    });
        } catch (Exception e) {
            // Failures while building or enqueuing the request are only printed, and the screen
            // stays as it is.
            e.printStackTrace();
        }
    }

}
