/*
 * Runs the screen for writing a share post: text content, a recipient scope picked from the
 * contact book, tags, votes and attachments, which are then published or kept as a draft. onCreate
 * reads the draft and other-app flags, builds the views, then restores a draft or applies
 * deep-link extras. The send menu item and the back-press draft dialogs each set the inherited
 * sourceType and then call createHelper.startUpload(), so sourceType must be set first. getApi()
 * switches on sourceType to build the publish, new-draft or update-draft request. scopeIds is
 * shared state: the draft restore, the deep link and the contact picker write it, and validation
 * and both model builders read it.
 */
package com.pelvara.app.oa.share.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.model.VoteModel;
import com.pelvara.app.oa.core.MaxLengthInputFilter;
import com.pelvara.app.oa.core.activity.BaseCreateActivity;
import com.pelvara.app.oa.core.elements.LabelView;
import com.pelvara.app.oa.core.model.BasicCreateModel;
import com.pelvara.app.oa.core.views.items.CommonItemView;
import com.pelvara.app.oa.core.views.items.MultiLineEditableItemView;
import com.pelvara.app.oa.draft.DraftOptionInterface;
import com.pelvara.app.oa.draft.DraftUtil;
import com.pelvara.app.oa.draft.model.DraftModel;
import com.pelvara.app.oa.share.event.OnRefreshEvent;
import com.pelvara.app.oa.work.activity.OAActivity;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.RequestBuilder;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.lanritor.contact.AtUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Fields used here but not declared here (editable, sourceType, createDelegate, createHelper,
 * bottomBar, elementsObject) come from BaseCreateActivity.
 */
public class ShareActivity extends BaseCreateActivity implements View.OnClickListener {
    private Context context;
    private MultiLineEditableItemView contentItem;
    private CommonItemView scopeItem;
    private boolean fromOtherApp;
    /**
     * Refilled from scopeIds each time the picker opens and passed as its starting selection;
     * scopeIds itself changes only in the onSelect callback.
     */
    private ArrayList<Long> pendingScopeIds = new ArrayList<>();
    /**
     * Holds user ids and group ids in one list; an empty list blocks sending in validateInput().
     */
    private ArrayList<Long> scopeIds = new ArrayList<>();
    private LabelView labelView;
    /**
     * Stays null unless a draft was restored; the update request and draft deletion use it.
     */
    private String draftId;
    private ScrollView scrollView;

    public static void runActivity(Context context) {
        runActivity(context, new Bundle());
    }

    public static void runActivity(Context context, Bundle bundle) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Sets from_draft to true, which onCreate copies into editable, and passes the DraftModel that
     * restoreDraft() reads back.
     */
    public static void runActivity(Context context, DraftModel draftModel) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("from_draft", true);
        intent.putExtra("draft", draftModel);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_layout);
        enableTouchHideKeyboard();
        context = this;

        // True when the screen edits an existing draft; it later picks the back-press dialog and
        // what publishing does on success.
        editable = getIntent().getExtras().getBoolean("from_draft");
        if (getIntent().getStringExtra("share_form_other_app") != null) {
            fromOtherApp = true;
        }

        // The order matters: initViews() binds contentItem, scopeItem and labelView and reads
        // fromOtherApp, so it must run after the flag is set and before the draft restore or
        // deep-link code touches those views.
        initToolbar();
        initViews();

        if (editable) {
            restoreDraft();
        }

        // Runs after any draft restore, so the deep-link ids are appended to a restored scope
        // rather than replacing it; a vote is added only when questionnaireId is non-empty.
        if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {
            scopeIds.addAll(Contact.toIds(getIntent().getStringExtra("toids")));
            scopeItem.setContent(Contact.buildIdsString(scopeIds));

            String questionnaireId = getIntent().getStringExtra("questionnaireId");
            if (!TextUtils.isEmpty(questionnaireId)) {
                VoteModel voteModel = new VoteModel(questionnaireId, getIntent().getStringExtra("questionnaireTitle"));
                createDelegate.addVote(voteModel);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simplie_create_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Renames the next-step item each time the menu is prepared; the invalidateOptionsMenu()
        // call in initViews() triggers this.
        menu.findItem(R.id.next_step).setTitle("发送");
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.next_step) {
            // Nothing is sent unless validation passes, and sourceType is set before startUpload()
            // so getApi() builds the publish request.
            if (validateInput()) {
                // 0: publish the share
                sourceType = 0;
                createHelper.startUpload();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void restoreDraft() {
        // Every field is null-checked on its own, so a partial draft restores only what it
        // carries.
        DraftModel draftModel = (DraftModel) getIntent().getExtras().getSerializable("draft");
        if (draftModel != null) {
            draftId = draftModel.id;

            if (draftModel.attachments != null) {
                createDelegate.addFiles(draftModel.attachments);
            }

            if (draftModel.newAttachments != null) {
                createDelegate.addCheckedFiles(draftModel.newAttachments);
            }

            // Mentioned users and groups are highlighted in the reply colour, and the cursor moves
            // to the end of the restored text.
            if (!TextUtils.isEmpty(draftModel.content)) {
                contentItem.setContent(
                        AtUtils.highlightContactNames(this,
                                getResources().getColor(R.color.replay_to_color), draftModel.content, draftModel.atUser, draftModel.atGroup));
                contentItem.setSelection(contentItem.getContent().length());
            }

            // User ids come first, then group ids, and clear() makes this replace any earlier
            // scope; for example userScope [1, 2] and groupScope [9] give scopeIds [1, 2, 9].
            ArrayList<Long> sendScopeIds = new ArrayList<>();

            if (draftModel.userScope != null && !draftModel.userScope.isEmpty()) {
                sendScopeIds.addAll(draftModel.userScope);
            }

            if (draftModel.groupScope != null && !draftModel.groupScope.isEmpty()) {
                sendScopeIds.addAll(draftModel.groupScope);
            }

            scopeIds.clear();
            scopeIds.addAll(sendScopeIds);

            scopeItem.setContent(Contact.buildIdsString(scopeIds));

            // The receipt box is touched only when the draft has a value: "1" checks it, and any
            // other non-empty value unchecks it.
            if (!TextUtils.isEmpty(draftModel.receiptRequired)) {
                bottomBar.getReceiptBtn().setChecked("1".equals(draftModel.receiptRequired));
            }
            if (draftModel.elementsObject != null) {
                createDelegate.addVotes(draftModel.elementsObject.getVotes());
            }
            createDelegate.addNotifyUsers(draftModel.atUser);
            // Tags are restored only while the label view is visible.
            if (labelView.getVisibility() == View.VISIBLE) {
                labelView.setDataList(draftModel.tagList);
            }
        }
    }

    protected void initViews() {
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        contentItem = (MultiLineEditableItemView) findViewById(R.id.item_content);
        // Caps the content through MaxLengthInputFilter at 5000, with the too_much_words string
        // handed to the filter.
        contentItem.setInputFilter(new InputFilter[]{new MaxLengthInputFilter(
                5000,
                getString(R.string.too_much_words))});
        contentItem.getFocus();
        setTitle(R.string.share_title);
        invalidateOptionsMenu();
        scopeItem = (CommonItemView) findViewById(R.id.item_scope);
        scopeItem.setOnClickListener(this);
        // Text shared from another app fills the content here; a later draft restore with
        // non-empty content overwrites it.
        if (fromOtherApp) {
            contentItem.setContent(getIntent().getStringExtra("share_form_other_app"));
        }
        labelView = (LabelView) findViewById(R.id.label_view);
        labelView.setEditable(true);
        bottomBar.showFeature(151);
        // Sets the order in the container: the vote view first, then the file-add view.
        ViewGroup attachmentContainer = (ViewGroup) findViewById(R.id.attachment_container);
        bindEditText(contentItem.getEditableView());
        attachmentContainer.addView(createDelegate.createVoteView(attachmentContainer));
        attachmentContainer.addView(createDelegate.getFileAddView());
    }

    @Override
    protected EditText getInputEditText() {
        return contentItem.getEditableView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item_scope) {
            // Copies the current scope so the picker opens with it already selected.
            pendingScopeIds.clear();
            pendingScopeIds.addAll(scopeIds);
            String title = context.getResources().getString(R.string.select_title);
            ContactBookParam contactBookParam = ContactBookParam.buildMultiSelectParam(title,
                    pendingScopeIds,
                    new ContactBookParam.ISelect() {
                        @Override
                        public boolean onSelect(List<Long> list, int delCount) {
                            // Replaces the scope with the picker's full result and refreshes the
                            // label; delCount is not used.
                            scopeIds.clear();
                            scopeIds.addAll(list);
                            scopeItem.setContent(Contact.buildIdsString(scopeIds));
                            return true;
                        }
                    });
            // When the delegate asks for it, the current user's org id hash is excluded from the
            // picker.
            if (createDelegate.getExcludeCurrentUser()) {
                contactBookParam.excludeIds = new ArrayList<>();
                contactBookParam.excludeIds.add(ContactDoc.getOrgIdHash());
            }
            ContactBookActivity.runActivity(context, contactBookParam);
        }
    }

    @Override
    public void onBackPressed() {
        // A draft being edited always gets the edit dialog. A new share closes at once only when
        // text, files and images are all empty; scope, votes and tags alone do not trigger the
        // save dialog.
        if (editable) {
            DraftUtil.showEditDialog(this, new DraftListener());
        } else {
            if (TextUtils.isEmpty(contentItem.getContent())
                    && createDelegate.getFileModels().isEmpty()
                    && createDelegate.getImageModels().isEmpty()) {
                super.onBackPressed();
            } else {
                DraftUtil.showSaveDialog(this, new DraftListener());
            }
        }
    }

    @Override
    protected boolean needsBlacklistCheck() {
        return true;
    }

    @Override
    protected RequestBuilder getApi() {
        // Mentions no longer present in the text are dropped and votes are merged into
        // elementsObject before either model is built, because both builders read
        // getNotifyUserIds() and elementsObject.
        createDelegate.removeStaleNotifyUsers(contentItem.getContent());
        List<VoteModel> votes = createDelegate.getVotes();
        if (votes != null && !votes.isEmpty()) {
            elementsObject.addVotes(votes);
        }
        // The progress dialog and busy state set here are undone in each request's onFinish
        // callback.
        showDialog();
        setBusy(true);
        RequestBuilder builder = null;
        // 0: publish, 1: save as a new draft, 2: update the opened draft
        switch (sourceType) {
            // Saving a new draft: on success the list refresh event is posted, OAActivity opens if
            // the share came from another app, and the screen closes.
            case 1:
                builder = DraftUtil.createDraftRequest(this, buildDraftModel());
                builder.setCallback(new WbgResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onError(String method, String error) {
                        Toast.makeText(ShareActivity.this, error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(WbgResponse<Void> result) {
                        Toast.makeText(ShareActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(new OnRefreshEvent());
                        openOAActivity();
                        finish();
                    }

                    @Override
                    public void onFinish() {
                        setBusy(false);
                        dismissDialog();
                    }
                });
                return builder;
            // Publishing posts the JSON of buildCreateModel() to the posts URL. When a draft was
            // being edited, that draft is deleted by draftId. Otherwise the new post id from
            // data.data becomes the activity result and the screen closes.
            case 0:
                builder = new RequestBuilder();
                builder.setTag(this)
                        .setType(2)
                        .setUrl("posts")
                        .setBody(Convert.toJson(buildCreateModel()))
                        .setCallback(new WbgResponseCallback<WbgResponse<String>>() {
                            @Override
                            public void onError(String method, String error) {
                                Toast.makeText(ShareActivity.this, error, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(WbgResponse<String> data) {
                                Toast.makeText(ShareActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                                EventBus.getDefault().post(new OnRefreshEvent());
                                openOAActivity();
                                if (editable) {
                                    DraftUtil.deleteDraft(ShareActivity.this, draftId);
                                } else {
                                    setResultWithId(data.data);
                                    finish();
                                }
                            }

                            @Override
                            public void onFinish() {
                                setBusy(false);
                                dismissDialog();
                            }
                        });
                return builder;
            // Updating the opened draft posts the refresh through DraftUtil and does not open
            // OAActivity.
            case 2:
                builder = DraftUtil.updateDraftRequest(this, buildDraftModel());
                builder.setCallback(new WbgResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onError(String method, String error) {
                        Toast.makeText(ShareActivity.this, error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(WbgResponse<Void> result) {
                        Toast.makeText(ShareActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                        DraftUtil.postRefreshEvent();
                        finish();
                    }

                    @Override
                    public void onFinish() {
                        setBusy(false);
                        dismissDialog();
                    }
                });
                return builder;
            // Any other sourceType returns a null builder.
            default:
        }
        return builder;
    }

    /**
     * Mirrors buildCreateModel() but takes attachments from getImageModels() and carries the
     * draft id and workType.
     */
    private DraftModel buildDraftModel() {
        // Matches buildCreateModel() apart from three fields: attachments come from
        // getImageModels() rather than getImagePaths(), the draft id is set, and workType is fixed
        // to "105".
        DraftModel draftModel = new DraftModel();
        draftModel.workType = "105";
        draftModel.content = contentItem.getContent();
        draftModel.buildScope(scopeIds);
        draftModel.buildAtScope(createDelegate.getNotifyUserIds());
        draftModel.attachments = createDelegate.getImageModels();
        draftModel.newAttachments = createDelegate.getPendingModels();
        draftModel.id = draftId;
        draftModel.elementsObject = elementsObject;
        draftModel.tags = labelView.getIdString();
        return draftModel;
    }

    /**
     * Builds the publish body from the same scope, mentions, elementsObject and tag ids that the
     * draft uses.
     */
    private BasicCreateModel buildCreateModel() {
        BasicCreateModel createModel = new BasicCreateModel();
        createModel.content = contentItem.getContent();
        createModel.buildScope(scopeIds);
        createModel.buildAtScope(createDelegate.getNotifyUserIds());
        createModel.attachments = createDelegate.getImagePaths();
        createModel.newAttachments = createDelegate.getPendingModels();
        createModel.elementsObject = elementsObject;
        createModel.tags = labelView.getIdString();
        return createModel;
    }

    private boolean validateInput() {
        // The scope is checked first, so when both scope and content are missing only the scope
        // message appears; the view scrolls to the content item's top.
        if (scopeIds.size() == 0) {
            scopeItem.checkRequiredFiledValid();
            scrollView.scrollTo(0, contentItem.getTop());
            Toast.makeText(this, getResources().getString(R.string.no_share_scope), Toast.LENGTH_SHORT).show();
            return false;
        }
        // Content counts as present when there is text or at least one file or image.
        if (TextUtils.isEmpty(contentItem.getContent()) &&
                createDelegate.getFileModels().isEmpty() && createDelegate.getImageModels().isEmpty()) {
            contentItem.checkRequiredFiledValid();
            Toast.makeText(this, getResources().getString(R.string.no_share_content), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Returns the new post as JSON with an empty name and the current time in milliseconds, under
     * the create_result_data extra.
     */
    private void setResultWithId(String id) {
        JSONObject resultData = new JSONObject();
        JsonHelp.putObject(resultData, "id", id);
        JsonHelp.putObject(resultData, "name", "");
        JsonHelp.putLong(resultData, "createTime", System.currentTimeMillis());
        Intent intent = new Intent();
        intent.putExtra("create_result_data", resultData.toString());
        setResult(RESULT_OK, intent);
    }

    private void openOAActivity() {
        // Only shares that came from another app open OAActivity, with initial_tab set to 3.
        if (fromOtherApp) {
            Intent intent = new Intent(this, OAActivity.class);
            intent.putExtra("initial_tab", 3);
            startActivity(intent);
        }
    }

    /**
     * Connects the draft dialogs to the upload flow: each save option sets sourceType before
     * startUpload(), and delete removes the draft by draftId without closing the screen here.
     */
    class DraftListener implements DraftOptionInterface {

        @Override
        public void onSaveToDraft() {
            sourceType = 1;
            createHelper.startUpload();
        }

        @Override
        public void onSaveChange() {
            sourceType = 2;
            createHelper.startUpload();
        }

        @Override
        public void onDiscard() {
            finish();
        }

        @Override
        public void onDeleteDraft() {
            DraftUtil.deleteDraft(ShareActivity.this, draftId);
        }

    }
}
