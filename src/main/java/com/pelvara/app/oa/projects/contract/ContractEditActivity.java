/*
 * Collects a remark for approving, or voiding, a contract, a payment record or an invoice, and
 * submits it. Three static starters fill the intent extras. onCreate reads them and applies an
 * optional custom title and hint. The menu's confirm action calls submit, which builds a JSON body
 * of id, granted and remark and picks the ContractsNetController call by pageType. Each call shows
 * a progress dialog, and on success posts an OnContractEvent and finishes. For every pageType
 * except 5, the dialog is dismissed in onFinish; for 5 it is dismissed in onError.
 */
package com.pelvara.app.oa.projects.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.model.ContractModel;
import com.pelvara.app.oa.projects.contract.model.InvoiceModel;
import com.pelvara.app.oa.projects.contract.model.RecordModel;
import com.pelvara.app.oa.projects.contract.net.ContractsNetController;
import com.pelvara.app.oa.projects.contract.net.IResponseData;
import com.pelvara.app.oa.projects.contract.utils.OnContractEvent;
import com.pelvara.lib.sdk.utils.Utils;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class ContractEditActivity extends ContractBaseActivity {

    @BindView(R.id.et_desc)
    EditText etDesc;
    /**
     * Values from the intent that select the request in submit: pageType picks the endpoint, and
     * optionTag is sent as granted.
     */
    private String contractId;
    private int pageType;
    private boolean optionTag;
    private boolean openHighApproval;
    /**
     * When true, submit refuses an empty remark for every page type.
     */
    private boolean approvalComment;

    /**
     * Starter for voiding a contract. It always sets approval_Comment to true, so the remark is
     * mandatory.
     */
    public static void disusedContract(Context context, String contractId, int pageType, boolean optionTag,
                                       boolean openHighApproval,
                                       String customTitle, String customHint) {

        Intent intent = new Intent(context, ContractEditActivity.class);
        intent.putExtra("CONTRACT_ID", contractId);
        intent.putExtra("CONTRACT_PAGE_TYPE", pageType);
        intent.putExtra("option_tag", optionTag);
        intent.putExtra("open_High_Approval", openHighApproval);
        intent.putExtra("custom_title", customTitle);
        intent.putExtra("custom_hint", customHint);
        intent.putExtra("approval_Comment", true);
        context.startActivity(intent);
    }

    /**
     * Like disusedContract but without open_High_Approval, so onCreate reads it as false. It is
     * still passed to every network call that takes that flag.
     */
    public static void disusedRecordOrInvoice(Context context, String contractId, int pageType, boolean optionTag,
                                              String customTitle, String customHint) {

        Intent intent = new Intent(context, ContractEditActivity.class);
        intent.putExtra("CONTRACT_ID", contractId);
        intent.putExtra("CONTRACT_PAGE_TYPE", pageType);
        intent.putExtra("option_tag", optionTag);
        intent.putExtra("custom_title", customTitle);
        intent.putExtra("custom_hint", customHint);
        intent.putExtra("approval_Comment", true);
        context.startActivity(intent);
    }

    /**
     * Starter without a custom title or hint, so the screen keeps the default title and the
     * layout's hint.
     */
    public static void startAction(Context context, String contractId, int pageType, boolean optionTag,
                                   boolean openHighApproval, boolean approvalComment) {
        Intent intent = new Intent(context, ContractEditActivity.class);
        intent.putExtra("CONTRACT_ID", contractId);
        intent.putExtra("CONTRACT_PAGE_TYPE", pageType);
        intent.putExtra("option_tag", optionTag);
        intent.putExtra("open_High_Approval", openHighApproval);
        intent.putExtra("approval_Comment", approvalComment);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contract_edit_text);
        ButterKnife.bind(this);
        initToolbar();
        setTitle("审批意见");
        contractId = getIntent().getStringExtra("CONTRACT_ID");
        pageType = getIntent().getIntExtra("CONTRACT_PAGE_TYPE", 0);
        // Defaults to true, so a missing extra submits granted as true.
        optionTag = getIntent().getBooleanExtra("option_tag", true);
        openHighApproval = getIntent().getBooleanExtra("open_High_Approval", false);
        approvalComment = getIntent().getBooleanExtra("approval_Comment", false);
        String title = getIntent().getStringExtra("custom_title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        String hint = getIntent().getStringExtra("custom_hint");
        if (!TextUtils.isEmpty(hint)) {
            etDesc.setHint(hint);
        }

        etDesc.requestFocus();
    }


    /**
     * Reuses the contract menu and turns its create item into a text-only confirm button by
     * clearing the icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_contract, menu);
        menu.findItem(R.id.action_create).setVisible(true);
        menu.findItem(R.id.action_create).setTitle("确定");
        menu.findItem(R.id.action_create).setIcon(0);
        return true;
    }

    /**
     * Whichever item is selected, the handler submits and reports the event as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        submit();
        return true;
    }

    private void submit() {

        // This check does not trim, so a remark of only spaces passes here. Page type 5 trims and
        // rejects it further down.
        if (approvalComment && TextUtils.isEmpty(etDesc.getText().toString())) {
            showToast("审批理由不能为空");
            return;
        }
        Utils.hideKeyboard(this);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", contractId);
            jsonObject.put("granted", optionTag);
            // The same body is sent for every page type. The remark is sent untrimmed.
            jsonObject.put("remark", etDesc.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Maps pageType to a request: 3 approves a payment record, 4 calls grantInvoice, 1 calls
        // grantContract, 5 voids a contract, 6 voids a payment record, and 7 voids an invoice. Any
        // other value sends nothing and leaves the screen open.
        if (pageType == 3) {
            approveRecord(jsonObject.toString());
        } else if (pageType == 4) {
            approveContract(jsonObject.toString());
        } else if (pageType == 1) { //审批合同
            operateContract(jsonObject.toString());
        } else if (pageType == 5) {//作废合同
            // Voiding a contract always needs a non-blank reason, whatever approvalComment says.
            // The JSON body is already built, but nothing is sent until this passes.
            if (TextUtils.isEmpty(etDesc.getText().toString().trim())) {
                showToast("作废理由不能为空");
                etDesc.requestFocus();
                return;
            }
            abandonContract(jsonObject.toString());
        } else if (pageType == 6) {//作废回款
            submitRecord(jsonObject.toString());
        } else if (pageType == 7) {//作废发票
            submitInvoice(jsonObject.toString());
        }
    }

    /**
     * 作废合同
     */
    private void abandonContract(String params) {
        showDialog();
        // The only request here that overrides onError. It shows the server's message and
        // dismisses the dialog so the user can edit and retry.
        ContractsNetController.disuseContract(openHighApproval, params, new IResponseData<ContractModel>() {
            @Override
            public void onSuccess(ContractModel data) {
                showToast("作废成功");
                // Tags the search event with the contract id from the intent.
                EventBus.getDefault().post(OnContractEvent.ofSearch(contractId));
                finish();
            }

            @Override
            public void onError(String moreInfo, String data) {
                super.onError(moreInfo, data);
                showToast(moreInfo);
                dismissDialog();
            }
        });
    }

    /**
     * 作废回款
     */
    private void submitRecord(String params) {
        showDialog();
        // The dialog is dismissed in onFinish, and success posts the next event with no id.
        ContractsNetController.disusePayRecord(params, new IResponseData<RecordModel>() {
            @Override
            public void onSuccess(RecordModel data) {
                showToast("作废成功");
                EventBus.getDefault().post(OnContractEvent.ofNext());
                finish();
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    /**
     * 作废发票
     */
    private void submitInvoice(String params) {
        showDialog();
        ContractsNetController.disuseInvoice(params, new IResponseData<InvoiceModel>() {
            @Override
            public void onSuccess(InvoiceModel data) {
                showToast("作废成功");
                // The event is tagged with the id from the returned invoice, not with contractId.
                EventBus.getDefault().post(OnContractEvent.ofExport(data.id));
                finish();
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    /**
     * 审批回款
     */
    private void approveRecord(String params) {
        showDialog();
        // Sends the remark to grantPayRecord, honoring openHighApproval, and posts the next event
        // on success.
        ContractsNetController.grantPayRecord(openHighApproval, params, new IResponseData<RecordModel>() {

            @Override
            public void onSuccess(RecordModel data) {
                showToast("审批成功");
                EventBus.getDefault().post(OnContractEvent.ofNext());
                finish();
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    /**
     * 审批合同
     */
    private void operateContract(String params) {
        showDialog();
        // Sends the remark to grantContract. On success it posts the back event.
        ContractsNetController.grantContract(openHighApproval, params,
                new IResponseData<ContractModel>() {
                    @Override
                    public void onSuccess(ContractModel data) {
                        showToast("操作成功");
                        EventBus.getDefault().post(OnContractEvent.ofBack());
                        finish();
                    }

                    @Override
                    public void onFinish() {
                        dismissDialog();
                    }
                });
    }

    /**
     * 审批发票
     */
    private void approveContract(String params) {
        showDialog();
        // Sends the remark to grantInvoice, honoring openHighApproval. On success it posts the
        // export event with the contract id from the intent.
        ContractsNetController.grantInvoice(openHighApproval, params, new IResponseData<Object>() {
            @Override
            public void onSuccess(Object data) {
                showToast("审批成功");
                EventBus.getDefault().post(OnContractEvent.ofExport(contractId));
                finish();
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }
}
