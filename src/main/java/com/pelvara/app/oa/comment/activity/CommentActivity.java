/*
 * A screen for writing a comment, or a reply to an existing comment, on an object identified by an
 * id and a numeric type flag. The static getIntent factories pack the comment, object id, flag,
 * list position and project member ids into extras; onCreate reads them back before building the
 * views, because the title, hint and bottom bar all depend on the flag and on whether a comment is
 * being replied to. The send menu item checks that there is text or an attachment and then starts
 * the upload. getApi builds the JSON body from the text, attachments, mentioned users and schedule
 * time, and its callback reports success through EventBus and the activity result.
 */
package com.pelvara.app.oa.comment.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.comment.CommentAndLikeActionEvent;
import com.pelvara.app.oa.comment.CommentReferenceAdapter;
import com.pelvara.app.oa.comment.CommentReferenceGridLayoutManager;
import com.pelvara.app.oa.comment.CommentReferenceSpanSizeLookUp;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.core.MaxLengthInputFilter;
import com.pelvara.app.oa.core.activity.BaseCreateActivity;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.RequestBuilder;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.file.model.CommonFileModel;

import de.greenrobot.event.EventBus;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseCreateActivity {

     public static final int FLAG_ATTENDANCE_OUTSIDE_COMMENT = 106; //回复外勤的评论
    public static final int FLAG_TASK_COMMENT = 103; // 评论
    public static final int FLAG_ANNOUNCEMENT_COMMENT = 104; // 公告内容评论
    public static final int FLAG_POST_COMMENT = 105; // 评论帖子
    public static final int FLAG_SCHEDULE_COMMENT = 107; // 日程备注评论 （有限制）
    public static final int FLAG_REPORT_COMMENT = 101; // 评论
    public static final int FLAG_CRM_FOLLOW_COMMENT = 407; // 跟进回复
    public static final int FLAG_PROJECT_COMMENT = 602; // 项目评论
    public static final String INTENT_COMMENT = "comment";
    public static final String INTENT_FLAG = "flag";
    public static final String INTENT_OBJECT_ID = "objectId";
    public static final String FROM_PROJECT_TASK = "from_project_task";
    public static final String PROJECT_MEMBER = "project_member";
    public static final String INTENT_LIST_POSITION = ".position";
    public static final String INTENT_SCHEDULE_REPEAT = "_intent_schedule_repeat";
    protected int flag;
    protected String objectId;
    protected Comment comment;
    protected Activity activity;
    protected boolean fromProjectTask;
    protected EditText inputEditText;
    protected long scheduleRepeat = 0;

    /**
     * With no comment, the screen is in new-comment mode; a non-null comment switches it to reply
     * mode and shows the quoted comment.
     */
    public static Intent getIntent(Context context, Comment comment, String objectId, int flag) {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra(INTENT_COMMENT, comment);
        intent.putExtra(INTENT_OBJECT_ID, objectId);
        intent.putExtra(INTENT_FLAG, flag);
        return intent;
    }

    /**
     * Member ids are unboxed to long[] for the extra and boxed back in readIntentExtras. When
     * present, they limit the contact picker to those members.
     */
    public static Intent getIntent(Context context, Comment comment, String objectId, int flag, boolean fromProjectTask, Long[] projectMemberArray) {

        Intent intent = getIntent(context, comment, objectId, flag);
        intent.putExtra(FROM_PROJECT_TASK, fromProjectTask);
        intent.putExtra(PROJECT_MEMBER, CollectionUtils.unboxLongs(projectMemberArray));
        return intent;

    }

    /**
     * @param position the index of data in list.
     */
    public static Intent getIntent(Context context, String objectId, int flag, int position) {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra(INTENT_OBJECT_ID, objectId);
        intent.putExtra(INTENT_FLAG, flag);
        intent.putExtra(INTENT_LIST_POSITION, position);
        return intent;
    }

    /**
     * Fields are written and read in the same order (flag, position, repeat time, member ids,
     * comment); changing one side without the other would shift every later field.
     */
    public static class Params implements Parcelable{
        int flag;
        int listPosition;
        long scheduleRepeat;
        long[] projectMemberIds;
        Comment comment;


        public static final Creator<Params> CREATOR = new Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel source) {
                return new Params(source);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };

        protected Params(Parcel in) {
            flag = in.readInt();
            listPosition = in.readInt();
            scheduleRepeat = in.readLong();
            projectMemberIds = in.createLongArray();
            comment = (Comment) in.readSerializable();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(flag);
            dest.writeInt(listPosition);
            dest.writeLong(scheduleRepeat);
            dest.writeLongArray(projectMemberIds);
            dest.writeSerializable(comment);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_layout);
        activity = this;
        // Called before the views exist; initViews sets up the input box afterwards.
        toggleSoftInput();

        initToolbar();
        // Must run before initViews, which branches on flag and comment.
        readIntentExtras();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simplie_create_menu, menu);
        MenuItem send = menu.findItem(R.id.next_step);
        // The title reads "Send".
        send.setTitle("发送");
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.next_step) {
            Utils.hideKeyboard(this);
            // Sending is refused only when the trimmed text is empty and there are no images and
            // no files; any one of them is enough to send.
            if (TextUtils.isEmpty(inputEditText.getText().toString().trim()) && createDelegate.getImageModels().isEmpty() && createDelegate.getFileModels().isEmpty()) {
                // Reply mode always shows the reply prompt; in new-comment mode only task and
                // schedule comments show the comment prompt, and every other flag shows the reply
                // prompt.
                if (comment != null) {
                    Toast.makeText(this, getResources().getString(R.string.please_input_reply), Toast.LENGTH_SHORT).show();
                } else {
                    if (FLAG_TASK_COMMENT == flag || FLAG_SCHEDULE_COMMENT == flag) {
                        Toast.makeText(this, getResources().getString(R.string.please_input_comment), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.please_input_reply), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                createHelper.startUpload();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void initViews() {
        inputEditText = (EditText) findViewById(R.id.report_content);
        // Caps the input at 5000 characters, using a message that also cites 5000.
        MaxLengthInputFilter maxLengthInputFilter = new MaxLengthInputFilter(5000, getString(R.string.comment_content_too_long, 5000));
        inputEditText.setFilters(new InputFilter[]{maxLengthInputFilter});
        // Schedule and CRM follow-up flags use a different bottom bar feature and skip
        // bindEditText.
        if (FLAG_SCHEDULE_COMMENT == flag || FLAG_CRM_FOLLOW_COMMENT == flag) {
            bottomBar.showFeature(131);
        } else {
            bottomBar.showFeature(135);
            bindEditText(inputEditText);
        }

        // Reply mode is chosen here only when the comment also carries author info; a comment
        // without it falls through to the flag-based choice of title and hint.
        if (comment != null && comment.createdByIdInfo != null) {
            setTitle(R.string.reply);
            inputEditText.setHint(getResources().getString(R.string.input_comment));
        } else {
            if (FLAG_POST_COMMENT == flag || FLAG_SCHEDULE_COMMENT == flag || FLAG_ANNOUNCEMENT_COMMENT == flag || FLAG_TASK_COMMENT == flag) {
                setTitle(R.string.comment);
                inputEditText.setHint(getString(R.string.input_comment));
            } else {
                setTitle(R.string.reply);
                inputEditText.setHint(getResources().getString(R.string.input_replay));
            }
        }

        ViewGroup listContainer = (ViewGroup) findViewById(R.id.attachment_container);
        listContainer.addView(createDelegate.getFileAddView());

        // The quoted-comment area is inflated only in reply mode and stays uninflated otherwise.
        if (comment != null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.reply_to_layout);
            viewStub.inflate();
            RecyclerView rvCommentRef = (RecyclerView) findViewById(R.id.rv_comment_ref);
            setupReplyReference(comment, rvCommentRef);
        }

    }

    @Override
    protected boolean needsBlacklistCheck() {
        // Reads the flag straight from the intent, so the answer does not depend on
        // readIntentExtras having already run.
        flag = getIntent().getIntExtra(INTENT_FLAG, -1);
        // True for task, report, post, outside-attendance and project flags; false for
        // announcement, schedule, CRM follow-up and the -1 default.
        return flag == FLAG_TASK_COMMENT || flag == FLAG_REPORT_COMMENT
                || flag == FLAG_POST_COMMENT
                || flag == FLAG_ATTENDANCE_OUTSIDE_COMMENT || flag == FLAG_PROJECT_COMMENT;
    }

    @Override
    protected EditText getInputEditText() {
        return inputEditText;
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // -1 is the flag when the extra is absent; it matches none of the FLAG_ constants.
        flag = intent.getIntExtra(INTENT_FLAG, -1);
        objectId = intent.getStringExtra(INTENT_OBJECT_ID);
        comment = (Comment) intent.getSerializableExtra(INTENT_COMMENT);
        fromProjectTask = getIntent().getBooleanExtra(FROM_PROJECT_TASK, false);
        // 0 means no schedule time; getApi sends objectAt only for values above 0.
        scheduleRepeat = intent.getLongExtra(INTENT_SCHEDULE_REPEAT, 0);
        // The member ids are used only when the project-task flag is set and at least one id is
        // present.
        if (fromProjectTask) {
            long[] ids = intent.getLongArrayExtra(PROJECT_MEMBER);
            Long[] memberIds = CollectionUtils.boxLongs(ids);
            if (memberIds != null && memberIds.length > 0) {
                ContactBookParam param = new ContactBookParam();
                // Global search is turned off and the contact book is given only the project
                // members to choose from.
                param.bGlobalSearch = false;
                param.sourceItems = ContactDoc.getInstance().getContactsByIds(Arrays.asList(memberIds));
                createDelegate.setContactParam(param);
            }
        }
    }

    @Override
    protected RequestBuilder getApi() {
        // The busy state and dialog set here are cleared in the callback's onFinish.
        setBusy(true);
        // Passes the text as it is now, so the notify list can be checked against the mentions it
        // still contains.
        createDelegate.removeStaleNotifyUsers(inputEditText.getText().toString());
        showDialog();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("objectId", objectId);
            jsonObject.put("objectType", flag);
            // The comment and reply target ids go into the body only in reply mode.
            if (comment != null) {
                jsonObject.put("commentToId", comment.id);
                // org.json's put with a null value removes the key, so when the comment has no
                // author info the body has no replyToId at all.
                jsonObject.put("replyToId", comment.createdByIdInfo == null ? null : comment.createdByIdInfo.id);
            }
            jsonObject.put("content", inputEditText.getText().toString());
            // Image entries are sent as plain strings under attachments; file models are sent as
            // objects under newAttachments, each with version fixed to "1".
            if (!createDelegate.getImagePaths().isEmpty()) {
                JSONArray array = new JSONArray();
                for (String id : createDelegate.getImagePaths()) {
                    array.put(id);
                }
                jsonObject.put("attachments", array);
            }
            if (!createDelegate.getFileModels().isEmpty()) {
                JSONArray array = new JSONArray();
                for (CommonFileModel model : createDelegate.getFileModels()) {
                    JSONObject jObj = new JSONObject();
                    jObj.put("id", model.id);
                    jObj.put("version", "1");
                    jObj.put("name", model.name);
                    jObj.put("type", model.type);
                    jObj.put("length", model.length);
                    jObj.put("createdAt", model.createdAt);
                    jObj.put("url", model.url);
                    array.put(jObj);
                }
                jsonObject.put("newAttachments", array);
            }

            if (!createDelegate.getNotifyUserIds().isEmpty()) {
                // atUser and atGroup are both built from the same notify list, one taking the user
                // entries and the other the organisation entries.
                jsonObject.put("atUser", Contact.buildUserJsonIds(createDelegate.getNotifyUserIds()));
                jsonObject.put("atGroup",Contact.buildOrgJsonIds(createDelegate.getNotifyUserIds()));
            }

            if (scheduleRepeat > 0) {
                jsonObject.put("objectAt", scheduleRepeat);
            }
        } catch (JSONException e) {
            PelvaraLog.logException(e);
        }
        RequestBuilder builder = new RequestBuilder();
        builder.setTag(this)
                .setType(2)
                .setUrl("comments")
                .setBody(jsonObject.toString())
                .setCallback(new WbgResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onSuccess(WbgResponse<Void> response) {
                        // The success text follows the same choice as the empty-input prompt:
                        // reply mode and all flags other than task and schedule say the reply
                        // succeeded, while task and schedule say the comment succeeded.
                        if (comment != null) {
                            Toast.makeText(CommentActivity.this, "回复成功", Toast.LENGTH_SHORT).show();
                        } else {
                            if (FLAG_TASK_COMMENT == flag || FLAG_SCHEDULE_COMMENT == flag) {
                                Toast.makeText(CommentActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(CommentActivity.this, "回复成功", Toast.LENGTH_SHORT).show();
                            }
                        }
                        {
                            // The position is -1 when the screen was opened without
                            // INTENT_LIST_POSITION; the flag goes into the event as text.
                            int position = getIntent().getIntExtra(INTENT_LIST_POSITION, -1);
                            CommentAndLikeActionEvent event = new CommentAndLikeActionEvent(position);
                            event.userId = 1;
                            event.type = 3;
                            event.content = String.valueOf(flag);
                            EventBus.getDefault().post(event);
                            setResult(RESULT_OK);
                            finish();
                        }
                    }

                    @Override
                    public void onError(String code, String error) {
                        // On error the screen stays open with the text and attachments intact, so
                        // the user can send again.
                        Toast.makeText(CommentActivity.this, error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        dismissDialog();
                        setBusy(false);
                    }
                });
        return builder;
    }

    private void setupReplyReference(final Comment comment, RecyclerView rvCommentRef){
        CommentReferenceAdapter adapter = new CommentReferenceAdapter(activity, comment);
        // The grid has 100 spans; the lookup below gives type 4 items 17 of them and leaves every
        // other type to the default lookup.
        CommentReferenceGridLayoutManager layoutManager = new CommentReferenceGridLayoutManager(activity, 100);
        layoutManager.setAutoMeasureEnabled(true);
        layoutManager.setSpanSizeLookup(new CommentReferenceSpanSizeLookUp(adapter.getItems()) {
            @Override
            protected int getSpanSizeForType(int type) {
                if (type == 4) {
                    return 17;
                } else {
                    return super.getSpanSizeForType(type);
                }
            }
        });
        rvCommentRef.setLayoutManager(layoutManager);
        rvCommentRef.setAdapter(adapter);
        rvCommentRef.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the keyboard whenever the screen stops, including when it finishes after a send.
        Utils.hideKeyboard(this);
    }


}
