/*
 * Shows one CRM approval, fetched by the id in the launching intent, and lets the user act on it.
 * onCreate binds the views, registers with EventBus, reads the id and calls loadApproval. On
 * success, that call stores the result in the approval field, which every later step reads, and
 * fills the screen only when the operations list grants APPROVAL_ACCESS. fillDetail picks the
 * title and the description or refund-reason section by approval type, the status display by
 * status code, and the cancel, pass and reject buttons by the granted operations. Pass and cancel
 * go through the action field to a type-specific processing call, and a successful call leads to
 * onEvent closing the screen.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.CrmApprovalApiController;
import com.pelvara.app.oa.crm.event.DealCrmApprovalEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.model.CrmApproval;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;

import de.greenrobot.event.EventBus;

public class CrmApprovalDetailActivity extends RootActivity {

    /**
     * Intent extra key for the approval id; buildIntent writes it and onCreate reads it, falling
     * back to 0 when it is absent.
     */
    public static final String APPROVAL_ID = "approval_id";
    /**
     * PASS and CANCEL are what passAction and cancelAction store in action before submitAction
     * sends it as the processing call's action argument.
     */
    public static final String PASS = "PASS";
    public static final String CANCEL = "CANCEL";
    public static final String REJECT = "REJECT";
    /**
     * Length limit handed to CrmUpdateActivity when the description is edited.
     */
    public static final int MAX_DESCRIPTION = 5000;


    @BindView(R.id.tv_crm_approval_status)
    TextView tvState;
    @BindView(R.id.tv_customer_name)
    TextView tvCustomerName;
    @BindView(R.id.tv_approval_contract_name)
    TextView tvContractName;
    @BindView(R.id.approval_creator_avatar)
    SimpleDraweeView avatar;
    @BindView(R.id.tv_approval_creator_name)
    TextView tvContactName;
    @BindView(R.id.tv_approval_create_time)
    TextView tvCreateTime;
    @BindView(R.id.tv_approval_submit_time)
    TextView tvApprovalSubmitTime;
    @BindView(R.id.tv_approval_people)
    TextView tvApprovalPerson;
    @BindView(R.id.linear_layout_approval_contract)
    LinearLayout layoutContract;
    @BindView(R.id.tv_reject_approval_reason)
    TextView tvRejectReason;
    @BindView(R.id.img_reject_approval)
    ImageView imgState;
    @BindView(R.id.tv_approval_finish_time)
    TextView tvApprovalFinishTime;
    @BindView(R.id.rl_approval_description)
    RelativeLayout layoutDescription;
    @BindView(R.id.tv_approval_description)
    TextView tvDescription;
    @BindView(R.id.layout_refund_reason)
    View layoutRefundReason;
    @BindView(R.id.tv_refund_reason)
    TextView tvRefundReason;
    @BindView(R.id.layout_bottom_operation)
    LinearLayout layoutOperation;
    @BindView(R.id.layout_bottom_cancel)
    FrameLayout btnCancel;
    @BindView(R.id.layout_pass_approval)
    FrameLayout btnPass;
    @BindView(R.id.layout_reject_approval)
    FrameLayout btnReject;

    /**
     * Null until the first detail request succeeds; each reload replaces it. The click handlers,
     * fillDetail, submitAction and updateDescription all read this shared instance.
     */
    private CrmApproval approval;
    private long approvalId;

    //用于便捷操作标记当前行为
    private String action;

    /**
     * One listener serves every clickable view and dispatches on view id. initListeners attaches
     * it to the contract row and the three buttons; fillDetail attaches it to the description row
     * only when editing is allowed.
     */
    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.linear_layout_approval_contract:
                    // The contract row does nothing until the approval has loaded. The model
                    // carries only the contract id and is stashed under the ContractDetailActivity
                    // class key before that activity starts.
                    if (approval != null) {
                        ContractModel model = new ContractModel();
                        model.id = approval.contractId;
                        Intent intent = ContractDetailActivity.buildIntent(CrmApprovalDetailActivity.this);
                        App.stashObject(ContractDetailActivity.class, model);
                        startActivity(intent);
                    }
                    break;
                case R.id.rl_approval_description:
                    // Opens the editor with the shown description and MAX_DESCRIPTION as its
                    // limit; the edited value comes back through the callback into
                    // updateDescription, which saves it and reloads.
                    startActivity(CrmUpdateActivity.getIntent(CrmApprovalDetailActivity.this, "备注", MAX_DESCRIPTION, false,
                            String.valueOf(tvDescription.getText()), 1, new CrmUpdateActivity.OnUpdateCallback() {
                                @Override
                                public void onUpdate(String value) {
                                    updateDescription(value);
                                }
                            }));
                    break;
                case R.id.layout_bottom_cancel:
                    cancelAction();
                    break;
                case R.id.layout_reject_approval:
                    // Reject is not sent from this screen: it opens RejectReasonActivity with the
                    // id and the approval type.
                    startActivity(RejectReasonActivity.buildIntent(CrmApprovalDetailActivity.this, approvalId,
                            approval.approvalType));
                    break;
                case R.id.layout_pass_approval:
                    passAction();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_approval_record);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initToolbar();
        // A missing extra gives 0, and loadApproval still requests detail for that id.
        approvalId = getIntent().getLongExtra(APPROVAL_ID, 0);
        // The description row is left out here, because fillDetail decides whether it may be
        // clicked.
        initListeners();
        loadApproval();
    }

    private void initListeners() {
        layoutContract.setOnClickListener(clickListener);
        btnCancel.setOnClickListener(clickListener);
        btnPass.setOnClickListener(clickListener);
        btnReject.setOnClickListener(clickListener);
    }

    private void loadApproval() {
        CrmApprovalApiController.getApprovalDetail(this, approvalId, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... args) {
                approval = (CrmApproval) args[0];
                // A null result or a missing APPROVAL_ACCESS shows the no-permission toast and
                // closes the screen. A failed request only shows the message and keeps the screen
                // and the current approval.
                if (approval != null && approval.operations.contains("APPROVAL_ACCESS")) {
                    fillDetail();
                } else {
                    Toast.makeText(CrmApprovalDetailActivity.this, R.string.crm_no_permission_view_approval, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(CrmApprovalDetailActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Requires a loaded approval with a non-null operations list. It runs after every load,
     * including the reload that follows a description update.
     */
    private void fillDetail() {
        tvContractName.setText(approval.contractName);
        tvCustomerName.setText(approval.customerName);
        if (approval.createdByIdInfo != null) {
            avatar.setImageURI(ImageUtil.buildUrl(approval.createdByIdInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
            tvContactName.setText(approval.createdByIdInfo.fullname);
        }
        if (approval.approvedByIdInfo != null) {
            tvApprovalPerson.setText(approval.approvedByIdInfo.fullname);
        }
        tvCreateTime.setText(DateUtils.formatDateTimeMillis(approval.submittedAt));
        tvApprovalSubmitTime.setText(DateUtils.formatDateTimeMillis(approval.submittedAt));
        // DEAL shows the editable description row and hides the refund reason; REFUND does the
        // opposite and puts the same description field into the refund-reason view. Any other type
        // leaves the title and both sections as laid out.
        if (TextUtils.equals(approval.approvalType, "DEAL")) {
            setTitle("成交记录");
            layoutDescription.setVisibility(View.VISIBLE);
            // Without APPROVAL_EDIT the row stays visible but is not clickable and its arrow is
            // hidden.
            if (!approval.operations.contains("APPROVAL_EDIT")) {
                layoutDescription.setClickable(false);
                findViewById(R.id.img_arrow).setVisibility(View.GONE);
            } else {
                layoutDescription.setOnClickListener(clickListener);
                findViewById(R.id.img_arrow).setVisibility(View.VISIBLE);
            }
            tvDescription.setText(approval.description);
            layoutRefundReason.setVisibility(View.GONE);
        } else if (TextUtils.equals(approval.approvalType, "REFUND")) {
            setTitle("合同退款");
            layoutDescription.setVisibility(View.GONE);
            layoutRefundReason.setVisibility(View.VISIBLE);
            tvRefundReason.setText(approval.description);
        }
        // Status 0 hides the reject-reason row and the flag image and shows the colored status
        // text. Any other status shows the finish time from approvedAt and hides that text; 3, 2
        // and 1 select the repeal, reject and pass flag drawables, and only 2 shows the reason
        // row.
        if (approval.status == 0) {
            findViewById(R.id.linear_layout_reject_approval_reason).setVisibility(View.GONE);
            imgState.setVisibility(View.GONE);
            tvState.setVisibility(View.VISIBLE);
            tvState.setText(Html.fromHtml("<font color=\"#999999\">审批状态-</font><font color=\"#20d152\">确认中</font>"));
        } else {
            tvApprovalFinishTime.setText(DateUtils.formatDateTimeMillis(approval.approvedAt));
            tvState.setVisibility(View.GONE);
            if (approval.status == 3) {
                imgState.setImageResource(R.drawable.flag_repeal_crm_approval);
                findViewById(R.id.linear_layout_reject_approval_reason).setVisibility(View.GONE);
            } else if (approval.status == 2) {
                imgState.setImageResource(R.drawable.flag_reject_crm_approval);
                findViewById(R.id.linear_layout_reject_approval_reason).setVisibility(View.VISIBLE);
                // An empty rejected reason leaves the reason view's earlier text in place.
                if (!TextUtils.isEmpty(approval.rejectedReason)) {
                    tvRejectReason.setText(approval.rejectedReason);
                }
            } else if (approval.status == 1) {
                findViewById(R.id.linear_layout_reject_approval_reason).setVisibility(View.GONE);
                imgState.setImageResource(R.drawable.flag_pass_crm_approval);
            }
            imgState.setVisibility(View.VISIBLE);
        }

        // The order of the tests matters. All three operations show all buttons; reject plus pass
        // without cancel hides cancel; otherwise cancel alone shows only cancel; with none of
        // these the bar is hidden. For example, {APPROVAL_PASS, APPROVAL_CANCEL} fails the first
        // two tests and shows only the cancel button.
        if (approval.operations.contains("APPROVAL_REJECT") && approval.operations.contains("APPROVAL_PASS") &&
                approval.operations.contains("APPROVAL_CANCEL")) {
            layoutOperation.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);
            btnPass.setVisibility(View.VISIBLE);
            btnReject.setVisibility(View.VISIBLE);
        } else if (approval.operations.contains("APPROVAL_REJECT") && approval.operations.contains("APPROVAL_PASS")) {
            layoutOperation.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.GONE);
            btnPass.setVisibility(View.VISIBLE);
            btnReject.setVisibility(View.VISIBLE);
        } else if (approval.operations.contains("APPROVAL_CANCEL")) {
            layoutOperation.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);
            btnPass.setVisibility(View.GONE);
            btnReject.setVisibility(View.GONE);
        } else {
            layoutOperation.setVisibility(View.GONE);
        }
    }

    /**
     * The action must be set before submitAction, because the handlers read the field and not a
     * parameter.
     */
    private void cancelAction() {
        action = CANCEL;
        submitAction();
    }

    private void passAction() {
        action = PASS;
        submitAction();
    }

    /**
     * Routes by approval type; any other type sends nothing. It assumes approval has loaded.
     */
    private void submitAction() {
        if (TextUtils.equals(approval.approvalType, "DEAL")) {
            handleDealApproval();
        } else if (TextUtils.equals(approval.approvalType, "REFUND")) {
            handleRefundApproval();
        }
    }

    private void handleDealApproval() {
        showLoading();
        // Sends an empty reason string. On success it posts DealCrmApprovalEvent after a short
        // delay, and this registered activity closes itself in onEvent. On failure the loading
        // state is cleared, the message is shown and the screen stays open.
        CrmApprovalApiController.processApproval(this, approvalId, action, "", new CrmApiCallback() {
            @Override
            public void onSuccess(Object... args) {
                dismissLoading();
                Toast.makeText(CrmApprovalDetailActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                App.runAfterShortDelay(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new DealCrmApprovalEvent());
                    }
                });
            }

            @Override
            public void onFailure(String message) {
                dismissLoading();
                Toast.makeText(CrmApprovalDetailActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void handleRefundApproval() {
        showLoading();
        // Same flow as the deal case, but through the refund processing call.
        CrmApprovalApiController.processRefundApproval(this, approvalId, action, "", new CrmApiCallback() {
            @Override
            public void onSuccess(Object... args) {
                dismissLoading();
                Toast.makeText(CrmApprovalDetailActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                App.runAfterShortDelay(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new DealCrmApprovalEvent());
                    }
                });
            }

            @Override
            public void onFailure(String message) {
                dismissLoading();
                Toast.makeText(CrmApprovalDetailActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The cached approval is changed before the request. If the save fails, the local copy holds
     * the unsaved text until loadApproval replaces it; both outcomes reload and redraw the screen.
     */
    private void updateDescription(final String description) {
        if (approval == null) return;
        approval.description = description;
        CrmApprovalApiController.updateApproval(this, approval, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... args) {
                Toast.makeText(CrmApprovalDetailActivity.this, "更新备注成功", Toast.LENGTH_SHORT).show();
                loadApproval();
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(CrmApprovalDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                loadApproval();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate, so no events reach this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public static Intent buildIntent(Context context, long approvalId) {
        Intent intent = new Intent(context, CrmApprovalDetailActivity.class);
        intent.putExtra(APPROVAL_ID, approvalId);
        return intent;
    }

    /**
     * EventBus calls this by its onEvent name for every DealCrmApprovalEvent posted while the
     * activity is registered; it closes the screen.
     */
    public void onEvent(DealCrmApprovalEvent event) {
        finish();
    }
}
