/*
 * Composes and sends a comment on one approval, made of text, images, files and users to remind.
 * toApprovalComment passes the approval type and id, and readIntentExtras reads them in onCreate.
 * The Send menu item checks that there is some content and starts the upload helper. getApi builds
 * the JSON request, whose URL is formed from the type and id. On success it posts a
 * CommentAndLikeActionEvent so lists can refresh, then closes. The busy flag and the progress
 * dialog are set in getApi and cleared in the callback's onFinish.
 */
package com.pelvara.app.oa.approval.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.comment.CommentAndLikeActionEvent;
import com.pelvara.app.oa.core.MaxLengthInputFilter;
import com.pelvara.app.oa.core.activity.BaseCreateActivity;
import com.pelvara.lib.sdk.net.http.RequestBuilder;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.UserObj;
import com.lanritor.file.model.CommonFileModel;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ApprovalCommentActivity extends BaseCreateActivity {

    public static final String INTENT_COMMENT = "comment";
    public static final String INTENT_FLAG = "flag";
    public static final String INTENT_APPROVAL_TYPE = "approval_type";
    public static final String INTENT_APPROVAL_ID = "approval_id";
    public static final String INTENT_LIST_POSITION = ".position";
    protected Activity activity;
    protected EditText commentInput;
    protected String approvalType;
    protected String approvalId;


    /**
     * Both extras go into the request URL built in getApi, so a missing one yields "null" in the
     * path.
     */
    public static void toApprovalComment(Context context,String approvalType,String approvalId){
        Intent intent = new Intent(context,ApprovalCommentActivity.class);
        intent.putExtra(INTENT_APPROVAL_TYPE,approvalType);
        intent.putExtra(INTENT_APPROVAL_ID,approvalId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_layout);
        activity = this;
        enableDelegate();
        initToolbar();
        // Extras are read before initViews so the type and id are set before any request can be
        // built.
        readIntentExtras();
        initViews();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simplie_create_menu, menu);
        menu.findItem(R.id.next_step).setTitle("发送");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.next_step) {
            Utils.hideKeyboard(this);
            // Sending needs non-blank text, at least one image or at least one file;
            // whitespace-only text with no attachments shows a prompt instead.
            if (!TextUtils.isEmpty(commentInput.getText().toString().trim())
                    || !createDelegate.getImageModels().isEmpty()
                    || !createDelegate.getFileModels().isEmpty()) {
                createHelper.startUpload();
            } else {
                Toast.makeText(this, getResources().getString(R.string.please_input_comment), Toast.LENGTH_SHORT).show();
            }

            // The item is consumed here in both branches, so the base class never sees it.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void initViews() {
        commentInput = (EditText) findViewById(R.id.report_content);
        // Caps input at 5000 characters, and the filter is given a message that names the limit.
        commentInput.setFilters(new InputFilter[]{new MaxLengthInputFilter(5000,
                getString(R.string.comment_content_too_long, 5000))});
        bottomBar.showFeature(135);
        bindEditText(commentInput);
        setTitle(R.string.comment);
        commentInput.setHint(getResources().getString(R.string.input_comment1));
        final ViewGroup attachmentContainer = (ViewGroup) findViewById(R.id.attachment_container);
        // The delegate's file-picker view sits in the layout's attachment container, under the
        // text input.
        attachmentContainer.addView(createDelegate.getFileAddView());
    }

    @Override
    protected EditText getInputEditText() {
        return commentInput;
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        approvalType = intent.getStringExtra(INTENT_APPROVAL_TYPE);
        approvalId = intent.getStringExtra(INTENT_APPROVAL_ID);
    }

    /**
     * Marks the screen busy and shows the dialog before the request exists; onFinish below undoes
     * both whether the call succeeds or fails.
     */
    @Override
    protected RequestBuilder getApi() {
        setBusy(true);
        // Called with the current text before getNotifyUserIds is read below, so the remind lists
        // reflect the delegate's state after this call.
        createDelegate.removeStaleNotifyUsers(commentInput.getText().toString());
        showDialog();
        JsonObject content = new JsonObject();
        content.addProperty("input", commentInput.getText().toString());
        // The images key is added only when getImageModels is non-empty, but its entries are taken
        // from getAttachedModels.
        if (!createDelegate.getImageModels().isEmpty()) {
            JsonArray imageObjects = new JsonArray();
            for (CommonFileModel image : createDelegate.getAttachedModels()) {
                JsonObject jsonF = new JsonObject();
                jsonF.addProperty("id", image.id);
                jsonF.addProperty("name", image.name);
                jsonF.addProperty("type", image.type);
                jsonF.addProperty("length", image.length);
                jsonF.addProperty("imageUrl", image.url);

                imageObjects.add(jsonF);
            }

            content.add("images", imageObjects);
        }

        if (!createDelegate.getFileModels().isEmpty()) {
            JsonArray attachmentObjects = new JsonArray();
            for (CommonFileModel attachment : createDelegate.getFileModels()) {
                JsonObject jsonF = new JsonObject();
                jsonF.addProperty("id", attachment.id);
                // Every attachment is sent with version fixed to "1".
                jsonF.addProperty("version", "1");
                jsonF.addProperty("name", attachment.name);
                jsonF.addProperty("type", attachment.type);
                jsonF.addProperty("length", attachment.length);
                jsonF.addProperty("createdAt", attachment.createdAt);
                jsonF.addProperty("url", attachment.url);
                attachmentObjects.add(jsonF);
            }
            content.add("attachments", attachmentObjects);
        }

        // The same notify id list feeds both keys; buildUserJsonIds keeps the ids of valid users
        // and buildOrgJsonIds keeps those of groups or departments.
        if (!createDelegate.getNotifyUserIds().isEmpty()) {
            content.add("remindUser", buildUserJsonIds(createDelegate.getNotifyUserIds()));
            content.add("remindGroup", buildOrgJsonIds(createDelegate.getNotifyUserIds()));
        }


        RequestBuilder request = new RequestBuilder();
        // With type "leave" and id "42" the URL is "api/leave/42/comment", and the body is the
        // JSON built above.
        request.setTag(this)
                .setType(2)
                .setUrl(String.format("api/%s/%s/comment", approvalType, approvalId))
                .setBody(content.toString())
                .setCallback(new WbgResponseCallback<WbgResponse<Void>>() {

                    @Override
                    public void onError(String code, String errorMessage) {
                        Toast.makeText(ApprovalCommentActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(WbgResponse<Void> response) {
                        Toast.makeText(ApprovalCommentActivity.this, "回复成功", Toast.LENGTH_SHORT).show();
                        // 通知列表更新相关数据
                        CommentAndLikeActionEvent event = new CommentAndLikeActionEvent(0);
                        EventBus.getDefault().post(event);
                        finish();
                    }

                    @Override
                    public void onFinish() {
                        dismissDialog();
                        setBusy(false);
                    }
                });
        return request;
    }

    @Override
    protected boolean needsBlacklistCheck() {
        return true;
    }

    /**
     * Returns ids as strings, keeping only those that resolve to a valid user; for ids [7, 9]
     * where only 7 is a valid user the result is ["7"], and null input gives [].
     */
    public static JsonArray buildUserJsonIds(List<Long> ids) {
        JsonArray usersAr = new JsonArray();
        if (ids == null) return usersAr;
        for (long userId : ids) {
            UserObj user = UserObj.fromUserId(userId);
            if (UserObj.isValidUser(user)) {
                usersAr.add(String.valueOf(userId));
            }
        }
        return usersAr;
    }

    /**
     * Same shape as buildUserJsonIds, but keeps ids whose contact is a group or a department.
     */
    public static JsonArray buildOrgJsonIds(List<Long> ids) {
        JsonArray usersAr = new JsonArray();
        if (ids == null) return usersAr;
        for (long orgId : ids) {
            Contact user = Contact.fromId(orgId);
            if (user.isGroup() || user.isDepart()) {
                usersAr.add(String.valueOf(orgId));
            }
        }
        return usersAr;
    }


    /**
     * Hides the keyboard whenever the screen stops, for example after a successful send calls
     * finish.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Utils.hideKeyboard(this);
    }
}
