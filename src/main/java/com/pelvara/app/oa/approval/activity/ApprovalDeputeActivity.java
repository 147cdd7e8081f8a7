/*
 * Lets the user hand an open approval to someone else, either by delegating it or by passing it on
 * to a chosen next approver, with a note, copied recipients, attachments and a signature. The
 * static launcher packs the arguments into extras, onCreate reads them, and initViews wires up two
 * contact pickers. One picker fills contacts, the single target person; the other fills notifyIds,
 * the copied members. The OK menu item starts the flow, either directly or after an identity check
 * that stores a safe token as a cookie. getApi then builds the POST body from that shared state
 * and closes the screen on success.
 */
package com.pelvara.app.oa.approval.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvara.lib.account.net.NetConstants;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.event.StatusEvent;
import com.pelvara.app.oa.approval.model.ApprovalDetailModel;
import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.app.oa.core.activity.BaseCreateActivity;
import com.pelvara.lib.account.activity.AuthenticationActivity;
import com.pelvara.lib.account.activity.SecurityCenterActivity;
import com.pelvara.lib.account.model.AuthenticationCallback;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.RequestBuilder;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener only for the contact_select_layout row; the notify view uses its own
 * anonymous listener.
 */
public class ApprovalDeputeActivity extends BaseCreateActivity implements View.OnClickListener {

    /**
     * The chosen value is sent unchanged as the "type" field of the request body, and it also
     * picks the titles, hints and error toasts.
     */
    public static final int TYPE_DEPUTE     = 0;        //委托
    public static final int TYPE_NEXT       = 1;        //转下一人

    /**
     * Used when the launching intent carries no INTENT_TYPE extra.
     */
    public static final int TYPE_DEFAULT    = TYPE_DEPUTE;

    /**
     * Extra keys shared by navToApprovalDeputeActivity and onCreate; both sides must use the same
     * constants.
     */
    public static final String INTENT_TYPE             = "_intent_type";
    public static final String INTENT_TITLE            = "_intent_title";
    public static final String INTENT_APPROVAL_TYPE    = "_intent_approval_type";
    public static final String INTENT_APPROVAL_ID      = "_intent_approval_id";
    public static final String INTENT_FILTER_ID        = "_intent_filter_id";
    public static final String INTENT_AUTH             = "_intent_auth";
    public static final String INTENT_CHANGES          = "_intent_changes";

    /**
     * When true, pressing OK runs identity authentication before the upload; when false the upload
     * starts at once.
     */
    private boolean         needAuth        = false;
    /**
     * Replaced on each pick from the single-user picker; only element 0 is sent as approverId.
     */
    private List<Contact>   contacts        = new ArrayList<>();
    private String          approvalType;
    private String          approvalId;
    /**
     * Numeric id of the approval initiator as a string; the picker rejects any selection that
     * contains it.
     */
    private String          filterId;
    private EditText        noteEdit;
    /**
     * Set only after a successful authentication and passed to the server as the "safe_token"
     * cookie.
     */
    private String          safeToken;
    private TextView        notifyView;
    private TextView        contentView;
    private String          title;
    private int             type;
    /**
     * Built lazily on first need and reused, so repeated failures never stack new dialogs.
     */
    private MaterialDialog  authDialog;
    /**
     * Serialized with gson into the "changes" object of the body; may stay null if the intent has
     * no such extra.
     */
    private Map<String, Object> changes;
    private Gson gson = Convert.buildGson(new GsonBuilder());

    /**
     * The custom map is cast to Serializable, so callers must pass a Serializable implementation
     * such as HashMap for the extra to be stored.
     */
    public static void navToApprovalDeputeActivity(Context context, int type, String title, String approvalType, String approvalId, String filterId, boolean needAuth, Map<String, Object> custom) {
        Intent intent = new Intent(context, ApprovalDeputeActivity.class);
        intent.putExtra(INTENT_TYPE, type);
        intent.putExtra(INTENT_TITLE, title);
        intent.putExtra(INTENT_APPROVAL_TYPE, approvalType);
        intent.putExtra(INTENT_APPROVAL_ID, approvalId);
        intent.putExtra(INTENT_FILTER_ID, filterId);
        intent.putExtra(INTENT_AUTH, needAuth);
        intent.putExtra(INTENT_CHANGES, (Serializable) custom);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each field is read only when its extra is present, so missing extras leave the field
        // defaults in place.
        if (getIntent().hasExtra(INTENT_TYPE)) {
            type = getIntent().getIntExtra(INTENT_TYPE, TYPE_DEFAULT);
        }
        if (getIntent().hasExtra(INTENT_TITLE)) {
            title = getIntent().getStringExtra(INTENT_TITLE);
        }
        if (getIntent().hasExtra(INTENT_APPROVAL_TYPE)) {
            approvalType = getIntent().getStringExtra(INTENT_APPROVAL_TYPE);
        }
        if (getIntent().hasExtra(INTENT_APPROVAL_ID)) {
            approvalId = getIntent().getStringExtra(INTENT_APPROVAL_ID);
        }
        if (getIntent().hasExtra(INTENT_FILTER_ID)) {
            filterId = getIntent().getStringExtra(INTENT_FILTER_ID);
        }
        if (getIntent().hasExtra(INTENT_AUTH)) {
            needAuth = getIntent().getBooleanExtra(INTENT_AUTH, false);
        }
        if (getIntent().hasExtra(INTENT_CHANGES)) {
            // Unchecked cast; the extra is assumed to be the map written by the launcher.
            changes = (Map<String, Object>) getIntent().getSerializableExtra(INTENT_CHANGES);
        }

        // The layout must be set before initToolbar and initViews, because both look up views by
        // id.
        setContentView(R.layout.approval_depute_activity_layout);
        setRootBackground(R.color.approval_main_color);
        initToolbar();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.approval_simple_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The ok item is the only submit path; it goes through the authentication check first.
        if (item.getItemId() == R.id.ok) {
            authenticateOrUpload();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected EditText getInputEditText() {
        return this.noteEdit;
    }

    private void initViews() {
        findViewById(R.id.contact_select_layout).setOnClickListener(this);
        noteEdit = (EditText) findViewById(R.id.note_edit);
        noteEdit.setHintTextColor(Color.parseColor("#CCCCCC"));
        contentView = (TextView) findViewById(R.id.depute_content);
        // Any type other than the two constants leaves the layout's default heading and hint
        // untouched.
        switch (type) {
            case TYPE_DEPUTE:               //委托
                setTitle(title);
                break;
            case TYPE_NEXT:                 //下一个审批人
                ((TextView) findViewById(R.id.depute_title)).setText(getResources().getString(R.string.nextperson_title));
                setTitle(title);
                noteEdit.setHint(getResources().getString(R.string.pass_and_next_hint));
                break;
        }
        ((ViewGroup) findViewById(R.id.attachment_container)).addView(createDelegate.getFileAddView());
        ((ViewGroup) findViewById(R.id.signature_container)).addView(createDelegate.getImageListView());

        bottomBar.showFeature(643);

        // Switches the dashed divider to software rendering; the view may be absent from the
        // layout, hence the null check.
        if (Utils.getSdkVersion() > 11) {
            View view = findViewById(R.id.dash_mid_line);
            if (view != null) {
                view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
        notifyView = (TextView) findViewById(R.id.notify_content);
        notifyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Multi-select picker preselected with the current notifyIds; on each confirm the
                // list is replaced wholesale and its ids are shown as text.
                ContactBookParam param = ContactBookParam.buildMultiSelectParam(getResources().getString(R.string.tab_contact), notifyIds, new ContactBookParam.ISelect() {
                    @Override
                    public boolean onSelect(List<Long> list, int id) {
                        notifyIds.clear();
                        notifyIds.addAll(list);
                        String text = Contact.buildIdsString(list);
                        notifyView.setText(text);

                        return true;
                    }
                });
                // The current user, identified by ContactDoc.getUserIdHash(), cannot copy
                // themselves.
                param.excludeIds = new ArrayList<>();
                param.excludeIds.add(ContactDoc.getUserIdHash());

                ContactBookActivity.runActivity(ApprovalDeputeActivity.this, param);
            }
        });
    }

    /**
     * With needAuth true the upload only starts from the authentication callback, never directly.
     */
    private void authenticateOrUpload() {
        if (needAuth) {
            startAuthentication();
        } else {
            createHelper.startUpload();
        }
    }

    private void startAuthentication() {
        new AuthenticationActivity.Builder(this).setAutoCloseResult(false).setModuleSource(1).setCallback(new AuthenticationCallback() {
            @Override
            public void onResult(boolean success, Bundle result) {
                if (success) {
                    // The token is attached as a cookie scoped to the same "type/id/depute" URL
                    // that getApi posts to, so the following upload carries it.
                    safeToken = result.getString("_bundle_result_safe_token");

                    Map<String, String> params = new HashMap<>();
                    params.put("safe_token", safeToken);
                    PelvaraRestClient.setCookies(NetConstants.apiUrl + String.format("%s/%s/depute", approvalType, approvalId), params);

                    createHelper.startUpload();
                } else if (result.getBoolean("_bundle_result_not_open")) {
                    showAuthDialog();
                }
            }
        }).setShowInfo(false).checkAndOpen();
    }

    private void showAuthDialog() {
        if (authDialog == null) {
            authDialog = new MaterialDialog.Builder(this)
                    .positiveText("立即设置")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            Intent intent = new Intent(ApprovalDeputeActivity.this, SecurityCenterActivity.class);
                            startActivity(intent);
                        }
                    }).canceledOnTouchOutside(false)
                    .title("提示")
                    .content("无法审批！\n该节点要求使用身份认证方式，请先进行身份认证设置")
                    .build();
        }
        // Avoids showing a window while the activity is finishing, and avoids showing it twice.
        if (!isFinishing() && !authDialog.isShowing()) {
            authDialog.show();
        }
    }

    @Override
    protected RequestBuilder getApi() {
        // Without a chosen person no request is built: a type-specific toast is shown and null is
        // returned.
        if (hasContacts()) {
            setBusy(true);

            String note = noteEdit.getText().toString();
            JSONObject content = new JSONObject();
            JSONArray sendList = new JSONArray();
            // Copied member ids go into "newScopeMbr" as a JSON array of longs; an empty notifyIds
            // list yields an empty array.
            for (long toUser : notifyIds) { // 抄送人
                JsonHelp.addLong(sendList, toUser);
            }
            JsonHelp.putObject(content, "newScopeMbr", sendList);
            JsonHelp.putObject(content, "type", type);
            // The approver id is sent as a string, e.g. contact id 1024 becomes "1024".
            JsonHelp.putObject(content, "approverId", String.valueOf(contacts.get(0).getId()));
            JsonHelp.putObject(content, "cause", note);

            try {
                // If the gson output cannot be parsed as a JSON object, the exception is caught
                // and the body is sent without "changes".
                JsonHelp.putObject(content, "changes", new JSONObject(gson.toJson(changes)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            DataPreprocessUtil.putAttachments(content, createDelegate.getAttachmentContainer());
            DataPreprocessUtil.putSignature(content, createDelegate.getSignature());
            showDialog();
            RequestBuilder builder = new RequestBuilder();
            // The URL joins approvalType and approvalId, e.g. "leave" and "42" give
            // "leave/42/depute", matching the cookie path set after authentication.
            builder.setTag(this).setType(2)
                    .setUrl(String.format("%s/%s/depute", approvalType, approvalId))
                    .setBody(content.toString())
                    .setCallback(new WbgResponseCallback<WbgResponse<ApprovalDetailModel>>() {
                        @Override
                        public void onError(String code, String message) {
                            // Error code "-2" triggers authentication again, which re-runs the
                            // upload on success; any other error only shows the server message.
                            if ("-2".equals(code)) {
                                startAuthentication();
                            } else {
                                App.showToast(message);
                            }
                        }

                        // The close event is posted before finish so that the approval detail page
                        // listening on EventBus closes too.
                        @Override
                        public void onSuccess(WbgResponse<ApprovalDetailModel> resp) {
                            // 通知关闭审批详情页
                            EventBus.getDefault().post(StatusEvent.buildCloseDetailPageEvent());
                            // 关闭页面
                            finish();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            dismissDialog();
                            setBusy(false);
                            hideSoftInput(noteEdit);
                        }
                    });
            return builder;
        } else {
            if(type == TYPE_DEPUTE){
                showToast(R.string.depute_contact_error);
            }else{
                showToast(R.string.passandnext_contact_error);
            }
            return null;
        }
    }

    /**
     * Also guards against contacts being null, although the field is initialised to an empty list.
     */
    private boolean hasContacts() {
        return contacts != null && !contacts.isEmpty();
    }

    /**
     * Shared by the notify picker callback, which rewrites it, and getApi, which reads it; final
     * so both always see the same list.
     */
    private final List<Long> notifyIds = new ArrayList<>();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contact_select_layout:
                ContactBookParam.ISelect selectCallback = new ContactBookParam.ISelect() {
                    @Override
                    public boolean onSelect(List<Long> idList, int currentTabIndex) {
                        // Returning false refuses the selection when it contains the initiator,
                        // and contacts keeps its previous value.
                        if (idList.contains(StringUtils.toLong(filterId))) {
                            App.showToast("不能选择审批发起人");
                            return false;
                        }

                        if (contacts != null) {
                            contacts.clear();
                            // Maps the picked ids to Contact objects and shows the first one's
                            // full name; an empty result clears contacts but keeps the old label.
                            contacts.addAll(ContactDoc.getInstance().getContactsByIds(idList));
                            if (contacts.size() > 0) {
                                contentView.setText(contacts.get(0).getFullName());
                            }
                        }
                        return true;
                    }
                };
                // The picker title follows the type: delegate selection versus next-approver
                // selection.
                ContactBookParam param = ContactBookParam.buildSingleUserSelectParam(type == TYPE_DEPUTE ? "选择委托人" : "选择下一个审批人", selectCallback);
                param.bGlobalSearch = false;
                // Excludes the signed-in user by getId(), whereas the notify picker excludes by
                // getUserIdHash().
                param.excludeIds = Collections.singletonList(ContactDoc.getSelfUser().getId());
                ContactBookActivity.runActivity(this, param);
                break;
        }
    }
}
