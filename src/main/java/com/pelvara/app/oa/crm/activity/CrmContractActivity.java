/*
 * Runs the contract form both for creating a new contract and for viewing or changing an existing
 * one, chosen by the operation-type extra. Fixed field views and custom field views built from
 * field definitions are gathered into fieldViews, and one ordered walk over that list drives
 * validation, field-rule visibility and edit permission. In create mode the user fills the form
 * and saves from the toolbar. In modify mode most committed changes run verifyInputs and then
 * createHelper.startUpload, and getApi sends the actual create or update request. Picker results
 * arrive through onActivityResult, EventBus events and a weak-referenced handler, and each one
 * writes into contractModel or the custom field list.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.event.AssociateEvent;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.AssociateType;
import com.pelvara.app.oa.associate.model.CustomerAssociateType;
import com.pelvara.app.oa.core.CreateDelegate;
import com.pelvara.app.oa.core.activity.BaseCreateActivity;
import com.pelvara.app.oa.crm.controller.ContractApiController;
import com.pelvara.app.oa.crm.controller.CrmCustomFieldController;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.event.OnSelectDictEvent;
import com.pelvara.app.oa.crm.event.OnUpdateEvent;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.model.CrmCustomFieldModel;
import com.pelvara.app.oa.crm.model.CustomerDetailModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.crm.model.FieldRule;
import com.pelvara.app.oa.crm.model.Opportunity;
import com.pelvara.app.oa.crm.model.OpportunityModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.utils.CrmUtils;
import com.pelvara.app.oa.crm.utils.PayUtils;
import com.pelvara.app.oa.crm.view.CanVerifyView;
import com.pelvara.app.oa.crm.view.CrmCustomEditText;
import com.pelvara.app.oa.crm.view.CrmCustomSelectItemView;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.design.widget.selectitem.EditableView;
import com.pelvara.lib.account.utils.SafeWaterMarkUtils;
import com.pelvara.lib.sdk.net.http.RequestBuilder;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserMeta;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Both modes share contractModel and the view lists below. editMode and editable decide which
 * click path a tap takes and which save path a change takes.
 */
public class CrmContractActivity extends BaseCreateActivity {

    /**
     * These are the intent extra keys. CONTRACT_OPERATION_TYPE falls back to OPERATION_CREATE when
     * it is absent, so intents built without it open the create form.
     */
    public final static String CUSTOM_FIELD_STRING = "custom_field_string";
    public final static String FIELD_RULE = "field_rule";
    public final static String CONTRACT_OPERATION_TYPE = "contract_operation_type";
    public final static String CUSTOMER = "customer";
    public final static String OPPORTUNITY = "opportunity";
    public final static int OPERATION_CREATE = 0;
    public final static int OPERATION_MODIFY = 1;
    @BindView(R.id.et_customer)
    CrmCustomSelectItemView mEtCustomer;


    /**
     * Every picker, editor and upload reads and writes this one model. It is replaced with the
     * server copy each time loadContract succeeds.
     */
    private ContractModel contractModel;
    private CustomerModel customerModel;
    private Opportunity opportunity;
    private MaterialDialog exitDialog;
    private int operationType;
    private MyHandler handler;
    /**
     * Holds the time of the last accepted toolbar save; taps within 600 ms of it are ignored.
     */
    private long lastSubmitTime;
    /**
     * hasSignedDate and pickerStoredDate hold the value the open date picker started from. Cancel
     * and the negative button use them to put back the view text after onDateSet has previewed
     * other dates.
     */
    private boolean hasSignedDate;
    private long pickerStoredDate;
    private String[] payTypeNames;
    /**
     * Amounts are shown grouped with up to two decimals, so 1234567.5 becomes "1,234,567.5".
     * Modify mode raises the minimum to two digits, which gives "1,234,567.50".
     */
    private DecimalFormat moneyFormat = new DecimalFormat("###,###.##");
    @BindView(R.id.scrollview)
    ScrollView mScrollLayout;
    @BindView(R.id.et_title)
    CrmCustomEditText mName;
    @BindView(R.id.et_opportunity)
    CrmCustomSelectItemView mEtOpportunity;
    @BindView(R.id.et_total_amount)
    CrmCustomEditText mTotalAmount;
    @BindView(R.id.et_paid_amount)
    CrmCustomEditText mPaidAmount;
    @BindView(R.id.et_un_paid_amount)
    CrmCustomEditText mUnPaidAmount;
    @BindView(R.id.et_signed_date)
    CrmCustomSelectItemView mSignedDate;
    @BindView(R.id.et_discount)
    CrmCustomEditText mDiscount;
    /**
     * Set from the CONTRACT_EDIT operation in loadContract. It stays true in create mode, where no
     * permission list is loaded.
     */
    private boolean editable = true; //是否可以编辑
    @BindView(R.id.et_signed_person)
    CrmCustomSelectItemView mSignedPerson;
    @BindView(R.id.et_customer_signed_person)
    CrmCustomEditText mCustomerSignedPerson;

    @BindView(R.id.et_pay_type)
    CrmCustomSelectItemView mPayType;
    @BindView(R.id.et_start_date)
    CrmCustomSelectItemView mStartDate;
    @BindView(R.id.et_end_date)
    CrmCustomSelectItemView mEndDate;
    @BindView(R.id.et_contract_num)
    CrmCustomEditText mContractNum;
    @BindView(R.id.et_description)
    CrmCustomEditText mDescription;
    @BindView(R.id.tv_contract_create_time)
    TextView mCreateTime;

    @BindView(R.id.my_define_view_parent)
    LinearLayout customFieldLayoutParent;

    /**
     * Custom field definitions, parsed from the intent in create mode and taken from the loaded
     * contract in modify mode. Index i here matches key i in indexToView.
     */
    private List<CrmCustomFieldModel> customFieldModels;


    /**
     * Holds the fixed views first, in the order initViews adds them, then the custom views.
     * Validation stops at the first failure in this order.
     */
    private List<View> fieldViews = new ArrayList<>();
    /**
     * For the custom select view tapped last, currentViewIndex is its position in fieldViews and
     * selectedCustomFieldIndex its position in customFieldModels. The 4135 dictionary result needs
     * both.
     */
    private int currentViewIndex;
    private int selectedCustomFieldIndex;
    /**
     * Number of fixed views. Every entry past it in fieldViews is a custom view that
     * refreshCustomFieldView may remove.
     */
    private int fixedViewCount;
    /**
     * Rules keyed by params field name, matched against each view's params field in
     * applyFieldRuleVisibility.
     */
    private Map<String, FieldRule> fieldRuleMap = new HashMap<>();
    /**
     * Maps a custom view to its index in customFieldModels and back. Whether a view is a key in
     * viewToIndex is also how the date picker and scrolling tell custom fields from fixed ones.
     */
    private Map<View, Integer> viewToIndex = new HashMap<>();
    private SparseArray<View> indexToView = new SparseArray<>();
    /**
     * True only after enterCreateMode, that is in create mode. enterEditMode sets it false for
     * modify mode.
     */
    private boolean editMode;

    /**
     * Create-mode intent that preselects and locks the customer.
     */
    public static Intent buildIntent(Context context, String customFields, String fieldRules,
                                     CustomerModel customerModel) {
        Intent intent = buildIntent(context, customFields, fieldRules);
        intent.putExtra(CUSTOMER, customerModel);
        return intent;
    }

    /**
     * Create-mode intent that preselects and locks both the opportunity and its customer.
     */
    public static Intent buildIntent(Context context, String customFields, String fieldRules, Opportunity opportunity) {
        Intent intent = buildIntent(context, customFields, fieldRules);
        intent.putExtra(OPPORTUNITY, opportunity);
        return intent;
    }

    public static Intent buildIntent(Context context, String customFields, String fieldRules) {
        Intent intent = new Intent(context, CrmContractActivity.class);
        intent.putExtra(CUSTOM_FIELD_STRING, customFields);
        intent.putExtra(FIELD_RULE, fieldRules);
        return intent;
    }

    /**
     * Modify-mode intent. The model goes through App.stashObject rather than an extra, and
     * onCreate reads it back with App.takeObject keyed by this class.
     */
    public static Intent buildIntent(Context context, ContractModel contractModel, int operationType) {
        Intent intent = new Intent(context, CrmContractActivity.class);
        App.stashObject(CrmContractActivity.class, contractModel);
        intent.putExtra(CONTRACT_OPERATION_TYPE, operationType);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_contract);
        setRootBackground(R.color.color_f5f5f5);
        initToolbar();
        ButterKnife.bind(this);
        // Registered before any picker can post events; onDestroy unregisters.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        operationType = intent.getIntExtra(CONTRACT_OPERATION_TYPE, OPERATION_CREATE);
        contractModel = (ContractModel) App.takeObject(CrmContractActivity.class);
        customerModel = (CustomerModel) intent.getSerializableExtra(CUSTOMER);
        opportunity = (Opportunity) intent.getSerializableExtra(OPPORTUNITY);
        // The create builders stash no model, so a fresh one is used when takeObject gives null.
        if (contractModel == null) {
            contractModel = new ContractModel();
        }
        // An opportunity takes precedence over a customer extra. The customer is copied from the
        // opportunity so that the model and customerModel both agree with it.
        if (opportunity != null) {//从销售机会跳转过来，选中销售机会
            contractModel.opportunityId = opportunity.item.id;
            contractModel.opportunityName = opportunity.item.name;
            customerModel = new CustomerModel();
            customerModel.setId(opportunity.item.customerId);
            customerModel.setName(opportunity.item.customerName);
            contractModel.customerId = opportunity.item.customerId;
            contractModel.customerName = opportunity.item.customerName;
        } else if (customerModel != null) {//从客户跳转过来，选中客户
            contractModel.customerId = customerModel.getId();
            contractModel.customerName = customerModel.getName();
        }
        // The full list of pay-type labels, used as the option set for the pay-type dictionary.
        payTypeNames = getResources().getStringArray(R.array.pay_type);
        // Created before the views so that later opportunity-customer loads can post to it.
        handler = new MyHandler(this);
        initViews();
        // Its callbacks read editable and operationType at the time they fire, so later permission
        // changes from loadContract apply to them.
        setAttachChangeListener();
    }

    @Override
    protected EditText getInputEditText() {
        return mDescription.getEditText();
    }

    private void initViews() {
        // Posted so the scroll runs after layout, which starts the form at the top.
        mScrollLayout.post(new Runnable() {
            @Override
            public void run() {
                mScrollLayout.scrollTo(0, 0);
            }
        });
        // Each params field key must equal a FieldRule.field value for applyFieldRuleVisibility to
        // hide, require or retitle that view.
        mName.setParamsField("name");
        mEtCustomer.setParamsField("customerId");
        mEtOpportunity.setParamsField("opportunityId");
        mTotalAmount.setParamsField("totalAmount");
        mDiscount.setParamsField("discount");
        mSignedDate.setParamsField("signedDate");
        mSignedPerson.setParamsField("signedPerson");
        mCustomerSignedPerson.setParamsField("customerSignedPerson");
        mContractNum.setParamsField("contractNum");
        mDescription.setParamsField("description");
        mStartDate.setParamsField("startDate");
        mEndDate.setParamsField("endDate");
        mPayType.setParamsField("payType");
        // The order of these adds sets the validation order and decides where
        // clickFirstInvalidView lands. Select views get the shared click listener here; edit texts
        // get it only later, in applyEditPermission.
        fieldViews.add(mName);
        mEtCustomer.setOnClickListener(fieldClickListener);
        fieldViews.add(mEtCustomer);
        mEtOpportunity.setOnClickListener(fieldClickListener);
        fieldViews.add(mEtOpportunity);
        fieldViews.add(mTotalAmount);
        fieldViews.add(mDiscount);
        mSignedDate.setOnClickListener(fieldClickListener);
        fieldViews.add(mSignedDate);
        mSignedPerson.setOnClickListener(fieldClickListener);
        fieldViews.add(mSignedPerson);
        fieldViews.add(mCustomerSignedPerson);
        mPayType.setOnClickListener(fieldClickListener);
        fieldViews.add(mPayType);
        mStartDate.setOnClickListener(fieldClickListener);
        fieldViews.add(mStartDate);
        mEndDate.setOnClickListener(fieldClickListener);
        fieldViews.add(mEndDate);
        fieldViews.add(mContractNum);
        fieldViews.add(mDescription);
        // Must be taken before any custom views are appended.
        fixedViewCount = fieldViews.size();
        ViewGroup attachmentContainer = (ViewGroup) findViewById(R.id.attachment_container);
        View fileAddView = createDelegate.getFileAddView();
        attachmentContainer.addView(fileAddView);
        bottomBar.showFeature(131);


        // Order matters on the create path. editMode is set before addcustomFieldView reads it for
        // editability and listeners. Visibility rules run last because they only reach views
        // already in fieldViews.
        if (operationType == OPERATION_CREATE) {
            // Paid and unpaid amounts are not in fieldViews, so they are never validated or
            // controlled by rules; they appear only in modify mode.
            mPaidAmount.setVisibility(View.GONE);
            mUnPaidAmount.setVisibility(View.GONE);
            getCustomFieldList();
            loadFieldRules();
            enterCreateMode();
            addcustomFieldView();
            applyFieldRuleVisibility();
            setTitle("添加合同");
            mCreateTime.setVisibility(View.GONE);

            // Locking keeps the preset customer or opportunity from being changed here. Disabled
            // views also stop the shared click listener from firing.
            if (opportunity != null) {
                mEtOpportunity.setContent(opportunity.item.name);
                mEtOpportunity.setEditable(false);
                mEtOpportunity.setEnabled(false);
                mEtCustomer.setContent(opportunity.item.customerName);
                mEtCustomer.setEditable(false);
                mEtCustomer.setEnabled(false);
            } else if (customerModel != null) {
                mEtCustomer.setContent(customerModel.getName());
                mEtCustomer.setEditable(false);
                mEtCustomer.setEnabled(false);
            }

            // A new contract starts with payType -1; the pay-type dictionary handler overwrites it
            // with the id of the picked item.
            contractModel.payType = -1;
        } else if (operationType == OPERATION_MODIFY) {
            setTitle("合同信息");
            // On the modify path the fields stay read-only until loadContract returns;
            // applyEditPermission then decides listeners and editability.
            enterEditMode();
            mPaidAmount.setVisibility(View.VISIBLE);
            mUnPaidAmount.setVisibility(View.VISIBLE);
            moneyFormat.setMinimumFractionDigits(2);
            mCreateTime.setVisibility(View.VISIBLE);
            loadContract(contractModel.id);
            // Posted so that toolbar.getHeight() has a measured value when the watermark offset is
            // computed.
            toolbar.post(new Runnable() {
                @Override
                public void run() {
                    SafeWaterMarkUtils.addWatermark(CrmContractActivity.this, CrmContractActivity.this.toolbar.getHeight() + Utils.dpToPx(22.0F), Utils.dpToPx(22.0F));
                }
            });

        }
    }

    /**
     * Runs after every fill from the server. For read-only contracts it hides the bottom bar,
     * disables edit texts and makes select views non-editable. For editable ones it gives edit
     * texts the shared listener, which in modify mode routes their taps to CrmUpdateActivity.
     */
    private void applyEditPermission() {
        if (!editable) {
            bottomBar.setVisibility(View.GONE);
            for (View view : fieldViews) {
                if (view instanceof CrmCustomEditText) {
                    view.setEnabled(false);
                }
                if (view instanceof CrmCustomSelectItemView) {
                    ((CrmCustomSelectItemView) view).setEditable(false);
                }
            }
        } else {
            for (View view : fieldViews) {
                if (view instanceof CrmCustomEditText) {
                    view.setOnClickListener(fieldClickListener);
                }
            }
        }
        createDelegate.getAttachmentContainer().setEditable(editable);
    }

    /**
     * Writes the server copy into every field and closes the screen when there is no model. Paid
     * and unpaid amounts are filled here even though only modify mode shows them.
     */
    private void fillViewsFromModel() {
        if (contractModel != null) {
            mName.setText(contractModel.name);
            mEtCustomer.setContent(contractModel.customerName);
            mEtOpportunity.setContent(TextUtils.isEmpty(contractModel.opportunityName) ? "" : contractModel.opportunityName);
            mTotalAmount.setText(moneyFormat.format(contractModel.totalAmount));
            mPaidAmount.setText(moneyFormat.format(contractModel.paidAmount));
            mUnPaidAmount.setText(moneyFormat.format(contractModel.unPaidAmount));
            // A discount of exactly 10 is shown as the 无折扣 label, and collectFormData and
            // getDiscountText map that label back to 10. Any other value is shown as is, for
            // example 8.5 as "8.5".
            if (contractModel.discount == 10) {
                mDiscount.setText("无折扣");
            } else {
                mDiscount.setText(Double.toString(contractModel.discount));
            }
            // Read-only contracts lose the listeners on these two pickers. The other select views
            // are only made non-editable, in applyEditPermission.
            if (!editable) {
                mSignedPerson.setOnClickListener(null);
                mPayType.setOnClickListener(null);
            }
            // The signed date is always formatted, even when it is 0. Start and end dates stay
            // blank unless they are positive.
            mSignedDate.setContent(DateUtils.formatDate(String.valueOf(contractModel.signedDate)));
            mSignedPerson.setContent(contractModel.signedPersonInfo.fullname);
            mCustomerSignedPerson.setText(contractModel.customerSignedPerson);
            mPayType.setContent(PayUtils.getPayTypeName(contractModel.payType));
            if (contractModel.startDate > 0) {
                mStartDate.setContent(DateUtils.formatDate(String.valueOf(contractModel.startDate)));
            }
            if (contractModel.endDate > 0) {
                mEndDate.setContent(DateUtils.formatDate(String.valueOf(contractModel.endDate)));
            }
            mContractNum.setText(contractModel.contractNum);
            mDescription.setText(contractModel.description);
            // attachments is a comma list that is split into image paths here and joined again in
            // getApi.
            createDelegate.addImagePaths(CrmUtils.splitCommaList(contractModel.attachments));
            createDelegate.addCheckedFiles(contractModel.newAttachments);
            mCreateTime.setText("录入时间 " + DateUtils.formatDateTimeMillis(contractModel.createdAt));
            // The custom definitions switch to the loaded contract's list and the custom views are
            // rebuilt from it. applyEditPermission must come after this so that it also covers the
            // rebuilt views.
            customFieldModels = contractModel.crmCustomFieldModels;
            refreshCustomFieldView();
            applyEditPermission();
        } else {
            finish();
        }
    }


    /**
     * editMode false means modify mode, and the fields start non-editable until the permission is
     * known.
     */
    private void enterEditMode() {
        editMode = false;
        updateEditableState();

    }

    private void enterCreateMode() {
        editMode = true;
        updateEditableState();
    }

    /**
     * Edit texts follow editMode both ways, but select views are only ever switched on here, never
     * off. Paid and unpaid amounts are locked in every mode.
     */
    private void updateEditableState() {
        for (View view : fieldViews) {
            if (view instanceof CrmCustomEditText) {
                ((EditableView) view).setEditable(editMode);
            }
            if (editMode && view instanceof CrmCustomSelectItemView) {
                ((CrmCustomSelectItemView) view).setEditable(true);
            }
        }
        mPaidAmount.setEditable(false);
        mUnPaidAmount.setEditable(false);
        mPaidAmount.setEnabled(false);
        mUnPaidAmount.setEnabled(false);
    }

    /**
     * Returns at the first failing field in fieldViews order. Each CanVerifyView checks itself;
     * total amount and discount get extra checks that also show a toast with the reason.
     */
    private boolean verifyInputs() {
        for (View field : fieldViews) {
            if (field instanceof CanVerifyView && !((CanVerifyView) field).verify()) {
                return false;
            }
            if (field == mTotalAmount && !checkTotalAmount(mTotalAmount.getContent())) {
                return false;
            }
            if (field == mDiscount && !checkDiscount()) {
                return false;
            }
        }
        return true;
    }

    /**
     * An empty field or the 无折扣 label counts as 10, and a parsed value above 10 fails with a
     * toast. For example "9.5" passes and "12" fails.
     */
    private boolean checkDiscount() {
        if (!TextUtils.isEmpty(mDiscount.getContent())) {
            String discount = mDiscount.getContent();
            float floatContent = 10;
            if (TextUtils.equals("无折扣", discount) || TextUtils.isEmpty(discount)) {
                floatContent = 10;
            } else {
                floatContent = StringUtils.toFloat(mDiscount.getContent());
            }
            if (floatContent > 10) {
                Toast.makeText(this, "折扣不能大于10", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Gives the editor a number to start from: the label or an empty field becomes "10".
     */
    private String getDiscountText() {
        String temp = mDiscount.getContent();
        if (TextUtils.equals("无折扣", temp) || TextUtils.isEmpty(temp)) {
            return "10";
        }
        return temp;
    }

    /**
     * Counts the integer digits after removing grouping commas. "1,234,567.89" becomes
     * "1234567.89", whose integer part "1234567" has 7 digits and passes. An integer part of 13
     * digits fails with a toast, and empty content passes.
     */
    private boolean checkTotalAmount(String content) {
        if (!TextUtils.isEmpty(content)) {
            String[] split = content.replace(",", "").split("\\.");
            if (split[0].length() > 12) {
                Toast.makeText(this, "合同金额整数位不能超过12位", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        return true;
    }


    /**
     * Reopens the editor or picker of the first invalid field by simulating a tap after 100 ms. It
     * is used after a modify-mode change fails validation.
     */
    private void clickFirstInvalidView() {
        final View invalidView = findInvalidView();
        if (invalidView != null) {
            App.runDelayed(new Runnable() {
                @Override
                public void run() {
                    invalidView.performClick();
                }
            }, 100);

        }
    }


    /**
     * Used by the create-mode save. Custom views sit inside customFieldLayoutParent, so their
     * getTop is relative to it and the parent's top is added; fixed views use their own top.
     */
    private void scrollToInvalidView() {
        View invalidView = findInvalidView();
        if (invalidView != null) {
            if (this.viewToIndex.get(invalidView) == null) {
                mScrollLayout.scrollTo(0, invalidView.getTop());
            } else {
                mScrollLayout.scrollTo(0, invalidView.getTop() + customFieldLayoutParent.getTop());
            }
            // Select views are made focusable so requestFocus can move to them. The keyboard is
            // hidden because they are not typed into.
            if (invalidView instanceof CrmCustomSelectItemView) {
                Utils.hideKeyboard(CrmContractActivity.this);
                invalidView.setFocusable(true);
                invalidView.setFocusableInTouchMode(true);
            }
            invalidView.requestFocus();
        }
    }

    /**
     * The same walk as verifyInputs, but it returns the failing view. Running it shows the amount
     * and discount toasts again.
     */
    private View findInvalidView() {
        for (View field : fieldViews) {
            if (field instanceof CanVerifyView && !((CanVerifyView) field).verify()) {
                return field;
            }
            if (field == mTotalAmount && !checkTotalAmount(mTotalAmount.getContent())) {
                return mTotalAmount;
            }
            if (field == mDiscount && !checkDiscount()) {
                return mDiscount;
            }
        }
        return null;
    }

    /**
     * Copies the typed values into contractModel. Values set by pickers (customer, opportunity,
     * dates, pay type, signed person) are written by their own handlers and are not touched here.
     * Total amount loses its commas, so "1,200.5" becomes 1200.5, and an empty amount becomes 0.
     */
    private void collectFormData() {
        contractModel.name = mName.getContent();
        if (!TextUtils.isEmpty(mTotalAmount.getContent())) {
            contractModel.totalAmount = StringUtils.toDouble(mTotalAmount.getContent().replaceAll(",", ""));
        } else {
            contractModel.totalAmount = 0;
        }
        String discount = mDiscount.getContent();
        // An empty field or the label becomes 10, which fillViewsFromModel shows as the label
        // again.
        if ("无折扣".equals(discount) || TextUtils.isEmpty(discount)) {
            discount = "10";
        } else {
            discount = mDiscount.getContent().trim();
        }
        contractModel.discount = StringUtils.toDouble(discount);
        contractModel.customerSignedPerson = mCustomerSignedPerson.getContent();
        contractModel.contractNum = mContractNum.getContent();
        contractModel.description = mDescription.getContent();
        collectCustomFieldValues();
        contractModel.crmCustomFieldModels = customFieldModels;
    }

    /**
     * Reads the text values of custom views by index through indexToView. Only types 1 and 4 are
     * read here; other types get their values from the date and dictionary handlers. For type 4 a
     * trailing dot is dropped, so "12." is stored as "12".
     */
    private void collectCustomFieldValues() {
        if (customFieldModels != null) {
            for (int i = 0, count = customFieldModels.size(); i < count; i++) {
                View view = this.indexToView.get(i);
                CrmCustomFieldModel customFieldModel = customFieldModels.get(i);
                if (customFieldModel.type == 1) {//普通文本
                    customFieldModel.value = ((CrmCustomEditText) view).getText();
                } else if (customFieldModel.type == 4) {//金额
                    String tempStr = ((CrmCustomEditText) view).getText();
                    if (tempStr.endsWith(".")) {
                        tempStr = tempStr.substring(0, tempStr.length() - 1);
                    }
                    customFieldModel.value = tempStr;
                }
            }
        }
    }

    /**
     * Builds one picker for any date view. onDateSet previews the chosen date in the view, and
     * only the positive button stores it through setDateValue. Negative and cancel put back the
     * starting text, or clear the view if there was no date.
     */
    private void showDatePicker(final CrmCustomSelectItemView view) {
        Utils.hideKeyboard(CrmContractActivity.this);
        TimePickerDialog.Builder builder = new TimePickerDialog.Builder(this)
                .addFlags(7)
                .setDateChangedCallback(new TimePickerDialog.DateChangedCallback() {
                    @Override
                    public void onDateSet(int year, int month, int day, int hour, int minute, int second, int halfDay) {
                        long currDate = TimePickerDialog.toMillis(year, month, day, hour, minute, second);

                        view.setContent(DateUtils.formatDate(String.valueOf(currDate)));
                    }
                }).setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                    @Override
                    public void onClick(View clickedView, int year, int month, int day, int hour, int minute, int second, int halfDay) {
                        long currDate = TimePickerDialog.toMillis(year, month, day, hour, minute, second);
                        // In modify mode the form is checked before the date is stored. On success
                        // the date is stored and uploaded; on failure nothing is stored and the
                        // first invalid field is opened. In create mode the date is only stored.
                        if (!editMode) {
                            if (verifyInputs()) {
                                setDateValue(view, currDate);
                                createHelper.startUpload();
                            } else {
                                clickFirstInvalidView();
                            }
                        } else {
                            setDateValue(view, currDate);
                        }

                    }
                }).setNegativeCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                    @Override
                    public void onClick(View clickedView, int year, int month, int day, int hour, int minute, int second, int halfDay) {
                        long currDate = TimePickerDialog.toMillis(year, month, day, hour, minute, second);
                        if (hasSignedDate) {
                            view.setContent(DateUtils.formatDate(String.valueOf(pickerStoredDate)));
                        } else {
                            view.setContent("");
                        }
                    }
                }).setCancelCallback(new TimePickerDialog.CancelCallback() {
                    @Override
                    public void onCancel(DialogInterface arg0, int year, int month, int day, int hour, int minute, int second, int halfDay) {
                        long currDate = TimePickerDialog.toMillis(year, month, day, hour, minute, second);
                        if (hasSignedDate) {
                            view.setContent(DateUtils.formatDate(String.valueOf(pickerStoredDate)));
                        } else {
                            view.setContent("");
                        }
                    }
                });

        // custom date fields can be cleared
        if (viewToIndex.get(view) != null) {
            // The -1 passed to setDateValue becomes an empty custom field value. Fixed date views
            // never reach this, because the clear button is only added for custom views.
            builder.setClearCallback(new TimePickerDialog.ClearCallback() {
                @Override
                public void clear() {
                    view.setContent("");
                    if (!editMode) {
                        if (verifyInputs()) {
                            setDateValue(view, -1);
                            createHelper.startUpload();
                        } else {
                            clickFirstInvalidView();
                        }
                    } else {
                        setDateValue(view, -1);
                    }
                }
            });
        }

        // Sets the picker's start date and the value to restore from the model. The three fixed
        // dates are chosen by view id; custom dates come from their stored value string through
        // viewToIndex.
        switch (view.getId()) {
            case R.id.et_signed_date:
                initPickerValue(view, builder, contractModel.signedDate);
                break;
            case R.id.et_start_date:
                initPickerValue(view, builder, contractModel.startDate);
                break;
            case R.id.et_end_date:
                initPickerValue(view, builder, contractModel.endDate);
                break;
            default:
                initPickerValue(view, builder, StringUtils.toLong(customFieldModels.get(viewToIndex.get(view)).value));
                break;
        }
        TimePickerDialog dialog = builder.build();
        dialog.show();
    }

    /**
     * A date of 0 counts as unset. Then the picker and the view show the current time and
     * hasSignedDate is false, so a cancel clears the view. Otherwise the stored date is shown and
     * is put back on cancel.
     */
    private void initPickerValue(CrmCustomSelectItemView view, TimePickerDialog.Builder builder, long currDate) {
        pickerStoredDate = currDate;
        if (currDate == 0) {
            hasSignedDate = false;
            long currentTime = System.currentTimeMillis();
            builder.setCurrentDate(currentTime);
            view.setContent(DateUtils.formatDate(String.valueOf(currentTime)));
        } else {
            hasSignedDate = true;
            view.setContent(DateUtils.formatDate(String.valueOf(currDate)));
            builder.setCurrentDate(currDate);
        }
    }

    /**
     * Fixed date views write their model field. Custom date views store the millis as a string, or
     * "" for the -1 clear value.
     */
    private void setDateValue(CrmCustomSelectItemView view, long date) {
        switch (view.getId()) {
            case R.id.et_signed_date:
                contractModel.signedDate = date;
                break;
            case R.id.et_start_date:
                contractModel.startDate = date;
                break;
            case R.id.et_end_date:
                contractModel.endDate = date;
                break;
            default:
                CrmCustomFieldModel field = customFieldModels.get(viewToIndex.get(view));
                if (date == -1) {
                    field.value = "";
                } else {
                    field.value = String.valueOf(date);
                }
                break;
        }
    }


    /**
     * When a customer is set, the picker gets selectType 1 plus that customer under
     * must_be_the_customer; otherwise it gets selectType 2 and no customer. The current
     * opportunity, if its id is positive, is passed as the selected one. The result returns with
     * request code 4122.
     */
    private void selectOpportunity() {
        Intent intent = new Intent(this, SelectOpportunityActivity.class);
        int selectType;
        if (contractModel.customerId != 0) {
            selectType = 1;
        } else {
            selectType = 2;
        }
        intent.putExtra("selectType", selectType);
        if (selectType == 1) {
            CustomerModel customerModel = new CustomerModel();
            customerModel.setId(contractModel.customerId);
            customerModel.setName(contractModel.customerName);
            intent.putExtra("must_be_the_customer", customerModel);
        }
        OpportunityModel selectedOpportunityModel = null;
        if (contractModel.opportunityId > 0) {
            selectedOpportunityModel = new OpportunityModel();
            selectedOpportunityModel.id = contractModel.opportunityId;
            selectedOpportunityModel.name = contractModel.opportunityName;
        }
        intent.putExtra("opportunity", selectedOpportunityModel);
        startActivityForResult(intent, 4122);
    }

    /**
     * Passes the current customer, if there is one, as the preselected entry.
     */
    private void selectCustomer() {
        List<CustomerModel> selectedCustomers = new ArrayList<>();
        if (contractModel.customerId != 0) {
            CustomerModel customer = new CustomerModel();
            customer.setId(contractModel.customerId);
            customer.setName(contractModel.customerName);
            selectedCustomers.add(customer);
        }
        SelectCustomerActivity.runActivity(this, 1002, 2, selectedCustomers, null);
    }

    /**
     * Only request 4122 with result code 20 is handled here; everything else goes to the base
     * class. A null opportunity clears the selection. A picked one also fetches its customer,
     * which may replace the contract's customer through the handler.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4122 && resultCode == 20) {
            OpportunityModel opportunityModel = (OpportunityModel) data.getSerializableExtra("opportunity");
            if (opportunityModel == null) {
                contractModel.opportunityId = 0;
                contractModel.opportunityName = "";
            } else {
                contractModel.opportunityId = opportunityModel.id;
                contractModel.opportunityName = opportunityModel.name;
                loadCustomerOfOpportunity(opportunityModel);
            }
            mEtOpportunity.setContent(contractModel.opportunityName);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
        // In modify mode with edit rights, a picked opportunity is uploaded at once, before the
        // customer fetch from loadCustomerOfOpportunity returns. The handler uploads again if that
        // fetch succeeds.
        if (editable && operationType == OPERATION_MODIFY) {
            if (requestCode == 4122 && resultCode == 20) {
                if (verifyInputs()) {
                    createHelper.startUpload();
                } else {
                    clickFirstInvalidView();
                }
            }
        }

    }

    /**
     * Joins item names with "、" and drops the trailing separator, so items A and B give "A、B". An
     * item with id -1 adds no text and sets a tag with an empty name. The view's tag ends up as
     * the last item processed, and an empty list leaves the view blank.
     */
    private void setDictContent(CrmCustomSelectItemView view, List<DictItem> items) {
        StringBuilder sb = new StringBuilder();
        if (!items.isEmpty()) {
            for (DictItem item : items) {
                if (item.getId() == -1) {
                    sb.append("");
                    view.setTag(new DictItem("", item.getId()));
                } else {
                    sb.append(item.getName());
                    sb.append("、");
                    view.setTag(item);
                }

            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
        }
        view.setContent(sb.toString());
    }

    /**
     * The response must list CONTRACT_ACCESS, otherwise the screen shows a toast and closes.
     * CONTRACT_EDIT decides editable. Rules are stored before the views are filled, and on
     * failure the screen stays open without data.
     */
    private void loadContract(long contractId) {
        showDialog();
        ContractApiController.getContractView(this, contractId, new ContractApiController.ContractApiCallback() {
            @Override
            public void onSuccess(Object model) {
                dismissDialog();
                // editable is set before fillViewsFromModel because applyEditPermission reads it
                // there. Visibility rules run after the fill because the custom views are rebuilt
                // during it.
                HashMap<String, Object> dataMap = (HashMap<String, Object>) model;
                List<String> operations = (List<String>) dataMap.get("operation");
                if (operations != null && operations.contains("CONTRACT_ACCESS")) {
                    editable = operations.contains("CONTRACT_EDIT");
                    contractModel = (ContractModel) dataMap.get("contract");
                    List<FieldRule> rules = (List<FieldRule>) dataMap.get("fieldRule");
                    applyFieldRules(rules);
                    fillViewsFromModel();
                    applyFieldRuleVisibility();
                } else {
                    Toast.makeText(CrmContractActivity.this, R.string.crm_no_permission_view_contract, Toast.LENGTH_SHORT).show();
                    finish();
                }

            }

            @Override
            public void onFail(String error) {
                Toast.makeText(CrmContractActivity.this, error, Toast.LENGTH_SHORT).show();
                dismissDialog();
            }
        });
    }

    /**
     * Skips opportunities without a positive customer id. The response goes to MyHandler as
     * message 1 rather than being applied inline, so a result that arrives after the screen is
     * finishing is dropped.
     */
    private void loadCustomerOfOpportunity(OpportunityModel model) {
        if (model.getCustomerId() <= 0) {
            return;
        }
        showDialog();
        CustomerApiController.getCustomerDetail(this, model.getCustomerId(), new CustomerApiController.CustomerApiCallback() {
            @Override
            public void onSuccess(Object... data) {
                dismissDialog();
                final CustomerDetailModel customer = (CustomerDetailModel) data[0];
                if (customer != null) {
                    Message message = handler.obtainMessage(1);
                    message.obj = customer;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onError(String error) {
                dismissDialog();
                Toast.makeText(CrmContractActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });

    }


    /**
     * Overrides the base request hook. It refreshes the attachment fields on the model, starts the
     * create or update request itself and returns null.
     */
    @Override
    protected RequestBuilder getApi() {
        contractModel.attachments = StringUtils.joinStrings(createDelegate.getImagePaths());
        contractModel.newAttachments = createDelegate.getPendingModels();
        if (operationType == OPERATION_CREATE) {
            createContract();
        } else if (operationType == OPERATION_MODIFY) {
            updateContract();
        }
        return null;
    }

    /**
     * Gathers the form values and sends the create request. On success it records the returned id,
     * posts OnCreateEvent after a short delay and closes the screen. When the caller set
     * create_need_result, the result intent carries a JSON string with the new id and name under
     * create_result_data. A failure keeps the form open with a toast.
     */
    private void createContract() {
        collectFormData();
        showDialog(500);
        ContractApiController.createContract(this, contractModel, new ContractApiController.ContractApiCallback() {
            @Override
            public void onSuccess(Object model) {
                setBusy(false);
                dismissDialog();
                contractModel.id = (Long) model;
                App.runAfterShortDelay(new Runnable() {
                    @Override
                    public void run() {
                        OnCreateEvent event = new OnCreateEvent<>(4);
                        EventBus.getDefault().post(event);
                    }
                });
                if (getIntent().getBooleanExtra("create_need_result", false)) {
                    JSONObject data = new JSONObject();
                    JsonHelp.putObject(data, "id", contractModel.id);
                    JsonHelp.putObject(data, "name", contractModel.name);
                    Intent result = new Intent();
                    result.putExtra("create_result_data", data.toString());
                    setResult(RESULT_OK, result);
                }
                finish();
            }

            @Override
            public void onFail(String error) {
                dismissDialog();
                Toast.makeText(CrmContractActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the model as the per-field handlers have already updated it; this method does not call
     * collectFormData. On success a returned 0 reloads the contract from the server and posts
     * OnUpdateEvent.
     */
    private void updateContract() {
        showDialog(500);
        ContractApiController.updateContract(this, contractModel, new ContractApiController.ContractApiCallback() {
            @Override
            public void onSuccess(Object model) {
                setBusy(false);
                dismissDialog();
                Toast.makeText(CrmContractActivity.this, "修改合同成功", Toast.LENGTH_SHORT).show();
                if ((Integer) model == 0) {
                    loadContract(contractModel.id);
                    EventBus.getDefault().post(new OnUpdateEvent<>(4));
                }

            }

            @Override
            public void onFail(String error) {
                dismissDialog();
                Toast.makeText(CrmContractActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Parses the custom field definitions passed in the intent string.
     */
    public void getCustomFieldList() {
        String customFieldStr = getIntent().getStringExtra(CUSTOM_FIELD_STRING);
        customFieldModels = CrmCustomFieldController.parseCustomFields(customFieldStr, "");
    }

    /**
     * Creates one view per definition. With three fields, index 0 uses createTopMarginView, index
     * 1 createView and index 2 createHiddenDividerView; a single field uses
     * createTopMarginHiddenDividerView. Listeners go on select views in create mode, and on every
     * custom view in modify mode with edit rights. Each view is appended to fieldViews and indexed
     * both ways.
     */
    public void addcustomFieldView() {
        if (customFieldModels != null) {
            CrmCustomFieldController customFieldController = new CrmCustomFieldController(CrmContractActivity.this, customFieldLayoutParent);
            customFieldController.setEditable(editMode);
            for (int i = 0, count = customFieldModels.size(); i < count; i++) {
                CrmCustomFieldModel model = customFieldModels.get(i);
                View view;
                if (i == 0) {//第一个
                    if (count == 1) {//只有一个
                        view = customFieldController.createTopMarginHiddenDividerView(model);
                    } else {//多个
                        view = customFieldController.createTopMarginView(model);
                    }
                } else if (i == count - 1) {
                    view = customFieldController.createHiddenDividerView(model);
                } else {
                    view = customFieldController.createView(model);//添加中间内容
                }
                if ((editMode && view instanceof CrmCustomSelectItemView) || (!editMode && editable)) {
                    view.setOnClickListener(fieldClickListener);
                }
                fieldViews.add(view);
                viewToIndex.put(view, i);
                indexToView.put(i, view);
            }
        }
    }

    /**
     * A linear search for the view's position in fieldViews that gives -1 when the view is absent
     * or null.
     */
    public int getCurrentViewInmView(View view) {
        if (view != null && fieldViews != null) {
            for (int i = 0, size = fieldViews.size(); i < size; i++) {
                if (view == fieldViews.get(i)) {
                    return i;
                }
            }
            return -1;
        } else {
            return -1;
        }

    }


    /**
     * Removes custom views from the end backwards, so the positions still to be removed do not
     * shift. It then rebuilds them from the current customFieldModels, and the rebuild overwrites
     * indexToView entries by index.
     */
    public void refreshCustomFieldView() {
        int size = fieldViews.size();
        if (size > fixedViewCount) {
            for (int i = size - 1; i >= fixedViewCount; i--) {
                customFieldLayoutParent.removeView(fieldViews.get(i));
                fieldViews.remove(i);
            }
        }
        addcustomFieldView();
    }

    private OnSingleClickListener fieldClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            // In create mode every tap is handled here. In modify mode only select views come
            // here, and text fields fall through to CrmUpdateActivity below. Customer, opportunity
            // and date selection also require editable.
            if (editMode || !(view instanceof CrmCustomEditText)) {//需要新建或者需要修改的是可编辑状态的CrmCustomEditView
                // Customer, opportunity and date taps do nothing without edit rights. The branches
                // after them do not check editable.
                if (view.getId() == R.id.et_customer) {
                    if (editable) {
                        selectCustomer();
                    }

                } else if (view.getId() == R.id.et_opportunity) {
                    if (editable) {
                        selectOpportunity();
                    }
                } else if (view.getId() == R.id.et_signed_date || view.getId() == R.id.et_start_date || view.getId() == R.id.et_end_date) {
                    if (editable) {
                        showDatePicker((CrmCustomSelectItemView) view);
                    }

                } else if (view.getId() == R.id.et_signed_person) {
                    // A single-select contact picker that returns false for anything other than
                    // exactly one selection. The chosen contact becomes signedPersonInfo, and in
                    // modify mode the change uploads at once without verifyInputs. An unknown
                    // contact only clears the shown text.
                    ContactBookParam contactBook = ContactBookParam.buildSingleUserSelectParam(
                            "我方签约人",
                            new ContactBookParam.ISelect() {
                                @Override
                                public boolean onSelect(List<Long> selects, int nReserved) {
                                    if (selects.size() != 1) {
                                        return false;
                                    }
                                    Contact contact = ContactDoc.getInstance().getContact(selects.get(0).longValue());
                                    if (contact != null) {
                                        UserMeta signedPersonUserMeta = new UserMeta();
                                        signedPersonUserMeta.id = contact.getSId();
                                        signedPersonUserMeta.fullname = contact.getFullName();
                                        contractModel.signedPersonInfo = signedPersonUserMeta;
                                        mSignedPerson.setContent(contact.getFullName());
                                    } else {
                                        mSignedPerson.setContent("");
                                    }
                                    if (operationType == OPERATION_MODIFY) {
                                        createHelper.startUpload();
                                    }
                                    return true;
                                }
                            }
                    );
                    contactBook.nCallerData = 3000;
                    ContactBookActivity.runActivity(CrmContractActivity.this, contactBook);
                } else if (view.getId() == R.id.et_pay_type) {
                    // The current pay-type name is wrapped into the preselected list and
                    // payTypeNames supplies every option. The pick returns as an OnSelectDictEvent
                    // with request code 4124.
                    String[] nowPayStr = new String[1];
                    nowPayStr[0] = PayUtils.getPayTypeName(contractModel.payType);
                    ArrayList<DictItem> optionItems = PayUtils.buildPayTypeItems(nowPayStr);
                    Intent intent = CrmDictsActivity.getIntent(CrmContractActivity.this, optionItems, PayUtils.buildPayTypeItems(payTypeNames), true, "付款方式", true, 4124);
                    startActivity(intent);
                } else if (view instanceof CrmCustomSelectItemView) {
                    // Both indices are saved because the dictionary pick returns later through
                    // onEvent, which needs both the model entry and the view to update.
                    selectedCustomFieldIndex = viewToIndex.get(view);
                    CrmCustomFieldModel model = customFieldModels.get(selectedCustomFieldIndex);
                    int index = getCurrentViewInmView(view);
                    currentViewIndex = index;
                    // Type 7 custom fields use the date picker. Other select types open the
                    // dictionary screen with request code 4135, as a single choice when the type
                    // is 10.
                    if (model.type == 7) {
                        showDatePicker((CrmCustomSelectItemView) view);
                    } else {
                        boolean isSingle = model.type == 10;
                        String title = model.name;
                        boolean canEmpty = model.required == 1;
                        Intent intent = CrmDictsActivity.getIntent(CrmContractActivity.this, model.optionList.selectedItemList, model.optionList.optionItemList, isSingle, title, canEmpty, 4135);
                        startActivity(intent);
                    }
                }
            } else {
                // Text edits in modify mode go through CrmUpdateActivity. Total amount is passed
                // without commas and discount through getDiscountText, so the editor gets a plain
                // number.
                if (view instanceof CrmCustomEditText) {
                    final CrmCustomEditText customEdit = (CrmCustomEditText) view;
                    String contentString;
                    if (customEdit.getId() == R.id.et_total_amount) {//去除金额里的逗号
                        contentString = customEdit.getContent().replaceAll(",", "");
                    } else if (customEdit.getId() == R.id.et_discount) {
                        contentString = getDiscountText();
                    } else {
                        contentString = customEdit.getContent();
                    }

                    Intent intent = CrmUpdateActivity.getIntent(CrmContractActivity.this, customEdit.getTitle(),
                            customEdit.maxLength(), customEdit.isRequired(),
                            contentString, customEdit.getInputType(),
                            new CrmUpdateActivity.OnUpdateCallback() {
                                @Override
                                public void onUpdate(String content) {
                                    // After the edit, the whole form is collected and checked
                                    // before the upload. A rejected discount is put back to its
                                    // previous text and collected again so the model does not keep
                                    // it. Other rejected values stay in their fields while the
                                    // first invalid field opens.
                                    customEdit.setText(content);
                                    collectFormData();
                                    if (verifyInputs()) {
                                        createHelper.startUpload();
                                    } else {
                                        clickFirstInvalidView();
                                        if (view == mDiscount) {
                                            customEdit.setText(contentString);
                                            collectFormData();
                                        }
                                    }
                                }
                            });
                    CrmContractActivity.this.startActivity(intent);
                }
            }
        }
    };

    /**
     * Create mode reads the rules from the intent; modify mode gets them from loadContract.
     */
    private void loadFieldRules() {
        applyFieldRules(CrmCustomFieldController.parseFieldRules(getIntent().getStringExtra(FIELD_RULE)));
    }

    /**
     * A later rule for the same field replaces an earlier one. The map is never cleared, so a
     * reload adds to the rules already stored.
     */
    private void applyFieldRules(List<FieldRule> rules) {
        if (ArrayUtils.isNotEmpty(rules)) {
            for (FieldRule rule : rules) {
                fieldRuleMap.put(rule.field, rule);
            }
        }
    }

    /**
     * A rule with hidden 1 hides the view and clears its required flag; otherwise required follows
     * required == 1, so hidden 0 with required 1 shows a required field. Only edit texts take the
     * rule's fieldName as their title. Views without a params key or a matching rule are left as
     * they are.
     */
    private void applyFieldRuleVisibility() {
        for (View view : fieldViews) {
            String fieldKey;
            if (view instanceof CrmCustomEditText) {
                CrmCustomEditText customEditText = (CrmCustomEditText) view;
                fieldKey = customEditText.getParamsField();
                if (!TextUtils.isEmpty(fieldKey) && fieldRuleMap.containsKey(fieldKey)) {
                    customEditText.setRequired(fieldRuleMap.get(fieldKey).hidden == 0 && fieldRuleMap.get(fieldKey).required == 1);
                    customEditText.setVisibility(fieldRuleMap.get(fieldKey).hidden == 1 ? View.GONE : View.VISIBLE);
                    if (!TextUtils.isEmpty(fieldRuleMap.get(fieldKey).fieldName)) {
                        customEditText.setTitle(fieldRuleMap.get(fieldKey).fieldName);
                    }
                }
            } else if (view instanceof CrmCustomSelectItemView) {
                CrmCustomSelectItemView customSelectItemView = (CrmCustomSelectItemView) view;
                fieldKey = customSelectItemView.getParamsField();
                if (!TextUtils.isEmpty(fieldKey) && fieldRuleMap.containsKey(fieldKey)) {
                    customSelectItemView.setRequired(fieldRuleMap.get(fieldKey).hidden == 0 && fieldRuleMap.get(fieldKey).required == 1);
                    customSelectItemView.setVisibility(fieldRuleMap.get(fieldKey).hidden == 1 ? View.GONE : View.VISIBLE);
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Only create mode asks before leaving, since modify mode saves change by change.
        if (operationType == OPERATION_CREATE && hasUnsavedInput()) {
            showExitConfirmDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Counts only typed text in edit texts, custom text fields included. A picked customer, date
     * or pay type on its own does not trigger the prompt.
     */
    private boolean hasUnsavedInput() {
        boolean hasUnsavedInput = false;
        for (View view : fieldViews) {
            if (view instanceof CrmCustomEditText) {
                final CrmCustomEditText customEditText = (CrmCustomEditText) view;
                String content = customEditText.getContent();
                if (!TextUtils.isEmpty(content)) {
                    hasUnsavedInput = true;
                    break;
                }
            }
        }
        return hasUnsavedInput;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The save item exists only in create mode.
        if (editMode) {
            getMenuInflater().inflate(R.menu.crm_right_text, menu);
            menu.findItem(R.id.tv_right).setTitle("保存");
        }
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.tv_right) {
            if (editMode) {
                final long now = System.currentTimeMillis();
                // Ignores taps within 600 ms of the previous accepted one. lastSubmitTime starts
                // at 0, so the first tap always passes. A failed check scrolls to the first
                // invalid field instead of opening it.
                if (Math.abs(now - lastSubmitTime) > 600) {
                    lastSubmitTime = now;
                    if (verifyInputs()) {
                        createHelper.startUpload();
                    } else {
                        scrollToInvalidView();
                    }
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Built once and reused. Its callbacks close it, and the positive one also finishes the
     * screen.
     */
    private void showExitConfirmDialog() {
        if (exitDialog == null) {
            exitDialog = new MaterialDialog.Builder(this)
                    .content("是否确定退出编辑?")
                    .positiveText(getString(R.string.confirm))
                    .negativeText(getString(R.string.cancel))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if (exitDialog.isShowing()) {
                                exitDialog.dismiss();
                            }
                            CrmContractActivity.this.finish();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if (exitDialog.isShowing()) {
                                exitDialog.dismiss();
                            }
                        }
                    }).build();
        }
        if (!exitDialog.isShowing()) {
            exitDialog.show();
        }

    }

    /**
     * Hides the keyboard on every exit that goes through finish, including after a create and on a
     * missing permission.
     */
    @Override
    public void finish() {
        Utils.hideKeyboard(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Drops pending customer messages so none runs on a destroyed screen, and undoes the
        // EventBus registration made in onCreate.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Holds the activity weakly so queued messages do not keep it alive. Messages for an activity
     * that is gone or finishing are ignored.
     */
    private static class MyHandler extends Handler {

        WeakReference<CrmContractActivity> activityRef;

        public MyHandler(CrmContractActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final CrmContractActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                // Message 1 carries the opportunity's customer. It replaces the contract's
                // customer and, in modify mode with edit rights, uploads without verifyInputs.
                case 1:
                    final CustomerDetailModel customer = (CustomerDetailModel) msg.obj;
                    activity.contractModel.customerId = customer.id;
                    activity.contractModel.customerName = customer.name;
                    activity.mEtCustomer.setContent(activity.contractModel.customerName);
                    if (activity.editable && activity.operationType == OPERATION_MODIFY) {
                        activity.createHelper.startUpload();
                    }

                    break;
            }
        }
    }

    /**
     * Handles dictionary picks. For 4124 the id of the first selected item becomes the pay type.
     * For 4135 the remembered custom field's selection is replaced (the list is created if
     * missing) and the view at currentViewIndex is updated; a null selection leaves the existing
     * selection and view as they were.
     */
    public void onEvent(OnSelectDictEvent event) {
        if (event.requestCode == 4124) {
            contractModel.payType = event.selectedItems.get(0).getId();
            mPayType.setContent(PayUtils.getPayTypeName(contractModel.payType));
        } else if (event.requestCode == 4135) {
            if (currentViewIndex != -1) {
                if (customFieldModels.get(selectedCustomFieldIndex).optionList.selectedItemList == null) {
                    customFieldModels.get(selectedCustomFieldIndex).optionList.selectedItemList = new ArrayList<DictItem>();
                }
                if (event.selectedItems != null) {
                    customFieldModels.get(selectedCustomFieldIndex).optionList.selectedItemList.clear();
                    if (!event.selectedItems.isEmpty()) {
                        customFieldModels.get(selectedCustomFieldIndex).optionList.selectedItemList.addAll(event.selectedItems);
                    }
                    setDictContent((CrmCustomSelectItemView) fieldViews.get(currentViewIndex), event.selectedItems);
                }
            }
        }
        // This check runs for every dictionary event, whatever its request code, whenever the
        // contract is editable in modify mode.
        if (editable && operationType == OPERATION_MODIFY) {
            if (verifyInputs()) {
                createHelper.startUpload();
            } else {
                clickFirstInvalidView();
            }
        }
    }

    /**
     * Applies a customer pick, and picking the same customer id again does nothing. A new customer
     * clears the opportunity chosen under the previous one and then sets the customer. In modify
     * mode it uploads only if the form verifies. An empty pick is refused with a toast in modify
     * mode and clears both customer and opportunity in create mode.
     */
    public void onEvent(final AssociateEvent event) {
        AssociateType type = event.getType();
        if (type instanceof CustomerAssociateType) {
            // 选择客户
            List<AssociateData> associates = type.getData();
            if (!associates.isEmpty()) {
                CustomerModel model = CustomerModel.convertAssociate(associates.get(0));
                if (model.getId() != contractModel.customerId) {
                    // 清空销售机会
                    contractModel.opportunityId = 0;
                    contractModel.opportunityName = "";
                    mEtOpportunity.setContent("");

                    // 设置客户值
                    contractModel.customerId = model.getId();
                    contractModel.customerName = model.getName();
                    mEtCustomer.setContent(model.getName());

                    if (!editMode && verifyInputs()) {
                        createHelper.startUpload();
                    }
                }
            } else {
                // 选择清空
                if (!editMode) {
                    Toast.makeText(this, "客户不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // 清空销售机会
                    contractModel.opportunityId = 0;
                    contractModel.opportunityName = "";
                    mEtOpportunity.setContent("");

                    // 设置客户值
                    contractModel.customerId = 0;
                    contractModel.customerName = "";
                    mEtCustomer.setContent("");
                }
            }
        }
    }

    /**
     * Attachment edits upload at once in modify mode with edit rights, while create mode waits for
     * the toolbar save. Vote and at-user changes are ignored.
     */
    public void setAttachChangeListener() {
        createDelegate.setDataChangeListener(new CreateDelegate.DataChangeListener() {
            @Override
            public void onVoteChange() {

            }

            @Override
            public void onFilesChange() {
                if (editable && operationType == OPERATION_MODIFY) {
                    createHelper.startUpload();
                }
            }

            @Override
            public void onImagesChange() {
                if (editable && operationType == OPERATION_MODIFY) {
                    createHelper.startUpload();
                }
            }

            @Override
            public void onAtUsers(List<Contact> users) {

            }
        });
    }
}
