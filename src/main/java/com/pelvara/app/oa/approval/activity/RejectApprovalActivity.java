/*
 * Screen that approves, urges or rejects an approval form, and when rejecting lets the user send
 * the form back to the initiator, the previous node or any earlier node. The launch parameter sets
 * processType and the form data, and a background request loads the nodes that can be rejected to.
 * Picking an entry in the cascade dialog rewrites processType, secondaryType and targetIndex.
 * getApi reads those fields to choose the endpoint and JSON body. When identity checks are on, a
 * safe token cookie is set before createHelper.startUpload() runs, and an error code of "-2" asks
 * for identity again.
 */
package com.pelvara.app.oa.approval.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvara.lib.account.net.NetConstants;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.event.StatusEvent;
import com.pelvara.app.oa.approval.model.ProcessApprovalParam;
import com.pelvara.app.oa.approval.model.RejectApprovalHistory;
import com.pelvara.app.oa.approval.model.RejectItem;
import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.app.oa.approval.view.cascade.CascadeData;
import com.pelvara.app.oa.approval.view.cascade.CascadeDialog;
import com.pelvara.app.oa.approval.view.cascade.CascadeSelectListener;
import com.pelvara.app.oa.approval.view.cascade.ICascadeFetcher;
import com.pelvara.app.oa.core.activity.BaseCreateActivity;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.account.activity.AuthenticationActivity;
import com.pelvara.lib.account.activity.SecurityCenterActivity;
import com.pelvara.lib.account.model.AuthenticationCallback;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.RequestBuilder;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the data source (fetchElement) and the result listener (onSelect) of its own
 * CascadeDialog, so both cascade sides share the rejectItems, processType and targetIndex fields.
 */
public class RejectApprovalActivity extends BaseCreateActivity implements CascadeSelectListener, ICascadeFetcher {

    /**
     * Extra key under which navRejectApprovalActivity stores the serializable ProcessApprovalParam
     * that parseIntent reads back.
     */
    public static final String INTENT_PARAM = "intent_param";
    private EditText contentEditText;
    private RelativeLayout penetrationLayout;
    private TextView rejectToView;
    private TextView notifyView;
    private SwitchCompat penetrationSwitch;

    private CascadeDialog cascadeDialog;
    /**
     * Starts empty and is replaced as a whole when the optionalRejectNode request succeeds, so
     * until that reply arrives the "any node" list shows only the initiator and getApi refuses
     * rejection types 4 and 5.
     */
    private List<RejectItem> rejectItems = new ArrayList<>();
    /**
     * Contact ids picked for notification; the list object is never reassigned, only cleared and
     * refilled, and getApi sends it as "newScopeMbr".
     */
    private final List<Long> selectedIds = new ArrayList<>();
    private String formId;
    private String formType;
    private String formTitle;
    private String currentName;
    private String safeToken;
    private String resultToast;
    /**
     * Position of the current node, used to work out the target of a "previous node" rejection.
     */
    private int currentIndex;
    /**
     * Starts as the launch type (1 approve, 2 reject, 3 urge) and onSelect may change it to 4
     * (previous node) or 5 (any node), or back to 2 when the target is the initiator.
     */
    private int processType = 1; // 表示审批类型
    /**
     * Keeps the kind the user picked even when processType falls back to 2, and only decides which
     * analytics event getApi records.
     */
    private int secondaryType = 2;// 驳回（默认类型）
    /**
     * Index into rejectItems for a jump rejection; 0 when the target is the initiator.
     */
    private int targetIndex;
    private boolean caseRequired = false;// 是否必填审批意见
    private boolean passThrough = false;// 是否能穿透
    private boolean decreaseStore = false; // 是否减库存
    private boolean authOpen = false;
    private MaterialDialog dialog;
    private Map<String, Object> changes;
    private Gson gson = Convert.buildGson(new GsonBuilder());

    /**
     * Hands the whole param object to the intent, so its class must stay serializable for
     * getSerializableExtra to read it back.
     */
    public static void navRejectApprovalActivity(Context context, ProcessApprovalParam param) {
        Intent intent = new Intent(context, RejectApprovalActivity.class);
        intent.putExtra(INTENT_PARAM, param);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reimburse_reject_layout);
        setRootBackground(R.color.approval_main_color);
        initToolbar();
        // parseIntent must run before initViews, because initViews reads processType, formTitle
        // and passThrough to pick hints, titles and visible rows.
        parseIntent();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.approval_simple_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // The confirm item checks the reason text: approval needs it only when caseRequired is
        // set, every reject type always needs it, and urging never needs it. The text is trimmed,
        // so blank spaces count as empty.
        if (id == R.id.ok) {
            //判断审批意见是否必填
            String reject = contentEditText.getText().toString().trim();
            if (1 == processType && caseRequired && TextUtils.isEmpty(reject)) { // 审批
                showToast(R.string.approve_success_required);
            } else if ((2 == processType
                    || 5 == processType
                    || 4 == processType) // 驳回
                    && TextUtils.isEmpty(reject)) {
                showToast(R.string.reject_content_required);
            } else {
                checkAuthAndSubmit();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected EditText getInputEditText() {
        return contentEditText;
    }

    protected void initViews() {
        contentEditText = (EditText) findViewById(R.id.reject_content);
        rejectToView = (TextView) findViewById(R.id.reject_to);
        penetrationLayout = (RelativeLayout) findViewById(R.id.penetration);
        penetrationSwitch = (SwitchCompat) findViewById(R.id.penetration_btn);

        // Only types 1, 2 and 3 get a hint and a default title here; a blank formTitle falls back
        // to the fixed text for the type.
        if (contentEditText != null) {
            if (1 == processType) { // 审批
                contentEditText.setHint("请输入批准原因~");
                setTitle(TextUtils.isEmpty(formTitle) ? "批准" : formTitle);
            } else if (3 == processType) { // 催办
                contentEditText.setHint("请尽快处理下该审批，谢谢！");
                setTitle(TextUtils.isEmpty(formTitle) ? "催办" : formTitle);
            } else if (2 == processType) { // 驳回
                contentEditText.setHint("请输入驳回原因~");
                setTitle(TextUtils.isEmpty(formTitle) ? "驳回" : formTitle);
            }
        }

        // Urging has no attachments or signature; other types add the file and image views from
        // createDelegate into their containers.
        if (3 == processType) {
            if (bottomBar != null) bottomBar.setVisibility(View.GONE); // 催办不显示附件和签名
        } else {
            bottomBar.showFeature(643);
            ((ViewGroup) findViewById(R.id.attachment_container)).addView(createDelegate.getFileAddView());
            ((ViewGroup) findViewById(R.id.signature_container)).addView(createDelegate.getImageListView());
        }

        // Above SDK level 11 the dashed divider is drawn with a software layer.
        if (Utils.getSdkVersion() > 11) {
            View dashLine = findViewById(R.id.dash_mid_line);
            if (dashLine != null) dashLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        //消息通知
        notifyView = (TextView) findViewById(R.id.notify_content);
        // Opens the contact book in multi-select mode, prefilled with the current selection. Each
        // confirm replaces selectedIds and shows the built id string.
        notifyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactBookParam param = ContactBookParam.buildMultiSelectParam(
                        getResources().getString(R.string.tab_contact),
                        selectedIds, new ContactBookParam.ISelect() {
                            @Override
                            public boolean onSelect(List<Long> selectedIds, int sourceType) {
                                RejectApprovalActivity.this.selectedIds.clear();
                                RejectApprovalActivity.this.selectedIds.addAll(selectedIds);
                                String notifyText = Contact.buildIdsString(selectedIds);
                                notifyView.setText(notifyText);
                                return true;
                            }
                        });

                // Leaves out the id returned by ContactDoc.getOrgIdHash() from the choosable
                // contacts.
                param.excludeIds = new ArrayList<>();
                param.excludeIds.add(ContactDoc.getOrgIdHash());

                ContactBookActivity.runActivity(RejectApprovalActivity.this, param);
            }
        });

        rejectToView.setText("发起人");
        //驳回
        View rejectBtn = findViewById(R.id.reject_btn);
        // The "reject to" row and the pass-through switch appear only when the screen opens as a
        // plain rejection; the switch also needs passThrough from the launch param.
        rejectBtn.setVisibility(processType == 2 ? View.VISIBLE : View.GONE);
        penetrationLayout.setVisibility(processType == 2 && passThrough ? View.VISIBLE : View.GONE);

        rejectBtn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The dialog is built once and reused, so its fetcher and listener stay bound to
                // this activity across openings.
                if (cascadeDialog == null) {
                    cascadeDialog = new CascadeDialog.CascadeDialogBuilder()
                            .withFetcher(RejectApprovalActivity.this)
                            .withTitle("驳回至")
                            .withEmptyHint("暂无内容")
                            .build();
                    cascadeDialog.setSelectListener(RejectApprovalActivity.this);
                }
                cascadeDialog.show(getSupportFragmentManager(), RejectApprovalActivity.class.getName());
            }
        });

        RelativeLayout notifyLayout = (RelativeLayout) findViewById(R.id.notify);
        View roundBgBottomLayout = findViewById(R.id.round_bg_bottom);
        // For urge and reject screens the notify row is hidden and the rounded bottom background
        // is shown; for approval the notify row stays.
        if (notifyLayout != null && roundBgBottomLayout != null
                && (3 == processType || 2 == processType)) {
            notifyLayout.setVisibility(View.GONE);
            roundBgBottomLayout.setVisibility(View.VISIBLE);
        }
    }

    private void parseIntent() {
        Intent intent = getIntent();
        // Without the extra, the form fields keep their defaults and formId stays null in the URL
        // below.
        if (intent.hasExtra(INTENT_PARAM)) {
            ProcessApprovalParam param = (ProcessApprovalParam) intent.getSerializableExtra(INTENT_PARAM);
            formId = param.getFormId();
            formTitle = param.getFormtitle();
            processType = param.getProcessType();
            formType = param.getFormType();
            caseRequired = param.isCaseRequired();
            currentIndex = param.getCurrentIndex();
            currentName = param.getCurrentName();
            authOpen = param.isAuthOpen();
            passThrough = param.isPassThrough();
            decreaseStore = param.isDecreaseStore();
            changes = param.getChanges();
        }

        // Runs in the background while the screen is shown; no failure handling is added here, so
        // a failed call leaves rejectItems empty.
        PelvaraRestClient.getRequest(String.format("approval/%s/optionalRejectNode", formId))
                .addParam("currentIndex", String.valueOf(currentIndex))
                .enqueue(new WbgResponseCallback<WbgResponse<RejectApprovalHistory>>() {
                    @Override
                    public void onSuccess(WbgResponse<RejectApprovalHistory> response) {
                        super.onSuccess(response);
                        rejectItems = response.data.items;
                    }
                });

        // Default success text matches the default target, the initiator, until onSelect changes
        // it.
        resultToast = "已驳回至发起人";
    }

    /**
     * First cascade column: initiator, previous node, any node; the ids are matched again in
     * fetchElement and onSelect.
     */
    private List<CascadeData> buildRootCascadeData() {
        List<CascadeData> root = new ArrayList<>();
        root.add(new CascadeData("cascade_dialog_index_0", "发起人"));
        root.add(new CascadeData("cascade_dialog_index_1", "上一节点"));
        root.add(new CascadeData("cascade_dialog_index_2", "任意节点"));
        return root;
    }

    /**
     * Lists the nodes in reverse order with the initiator appended last, so with 3 items the rows
     * are items 2, 1, 0, then the initiator at row 3. Each label gets its original index plus one,
     * and the initiator is numbered 0.
     */
    private List<CascadeData> buildRejectCascadeData(List<RejectItem> items) {
        List<CascadeData> root = new ArrayList<>();
        if (items != null) {
            for (int i = items.size() - 1; i >= 0; i--) {
                RejectItem item = items.get(i);
                root.add(new CascadeData(item.idStr(), item.contentStr(i + 1)));
            }
        }
        // 追加发起人
        root.add(new CascadeData("cascade_dialog_index_0", String.format("0-发起人-%s", currentName)));
        return root;
    }

    @Override
    public void fetchElement(CascadeData preItem, int column, int preSelected, ICascadeFetcherCallback callback) {
        // Column after the root gets the three choices; a second column exists only under "any
        // node"; any other case hands back no elements.
        if (preSelected == 0) {
            callback.onElementFetched(buildRootCascadeData(), column, preSelected, "选择驳回节点");
        } else if (preSelected == 1 && "cascade_dialog_index_2".equals(preItem.id)) {
            callback.onElementFetched(buildRejectCascadeData(rejectItems), column, preSelected, "选择任意节点");
        } else {
            callback.onElementFetched(null, column, preSelected, null);
        }
    }

    @Override
    public void fetchSelected(CascadeData selectedCascadeData, ICascadeFetchSelectedCallback callback) {
    }

    /**
     * 驳回
     */
    @Override
    public void onSelect(CascadeData cascadeData, List<Integer> indexes) {
        // Shows the chosen leaf text (HTML-formatted) as the target, then sets processType,
        // secondaryType, targetIndex and the success toast for the branch picked.
        if (cascadeData == null || indexes == null) return;
        rejectToView.setText(Html.fromHtml(cascadeData.getLeafTextString()));
        if (TextUtils.equals(cascadeData.id, "cascade_dialog_index_0")) {
            resultToast = "已驳回至发起人";
            processType = 2;
            secondaryType = 2;
            targetIndex = 0;
            penetrationLayout.setVisibility(passThrough ? View.VISIBLE : View.GONE);
        } else if (TextUtils.equals(cascadeData.id, "cascade_dialog_index_1")) {
            resultToast = "已驳回至上一级";
            processType = 4; //type设置成4，表示驳回至上一个节点
            secondaryType = 4;
            // Example: currentIndex 3 gives targetIndex 2. At currentIndex 0 there is no earlier
            // node, so it falls back to a plain rejection (type 2) to the initiator, while
            // secondaryType stays 4.
            if (currentIndex > 0) {
                targetIndex = currentIndex - 1;
            } else {
                processType = 2; //第一级
                targetIndex = 0;
            }
            penetrationLayout.setVisibility(View.GONE);
        } else {
            resultToast = "已驳回至指定节点";
            processType = 5; //type设置成5，表示驳回至任意节点
            secondaryType = 5;
            // The last index is the row in the reversed node list built by buildRejectCascadeData.
            int selectIndex = indexes.get(indexes.size() - 1);
            // Row equal to the list size is the appended initiator entry, so this becomes a plain
            // rejection.
            if (selectIndex == rejectItems.size()) { //第一级
                processType = 2;
                targetIndex = 0;
            } else {
                // Undoes the reversal: with 3 items, row 0 maps to item 2 and row 2 maps to item
                // 0.
                targetIndex = rejectItems.size() - selectIndex - 1;
            }
            penetrationLayout.setVisibility(View.GONE);
        }
    }

    private void checkAuthAndSubmit() {
        // With identity checks on, upload starts only from the auth callback after a safe token is
        // obtained.
        if (authOpen) {
            openAuthentication(true);
        } else {
            createHelper.startUpload();
        }
    }

    /**
     * 打开身份验证界面
     */
    private void openAuthentication(boolean cach) {
        // cach chooses whether a cached verification may be used; the first submit passes true and
        // a "-2" error retries with false.
        new AuthenticationActivity.Builder(RejectApprovalActivity.this)
                .setAutoCloseResult(false)
                .setModuleSource(1)
                .setUseCache(cach)
                .setCallback(new AuthenticationCallback() {
                    @Override
                    public void onResult(boolean isAuth, Bundle bundle) {
                        if (isAuth) {
                            // Stores the token as a "safe_token" cookie for the form's approval
                            // URL before uploading again.
                            safeToken = bundle.getString("_bundle_result_safe_token");
                            Map<String, String> cookies = new HashMap<>();
                            cookies.put("safe_token", safeToken);
                            PelvaraRestClient.setCookies(NetConstants.apiUrl
                                    + String.format("%s/%s/approval", formType, formId), cookies);
                            //执行提交
                            createHelper.startUpload();
                        } else if (bundle.getBoolean("_bundle_result_not_open")) {
                            showSecurityGuideDialog();
                        }
                    }
                }).setShowInfo(false).checkAndOpen();
    }

    private void showSecurityGuideDialog() {
        // Built once and reused; it is shown only if the activity is not finishing and the dialog
        // is not already visible, so repeated failures never stack dialogs.
        if (dialog == null) {
            dialog = new MaterialDialog.Builder(this)
                    .positiveText("立即设置")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            Intent intent = new Intent(RejectApprovalActivity.this, SecurityCenterActivity.class);
                            startActivity(intent);
                        }
                    })
                    .canceledOnTouchOutside(false)
                    .title("提示")
                    .content("无法进行审批！该审批节点要求使用身份认证方式，请先进行身份认证设置")
                    .build();
        }

        if (!isFinishing()) {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    @Override
    protected RequestBuilder getApi() {
        // Marks the screen busy at once; onFinish of the request, or the early return below,
        // clears it.
        setBusy(true); //设置正在执行

        JSONObject object = new JSONObject();
        JSONArray ids = new JSONArray();
        //通知消息
        for (Long id : selectedIds) {
            JsonHelp.addLong(ids, id);
        }

        JsonHelp.putObject(object, "newScopeMbr", ids);
        String url = "";
        // Approval and plain rejection post to the same form approval URL and differ in "agree"
        // and "passThrough"; both send the changes map as JSON, and a conversion failure only
        // skips "changes".
        if (1 == processType) { //  审批
            JsonHelp.putObject(object, "agree", "true"); //同意
            JsonHelp.putObject(object, "cause", contentEditText.getText().toString()); //同意原因
            JsonHelp.putInt(object, "decreaseStore", decreaseStore ? 1 : 0); //减库存
            try {
                JsonHelp.putObject(object, "changes", new JSONObject(gson.toJson(changes)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            DataPreprocessUtil.putAttachments(object, createDelegate.getAttachmentContainer());
            DataPreprocessUtil.putSignature(object, createDelegate.getSignature());
            url = String.format("%s/%s/approval", formType, formId);
        } else if (2 == processType) { // 驳回
            // Picks the tracking event by secondaryType, so a "previous node" rejection that fell
            // back to type 2 still records the previous-node event.
            PelvaraAgent.trackTimedEvent(4 == secondaryType ? "M10596" : "M10597");
            JsonHelp.putObject(object, "agree", "false"); //不同意
            JsonHelp.putObject(object, "cause", contentEditText.getText().toString()); //不同意原因
            JsonHelp.putBoolean(object, "passThrough", penetrationSwitch.isChecked());//是否穿透
            JsonHelp.putObject(object, "cause", contentEditText.getText().toString()); //不同意原因
            try {
                JsonHelp.putObject(object, "changes", new JSONObject(gson.toJson(changes)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            DataPreprocessUtil.putAttachments(object, createDelegate.getAttachmentContainer());
            DataPreprocessUtil.putSignature(object, createDelegate.getSignature());
            url = String.format("%s/%s/approval", formType, formId);
        } else if (4 == processType || 5 == processType) { // 驳回
            PelvaraAgent.trackTimedEvent(4 == secondaryType ? "M10596" : "M10597");

            // Jump rejections need the node list; if it has not loaded, the user is told to retry
            // and null is returned with busy cleared.
            if (CollectionUtils.isNullOrEmptyList(rejectItems)) {
                App.showToast("请稍后重试~");
                setBusy(false); //执行结束
                return null;
            }
            JsonHelp.putObject(object, "cause", contentEditText.getText().toString()); //不同意原因
            DataPreprocessUtil.putAttachments(object, createDelegate.getAttachmentContainer());
            DataPreprocessUtil.putSignature(object, createDelegate.getSignature());
            JsonHelp.putInt(object, "toIndex", targetIndex); //驳回到的节点index
            // targetIndex indexes rejectItems directly, so it must be below its size; for type 4
            // it is currentIndex - 1.
            JsonHelp.putObject(object, "targetProcessItemType", rejectItems.get(targetIndex).processType); //驳回到的节点的type
            JsonHelp.putObject(object, "targetOwnerIds", rejectItems.get(targetIndex).getTargetOwnerIds()); //驳回到的节点负责人
            // Jump rejections use a separate endpoint keyed only by formId, not by formType.
            url = String.format("approval/%s/jump", formId);
        } else if (3 == processType) { // 催办
            // An empty urge message is replaced by a default text; the text is not trimmed here.
            if (TextUtils.isEmpty(contentEditText.getText().toString())) {
                JsonHelp.putObject(object, "message", "请帮忙尽快处理一下这个审批，谢谢！");
            } else {
                JsonHelp.putObject(object, "message", contentEditText.getText().toString());
            }
            url = String.format("%s/%s/push", formType, formId);
        }

        showDialog();

        // Tagged with this activity and sent with type 2 and the JSON body.
        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.setTag(this)
                .setType(2)
                .setUrl(url)
                .setBody(object.toString())
                .setCallback(new WbgResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onSuccess(WbgResponse<Void> response) {
                        super.onSuccess(response);
                        // Every success closes this screen; approval and the rejection types also
                        // post an event asking the detail page to close.
                        if (3 == processType) { // 催办
                            App.showToast("催办成功");
                        } else if (1 == processType) { // 批准
                            App.showToast("批准成功");
                            EventBus.getDefault().post(StatusEvent.buildCloseDetailPageEvent());
                        } else if (2 == processType
                                || 5 == processType
                                || 4 == processType) {
                            App.showToast(resultToast);
                            EventBus.getDefault().post(StatusEvent.buildCloseDetailPageEvent());
                        }
                        finish();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissDialog();
                        setBusy(false); //执行结束
                        hideSoftInput(contentEditText);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        super.onError(code, msg);
                        // Code "-2" restarts identity checks without the cache; any other error
                        // shows the server message.
                        if ("-2".equals(code)) {
                            openAuthentication(false);
                        } else {
                            App.showLongToast(msg);
                        }
                    }
                });
        return requestBuilder;
    }
}
