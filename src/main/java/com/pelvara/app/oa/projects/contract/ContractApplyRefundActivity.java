/*
 * Builds a refund application for one contract. It loads the contract to show its details and the
 * refundable amount, then loads an existing pay record if a record id was passed. The form
 * collects amount, refund type, date, reason and attachments. getApi sends it all as a RecordModel
 * to the "nextstep" endpoint and then opens ContractRefundDetailActivity with the returned record.
 * The activity listens on EventBus for contract events that close it. Backing out asks for
 * confirmation, and in some cases deletes the pay record on the server first.
 */
package com.pelvara.app.oa.projects.contract;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.CreateDelegate;
import com.pelvara.app.oa.projects.contract.model.ContractModel;
import com.pelvara.app.oa.projects.contract.model.RecordModel;
import com.pelvara.app.oa.projects.contract.net.ContractsNetController;
import com.pelvara.app.oa.projects.contract.net.IResponseData;
import com.pelvara.app.oa.projects.contract.utils.ContractUtils;
import com.pelvara.app.oa.projects.contract.utils.OnContractEvent;
import com.pelvara.app.oa.projects.contract.view.ContractImageView;
import com.pelvara.app.oa.projects.contract.view.GeneralItemView;
import com.pelvara.app.oa.projects.utils.ProjectSingleHelper;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.dialog.actionsheet.ActionSheetAlertDialog;
import com.pelvara.design.dialog.actionsheet.ActionSheetItem;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.RequestBuilder;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.file.model.CommonFileModel;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class ContractApplyRefundActivity extends ContractBaseCreateActivity {
    @BindView(R.id.layout_file)
    LinearLayout layoutFile;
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

    @BindView(R.id.refund_amount)
    GeneralItemView refundAmount;
    @BindView(R.id.refund_type)
    GeneralItemView refundType;
    @BindView(R.id.payment_date)
    GeneralItemView paymentDate;

    @BindView(R.id.contract_note)
    EditText contractNote;
    @BindView(R.id.contract_file_container)
    LinearLayout contractFileContainer;
    @BindView(R.id.contract_file)
    LinearLayout contractFile;
    @BindView(R.id.contract_pic_container)
    ContractImageView contractPicContainer;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.tv_refund_note)
    TextView tvRefundNote;
    /**
     * Required for loadContract and sent as the record's contractId; start and editRefund both set
     * it.
     */
    private String contractId;
    private String payTypeId;
    /**
     * Null for a new application. It is set by editRefund or by a successful submit, and once set
     * it is sent as the record id and used when leaving without saving.
     */
    private String recordId;
    /**
     * Defaults to now, so the date item shows today until the picker or a loaded record replaces
     * it.
     */
    private long payDate = System.currentTimeMillis();
    /**
     * Refundable maximum taken from the loaded contract; it stays 0 until fillContract runs, so
     * any positive amount typed before that is reset.
     */
    private double received;
    /**
     * Read from the "edit" extra, which neither start nor editRefund puts, so it is false for
     * intents built by those two methods.
     */
    private boolean editMode = false;

    public static void start(Context context, String contractId) {
        Intent intent = new Intent(context, ContractApplyRefundActivity.class);
        intent.putExtra("CONTRACT_ID", contractId);
        context.startActivity(intent);
    }

    /**
     * Unlike start, this passes a record id, so loadRecord fills the form from that record after
     * the contract arrives.
     */
    public static void editRefund(Context context, String recordId, String contractId) {
        Intent intent = new Intent(context, ContractApplyRefundActivity.class);
        intent.putExtra("CONTRACT_ID", contractId);
        intent.putExtra("RECORD_ID", recordId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contract_apply_refund_activity);
        ButterKnife.bind(this);
        // The registration here is paired with unregister in onDestroy; it lets onEventMainThread
        // close this screen.
        EventBus.getDefault().register(this);
        initToolbar();

        contractId = getIntent().getStringExtra("CONTRACT_ID");
        recordId = getIntent().getStringExtra("RECORD_ID");
        editMode = getIntent().getBooleanExtra("edit", false);

        setInitMenu(true);
        setTitle("合同退款申请");

        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
        SpannableStringBuilder spannableStr = new SpannableStringBuilder(getString(R.string.contract_refund_reason));
        // Only the last character of the label is colored red, so the resource string must not be
        // empty or the span start would be -1.
        spannableStr.setSpan(redSpan, spannableStr.length() - 1, spannableStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tvRefundNote.setText(spannableStr);

        contractPicContainer.setCallback(new Callback() {
            @Override
            public void onResult(Object obj) {
                createDelegate.pickImages();
            }
        });
        contractFile.setOnClickListener(clickListener);

        setItemData(refundAmount, "退款金额", "", 100, true);
        // Runs after each edit. An amount above received is replaced by received, formatted.
        // Otherwise digits past the second decimal are dropped: for "12.345" the point is at index
        // 2, giving 6 - 2 - 1 = 3 decimals, so the content becomes 12.34.
        refundAmount.setInputTypeToNumber(new GeneralItemView.OnEditAfterListener() {
            @Override
            public void onAfterEdit() {
                String edt = refundAmount.getEditContent();
                if (StringUtils.toDouble(edt) > received) {
                    showToast("退款金额不能大于可退款金额");
                    refundAmount.setContent(ContractUtils.formatAmount(received));
                    return;
                }
                int position = edt.indexOf(".");
                if (position >= 0) {
                    int t = edt.length() - position - 1;
                    if (t > 2) {
                        // cut the input back to two decimal places
                        double value = StringUtils.toDouble(edt);
                        // The value is cut to two places before formatting, so formatAmount does not
                        // round it up: 1.239 is shown as 1.23 rather than 1.24.
                        refundAmount.setContent(ContractUtils.formatAmount(BigDecimal.valueOf(value).setScale(2, RoundingMode.DOWN).doubleValue()));
                        showToast("最多输入小数点后两位数字");
                    }
                }
            }
        });
        setItemData(refundType, "退款类型", "请选择", 102, true);
        // A null hint is passed because the content is set right after to the formatted payDate.
        setItemData(paymentDate, "退款日期", null, 103, true);
        paymentDate.setContent(DateUtils.formatChineseDate(payDate));

        refundType.setOnClickListener(clickListener);
        paymentDate.setOnClickListener(clickListener);

        loadContract();
        setAttachChangeListener();
    }


    private void loadContract() {
        // The record is loaded only after the contract succeeds. This keeps received filled before
        // any record amount is shown; a contract error stops the chain with just a toast.
        ContractsNetController.getContract(contractId, new IResponseData<ContractModel>() {
            @Override
            public void onSuccess(ContractModel data) {
                fillContract(data);
                loadRecord();
            }

            @Override
            public void onError(String errorCode, String message) {
                showToast(message);
            }
        });
    }

    private void fillContract(ContractModel contractModel) {
        if (contractModel == null) {
            return;
        }
        // received is parsed from the same string shown in tvReceivingAmount and in the "最大"
        // (maximum) hint, so all three agree.
        received = StringUtils.toDouble(contractModel.payReceive.received);
        tvName.setText(contractModel.name);
        tvNumber.setText(contractModel.number);
        tvCustomerName.setText(contractModel.supplier.name);
        tvCustomerType.setText(contractModel.supplier.supplierType);
        tvSignDate.setText(DateUtils.formatDate(String.valueOf(contractModel.signDate)));
        tvDueDate.setText(DateUtils.formatDate(String.valueOf(contractModel.dueDate)));
        tvContractAmount.setText(contractModel.amount);
        tvReceivingAmount.setText(contractModel.payReceive.received);
        // The ratio is truncated, not rounded, when turned into a percentage: received 2999 of
        // amount 10000 gives 0.2999 and shows "29%".
        double completion = received / StringUtils.toDouble(contractModel.amount);
        tvCompletion.setText((int) (completion * 100) + "%");
        tvSignatoryOur.setText(contractModel.signPsnInfo.fullname);
        tvSignatoryCustomer.setText(contractModel.customSigner);
        tvContractNote.setText(contractModel.remark);
        refundAmount.setContentHide("最大" + contractModel.payReceive.received);
    }

    @Override
    protected boolean validateInput() {
        if (TextUtils.isEmpty(refundAmount.getEditContent())) {
            showToast(ContractUtils.getToastText(getResources(), getString(R.string.contract_refund_amount)));
            scrollView(refundAmount);
            refundAmount.startAnimator();
            return false;
        }
        if (TextUtils.isEmpty(refundType.getContent())) {
            showToast(ContractUtils.getToastText(getResources(), getString(R.string.contract_refund_type)));
            scrollView(refundType);
            refundType.startAnimator();
            return false;
        }
        if (TextUtils.isEmpty(contractNote.getText().toString().trim())) {
            showToast(ContractUtils.getToastText(getResources(), "退款原因"));
            return false;
        }
        return super.validateInput();
    }

    /**
     * getTop is relative to the view's parent, so the container's top is added to get an offset
     * inside the scroll content; this assumes the item sits directly in R.id.container.
     */
    public void scrollView(View view) {
        int scrollHeight = view.getTop();
        View container = findViewById(R.id.container);
        scrollHeight += container.getTop();
        scrollView.scrollTo(0, scrollHeight);
    }


    /**
     * Built as a field initializer, so it already exists when onCreate attaches it to the three
     * views.
     */
    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.refund_type) {
                ProjectSingleHelper.getInstance().openSupplierDictPicker(ContractApplyRefundActivity.this, payTypeId, 1, "选择退款类型");
            } else if (v.getId() == R.id.contract_file) {
                createDelegate.pickFiles();
            } else if (v.getId() == R.id.payment_date) {
                showTimePicker(0, payDate);
            }
        }
    };

    @Override
    protected void showExitSheet() {
        ArrayList<ActionSheetItem> items = new ArrayList<>();
        items.add(new ActionSheetItem("不保存退出", R.color.red_text, new ActionSheetItem.OnSheetItemClickListener() {
            @Override
            public void onItemClick(View itemView, Dialog dialog) {
                dialog.dismiss();
                if (editMode || TextUtils.isEmpty(recordId)) {
                    finish();
                } else {
                    showDialog();
                    ContractsNetController.deletePayRecord(recordId, new IResponseData<Object>() {
                        @Override
                        public void onSuccess(Object data) {
                            finish();
                        }

                        @Override
                        public void onFinish() {
                            dismissDialog();
                        }
                    });
                }
            }
        }));
        items.add(new ActionSheetItem("取消", R.color.official_blue, new ActionSheetItem.OnSheetItemClickListener() {
            @Override
            public void onItemClick(View itemView, Dialog dialog) {
                dialog.dismiss();
            }
        }));
        ActionSheetAlertDialog dialog = new ActionSheetAlertDialog(ContractApplyRefundActivity.this, items, true);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        showExitSheet();
    }

    @Override
    protected RequestBuilder getApi() {
        // Busy state and the progress dialog start here and are cleared only in onFinish, so both
        // end whatever the outcome.
        setBusy(true);
        showDialog();
        final RequestBuilder build = new RequestBuilder();
        build.setTag(this)
                .setType(2)
                .setUrl("api/project/contract/funds/nextstep")
                .setBody(buildRecordRequest())
                .setCallback(new WbgResponseCallback<WbgResponse<RecordModel>>() {
                    @Override
                    public void onError(String errorCode, String message) {
                        showToast(message);
                    }

                    @Override
                    public void onSuccess(WbgResponse<RecordModel> response) {
                        // The returned id is kept, so a later submit or exit from this screen
                        // refers to the record the server now holds.
                        recordId = response.data.id;
                        ContractRefundDetailActivity.submitRefund(ContractApplyRefundActivity.this, response.data.id, response.data.contractId);
                    }

                    @Override
                    public void onFinish() {
                        setBusy(false);
                        dismissDialog();
                    }
                });
        return build;
    }

    private String buildRecordRequest() {
        RecordModel recordModel = new RecordModel();
        // The id is left out for a new application, so the request carries no id until the server
        // has assigned one.
        if (!TextUtils.isEmpty(recordId)) {
            recordModel.id = recordId;
        }
        recordModel.contractId = contractId;
        recordModel.amount = refundAmount.getEditContent().trim();
        recordModel.payType = refundType.getContent();
        recordModel.remark = contractNote.getText().toString().trim();
        // The record type is fixed to 3 for every request built here. Attachments are split into
        // image paths and the delegate's pending models.
        recordModel.type = 3;
        recordModel.attachments = createDelegate.getImagePaths();
        recordModel.newAttachments = createDelegate.getPendingModels();
        recordModel.payDate = payDate;
        return Convert.toJson(recordModel);
    }

    public void setAttachChangeListener() {
        createDelegate.setDataChangeListener(new CreateDelegate.DataChangeListener() {
            @Override
            public void onImagesChange() {
                showImages(CommonFileModel.convert2URIList(createDelegate.getImageModels()));
            }

            @Override
            public void onFilesChange() {
                refreshFileViews();
            }

            @Override
            public void onAtUsers(List<Contact> selectedContacts) {
            }

            @Override
            public void onVoteChange() {
            }
        });
    }

    private void refreshFileViews() {
        // The file list is rebuilt from scratch on every change: one row from the delegate when
        // any file exists, and hidden when none.
        contractFileContainer.removeAllViews();
        if (createDelegate.getFileModels().size() != 0) {
            contractFileContainer.setVisibility(View.VISIBLE);
            View fileLine = createDelegate.getImageAddView();
            contractFileContainer.addView(fileLine);
        } else {
            contractFileContainer.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with request code 103 and RESULT_OK fill the refund type. super is still
        // called for every result, so the base class sees the rest.
        if (resultCode == Activity.RESULT_OK && requestCode == 103 && null != data) {
            payTypeId = data.getStringExtra("single_select_id_key");
            refundType.setContent(data.getStringExtra("single_select_title_key"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showImages(List<String> paths) {
        contractPicContainer.setImageUrls(paths);
    }

    private void loadRecord() {
        if (TextUtils.isEmpty(recordId)) {
            return;
        }
        showDialog();
        ContractsNetController.getPayRecord(recordId, new IResponseData<RecordModel>() {
            @Override
            public void onSuccess(RecordModel data) {
                // The loaded record overwrites the amount, type, type id, reason and date,
                // including the default date set in onCreate.
                refundAmount.setContent(ContractUtils.formatPercent(data.amount));
                refundType.setContent(data.payType);
                payTypeId = data.payTypeId;
                contractNote.setText(data.remark);
                payDate = data.payDate;
                paymentDate.setContent(DateUtils.formatChineseDate(payDate));
            }

            @Override
            public void onError(String errorCode, String message) {
                super.onError(errorCode, message);
                // Apart from the default error handling, only these two error codes also close the
                // screen.
                if (TextUtils.equals(errorCode, "10010") || TextUtils.equals(errorCode, "10015")) {
                    finish();
                }
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    @Override
    protected void onTimePicked(int position, long timestamp) {
        payDate = timestamp;
        String dateStr = DateUtils.formatChineseDate(timestamp);
        paymentDate.setContent(dateStr);
    }

    public void onEventMainThread(OnContractEvent event) {
        if (event == null) {
            return;
        }
        // Only event types 7 and 12 close this screen; a null event is ignored.
        if (event.type == 7 || event.type == 12) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
