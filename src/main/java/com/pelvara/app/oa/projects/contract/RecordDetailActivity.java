/*
 * Shows one receipt or payment record fetched by id and offers the actions allowed on it. onCreate
 * reads the intent (or a deep-link id), builds the four default item views and calls loadRecord.
 * Each successful load runs bindRecord, which fills the views, sets the bottom buttons from mode,
 * status, permission and current user, and for new-style records lets loadApproval add approval
 * buttons when its async reply arrives. On the first load only, the field configuration (fetched
 * after loadRecordType when the record has no spec type) decides which default items are attached;
 * later loads only rebuild the custom fields. EventBus events received while the activity lives
 * trigger a reload or close it, and the delete, retract and submit actions post events of their
 * own.
 */
package com.pelvara.app.oa.projects.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.AvatarView;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.projects.contract.fragment.ContractApprHistFragment;
import com.pelvara.app.oa.projects.contract.fragment.ContractHighApprHistFragment;
import com.pelvara.app.oa.projects.contract.model.ContractFieldModel;
import com.pelvara.app.oa.projects.contract.model.ContractSpec;
import com.pelvara.app.oa.projects.contract.model.ContractTypeModel;
import com.pelvara.app.oa.projects.contract.model.RecordModel;
import com.pelvara.app.oa.projects.contract.model.RecordTypeModel;
import com.pelvara.app.oa.projects.contract.model.approval.ApprovalModel;
import com.pelvara.app.oa.projects.contract.model.approval.ApprovalPeopleModel;
import com.pelvara.app.oa.projects.contract.net.ContractsNetController;
import com.pelvara.app.oa.projects.contract.net.IResponseData;
import com.pelvara.app.oa.projects.contract.utils.ContractUtils;
import com.pelvara.app.oa.projects.contract.utils.OnContractEvent;
import com.pelvara.app.oa.projects.contract.view.ContractImageView;
import com.pelvara.app.oa.projects.contract.view.GeneralSingleItemView;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.file.view.AttachmentContainer;
import com.lanritor.libzxing.Utils;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

/**
 * 回款/付款 记录
 */

public class RecordDetailActivity extends ContractBaseActivity {

    /**
     * Value 1 selects the payment title and labels; any other value gives the receipt ones.
     * bindRecord overwrites it with the server's record.type.
     */
    private int type;// 0: 收款记录 1: 付款记录

    /**
     * These four items are built in initViews rather than bound from the layout, and are attached
     * to llDefaultLayout only when the field configuration names them.
     */
    GeneralSingleItemView amountItem;
    GeneralSingleItemView payTypeItem;
    GeneralSingleItemView payDateItem;
    GeneralSingleItemView payerItem;
    @BindView(R.id.approval_record)
    GeneralSingleItemView approvalRecord;
    @BindView(R.id.bottom_bar)
    RelativeLayout layoutBottom;

    @BindView(R.id.photoView)
    AvatarView photoView;
    @BindView(R.id.date)
    TextView date;
    @BindView(R.id.username)
    TextView username;
    @BindView(R.id.tv_type)
    TextView tvType;
    @BindView(R.id.tv_content11)
    TextView tv_content11;

    @BindView(R.id.contract_layout)
    RelativeLayout contractLayout;
    @BindView(R.id.contract_note)
    TextView contractNote;

    @BindView(R.id.bottom_delete)
    TextView bottomDelete;
    @BindView(R.id.bottom_edit)
    TextView bottomEdit;
    @BindView(R.id.bottom_retract)
    View bottomRetract;
    @BindView(R.id.bottom_reject)
    TextView bottomReject;
    @BindView(R.id.bottom_approval)
    TextView bottomApproval;
    @BindView(R.id.bottom_abolish)
    TextView bottomAbolish;
    @BindView(R.id.comment_layout_line)
    View commentLayoutLine;

    @BindView(R.id.payment_file_layout)
    LinearLayout paymentFileLayout;
    /**
     * Created in initViews; its grid view is the only child of paymentFileContainer.
     */
    protected AttachmentContainer attachmentContainer;
    @BindView(R.id.payment_file_container)
    LinearLayout paymentFileContainer;

    @BindView(R.id.pic_layout)
    LinearLayout picLayout;
    @BindView(R.id.record_pic_container)
    ContractImageView recordPicContainer;

    @BindView(R.id.llDefaultLayout)
    LinearLayout llDefaultLayout;
    @BindView(R.id.llCustomerLayout)
    LinearLayout llCustomerLayout;

    /**
     * Starts as an empty model so onCreate can store the intent's ContractSpec before any load;
     * each successful loadRecord replaces the whole object with the server's.
     */
    private RecordModel record = new RecordModel();
    private String recordId;
    /**
     * Filled by loadApproval and handed to the approval history screen for new-style records.
     */
    private ApprovalModel approval;
    /**
     * Taken from the approval's using process while the record is in status 2, and passed on to
     * both approval screens.
     */
    private boolean approvalComment;
    /**
     * Makes the field layout run once; cleared on the first successful load.
     */
    private boolean firstLoad = true;

    /**
     * Value 1 is submit mode: a submit menu item, only the delete button, and an approval row that
     * opens nothing.
     */
    protected int detailType = 2;// 1:提交 2:已有记录

    /**
     * Without a type extra, type stays 0 until bindRecord takes the server's value.
     */
    public static void startAction(Context context, String id) {
        Intent intent = new Intent(context, RecordDetailActivity.class);
        intent.putExtra("RECORD_ID", id);
        context.startActivity(intent);
    }

    public static void startAction(Context context, String id, int type) {
        Intent intent = new Intent(context, RecordDetailActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("RECORD_ID", id);
        context.startActivity(intent);
    }

    /**
     * Same extras as startAction plus detail type 1, so the screen opens in submit mode.
     */
    public static void submitRecord(Context context, String id, int type) {
        Intent intent = new Intent(context, RecordDetailActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("RECORD_ID", id);
        intent.putExtra("_intent_detail_type", 1);
        context.startActivity(intent);
    }

    /**
     * Also passes a ContractSpec, which is held in record until the first load replaces record.
     */
    public static void startAction(Context context, ContractSpec item, String id, int type) {
        Intent intent = new Intent(context, RecordDetailActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("RECORD_ID", id);
        intent.putExtra("CONTRACT_TERMS_MODEL_KEY", item);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be bound before initViews, and extras must be read before setTitle and
        // initViews because titles and labels depend on type.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_detail_activity);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initToolbar();

        // For a deep link only the record id is read, so type stays 0 and detailType stays 2 until
        // the server's type arrives.
        if (!isDeepLink()) {
            detailType = getIntent().getIntExtra("_intent_detail_type", 2);
            type = getIntent().getIntExtra("type", 0);
            record.contractSpec = (ContractSpec) getIntent().getSerializableExtra("CONTRACT_TERMS_MODEL_KEY");
            recordId = getIntent().getStringExtra("RECORD_ID");
        }

        setTitle(getString(type == 1 ? R.string.create_payment_detail_title : R.string.create_receive_detail_title));

        initViews();
        loadRecord();

        // Posted once per creation with a plain callback and the literal 2 in the path; nothing on
        // this screen waits for it.
        PelvaraRestClient.postRequest(String.format("api/project/contract/%s/%s/markNotice", 2, recordId))
                .setJsonBody("{}")
                .enqueue(new WbgResponseCallback());
    }

    /**
     * Has a side effect: when the flag is set it also stores the deep link's "id" extra in
     * recordId.
     */
    private boolean isDeepLink() {
        boolean isDeepLink = getIntent().getBooleanExtra("is_deep_link_flag", false);
        if (isDeepLink) {
            recordId = getIntent().getStringExtra("id");
        }
        return isDeepLink;
    }

    private void initViews() {
        // Rows are 44dp high with a 2px top margin; the four items share this one params object.
        LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(this, 44.0F));
        itemLayoutParams.topMargin = 2;
        amountItem = new GeneralSingleItemView(this);
        amountItem.setLayoutParams(itemLayoutParams);
        payTypeItem = new GeneralSingleItemView(this);
        payTypeItem.setLayoutParams(itemLayoutParams);
        payDateItem = new GeneralSingleItemView(this);
        payDateItem.setLayoutParams(itemLayoutParams);
        payerItem = new GeneralSingleItemView(this);
        payerItem.setLayoutParams(itemLayoutParams);

        setupSingleItem(amountItem, ContractUtils.getAmountName(this, type));
        setupSingleItem(payTypeItem, ContractUtils.getWayName(this, type));
        setupSingleItem(payDateItem, ContractUtils.getTimeName(this, type));
        setupSingleItem(payerItem, ContractUtils.getGatheringName(this, type));
        setupSingleItem(approvalRecord, getString(R.string.approval_status_title));
        bindClickListener(approvalRecord);
        bindClickListener(bottomDelete);
        bindClickListener(bottomReject);
        bindClickListener(bottomAbolish);
        bindClickListener(bottomEdit);
        bindClickListener(bottomApproval);
        bindClickListener(bottomRetract);
        bindClickListener(contractLayout);

        attachmentContainer = new AttachmentContainer(this, false);
        paymentFileContainer.removeAllViews();
        paymentFileContainer.addView(attachmentContainer.getGridView());
        recordPicContainer.setAddMode(false);
    }

    /**
     * Time of the last accepted click, used by onViewClicked to drop rapid repeats.
     */
    long lastClickTime = 0L;

    @Override
    protected void onViewClicked(View view) {
        // Only accepted clicks update the timestamp: a click at 5000 ms is accepted, one at 5600
        // is dropped (600 < 1000), one at 6100 is accepted (1100 ≥ 1000).
        if (System.currentTimeMillis() - lastClickTime < 1000L) {
            return;
        }
        lastClickTime = System.currentTimeMillis();

        switch (view.getId()) {
            case R.id.bottom_delete:
                new MaterialDialog.Builder(this)
                        .content("确认删除吗?")
                        .positiveText(getString(R.string.delete))
                        .negativeText(getString(R.string.cancel))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                deleteRecord();
                            }
                        })
                        .build()
                        .show();
                break;
            case R.id.bottom_edit:
                // Passes the record's spec and contract types so the edit screen can lay out the
                // same fields.
                RecordCreateActivity.editRecord(RecordDetailActivity.this, type, record.id, record.specTypeInfo, record.contractTypeInfo);
                break;
            case R.id.bottom_reject:
                openApproval(false);
                break;
            case R.id.bottom_approval:
                openApproval(true);
                break;
            case R.id.bottom_abolish:
                // Opens the edit screen for abolishing, with the prompt title and hint texts
                // supplied here.
                ContractEditActivity.disusedRecordOrInvoice(this, recordId, 6, true, "作废记录", "请输入作废原因");
                break;
            case R.id.approval_record:
                // New-style records open the high approval history with the loaded approval, but
                // not in submit mode; older records open the plain history with record.reviews.
                if (record.newPayRecord) {
                    if (detailType != 1) {
                        // The object is handed to the fragment through App's stash under this key
                        // rather than through the intent.
                        App.stashObject("CONTRACT_APPROVAL_RECORD_DATA", approval);
                        GeneralFragmentActivity.startAction(this, ContractHighApprHistFragment.class, getString(R.string.contract_approval_record_str));
                    }
                } else {
                    App.stashObject("CONTRACT_APPROVAL_RECORD_DATA", record.reviews);
                    GeneralFragmentActivity.startAction(this, ContractApprHistFragment.class, getString(R.string.contract_approval_record_str));
                }
                break;
            case R.id.bottom_retract:
                revokeRecord();
                break;
            case R.id.contract_layout:
                // The arrow shown in bindRecord uses the same contractId test, so the row opens a
                // contract only when one is linked.
                if (record != null && !TextUtils.isEmpty(record.contractId)) {
                    ContractDetailActivity.startAction(this, record.contractId, record.type, 2);
                }
                break;
        }
    }

    /**
     * New-style records go to ContractApprovalActivity and older ones to ContractEditActivity;
     * both get the record id, the literal 3, agree or reject, and approvalComment.
     */
    private void openApproval(boolean isAgree) {
        if (record.newPayRecord) {
            ContractApprovalActivity.startAction(RecordDetailActivity.this, recordId, 3, isAgree, approvalComment);
        } else {
            ContractEditActivity.startAction(RecordDetailActivity.this, recordId, 3, isAgree, record.newPayRecord, approvalComment);
        }
    }

    /**
     * Called after every successful load; ends with updateBottomButtons and, for new-style
     * records, loadApproval, whose async reply can show more buttons later.
     */
    private void bindRecord() {

        if (record == null) {
            return;
        }

        // From here on the server's type wins over the intent extra, so loadRecordType, later
        // edits, the title and the item labels set in initViews use it.
        if (type != record.type) {
            type = record.type;
            setTitle(getString(type == 1 ? R.string.create_payment_detail_title : R.string.create_receive_detail_title));
            amountItem.setTvTitle(ContractUtils.getAmountName(this, type));
            payTypeItem.setTvTitle(ContractUtils.getWayName(this, type));
            payDateItem.setTvTitle(ContractUtils.getTimeName(this, type));
            payerItem.setTvTitle(ContractUtils.getGatheringName(this, type));
        }

        // The amount arrives as a string and is parsed to a double before formatting.
        amountItem.setContent(ContractUtils.formatAmount(com.pelvara.lib.sdk.utils.StringUtils.toDouble(record.amount)));
        payTypeItem.setContent(record.payType);
        // payDate is turned into its string form before being formatted.
        payDateItem.setContent(DateUtils.formatDate(String.valueOf(record.payDate)));
        payerItem.setContent(record.payPsnInfo != null ? record.payPsnInfo.fullname : "");
        contractNote.setText(TextUtils.isEmpty(record.remark) ? getString(R.string.task_no_data) : record.remark);

        // When createdByIdInfo is null the name, avatar and click listener keep whatever an
        // earlier bind set.
        if (record.createdByIdInfo != null) {
            username.setText(record.createdByIdInfo.fullname == null ? "" : record.createdByIdInfo.fullname);
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserContactDetailActivity.runActivity(RecordDetailActivity.this, String.valueOf(record.createdById));
                }
            });
            if (!TextUtils.isEmpty(record.createdByIdInfo.avatar)) {
                photoView.setImageURI(ImageUtil.buildUrl(record.createdByIdInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
            } else {
                photoView.setImageURI("");
            }
        }
        date.setText(ContractUtils.formatDate(record.createdAt));

        tv_content11.setText(record.getContractNameAndPro());
        // The arrow appears only when the record has a linked contract, matching the
        // contract_layout click test.
        findViewById(R.id.img_arrow).setVisibility(!TextUtils.isEmpty(record.contractId) ? View.VISIBLE : View.GONE);
        if (record.contractSpec != null && !TextUtils.isEmpty(record.contractSpec.contractId)) {
            // Shows the period number followed by "期" and the execute date, only when the spec
            // carries a contract id.
            tvType.setText(record.contractSpec.order + "期  " + ContractUtils.formatDate(record.contractSpec.executeDate));
        } else {
            tvType.setText("");
        }

        // 文件附件
        if (record.newAttachments != null && record.newAttachments.size() > 0) {
            // File attachments go to the shared container and must be refreshed after they are
            // set.
            paymentFileLayout.setVisibility(View.VISIBLE);
            attachmentContainer.setAttachments(record.newAttachments);
            attachmentContainer.refresh();
        } else {
            paymentFileLayout.setVisibility(View.GONE);
        }

        // 图片附件
        if (record.attachments != null && record.attachments.size() > 0) {
            // Image attachments go to the image view, which initViews put in view-only mode.
            recordPicContainer.setImageUrls(record.attachments);
            picLayout.setVisibility(View.VISIBLE);
        } else {
            picLayout.setVisibility(View.GONE);
        }

        // Status text and colour both come from ContractUtils for the same status code.
        approvalRecord.setContent(ContractUtils.getStatusText(record.status));
        approvalRecord.setContentTextColor(ContractUtils.getStatusColor(record.status));
        // Reset to editable on every bind, then turned off in submit mode; loadApproval sets it
        // again when its reply arrives.
        approvalRecord.setEditable(true);

        if (detailType == 1) {
            approvalRecord.setEditable(false);
        }

        updateBottomButtons();
        if (record.newPayRecord) {
            loadApproval();
        }
    }

    /**
     * Resets every button, shows the bar, then picks buttons by submit mode and status. A
     * new-style record in status 2 keeps a visible bar with no buttons here; loadApproval decides
     * which appear.
     */
    private void updateBottomButtons() {
        hideAllBottomButtons();
        setBottomVisible(View.VISIBLE);

        // 待提交
        if (detailType == 1) {
            bottomDelete.setVisibility(View.VISIBLE);
        }
        // 草稿
        else if (record.status == 1 ||
                record.status == 5) {
            // In status 1 or 5 only the record's creator gets edit and delete; anyone else sees no
            // bar.
            if (Account.getInstance().isCurrentUserId(String.valueOf(record.createdById))) {
                bottomEdit.setVisibility(View.VISIBLE);
                bottomDelete.setVisibility(View.VISIBLE);
            } else {
                setBottomVisible(View.GONE);
            }
        }
        // 审批中
        else if (record.status == 2) {
            if (!record.newPayRecord) {
                // Older records use permission flags; flag two is checked first, so a permission
                // with both flags shows only retract.
                if (ContractUtils.hasFlagTwo(record.permission)) {
                    bottomRetract.setVisibility(View.VISIBLE);
                } else if (ContractUtils.hasFlagThree(record.permission)) {
                    bottomReject.setVisibility(View.VISIBLE);
                    bottomApproval.setVisibility(View.VISIBLE);
                } else {
                    setBottomVisible(View.GONE);
                }
            }
        }
        // 审批通过
        else if (record.status == 3) {
            // In status 3 only users in the contract type's admin list may abolish; anyone else
            // sees no bar.
            List<String> typeAdmin = record.contractTypeInfo.getTypeAdmin();
            if (typeAdmin != null && Account.getInstance().isCurrentUserId(typeAdmin)) {
                bottomAbolish.setVisibility(View.VISIBLE);
            } else {
                setBottomVisible(View.GONE);
            }
        } else {
            // Any other status hides the buttons and the bar.
            hideAllBottomButtons();
        }
    }

    private void loadApproval() {
        // Fetches the approval process for this record id; tagged with the activity like the other
        // tagged requests.
        PelvaraRestClient.getRequest("api/custom_process/get_process/" + record.id + "/1")
                .setTag(this)
                .enqueue(new WbgResponseCallback<WbgResponse<ApprovalModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<ApprovalModel> response) {
                        // The approval row stays editable only when a process with review nodes
                        // came back.
                        approvalRecord.setEditable(true);

                        approval = response.data;

                        if (approval == null || approval.getAllReviewNodes() == null) {
                            approvalRecord.setEditable(false);
                        }

                        // Buttons are added only in status 2; for other statuses the reply just
                        // stores the approval and sets the row state.
                        if (record.status == 2) {

                            if(approval != null && approval.getUsingProcess() != null){
                                approvalComment = approval.getUsingProcess().isApprovalComment();
                            }

                            // Stays false when there is no approval or no approver list.
                            boolean isAllow = false;
                            List<ApprovalPeopleModel> approvers = approval != null ? approval.getApprover() : null;
                            Map<String, List<String>> mrMap = approval != null ? approval.getMrMap() : null;
                            if (approvers != null) {
                                for (int i = 0; i < approvers.size(); i++) {
                                    ApprovalPeopleModel approver = approvers.get(i);
                                    // For approvers of type 6 or 15 the result is OR-ed with
                                    // the ids listed under that approver in the map;
                                    // other approvers can only set it to true.
                                    if (approver.getType() == 6 ||
                                            approver.getType() == 15) {
                                        List<String> ids = mrMap.get(approver.getId());
                                        isAllow = isAllow || Account.getInstance().isCurrentUserId(ids);
                                    } else if (Account.getInstance().isApprovalUserId(approver.getAssigneeInfo().id)) {
                                        isAllow = true;
                                    }
                                }
                            }

                            // Approver rights win over authorship: a creator who is also an
                            // approver sees reject and approve, not retract.
                            if (isAllow) {
                                setBottomVisible(View.VISIBLE);
                                bottomReject.setVisibility(View.VISIBLE);
                                bottomApproval.setVisibility(View.VISIBLE);
                            } else if (Account.getInstance().isCurrentUserId(String.valueOf(record.createdById))) {
                                setBottomVisible(View.VISIBLE);
                                bottomRetract.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    @Override
                    public void onError(String errorCode, String error) {
                        // On failure the row cannot be opened and the error text is shown as a
                        // toast.
                        approvalRecord.setEditable(false);
                        Toast.makeText(RecordDetailActivity.this, error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Hides every action button and the bar with its separator.
     */
    private void hideAllBottomButtons() {
        bottomDelete.setVisibility(View.GONE);
        bottomEdit.setVisibility(View.GONE);
        bottomRetract.setVisibility(View.GONE);
        bottomReject.setVisibility(View.GONE);
        bottomApproval.setVisibility(View.GONE);
        bottomAbolish.setVisibility(View.GONE);
        setBottomVisible(View.GONE);
    }

    /**
     * The separator line and the bottom bar always share the same visibility.
     */
    private void setBottomVisible(int visible) {
        commentLayoutLine.setVisibility(visible);
        layoutBottom.setVisibility(visible);
    }


    /**
     * EventBus calls this on the main thread by its method name. Types 7 and 8 reload the record,
     * 10 and 12 close the screen, and other types are ignored.
     */
    public void onEventMainThread(OnContractEvent event) {
        if (event == null) return;
        if (event.type == 7
                || event.type == 8) {
            loadRecord();
        } else if (event.type == 10) {
            finish();
        } else if (event.type == 12) {
            finish();
        }
    }

    private void loadRecord() {
        // The dialog shown here is dismissed in onFinish, after success or error.
        showDialog();

        ContractsNetController.getPayRecord(recordId, new IResponseData<RecordModel>() {
            @Override
            public void onSuccess(RecordModel data) {
                // The server's model replaces the local one, including any ContractSpec taken from
                // the intent.
                record = data;
                bindRecord();

                // 从网络获取数据，补全特有字段信息数据后，先绘制字段界面，然后用detail接口的value属性更新字段值
                if (firstLoad) {
                    // Cleared before the config requests start, so a reload that succeeds
                    // meanwhile only rebuilds the custom fields.
                    firstLoad = false;
                    // Without a spec type the config id is unknown; loadRecordType fetches it and
                    // then calls loadFieldConfig itself.
                    if (record.specTypeInfo == null) {
                        loadRecordType();
                    } else {
                        loadFieldConfig();
                    }
                }
                // 当更新数据时，除了更新默认字段值，自定义字段也更新
                else {
                    showCustomFields();
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                super.onError(errorCode, errorMessage);
                // Either of these two error codes closes the screen; other errors get only the
                // superclass handling.
                if (TextUtils.equals(errorCode, "10010")) {
                    finish();
                } else if (TextUtils.equals(errorCode, "10015")) {
                    finish();
                }
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    /**
     * Fetches the field configuration for the record's spec type, attaches the default items it
     * lists, then renders the custom fields; it shows its own dialog and dismisses it on success
     * or error.
     */
    private void loadFieldConfig() {
        showDialog();
        PelvaraRestClient.getRequest("api/project/spec/type/" + record.specTypeInfo.getId())
                .enqueue(new WbgResponseCallback<WbgResponse<ContractFieldModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<ContractFieldModel> response) {
                        dismissDialog();
                        if (response.data != null) {
                            addDefaultFields(response.data.getDefaultFields());
                            showCustomFields();
                        }
                    }

                    @Override
                    public void onError(String errorCode, String error) {
                        super.onError(errorCode, error);
                        dismissDialog();
                    }
                });
    }

    /**
     * 记录缺少specTypeInfo时，按收付款类型和合同类型获取其id和名称
     */
    private void loadRecordType() {
        // Uses type after bindRecord has set it from the server, plus the contract type id; the
        // reply becomes record.specTypeInfo.
        PelvaraRestClient.getRequest("api/project/spec/type/payAndReceive/" + type + "/" + record.contractTypeInfo.getId())
                .setTag(this)
                .enqueue(new WbgResponseCallback<WbgResponse<RecordTypeModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<RecordTypeModel> response) {
                        record.specTypeInfo = new ContractTypeModel(response.data.getSpecTypeId(), response.data.getSpecTypeName());
                        loadFieldConfig();
                    }
                });
    }

    /**
     * Items are added in the order the configuration lists them, so for "signDate" then "amount"
     * the date row comes first. "remark" and unknown names add nothing; the remark is always shown
     * in contractNote.
     */
    private void addDefaultFields(List<ContractFieldModel.DefaultFieldsBean> fields) {
        if (CollectionUtils.isNullOrEmptyList(fields)) {
            return;
        }

        for (int i = 0; i < fields.size(); i++) {
            ContractFieldModel.DefaultFieldsBean field = fields.get(i);
            String fieldName = field.getName();
            switch (fieldName) {
                case "amount":
                    addDefaultItem(amountItem, i);
                    break;
                case "supplierType":
                    addDefaultItem(payTypeItem, i);
                    break;
                case "signDate":
                    addDefaultItem(payDateItem, i);
                    break;
                case "customSigner":
                    addDefaultItem(payerItem, i);
                    break;
                case "remark":
                    break;
            }

        }

    }

    /**
     * Adds the item once; a repeated name in the configuration is skipped because the item is
     * already a child.
     */
    private void addDefaultItem(GeneralSingleItemView itemView, int i) {
        if (isViewGroupContain(itemView))
            return;
        llDefaultLayout.addView(itemView);
    }

    /**
     * Compares each child of llDefaultLayout with the given view using equals; an empty layout
     * returns false at once.
     */
    public boolean isViewGroupContain(GeneralSingleItemView childView) {
        if (llDefaultLayout.getChildCount() == 0) {
            return false;
        }
        for (int i = 0; i < llDefaultLayout.getChildCount(); i++) {
            View view = llDefaultLayout.getChildAt(i);
            if (view.equals(childView)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears llCustomerLayout first, so repeated calls after reloads do not duplicate rows. Unlike
     * the default items, these rows wrap their content height.
     */
    private void showCustomFields() {
        GeneralSingleItemView itemView;
        LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        itemLayoutParams.topMargin = 2;
        llCustomerLayout.removeAllViews();
        if (!CollectionUtils.isNullOrEmptyList(record.customFields)) {
            llCustomerLayout.setVisibility(View.VISIBLE);
            for (ContractFieldModel.CustomFieldsBean field : record.customFields) {
                itemView = new GeneralSingleItemView(this);
                itemView.setTvContentMaxLine();
                itemView.setLayoutParams(itemLayoutParams);
                setupSingleItem(itemView, field.fieldName);
                // Types 1 to 5 pick the matching value field; any other type still adds a row with
                // its title but no content.
                switch (field.getType()) {
                    case 1: // 文本
                        itemView.setContent(field.valueStr);
                        break;
                    case 2: // 数字
                        itemView.setContent(field.valueDou);
                        break;
                    case 3: // 日期
                        String date = "";
                        // A date that fails to format is shown as an empty string.
                        try {
                            date = DateUtils.formatDate(field.valueDate);
                        } catch (Exception e) {
                        }
                        itemView.setContent(date);
                        break;
                    case 4: // 单选菜单
                        itemView.setContent(field.valueSingle);
                        break;
                    case 5: // 多选菜单
                        itemView.setContent(joinNames(field.valueList));
                        break;
                }
                llCustomerLayout.addView(itemView);
            }
        } else {
            llCustomerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Joins with "、" and drops the trailing one: ["A","B"] gives "A、B、", then "A、B"; ["A"] gives
     * "A". A null or empty list gives "".
     */
    private String joinNames(List<String> names) {
        if (!ArrayUtils.isNotEmpty(names)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            sb.append(name).append('、');
        }
        if (sb.length() > 1 && sb.charAt(sb.length() - 1) == '、') {
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

    private void deleteRecord() {
        showDialog();
        // On success posts an edit event with the record id, then closes; the dialog is dismissed
        // in onFinish either way.
        ContractsNetController.deletePayRecord(record.id, new IResponseData<Object>() {
            @Override
            public void onSuccess(Object data) {
                showToast("删除成功");
                EventBus.getDefault().post(OnContractEvent.ofEdit(record.id));
                finish();
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    private void revokeRecord() {
        showDialog();
        // On success reloads this record so status and buttons refresh, then posts an open event
        // for other listeners.
        ContractsNetController.retractPayRecord(record.id, new IResponseData<RecordModel>() {
            @Override
            public void onSuccess(RecordModel data) {
                showToast("已撤回");
                loadRecord();
                EventBus.getDefault().post(OnContractEvent.ofOpen());
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only submit mode inflates the menu; its create item is retitled "提交", stripped of its
        // icon and made visible.
        if (detailType == 1) {
            getMenuInflater().inflate(R.menu.menu_contract, menu);
            menu.findItem(R.id.action_create).setTitle("提交");
            menu.findItem(R.id.action_create).setIcon(null);
            menu.findItem(R.id.action_create).setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A fast repeat selection is consumed without acting; otherwise submit runs and the
        // selection then goes to the superclass.
        if (!StringUtils.isNotFastClick()) {
            return true;
        }
        submit();
        return super.onOptionsItemSelected(item);
    }

    private void submit() {
        showDialog();
        // New-style records use the highSubmit endpoint and older ones the plain submit endpoint,
        // both with the record id.
        PelvaraRestClient.postRequest((record.newPayRecord ? "api/project/contract/funds/highSubmit/" : "api/project/contract/funds/submit/") + record.id)
                .setTag(this)
                .enqueue(new WbgResponseCallback<WbgResponse<RecordModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<RecordModel> response) {
                        dismissDialog();
                        showToast("创建成功");
                        // Posts a refresh event before closing so lists showing this record can
                        // update.
                        EventBus.getDefault().post(OnContractEvent.ofRefresh());
                        finish();
                    }

                    @Override
                    public void onError(String errorCode, String error) {
                        dismissDialog();
                        showToast(error);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so no events reach the activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}
