/*
 * Shows management actions for one contact: editing details, opening the admin-range screen,
 * toggling enabled status and deleting. onCreate resolves the user from the id extra, and
 * initViews disables or hides controls according to the viewed user's status and roles and the
 * current account's role. Both the switch and the delete confirmation go through updateStatus,
 * which PUTs a status string to contacts/{id}; the switch changes its checked state only after the
 * server succeeds. Leaving with back reports RESULT_OK to the caller.
 */
package com.lanritor.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactSettingActivity extends BaseActivity implements View.OnClickListener {
    public static final String INTENT_USER = "user";
    public static final int REQUSTCODE = 1001;

    private UserObj user;

    private LinearLayout editRow;
    private LinearLayout setAdminRow;
    private SwitchCompat enableSwitch;
    private Button deleteButton;

    /**
     * The context must be an Activity because it is cast to start the screen for a result; the
     * user is passed by its string id, not as an object.
     */
    public static void ActionContactSettingItentForresult(Context activity, UserObj user) {
        Intent intent = new Intent(activity, ContactSettingActivity.class);
        intent.putExtra(INTENT_USER, user.getSId());
        ((Activity) activity).startActivityForResult(intent, REQUSTCODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_setting_layout);
        initToolbar();


        user = UserObj.fromUserId((String) getIntent().getSerializableExtra(INTENT_USER));

        initViews();
    }

    @Override
    public void onBackPressed() {
        // The result is set before finishing so the caller receives RESULT_OK on every back press,
        // whatever was or was not changed.
        setResult(Activity.RESULT_OK);
        finish();
        super.onBackPressed();
    }

    private void initViews() {

        setTitle(R.string.contact_edit_title);

        editRow = (LinearLayout) findViewById(R.id.btn_edit_contact);
        setAdminRow = (LinearLayout) findViewById(R.id.ll_set_admin);
        enableSwitch = (SwitchCompat) findViewById(R.id.start_using_switch);
        deleteButton = (Button) findViewById(R.id.delete_contact);

        editRow.setOnClickListener(this);
        setAdminRow.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        // The touch listener consumes every event, so the switch never toggles itself. On finger
        // up it requests the opposite status, with 2 becoming "1" and any other value becoming
        // "2", and the checked state is changed only in the success path of updateStatus.
        enableSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    String status = StringUtils.toInt(user.getStatus()) == 2 ? "1" : "2";
                    updateStatus(status);
                }
                return true;
            }
        });

        // Initial switch state from the numeric status: 0 disables it, 1 checks it and 2 unchecks
        // it, while 5 and unlisted values leave the layout default.
        switch (StringUtils.toInt(user.getStatus())) {
            case 0:
                enableSwitch.setEnabled(false);
                break;
            case 1:
                enableSwitch.setChecked(true);
                break;
            case 2:
                enableSwitch.setChecked(false);
                break;
            case 5:
                break;
        }

        if (Account.getInstance().isCurrentUserId(user.getSId())) {  //自己不能编辑 禁用 删除
            enableSwitch.setEnabled(false);
            deleteButton.setTextColor(getResources().getColor(R.color.color_EDEDED));
            deleteButton.setEnabled(false);
        }

        // Looks up the current account's own contact to decide root privileges; the later checks
        // only disable controls, so their order does not change the outcome.
        Contact contactObj = ContactDoc.getInstance().getContact(StringUtils.toLong(Account.getInstance().getUserId()));

        boolean isRoot = contactObj.isUser() && ((UserObj) contactObj).isRoot();

        if (isRoot) { // 管理员才能看到 设为管理的按钮
            findViewById(R.id.ll_set_admin).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_set_admin).setVisibility(View.GONE);
        }

        if (user.isRoot() || (user.isAdmin() && !Account.getInstance().isRoot())) { // 不能删除 创始人  如果此人是管理员不能删除他，除非自己是创始人才可以
            deleteButton.setEnabled(false);
        }
        if (!isRoot && (user.isAdmin() || user.isRoot())) { // 不是管理员 不能编辑 管理员 创始人的信息 不能启停，不能删除
            enableSwitch.setEnabled(false);
            deleteButton.setTextColor(getResources().getColor(R.color.color_EDEDED));
            deleteButton.setEnabled(false);
        }

    }

    @Override
    public void onClick(View view) {
        if (view == editRow) {
            UserDetailsEditActivity.actionUserDetailsEdit(this, user.getSId());
        } else if (view == setAdminRow) {
            ContactSetAdminActivity.runActivity(this, user.getSId());
        } else if (view == deleteButton) {
            new MaterialDialog.Builder(this)
                    .content("确认离职删除" + user.getFullName() + "?")
                    .positiveText(getString(R.string.delete))
                    .negativeText(getString(R.string.cancel))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            deleteContact();
                        }
                    })
                    .build()
                    .show();

        }
    }

    /**
     * Deletion is a status change to "5", which the success handler in updateStatus answers by
     * storing the status and closing the screen.
     */
    private void deleteContact() {
        updateStatus("5");
    }

    /**
     * Sends the new status as a string in a {"status": ...} body; the progress dialog opened here
     * is closed in onFinish. An error only shows the server message, leaving the switch and the
     * cached user unchanged.
     */
    private void updateStatus(final String status) {
        showDialog();
        JSONObject params = new JSONObject();
        try {
            params.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.put(this, String.format("contacts/%s", user.getSId()),
                null, params.toString(), new WbgResponseCallback<WbgResponse<Void>>() {

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        Toast.makeText(ContactSettingActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(WbgResponse<Void> response) {
                        showToast(R.string.setting_ok);
                        // Status 5 updates the cached user and closes the screen; other statuses
                        // stay on the screen.
                        if (StringUtils.toInt(status) == 5) {
                            user.setStatus(status);
                            Contact.setModifiedFlag();
                            finish();
                        } else {
                            // user still holds the old status here, so the switch is set to the
                            // opposite of it: an old 1 unchecks and an old 2 checks. The new
                            // status is stored only after this switch.
                            switch (StringUtils.toInt(user.getStatus())) {
                                case 1:
                                    enableSwitch.setChecked(false);
                                    break;
                                case 2:
                                    enableSwitch.setChecked(true);
                                    break;
                                case 5:
                                    break;
                            }
                            user.setStatus(status);
                            Contact.setModifiedFlag();
                        }

                    }

                    @Override
                    public void onFinish() {
                        dismissDialog();
                    }
                });
    }
}
