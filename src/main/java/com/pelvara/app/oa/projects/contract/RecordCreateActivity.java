/*
 * Runs the form for creating or editing a contract receipt or payment record. A static starter
 * packs contract, term, record type or record id into the intent, and onCreate copies those extras
 * into the shared `record`. The views are built first. The field configuration is then loaded from
 * the server, which decides which default rows and custom field rows appear, and only after that
 * is an existing record fetched and written into them. Pickers, dialogs and EventBus events write
 * the user's choices back into `record` and `customFields`. The base class's submit flow then
 * calls validateInput or canSaveDraft and getApi, and getApi posts the JSON built by
 * buildSubmitJson.
 */
package com.pelvara.app.oa.projects.contract;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.CreateDelegate;
import com.pelvara.app.oa.crm.event.OnSelectContractDictEvent;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.projects.contract.fragment.ContractTermsListFragment;
import com.pelvara.app.oa.projects.contract.model.ContractFieldModel;
import com.pelvara.app.oa.projects.contract.model.ContractModel;
import com.pelvara.app.oa.projects.contract.model.ContractSpec;
import com.pelvara.app.oa.projects.contract.model.ContractTypeModel;
import com.pelvara.app.oa.projects.contract.model.OptionsBean;
import com.pelvara.app.oa.projects.contract.model.RecordModel;
import com.pelvara.app.oa.projects.contract.net.ContractsNetController;
import com.pelvara.app.oa.projects.contract.net.IResponseData;
import com.pelvara.app.oa.projects.contract.utils.ContractUtils;
import com.pelvara.app.oa.projects.contract.utils.OnContractEvent;
import com.pelvara.app.oa.projects.contract.view.ContractImageView;
import com.pelvara.app.oa.projects.contract.view.ContractTermsDetailView;
import com.pelvara.app.oa.projects.contract.view.GeneralItemView;
import com.pelvara.app.oa.projects.utils.ProjectSingleHelper;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.RequestBuilder;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.file.event.PreviewEvent;
import com.lanritor.file.model.CommonFileModel;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * createDelegate, sourceType, showTimePicker, setBusy and showExitSheet are inherited, not
 * declared here. This class supplies the form-specific hooks: getApi, validateInput, canSaveDraft,
 * deleteCreate and onTimePicked.
 */
public class RecordCreateActivity extends ContractBaseCreateActivity {

    /**
     * Shares one slot with contractTermsItem. refreshContractSpec makes exactly one of the two
     * visible, depending on whether a term with an id is selected.
     */
    ContractTermsDetailView termsDetailView;
    GeneralItemView contractNameItem;//归属合同
    GeneralItemView contractTermsItem;// 合同条款,未选择条款时显示
    GeneralItemView amountItem; // 根据收付类型为收款金额、付款金额
    GeneralItemView payTypeItem; // 根据收付类型变成收款方式、付款方式（下拉选择）
    GeneralItemView payDateItem; // 根据收付类型变成收款时间、付款时间（日期选择器）
    GeneralItemView payerItem;   // 根据收付类型变成收款,付款人 （默认当前用户）

    @BindView(R.id.scrollView)
    ScrollView scrollView;

    @BindView(R.id.contract_file)
    LinearLayout contractFile;

    @BindView(R.id.contract_note)
    EditText contractNote;

    @BindView(R.id.llDefaultLayout)
    LinearLayout llDefaultLayout;

    @BindView(R.id.llRemark)
    LinearLayout llRemark;

    /**
     * Holds one child per custom field of type 1 to 5, added in list order. Child i is therefore
     * read as the view of customFields entry i by validateInput, buildSubmitJson, fillRecordData,
     * onTimePicked and the dict selection handler.
     */
    @BindView(R.id.llCustomerLayout)
    LinearLayout llCustomerLayout;

    /**
     * Receives the attachment layout from createDelegate whenever refreshPaymentFiles runs.
     */
    @BindView(R.id.payment_file_container)
    LinearLayout paymentFileContainer;

    /**
     * Shows image URIs. Its callback asks createDelegate to pick more images.
     */
    @BindView(R.id.payment_pic_container)
    ContractImageView paymentPicContainer;

    /**
     * Defaults to 2 when the extra is missing. The value 2 selects the receipt wording for titles,
     * hints and pickers; any other value selects the payment wording.
     */
    private int recordType;
    /**
     * loadFieldConfig and buildSubmitJson call getId on it without a null check, so every starter
     * puts it in the intent.
     */
    private ContractTypeModel recordTypeModel;
    /**
     * Only used to narrow the contract search. Only editRecord and startActionWithProject pass it.
     */
    private ContractTypeModel contractTypeModel;
    private ContractModel contractModel;
    private String projectId; // 传入的项目id
    /**
     * Enabled custom fields from the server configuration, in display order. Each bean also
     * carries the picked options in selectedItems and the picked date in customDate.
     */
    private List<ContractFieldModel.CustomFieldsBean> customFields = new ArrayList<>();

    /**
     * Everything that is posted. loadRecord replaces this object with the server copy, so any
     * values taken from the intent before that are dropped.
     */
    private RecordModel record = new RecordModel();
    private boolean contractLocked; // 归属合同不可修改
    /**
     * Also changes the title wording and makes deleteCreate simply finish.
     */
    private boolean editMode; // 修改收付款记录

    /**
     * The record id causes loadFieldConfig to fetch the stored record once the field rows exist.
     * The edit flag switches the title and the delete behaviour.
     */
    public static void editRecord(BaseActivity activity, int type, String recordId, ContractTypeModel recordType, ContractTypeModel contractType) {
        Intent intent = new Intent(activity, RecordCreateActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("RECORD_ID", recordId);
        intent.putExtra("edit", true);
        intent.putExtra("RECORD_TYPE", (Serializable) recordType);
        intent.putExtra("CONTRACT_TYPE", (Serializable) contractType);
        activity.startActivity(intent);
    }

    /**
     * The project id only scopes the contract search in startSelectContractPage, where it also
     * switches viewType.
     */
    public static void startActionWithProject(BaseActivity activity, int type, ContractTypeModel recordType, ContractTypeModel contractType, String projectId) {
        Intent intent = new Intent(activity, RecordCreateActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("projectId", projectId);
        intent.putExtra("RECORD_TYPE", (Serializable) recordType);
        intent.putExtra("CONTRACT_TYPE", (Serializable) contractType);
        activity.startActivity(intent);
    }

    /**
     * Prefills both the contract and the term from the spec. Passing true for notChangeContract
     * blocks the contract row from opening the picker.
     */
    public static void startAction(BaseActivity activity, int type, ContractSpec contractSpec, ContractTypeModel recordType, boolean notChangeContract) {
        Intent intent = new Intent(activity, RecordCreateActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("CONTRACT_TERMS_MODEL_KEY", contractSpec);
        intent.putExtra("RECORD_TYPE", (Serializable) recordType);
        intent.putExtra("not_change_contract", notChangeContract);
        activity.startActivity(intent);
    }

    /**
     * Prefills only the contract and its project. The term still has to be chosen.
     */
    public static void startAction(BaseActivity activity, int type, ContractModel contractModel, ContractTypeModel recordType, boolean notChangeContract) {
        Intent intent = new Intent(activity, RecordCreateActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("CONTACT_MODEL_KEY", contractModel);
        intent.putExtra("RECORD_TYPE", (Serializable) recordType);
        intent.putExtra("not_change_contract", notChangeContract);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_create_activity);
        // Binding has to happen before initViews, which uses contractFile and paymentPicContainer.
        ButterKnife.bind(this);
        // Registration lets the dict, preview and contract events reach this activity. onDestroy
        // removes it.
        EventBus.getDefault().register(this);
        initToolbar();
        setInitMenu(true);
        this.recordType = getIntent().getIntExtra("type", 2);
        this.recordTypeModel = (ContractTypeModel) getIntent().getSerializableExtra("RECORD_TYPE");
        this.contractTypeModel = (ContractTypeModel) getIntent().getSerializableExtra("CONTRACT_TYPE");
        // Null on every create path. Only editRecord sets it.
        record.id = getIntent().getStringExtra("RECORD_ID");
        contractModel = (ContractModel) getIntent().getSerializableExtra("CONTACT_MODEL_KEY");
        // When both a contract model and a spec are passed, the model's contract wins, because the
        // spec branch below only runs while contractId is still null.
        if (contractModel != null) {
            record.contractId = contractModel.id;
            record.contractName = contractModel.name;
            // The string concatenation turns projectId into the String form the record field
            // holds.
            record.projectId = contractModel.projectId + "";
            record.projectName = contractModel.projectName;
        }
        this.record.contractSpec = (ContractSpec) getIntent().getSerializableExtra("CONTRACT_TERMS_MODEL_KEY");
        if (record.contractId == null && record.contractSpec != null) {
            record.contractId = record.contractSpec.contractId;
            record.contractName = record.contractSpec.contractName;
            record.projectId = record.contractSpec.projectId;
            record.projectName = record.contractSpec.projectName;
        }

        // Read before buildTitle and before the click listener consults them.
        contractLocked = getIntent().getBooleanExtra("not_change_contract", false);
        editMode = getIntent().getBooleanExtra("edit", false);
        projectId = getIntent().getStringExtra("projectId");
        // Runs after editMode and recordTypeModel are set, because the title is built from both.
        setTitle(buildTitle());
        // initViews must create the row views before loadFieldConfig's callback attaches them.
        // bindDataChangeListener only needs createDelegate.
        initViews();
        loadFieldConfig();
        bindDataChangeListener();
    }

    @NonNull
    private String buildTitle() {
        // The type's own name is preferred. For a type named X in edit mode the title is "修改X";
        // otherwise it is "新增X".
        if (recordTypeModel != null) {
            return (editMode ? "修改" : "新增") + recordTypeModel.getName();
        }
        // The fallback resource is chosen from two flags: recordType 2 picks a receive title and
        // anything else a payment title, and editMode picks modify or create.
        return getString(recordType == 2 ? (editMode ? R.string.modify_receive_title : R.string.create_receive_title) : (editMode ? R.string.modify_payment_title : R.string.create_payment_title));
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // These rows are created in code, not inflated. They only join llDefaultLayout when the
        // configuration lists them, but they exist either way, so later reads of unlisted rows
        // still work.
        contractNameItem = new GeneralItemView(this);
        contractTermsItem = new GeneralItemView(this);
        termsDetailView = new ContractTermsDetailView(this);
        amountItem = new GeneralItemView(this);
        payTypeItem = new GeneralItemView(this);
        payDateItem = new GeneralItemView(this);
        payerItem = new GeneralItemView(this);
        // Shows the contract passed in the intent and picks the right term view before the
        // configuration arrives.
        refreshContractSpec();

        amountItem.setInputTypeToNumber(new GeneralItemView.OnEditAfterListener() {
            @Override
            public void onAfterEdit() {
                final String input = amountItem.getEditContent();
                final int dotIdx = input.indexOf(".");
                // input.length() - dotIdx - 1 counts the digits after the point. "3.14" gives 2
                // and is kept; "3.141" gives 3 and is rewritten.
                if (dotIdx >= 0 && input.length() - dotIdx - 1 > 2) {
                    double value = StringUtils.toDouble(input);
                    // The value is cut to two places before formatting, so the extra digits are
                    // dropped instead of rounded up. For example, 12.349 is shown as 12.34.
                    amountItem.setContent(ContractUtils.formatAmount(BigDecimal.valueOf(value).setScale(2, RoundingMode.DOWN).doubleValue()));
                    showToast("最多输入小数点后两位数字");
                }
            }
        });
        // Limits the amount input to 20 characters.
        amountItem.setInputLenght(20);
        // The ids let the shared itemClickListener tell the rows apart through v.getId().
        contractNameItem.setId(R.id.contract_name);
        contractNameItem.setOnClickListener(itemClickListener);
        contractTermsItem.setId(R.id.contract_terms);
        contractTermsItem.setOnClickListener(itemClickListener);
        payDateItem.setId(R.id.payment_date);
        payDateItem.setOnClickListener(itemClickListener);
        payTypeItem.setId(R.id.payment_type);
        payTypeItem.setOnClickListener(itemClickListener);
        payerItem.setId(R.id.paymenter);
        payerItem.setOnClickListener(itemClickListener);
        contractFile.setOnClickListener(itemClickListener);

        // The payer defaults to the signed-in user, both in the text and in payPsn. A loaded
        // record or a contact pick replaces it later.
        payerItem.setContent(Account.getInstance().getUserName());
        record.payPsn = StringUtils.toLong(Account.getInstance().getUserId());
        // A new record starts dated now, so the date check in validateInput passes unless a loaded
        // record carries 0.
        if (record.payDate == 0) {
            record.payDate = System.currentTimeMillis();
        }


        // formatDate receives the millisecond value as a string.
        payDateItem.setContent(DateUtils.formatDate(String.valueOf(record.payDate)));

        // 合同条款
        termsDetailView.setOnClick(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                openContractTerms();
            }

        });
        termsDetailView.initCreateMode();
        // Picked images come back through onImagesChange in bindDataChangeListener, which redraws
        // this container.
        paymentPicContainer.setCallback(new Callback() {
            @Override
            public void onResult(Object result) {
                createDelegate.pickImages();
            }
        });
    }

    /**
     * Without a contract, without a spec, or with a spec whose id is empty, the plain "contract
     * terms" row shows. Otherwise the detail view shows the spec. For example, a chosen contract
     * with the empty placeholder spec from loadFieldConfig still shows the plain row.
     */
    private void refreshContractSpec() {
        contractNameItem.setContent(record.getContractNameAndPro());
        // 合同条款显示哪个，该条款加到哪
        if (TextUtils.isEmpty(record.contractId) || record.contractSpec == null || TextUtils.isEmpty(record.contractSpec.id)) {
            //未选择合同或未选择合同条款的情况下，显示条款，不显示合同详情
            termsDetailView.setVisibility(View.GONE);
            contractTermsItem.setVisibility(View.VISIBLE);
        } else {
            //选择过合同条款后，显示合同条款详情，不显示条款
            termsDetailView.setData(recordType, record.contractSpec);
            termsDetailView.setVisibility(View.VISIBLE);
            contractTermsItem.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the field configuration of the record type, then builds the rows, then normalises
     * the spec, then loads any stored record. The record has to wait for addCustomFields, because
     * fillRecordData matches by customFields ids and writes into llCustomerLayout children. The
     * dialog is dismissed only in onSuccess.
     */
    private void loadFieldConfig() {
        showDialog();
        PelvaraRestClient.getRequest("api/project/spec/type/" + recordTypeModel.getId())
                .enqueue(new WbgResponseCallback<WbgResponse<ContractFieldModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<ContractFieldModel> response) {
                        dismissDialog();
                        // With no data no rows are added and a stored record is not loaded.
                        if (response.data == null) return;
                        addDefaultFields(response.data.getDefaultFields());
                        addCustomFields(response.data.getCustomFields());
                        // A spec from the intent overrides the contract id and name copied
                        // earlier.
                        if (record.contractSpec != null) {
                            record.contractId = record.contractSpec.contractId;
                            record.contractName = record.contractSpec.contractName;
                            refreshContractSpec();
                        } else {
                            // Puts an empty spec in place so later code can read its fields. Its
                            // empty id still counts as "no term" in refreshContractSpec and
                            // validateInput.
                            record.contractSpec = new ContractSpec();
                            if (!TextUtils.isEmpty(record.contractId)) {
                                contractNameItem.setContent(record.getContractNameAndPro());
                            }
                        }
                        // Only the edit path has an id at this point.
                        if (!TextUtils.isEmpty(record.id)) {
                            loadRecord();
                        }
                    }
                });
    }

    /**
     * Walks the configured default fields in server order and attaches the matching prebuilt row.
     * getRequired() == 1 marks a row required. Names with no case are ignored, and "remark" only
     * toggles the fixed remark block.
     */
    private void addDefaultFields(List<ContractFieldModel.DefaultFieldsBean> defaultFields) {
        if (CollectionUtils.isNullOrEmptyList(defaultFields)) {
            return;
        }
        for (int i = 0; i < defaultFields.size(); i++) {
            ContractFieldModel.DefaultFieldsBean bean = defaultFields.get(i);
            switch (bean.getName()) {
                case "name": {
                    addDefaultItem(contractNameItem, i);
                    setItemData(contractNameItem, bean.getValue(), null, 102, bean.getRequired() == 1);
                    break;
                }
                case "spec": {
                    addDefaultItem(contractTermsItem, i);
                    setItemData(contractTermsItem, getString(R.string.contract_terms), null, 102, bean.getRequired() == 1);
                    // The detail view goes in right after the terms row, so both sit in the same
                    // slot and refreshContractSpec picks which one is visible.
                    llDefaultLayout.addView(termsDetailView);
                    break;
                }
                case "amount": {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // LayoutParams margins are in pixels, so this is a 30 px gap above the amount
                    // row.
                    params.topMargin = 30;
                    amountItem.setLayoutParams(params);
                    addDefaultItem(amountItem, i);
                    setItemData(amountItem, ContractUtils.getAmountName(this, recordType), recordType == 2 ? "请输入本次收款金额" : "请输入本次付款金额", 100, bean.getRequired() == 1);
                    break;
                }
                case "supplierType":
                    addDefaultItem(payTypeItem, i);
                    setItemData(payTypeItem, ContractUtils.getWayName(this, recordType), null, 102, bean.getRequired() == 1);
                    break;
                case "signDate":
                    addDefaultItem(payDateItem, i);
                    setItemData(payDateItem, ContractUtils.getTimeName(this, recordType), null, 103, bean.getRequired() == 1);
                    // The pay date row is tagged 2 here.
                    payDateItem.setTag(2);
                    break;
                case "customSigner":
                    addDefaultItem(payerItem, i);
                    setItemData(payerItem, ContractUtils.getGatheringName(this, recordType), null, 102, bean.getRequired() == 1);
                    break;
                case "remark":
                    // A status of 0 shows the remark block; any other status hides it.
                    llRemark.setVisibility(bean.getStatus() == 0 ? View.VISIBLE : View.GONE);
                    break;
            }
        }
    }

    /**
     * The position argument is not read; rows are appended in call order. The membership check
     * keeps a row from being added twice when its name repeats, since adding a view that already
     * has a parent throws IllegalStateException.
     */
    private void addDefaultItem(GeneralItemView itemView, int position) {
        if (!isInDefaultLayout(itemView)) {
            itemView.setMinimumHeight(70);
            llDefaultLayout.addView(itemView);
        }
    }

    /**
     * Linear scan over the children comparing with equals. The early return for zero children
     * gives the same result the loop would.
     */
    private boolean isInDefaultLayout(GeneralItemView itemView) {
        if (llDefaultLayout.getChildCount() == 0) {
            return false;
        }
        for (int i = 0; i < llDefaultLayout.getChildCount(); i++) {
            View view = llDefaultLayout.getChildAt(i);
            if (view.equals(itemView)) {
                return true;
            }
        }
        return false;
    }

    /**
     * With no fields the whole custom block is hidden. Otherwise only beans whose status is not
     * "1" are kept. customFieldId is copied into id so that fillRecordData can match them to a
     * stored record's fields by getId.
     */
    private void addCustomFields(List<ContractFieldModel.CustomFieldsBean> customFieldsBeen) {
        if (CollectionUtils.isNullOrEmptyList(customFieldsBeen)) {
            llCustomerLayout.setVisibility(View.GONE);
            return;
        }
        // Clearing first keeps a repeated call from stacking old entries.
        customFields.clear();
        for (int i = 0; i < customFieldsBeen.size(); i++) {
            ContractFieldModel.CustomFieldsBean customFieldsBean = customFieldsBeen.get(i);
            if (!customFieldsBean.getStatus().equals("1")) {
                customFieldsBeen.get(i).setId(customFieldsBean.getCustomFieldId());
                customFields.add(customFieldsBean);
            }
        }
        for (int i = 0; i < customFields.size(); i++) {
            final int index = i;
            final ContractFieldModel.CustomFieldsBean bean = customFields.get(i);
            // An unset date is filled with DateUtils.normalizeDate of now. A date row therefore
            // always shows a value, and buildSubmitJson posts it even if the user never touches
            // it.
            if (bean.customDate == 0) {
                bean.customDate = DateUtils.normalizeDate(System.currentTimeMillis()).getTime();
            }
            //1:文字即输入框,2:数字,3:日期选择,4:下拉单选,5:下拉多选
            switch (bean.getType()) {
                case 1:
                    final GeneralItemView textView = new GeneralItemView(this);
                    llCustomerLayout.addView(textView);
                    setItemData(textView, bean.getName(), "请输入" + bean.getName(), 100, bean.getRequired() == 1);
                    // Text fields accept up to 500 characters.
                    textView.setInputLenght(500);
                    break;
                case 2:
                    final GeneralItemView numberView = new GeneralItemView(this);
                    llCustomerLayout.addView(numberView);
                    setItemData(numberView, bean.getName(), "请输入", 100, bean.getRequired() == 1);
                    // Uses the same two-decimal cut as the amount row, with a 15 character limit.
                    numberView.setInputTypeToNumber(new GeneralItemView.OnEditAfterListener() {

                        @Override
                        public void onAfterEdit() {
                            final String input1 = numberView.getEditContent();
                            final int dotIdx1 = input1.indexOf(".");
                            if (dotIdx1 >= 0 && input1.length() - dotIdx1 - 1 > 2) {
                                double value1 = StringUtils.toDouble(input1);
                                numberView.setContent(ContractUtils.formatAmount(BigDecimal.valueOf(value1).setScale(2, RoundingMode.DOWN).doubleValue()));
                                showToast("最多输入小数点后两位数字");
                            }
                        }
                    });
                    numberView.setInputLenght(15);
                    break;
                case 3:
                    final GeneralItemView timeView = new GeneralItemView(this);
                    llCustomerLayout.addView(timeView);
                    setItemData(timeView, bean.getName(), null, 103, bean.getRequired() == 1);
                    timeView.setContent(DateUtils.formatDate(String.valueOf(bean.customDate)));
                    timeView.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            // The tag is index + 1 so that tag 0 stays reserved for the pay date.
                            // A date field at index 2 uses tag 3, and onTimePicked writes
                            // customFields.get(2) and child 2.
                            showTimePicker(index + 1, System.currentTimeMillis());
                        }
                    });
                    break;
                case 4:
                    final GeneralItemView singleView = new GeneralItemView(this);
                    llCustomerLayout.addView(singleView);
                    setItemData(singleView, bean.getName(), null, 102, bean.getRequired() == 1);
                    // Preselects the options the server flags for display before any user choice.
                    applyOptions(bean.getOptions(), singleView, index);
                    singleView.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            // Passes the field index so the selection can be routed back to this
                            // row.
                            openDictSelector(bean, index);
                        }
                    });
                    break;
                case 5:
                    final GeneralItemView multiView = new GeneralItemView(this);
                    llCustomerLayout.addView(multiView);
                    setItemData(multiView, bean.getName(), null, 102, bean.getRequired() == 1);
                    applyOptions(bean.getOptions(), multiView, index);
                    multiView.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            openDictSelector(bean, index);
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Adds each displayed option to selectedItems, while the row text is overwritten on every
     * match. For options A (displayed), B and C (displayed), the row shows "C" and selectedItems
     * holds A and C.
     */
    private void applyOptions(List<OptionsBean> options, GeneralItemView itemView, int index) {
        if (!CollectionUtils.isNullOrEmptyList(options)) {
            for (OptionsBean option : options) {
                if (option.isDisplay()) {
                    itemView.setContent(option.getName());
                    customFields.get(index).selectedItems.add(option);
                }
            }
        }
    }

    /**
     * The type decides single selection: type 4 is single, type 5 is multiple. Current picks and
     * all options are handed over together with the row index.
     */
    private void openDictSelector(ContractFieldModel.CustomFieldsBean bean, int index) {
        startActivity(
                ContractDictsActivity.getIntent(
                        this,
                        (ArrayList<OptionsBean>) bean.selectedItems,
                        (ArrayList<OptionsBean>) bean.getOptions(),
                        bean.getType() == 4,
                        bean.getName(),
                        false,
                        index
                )
        );
    }

    /**
     * The request code is used as the row index and is bounds-checked against customFields before
     * the row text and selectedItems are replaced. For example, picks A and B show as "A、B".
     */
    public void onEvent(OnSelectContractDictEvent event) {
        int position = event.requestCode;
        if (!CollectionUtils.isNullOrEmptyList(customFields) && position < customFields.size()) {
            GeneralItemView selectView = (GeneralItemView) llCustomerLayout.getChildAt(event.requestCode);
            selectView.setContent(joinOptionNames(event.selectedItems));
            customFields.get(position).selectedItems.clear();
            customFields.get(position).selectedItems.addAll(event.selectedItems);
        }
    }

    /**
     * Replaces the whole record with the server copy, then fills the views from it. The dialog is
     * dismissed in onFinish, which covers both outcomes.
     */
    private void loadRecord() {
        showDialog();
        ContractsNetController.getPayRecord(record.id, new IResponseData<RecordModel>() {
            @Override
            public void onSuccess(RecordModel object) {
                record = object;
                fillRecordData();
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    /**
     * 填充所有项目
     */
    private void fillRecordData() {
        // Shows the loaded contract and term, choosing between the plain term row and the detail
        // view.
        refreshContractSpec();
        payTypeItem.setContent(record.payType);
        payDateItem.setContent(DateUtils.formatDate(String.valueOf(record.payDate)));
        contractNote.setText(record.remark);
        if (record.payPsnInfo != null) {
            payerItem.setContent(record.payPsnInfo.fullname);
        }
        // The amount string is shown as stored, without the two-decimal check.
        this.amountItem.setContent(this.record.amount);

        if (record.newAttachments != null) {
            // Files and images are handed to createDelegate, because buildSubmitJson later reads
            // attachments back from the delegate rather than from record.
            createDelegate.addFiles(record.newAttachments);
            refreshPaymentFiles();
        }

        if (record.attachments != null) {
            createDelegate.addImagePaths(record.attachments);
            showPaymentImages(record.attachments);
        }

        // Each configured field is matched to the stored value with the same id, and the stored
        // field's type selects how the value is shown. Stored fields with no configured match are
        // left out of the form.
        if (!CollectionUtils.isNullOrEmptyList(record.customFields)) {
            for (int i = 0; i < customFields.size(); i++) {
                for (int j = 0; j < record.customFields.size(); j++) {
                    if (TextUtils.equals(customFields.get(i).getId(), record.customFields.get(j).getId())) {
                        switch (record.customFields.get(j).getType()) {
                            case 1:
                                ((GeneralItemView) llCustomerLayout.getChildAt(i)).setContent(record.customFields.get(j).valueStr);
                                break;
                            case 2:
                                ((GeneralItemView) llCustomerLayout.getChildAt(i)).setContent(record.customFields.get(j).valueDou);
                                break;
                            case 3:
                                long time;
                                try {
                                    // An empty stored date becomes 0, which also leaves customDate
                                    // at 0 so buildSubmitJson skips valueDate. A string that fails
                                    // to parse falls back to today via normalizeDate.
                                    time = TextUtils.isEmpty(record.customFields.get(j).valueDate) ? 0L : Long.parseLong(record.customFields.get(j).valueDate);
                                } catch (Exception e) {
                                    time = DateUtils.normalizeDate(System.currentTimeMillis()).getTime();
                                }
                                String content = DateUtils.formatDate(String.valueOf(time));
                                ((GeneralItemView) llCustomerLayout.getChildAt(i)).setContent(content);
                                customFields.get(i).customDate = time;
                                break;
                            case 4:
                                // The row text and the selection are only set when an option with
                                // the stored name exists.
                                if (!TextUtils.isEmpty(record.customFields.get(j).valueSingle)) {
                                    for (OptionsBean option : customFields.get(i).getOptions()) {
                                        if (TextUtils.equals(record.customFields.get(j).valueSingle, option.getName())) {
                                            customFields.get(i).selectedItems.add(option);
                                            ((GeneralItemView) llCustomerLayout.getChildAt(i)).setContent(record.customFields.get(j).valueSingle);
                                        }
                                    }
                                }
                                break;
                            case 5:
                                // Clearing first drops the preselected display options from
                                // applyOptions, so only the stored names remain selected.
                                customFields.get(i).selectedItems.clear();
                                if (!CollectionUtils.isNullOrEmptyList(record.customFields.get(j).valueList)) {
                                    for (OptionsBean option : customFields.get(i).getOptions()) {
                                        if (record.customFields.get(j).valueList.contains(option.getName())) {
                                            customFields.get(i).selectedItems.add(option);
                                        }
                                    }
                                }
                                ((GeneralItemView) llCustomerLayout.getChildAt(i)).setContent(joinOptionNames(customFields.get(i).selectedItems));
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends each name followed by '、' and then strips the trailing separator, so A and B give
     * "A、B". When ArrayUtils.isNotEmpty is false the result is "".
     */
    private String joinOptionNames(List<OptionsBean> selectedItems) {
        if (!ArrayUtils.isNotEmpty(selectedItems)) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (OptionsBean optionsBean : selectedItems) {
            builder.append(optionsBean.getName());
            builder.append('、');
        }
        if (builder.length() > 1 && builder.charAt(builder.length() - 1) == '、') {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    /**
     * Builds the search filter from the record type, the optional project and the optional
     * contract type. Without a project and contract type the body is
     * {"status":["3"],"type":"2","viewType":"1"} for recordType 2. The result list goes to a
     * picker that gets the current contract id.
     */
    public void startSelectContractPage() {
        showDialog(300L);

        JsonObject param = new JsonObject();
        JsonArray array = new JsonArray();
        array.add(String.valueOf(3));
        param.add("status", array);
        param.addProperty("type", String.valueOf(recordType));

        // 如果是从项目管理中选择合同，传递projectId和viewType
        if (!TextUtils.isEmpty(projectId)) {
            param.addProperty("projectId", projectId);
            param.addProperty("viewType", "3");
        } else {
            param.addProperty("viewType", "1");
        }

        if (contractTypeModel != null) {
            JsonObject typeIdJson = new JsonObject();
            typeIdJson.addProperty("id", contractTypeModel.getId());
            typeIdJson.addProperty("name", contractTypeModel.getName());
            param.add("contractType", typeIdJson);
        }
        ContractsNetController.searchContracts(param.toString(), new IResponseData<List<ContractModel>>() {
            @Override
            public void onSuccess(List<ContractModel> resultList) {
                ProjectSingleHelper.getInstance().openBelongContractPicker(RecordCreateActivity.this, resultList,
                        record.contractId);
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });

    }

    /**
     * One listener serves every tappable row, switching on the ids set in initViews.
     */
    private View.OnClickListener itemClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.contract_name:
                    // A locked contract only shows a toast, and the picker never opens.
                    if (contractLocked) {
                        showToast("此归属合同不允许修改");
                        break;
                    } else {
                        startSelectContractPage();
                    }
                    break;
                case R.id.contract_terms:
                    openContractTerms();
                    break;
                case R.id.payment_type:
                    // The current payTypeId is handed in, and the picker title follows recordType.
                    ProjectSingleHelper.getInstance()
                            .openSupplierDictPicker(RecordCreateActivity.this, record.payTypeId, 1,
                                    recordType == 2 ? "选择收款方式" : "选择付款方式");
                    break;
                case R.id.payment_date:
                    // Tag 0 routes the picked date to the pay date in onTimePicked.
                    showTimePicker(0, System.currentTimeMillis());
                    break;
                case R.id.paymenter:
                    // Only the first returned id is stored as payPsn. The row shows the string
                    // Contact.buildIdsString makes from the ids, and returning true accepts the
                    // selection.
                    ContactBookParam contactBookParam = ContactBookParam.buildSingleUserSelectParam("选择我方签约人", new ContactBookParam.ISelect() {
                        @Override
                        public boolean onSelect(List<Long> ids, int accountType) {
                            if (ids != null && ids.size() > 0) {
                                record.payPsn = ids.get(0);
                                payerItem.setContent(Contact.buildIdsString(ids));
                            }
                            return true;
                        }
                    });
                    ContactBookActivity.runActivity(RecordCreateActivity.this, contactBookParam);
                    break;
                case R.id.contract_file:
                    PelvaraAgent.trackEvent("");
                    createDelegate.pickFiles();
                    break;
            }
        }
    };

    /**
     * createDelegate reports attachment changes here, and the payment containers are redrawn from
     * the delegate's current lists. The @-user and vote callbacks are left empty.
     */
    private void bindDataChangeListener() {
        createDelegate.setDataChangeListener(new CreateDelegate.DataChangeListener() {
            @Override
            public void onAtUsers(List<Contact> contacts) {
            }

            @Override
            public void onImagesChange() {
                // Image models are turned into URI strings, which is the form paymentPicContainer
                // takes.
                List<CommonFileModel> files = createDelegate.getImageModels();
                List<String> imageList = CommonFileModel.convert2URIList(files);
                showPaymentImages(imageList);
            }

            @Override
            public void onFilesChange() {
                refreshPaymentFiles();
            }

            @Override
            public void onVoteChange() {
                //do nothing
            }
        });
    }

    /**
     * Only previews tagged CONTRACT_IMG_KEY with a non-null paths list are handled. Their paths go
     * both into createDelegate, for submission, and into the image container.
     */
    public void onEvent(PreviewEvent event) {
        if (event == null || event.path == null) {
            return;
        }
        if (event.path.equals("CONTRACT_IMG_KEY")) {
            if (event.paths != null) {
                createDelegate.addImagePaths(event.paths);
                paymentPicContainer.setImageUrls(event.paths);
            }
        }
    }

    /**
     * Tag 0 is the pay date; a positive tag is one more than the custom date field's index.
     */
    @Override
    protected void onTimePicked(int tag, long time) {
        final String dateStr = DateUtils.formatDate(String.valueOf(time));
        if (tag > 0) {
            customFields.get(tag - 1).customDate = time;
            ((GeneralItemView) llCustomerLayout.getChildAt(tag - 1)).setContent(dateStr);
            return;
        }
        // A tag of 0 updates both the shown pay date and record.payDate.
        payDateItem.setContent(dateStr);
        record.payDate = time;
    }

    /**
     * Removing all views first keeps the delegate's layout from being added twice. With no files
     * the container is emptied and its visibility is left as it was.
     */
    private void refreshPaymentFiles() {
        paymentFileContainer.removeAllViews();
        if (createDelegate.getFileModels().size() != 0) {
            View fileArea = createDelegate.getAttachmentContainer().getLayout();
            paymentFileContainer.addView(fileArea);
            paymentFileContainer.setVisibility(View.VISIBLE);
        }
    }

    private void showPaymentImages(List<String> imageList) {
        paymentPicContainer.setImageUrls(imageList);
    }

    /**
     * A contract must be chosen first. The contract is then fetched and its term list stashed
     * under CONTRACT_TERMS_MODEL_LIST, and the terms fragment opens in mode 2 with the current
     * term id preselected, or "" when there is none.
     */
    private void openContractTerms() {
        if (TextUtils.isEmpty(record.contractId)) {
            showToast("请选择归属合同");
            return;
        }
        showDialog(200L);
        ContractsNetController.getContract(record.contractId, new IResponseData<ContractModel>() {
            @Override
            public void onSuccess(ContractModel object) {
                App.stashObject("CONTRACT_TERMS_MODEL_LIST", object.spec);

                Bundle bundle = new Bundle();
                bundle.putInt("type", recordType);
                bundle.putInt("CONTRACT_TERMS_MODE_KEY", 2);
                bundle.putString("CONTRACT_TERMS_SELECTED_ID", record.contractSpec == null ? "" : record.contractSpec.id);
                bundle.putString("type_entrance", "GeneralFragment");
                GeneralFragmentActivity.startAction(RecordCreateActivity.this, ContractTermsListFragment.class, bundle, getString(R.string.contract_terms));

            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 107) {
            String selectId = data.getStringExtra("single_select_id_key");
            String select_title = data.getStringExtra("single_select_title_key");
            // Switching to a different contract clears the term and specId first, so a term from
            // the old contract is never kept.
            if (!TextUtils.equals(record.contractId, selectId)) {
                record.contractSpec = null;
                record.specId = null;
                refreshContractSpec();
            }
            record.contractId = selectId;
            // The stored name drops everything from the last "(". A title "Alpha(P1)" is stored as
            // "Alpha", while the row shows the full title.
            record.contractName = select_title.substring(0,select_title.lastIndexOf("("));
            contractNameItem.setContent(select_title);
        } else if (resultCode == RESULT_OK && requestCode == 103) {
            // Stores both the id and the title of the chosen pay type. validateInput checks
            // payType, the title.
            record.payTypeId = data.getStringExtra("single_select_id_key");
            record.payType = data.getStringExtra("single_select_title_key");
            payTypeItem.setContent(data.getStringExtra("single_select_title_key"));
        }
    }

    /**
     * Type 6 with a spec selects a new term, shows its detail and clears the amount, so an amount
     * typed for another term is not kept. Types 7 and 12 close the form.
     */
    public void onEventMainThread(OnContractEvent event) {
        if (event == null) {
            return;
        }
        if (event.type == 6 && event.spec != null) {
            record.contractSpec = event.spec;
            refreshContractSpec();
            contractTermsItem.setVisibility(View.GONE);
            amountItem.setContent("");
        } else if (event.type == 7 || event
                .type == 12) {
            finish();
        }
    }

    /**
     * Copies the form into record and returns its JSON. A spec's contractId and id override
     * contractId and specId. Attachments are taken from createDelegate, and custom values are
     * written per type before record.customFields is replaced by customFields. It mutates record
     * on each call.
     */
    private String buildSubmitJson() {
        this.record.amount = amountItem.getEditContent();
        this.record.type = recordType;
        this.record.remark = contractNote.getText().toString();
        if (record.contractSpec != null) {
            if (!TextUtils.isEmpty(record.contractSpec.contractId)) {
                if (!TextUtils.equals(record.contractId, record.contractSpec.contractId)) {
                    record.contractId = record.contractSpec.contractId;
                }
            }
            if (!TextUtils.isEmpty(record.contractSpec.id)) {
                if (!TextUtils.equals(record.specId, record.contractSpec.id)) {
                    record.specId = record.contractSpec.id;
                }
            }
        }
        record.newAttachments = createDelegate.getFileModels();
        record.attachments = createDelegate.getImagePaths();
        record.specTypeInfo = new ContractTypeModel(recordTypeModel.getId(), recordTypeModel.getName());
        for (int i = 0; i < customFields.size(); i++) {
            ContractFieldModel.CustomFieldsBean bean = customFields.get(i);
            bean.fieldName = bean.getName();
            String content = ((GeneralItemView) llCustomerLayout.getChildAt(i)).getEditContent();
            //1:文字即输入框,2:数字,3:日期选择,4:下拉单选,5:下拉多选
            switch (bean.getType()) {
                case 1:
                    // Empty text and number inputs leave any earlier value on the bean in place.
                    if (!TextUtils.isEmpty(content)) {
                        bean.valueStr = content;
                    }
                    break;
                case 2:
                    if (!TextUtils.isEmpty(content)) {
                        bean.valueDou = content;
                    }
                    break;
                case 3:
                    // A customDate of 0 means no date, as set by fillRecordData for an empty
                    // stored value, so nothing is written.
                    if (bean.customDate > 0) {
                        bean.valueDate = String.valueOf(bean.customDate);
                    }
                    break;
                case 4:
                    // The single-select value is the row's displayed text, that is, the option
                    // name shown.
                    if (!TextUtils.isEmpty(((GeneralItemView) llCustomerLayout.getChildAt(i)).getContent())) {
                        bean.valueSingle = ((GeneralItemView) llCustomerLayout.getChildAt(i)).getContent();
                    }
                    break;
                case 5:
                    // The multi-select list is rebuilt from selectedItems on every call, so it is
                    // empty when nothing is picked.
                    customFields.get(i).valueList = new ArrayList<>();
                    for (OptionsBean item : bean.selectedItems) {
                        customFields.get(i).valueList.add(item.getName());
                    }
                    break;
            }
        }
        record.customFields.clear();
        record.customFields.addAll(customFields);
        return Convert.toJson(record);
    }

    @Override
    protected RequestBuilder getApi() {
        setBusy(true);
        showDialog();
        RequestBuilder builder = null;
        switch (sourceType) {
            case 0:
                builder = new RequestBuilder();
                builder.setTag(this)
                        .setType(2)
                        .setUrl("api/project/contract/funds/nextstep")
                        .setBody(buildSubmitJson())
                        .setCallback(new WbgResponseCallback<WbgResponse<RecordModel>>() {
                            @Override
                            public void onSuccess(WbgResponse<RecordModel> response) {
                                // Keeping the returned id lets deleteCreate tell that this record
                                // now exists on the server.
                                record.id = response.data.id;
                                RecordDetailActivity.submitRecord(
                                        RecordCreateActivity.this,
                                        response.data.id,
                                        recordType
                                );
                            }

                            @Override
                            public void onError(String code, String message) {
                                showToast(message);
                            }

                            @Override
                            public void onFinish() {
                                setBusy(false);
                                dismissDialog();
                            }

                        });
                break;
            case 1:
                builder = new RequestBuilder();
                builder.setTag(this)
                        .setType(2)
                        .setUrl("project/contract/payRecord/saveDraft")
                        .setBody(buildSubmitJson())
                        .setCallback(new WbgResponseCallback<WbgResponse<RecordModel>>() {
                            @Override
                            public void onSuccess(WbgResponse<RecordModel> response) {
                                showToast("保存成功");
                                EventBus.getDefault().post(OnContractEvent.ofClose());
                                finish();
                            }

                            @Override
                            public void onError(String code, String message) {
                                showToast(message);
                            }

                            @Override
                            public void onFinish() {
                                setBusy(false);
                                dismissDialog();
                            }

                        });
                break;
        }
        return builder;
    }


    @Override
    public void deleteCreate() {
        if (editMode || TextUtils.isEmpty(record.id)) {
            finish();
        } else {
            showDialog();
            ContractsNetController.deletePayRecord(record.id, new IResponseData<Object>() {
                @Override
                public void onSuccess(Object object) {
                    finish();
                }

                @Override
                public void onFinish() {
                    dismissDialog();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back always opens the exit sheet instead of closing directly.
        showExitSheet();
    }

    /**
     * 校验提交参数是否有效
     */
    @Override
    protected boolean validateInput() {
        if (TextUtils.isEmpty(record.contractId)) {
            showToast(ContractUtils.getToastText(getResources(),
                    getString(R.string.select_contract)));
            scrollView(contractNameItem);
            contractNameItem.startAnimator();
            return false;
        }
        // The empty placeholder spec fails here because its id is empty.
        if (record.contractSpec == null || TextUtils.isEmpty(record.contractSpec.id)) {
            showToast(ContractUtils.getToastText(getResources(), getString(R.string.contract_terms)));
            scrollView(contractTermsItem);
            contractTermsItem.startAnimator();
            return false;
        }
        if (TextUtils.isEmpty(amountItem.getEditContent())) {
            showToast(ContractUtils.getToastText(getResources(), ContractUtils.getAmountName(this, recordType)));
            scrollView(amountItem);
            amountItem.startAnimator();
            return false;
        }
        if (TextUtils.isEmpty(record.payType)) {
            showToast(ContractUtils.getToastText(getResources(), ContractUtils.getWayName(this, recordType)));
            scrollView(payTypeItem);
            payTypeItem.startAnimator();
            return false;
        }
        if (record.payDate == 0) {
            showToast(ContractUtils.getToastText(getResources(), ContractUtils.getTimeName(this, recordType)));
            scrollView(payDateItem);
            payDateItem.startAnimator();
            return false;
        }


        boolean customIsEdit;     //是不是1:文字即输入框,2:数字;true代表可以输入
        for (int i = 0; i < customFields.size(); i++) {
            // Text and number rows are checked through getEditContent, and every other type
            // through the displayed text from getContent. For custom rows the scroll goes to the
            // container, not the row.
            customIsEdit = customFields.get(i).getType() == 1 || customFields.get(i).getType() == 2;
            if (customFields.get(i).getRequired() == 1) {
                if (customIsEdit && TextUtils
                        .isEmpty(((GeneralItemView) llCustomerLayout.getChildAt(i)).getEditContent())) {
                    showToast(ContractUtils
                            .getToastText(getResources(), customFields.get(i).getName()));
                    scrollView(llCustomerLayout);
                    ((GeneralItemView) llCustomerLayout.getChildAt(i)).startAnimator();
                    return false;
                }
                if (!customIsEdit && TextUtils
                        .isEmpty(((GeneralItemView) llCustomerLayout.getChildAt(i)).getContent())) {
                    showToast(ContractUtils
                            .getToastText(getResources(), customFields.get(i).getName()));
                    scrollView(llCustomerLayout);
                    ((GeneralItemView) llCustomerLayout.getChildAt(i)).startAnimator();
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected boolean canSaveDraft() {
        if (TextUtils.isEmpty(record.contractId)) {
            showToast(ContractUtils.getToastText(getResources(), getString(R.string.select_contract)));
            scrollView(contractNameItem);
            contractNameItem.startAnimator();
            return false;
        }
        return true;
    }


    //将子项滚动至对应的位置
    public void scrollView(View view) {
        // view.getTop() is relative to the view's direct parent, so the top of the view with id
        // container is added to get a ScrollView offset.
        scrollView.scrollTo(0, view.getTop() + findViewById(R.id.container).getTop());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
