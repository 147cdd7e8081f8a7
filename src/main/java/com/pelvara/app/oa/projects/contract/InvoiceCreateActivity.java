/*
 * Drives a form that creates, edits or saves as a draft a contract invoice, for income (mode 1) or
 * expense. onCreate reads the launch extras and wires the fixed rows. It then fetches the field
 * layout for the invoice type. That response builds the custom field views and, for an invoice
 * that already has an id, refills every view from the saved model. Picker results come back
 * through onActivityResult, EventBus events and onTimePicked, and each one writes into the shared
 * invoice model or the customFields list. getApi turns the form into JSON with buildInvoiceJson
 * and posts it either as a draft or as the next step toward submission.
 */
package com.pelvara.app.oa.projects.contract;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.CreateDelegate;
import com.pelvara.app.oa.crm.event.OnSelectContractDictEvent;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.projects.contract.model.ContractFieldModel;
import com.pelvara.app.oa.projects.contract.model.ContractModel;
import com.pelvara.app.oa.projects.contract.model.ContractTypeModel;
import com.pelvara.app.oa.projects.contract.model.InvoiceModel;
import com.pelvara.app.oa.projects.contract.model.OptionsBean;
import com.pelvara.app.oa.projects.contract.net.ContractDataStore;
import com.pelvara.app.oa.projects.contract.net.ContractsNetController;
import com.pelvara.app.oa.projects.contract.net.IResponseData;
import com.pelvara.app.oa.projects.contract.utils.ContractUtils;
import com.pelvara.app.oa.projects.contract.utils.OnContractEvent;
import com.pelvara.app.oa.projects.contract.view.ContractImageView;
import com.pelvara.app.oa.projects.contract.view.GeneralItemView;
import com.pelvara.app.oa.projects.utils.ProjectSingleHelper;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.RequestBuilder;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.Contact;
import com.lanritor.file.event.PreviewEvent;
import com.lanritor.file.model.CommonFileModel;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 创建 & 编辑发票
 */
public class InvoiceCreateActivity extends ContractBaseCreateActivity {
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.invoice_amount_txt)
    TextView invoiceAmount_Txt;
    @BindView(R.id.received_invoice_txt)
    TextView receivedInvoice_Txt;
    @BindView(R.id.receivedInvoice)
    TextView receivedInvoice;

    @BindView(R.id.contract_detail)
    RelativeLayout contractDetail;
    @BindView(R.id.contract_name)
    GeneralItemView contractName;

    @BindView(R.id.contAmount)
    TextView contAmount;
    @BindView(R.id.receicedAmount)
    TextView receicedAmount;
    @BindView(R.id.invoiceAmount)
    TextView invoiceAmountTxt;

    @BindView(R.id.invoice_type)
    GeneralItemView invoiceType;
    @BindView(R.id.invoice_date)
    GeneralItemView invoiceDate;
    @BindView(R.id.invoice_note)
    EditText invoiceNote;
    @BindView(R.id.invoice_file)
    LinearLayout invoiceFile;
    @BindView(R.id.invoice_amount)
    GeneralItemView invoiceAmount;
    @BindView(R.id.invoice_pic_container)
    ContractImageView invoicePicContainer;
    @BindView(R.id.invoice_file_container)
    LinearLayout invoiceFileContainer;


    @BindView(R.id.llCustomerLayout)
    LinearLayout llCustomerLayout;
    /**
     * Contract shown in the summary block, set from the launch extra or by loadContract; the
     * chosen contract id itself lives in invoice.contractId.
     */
    private ContractModel contract;
    /**
     * Custom fields kept after filtering, in the order their views were added to llCustomerLayout.
     * Position i here is child i there, is the request code of the field's option page, and plus
     * one is the tag of its date picker.
     */
    private List<ContractFieldModel.CustomFieldsBean> customFields = new ArrayList<>();

    /**
     * Model that every picker, restore step and buildInvoiceJson read and write; onCreate replaces
     * this default with the passed invoice when one is given.
     */
    private InvoiceModel invoice = new InvoiceModel();

    /**
     * Defaults to 2 when the extra is missing; it picks the title and labels, is sent as the type
     * filter of the contract list, and is written into invoice.type.
     */
    private int mode;//1 收入，其他 支出
    private ContractTypeModel contractType;
    /**
     * Set from not_change_contract; when true, tapping the contract row only shows a toast instead
     * of opening the contract picker.
     */
    private boolean contractLocked = false;
    /**
     * Set only by editInvoice; it keeps deleteCreate from deleting the server copy of an invoice
     * that is being edited.
     */
    private boolean editMode = false;//编辑模式
    /**
     * When present it is sent as a projectId filter in the contract list query.
     */
    private String projectId; //在项目里面创建发票时候的projectId

    /**
     * Opens a new invoice for a known contract; isIndameter becomes not_change_contract, which
     * locks the contract row, and the contract type is passed because loadFormFields needs it.
     */
    public static void startAction(BaseActivity activity, int type, ContractModel model, ContractTypeModel contractTypeModel, boolean isIndameter) {
        Intent intent = new Intent(activity, InvoiceCreateActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("CONTACT_MODEL_KEY", model);
        intent.putExtra("CONTRACT_TYPE", (Serializable) contractTypeModel);
        intent.putExtra("not_change_contract", isIndameter);
        activity.startActivity(intent);
    }

    /**
     * Opens a saved invoice; no contract type or contract extra is passed, so onCreate takes the
     * type from invoice.invoiceTypeInfo and the contract is loaded later from invoice.contractId.
     */
    public static void editInvoice(BaseActivity activity, int type, InvoiceModel invoice) {
        Intent intent = new Intent(activity, InvoiceCreateActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("INVOICE_MODEL_KEY", invoice);
        intent.putExtra("edit", true);
        activity.startActivity(intent);
    }

    /**
     * Starts a blank invoice inside a project with no contract, so the user must pick one, and
     * projectId is used to filter that list.
     */
    public static void startActionWithProject(BaseActivity activity, int type, ContractTypeModel contractTypeModel, String projectId) {
        Intent intent = new Intent(activity, InvoiceCreateActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("projectId", projectId);
        intent.putExtra("CONTRACT_TYPE", (Serializable) contractTypeModel);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invoice_create_activity);
        ButterKnife.bind(this);
        // The three onEvent methods receive option picks, previews and contract events from this
        // registration until onDestroy unregisters.
        EventBus.getDefault().register(this);
        initToolbar();
        // Extras are read before any form setup because setupListeners, loadFormFields and
        // fillContract all depend on mode, contractType and the invoice.
        mode = getIntent().getIntExtra("type", 2);
        contractType = (ContractTypeModel) getIntent().getSerializableExtra("CONTRACT_TYPE");
        contractLocked = getIntent().getBooleanExtra("not_change_contract", false);
        projectId = getIntent().getStringExtra("projectId");

        // A missing invoice extra falls back to an empty model, so invoice is not null from here
        // on.
        invoice = (InvoiceModel) getIntent().getSerializableExtra("INVOICE_MODEL_KEY");
        if (invoice == null) {
            invoice = new InvoiceModel();
        }
        // Edit launches carry no CONTRACT_TYPE, so the type stored on the invoice is used; if both
        // are absent, loadFormFields stops with a toast.
        if (contractType == null && invoice != null) {
            contractType = invoice.invoiceTypeInfo;
        }
        contract = (ContractModel) getIntent().getSerializableExtra("CONTACT_MODEL_KEY");

        setInitMenu(true);

        editMode = getIntent().getBooleanExtra("edit", false);

        // Income mode also swaps the two amount labels in the contract summary; any other mode
        // keeps the layout's labels.
        if (mode == 1) {
            //收入发票
            setTitle(getString(R.string.create_invoice_title_in));
            invoiceAmount_Txt.setText(getString(R.string.wait_invoice_amount1));
            receivedInvoice_Txt.setText(getString(R.string.invoiced_amount1));
        } else {
            setTitle(getString(R.string.create_invoice_title_out));
        }
        // setupListeners runs first so the default invoice date exists before restoreInvoice
        // redraws it from the async field response. The data listener is set before any restore
        // adds files or images. On edit launches contract is null here, which hides the summary
        // until loadContract fills it.
        setupListeners();
        loadFormFields();
        registerDataListener();
        fillContract(contract);
    }

    // 拉取表单字段
    private void loadFormFields() {
        // Views are built before restoreInvoice runs because restore writes into views found by
        // position in llCustomerLayout; restore only happens for an invoice that already has an
        // id.
        if (contractType == null) {
            showToast("拉取表单信息失败");
            return;
        }

        showDialog();
        PelvaraRestClient.getRequest("api/project/invoice/type/" + contractType.getId())
                .enqueue(new WbgResponseCallback<WbgResponse<ContractFieldModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<ContractFieldModel> response) {
                        dismissDialog();
                        if (response.data != null) {

                            fillDefaultFields(response.data.getDefaultFields());

                            fillCustomFields(response.data.getCustomFields());
                            if (!TextUtils.isEmpty(invoice.id)) {
                                restoreInvoice();
                            }
                        }
                    }
                });
    }

    //填充默认字段
    private void fillDefaultFields(List<ContractFieldModel.DefaultFieldsBean> list) {
        // Each default field is matched by name to a fixed row, setting its label and required
        // flag; remark and unknown names leave their rows untouched. The code argument matches the
        // one custom fields use for the same kind of row: 100 for typed input, 102 for pick rows,
        // 103 for dates.
        if (CollectionUtils.isNullOrEmptyList(list)) return;

        for (int i = 0; i < list.size(); i++) {
            ContractFieldModel.DefaultFieldsBean bean = list.get(i);
            String fName = bean.getName();
            switch (fName) {
                case "invoiceType":
                    //fill InvoiceType
                    setItemData(invoiceType, ContractUtils.getInvoiceLabel(this, mode
                            , 4), null, 102, bean.getRequired() == 1);
                    break;
                case "Date":
                    //fill InvoiceDate
                    setItemData(invoiceDate, ContractUtils.getDateLabel(this, mode
                            , 4), null, 103, bean.getRequired() == 1);
                    break;
                case "remark":
                    break;
                case "amount":
                    //fill Invoice amount
                    setItemData(invoiceAmount, ContractUtils.getAmountLabel(this, mode
                            , 4), "请输入本次收款金额", 100, bean.getRequired() == 1);
                    break;
                case "name":
                    //fill contract name
                    setItemData(contractName, bean.getValue(), null, 102, bean.getRequired() == 1);
                    break;
            }
        }
    }

    private void fillCustomFields(List<ContractFieldModel.CustomFieldsBean> beanList) {
        //fillCustomer Fields
        if (CollectionUtils.isNullOrEmptyList(beanList)) {
            // With no custom fields the section is hidden and customFields keeps whatever it
            // already held.
            llCustomerLayout.setVisibility(View.GONE);
            return;
        }

        customFields.clear();   //init memory

        // Fields with status "1" are dropped; the rest take customFieldId as their id so
        // restoreInvoice can match them against the saved invoice's fields.
        for (int i = 0; i < beanList.size(); i++) {
            if (!beanList.get(i).getStatus().equals("1")) {
                ContractFieldModel.CustomFieldsBean bean = beanList.get(i);
                bean.setId(bean.getCustomFieldId());
                customFields.add(bean);
            }
        }

        for (int i = 0; i < customFields.size(); i++) {
            final ContractFieldModel.CustomFieldsBean bean = customFields.get(i);
            // A field without a date gets DateUtils.normalizeDate of now, so an untouched date
            // field still shows and sends that value.
            if (bean.customDate == 0) {
                bean.customDate = DateUtils.normalizeDate(System.currentTimeMillis()).getTime();
            }
            // Each of types 1 to 5 adds exactly one view, in list order, which keeps view index
            // equal to field index.
            switch (bean.getType()) {
                case 1:
                    final GeneralItemView textView = new GeneralItemView(this);
                    llCustomerLayout.addView(textView);
                    setItemData(textView, bean.getName(), "请输入" + bean.getName(), 100, bean.getRequired() == 1);
                    textView.setInputLenght(500);
                    break;
                case 2:
                    final GeneralItemView textView1 = new GeneralItemView(this);
                    llCustomerLayout.addView(textView1);
                    setItemData(textView1, bean.getName(), "请输入", 100, bean.getRequired() == 1);
                    textView1.setInputTypeToNumber(new GeneralItemView.OnEditAfterListener() {
                        @Override
                        public void onAfterEdit() {
                            String input = textView1.getEditContent();
                            int index = input.indexOf(".");
                            // Digits after the point are length minus index minus one: "12.34"
                            // gives 2 and passes, "12.345" gives 3 and is cut.
                            if (index >= 0 && input.length() - (index + 1) > 2) {
                                double value = StringUtils.toDouble(input);
                                // The value written back is the parsed input cut to two places.
                                // Example: 3.456 becomes 3.45 before formatting.
                                textView1.setContent(ContractUtils.formatAmount(BigDecimal.valueOf(value).setScale(2, RoundingMode.DOWN).doubleValue()));
                                showToast("最多输入小数点后两位数字");
                            }
                        }
                    });
                    textView1.setInputLenght(15);
                    break;
                case 3:   //Date
                    GeneralItemView dateView = new GeneralItemView(this);
                    llCustomerLayout.addView(dateView);
                    setItemData(dateView, bean.getName(), null, 103, bean.getRequired() == 1);
                    dateView.setContent(DateUtils.formatDate(String.valueOf(bean.customDate)));
                    // The field index plus one is passed as the picker tag so the chosen date can
                    // be tied back to this field. Tag 0 is the invoice date.
                    final int index = i;
                    dateView.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View view) {
                            showTimePicker(index + 1, System.currentTimeMillis());
                        }
                    });
                    break;
                case 4:  //SingleChoice
                    final GeneralItemView singleView = new GeneralItemView(this);
                    llCustomerLayout.addView(singleView);
                    setItemData(singleView, bean.getName(), null, 102, bean.getRequired() == 1);
                    final int index1 = i;
                    // fillOptions sets the starting selection; tapping the row opens the option
                    // page with the field index as request code.
                    fillOptions(bean.getOptions(), singleView, index1);
                    singleView.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View view) {
                            openDictPage(bean, index1);
                        }
                    });

                    break;
                case 5:  //MultiChoice
                    final GeneralItemView multiView = new GeneralItemView(this);
                    llCustomerLayout.addView(multiView);
                    setItemData(multiView, bean.getName(), null, 102, bean.getRequired() == 1);
                    final int index2 = i;
                    fillOptions(bean.getOptions(), multiView, index2);
                    // Works as single choice, but openDictPage asks for single choice only for
                    // type 4, so this page allows several picks.
                    multiView.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View view) {
                            openDictPage(bean, index2);
                        }
                    });
                    break;
            }
        }
    }

    private void fillOptions(List<OptionsBean> options, GeneralItemView generalItemView, int index) {
        // Every option with isDisplay set is added to selectedItems, but the row shows only the
        // last one's name because each setContent replaces the text. Null or empty options leave
        // the row blank.
        if (CollectionUtils.isNullOrEmptyList(options)) return;

        for (OptionsBean optionBean : options) {
            if (optionBean.isDisplay()) {
                generalItemView.setContent(optionBean.getName());
                customFields.get(index).selectedItems.add(optionBean);
            }
        }
    }

    //open Dict page
    private void openDictPage(ContractFieldModel.CustomFieldsBean bean, int requestCode) {
        // The option page starts with startActivity, so its answer arrives through
        // onEvent(OnSelectContractDictEvent) with the same request code, the field's index.
        // Current picks and all options go along so the page can show what is already picked.
        startActivity(ContractDictsActivity.getIntent(this
                , (ArrayList<OptionsBean>) bean.selectedItems, (ArrayList<OptionsBean>) bean.getOptions()
                , bean.getType() == 4, bean.getName(), false, requestCode));
    }

    public void onEvent(OnSelectContractDictEvent event) {
        // The request code indexes both customFields and llCustomerLayout, and codes at or past
        // the list size are ignored. Row text and stored selection are both replaced, so picking
        // nothing sets the row to an empty string.
        final int requestCode = event.requestCode;
        if (CollectionUtils.isNullOrEmptyList(customFields)) return;
        if (requestCode < customFields.size()) {
            final GeneralItemView itemView = (GeneralItemView) llCustomerLayout.getChildAt(event.requestCode);
            itemView.setContent(joinOptionNames(event.selectedItems));
            customFields.get(requestCode).selectedItems.clear();
            customFields.get(requestCode).selectedItems.addAll(event.selectedItems);
        }
    }

    /**
     * 初始化查看视图
     */
    private void setupListeners() {
        // After each edit the amount is cut to two decimal places: 100.129 is parsed, set to scale
        // 2 rounding down to 100.12, formatted, written back, and a toast is shown.
        invoiceAmount.setInputTypeToNumber(new GeneralItemView.OnEditAfterListener() {
            @Override
            public void onAfterEdit() {
                String input = invoiceAmount.getEditContent();
                int index = input.indexOf(".");
                if (index >= 0 && input.length() - (index + 1) > 2) {
                    double value = StringUtils.toDouble(input);
                    invoiceAmount.setContent(ContractUtils.formatAmount(BigDecimal.valueOf(value).setScale(2, RoundingMode.DOWN).doubleValue()));
                    showToast("最多输入小数点后两位数字");
                }
            }
        });
        invoiceAmount.setInputLenght(20);
        contractName.setOnClickListener(clickListener);
        invoiceType.setOnClickListener(clickListener);
        invoiceDate.setOnClickListener(clickListener);
        invoiceFile.setOnClickListener(clickListener);

        // Only a new invoice gets now as its date, while an edited one keeps its saved date;
        // unlike custom dates this value is not normalised.
        if (invoice.invoiceDate == 0) {
            invoice.invoiceDate = System.currentTimeMillis();//默认开票时间
        }
        invoiceDate.setContent(DateUtils.formatDate(String.valueOf(invoice.invoiceDate)));

        // The picture container's callback asks the delegate to pick images, and picked images
        // come back through onImagesChange.
        invoicePicContainer.setCallback(new com.pelvara.lib.sdk.utils.Callback() {
            @Override
            public void onResult(Object object) {
                createDelegate.pickImages();
            }
        });
    }


    /**
     * Copies the contract's id and name into the invoice and fills the summary block; a null
     * contract only hides the block and leaves invoice.contractId as it was.
     */
    private void fillContract(ContractModel c) {
        if (c != null) {
            invoice.contractId = c.id;
            invoice.contractName = c.name;
            contractDetail.setVisibility(View.VISIBLE);
            contractName.setContent(c.getContractNameAndPro());
            // Contract amount and received amount are filled only when payReceive is present.
            if (c.payReceive != null) {
                contAmount.setText(ContractUtils.formatAmount(com.pelvara.lib.sdk.utils.StringUtils.toDouble(c.amount)));
                receicedAmount.setText(ContractUtils.formatAmount(com.pelvara.lib.sdk.utils.StringUtils.toDouble(c.payReceive.received)));
            }
            // The invoiced total defaults to "0.00" when the contract has no invoice data.
            // Remaining is amount minus that total: amount "1000" with received "250.5" shows
            // 250.5 invoiced and 749.5 remaining, each passed through formatAmount.
            String invoiceReceived = "0.00";
            if (c.invoice != null && !TextUtils.isEmpty(c.invoice.received)) {
                invoiceReceived = ContractUtils.formatAmount(com.pelvara.lib.sdk.utils.StringUtils.toDouble(c.invoice.received));
            }
            receivedInvoice.setText(invoiceReceived);

            invoiceAmountTxt.setText(ContractUtils.formatAmount(StringUtils.toDouble(c.amount) - StringUtils.toDouble(invoiceReceived)));
        } else {
            contractDetail.setVisibility(View.GONE);
        }
    }

    /**
     * Runs only after the custom views exist. Files and images go to createDelegate so
     * buildInvoiceJson sends them again, and the contract is reloaded by id because edit launches
     * carry no contract.
     */
    private void restoreInvoice() {
        invoiceType.setContent(invoice.invoiceType);
        invoiceDate.setContent(DateUtils.formatDate(String.valueOf(invoice.invoiceDate)));
        invoiceNote.setText(invoice.remark);
        invoiceAmount.setContent(invoice.amount);

        if (invoice.newAttachments != null) {
            createDelegate.addFiles(invoice.newAttachments);
            refreshFileViews();
        }
        if (invoice.attachments != null) {
            createDelegate.addImagePaths(invoice.attachments);
            setPicUrls(invoice.attachments);
        }
        if (!TextUtils.isEmpty(invoice.contractId)) {
            loadContract();
        }

        //restore custom fields
        if (!CollectionUtils.isNullOrEmptyList(invoice.customFields)) {
            // Each saved field is matched to a current field by id; the current index i finds the
            // view and the saved field's type decides how the value is written. Saved fields with
            // no match are dropped, since buildInvoiceJson sends only customFields.
            for (int i = 0; i < customFields.size(); i++) {
                for (int j = 0; j < invoice.customFields.size(); j++) {
                    if (TextUtils.equals(customFields.get(i).getId(), invoice.customFields.get(j).getId())) {
                        GeneralItemView tmpItemView;
                        switch (invoice.customFields.get(j).getType()) {
                            case 1:         //STRING
                                tmpItemView = (GeneralItemView) llCustomerLayout.getChildAt(i);
                                tmpItemView.setContent(invoice.customFields.get(j).valueStr);
                                break;
                            case 2:        //DOUBLE
                                tmpItemView = (GeneralItemView) llCustomerLayout.getChildAt(i);
                                tmpItemView.setContent(invoice.customFields.get(j).valueDou);
                                break;
                            case 3:        //DATE
                                long date;
                                try {
                                    // An empty saved date becomes 0 and an unparsable one becomes
                                    // today's normalised date; a 0 is kept here and later skipped
                                    // by buildInvoiceJson, which writes only positive dates.
                                    date = TextUtils.isEmpty(invoice.customFields.get(j).valueDate)
                                            ? 0 : Long.parseLong(invoice.customFields.get(j).valueDate);
                                } catch (Exception e) {
                                    date = DateUtils.normalizeDate(System.currentTimeMillis()).getTime();
                                }
                                customFields.get(i).customDate = date;
                                String dateStr = DateUtils.formatDate(String.valueOf(date));
                                tmpItemView = (GeneralItemView) llCustomerLayout.getChildAt(i);
                                tmpItemView.setContent(dateStr);
                                break;
                            case 4:        //SINGLE_CHOOSE
                                // The saved value is an option name, so the option with that name
                                // becomes the only selection; if none matches, the selection from
                                // fillOptions stays.
                                if (!TextUtils.isEmpty(invoice.customFields.get(j).valueSingle)) {
                                    List<OptionsBean> options = customFields.get(i).getOptions();
                                    for (OptionsBean optionBean : options) {
                                        if (TextUtils.equals(invoice.customFields.get(j).valueSingle, optionBean.getName())) {
                                            customFields.get(i).selectedItems.clear();
                                            customFields.get(i).selectedItems.add(optionBean);
                                            tmpItemView = (GeneralItemView) llCustomerLayout.getChildAt(i);
                                            tmpItemView.setContent(invoice.customFields.get(j).valueSingle);
                                        }
                                    }
                                }
                                break;
                            case 5:       //MULTI_CHOOSE
                                // The selection is cleared and rebuilt only when the saved list
                                // has entries; with an empty list the defaults stay, and the row
                                // is redrawn from selectedItems either way.
                                if (!CollectionUtils.isNullOrEmptyList(invoice.customFields.get(j).valueList)) {
                                    customFields.get(i).selectedItems.clear();
                                    List<OptionsBean> optionList = customFields.get(i).getOptions();
                                    for (OptionsBean optionBean2 : optionList) {
                                        if (invoice.customFields.get(j).valueList.contains(optionBean2.getName())) {
                                            customFields.get(i).selectedItems.add(optionBean2);
                                        }
                                    }
                                }
                                tmpItemView = (GeneralItemView) llCustomerLayout.getChildAt(i);
                                tmpItemView.setContent(joinOptionNames(customFields.get(i).selectedItems));
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Joins names with '、' and drops the trailing one: A and B build "A、B、" and return "A、B". Null
     * or empty input returns an empty string.
     */
    private String joinOptionNames(List<OptionsBean> options) {
        if (!ArrayUtils.isNotEmpty(options)) return "";

        final StringBuilder optionNames = new StringBuilder();
        for (OptionsBean optionsBean : options) {
            optionNames.append(optionsBean.getName());
            optionNames.append('、');
        }
        if (optionNames.length() > 1 && optionNames.charAt(optionNames.length() - 1) == '、') {
            optionNames.deleteCharAt(optionNames.length() - 1);
        }
        return optionNames.toString();
    }

    //处理图片预览&文档预览事件
    public void onEvent(PreviewEvent event) {
        // Only previews keyed CONTRACT_IMG_KEY with a path list are handled; those paths are added
        // to the delegate and replace the list the container shows.
        if (event == null || event.path == null) return;
        if (event.path.equals("CONTRACT_IMG_KEY") && event.paths != null) {
            createDelegate.addImagePaths(event.paths);
            invoicePicContainer.setImageUrls(event.paths);
        }
    }

    public void onEvent(OnContractEvent event) {
        // Event types 21 and 12 close this screen; null and every other type are ignored.
        if (event == null) return;
        if (event.type == 21
                || event.type == 12) {
            finish();
        }
    }

    /**
     * Tag 0 updates the invoice date. A tag above 0 updates the custom date field at tag - 1.
     */
    @Override
    protected void onTimePicked(int tag, long value) {
        // The formatted text goes to the row, while the raw millisecond value is stored for
        // buildInvoiceJson.
        String date = DateUtils.formatDate(String.valueOf(value));
        if (tag > 0) {
            customFields.get(tag - 1).customDate = value;
            ((GeneralItemView) llCustomerLayout.getChildAt(tag - 1)).setContent(date);
            return;
        }
        invoiceDate.setContent(date);
        invoice.invoiceDate = value;
    }

    /**
     * One listener serves the four fixed rows and branches on view id.
     */
    private View.OnClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            switch (view.getId()) {
                case R.id.contract_name://选择合同
                    if (contractLocked) {
                        showToast("此归属合同不允许修改");
                    } else {
                        startSelectContractPage();
                    }
                    break;
                case R.id.invoice_type:
                    // The type picker gets the current type id; onActivityResult reads a chosen
                    // type under request code 103.
                    ProjectSingleHelper.getInstance().openSupplierDictPicker(
                            InvoiceCreateActivity.this
                            , invoice.invoiceTypeId
                            , 4
                            , "选择发票类型");
                    break;
                case R.id.invoice_date:     //选择日期
                    // Tag 0 routes the picked value to the invoice date in onTimePicked.
                    showTimePicker(0, System.currentTimeMillis());
                    break;
                case R.id.invoice_file:    //附件
                    PelvaraAgent.trackEvent("");
                    createDelegate.pickFiles();
                    break;
            }
        }
    };

    private void registerDataListener() {
        // Redraws the attachment and picture views whenever the delegate's files or images change;
        // mentions and votes are not used by this form.
        createDelegate.setDataChangeListener(new CreateDelegate.DataChangeListener() {
            @Override
            public void onFilesChange() {
                refreshFileViews();
            }

            @Override
            public void onImagesChange() {
                setPicUrls(CommonFileModel.convert2URIList(createDelegate.getImageModels()));
            }

            @Override
            public void onAtUsers(List<Contact> atUsers) {

            }

            @Override
            public void onVoteChange() {

            }
        });
    }

    private void refreshFileViews() {
        // Clearing first keeps repeated calls from stacking copies of the attachment layout; with
        // no files the container is left empty.
        invoiceFileContainer.removeAllViews();
        if (!createDelegate.getFileModels().isEmpty()) {
            invoiceFileContainer.addView(createDelegate.getAttachmentContainer().getLayout());
            invoiceFileContainer.setVisibility(View.VISIBLE);
        }
    }

    private void setPicUrls(List<String> imageUrls) {
        invoicePicContainer.setImageUrls(imageUrls);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 107 is the contract pick. A new id is looked up in the ContractDataStore cache
        // filled by startSelectContractPage, and a miss gives null, so fillContract hides the
        // summary. Id and title are stored even when the contract did not change.
        if (resultCode == RESULT_OK && requestCode == 107) {
            final String contractId = data.getStringExtra("single_select_id_key");
            final String title = data.getStringExtra("single_select_title_key");
            if (!TextUtils.equals(invoice.contractId, contractId)) {//合同被切换,重新获取合同数据
                ContractModel cc = ContractDataStore.getInstance().findById(contractId);
                fillContract(cc);
            }
            invoice.contractId = contractId;
            contractName.setContent(title);
        } else if (resultCode == RESULT_OK && requestCode == 103) {
            // Request 103 stores the picked type id and label; the label is what the row and
            // restoreInvoice display.
            invoice.invoiceTypeId = data.getStringExtra("single_select_id_key");
            invoice.invoiceType = data.getStringExtra("single_select_title_key");
            invoiceType.setContent(data.getStringExtra("single_select_title_key"));
        }

    }

    private String buildInvoiceJson() {
        // Copies the form into the invoice and returns it as JSON; contractType must be non-null
        // here because its id and name are copied into invoiceTypeInfo.
        invoice.amount = invoiceAmount.getEditContent();
        invoice.type = mode;
        invoice.remark = invoiceNote.getText().toString();
        invoice.newAttachments = createDelegate.getFileModels();
        invoice.attachments = createDelegate.getImagePaths();
        invoice.invoiceTypeInfo = new ContractTypeModel(contractType.getId(), contractType.getName());

        // Each value is read from the view at the same index. Text, number and date values are
        // written only when not empty or positive, so an empty entry keeps the bean's earlier
        // value. Single choice stores the row's shown text, and multi choice rebuilds valueList
        // from selectedItems on every call.
        for (int i = 0; i < customFields.size(); i++) {
            final ContractFieldModel.CustomFieldsBean bean = customFields.get(i);
            bean.fieldName = bean.getName();
            final String content = ((GeneralItemView) llCustomerLayout.getChildAt(i)).getEditContent();
            switch (bean.getType()) {
                case 1:
                    if (!TextUtils.isEmpty(content)) {
                        bean.valueStr = content;
                    }
                    break;
                case 2:
                    if (!TextUtils.isEmpty(content)) {
                        bean.valueDou = content;
                    }
                    break;
                case 4:
                    if (!TextUtils.isEmpty(((GeneralItemView) llCustomerLayout.getChildAt(i)).getContent())) {
                        bean.valueSingle = ((GeneralItemView) llCustomerLayout.getChildAt(i)).getContent();
                    }
                    break;
                case 5:
                    customFields.get(i).valueList = new ArrayList<>();
                    for (OptionsBean optionBean : bean.selectedItems) {
                        customFields.get(i).valueList.add(optionBean.getName());
                    }
                    break;
                case 3:
                    if (bean.customDate > 0) {
                        bean.valueDate = String.valueOf(bean.customDate);
                    }
                    break;
            }
        }
        // The invoice's list is replaced with the same bean objects held in customFields.
        invoice.customFields.clear();
        invoice.customFields.addAll(customFields);

        return Convert.toJson(invoice);
    }

    /**
     * A sourceType of 1 saves a draft and closes the form. A mode of 0 creates the invoice and
     * moves on to the submit step. Any other mode returns null. The submitting flag is set here
     * and cleared in onFinish on every path.
     */
    @Override
    protected RequestBuilder getApi() {
        setBusy(true);
        showDialog();
        RequestBuilder builder = null;
        // sourceType comes from the base class and picks the endpoint; both requests send the same
        // body from buildInvoiceJson.
        switch (sourceType) {
            case 1:
                builder = new RequestBuilder();
                builder.setTag(this)
                        .setType(2)
                        .setUrl("project/contract/invoice/saveDraft")
                        .setBody(buildInvoiceJson())
                        .setCallback(new WbgResponseCallback<WbgResponse<InvoiceModel>>() {
                            @Override
                            public void onSuccess(WbgResponse<InvoiceModel> response) {
                                showToast("保存成功");
                                // Other EventBus subscribers get a confirm event before this
                                // screen closes.
                                EventBus.getDefault().post(OnContractEvent.ofConfirm());
                                InvoiceCreateActivity.this.finish();
                            }

                            @Override
                            public void onError(String code, String desc) {
                                showToast(desc);
                            }

                            @Override
                            public void onFinish() {
                                setBusy(false);
                                dismissDialog();
                            }
                        });
                break;
            case 0:
                builder = new RequestBuilder();
                builder.setTag(this)
                        .setType(2)
                        .setUrl("api/project/contract/invoice/nextstep")
                        .setBody(buildInvoiceJson())
                        .setCallback(new WbgResponseCallback<WbgResponse<InvoiceModel>>() {
                            @Override
                            public void onSuccess(WbgResponse<InvoiceModel> response) {
                                // The new id is kept on the invoice so deleteCreate will delete
                                // this created but not yet submitted invoice on the server; the
                                // submit step then opens in InvoiceDetailActivity.
                                invoice.id = response.data.id;
                                InvoiceDetailActivity.submitInvoice(InvoiceCreateActivity.this, response.data.id, mode);
                            }

                            @Override
                            public void onError(String code, String desc) {
                                showToast(desc);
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
        // A new invoice that already has an id from the next step is deleted on the server, and
        // the screen closes only when that delete succeeds. An edited invoice, or one never sent,
        // just closes.
        if (!editMode && !TextUtils.isEmpty(invoice.id)) {
            showDialog();
            ContractsNetController.deleteInvoice(invoice.id, new IResponseData<Object>() {
                @Override
                public void onSuccess(Object object) {
                    finish();
                }

                @Override
                public void onFinish() {
                    dismissDialog();
                }
            });
        } else {
            finish();
        }


    }

    @Override
    public void onBackPressed() {
        // Back never closes directly; it always shows the exit sheet.
        showExitSheet();
    }

    @Override
    protected boolean validateInput() {

        // Checks run in order: contract, amount, invoice type, then required custom fields in list
        // order. The first miss gets a toast, a scroll and an animation on its row and stops the
        // check. The invoice date is not checked.
        if (TextUtils.isEmpty(invoice.contractId)) {
            showToast(ContractUtils.getToastText(getResources(), getString(R.string.select_contract)));
            scrollView(contractName);
            contractName.startAnimator();
            return false;
        }
        if (TextUtils.isEmpty(invoiceAmount.getEditContent())) {
            showToast(ContractUtils.getToastText(getResources(), ContractUtils.getAmountLabel(this, mode
                    , 4)));
            scrollView(invoiceAmount);
            invoiceAmount.startAnimator();
            return false;
        }
        if (TextUtils.isEmpty(invoice.invoiceTypeId)) {
            showToast(ContractUtils.getToastText(getResources(), ContractUtils
                    .getInvoiceLabel(this, mode, 4)));
            scrollView(invoiceType);
            invoiceType.startAnimator();
            return false;
        }


        //validation Optional fields
        for (int i = 0; i < customFields.size(); i++) {
            // Types 1 and 2 are typed inputs checked by edit text, other types by shown text; a
            // custom miss scrolls to the top of the custom section, not to the row.
            final boolean isInput = (customFields.get(i).getType() == 1 || customFields.get(i).getType() == 2);
            if (customFields.get(i).getRequired() == 1) {
                if ((isInput && TextUtils.isEmpty(((GeneralItemView) llCustomerLayout.getChildAt(i)).getEditContent()))
                        || (!isInput && TextUtils.isEmpty(((GeneralItemView) llCustomerLayout.getChildAt(i)).getContent()))) {
                    showToast(ContractUtils.getToastText(getResources(), customFields.get(i).getName()));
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
        // A draft needs only a contract; the other checks in validateInput do not apply.
        if (TextUtils.isEmpty(invoice.contractId)) {
            showToast(ContractUtils.getToastText(getResources(), getString(R.string.select_contract)));
            scrollView(contractName);
            contractName.startAnimator();
            return false;
        }
        return true;
    }

    public void scrollView(View view) {
        // The view's top is measured from its parent, so the container's top is added to form the
        // scroll offset; this is exact when the view sits directly in the container.
        View linearLayout = findViewById(R.id.container);
        scrollView.scrollTo(0, view.getTop() + linearLayout.getTop());
    }

    private void loadContract() {
        // Fetches the full contract for a restored invoice, keeps it in contract and fills the
        // summary.
        showDialog();
        ContractsNetController.getContract(invoice.contractId, new IResponseData<ContractModel>() {
            @Override
            public void onSuccess(ContractModel object) {
                contract = object;
                fillContract(contract);
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    public void startSelectContractPage() {
        // Requests contracts with status 3, the current mode as type and view type 3, plus
        // projectId when set, with page argument 0. The result is cached in ContractDataStore so
        // onActivityResult can find the picked contract by id, and the picker is handed the
        // current contract id.
        showDialog(300L);
        Map<String, String> map = new HashMap<>();
        map.put("status", String.valueOf(3));
        map.put("type", String.valueOf(mode));
        map.put("viewType", "3");
        if (!TextUtils.isEmpty(this.projectId)) {
            map.put("projectId", projectId);
        }
        ContractsNetController.getContractList(map, 0, new IResponseData<List<ContractModel>>() {
            @Override
            public void onSuccess(List<ContractModel> data) {
                ContractDataStore.getInstance().setContracts(data);
                ProjectSingleHelper.getInstance().openBelongContractPicker(InvoiceCreateActivity.this, data, invoice.contractId);
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the shared contract cache and ends the EventBus registration made in onCreate.
        super.onDestroy();
        ContractDataStore.getInstance().release();
        EventBus.getDefault().unregister(this);
    }
}
