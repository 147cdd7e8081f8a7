/*
 * Shows a group chat's notice and lets the group owner edit and publish it. runActivity packs the
 * owner flag, group id and notice JSON into the Intent, and initViews reads them back under the
 * same keys before the options menu is built, so the menu sees the right owner flag. The menu item
 * at position 0 is shown only to the owner until startEditing swaps it for the item at position 1.
 * That item stays disabled until the text changes. submitNotice posts the text and, only on
 * success, stores the notice locally and closes the screen.
 */
package com.pelvara.app.oa.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.model.GroupNotice;
import com.pelvara.app.oa.chat.util.ChatPreferences;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserObj;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 群公告
 */
public class GroupNoticeActivity extends BaseActivity {

    private boolean isOwner = false;

    /**
     * The extra keys here must match the ones initViews reads; the session id is stored under
     * "groupId".
     */
    public static void runActivity(Context context, boolean isOwner,
                                   long sessionId, String noticeJson) {
        Intent intent = new Intent(context, GroupNoticeActivity.class);
        intent.putExtra("isOwner", isOwner);
        intent.putExtra("groupId", sessionId);
        intent.putExtra("groupNotice", noticeJson);
        context.startActivity(intent);
    }

    private LinearLayout noNoticeLayout;
    private LinearLayout hasNoticeLayout;
    private LinearLayout titleMessageLayout;

    private EditText noticeEditText;

    private long groupId;
    private GroupNotice notice;

    /**
     * Stays null until onCreateOptionsMenu runs, which is why the menu helpers check it before
     * use.
     */
    Menu optionsMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_notice);
        initViews();
        initToolbar();
        setTitle("群公告");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.notice_menu, menu);
        // isOwner is already set here because onCreate runs initViews before the menu is created,
        // so only the owner sees the item at position 0.
        setMenuItemVisible(0, isOwner);
        setMenuItemVisible(1, false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.edit) {
            startEditing();
        } else if (id == R.id.submit) {
            submitNotice();
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // noticeEditText is assigned only in showNotice, so with no notice shown and no editing
        // started the screen just closes. Otherwise any difference between the stored content and
        // the field asks for confirmation first. A new notice starts with content "", so an
        // untouched empty field closes without asking.
        if (notice != null && noticeEditText != null && (!notice.getContent().equals(noticeEditText.getText().toString()))) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content(R.string.giveup_this_edit);
            builder.positiveText(R.string.confirm_giveup);
            builder.negativeText(R.string.cancel_giveup);
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    finish();
                }
            });
            builder.show();
        } else {
            super.onBackPressed();
        }
    }

    private void initViews() {
        hasNoticeLayout = (LinearLayout) findViewById(R.id.hasNotice);
        noNoticeLayout = (LinearLayout) findViewById(R.id.noNotice);
        titleMessageLayout = (LinearLayout) findViewById(R.id.titleMessage);

        Intent intent = getIntent();

        isOwner = intent.getBooleanExtra("isOwner", false);

        groupId = intent.getLongExtra("groupId", 0);

        String noticJson = intent.getStringExtra("groupNotice");

        // The notice is shown only if parsing gave an object, the JSON was not empty and the
        // content is not empty; otherwise the empty-notice layout is shown.
        notice = JsonHelp.fromJson(noticJson, GroupNotice.class);


        if (notice != null && !TextUtils.isEmpty(noticJson) && !TextUtils.isEmpty(notice.getContent())) {
            hasNoticeLayout.setVisibility(View.VISIBLE);
            noNoticeLayout.setVisibility(View.GONE);
            showNotice();
        } else {
            hasNoticeLayout.setVisibility(View.GONE);
            noNoticeLayout.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Called from initViews to display a notice and from startEditing to prepare the field. The
     * field starts disabled, and startEditing enables it afterwards.
     */
    private void showNotice() {
        long time = notice.getUpdateTime();

        noticeEditText = (EditText) findViewById(R.id.etNotice);
        // The text is set before the watcher is added, so filling the field does not enable the
        // submit item.
        noticeEditText.setText(notice.getContent());

        SimpleDraweeView avater = (SimpleDraweeView) findViewById(R.id.avatar);
        avater.setImageURI(notice.getAvatar());

        TextView name = (TextView) findViewById(R.id.tvFullname);
        name.setText(notice.getFullname());

        TextView postTime = (TextView) findViewById(R.id.tvTime);
        // The update time is passed to DateUtils.formatTime as a decimal string.
        postTime.setText(DateUtils.formatTime("" + time));

        noticeEditText.setEnabled(false);
        noticeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit, including one that restores the original text, enables the item at
                // position 1.
                setMenuItemEnabled(1, true);
            }
        });
    }

    private void startEditing() {
        // With no existing content, a fresh notice is built from the current user with empty
        // content and the current time, and the title message layout is hidden. An existing notice
        // keeps its author data and shows that layout.
        if (notice == null || TextUtils.isEmpty(notice.getContent())) {
            UserObj user = ContactDoc.getSelfUser();
            notice = new GroupNotice();
            notice.setContent("");
            notice.setAvatar(user.getAvatar());
            notice.setUpdateTime(System.currentTimeMillis());
            notice.setFullname(user.getFullName());
            notice.setTargetId(groupId);
            titleMessageLayout.setVisibility(View.GONE);
        } else {
            titleMessageLayout.setVisibility(View.VISIBLE);
        }

        showNotice();

        setMenuItemVisible(0, false);
        setMenuItemVisible(1, isOwner);
        // This runs after showNotice has attached the watcher and filled the field, so the submit
        // item stays disabled until the user actually types.
        setMenuItemEnabled(1, false);

        noticeEditText.setEnabled(true);
        noticeEditText.requestFocus();
        // Puts the cursor after the last character so typing continues the existing text.
        noticeEditText.setSelection(noticeEditText.getText().length());

        hasNoticeLayout.setVisibility(View.VISIBLE);
        noNoticeLayout.setVisibility(View.GONE);
        toggleSoftInput();
    }

    private void submitNotice() {
        // The request body carries the edited text, the current user's id as createBy, and the
        // target id. For a new notice that id comes from groupId; for an existing one it comes
        // from the parsed JSON.
        JSONObject jsonObject = new JSONObject();

        JsonHelp.putObject(jsonObject, "content", noticeEditText.getText().toString());
        JsonHelp.putLong(jsonObject, "createBy", ContactDoc.getSelfUser().getId());
        JsonHelp.putLong(jsonObject, "targetId", notice.getTargetId());

        showDialog();
        PelvaraRestClient.post(GroupNoticeActivity.this, "chats-notify", null, jsonObject.toString(), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject object, JSONArray list, String all) {

                dismissDialog();
                if (error != null) {
                    App.showToast(error);
                } else {
                    // The local notice is updated only after the server accepts it. It is then
                    // saved and marked unread for this group.
                    notice.setContent(noticeEditText.getText().toString());
                    ChatPreferences.saveGroupNotice(notice);
                    ChatPreferences.setGroupNoticeRead(groupId + "", false);
                    App.showToast(R.string.edit_group_notice_success);
                    finish();
                }
            }
        });
    }

    @Override
    public void finish() {
        // Hides the keyboard on every exit path: the dialog's confirm button, a successful submit
        // and a normal back press.
        if (noticeEditText != null) {
            hideSoftInput(noticeEditText);
        }

        super.finish();
    }

    /**
     * Does nothing before the menu exists; position is the item's index in notice_menu.
     */
    private void setMenuItemVisible(int position, boolean visible) {
        if (optionsMenu != null) {

            MenuItem item = optionsMenu.getItem(position);

            if (item != null) {
                item.setVisible(visible);
            }
        }
    }

    private void setMenuItemEnabled(int position, boolean enable) {
        if (optionsMenu != null) {

            MenuItem item = optionsMenu.getItem(position);

            if (item != null) {
                item.setEnabled(enable);
            }
        }
    }
}
