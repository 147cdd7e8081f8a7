/*
 * Builds a create/edit form for a project contract whose fields come from the server. loadFields
 * fetches the contract type's default and custom field definitions and adds matching item views to
 * llDefaultLayout and llCustomerLayout. When a contract id was passed, it then loads the saved
 * contract and fills the views through refreshData. Pickers, child screens and EventBus events
 * write into the shared contract model and customFieldList, whose entries line up by index with
 * llCustomerLayout's children. On submit, validateInput checks the visible fields, payment
 * contracts first pass a server expense check, and getApi sends buildContractParam's JSON as a
 * save-and-continue or draft request.
 */
package com.pelvara.app.oa.projects.contract;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.GsonBuilder;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.OnSimpleIdNameEvent;
import com.pelvara.app.oa.approval.model.ExpenseCheckMoneyModel;
import com.pelvara.app.oa.approval.model.ExpenseTypeCheck;
import com.pelvara.app.oa.approval.model.ExpenseTypeList;
import com.pelvara.app.oa.approval.model.ExpenseTypeModel;
import com.pelvara.app.oa.core.CreateDelegate;
import com.pelvara.app.oa.crm.event.OnSelectContractDictEvent;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.projects.ApprovalSingleListActivity;
import com.pelvara.app.oa.projects.contract.model.ContractFieldModel;
import com.pelvara.app.oa.projects.contract.model.ContractModel;
import com.pelvara.app.oa.projects.contract.model.ContractSpec;
import com.pelvara.app.oa.projects.contract.model.ContractTypeModel;
import com.pelvara.app.oa.projects.contract.model.OptionsBean;
import com.pelvara.app.oa.projects.contract.net.ContractsNetController;
import com.pelvara.app.oa.projects.contract.net.IResponseData;
import com.pelvara.app.oa.projects.contract.utils.ContractUtils;
import com.pelvara.app.oa.projects.contract.utils.OnContractEvent;
import com.pelvara.app.oa.projects.contract.view.ContractImageView;
import com.pelvara.app.oa.projects.contract.view.ContractTermsView;
import com.pelvara.app.oa.projects.contract.view.GeneralItemView;
import com.pelvara.app.oa.projects.event.OnFinishContractCreatEvent;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.dialog.actionsheet.ActionSheetAlertDialog;
import com.pelvara.design.dialog.actionsheet.ActionSheetItem;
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
import com.lanritor.file.model.CommonFileModel;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContractCreateActivity extends ContractBaseCreateActivity {

    /**
     * Filled by ButterKnife.bind in onCreate; addDefaultView appends the server-enabled default
     * items here, and isDefaultItemShown treats being a child of this layout as "the field is
     * enabled".
     */
    @BindView(R.id.llDefaultLayout)
    LinearLayout llDefaultLayout;
    /**
     * Holds one child per visible custom field, in customFieldList order; the whole section is
     * hidden when the field definition has no custom fields.
     */
    @BindView(R.id.llCustomerLayout)
    LinearLayout llCustomerLayout;
    /**
     * Summary line for the entered terms, rebuilt by updateCompletedText and hidden while the
     * summed term amount is not positive.
     */
    @BindView(R.id.terms_diget_completed)
    TextView terms_diget_completed;
    /**
     * Shows attachment images; its callback only forwards to createDelegate.pickImages.
     */
    @BindView(R.id.contract_pic_container)
    ContractImageView contractImageView;
    /**
     * Holds the contract terms; it gets createType in setupViews, the total amount on each amount
     * edit, and parsed term results for request code 1001.
     */
    @BindView(R.id.contract_terms_container)
    ContractTermsView contractTermsContainer;
    /**
     * Gets tag 6 in onCreate so clickListener's switch opens the file picker for it.
     */
    @BindView(R.id.contract_file)
    LinearLayout contractFile;
    /**
     * Gets tag 7 in onCreate, which routes its clicks to the add-term screen.
     */
    @BindView(R.id.contract_terms)
    LinearLayout contractTerms;
    /**
     * Rebuilt by refreshFileList from createDelegate's file models.
     */
    @BindView(R.id.contract_file_container)
    LinearLayout contractFileContainer;
    /**
     * Shown or hidden from the "spec" default-field entry; while GONE, validateInput ignores term
     * errors and buildContractParam sends no spec.
     */
    @BindView(R.id.llTermsLayout)
    LinearLayout llTermsLayout;
    /**
     * Visibility follows the "remark" entry's status; when GONE, buildContractParam sends a null
     * remark and the required check in validateInput does not apply.
     */
    @BindView(R.id.llRemark)
    LinearLayout llRemark;
    @BindView(R.id.contract_note)
    EditText contractNote;
    /**
     * Visible only when the remark is required; validateInput reads this visibility as the
     * required flag.
     */
    @BindView(R.id.tvRemarkStar)
    TextView tvRemarkStar;
    @BindView(R.id.tvTermStar)
    TextView tvTermStar;
    /**
     * Scrolled by scrollView(View) to bring a failing field into view.
     */
    @BindView(R.id.scrollView)
    ScrollView scrollView;

    /**
     * Edited in place by every picker and listener and serialized by buildContractParam.
     * loadContractDetail replaces it with the server copy, so anything written to the old instance
     * before that point is not carried over.
     */
    private ContractModel contract = new ContractModel();
    /**
     * Maps expense type id to display name. buildExpenseCheck fills it and checkExpenseThenCreate
     * reads it for its messages, which works because checkExpenseThenCreate builds the check
     * before sending the request.
     */
    private Map<String,String> expenseTypeNames = new HashMap<>();
    /**
     * Custom fields whose status is not "1", in server order. Entry i is backed by child i of
     * llCustomerLayout, and each field's selections and date are kept on the bean itself.
     */
    private List<ContractFieldModel.CustomFieldsBean> customFieldList = new ArrayList<>();
    /**
     * The code branches on two values: 2 selects the receiving-side titles and labels, and 1 sets
     * typeCode and routes submission through the expense check.
     */
    private int createType;
    /**
     * True only when launched through editContractDetail. It locks the number field, picks the
     * edit titles and exit sheet, and moves term ids into historyId on save.
     */
    private boolean isEdit;
    /**
     * Id of the contract being edited, or of the contract saved by the nextStep request. When
     * non-empty, loadFields goes on to load its details, and the create-mode exit sheet deletes it
     * instead of just finishing.
     */
    private String contractId;
    /**
     * Type whose field layout loadFields requests; its id and name are copied into the saved
     * contract and its name goes into the title.
     */
    private ContractTypeModel contractTypeModel;
    /**
     * Raw projectId extra; only a non-empty value is parsed into contract.projectId.
     */
    private String projectIdParam;
    /**
     * Expense types for the chosen project, replaced by each successful loadExpenseTypes. It stays
     * null until then, and buildExpenseCheck falls back to a single "-1" entry in that case.
     */
    private List<ExpenseTypeModel> expenseTypes;
    /**
     * Set only for createType 1; buildExpenseCheck compares it with each expense type's subject
     * ids.
     */
    private String typeCode;//费用科目类型

    /**
     * Opens the screen for a new contract preset with a supplier. An empty id or name is left out
     * of the bundle, so getStringExtra returns null and setupViews skips the customer prefill.
     */
    public static void startNewActionFromCustomer(Context context, int createType,
                                                  ContractTypeModel contractTypeModel,
                                                  String customId, String customName) {
        Intent intent = new Intent(context, ContractCreateActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", createType);
        bundle.putSerializable("CONTRACT_TYPE", contractTypeModel);
        if (!TextUtils.isEmpty(customId)) {
            bundle.putString("custom_id", customId);
        }
        if (!TextUtils.isEmpty(customName)) {
            bundle.putString("custom_name", customName);
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Same launch for a project. A non-empty projectId is parsed into contract.projectId in
     * onCreate, which makes setupViews show the name and disable the project item.
     */
    public static void startNewActionFromProject(Context context, int createType,
                                                 ContractTypeModel contractTypeModel,
                                                 String projectId, String projectName) {
        Intent intent = new Intent(context, ContractCreateActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", createType);
        bundle.putSerializable("CONTRACT_TYPE", contractTypeModel);
        if (!TextUtils.isEmpty(projectId)) {
            bundle.putString("projectId", projectId);
        }
        if (!TextUtils.isEmpty(projectName)) {
            bundle.putString("projectName", projectName);
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Edit launch: it carries the contract id and the edit flag but no prefill extras, because the
     * form is filled by loadContractDetail after the field definitions arrive.
     */
    public static void editContractDetail(Context context, int createType, String contractId,
                                          ContractTypeModel contractTypeModel) {
        Intent intent = new Intent(context, ContractCreateActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", createType);
        bundle.putString("CONTRACT_ID", contractId);
        bundle.putBoolean("edit", true);
        bundle.putSerializable("CONTRACT_TYPE", contractTypeModel);//全字段基本信息
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contract_create_activity);
        ButterKnife.bind(this);
        initToolbar();

        // A missing "type" extra gives 0, which matches neither 1 nor 2. That means no typeCode
        // and the paying-side titles.
        createType = getIntent().getIntExtra("type", 0);
        contractTypeModel = (ContractTypeModel) getIntent().getSerializableExtra("CONTRACT_TYPE");
        if (createType == 1) {
            typeCode = "FKHT";
        }
        isEdit = getIntent().getBooleanExtra("edit", false);
        contractId = getIntent().getStringExtra("CONTRACT_ID");

        // buildTitle reads createType and isEdit, so it must run after both are read.
        setTitle(buildTitle());
        setInitMenu(true);

        // custom_id goes straight into supplierId. projectId is parsed as a long, e.g. "42" gives
        // 42, and 0 is what the rest of the code reads as "no project".
        contract.supplierId = getIntent().getStringExtra("custom_id");
        projectIdParam = getIntent().getStringExtra("projectId");
        if (!TextUtils.isEmpty(projectIdParam)) {
            contract.projectId = Long.parseLong(projectIdParam);
        }

        // Registered before any request starts so that dictionary, project and close events reach
        // this screen; onDestroy unregisters.
        EventBus.getDefault().register(this);

        // Tags 6 and 7 join tags 1 to 5, which addDefaultFields sets on the item views.
        // clickListener casts every clicked view's tag to Integer and switches on it.
        contractFile.setTag(6);
        contractTerms.setTag(7);

        // setupViews builds the item views and starts the field request; setAttachChangeListener
        // then ties createDelegate's file and image changes to this screen's lists.
        setupViews();
        setAttachChangeListener();
    }

    /**
     * With a contract type, the title is its name after a create or edit prefix. Without one, the
     * string resource is chosen by createType 2 (receiving) versus any other value (paying) and by
     * isEdit.
     */
    @NonNull
    private String buildTitle() {
        if (contractTypeModel != null) {
            return (isEdit ? "修改" : "新增") + contractTypeModel.getName();
        }
        return getString(createType == 2 ?
                isEdit ? R.string.contract_modify_rec_title : R.string.contract_create_rec_title
                : isEdit ? R.string.contract_modify_pay_title : R.string.contract_create_pay_title);
    }

    //基本信息模块默认字段
    private void loadFields() {
        // Requests the field layout for contractTypeModel's id. Default fields are added before
        // custom fields, and both before loadContractDetail, because refreshData writes into those
        // views and matches customFieldList by id and index. A null data payload only closes the
        // dialog.
        showDialog();
        PelvaraRestClient.getRequest("api/project/contract/type/" + contractTypeModel.getId())
                .setTag(this)
                .enqueue(new WbgResponseCallback<WbgResponse<ContractFieldModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<ContractFieldModel> response) {
                        dismissDialog();
                        if (response.data != null) {
                            //基本信息内容
                            addDefaultFields(response.data.getDefaultFields());
                            //自定义字段
                            addCustomFields(response.data.getCustomFields());

                            if (!TextUtils.isEmpty(contractId)) {
                                loadContractDetail();//再去请求合同详情
                            }
                        }
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        dismissDialog();
                        App.showToast(errorMessage);
                    }
                });
    }

    //默认字段
    GeneralItemView nameItem;
    /**
     * Default field views, created once in createItems, shown only when listed in the field
     * definition, and read by validateInput and buildContractParam.
     */
    GeneralItemView numberItem;
    GeneralItemView customerItem;
    GeneralItemView customerTypeItem;
    GeneralItemView signDateItem;
    GeneralItemView dueDateItem;
    GeneralItemView amountItem;
    GeneralItemView projectItem;
    GeneralItemView signerItem;
    GeneralItemView customSignerItem;

    /**
     * Shared params that setupViews gives a top margin of 30; addDefaultView applies them to two
     * list positions.
     */
    private LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    private void setupViews() {
        // The margin is set on the shared params object, so every item that receives it gets the
        // same spacing.
        itemLayoutParams.topMargin = 30;

        // The items must exist before loadFields and the listener setup below, since both use
        // them. loadFields returns before its response, so the items join the layout later, after
        // their listeners are already set.
        createItems();//创建默认字段控件
        loadFields();//字段模块

        amountItem.setInputTypeToNumber(new GeneralItemView.OnEditAfterListener() {
            @Override
            public void onAfterEdit() {
                String content = amountItem.getEditContent();
                // Counts the digits after the first dot. For "7.1234" the dot is at 1 and 6 - 1 -
                // 1 = 4 digits remain, more than 2, so the value is cut and rewritten.
                int index = content.indexOf(".");
                if (index >= 0) {
                    int length = content.length() - index - 1;
                    if (length > 2) {
                        // The value is cut to two decimals before formatAmount, so it is not
                        // rounded up: 12.349 is shown as 12.34 instead of 12.35.
                        double codeNumber = BigDecimal.valueOf(StringUtils.toDouble(content)).setScale(2, RoundingMode.DOWN).doubleValue();
                        amountItem.setContent(ContractUtils.formatAmount(codeNumber));
                        showToast("最多输入小数点后两位数字");
                    }
                }
                // Every amount edit pushes the new total into the terms view and refreshes the
                // summary, so term percentages follow the contract amount.
                contractTermsContainer.setTotalAmount(ContractUtils.formatPercent(amountItem.getEditContent()));
                contractTermsContainer.refreshTermsView();
                updateCompletedText(contractTermsContainer.countAmount(), contractTermsContainer.countPercent());
            }
        });
        // Limits of 500 characters for the name and 15 for the amount.
        nameItem.setInputLenght(500);
        amountItem.setInputLenght(15);

        contractFile.setOnClickListener(clickListener);
        contractTerms.setOnClickListener(clickListener);

        contractTermsContainer.setType(createType);
        // Tapping an existing term opens the term editor with request code 1001. It passes 3 where
        // the add-term click passes 1, along with the term's clientId + 1, and the result returns
        // through onActivityResult.
        contractTermsContainer.setmOnTermsClickListener(new ContractTermsView.OnTermsClickListener() {
            @Override
            public void onTermsClick(ContractSpec spec, String totalAmount, double lex) {
                startActivityForResult(ContractTermsCreateActivity.getIntent(ContractCreateActivity.this,
                        spec, totalAmount, contractTermsContainer.countAmount(), lex,
                        3, createType, spec.clientId + 1), 1001);
            }
        });

        // The image view's callback only asks createDelegate to pick images; changes come back
        // through onImagesChange.
        contractImageView.setCallback(new Callback() {
            @Override
            public void onResult(Object obj) {
                createDelegate.pickImages();
            }
        });

        // The signer defaults to the signed-in account: the shown name comes from the user name,
        // and signPsn is parsed from the user id.
        signerItem.setContent(Account.getInstance().getUserName());
        contract.signPsn = StringUtils.toLong(Account.getInstance().getUserId());
        // Dates start only when still 0: the signing date at the current time, the due date at the
        // current time passed through DateUtils.normalizeDate.
        if (contract.signDate == 0) {
            contract.signDate = System.currentTimeMillis();
        }
        if (contract.dueDate == 0) {
            contract.dueDate = DateUtils.normalizeDate(System.currentTimeMillis()).getTime();
        }
        signDateItem.setContent(DateUtils.formatDate(String.valueOf(contract.signDate)));
        dueDateItem.setContent(DateUtils.formatDate(String.valueOf(contract.dueDate)));

        updateCompletedText(0, 0);

        // Prefill from the launch extras. The customer name shows when a supplier id came in, and
        // a preset project is shown and locked.
        if (!TextUtils.isEmpty(contract.supplierId)) {
            customerItem.setContent(getIntent().getStringExtra("custom_name"));
        }
        if (0 != contract.projectId) {
            projectItem.setContent(getIntent().getStringExtra("projectName"));
            projectItem.setEnabled(false);//禁止
        }
    }

    /**
     * Creates the fixed default item views once; they are added to llDefaultLayout only when the
     * server lists their field.
     */
    private void createItems() {
        nameItem = new GeneralItemView(this);
        numberItem = new GeneralItemView(this);
        customerItem = new GeneralItemView(this);
        customerTypeItem = new GeneralItemView(this);
        signDateItem = new GeneralItemView(this);
        dueDateItem = new GeneralItemView(this);
        amountItem = new GeneralItemView(this);
        projectItem = new GeneralItemView(this);
        signerItem = new GeneralItemView(this);
        customSignerItem = new GeneralItemView(this);
    }

    //基本信息模块
    private void addDefaultFields(List<ContractFieldModel.DefaultFieldsBean> defaultFields) {
        // Each known field name adds its item view at the entry's list position and sets its label
        // or value, hint and required flag. "remark" and "spec" only toggle the fixed sections,
        // and unknown names are skipped. Tags 1 to 5 link the clickable items to clickListener's
        // cases.
        if (CollectionUtils.isNullOrEmptyList(defaultFields)) {
            return;
        }

        for (int i = 0; i < defaultFields.size(); i++) {
            ContractFieldModel.DefaultFieldsBean bean = defaultFields.get(i);

            String fieldName = bean.getName();
            switch (fieldName) {
                case "name":
                    addDefaultView(nameItem, i);
                    setItemData(nameItem, bean.getValue(), getString(R.string.contract_name_hide), 100, bean.getRequired() == 1);
                    break;
                case "number":
                    addDefaultView(numberItem, i);
                    // The number hint depends on whether the field is required.
                    setItemData(numberItem, bean.getValue(), bean.getRequired() == 1 ? "请填写合同编号" : getString(R.string.contract_number_hide),
                            100, bean.getRequired() == 1);
                    break;
                // The supplier item's title depends on createType; its value comes from the
                // supplier picker or the loaded contract, not from the bean.
                case "supplierId":
                    addDefaultView(customerItem, i);
                    customerItem.setTag(1);
                    setItemData(customerItem, createType == 2 ? getString(R.string.contract_receive_customer) :
                            getString(R.string.contract_payment_customer), null, 102, bean.getRequired() == 1);
                    customerItem.setOnClickListener(clickListener);
                    break;
                case "supplierType":
                    addDefaultView(customerTypeItem, i);
                    setItemData(customerTypeItem, createType == 2 ? getString(R.string.contract_receive_customer_type) :
                            getString(R.string.contract_payment_customer_type), null, 100, bean.getRequired() == 1);
                    // The supplier type is read-only and shows a dash until a supplier is picked
                    // or loaded.
                    customerTypeItem.setContent("——");
                    customerTypeItem.setEditable(false);
                    break;
                case "signDate":
                    addDefaultView(signDateItem, i);
                    signDateItem.setTag(2);
                    setItemData(signDateItem, bean.getValue(), null, 103, bean.getRequired() == 1);
                    signDateItem.setOnClickListener(clickListener);
                    break;
                case "dueDate":
                    addDefaultView(dueDateItem, i);
                    dueDateItem.setTag(3);
                    setItemData(dueDateItem, bean.getValue(), null, 103, bean.getRequired() == 1);
                    dueDateItem.setOnClickListener(clickListener);
                    break;
                case "amount":
                    addDefaultView(amountItem, i);
                    setItemData(amountItem, bean.getValue(), getString(R.string.contract_total_amount_hide), 100, bean.getRequired() == 1);
                    break;
                case "projectId":
                    addDefaultView(projectItem, i);
                    projectItem.setTag(4);
                    setItemData(projectItem, bean.getValue(), null, 102, bean.getRequired() == 1);
                    projectItem.setOnClickListener(clickListener);
                    break;
                case "signPsn":
                    addDefaultView(signerItem, i);
                    signerItem.setTag(5);
                    setItemData(signerItem, bean.getValue(), null, 102, bean.getRequired() == 1);
                    signerItem.setOnClickListener(clickListener);
                    break;
                case "customSigner":
                    addDefaultView(customSignerItem, i);
                    setItemData(customSignerItem, bean.getValue(), getString(R.string.contract_custom_signer_hide), 100, bean.getRequired() == 1);
                    break;
                //附加模块（备注、条款）
                case "remark":
                    // Status 0 shows the section and any other value hides it. Required 1 shows
                    // the star, which validateInput reads as the required flag.
                    llRemark.setVisibility(bean.getStatus() == 0 ? View.VISIBLE : View.GONE);
                    tvRemarkStar.setVisibility(bean.getRequired() == 1 ? View.VISIBLE : View.GONE);
                    break;
                case "spec":
                    llTermsLayout.setVisibility(bean.getStatus() == 0 ? View.VISIBLE : View.GONE);
                    tvTermStar.setVisibility(bean.getRequired() == 1 ? View.VISIBLE : View.GONE);
                    break;
            }
        }
    }

    /**
     * Skips a view already in the layout; a view can have only one parent, and a second addView
     * would throw. Positions 2 and 6 are the entry's index in the server list, e.g. the third and
     * seventh listed fields, and those items get the 30-pixel top margin.
     */
    private void addDefaultView(GeneralItemView itemView, int index) {
        if (isDefaultItemShown(itemView)) {
            return;
        }
        itemView.setMinimumHeight(70);
        llDefaultLayout.addView(itemView);
        if (index == 2 || index == 6) {
            itemView.setLayoutParams(itemLayoutParams);
        }
    }

    //自定义模块（1、文本 2、数字 3、日期 4、下拉 5、多选）
    private void addCustomFields(List<ContractFieldModel.CustomFieldsBean> customFields) {
        // With no custom fields the whole section is hidden. Otherwise fields with status "1" are
        // dropped, and customFieldId is copied into id, which refreshData matches against the
        // saved contract's fields.
        if (CollectionUtils.isNullOrEmptyList(customFields)) {
            llCustomerLayout.setVisibility(View.GONE);
            return;
        }

        customFieldList.clear();
        for (int i = 0; i < customFields.size(); i++) {
            if (!customFields.get(i).getStatus().equals("1")) {//不隐藏的
                ContractFieldModel.CustomFieldsBean bean = customFields.get(i);
                bean.setId(bean.getCustomFieldId());
                customFieldList.add(bean);
            }
        }

        // Types 1 to 5 each append one child in list order, which pairs child i with entry i for
        // the index lookups elsewhere. Dates without a value default to the normalized current
        // time.
        for (int i = 0; i < customFieldList.size(); i++) {
            final ContractFieldModel.CustomFieldsBean bean = customFieldList.get(i);
            if (bean.customDate == 0) {
                bean.customDate = DateUtils.normalizeDate(System.currentTimeMillis()).getTime();
            }
            switch (bean.getType()) {
                case 1:
                    // Text fields accept up to 500 characters.
                    final GeneralItemView textView = new GeneralItemView(this);
                    llCustomerLayout.addView(textView);
                    setItemData(textView, bean.getName(), "请输入" + bean.getName(),
                            100, bean.getRequired() == 1);
                    textView.setInputLenght(500);
                    break;
                case 2:
                    // Number fields get the same two-decimal trim as the contract amount and a
                    // 15-character limit.
                    final GeneralItemView textView2 = new GeneralItemView(this);
                    llCustomerLayout.addView(textView2);
                    setItemData(textView2, bean.getName(), "请输入",
                            100, bean.getRequired() == 1);
                    textView2.setInputTypeToNumber(new GeneralItemView.OnEditAfterListener() {
                        @Override
                        public void onAfterEdit() {
                            String content = textView2.getEditContent();
                            int index = content.indexOf(".");
                            if (index >= 0) {
                                int length = content.length() - index - 1;
                                if (length > 2) {
                                    double codeNumber = BigDecimal.valueOf(StringUtils.toDouble(content)).setScale(2, RoundingMode.DOWN).doubleValue();
                                    textView2.setContent(ContractUtils.formatAmount(codeNumber));
                                    showToast("最多输入小数点后两位数字");
                                }
                            }
                            contractTermsContainer.setTotalAmount(ContractUtils.formatPercent(amountItem.getEditContent()));
                            contractTermsContainer.refreshTermsView();
                            updateCompletedText(contractTermsContainer.countAmount(), contractTermsContainer.countPercent());
                        }
                    });
                    textView2.setInputLenght(15);
                    break;
                case 3:
                    // The date field passes its list index as the picker's request code;
                    // onTimePicked treats any code other than 201 and 202 as such an index.
                    GeneralItemView dateView = new GeneralItemView(this);
                    llCustomerLayout.addView(dateView);
                    setItemData(dateView, bean.getName(), null,
                            103, bean.getRequired() == 1);
                    dateView.setContent(DateUtils.formatDate(String.valueOf(bean.customDate)));
                    final int index = i;
                    dateView.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            showTimePicker(index, System.currentTimeMillis());
                        }
                    });
                    break;
                case 4:
                    final GeneralItemView dictView = new GeneralItemView(this);
                    llCustomerLayout.addView(dictView);
                    setItemData(dictView, bean.getName(), null,
                            102, bean.getRequired() == 1);
                    // Options flagged for display are preselected before the click handler is
                    // attached.
                    fillSelectedOptions(bean.getOptions(), dictView, i);
                    final int position = i;
                    dictView.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            openDictSelect(bean, position);
                        }
                    });
                    break;
                // Type 5 is set up like type 4; openDictSelect tells them apart by the field's
                // type.
                case 5:
                    final GeneralItemView dictView2 = new GeneralItemView(this);
                    llCustomerLayout.addView(dictView2);
                    setItemData(dictView2, bean.getName(), null,
                            102, bean.getRequired() == 1);
                    fillSelectedOptions(bean.getOptions(), dictView2, i);
                    final int position2 = i;
                    dictView2.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            openDictSelect(bean, position2);
                        }
                    });
                    break;
            }
        }
    }

    //添加历史条目
    private void fillSelectedOptions(List<OptionsBean> options, GeneralItemView dictView, int position) {
        // Each option whose isDisplay is true is added to the field's selectedItems and written to
        // the view. With several such options, the view ends up showing the last one's name.
        if (!CollectionUtils.isNullOrEmptyList(options)) {
            for (OptionsBean optionsBean : options) {
                if (optionsBean.isDisplay()) {//历史条目
                    dictView.setContent(optionsBean.getName());
                    customFieldList.get(position).selectedItems.add(optionsBean);
                }
            }
        }
    }

    //选择下拉自定义信息
    private void openDictSelect(ContractFieldModel.CustomFieldsBean bean, final int position) {
        // Opens the option picker with the current selection, all options, whether the field is
        // type 4, its name and its list position. onEvent(OnSelectContractDictEvent) uses the
        // event's requestCode as this same list position.
        startActivity(ContractDictsActivity.
                getIntent(this, (ArrayList<OptionsBean>) bean.selectedItems, (ArrayList<OptionsBean>) bean.getOptions(),
                        bean.getType() == 4, bean.getName(), false, position));
    }

    /**
     * 更新条款样式
     */
    private void updateCompletedText(double amount, double lex) {
        // Hidden when the summed term amount is not positive. The first occurrence of the amount
        // string and the last lexLen characters of the resource text are colored green; the second
        // span lands on the percent only when the formatted text ends with it. For a 6-character
        // percent string, the last 6 characters are colored. Any exception, such as a span start
        // of -1 when the amount is not found, is printed and the previous text stays.
        try {
            terms_diget_completed.setVisibility(amount > 0 ? View.VISIBLE : View.GONE);
            String lexString = ContractUtils.formatAmount(lex) + "%";
            String amountString = ContractUtils.formatAmount(amount);
            int lexLen = lexString.length();
            String fullText = getString(R.string.contract_terms_input_completed, amountString, lexString);
            SpannableStringBuilder builder = new SpannableStringBuilder(fullText);
            int start = fullText.indexOf(amountString);
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.project_green)),
                    start, start + amountString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.project_green)),
                    fullText.length() - lexLen, fullText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            terms_diget_completed.setText(builder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies a loaded contract into the views and relies on loadFields having already added the
     * default and custom views. An edited contract's number is locked. Zero dates, a zero project
     * or signer, and an empty amount or remark leave the current view text as it is.
     */
    public void refreshData() {
        if (null == contract) {
            return;
        }
        nameItem.setContent(contract.name);
        numberItem.setContent(contract.number);
        if (isEdit) {
            numberItem.setEditable(false);
        }
        // Without a supplier, the customer is blank and the type shows a dash.
        customerItem.setContent(contract.supplier != null ? contract.supplier.name : "");
        customerTypeItem.setContent(contract.supplier == null || contract.supplier.supplierType == null ?
                "——" : contract.supplier.supplierType);
        if (contract.signDate != 0) {
            signDateItem.setContent(DateUtils.formatDate(String.valueOf(contract.signDate)));
        }
        if (contract.dueDate != 0) {
            dueDateItem.setContent(DateUtils.formatDate(String.valueOf(contract.dueDate)));
        }
        if (!TextUtils.isEmpty(contract.amount)) {
            amountItem.setContent(contract.amount);
        }
        if (contract.projectId != 0) {
            projectItem.setContent(contract.projectName);
        }
        if (0 != contract.signPsn) {
            signerItem.setContent(contract.signPsnInfo != null ? contract.signPsnInfo.fullname : "");
        }
        customSignerItem.setContent(TextUtils.isEmpty(contract.customSigner) ? "" : contract.customSigner);
        if (!TextUtils.isEmpty(contract.remark)) {
            contractNote.setText(contract.remark);
        }
        if (contract.spec != null) {
            for (ContractSpec spec : contract.spec) { // copy to origin for compare
                spec.origin = spec.clone();
            }
            contractTermsContainer.setData(contract.type, contract.amount, contract.spec);
            updateCompletedText(contractTermsContainer.countAmount(), contractTermsContainer.countPercent());
        }

        // Saved attachments are handed to createDelegate before the lists are redrawn, because
        // buildContractParam later reads them back from it.
        if (contract.newAttachments != null) {
            createDelegate.addCheckedFiles(contract.newAttachments);
            refreshFileList();
        }
        if (contract.attachments != null) {
            createDelegate.addImagePaths(contract.attachments);
            refreshImages(contract.attachments);
        }

        // Saved custom values are matched to visible fields by id and written into child i by the
        // field's index. Type 3 uses 0 for an empty string and the normalized current time for a
        // non-numeric one. Type 4 selects the option whose name equals the stored value. Type 5
        // selects every option named in the stored list and shows them joined.
        if (!CollectionUtils.isNullOrEmptyList(contract.customFields)) {
            for (int i = 0; i < customFieldList.size(); i++) {
                for (int j = 0; j < contract.customFields.size(); j++) {
                    if (TextUtils.equals(customFieldList.get(i).getId(), contract.customFields.get(j).getId())) {
                        switch (contract.customFields.get(j).getType()) {
                            case 1:
                                ((GeneralItemView) llCustomerLayout.getChildAt(i)).setContent(contract.customFields.get(j).valueStr);
                                break;
                            case 2:
                                ((GeneralItemView) llCustomerLayout.getChildAt(i)).setContent(contract.customFields.get(j).valueDou);
                                break;
                            case 3:
                                long time;
                                try {
                                    time = TextUtils.isEmpty(contract.customFields.get(j).valueDate) ? 0 : Long.parseLong(contract.customFields.get(j).valueDate);
                                } catch (Exception e) {
                                    time = DateUtils.normalizeDate(System.currentTimeMillis()).getTime();
                                }
                                customFieldList.get(i).customDate = time;
                                String dateStr = DateUtils.formatDate(String.valueOf(time));
                                ((GeneralItemView) llCustomerLayout.getChildAt(i)).setContent(dateStr);
                                break;
                            case 4:
                                if (!TextUtils.isEmpty(contract.customFields.get(j).valueSingle)) {
                                    for (OptionsBean option : customFieldList.get(i).getOptions()) {
                                        if (TextUtils.equals(contract.customFields.get(j).valueSingle, option.getName())) {
                                            customFieldList.get(i).selectedItems.add(option);
                                            ((GeneralItemView) llCustomerLayout.getChildAt(i)).setContent(contract.customFields.get(j).valueSingle);
                                        }
                                    }
                                }
                                break;
                            case 5:
                                if (!CollectionUtils.isNullOrEmptyList(contract.customFields.get(j).valueList)) {
                                    for (OptionsBean option : customFieldList.get(i).getOptions()) {
                                        if (contract.customFields.get(j).valueList.contains(option.getName())) {
                                            customFieldList.get(i).selectedItems.add(option);
                                        }
                                    }
                                }
                                ((GeneralItemView) llCustomerLayout.getChildAt(i)).setContent(joinOptionNames(customFieldList.get(i).selectedItems));
                                break;
                            default:
                                break;
                        }
                    }
                }

            }
        }

        // Expense types are reloaded for the loaded project; with no project, the path ends in
        // "0".
        loadExpenseTypes(String.valueOf(contract.projectId));//获取费用科目类型
    }

    /**
     * Posts an empty JSON body to fetch expense types for the given project id and keeps the list
     * on success. onFinish closes the progress dialog whatever the outcome.
     */
    private void loadExpenseTypes(String contract) {
        PelvaraRestClient.postRequest("api/project/budget/select/expenseType/" + contract)
                .setTag(this)
                .setJsonBody("")
                .enqueue(new WbgResponseCallback<WbgResponse<ExpenseTypeList>>() {
                    @Override
                    public void onSuccess(WbgResponse<ExpenseTypeList> response) {
                        super.onSuccess(response);
                        expenseTypes = response.data.expenseTypes;//费用科目选项列表
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissDialog();
                    }
                });
    }

    /**
     * Codes 201 and 202 come from clickListener's date items. The signing date is stored as
     * picked, while due and custom dates are stored normalized. Any other code is a custom field
     * index, e.g. 0 updates the first custom field's view and its customDate.
     */
    @Override
    protected void onTimePicked(int requestCode, long timestamp) {
        String dateStr = DateUtils.formatDate(String.valueOf(timestamp));
        if (requestCode == 201) {
            signDateItem.setContent(dateStr);
            contract.signDate = timestamp;
        } else if (requestCode == 202) {
            dueDateItem.setContent(dateStr);
            contract.dueDate = DateUtils.normalizeDate(timestamp).getTime();
        } else {  //自定义日期字段，requestCode 为其下标
            ((GeneralItemView) llCustomerLayout.getChildAt(requestCode)).setContent(dateStr);
            customFieldList.get(requestCode).customDate = DateUtils.normalizeDate(timestamp).getTime();
        }
    }

    /**
     * File changes rebuild the attachment list; image changes convert the delegate's image models
     * to URIs for the picture view.
     */
    public void setAttachChangeListener() {
        createDelegate.setDataChangeListener(new CreateDelegate.DataChangeListener() {

            @Override
            public void onFilesChange() {
                refreshFileList();
            }

            @Override
            public void onImagesChange() {
                refreshImages(CommonFileModel.convert2URIList(createDelegate.getImageModels()));
            }

            @Override
            public void onAtUsers(List<Contact> items) {

            }

            @Override
            public void onVoteChange() {

            }
        });
    }

    /**
     * The container is cleared first so repeated refreshes don't stack views. It is shown, with
     * the delegate's add view, only while file models exist.
     */
    private void refreshFileList() {
        contractFileContainer.removeAllViews();
        if (createDelegate.getFileModels().size() != 0) {
            contractFileContainer.setVisibility(View.VISIBLE);
            contractFileContainer.addView(createDelegate.getImageAddView());
        } else {
            contractFileContainer.setVisibility(View.GONE);
        }
    }

    private void refreshImages(List<String> images) {
        contractImageView.setImageUrls(images);
    }

    /**
     * Both term launches use 1001, so the terms view parses the returned term and the summary is
     * recomputed. Code 103 is read as a single-select result: the id becomes supplierId, the title
     * the customer name, and the description the supplier type, or a dash when empty. A null
     * intent is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1001) {
            contractTermsContainer.onActivityResult(data);
            updateCompletedText(contractTermsContainer.countAmount(), contractTermsContainer.countPercent());

        } else if (resultCode == RESULT_OK && requestCode == 103) {
            if (data == null) {
                return;
            }
            String id = data.getStringExtra("single_select_id_key");
            String title = data.getStringExtra("single_select_title_key");
            String subTitle = data.getStringExtra("single_select_desc_key");
            contract.supplierId = id;
            customerItem.setContent(title);
            customerTypeItem.setContent(TextUtils.isEmpty(subTitle) ? "——" : subTitle);
        }
    }

    /**
     * Replaces the selection of the field at requestCode and shows the names joined; an empty
     * field list or a position beyond it is ignored.
     */
    public void onEvent(OnSelectContractDictEvent event) {//下拉历史
        int position = event.requestCode;
        if (CollectionUtils.isNullOrEmptyList(customFieldList)) {
            return;
        }
        if (position < customFieldList.size()) {
            ((GeneralItemView) llCustomerLayout.getChildAt(event.requestCode)).setContent(joinOptionNames(event.selectedItems));
            customFieldList.get(position).selectedItems.clear();
            customFieldList.get(position).selectedItems.addAll(event.selectedItems);
        }
    }

    /**
     * A project pick stores the parsed id, shows the name and reloads expense types, so a later
     * expense check uses this project's types.
     */
    public void onEvent(OnSimpleIdNameEvent event) { //选择项目条目
        if (event == null) {
            return;
        }
        String id = event.id;
        String name = event.name;
        contract.projectId = StringUtils.toLong(id);
        projectItem.setContent(name);

        loadExpenseTypes(String.valueOf(contract.projectId));//获取费用科目类型
    }

    /**
     * Only contract events of type 3 close the screen.
     */
    public void onEvent(OnContractEvent event) {
        if (event == null) {
            return;
        }
        if (3 == event.type) {
            finish();
        }
    }

    /**
     * Any non-null finish event closes the screen.
     */
    public void onEvent(OnFinishContractCreatEvent event) {
        if (event != null) {
            finish(); // close
        }
    }

    /**
     * Routes clicks by view tag: 1 supplier picker, 2 and 3 signing and due date pickers with
     * codes 201 and 202, 4 project list with the current id, 5 single contact picker, 6 file
     * picker, 7 add-term screen.
     */
    private View.OnClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch ((Integer) v.getTag()) {
                case 1:
                    ContractSelectSupplierActivity.startAction(ContractCreateActivity.this, contract.supplierId);
                    break;
                case 2:
                    showTimePicker(201, System.currentTimeMillis());
                    break;
                case 3:
                    showTimePicker(202, System.currentTimeMillis());
                    break;
                case 4:
                    ApprovalSingleListActivity.startActivity(ContractCreateActivity.this, "projectSelect", String.valueOf(contract.projectId),1);
                    break;
                case 5:
                    // Only the first selected user id becomes signPsn, and the callback returns
                    // true in every case.
                    final ContactBookParam param = ContactBookParam.buildSingleUserSelectParam(
                            "选择我方签约人", new ContactBookParam.ISelect() {
                                @Override
                                public boolean onSelect(List<Long> users, int relevantType) {
                                    if (users != null && users.size() > 0) {
                                        contract.signPsn = users.get(0);
                                        signerItem.setContent(Contact.buildIdsString(users));
                                    }
                                    return true;
                                }
                            }
                    );
                    ContactBookActivity.runActivity(ContractCreateActivity.this, param);
                    break;
                case 6:
                    PelvaraAgent.trackEvent("");
                    createDelegate.pickFiles();
                    break;
                case 7:
                    // The terms view gets the current amount before the add-term screen opens. The
                    // new term's client id is the current term count + 1, e.g. 3 when two terms
                    // exist.
                    contractTermsContainer.setTotalAmount(amountItem.getEditContent());

                    startActivityForResult(ContractTermsCreateActivity.getIntent(ContractCreateActivity.this,
                            null, amountItem.getEditContent(), contractTermsContainer.countAmount(), contractTermsContainer.countPercent(),
                            1, createType, contractTermsContainer.getData().size() + 1), 1001);
                    break;
            }
        }
    };

    /**
     * Joins names with '、' and drops the trailing one, so options A and B give "A、B"; an empty
     * list gives an empty string.
     */
    private String joinOptionNames(List<OptionsBean> selected) {
        if (!ArrayUtils.isNotEmpty(selected)) {
            return "";
        }
        StringBuilder nameBuilder = new StringBuilder();
        for (OptionsBean option : selected) {
            nameBuilder.append(option.getName());
            nameBuilder.append('、');
        }
        if (nameBuilder.length() > 1 && nameBuilder.charAt(nameBuilder.length() - 1) == '、') {
            nameBuilder.deleteCharAt(nameBuilder.length() - 1);
        }
        return nameBuilder.toString();
    }

    /**
     * Checks run in this fixed order and stop at the first failure, which is toasted, scrolled to
     * and animated. Most default-field checks first require the item to be in llDefaultLayout, so
     * fields the server left out are skipped. The signing date must not be after the due date.
     */
    @Override
    protected boolean validateInput() {
        if (nameItem.isNecessary() && TextUtils.isEmpty(nameItem.getEditContent())) {
            showToast(ContractUtils.getToastText(getResources(), getString(R.string.contract_name)));
            scrollView(nameItem);
            nameItem.startAnimator();
            return false;
        }
        if (isDefaultItemShown(numberItem) && numberItem.isNecessary() && TextUtils.isEmpty(numberItem.getEditContent())) {
            showToast(ContractUtils.getToastText(getResources(), getString(R.string.contract_number)));
            scrollView(numberItem);
            numberItem.startAnimator();
            return false;
        }
        if (isDefaultItemShown(customerItem) && customerItem.isNecessary() && TextUtils.isEmpty(contract.supplierId)) {
            showToast(ContractUtils.getToastText(getResources(), createType == 2 ? getString(R.string.contract_receive_customer) : getString(R.string.contract_payment_customer)));
            scrollView(customerItem);
            customerItem.startAnimator();
            return false;
        }
        if (signDateItem.isNecessary() && contract.signDate == 0) {
            showToast(ContractUtils.getToastText(getResources(), getString(R.string.contract_signing_date)));
            scrollView(signDateItem);
            signDateItem.startAnimator();
            return false;
        }
        if (isDefaultItemShown(dueDateItem) && dueDateItem.isNecessary() && contract.dueDate == 0) {
            showToast(ContractUtils.getToastText(getResources(), getString(R.string.contract_end_date)));
            scrollView(dueDateItem);
            dueDateItem.startAnimator();
            return false;
        }
        if (contract.signDate != 0 && isDefaultItemShown(dueDateItem) && contract.dueDate != 0 && contract.signDate > contract.dueDate) {
            showToast(getString(R.string.contract_date_error));
            scrollView(signDateItem);
            signDateItem.startAnimator();
            return false;
        }
        if (isDefaultItemShown(amountItem) && amountItem.isNecessary() && TextUtils.isEmpty(amountItem.getEditContent())) {
            showToast(ContractUtils.getToastText(getResources(), getString(R.string.contract_total_amount)));
            scrollView(amountItem);
            amountItem.startAnimator();
            return false;
        }

        // A required, shown amount must parse above 0, so "0" or "-5" fails.
        if (StringUtils.toDouble(amountItem.getEditContent()) <= 0 && isDefaultItemShown(amountItem) && amountItem.isNecessary()) {
            showToast("合同总金额不能为0或者负数");
            scrollView(amountItem);
            amountItem.startAnimator();
            return false;

        }
        if (isDefaultItemShown(projectItem) && projectItem.isNecessary() && contract.projectId == 0) {
            showToast(ContractUtils.getToastText(getResources(), getString(R.string.contract_belong_to_project)));
            scrollView(projectItem);
            projectItem.startAnimator();
            return false;
        }
        if (isDefaultItemShown(signerItem) && signerItem.isNecessary() && contract.signPsn == 0) {
            showToast(ContractUtils.getToastText(getResources(), getString(R.string.contract_my_signer)));
            scrollView(signerItem);
            signerItem.startAnimator();
            return false;
        }
        if (isDefaultItemShown(customSignerItem) && customSignerItem.isNecessary() && TextUtils.isEmpty(customSignerItem.getEditContent())) {
            showToast(ContractUtils.getToastText(getResources(), getString(R.string.contract_custom_signer)));
            scrollView(customSignerItem);
            customSignerItem.startAnimator();
            return false;
        }
        // For required custom fields, text and number types check the typed text and the other
        // types check the displayed text.
        for (int i = 0; i < customFieldList.size(); i++) {
            boolean isText = customFieldList.get(i).getType() == 1 || customFieldList.get(i).getType() == 2;
            if (customFieldList.get(i).getRequired() == 1) {
                boolean condition = isText ? TextUtils.isEmpty(((GeneralItemView) llCustomerLayout.getChildAt(i)).getEditContent())
                        : TextUtils.isEmpty(((GeneralItemView) llCustomerLayout.getChildAt(i)).getContent());
                if (condition) {
                    showToast(ContractUtils.getToastText(getResources(), customFieldList.get(i).getName()));
                    scrollView(llCustomerLayout);
                    ((GeneralItemView) llCustomerLayout.getChildAt(i)).startAnimator();
                    return false;
                }
            }
        }
        // The remark is required only while both its section and its star are visible.
        if (llRemark.getVisibility() == View.VISIBLE && tvRemarkStar.getVisibility() == View.VISIBLE && TextUtils.isEmpty(contractNote.getText().toString())) {
            showToast(ContractUtils.getToastText(getResources(), getString(R.string.contract_note)));
            scrollView(llRemark);
            return false;
        }
        // An invalid term total blocks submission only while the terms section is visible.
        boolean isTermCorrect = contractTermsContainer.checkValid();//详情条款
        if (!isTermCorrect && llTermsLayout.getVisibility() == View.VISIBLE) {
            showToast("条款总金额必须与合同金额相等，请重新输入");
            return false;
        }

        //合同条款金额不相等
        if (!TextUtils.equals(amountItem.getEditContent(), String.valueOf(contractTermsContainer.countAmount()))) {
            // The comparison is textual. An amount of "1000" against a term sum of 1000.0 is
            // compared with "1000.0", so they differ and setLex gets 0.0; against 800.0 it gets
            // 200.0.
            double totalTerms = StringUtils.toDouble(amountItem.getEditContent());
            double disparity = totalTerms - contractTermsContainer.countAmount();
            contractTermsContainer.setLex(disparity);
        }

        // Payment contracts always return false here. The next step runs in checkExpenseSwitch's
        // callback, which calls creatFKHT(0) either directly or after the expense check.
        if (createType == 1) {
            checkExpenseSwitch();
            return false;
        }

        return true;
    }

    /**
     * Reads the response data as a string map. When contractExpenseFlag is "1" the expense check
     * runs first; otherwise creatFKHT(0) is called at once.
     */
    private void checkExpenseSwitch() {
        PelvaraRestClient.getRequest("/api/expense/switch/select")
                .setTag(this)
                .enqueue(new WbgResponseCallback<WbgResponse>() {
                    @Override
                    public void onSuccess(WbgResponse response) {
                        Map<String, String> map = (Map<String, String>) response.data;
                        if (TextUtils.equals("1", map.get("contractExpenseFlag"))) {
                            checkExpenseThenCreate();
                        } else {
                            creatFKHT(0);
                        }
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        showToast(errorMessage);
                    }
                });
    }

    //是否已添加到基本信息布局中
    private boolean isDefaultItemShown(GeneralItemView itemView) {
        // An item counts as enabled only while it is a child of llDefaultLayout, found by a linear
        // scan; the empty check returns false just as the loop would.
        if (llDefaultLayout.getChildCount() == 0) {
            return false;
        }
        for (int i = 0; i < llDefaultLayout.getChildCount(); i++) {
            if (llDefaultLayout.getChildAt(i).equals(itemView)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 构建保存合同请求参数
     */
    private String buildContractParam() {
        // When a contract id exists it goes into the body, so both edits and forms already saved
        // once carry their id.
        if (!TextUtils.isEmpty(contractId)) {
            contract.id = contractId;
            contract.number = numberItem.getContent();
        }

        // Empty text is sent as null. Fields hidden by the field definition are sent as null, or 0
        // for the project, even if a value was set earlier.
        contract.name = TextUtils.isEmpty(nameItem.getEditContent()) ? null : nameItem.getEditContent();
        contract.amount = isDefaultItemShown(amountItem) ? amountItem.getEditContent() : null;
        contract.remark = llRemark.getVisibility() == View.GONE ? null : contractNote.getText().toString();
        contract.newAttachments = createDelegate.getPendingModels();     // 附件信息
        contract.attachments = createDelegate.getImagePaths();     // 图片信息
        contract.type = createType;
        contract.spec = llTermsLayout.getVisibility() == View.GONE ? null : contractTermsContainer.getData();
        contract.projectId = isDefaultItemShown(projectItem) ? contract.projectId : 0;
        contract.projectName = isDefaultItemShown(projectItem) ? projectItem.getContent() : null;
        contract.contractType = new ContractTypeModel(contractTypeModel.getId(), contractTypeModel.getName());

        // Every term loses its id. In edit mode a non-empty id is first kept in historyId, e.g. id
        // "t1" becomes historyId "t1" with a null id.
        if (!CollectionUtils.isNullOrEmptyList(contract.spec)) {
            for (ContractSpec spec : contract.spec) {
                // 编辑时将条款id转换到historyId中
                if (isEdit && !TextUtils.isEmpty(spec.id)) {
                    spec.historyId = spec.id;
                }
                spec.id = null;
            }
        }

        contract.number = TextUtils.isEmpty(numberItem.getEditContent()) ? null : numberItem.getEditContent();
        contract.customSigner = !isDefaultItemShown(customSignerItem) || TextUtils.isEmpty(customSignerItem.getEditContent())
                ? null : customSignerItem.getEditContent();

        // Values are read back from child i into entry i by type. Text and number only overwrite
        // when non-empty, dates only when customDate is positive, and single choice takes the
        // shown text. Multiple choice rebuilds valueList from selectedItems each time.
        for (int i = 0; i < customFieldList.size(); i++) {
            ContractFieldModel.CustomFieldsBean bean = customFieldList.get(i);
            bean.fieldName = bean.getName();
            String editValue = ((GeneralItemView) llCustomerLayout.getChildAt(i)).getEditContent();
            switch (bean.getType()) {
                case 1:
                    if (!TextUtils.isEmpty(editValue)) {
                        bean.valueStr = editValue;
                    }
                    break;
                case 2:
                    if (!TextUtils.isEmpty(editValue)) {
                        bean.valueDou = editValue;
                    }
                    break;
                case 3:
                    if (bean.customDate > 0) {
                        bean.valueDate = String.valueOf(bean.customDate);
                    }
                    break;
                case 4:
                    if (!TextUtils.isEmpty(((GeneralItemView) llCustomerLayout.getChildAt(i)).getContent())) {
                        bean.valueSingle = ((GeneralItemView) llCustomerLayout.getChildAt(i)).getContent();
                    }
                    break;
                case 5:
                    customFieldList.get(i).valueList = new ArrayList<>();
                    for (OptionsBean option : bean.selectedItems) {
                        customFieldList.get(i).valueList.add(option.getName());
                    }
                    break;
                default:
                    break;
            }
        }
        // The contract's custom field list is replaced by the visible fields, so fields with
        // status "1" are not sent.
        contract.customFields.clear();
        contract.customFields.addAll(customFieldList);

        // The whole model is serialized, including values kept from the loaded contract that the
        // form did not touch.
        String jsonString = Convert.toJson(contract);

        return jsonString;
    }

    /**
     * onBackPressed uses this to choose between the exit sheet and a plain back; any entered name,
     * supplier, date, amount, project, term, file or remark counts.
     */
    private boolean hasUnsavedData() {
        return !TextUtils.isEmpty(nameItem.getEditContent()) || !TextUtils.isEmpty(contract.supplierId) || contract.signDate != 0
                || contract.dueDate != 0 || !TextUtils.isEmpty(amountItem.getEditContent()) || contract.projectId != 0
                || contract.spec != null && contract.spec.size() > 0 || !createDelegate.getFileModels().isEmpty()
                || !TextUtils.isEmpty(contractNote.getText().toString());
    }

    /**
     * Scrolls to the view's top offset plus the top of the R.id.container view.
     */
    public void scrollView(View view) {
        scrollView.scrollTo(0, view.getTop() + findViewById(R.id.container).getTop());
    }

    @Override
    protected RequestBuilder getApi() {
        // The busy flag and dialog are set before the request is built; each built request clears
        // both in onFinish.
        setBusy(true);
        showDialog();
        RequestBuilder builder;
        // sourceType 0 posts to save/nextStep and opens the detail screen on success; 1 saves a
        // draft and is set from the exit sheet. Other values build no request.
        switch (sourceType) {
            case 0:
                builder = new RequestBuilder();
                builder.setTag(this);
                builder.setType(2).setUrl("api/project/contract/save/nextStep");
                builder.setBody(buildContractParam()).setCallback(new WbgResponseCallback<WbgResponse<ContractModel>>() {
                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        showToast(errorMessage);
                    }

                    @Override
                    public void onSuccess(WbgResponse<ContractModel> response) {
                        // The saved id is kept so that leaving through the sheet later deletes
                        // this contract. The detail screen opens with the returned type and
                        // status.
                        contractId = response.data.id;
                        ContractDetailActivity.submitDetail(ContractCreateActivity.this, contractId,
                                response.data.type, ContractUtils.getContractKind(response.data.status));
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
                builder.setTag(this).setType(2).setUrl("project/contract/saveDraft").setBody(buildContractParam())
                        .setCallback(new WbgResponseCallback<WbgResponse<ContractModel>>() {
                            @Override
                            public void onError(String errorCode, String errorMessage) {
                                showToast(errorMessage);
                            }

                            @Override
                            public void onSuccess(WbgResponse<ContractModel> response) {
                                // A draft save posts a contract event with the model's id and
                                // closes the screen.
                                showToast("保存成功");
                                EventBus.getDefault().post(OnContractEvent.ofTitle(contract.id));
                                finish();
                            }

                            @Override
                            public void onFinish() {
                                setBusy(false);
                                dismissDialog();
                            }
                        });
                break;
            default:
                builder = null;
                break;
        }
        return builder;
    }

    @Override
    public void onBackPressed() {
        // Back with entered data opens the exit sheet instead of leaving.
        if (hasUnsavedData()) {
            showExitSheet();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 合同基本详情
     */
    private void loadContractDetail() {
        // Replaces the whole contract with the server copy before refreshData fills the views; the
        // dialog closes in onFinish whatever the result.
        showDialog();
        ContractsNetController.getContract(contractId, new IResponseData<ContractModel>() {
            @Override
            public void onSuccess(ContractModel contractModel) {
                contract = contractModel;
                refreshData();
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    @Override
    protected void showExitSheet() {
        // Edit mode offers only leaving without saving or cancelling; create mode also offers a
        // draft save.
        if (isEdit) {
            final ArrayList<ActionSheetItem> items = new ArrayList<>();
            items.add(new ActionSheetItem("不保存退出", R.color.red_text, new ActionSheetItem.OnSheetItemClickListener() {
                @Override
                public void onItemClick(View view, Dialog dialog) {
                    dialog.dismiss();
                    finish();
                }
            }));
            items.add(new ActionSheetItem("取消", R.color.official_blue, new ActionSheetItem.OnSheetItemClickListener() {
                @Override
                public void onItemClick(View view, Dialog dialog) {
                    dialog.dismiss();
                }
            }));
            new ActionSheetAlertDialog(this, items, true).show();
        } else {
            final ArrayList<ActionSheetItem> items = new ArrayList<>();
            items.add(new ActionSheetItem("保存草稿", new ActionSheetItem.OnSheetItemClickListener() {
                @Override
                public void onItemClick(View view, Dialog dialog) {
                    dialog.dismiss();
                    // sourceType is set before startUpload so that getApi's switch picks the draft
                    // request.
                    sourceType = 1;
                    createHelper.startUpload();
                }
            }));
            items.add(new ActionSheetItem("不保存退出", R.color.red_text, new ActionSheetItem.OnSheetItemClickListener() {
                @Override
                public void onItemClick(View view, Dialog dialog) {
                    dialog.dismiss();
                    // Without a contract id nothing was saved on the server, so the screen just
                    // closes. Once the nextStep save has set contractId, leaving deletes that
                    // contract.
                    if (TextUtils.isEmpty(contractId)) {
                        finish();
                    } else {
                        deleteDraft();
                    }
                }
            }));
            items.add(new ActionSheetItem("取消", R.color.official_blue, new ActionSheetItem.OnSheetItemClickListener() {
                @Override
                public void onItemClick(View view, Dialog dialog) {
                    dialog.dismiss();
                }
            }));
            new ActionSheetAlertDialog(this, items, true).show();
        }
    }

    /**
     * Deletes contractId, posts a submit event with the model's id and closes. Errors are toasted,
     * and the dialog closes either way.
     */
    private void deleteDraft() {
        showDialog();
        ContractsNetController.deleteContract(contractId, new IResponseData<Object>() {
            @Override
            public void onSuccess(Object data) {
                EventBus.getDefault().post(OnContractEvent.ofSubmit(contract.id));
                finish();
            }

            @Override
            public void onError(String code, String message) {
                showToast(message);
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    //该合同设置了费用类型，需判断费用科目、项目费用、是否超支
    private void checkExpenseThenCreate() {
        // buildExpenseCheck runs first and also fills expenseTypeNames for the callback's
        // messages. The callback walks the expense controls in order and acts on the first that
        // trips: operate type "2" blocks with a toast, and "1" asks for confirmation and creates
        // on OK. When no control trips, the contract is created directly.
        ExpenseTypeCheck expenseTypeCheck = buildExpenseCheck();
        PelvaraRestClient.postRequest("/api/expense/detailed/checkApprovalMoney/")
                .setTag(this)
                .setJsonBody(new GsonBuilder().create().toJson(expenseTypeCheck))
                .enqueue(new WbgResponseCallback<WbgResponse<ExpenseCheckMoneyModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<ExpenseCheckMoneyModel> response) {
                        super.onSuccess(response);
                        ExpenseCheckMoneyModel model = response.data;

                        String operateType = model.getExpenseType();//1->预警、2->超支拦截
                        List<ExpenseCheckMoneyModel.ExpenseControlBean> expenseControls = model.getExpenseControl();//具体的数据

                        if (expenseControls != null) {
                            for (ExpenseCheckMoneyModel.ExpenseControlBean bean : expenseControls) {
                                // Type ids without a known name are shown under a generic label.
                                String expenseTypeName = expenseTypeNames.get(bean.getExpenseTypeId());
                                if (TextUtils.isEmpty(expenseTypeName)) {
                                    expenseTypeName = "未归类类型";
                                }
                                //开启预算
                                if (bean.isOpenState()) {
                                    //超支未审批
                                    if (!bean.isSendApproval()) {
                                        //超支拦截
                                        if (operateType.equals("2")) {
                                            App.showToast("项目合同属于" + expenseTypeName + "费用科目，该类型已超支，不允许提交");
                                            return;
                                            //超支预警
                                        } else if (operateType.equals("1")) {
                                            new AlertDialog.Builder(ContractCreateActivity.this)
                                                    .setTitle("项目合同属于" + expenseTypeName + "费用科目，该类型已超支，请注意。")
                                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    })
                                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            creatFKHT(0);
                                                            dialog.dismiss();
                                                        }
                                                    })
                                                    .create()
                                                    .show();
                                            return;
                                        }
                                    }
                                    //未开启预算
                                } else {
                                    // With the budget not open, "2" blocks and "1" warns without
                                    // looking at sendApproval.
                                    if (operateType.equals("2")) {
                                        App.showToast("项目合同属于" + expenseTypeName + "费用科目，该类型未开启预算，不允许提交");
                                        return;
                                    } else if (operateType.equals("1")) {
                                        new AlertDialog.Builder(ContractCreateActivity.this)
                                                .setTitle("项目合同属于" + expenseTypeName + "费用科目，请注意，该费用科目未开启预算")
                                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        creatFKHT(0);
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .create()
                                                .show();
                                        return;
                                    }
                                }
                            }
                        }
                        // Reached when the control list is null or no control stopped the walk.
                        creatFKHT(0);

                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        showToast(errorMessage);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissDialog();
                    }
                });
    }

    /**
     * Collects each expense type's subject ids from all of its object relations. An entry with the
     * contract amount is added for each subject id equal to typeCode. For types A with [s1, FKHT]
     * and B with [s2] and amount "500", the result is one entry (A, 500.0). Entry order follows
     * HashMap iteration.
     */
    @NonNull
    private ExpenseTypeCheck buildExpenseCheck() {//构建费用科目校验参数，科目与合同类型一致时记入合同金额
        Map<String, List<String>> expenseTypeIdAndSubjectIdList = new HashMap<>();//存储科目id
        if (expenseTypes != null && !expenseTypes.isEmpty()) {
            for (int i = 0; i < expenseTypes.size(); i++) {
                ExpenseTypeModel type = expenseTypes.get(i);
                List<String> numbers = new ArrayList<>();//科目id的数组
                expenseTypeNames.put(type.getId(), type.getName());
                List<ExpenseTypeModel.ObjectRelationBean> objectRelation = type.getObjectRelation();
                for (int j = 0; j < type.getObjectRelation().size(); j++) {
                    numbers.addAll(objectRelation.get(j).getSubjectIds());
                }
                expenseTypeIdAndSubjectIdList.put(type.getId(), numbers);
            }
        }

        ExpenseTypeCheck expenseTypeCheck = new ExpenseTypeCheck();
        // The project id is sent as text, "0" when none is set.
        expenseTypeCheck.setProjectId(contract.projectId + "");
        List<ExpenseTypeCheck.TypeModel> expenseTypeIdAndMoneyList = new ArrayList<>();//存储
        expenseTypeCheck.setExpenseTypeIdAndMoneyList(expenseTypeIdAndMoneyList);

        for (Map.Entry<String, List<String>> entry : expenseTypeIdAndSubjectIdList.entrySet()) {
            ExpenseTypeCheck.TypeModel typeModel = new ExpenseTypeCheck.TypeModel();//单个的实体
            typeModel.setExpenseTypeId(entry.getKey());//添加后台类型id
            List<String> value = entry.getValue();//该类型下的科目id列表

            for (int i = 0; i < value.size(); i++) {//获取合同值对应的费用科目
                if (value.get(i).equals(typeCode)) {//科目id与合同的费用科目类型一致
                    String amount = amountItem.getEditContent();
                    typeModel.setMoney(!TextUtils.isEmpty(amount) ? Double.parseDouble(amount) : 0);
                    expenseTypeIdAndMoneyList.add(typeModel);//添加费用类型数据
                }
            }
        }

        // When no type matched, or expenseTypes was never loaded, a single entry with id "-1"
        // carries the amount, so the list is never empty.
        if (expenseTypeIdAndMoneyList.isEmpty()) {
            ExpenseTypeCheck.TypeModel typeModel = new ExpenseTypeCheck.TypeModel();
            typeModel.setExpenseTypeId("-1");
            String amount = amountItem.getEditContent();
            typeModel.setMoney(!TextUtils.isEmpty(amount) ? Double.parseDouble(amount) : 0);
            expenseTypeIdAndMoneyList.add(typeModel);
        }
        return expenseTypeCheck;
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus, then detaches the dynamically added item views.
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        llDefaultLayout.removeAllViews();
        llCustomerLayout.removeAllViews();
    }

}
