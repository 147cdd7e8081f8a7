/*
 * Screen for creating and submitting a CRM approval of type "DEAL" or "REFUND" that ties a
 * customer, a contract, an approver and a description together. The buildIntent overloads pass the
 * type and optionally a preset contract or customer. onCreate reads these, derives the customer
 * from a preset contract, sets up the views and fetches the approver list. The selection rows open
 * picker screens, and their choices come back through EventBus AssociateEvent or a contact-book
 * callback into the shared contract, customer and approverId fields. The send menu item runs
 * validateInputs, then fillApproval and the API call for the type; success returns the new id to
 * the caller and finishes.
 */
package com.pelvara.app.oa.crm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.event.AssociateEvent;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.AssociateType;
import com.pelvara.app.oa.associate.model.ContractAssociateType;
import com.pelvara.app.oa.associate.model.CustomerAssociateType;
import com.pelvara.app.oa.core.KeyboardChangeManager;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.CrmApprovalApiController;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.model.CrmApproval;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.view.CanVerifyView;
import com.pelvara.app.oa.crm.view.CrmCustomEditText;
import com.pelvara.app.oa.crm.view.CrmCustomSelectItemView;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.ContactSection;
import com.lanritor.contact.UserMeta;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements the keyboard listener only so that the bottom bar can follow the soft keyboard's
 * visibility.
 */
public class CreateCrmApprovalActivity extends RootActivity implements KeyboardChangeManager.KeyboardChangeListener {

    @BindView(R.id.layout_select_customer)
    CrmCustomSelectItemView mViewSelectCustomer;
    @BindView(R.id.layout_select_contract)
    CrmCustomSelectItemView mViewSelectContract;
    @BindView(R.id.layout_leader)
    CrmCustomSelectItemView mViewLeader;
    @BindView(R.id.layout_contract_amount)
    CrmCustomEditText mViewContractAmount;
    @BindView(R.id.et_description)
    CrmCustomEditText mViewDescription;
    @BindView(R.id.bottom_bar)
    LinearLayout mBottomBar;
    @BindView(R.id.bottom_bar_shadow)
    ImageView mBottomBarShadow;
    @BindView(R.id.voice_image)
    ImageView mVoiceInputBtn;

    /**
     * Current contract; set from the intent, from a contract pick, or cleared when the customer
     * changes.
     */
    private ContractModel contract;
    /**
     * Current customer; for a preset or picked contract it is built from the contract's customer
     * id and name.
     */
    private CustomerModel customer;
    /**
     * Either "DEAL" or "REFUND" decides the title, which fields show and which API is called; any
     * other value submits nothing.
     */
    private String approvalType;
    /**
     * Stays 0 until an approver is auto-chosen or picked.
     */
    private long approverId;
    /**
     * Created lazily by fillApproval and reused, so a failed submit followed by a retry sends the
     * same object with refreshed fields.
     */
    private CrmApproval approval;
    /**
     * Approvers returned by the server; its size decides whether the approver row is pickable,
     * fixed or shown as empty.
     */
    private List<UserMeta> approvers = new ArrayList<>();
    /**
     * Views checked by validateInputs in this list's order, so the first invalid one in this order
     * is the one scrolled to.
     */
    private List<View> verifyViews = new ArrayList<>();
    private KeyboardChangeManager keyboardManager;

    /**
     * Intent with no preset, so both customer and contract must be picked on screen.
     */
    public static Intent buildIntent(Context context, String type) {
        Intent intent = new Intent(context, CreateCrmApprovalActivity.class);
        intent.putExtra("type", type);
        return intent;
    }

    /**
     * A preset contract also fixes the customer, because onCreate copies the contract's customer
     * id and name.
     */
    public static Intent buildIntent(Context context, ContractModel contractModel, String type) {
        Intent intent = new Intent(context, CreateCrmApprovalActivity.class);
        intent.putExtra("contract", contractModel);
        intent.putExtra("type", type);
        return intent;
    }

    /**
     * A preset customer locks the customer row; the contract is still picked.
     */
    public static Intent buildIntent(Context context, CustomerModel customerModel, String type) {
        Intent intent = new Intent(context, CreateCrmApprovalActivity.class);
        intent.putExtra("customer", customerModel);
        intent.putExtra("type", type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_crm_approval);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        // A contract extra wins over a customer extra; the customer extra is read only when no
        // contract was passed.
        approvalType = getIntent().getStringExtra("type");
        contract = (ContractModel) getIntent().getSerializableExtra("contract");
        if (contract != null) {
            customer = new CustomerModel();
            customer.setId(contract.customerId);
            customer.setName(contract.customerName);
        } else {
            customer = (CustomerModel) getIntent().getSerializableExtra("customer");
        }
        // Its layout listener is unregistered in onDestroy.
        keyboardManager = new KeyboardChangeManager(this);
        keyboardManager.setKeyboardChangeListener(this);
        initViews();
        loadApprovers();
    }

    private void initViews() {
        initToolbar();
        // The voice button and bottom bar are left out, so they never block sending.
        verifyViews.add(mViewSelectCustomer);
        verifyViews.add(mViewSelectContract);
        verifyViews.add(mViewLeader);
        verifyViews.add(mViewContractAmount);
        verifyViews.add(mViewDescription);

        // For DEAL the amount row is hidden, and validateInputs skips hidden views, so the amount
        // is not required; for REFUND the description becomes required.
        if (TextUtils.equals(approvalType, "DEAL")) {
            setTitle("添加成交记录");
            mViewDescription.setRequired(false);
            mViewDescription.setTitle("备注");
            mViewContractAmount.setVisibility(View.GONE);
        } else if (TextUtils.equals(approvalType, "REFUND")) {
            setTitle("新增合同退款");
            mViewDescription.setRequired(true);
            mViewDescription.setTitle("退款原因");
        }
        mViewContractAmount.setEditable(true);
        mViewDescription.setEditable(true);

        // A preset value is shown read-only; only missing values get the picker click listener.
        if (contract != null) {
            mViewSelectContract.setContent(contract.name);
            mViewSelectContract.setEditable(false);
        } else {
            mViewSelectContract.setOnClickListener(selectClickListener);
        }
        if (customer != null) {
            mViewSelectCustomer.setContent(customer.getName());
            mViewSelectCustomer.setEditable(false);
        } else {
            mViewSelectCustomer.setOnClickListener(selectClickListener);
        }
        // Touches on the voice button are forwarded to voiceDelegate and its return value decides
        // whether the touch is consumed.
        mVoiceInputBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return voiceDelegate.onTouchEvent(event);
            }
        });
    }


    /**
     * Fetches approvers and sets up the approver row by count: two or more make it pickable,
     * exactly one is filled in and fixed with approverId set, and none shows the empty text in red
     * plus a hint view.
     */
    private void loadApprovers() {
        CrmApprovalApiController.getMyApprovals(this, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... response) {
                // The first response element is cast to the list of approvers.
                List<UserMeta> userMetas = (List<UserMeta>) response[0];
                approvers.clear();
                approvers.addAll(userMetas);
                // True only when there are at least two approvers.
                if (!approvers.isEmpty() && approvers.size() != 1) {
                    mViewLeader.setOnClickListener(selectClickListener);
                } else {
                    // With no approver or a single one the approver cannot be chosen
                    mViewLeader.setEnabled(false);
                    mViewLeader.setEditable(false);
                    if (approvers.isEmpty()) {
                        mViewLeader.setContentTextColor(getResources().getColor(R.color.color_FF5757));
                        mViewLeader.setContent("暂无审批人");
                        findViewById(R.id.tv_no_approver_hint).setVisibility(View.VISIBLE);
                    } else if (approvers.size() == 1) {
                        mViewLeader.setContentTextColor(getResources().getColor(R.color.color_333333));
                        // A null first entry leaves the row without content and approverId at 0.
                        if (approvers.get(0) != null) {
                            mViewLeader.setContent(approvers.get(0).fullname);
                            approverId = StringUtils.toLong(approvers.get(0).id);
                        }
                    }

                }

            }

            @Override
            public void onFailure(String msg) {
                // On failure only a toast appears, and the approver row keeps its layout defaults.
                Toast.makeText(CreateCrmApprovalActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Dispatches clicks from the three selection rows by view id to their pickers.
     */
    private OnSingleClickListener selectClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            switch (view.getId()) {
                case R.id.layout_select_customer:
                    // The current customer, if any, is passed so the picker can show it as already
                    // chosen.
                    List<CustomerModel> customers = new ArrayList<>();
                    if (customer != null) {
                        customers.add(customer);
                    }
                    SelectCustomerActivity.runActivity(CreateCrmApprovalActivity.this, 1002, 2, customers, null);
                    break;
                case R.id.layout_select_contract:
                    List<ContractModel> contracts = new ArrayList<>();
                    if (contract != null) {
                        contracts.add(contract);
                    }
                    // With no customer, 0 is passed as the customer id.
                    long customerId = customer == null ? 0 : customer.getId();
                    SelectContractsActivity.runActivity(CreateCrmApprovalActivity.this, contracts, customerId, 0, 2);
                    break;
                case R.id.layout_leader:
                    // Single-user picker: the first selected id becomes approverId, and the row
                    // shows that contact's full name only if the contact book knows it.
                    ContactBookParam param = ContactBookParam.buildSingleUserSelectParam("选择审批人", new ContactBookParam.ISelect() {
                        @Override
                        public boolean onSelect(List<Long> data, int contactBookSource) {
                            approverId = data.get(0);
                            Contact contact = ContactDoc.getInstance().getContact(approverId);
                            if (contact != null) {
                                mViewLeader.setContent(contact.getFullName());
                            }
                            return true;
                        }
                    });
                    ArrayList<ContactSection> sections = new ArrayList<>();
                    List<Long> ids = new ArrayList<>();
                    // Limits the picker to the fetched approvers by grouping their contacts into
                    // sections.
                    if (ArrayUtils.isNotEmpty(approvers)) {
                        for (UserMeta meta : approvers) {
                            ids.add(StringUtils.toLong(meta.id));
                        }
                    }
                    ContactDoc.groupIntoSections(ContactDoc.getInstance().getContactsByIds(ids), sections);
                    param.sourceSections = sections;
                    ContactBookActivity.runActivity(CreateCrmApprovalActivity.this, param);
                    break;
            }
        }
    };

    /**
     * Submits a DEAL approval; on success it posts OnCreateEvent with code 8 after a short delay
     * and returns the new id to the caller as JSON such as {"id":42} under "create_result_data".
     */
    private void submitDeal() {
        fillApproval();
        showLoading();
        CrmApprovalApiController.createApproval(this, approval, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... response) {
                dismissLoading();
                App.runAfterShortDelay(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new OnCreateEvent<>(8));
                    }
                });

                // The first response element must be a boxed Long for this cast to work.
                long result = (long) response[0];
                JSONObject obj = new JSONObject();
                JsonHelp.putLong(obj, "id", result);

                Intent intent = new Intent();
                intent.putExtra("create_result_data", obj.toString());
                setResult(Activity.RESULT_OK, intent);
                Toast.makeText(CreateCrmApprovalActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFailure(String msg) {
                dismissLoading();
                Toast.makeText(CreateCrmApprovalActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same flow as submitDeal but calls the refund API and posts OnCreateEvent with code 9.
     */
    private void submitRefund() {
        fillApproval();
        showLoading();
        CrmApprovalApiController.createRefundApproval(this, approval, new CrmApiCallback() {
            @Override
            public void onSuccess(Object... response) {
                dismissLoading();
                App.runAfterShortDelay(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new OnCreateEvent<>(9));
                    }
                });
                long result = (long) response[0];
                JSONObject obj = new JSONObject();
                JsonHelp.putLong(obj, "id", result);

                Intent intent = new Intent();
                intent.putExtra("create_result_data", obj.toString());
                setResult(Activity.RESULT_OK, intent);
                Toast.makeText(CreateCrmApprovalActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFailure(String msg) {
                dismissLoading();
                Toast.makeText(CreateCrmApprovalActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Copies the screen state into the approval; it dereferences customer and contract, so both
     * must be set, and is called only after validateInputs passes.
     */
    private void fillApproval() {
        if (approval == null) {
            approval = new CrmApproval();
        }
        approval.customerId = customer.getId();
        approval.contractId = contract.id;
        approval.approvedById = approverId;
        approval.description = mViewDescription.getContent();
        // The amount is copied only for REFUND, matching the DEAL layout where the amount row is
        // hidden.
        if (TextUtils.equals(approvalType, "REFUND")) {
            approval.contractAmount = mViewContractAmount.getContent();
        }
    }

    /**
     * Returns false at the first visible CanVerifyView that fails, after scrolling it into view
     * and focusing it; true means every visible checkable view passed.
     */
    private boolean validateInputs() {
        for (final View view : verifyViews) {
            if (view.getVisibility() == View.VISIBLE && view instanceof CanVerifyView) {
                // The approver row fails whenever the server returned no approvers, whatever its
                // own verify result would be.
                if (view == mViewLeader && approvers.isEmpty()) {
                    findViewById(R.id.layout_scroll).scrollTo(0, view.getTop());
                    return false;
                }

                if (!((CanVerifyView) view).verify()) {
                    findViewById(R.id.layout_scroll).scrollTo(0, view.getTop());
                    // For selection rows the keyboard is hidden, the row is made focusable, and
                    // after 100 ms performClick triggers its click listener, for example reopening
                    // the picker.
                    if (view instanceof CrmCustomSelectItemView) {
                        Utils.hideKeyboard(this);
                        view.setFocusable(true);
                        view.setFocusableInTouchMode(true);
                        App.runDelayed(new Runnable() {
                            @Override
                            public void run() {
                                view.performClick();
                            }
                        }, 100);
                    }
                    view.requestFocus();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Adds a single text action that acts as the send button.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_right_text, menu);
        MenuItem item = menu.findItem(R.id.tv_right);
        item.setTitle("发送");
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Sending needs validation first; a type other than DEAL or REFUND passes through without a
     * request.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.tv_right:
                if (validateInputs()) {
                    if (TextUtils.equals(approvalType, "DEAL")) {
                        submitDeal();
                    } else if (TextUtils.equals(approvalType, "REFUND")) {
                        submitRefund();
                    }
                }
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations made in onCreate so the finished activity no longer gets events
        // or layout callbacks.
        EventBus.getDefault().unregister(this);
        keyboardManager.unregisterLayoutListener();
        super.onDestroy();
    }

    /**
     * EventBus calls this on the main thread with picker results; only the first item of a
     * non-empty list is used.
     */
    public void onEventMainThread(AssociateEvent event) {
        AssociateType type = event.getType();
        if (type instanceof CustomerAssociateType) {
            List<AssociateData> datas = type.getData();
            CustomerModel customerModel;
            if (!datas.isEmpty()) {
                customerModel = CustomerModel.convertAssociate(datas.get(0));
                // Choosing a different customer clears the contract, since it may belong to the
                // old one; choosing the same id keeps it.
                if (customer == null || customer.getId() != customerModel.getId()) {
                    customer = customerModel;
                    mViewSelectCustomer.setContent(customer.getName());
                    mViewSelectContract.setContent(null);
                    contract = null;
                }

            } else {
                mViewSelectCustomer.setContent(null);
                mViewSelectContract.setContent(null);
                customer = null;
                contract = null;
            }
        } else if (type instanceof ContractAssociateType) {
            List<AssociateData> datas = type.getData();
            ContractModel contractModel;
            if (!datas.isEmpty()) {
                // A picked contract also sets the customer row from the contract's customer
                // fields.
                contractModel = ContractModel.convertAssociate(datas.get(0));
                mViewSelectContract.setContent(contractModel.name);
                mViewSelectCustomer.setContent(contractModel.customerName);
                contract = contractModel;
                if (customer == null) {
                    // An existing customer object is updated in place rather than replaced.
                    customer = new CustomerModel();
                }
                customer.setId(contractModel.customerId);
                customer.setName(contractModel.customerName);
            } else {
                mViewSelectContract.setContent(null);
                contract = null;
            }
        }
    }

    /**
     * The bottom bar and its shadow are shown only while the keyboard is open.
     */
    @Override
    public void onKeyboardChange(boolean isShowing, int keyboardHeight) {
        mBottomBar.setVisibility(isShowing ? View.VISIBLE : View.GONE);
        mBottomBarShadow.setVisibility(isShowing ? View.VISIBLE : View.GONE);
    }

}
