/*
 * Shows one invoice that belongs to a project contract, and lets the current user act on it
 * according to its status and their role. onCreate reads the invoice id from the launching intent,
 * either from normal extras or from a deep-link "id" extra. loadInvoice then fetches the
 * InvoiceModel, bindInvoiceData fills the views and recomputes the bottom action bar, and
 * addCustomFields builds one row per custom field. For invoices flagged newInvoice,
 * loadApprovalProcess sends a second request that may show approve, reject or retract buttons
 * after updateBottomButtons has hidden the bar. Delete, retract and submit call the server and
 * post an OnContractEvent on EventBus, and events received here reload the invoice or close the
 * screen.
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
import android.view.ViewGroup;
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
import com.pelvara.app.oa.projects.contract.model.InvoiceModel;
import com.pelvara.app.oa.projects.contract.model.RecordModel;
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

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

public class InvoiceDetailActivity extends ContractBaseActivity {

    @BindView(R.id.invoice_amount)
    GeneralSingleItemView invoiceAmount;

    @BindView(R.id.invoice_type)
    GeneralSingleItemView invoiceType;

    @BindView(R.id.invoice_date)
    GeneralSingleItemView invoiceDate;

    @BindView(R.id.contract_note)
    TextView contractNote;

    @BindView(R.id.payment_file_layout)
    LinearLayout paymentFileLayout;

    @BindView(R.id.payment_file_container)
    LinearLayout paymentFileContainer;

    @BindView(R.id.pic_layout)
    LinearLayout picLayout;

    @BindView(R.id.record_pic_container)
    ContractImageView recordPicContainer;

    @BindView(R.id.approval_record)
    GeneralSingleItemView approvalRecord;

    @BindView(R.id.username)
    TextView username;

    @BindView(R.id.date)
    TextView date;

    @BindView(R.id.bottom_delete)
    TextView bottomDelete;

    @BindView(R.id.bottom_reject)
    TextView bottomReject;

    @BindView(R.id.bottom_approval)
    TextView bottomApproval;

    @BindView(R.id.bottom_abolish)
    TextView bottomAbolish;

    @BindView(R.id.bottom_edit)
    TextView bottomEdit;

    @BindView(R.id.bottom_retract)
    View bottomRetract;

    @BindView(R.id.bottom_bar)
    RelativeLayout layoutBottom;

    @BindView(R.id.photoView)
    AvatarView photoView;
    @BindView(R.id.contract_layout)
    RelativeLayout contractLayout;
    @BindView(R.id.tv_type)
    TextView tvType;
    @BindView(R.id.tv_content11)
    TextView tv_content11;
    @BindView(R.id.llCustomerLayout)
    LinearLayout llCustomerLayout;
    @BindView(R.id.comment_layout_line)
    View commentLayoutLine;

    /**
     * Side of the contract: 1 selects the "in" title and labels, and any other value selects the
     * "out" ones. It starts from the "type" extra and is overwritten by invoice.type once the
     * invoice loads.
     */
    private int contractType;
    /**
     * Created empty so onCreate can store the requested id before any data arrives. loadInvoice
     * replaces it with the server's object, so every handler must read this field again rather
     * than keep an older reference.
     */
    private InvoiceModel invoice = new InvoiceModel();
    /**
     * Approval process set by loadApprovalProcess, which only runs for newInvoice invoices. It
     * stays null until that request succeeds, and the approval-record click passes it on as it is.
     */
    private ApprovalModel approval;
    /**
     * Taken from the approval's using process and forwarded by goApproval to the approve and
     * reject screens. It stays false unless loadApprovalProcess found a using process while the
     * status was 2.
     */
    private boolean approvalComment;
    //详情类型，为 1 时显示提交菜单
    protected int detailType = 2;
    /**
     * Shows the newAttachments list. setupViews builds a new one each time it runs.
     */
    protected AttachmentContainer attachmentContainer;
    /**
     * Time in milliseconds of the last click that onViewClicked accepted; it drives that method's
     * one-second debounce.
     */
    long lastClickTime = 0;

    private boolean needLoad = true;

    /**
     * Sends no "type" extra, so contractType starts at 0 and the "out" title is chosen.
     */
    public static void startAction(Context context, String invoiceId) {
        Intent intent = new Intent(context, InvoiceDetailActivity.class);
        intent.putExtra("INVOICE_ID", invoiceId);
        context.startActivity(intent);
    }

    public static void startAction(Context context, String invoiceId, int type) {
        Intent intent = new Intent(context, InvoiceDetailActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("INVOICE_ID", invoiceId);
        context.startActivity(intent);
    }

    /**
     * Same as startAction with a type, plus _intent_detail_type 1. That value turns on the submit
     * menu item, limits the bottom bar to delete and makes the approval-record row non-editable.
     */
    public static void submitInvoice(Context context, String invoiceId, int type) {
        Intent intent = new Intent(context, InvoiceDetailActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("INVOICE_ID", invoiceId);
        intent.putExtra("_intent_detail_type", 1);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invoice_detail_activity);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initToolbar();
        // Deep-link launches carry only the id under "id"; detailType and contractType then keep
        // their defaults of 2 and 0.
        if (!isDeepLink()) {
            detailType = getIntent().getIntExtra("_intent_detail_type", 2);
            contractType = getIntent().getIntExtra("type", 0);
            invoice.id = getIntent().getStringExtra("INVOICE_ID");
        }
        // The title is set only here, from the intent's type. bindInvoiceData later updates
        // contractType but does not call setTitle again.
        setTitle(getString(contractType == 1 ? R.string.create_invoice_detail_title_in : R.string.create_invoice_detail_title_out));
        // Until the invoice loads, the labels follow the intent's contractType.
        setupViews();
        loadInvoice();
        // A one-way POST with an empty JSON body for the requested id. It passes a plain
        // WbgResponseCallback, so this screen does not use the result.
        PelvaraRestClient.postRequest(String.format("api/project/contract/%s/%s/markNotice",
                2, invoice.id)).setJsonBody("{}").enqueue(new WbgResponseCallback());
    }

    /**
     * Reads is_deep_link_flag. When the flag is true it also stores the "id" extra into
     * invoice.id, and onCreate relies on that side effect.
     */
    private boolean isDeepLink() {
        boolean isDeepLink = getIntent().getBooleanExtra("is_deep_link_flag", false);
        if (isDeepLink) {
            invoice.id = getIntent().getStringExtra("id");
        }
        return isDeepLink;
    }

    private void setupViews() {
        // The label text depends on contractType, which is why bindInvoiceData calls setupViews
        // again after taking the loaded invoice's type.
        setupSingleItem(invoiceAmount, ContractUtils.getAmountLabel(this, contractType, 4));
        setupSingleItem(invoiceType, ContractUtils.getInvoiceLabel(this, contractType, 4));
        setupSingleItem(invoiceDate, ContractUtils.getDateLabel(this, contractType, 4));
        setupSingleItem(approvalRecord, getString(R.string.approval_status_title));
        bindClickListener(approvalRecord);
        bindClickListener(bottomDelete);
        bindClickListener(bottomReject);
        bindClickListener(bottomAbolish);
        bindClickListener(bottomEdit);
        bindClickListener(bottomApproval);
        bindClickListener(bottomRetract);
        bindClickListener(contractLayout);
        // Clearing paymentFileContainer before adding the new container's layout keeps a single
        // attachment list on screen when setupViews runs a second time.
        attachmentContainer = new AttachmentContainer(this, false);
        paymentFileContainer.removeAllViews();
        paymentFileContainer.addView(attachmentContainer.getLayout());
        recordPicContainer.setAddMode(false);
    }

    @Override
    protected void onViewClicked(View v) {
        // A click within 1000 ms of the last accepted one is dropped without updating
        // lastClickTime. For example, after a click accepted at t=0, a click at 600 ms is ignored
        // and one at 1200 ms is handled.
        if (System.currentTimeMillis() - lastClickTime < 1000) return;
        lastClickTime = System.currentTimeMillis();

        switch (v.getId()) {
            case R.id.bottom_delete:
                new MaterialDialog.Builder(this)
                        .content("确认删除吗?")
                        .positiveText(getString(R.string.delete))
                        .negativeText(getString(R.string.cancel))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog materialDialog,
                                                @NonNull DialogAction dialogAction) {
                                deleteInvoice();
                            }
                        }).build().show();
                break;
            case R.id.bottom_edit:
                InvoiceCreateActivity.editInvoice(this, contractType, invoice);
                break;
            case R.id.bottom_reject:
                goApproval(false);
                break;
            case R.id.bottom_approval:
                goApproval(true);
                break;
            case R.id.bottom_abolish:
                // The 7 and the two strings go to ContractEditActivity unchanged; that screen
                // collects the reason.
                ContractEditActivity.disusedRecordOrInvoice(this, invoice.id, 7, true, "作废发票", "请输入作废原因");
                break;
            case R.id.approval_record:
                // Both branches stash their data under the same key before opening a history
                // screen. New-style invoices pass the approval model, and only outside detailType
                // 1; older ones pass invoice.reviews.
                if (invoice.newInvoice) {
                    if(detailType != 1) {
                        App.stashObject("CONTRACT_APPROVAL_RECORD_DATA", approval);
                        GeneralFragmentActivity.startAction(this, ContractHighApprHistFragment.class,
                                getString(R.string.contract_approval_record_str));
                    }
                } else {
                    App.stashObject("CONTRACT_APPROVAL_RECORD_DATA", invoice.reviews);
                    GeneralFragmentActivity.startAction(this, ContractApprHistFragment.class,
                            getString(R.string.contract_approval_record_str));
                }
                break;
            case R.id.bottom_retract:
                retractInvoice();
                break;
            case R.id.contract_layout:
                // Opens the linked contract only when the invoice has a contractId, which matches
                // bindInvoiceData hiding the arrow in the other case.
                if (invoice != null && !TextUtils.isEmpty(invoice.contractId)) {
                    ContractDetailActivity.startAction(this, invoice.contractId, invoice.type, 2);
                }
                break;
        }
    }

    /**
     * isApproval chooses approve (true) or reject (false). newInvoice invoices go to
     * ContractApprovalActivity and others to ContractEditActivity, both with 4 and the
     * approvalComment value loaded earlier.
     */
    private void goApproval(boolean isApproval) {
        if (invoice.newInvoice) {
            ContractApprovalActivity.startAction(this, invoice.id, 4, isApproval, approvalComment);
        } else {
            ContractEditActivity.startAction(this, invoice.id, 4, isApproval, invoice.newInvoice, approvalComment);
        }
    }

    /**
     * Runs after each successful load, and the order of steps matters. contractType is taken from
     * the invoice before setupViews rebuilds the labels. updateBottomButtons runs before
     * loadApprovalProcess, so the asynchronous approval result can add buttons on top of the state
     * set here.
     */
    private void bindInvoiceData() {
        if (invoice == null) {
            return;
        }
        if (contractType != invoice.type) {
            contractType = invoice.type;
        }
        setupViews();
        invoiceAmount.setContent(ContractUtils.formatAmount(com.pelvara.lib.sdk.utils.StringUtils.toDouble(invoice.amount)));
        invoiceType.setContent(invoice.invoiceType);
        invoiceDate.setContent(DateUtils.formatDate(String.valueOf(invoice.invoiceDate)));
        contractNote.setText(TextUtils.isEmpty(invoice.remark) ? getString(R.string.task_no_data) : invoice.remark);
        if (!TextUtils.isEmpty(invoice.contractId)) {
            findViewById(R.id.img_arrow).setVisibility(View.VISIBLE);
            tv_content11.setText(invoice.getContractNameAndPro());
            tvType.setText(getString(invoice.type == 2 ? R.string.contract_receive_invoice :
                    R.string.contract_payment_invoice1));
        } else {
            findViewById(R.id.img_arrow).setVisibility(View.GONE);
        }
        // When there is no creator info, the name and avatar keep their previous content and no
        // avatar click listener is set.
        if (invoice.createdByIdInfo != null) {
            username.setText(invoice.createdByIdInfo.fullname == null ? "" : invoice.createdByIdInfo.fullname);
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserContactDetailActivity.runActivity(InvoiceDetailActivity.this,
                            String.valueOf(invoice.createdById));
                }
            });
            if (!TextUtils.isEmpty(invoice.createdByIdInfo.avatar)) {
                photoView.setImageURI(ImageUtil.buildUrl(invoice.createdByIdInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
            } else {
                photoView.setImageURI("");
            }
        }
        date.setText(ContractUtils.formatDate(invoice.createdAt));
        // Files in newAttachments go to the attachment list and those in attachments go to the
        // image grid. Each section is hidden when its list is null or empty.
        if (invoice.newAttachments != null && invoice.newAttachments.size() > 0) {
            paymentFileLayout.setVisibility(View.VISIBLE);
            attachmentContainer.setAttachments(invoice.newAttachments);
            attachmentContainer.refresh();
        } else {
            paymentFileLayout.setVisibility(View.GONE);
        }
        if (invoice.attachments != null && invoice.attachments.size() > 0) {
            recordPicContainer.setImageUrls(invoice.attachments);
            picLayout.setVisibility(View.VISIBLE);
        } else {
            picLayout.setVisibility(View.GONE);
        }

        approvalRecord.setContent(ContractUtils.getStatusText(invoice.status));
        approvalRecord.setContentTextColor(ContractUtils.getStatusColor(invoice.status));
        // The record row is clickable except in detailType 1. loadApprovalProcess may turn it off
        // again if no review nodes come back.
        approvalRecord.setEditable(true);
        if (detailType == 1) {
            approvalRecord.setEditable(false);
        }
        updateBottomButtons();

        if (invoice.newInvoice) {
            loadApprovalProcess();
        }
    }

    /**
     * Starts with everything hidden, re-shows the bar, then picks the buttons. detailType 1 shows
     * only delete, and status 1 or 5 lets the creator edit and delete. Status 2 on older invoices
     * shows retract when hasFlagTwo holds for permission, or else reject and approve when
     * hasFlagThree holds. Status 3 shows abolish to users in the contract type's admin list, and
     * every other case leaves the bar hidden.
     */
    private void updateBottomButtons() {
        hideBottomButtons();
        setBottomVisibility(View.VISIBLE);
        //detailType 为 1 时只显示删除
        if (detailType == 1) {
            bottomDelete.setVisibility(View.VISIBLE);
        } else {
            if (invoice.status == 1 ||
                    invoice.status == 5) {
                if (Account.getInstance().isCurrentUserId(String.valueOf(invoice.createdById))) {//创建人可编辑、删除
                    bottomEdit.setVisibility(View.VISIBLE);
                    bottomDelete.setVisibility(View.VISIBLE);
                } else {
                    setBottomVisibility(View.GONE);
                }
            } else if (invoice.status == 2) {
                if (!invoice.newInvoice) {
                    if (ContractUtils.hasFlagTwo(invoice.permission)) {
                        bottomRetract.setVisibility(View.VISIBLE);
                    } else if (ContractUtils.hasFlagThree(invoice.permission)) {
                        bottomReject.setVisibility(View.VISIBLE);
                        bottomApproval.setVisibility(View.VISIBLE);
                    } else {
                        setBottomVisibility(View.GONE);
                    }
                } else {
                    // For newInvoice at status 2 the bar stays hidden here, and
                    // loadApprovalProcess decides the buttons instead.
                    setBottomVisibility(View.GONE);
                }
            } else if (invoice.status == 3) {//类型管理员可作废
                List<String> admin = invoice.contractTypeInfo.getTypeAdmin();
                if (admin != null && Account.getInstance().isCurrentUserId(admin)) {
                    bottomAbolish.setVisibility(View.VISIBLE);
                } else {
                    setBottomVisibility(View.GONE);
                }
            } else {
                hideBottomButtons();
            }
        }
    }

    /**
     * Fetches the approval process for invoice.id. At status 2 it shows reject and approve when
     * the current user matches an approver, or else retract when the current user created the
     * invoice.
     */
    private void loadApprovalProcess() {
        PelvaraRestClient.getRequest("api/custom_process/get_process/" + invoice.id + "/2")
                .setTag(this).enqueue(new WbgResponseCallback<WbgResponse<ApprovalModel>>() {
            @Override
            public void onSuccess(WbgResponse<ApprovalModel> response) {
                approvalRecord.setEditable(true);
                approval = response.data;
                // A missing model, or missing review nodes, disables the record row.
                if (approval == null || approval.getAllReviewNodes() == null) {
                    approvalRecord.setEditable(false);
                }
                if (invoice.status == 2 && approval != null) {
                    if (approval != null && approval.getUsingProcess() != null) {
                        approvalComment = approval.getUsingProcess().isApprovalComment();
                    }
                    List<ApprovalPeopleModel> approvers = approval.getApprover();
                    boolean isHasApprovalPermission = false;
                    Map<String, List<String>> mrMap = approval.getMrMap();
                    if (approvers != null) {
                        for (int i = 0; i < approvers.size(); i++) {
                            ApprovalPeopleModel pm = approvers.get(i);
                            // Approvers of type 6 or 15 are looked up in mrMap by approver id to
                            // get a list of user ids, and the others are matched by their
                            // assignee's id through isApprovalUserId. One match is enough: an
                            // approver of type 6 with id "g1", where mrMap maps "g1" to a list
                            // holding the current user, grants permission.
                            if (pm.getType() == 6 || pm.getType() == 15) {
                                List<String> multipeUserId = mrMap.get(pm.getId());
                                if (Account.getInstance().isCurrentUserId(multipeUserId)) {
                                    isHasApprovalPermission = true;
                                }
                            } else {
                                if (Account.getInstance().isApprovalUserId(pm.getAssigneeInfo().id)) {
                                    isHasApprovalPermission = true;
                                }
                            }
                        }
                    }
                    if (isHasApprovalPermission) {
                        setBottomVisibility(View.VISIBLE);
                        bottomReject.setVisibility(View.VISIBLE);
                        bottomApproval.setVisibility(View.VISIBLE);
                    } else if (Account.getInstance().isCurrentUserId(String.valueOf(invoice.createdById))) {//创建人可撤回
                        setBottomVisibility(View.VISIBLE);
                        bottomRetract.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(String error, String message) {
                // On failure the record row is disabled and the server message is shown. The
                // bottom bar keeps whatever updateBottomButtons set.
                approvalRecord.setEditable(false);
                Toast.makeText(InvoiceDetailActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void hideBottomButtons() {
        bottomDelete.setVisibility(View.GONE);
        bottomEdit.setVisibility(View.GONE);
        bottomRetract.setVisibility(View.GONE);
        bottomReject.setVisibility(View.GONE);
        bottomApproval.setVisibility(View.GONE);
        bottomAbolish.setVisibility(View.GONE);
        setBottomVisibility(View.GONE);
    }

    /**
     * The divider line above the bar always follows the bar's visibility.
     */
    private void setBottomVisibility(int visibility) {
        commentLayoutLine.setVisibility(visibility);
        layoutBottom.setVisibility(visibility);
    }

    /**
     * greenrobot EventBus calls this on the main thread for each posted OnContractEvent, using the
     * registration made in onCreate. Types 21 and 15 reload the invoice, 17 and 12 close the
     * screen, and other types are ignored.
     */
    public void onEventMainThread(OnContractEvent event) {
        if (event == null) return;
        if (event.type == 21 || event.type == 15) {
            loadInvoice();
        } else if (event.type == 17 || event.type == 12) {
            finish();
        }
    }

    /**
     * onFinish dismisses the progress dialog after both success and error. On success the invoice
     * is replaced, bound to the views, and its custom fields are rebuilt; error code "10019"
     * closes the screen.
     */
    private void loadInvoice() {
        showDialog();
        ContractsNetController.getInvoice(invoice.id, new IResponseData<InvoiceModel>() {

            @Override
            public void onSuccess(InvoiceModel data) {
                invoice = data;
                bindInvoiceData();
                addCustomFields();
            }

            @Override
            public void onError(String error, String message) {
                super.onError(error, message);
                if (TextUtils.equals(error, "10019")) {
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
     * Rebuilds the custom-field rows from invoice.customFields. Clearing first stops rows from
     * doubling when an event reloads the invoice, and every row shares one LayoutParams with a
     * 2-pixel top margin.
     */
    final void addCustomFields() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = 2;
        llCustomerLayout.removeAllViews();
        if (!CollectionUtils.isNullOrEmptyList(invoice.customFields)) {
            llCustomerLayout.setVisibility(View.VISIBLE);
            for (ContractFieldModel.CustomFieldsBean field : invoice.customFields) {
                GeneralSingleItemView item = new GeneralSingleItemView(this);
                item.setTvContentMaxLine();
                item.setLayoutParams(layoutParams);
                setupSingleItem(item, field.fieldName);
                // The field type picks the value: 1 is valueStr, 2 valueDou, 3 valueDate
                // formatted, 4 valueSingle and 5 valueList joined. Any other type gets a labelled
                // row with no content set.
                switch (field.getType()) {
                    case 1:
                        item.setContent(field.valueStr);
                        break;
                    case 2:
                        item.setContent(field.valueDou);
                        break;
                    case 3:
                        String date = "";
                        // A date that fails to format leaves the row empty and does not stop the
                        // loop.
                        try {
                            date = DateUtils.formatDate(field.valueDate);
                        } catch (Exception e) {
                            // ignore
                        }
                        item.setContent(date);
                        break;
                    case 4:
                        item.setContent(field.valueSingle);
                        break;
                    case 5:
                        item.setContent(joinNames(field.valueList));
                        break;
                }
                llCustomerLayout.addView(item);
            }
        } else {
            llCustomerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Joins the names with '、' and then removes the trailing separator. ["A","B"] builds "A、B、"
     * and returns "A、B"; null or empty input returns "".
     */
    private String joinNames(List<String> names) {
        if (!ArrayUtils.isNotEmpty(names)) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (String name : names) {
            builder.append(name).append('、');
        }
        if (builder.length() > 1 && builder.charAt(builder.length() - 1) == '、') {  // 最后一个字符为'、'
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    /**
     * On success it posts OnContractEvent.ofImport with the id and closes the screen. onFinish
     * dismisses the dialog in both outcomes.
     */
    private void deleteInvoice() {
        showDialog();
        ContractsNetController.deleteInvoice(invoice.id, new IResponseData<Object>() {

            @Override
            public void onSuccess(Object data) {
                showToast("删除成功");
                EventBus.getDefault().post(OnContractEvent.ofImport(invoice.id));
                finish();
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    /**
     * On success it shows a toast, reloads the invoice so the status and buttons refresh, and
     * posts OnContractEvent.ofShare with the id.
     */
    private void retractInvoice() {
        showDialog();
        ContractsNetController.retractInvoice(invoice.id, new IResponseData<InvoiceModel>() {

            @Override
            public void onSuccess(InvoiceModel data) {
                showToast("已撤回");
                loadInvoice();
                EventBus.getDefault().post(OnContractEvent.ofShare(invoice.id));
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the submit-mode screen (detailType 1) inflates the menu. It renames action_create
        // and removes its icon.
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
        // A fast repeat click is consumed by returning true without submitting. Otherwise submit
        // runs and the item then goes to the superclass.
        if (!StringUtils.isNotFastClick()) {
            return true;
        }
        submit();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts to highSubmit for newInvoice invoices and to submit otherwise, with the id appended.
     * No onFinish is used, so each callback dismisses the dialog itself; success also posts
     * OnContractEvent.ofReset and closes the screen.
     */
    private void submit() {
        showDialog();
        String url = invoice.newInvoice ? "api/project/contract/invoice/highSubmit/" :
                "api/project/contract/invoice/submit/";
        PelvaraRestClient.postRequest(url + invoice.id).setTag(this)
                .enqueue(new WbgResponseCallback<WbgResponse<RecordModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<RecordModel> response) {
                        dismissDialog();
                        showToast("创建成功");
                        EventBus.getDefault().post(OnContractEvent.ofReset());
                        finish();
                    }

                    @Override
                    public void onError(String error, String message) {
                        dismissDialog();
                        showToast(message);
                    }
                });
    }

    /**
     * Dismisses the dialog and rebuilds the custom-field rows when the response carries data.
     * activity must be assigned before the response arrives, because onSuccess dereferences it.
     */
    static class CustomFieldsCallback extends WbgResponseCallback<WbgResponse<ContractFieldModel>> {
        InvoiceDetailActivity activity;

        @Override
        public void onSuccess(WbgResponse<ContractFieldModel> response) {
            this.activity.dismissDialog();
            if (response.data != null) {
                this.activity.addCustomFields();
            }
        }
    }
}
