/*
 * Shows one contract refund record next to its parent contract and offers the actions the current
 * user may take on it. There are two modes: view mode (detailType 2, the default) and submit mode
 * (detailType 1), which adds a submit menu item and offers only delete. onCreate reads the ids,
 * builds the static rows, then fetches the contract and the record in parallel. A loaded record
 * drives showRecord, which calls updateActionButtons and, for new-style records,
 * loadApprovalProcess, whose reply can show more buttons. EventBus events from other screens
 * reload the record or close this one.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.fragment.ContractApprHistFragment;
import com.pelvara.app.oa.projects.contract.fragment.ContractHighApprHistFragment;
import com.pelvara.app.oa.projects.contract.model.ContractModel;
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
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.file.view.AttachmentContainer;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

public class ContractRefundDetailActivity extends ContractBaseActivity {

    /**
     * Opens view mode: no "_intent_detail_type" extra is set, so onCreate falls back to 2.
     */
    public static void start(Context context, String recordId, String contractId) {
        Intent intent = new Intent(context, ContractRefundDetailActivity.class);
        intent.putExtra("CONTRACT_ID", contractId);
        intent.putExtra("RECORD_ID", recordId);
        context.startActivity(intent);
    }

    /**
     * Opens submit mode by passing 1, which makes onCreateOptionsMenu show the submit item and
     * updateActionButtons show only delete.
     */
    public static void submitRefund(Context context, String recordId, String contractId) {
        Intent intent = new Intent(context, ContractRefundDetailActivity.class);
        intent.putExtra("CONTRACT_ID", contractId);
        intent.putExtra("RECORD_ID", recordId);
        intent.putExtra("_intent_detail_type", 1);
        context.startActivity(intent);
    }

    @BindView(R.id.layout_pic)
    LinearLayout layoutPic;
    @BindView(R.id.layout_file)
    LinearLayout layoutFile;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.bottom_bar)
    RelativeLayout layoutBottom;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_number)
    TextView tvNumber;
    @BindView(R.id.tv_customer_name)
    TextView tvCustomerName;
    @BindView(R.id.tv_customer_type)
    TextView tvCustomerType;
    @BindView(R.id.tv_sign_date)
    TextView tvSignDate;
    @BindView(R.id.tv_due_date)
    TextView tvDueDate;
    @BindView(R.id.tv_contract_amount)
    TextView tvContractAmount;
    @BindView(R.id.tv_receiving_amount)
    TextView tvReceivingAmount;
    @BindView(R.id.tv_completion)
    TextView tvCompletion;
    @BindView(R.id.tv_signatory_our)
    TextView tvSignatoryOur;
    @BindView(R.id.tv_signatory_customer)
    TextView tvSignatoryCustomer;
    @BindView(R.id.tv_contract_note)
    TextView tvContractNote;
    @BindView(R.id.approval_record)
    GeneralSingleItemView approvalRecord;
    @BindView(R.id.refund_amount)
    GeneralSingleItemView refundAmount;
    @BindView(R.id.refund_type)
    GeneralSingleItemView refundType;
    @BindView(R.id.payment_date)
    GeneralSingleItemView paymentDate;
    @BindView(R.id.contract_note)
    EditText contractNote;
    @BindView(R.id.contract_file_container)
    LinearLayout contractFileContainer;
    @BindView(R.id.contract_pic_container)
    ContractImageView contractPicContainer;
    @BindView(R.id.tv_refund_note)
    TextView tvRefundNote;
    @BindView(R.id.bottom_delete)
    TextView bottomDelete;
    @BindView(R.id.bottom_reject)
    TextView bottomReject;
    @BindView(R.id.bottom_abolish)
    TextView bottomAbolish;
    @BindView(R.id.bottom_edit)
    TextView bottomEdit;
    @BindView(R.id.bottom_approval)
    TextView bottomApproval;
    @BindView(R.id.bottom_retract)
    View bottomRetract;

    @BindView(R.id.comment_layout_line)
    View commentLayoutLine;

    @BindView(R.id.container)
    LinearLayout container;


    /**
     * Created once in initViews and reused by showRecord, so a reload replaces its attachments
     * instead of making a new grid.
     */
    private AttachmentContainer attachmentContainer;

    /**
     * Comes from "RECORD_ID", or from "id" when the screen is opened through a deep link.
     */
    private String recordId;

    /**
     * Stays null for deep links until loadRecord copies record.contractId into it.
     */
    private String contractId;

    /**
     * Stays null until the first getPayRecord succeeds; onOptionsItemSelected checks for this
     * before submitting.
     */
    private RecordModel record;

    // type 1：添加退款时提交，2：查看退款详情
    protected int detailType = 2;
    /**
     * Filled by loadApprovalProcess and passed through App.stashObject to the approval history
     * screen of new-style records.
     */
    private ApprovalModel approvalModel;
    /**
     * Copied from the process in use only when the record's status is 2; otherwise it keeps false.
     * Both approval screens receive it from openApproval.
     */
    private boolean approvalComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contract_refund_detail_activity);
        ButterKnife.bind(this);
        initToolbar();
        setTitle("合同退款详情");
        // Must stay paired with the unregister in onDestroy, otherwise events would still reach a
        // finished activity.
        EventBus.getDefault().register(this);

        // A deep link carries only the record id, so detailType stays 2 and contractId stays null.
        // The loadContract call below then returns at once, and loadRecord fetches the contract
        // once the record names it.
        if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {
            recordId = getIntent().getStringExtra("id");
        } else {
            detailType = getIntent().getIntExtra("_intent_detail_type", 2);
            contractId = getIntent().getStringExtra("CONTRACT_ID");
            recordId = getIntent().getStringExtra("RECORD_ID");
        }
        // initViews has to run before loadRecord, because showRecord writes into the
        // attachmentContainer that initViews creates.
        initViews();
        loadContract();
        loadRecord();
    }

    @Override
    protected void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.bottom_delete:
                new MaterialDialog.Builder(this).content("确认删除吗?")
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
                ContractApplyRefundActivity.editRefund(this, recordId, contractId);
                break;
            case R.id.bottom_reject:
                openApproval(false);
                break;
            case R.id.bottom_approval:
                openApproval(true);
                break;
            case R.id.bottom_abolish:
                ContractEditActivity.disusedRecordOrInvoice(this, recordId, 6, true, "作废记录", "请输入作废原因");
                break;
            case R.id.approval_record:
                // New-style records open the high history fragment with approvalModel, and do
                // nothing in submit mode. Old records hand record.reviews to the plain history
                // fragment. Both use the same stash key, which the fragment reads back.
                if (record.newPayRecord) {
                    if (detailType != 1) {
                        App.stashObject("CONTRACT_APPROVAL_RECORD_DATA", approvalModel);
                        GeneralFragmentActivity.startAction(this, ContractHighApprHistFragment.class, getString(R.string.contract_approval_record_str));
                    }
                } else {
                    App.stashObject("CONTRACT_APPROVAL_RECORD_DATA", record.reviews);
                    GeneralFragmentActivity.startAction(this, ContractApprHistFragment.class, getString(R.string.contract_approval_record_str));
                }
                break;
            case R.id.bottom_retract:
                retractRecord();
                break;
            default:
                break;
        }
    }

    private void initViews() {
        // Of the four rows only the status row is editable; the amount, type and date rows are
        // display-only. An empty attachment grid is placed in the file container now and filled
        // later by showRecord.
        setupSingleItem(approvalRecord, getString(R.string.approval_status_title));
        approvalRecord.setEditable(true);
        setupSingleItem(refundAmount, "退款金额");
        refundAmount.setEditable(false);
        setupSingleItem(refundType, "退款类型");
        refundType.setEditable(false);
        setupSingleItem(paymentDate, "退款日期");
        paymentDate.setEditable(false);

        bindClickListener(approvalRecord);
        bindClickListener(bottomDelete);
        bindClickListener(bottomReject);
        bindClickListener(bottomAbolish);
        bindClickListener(bottomEdit);
        bindClickListener(bottomApproval);
        bindClickListener(bottomRetract);

        attachmentContainer = new AttachmentContainer(this, false);
        contractFileContainer.removeAllViews();
        contractFileContainer.addView(attachmentContainer.getGridView());
        contractPicContainer.setAddMode(false);
    }

    /**
     * Keeps a progress dialog up until onFinish. On success, if contractId is still unknown (the
     * deep-link case), it takes the id from the record and loads the contract. After the base
     * error handling, codes "10010" and "10015" also close the screen.
     */
    private void loadRecord() {
        showDialog();
        ContractsNetController.getPayRecord(recordId, new IResponseData<RecordModel>() {
            @Override
            public void onSuccess(RecordModel responseData) {
                record = responseData;
                showRecord();

                if (TextUtils.isEmpty(contractId)) {
                    contractId = record.contractId;
                    loadContract();
                }
            }

            @Override
            public void onError(String code, String error) {
                super.onError(code, error);
                if (TextUtils.equals(code, "10010") || TextUtils.equals(code, "10015")) {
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
     * The amount text is parsed to a double before formatting, and an empty remark shows the
     * no-data string. newAttachments go into the file grid, whose view is removed and added again
     * after refresh. attachments go into the image view as URLs. Each section is hidden when its
     * list is null or empty.
     */
    private void showRecord() {
        if (record == null) return;
        refundAmount.setContent(ContractUtils.formatAmount(com.pelvara.lib.sdk.utils.StringUtils.toDouble(record.amount)));
        refundType.setContent(record.payType);
        contractNote.setText(TextUtils.isEmpty(record.remark) ? getString(R.string.task_no_data) : record.remark);
        paymentDate.setContent(DateUtils.formatDate(String.valueOf(record.payDate)));
        if (record.newAttachments != null && record.newAttachments.size() > 0) {
            layoutFile.setVisibility(View.VISIBLE);
            attachmentContainer.setAttachments(record.newAttachments);
            attachmentContainer.refresh();
            contractFileContainer.removeAllViews();
            contractFileContainer.addView(attachmentContainer.getGridView());
        } else {
            layoutFile.setVisibility(View.GONE);
        }
        if (record.attachments != null && record.attachments.size() > 0) {
            contractPicContainer.setImageUrls(record.attachments);
            layoutPic.setVisibility(View.VISIBLE);
        } else {
            layoutPic.setVisibility(View.GONE);
        }
        approvalRecord.setContent(ContractUtils.getStatusText(record.status));
        approvalRecord.setContentTextColor(ContractUtils.getStatusColor(record.status));
        approvalRecord.setEditable(true);
        // The status row is reset to editable on every reload, then disabled again in submit mode.
        if (detailType == 1) {
            approvalRecord.setEditable(false);
        }
        updateActionButtons();
        // New-style records in any status except 1 fetch their approval process. Its callback may
        // turn on buttons that updateActionButtons left hidden.
        if (record.newPayRecord) {
            if (record.status != 1) loadApprovalProcess();
        }
    }

    /**
     * Starts from every button hidden, then shows the bar and reveals buttons case by case.
     * Example: a status 5 record opened by its creator shows edit and delete, while for anyone
     * else the whole bar is hidden.
     */
    private void updateActionButtons() {
        hideActionButtons();
        setBottomVisibility(View.VISIBLE);
        if (detailType == 1) { // 提交
            bottomDelete.setVisibility(View.VISIBLE);
        } else {
            if (record.status == 1 || record.status == 5) {
                if (Account.getInstance().isCurrentUserId(String.valueOf(record.createdById))) {
                    bottomEdit.setVisibility(View.VISIBLE);
                    bottomDelete.setVisibility(View.VISIBLE);
                } else {
                    setBottomVisibility(View.GONE);
                }
            } else if (record.status == 2) {// 审批中
                // Old-style records decide from their permission flags. The retract flag is
                // checked first, so it wins if both flags are set. A new-style record in this
                // state leaves the bar visible but empty until loadApprovalProcess fills it.
                if (!record.newPayRecord) {
                    if (ContractUtils.hasFlagTwoCopy(record.permission)) {
                        bottomRetract.setVisibility(View.VISIBLE);
                    } else if (ContractUtils.hasFlagThreeCopy(record.permission)) {
                        bottomReject.setVisibility(View.VISIBLE);
                        bottomApproval.setVisibility(View.VISIBLE);
                    } else {
                        setBottomVisibility(View.GONE);
                    }
                }
            } else if (record.status == 3) {
                // Only users listed as admins of the contract's type see abolish. A null admin
                // list hides the bar.
                List<String> typeAdmin = record.contractTypeInfo.getTypeAdmin();
                if (typeAdmin != null && Account.getInstance().isCurrentUserId(typeAdmin)) {
                    bottomAbolish.setVisibility(View.VISIBLE);
                } else {
                    setBottomVisibility(View.GONE);
                }
            } else {
                // hideActionButtons also hides the bar, undoing the setBottomVisibility(VISIBLE)
                // above.
                hideActionButtons();
            }
        }
    }

    private void loadApprovalProcess() {
        // The request is tagged with this activity. The path is built from the record id followed
        // by "/1".
        PelvaraRestClient.getRequest("api/custom_process/get_process/" + record.id + "/1").setTag(this).enqueue(new WbgResponseCallback<WbgResponse<ApprovalModel>>() {

            @Override
            public void onSuccess(WbgResponse<ApprovalModel> response) {
                // Editability is set to true on each reply, then turned off when there is no model
                // or no review nodes, so the history row only works with data behind it. onError
                // turns it off as well.
                approvalRecord.setEditable(true);
                approvalModel = response.data;
                if (approvalModel == null || approvalModel.getAllReviewNodes() == null) {
                    approvalRecord.setEditable(false);
                }
                if (record.status == 2) {
                    if (approvalModel != null && approvalModel.getUsingProcess() != null)
                        approvalComment = approvalModel.getUsingProcess().isApprovalComment();
                    // 判断当前用户能否打回
                    boolean needUpdate = false;

                    // needUpdate becomes true if any approver matches the current user. Types 6
                    // and 15 are resolved through the user-id list that mrMap holds under the
                    // approver's id; any other type compares its assignee id.
                    List<ApprovalPeopleModel> approver = approvalModel != null ? approvalModel.getApprover() : null;
                    Map<String, List<String>> mrMap = approvalModel != null ? approvalModel.getMrMap() : null;

                    if (approver != null) {
                        for (int i = 0; i < approver.size(); i++) {
                            ApprovalPeopleModel approvalPeopleModel = approver.get(i);
                            if (approvalPeopleModel.getType() == 6 || approvalPeopleModel.getType() == 15) {
                                List<String> mrList = mrMap.get(approvalPeopleModel.getId());
                                if (Account.getInstance().isCurrentUserId(mrList)) {
                                    needUpdate = true;
                                }
                            } else if (Account.getInstance().isApprovalUserId(approvalPeopleModel.getAssigneeInfo().id)) {
                                needUpdate = true;
                            }
                        }
                    }
                    // Being an approver takes priority over being the creator, and the creator
                    // only gets retract. If neither applies, the bar keeps the state
                    // updateActionButtons left it in.
                    if (needUpdate) {
                        setBottomVisibility(View.VISIBLE);
                        bottomReject.setVisibility(View.VISIBLE);
                        bottomApproval.setVisibility(View.VISIBLE);
                    } else if (Account.getInstance().isCurrentUserId(String.valueOf(record.createdById))) {
                        setBottomVisibility(View.VISIBLE);
                        bottomRetract.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(String code, String error) {
                approvalRecord.setEditable(false);
                Toast.makeText(ContractRefundDetailActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void hideActionButtons() {
        bottomDelete.setVisibility(View.GONE);
        bottomEdit.setVisibility(View.GONE);
        bottomRetract.setVisibility(View.GONE);
        bottomReject.setVisibility(View.GONE);
        bottomApproval.setVisibility(View.GONE);
        bottomAbolish.setVisibility(View.GONE);
        setBottomVisibility(View.GONE);
    }

    /**
     * The divider line and the bottom bar are always shown or hidden together.
     */
    private void setBottomVisibility(int visibility) {
        commentLayoutLine.setVisibility(visibility);
        layoutBottom.setVisibility(visibility);
    }

    /**
     * Returns without a request until a contract id is known. loadRecord calls this again once it
     * has learned the id.
     */
    private void loadContract() {
        if (TextUtils.isEmpty(contractId)) return;
        ContractsNetController.getContract(contractId, new IResponseData<ContractModel>() {
            @Override
            public void onSuccess(ContractModel responseData) {
                showContract(responseData);
            }

            @Override
            public void onError(String code, String error) {
                showToast(error);
            }
        });
    }

    /**
     * Completion is received / amount * 100, cut to an int: received "2500" with amount "10000"
     * shows "25%". With an amount of 0 the double division gives infinity or NaN, which the int
     * cast turns into Integer.MAX_VALUE or 0.
     */
    private void showContract(ContractModel itemData) {
        if (itemData == null) return;
        tvName.setText(itemData.name);
        tvNumber.setText(itemData.number);
        tvCustomerName.setText(itemData.supplier.name);
        tvCustomerType.setText(itemData.supplier.supplierType);
        tvSignDate.setText(DateUtils.formatDate(String.valueOf(itemData.signDate)));
        tvDueDate.setText(DateUtils.formatDate(String.valueOf(itemData.dueDate)));
        tvContractAmount.setText(itemData.amount);
        tvReceivingAmount.setText(itemData.payReceive.received);
        tvCompletion.setText((int) (StringUtils.toDouble(itemData.payReceive.received) / StringUtils.toDouble(itemData.amount) * 100) + "%");
        tvSignatoryOur.setText(itemData.signPsnInfo.fullname);
        tvSignatoryCustomer.setText(itemData.customSigner);
        tvContractNote.setText(itemData.remark);
    }

    /**
     * After deleting, it posts an edit event carrying the record id so listening screens can
     * update, then closes this one.
     */
    private void deleteRecord() {
        showDialog();
        ContractsNetController.deletePayRecord(record.id, new IResponseData<Object>() {
            @Override
            public void onSuccess(Object responseData) {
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

    /**
     * After retracting, it reloads the record so the status and buttons match the server, and
     * posts an open event.
     */
    private void retractRecord() {
        showDialog();
        ContractsNetController.retractPayRecord(record.id, new IResponseData<RecordModel>() {
            @Override
            public void onSuccess(RecordModel responseData) {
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

    /**
     * New-style records go to ContractApprovalActivity and old ones to ContractEditActivity. Both
     * receive type 3, the pass or reject choice, and approvalComment.
     */
    private void openApproval(boolean isPass) {
        if (record.newPayRecord) {
            ContractApprovalActivity.startAction(this, recordId, 3, isPass, approvalComment);
        } else {
            ContractEditActivity.startAction(this, recordId, 3, isPass, record.newPayRecord, approvalComment);
        }
    }

    /**
     * greenrobot EventBus calls this method on the main thread. Event types 7 and 8 reload the
     * record; 10 and 12 close the screen.
     */
    public void onEventMainThread(OnContractEvent event) {
        if (event == null) return;
        if (event.type == 7 || event.type == 8) {
            loadRecord();
        } else if (event.type == 10 || event.type == 12) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only submit mode adds the menu. It reuses the shared action_create item, renamed to
        // submit, with its icon removed.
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
        if (item.getItemId() == R.id.action_create) {
            // The click is consumed without effect during rapid repeat taps, or before the record
            // has loaded, since the submit URL needs record.id.
            if (!StringUtils.isNotFastClick() || record == null) return true;
            submitRecord();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void submitRecord() {
        showDialog();
        // The endpoint depends on newPayRecord: high submit for new-style records, plain submit
        // otherwise. On success a refresh event is posted and the screen closes; on error the
        // server message is shown.
        PelvaraRestClient.postRequest((record.newPayRecord ? "api/project/contract/funds/highSubmit/" : "api/project/contract/funds/submit/") + record.id).setTag(this).enqueue(new WbgResponseCallback<WbgResponse<RecordModel>>() {
            @Override
            public void onSuccess(WbgResponse<RecordModel> response) {
                dismissDialog();
                showToast("创建成功");
                EventBus.getDefault().post(OnContractEvent.ofRefresh());
                finish();
            }

            @Override
            public void onError(String code, String error) {
                dismissDialog();
                showToast(error);
            }
        });
    }
}
