/*
 * Shows a screen that either creates a receivable payment record for a contract or views and edits
 * an existing one, chosen by whether the launch intent carries a record id. In create mode the
 * ContractPlan model is filled locally and sent once through the toolbar button. In edit mode the
 * record is fetched first, and the operations list in the response decides whether it can be
 * edited or deleted. While editing, field changes are sent as they are made through updateRecord
 * or createHelper.startUpload. Pickers report back either through callbacks or through
 * OnSelectDictEvent on EventBus, where request codes 4124 and 4128 tell the pay type and the
 * invoice state apart. A successful create, update or delete posts
 * OnReceivableRecordListChangedEvent.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.CreateDelegate;
import com.pelvara.app.oa.core.activity.BaseCreateActivity;
import com.pelvara.app.oa.crm.controller.ContractApiController;
import com.pelvara.app.oa.crm.event.OnReceivableRecordListChangedEvent;
import com.pelvara.app.oa.crm.event.OnSelectDictEvent;
import com.pelvara.app.oa.crm.model.ContractPlan;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.crm.utils.CrmUtils;
import com.pelvara.app.oa.crm.utils.PayUtils;
import com.pelvara.app.oa.crm.view.CrmCustomEditText;
import com.pelvara.app.oa.crm.view.CrmCustomSelectItemView;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.utils.SafeWaterMarkUtils;
import com.pelvara.lib.sdk.net.http.RequestBuilder;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserMeta;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Extends BaseCreateActivity, overriding getApi and getInputEditText and using the inherited
 * bottomBar, createDelegate, createHelper, toolbar and progress-dialog helpers.
 */
public class ReceivableMoneyRecordActivity extends BaseCreateActivity {

    /**
     * Intent extra keys. Only the edit-mode getIntent sets REQUEST_ID, and only the create-mode
     * getIntent sets the other three.
     */
    public static final String REQUEST_ID = "request_id";
    public static final String CUSTOMER_NAME = "customer_name";
    public static final String REQUEST_STAGE = "stage";
    public static final String REQUEST_CONTRACT_ID = "contractId";
    private CrmCustomEditText descEdit;
    private CrmCustomSelectItemView timeItem;
    private CrmCustomSelectItemView customerItem;
    /**
     * 期数
     */
    private CrmCustomEditText periodsEdit;
    private CrmCustomSelectItemView invoiceItem;
    /****
     * 金额
     ****/
    private CrmCustomEditText amountEdit;
    private CrmCustomSelectItemView payTypeItem;
    private CrmCustomSelectItemView ownerItem;
    private MaterialDialog deleteDialog;
    private ContractPlan plan;
    /**
     * Both arrays are loaded from string array resources in onCreate. An item's position in its
     * array is its id, so an invoice state value indexes invoiceStateNames directly.
     */
    private String[] payTypeNames;
    private String[] invoiceStateNames;
    private MaterialDialog exitDialog;

    /***
     * 新建回款 or 编辑回款
     * requestId等于-1表示新建；否则为编辑，通过对应的id获取回款数据
     */
    private long requestId;
    /**
     * 新建 or 编辑模式标志
     */
    private boolean isCreating;

    /**
     * 是否可编辑
     */
    private boolean canEdit = true;

    /**
     * 是否可删除
     */
    private boolean canDelete = false;
    /**
     * Set by bindTimeDisplay each time the time picker opens. It tells the negative and cancel
     * callbacks whether to restore plan.paidDate or clear the displayed date.
     */
    private boolean hasPaidDate;
    /**
     * Groups thousands with commas, and onCreate also forces two fraction digits, so 1234.5 is
     * shown as 1,234.50. Anything read back from amountEdit must have its commas stripped before
     * parsing.
     */
    private DecimalFormat amountFormat = new DecimalFormat("###,###.##");
    /**
     * Shared by each clickable field. In edit mode the three text fields are not typed into
     * directly: a tap opens CrmUpdateActivity, and its callback writes the value back and saves.
     */
    private OnSingleClickListener clickListener = new OnSingleClickListener() {

        @Override
        public void onSingleClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.et_desc:
                case R.id.et_amount:
                case R.id.et_periods: {
                    CrmCustomEditText editView = (CrmCustomEditText) v;
                    // The amount is handed over without grouping commas so the update screen edits
                    // a plain number, e.g. 1,234.50 becomes 1234.50.
                    String content = (editView.getId() == R.id.et_amount) ? editView.getContent().replaceAll(",", "") : editView.getContent();
                    final Intent intent = CrmUpdateActivity.getIntent(ReceivableMoneyRecordActivity.this,
                            editView.getTitle(), editView.maxLength(), editView.isRequired(), content,
                            editView.getInputType(), new CrmUpdateActivity.OnUpdateCallback() {
                                @Override
                                public void onUpdate(String value) {
                                    if (editView.getId() == R.id.et_amount) {
                                        // The returned string is parsed and reformatted so the
                                        // field keeps the grouped two-decimal form.
                                        amountEdit.setText(amountFormat.format(StringUtils.toDouble(value)));
                                    } else {
                                        editView.setText(value);
                                    }

                                    // The plan is refreshed from the views first so the upload
                                    // carries the new value. An invalid entry stays on screen, but
                                    // nothing is sent.
                                    syncModelFromViews();
                                    if (isInputValid()) {
                                        createHelper.startUpload();
                                    }
                                }
                            });
                    startActivity(intent);
                    break;
                }

                case R.id.item_time:
                    showTimePicker(timeItem);
                    break;

                case R.id.item_state: {
                    // Every invoice state is offered, and the loop below preselects the one whose
                    // index equals plan.isInvoice.
                    ArrayList<DictItem> allItems = toDictItems(invoiceStateNames);

                    //从所有回款状态中选择合适的状态显示
                    ArrayList<DictItem> originItems = new ArrayList<>();
                    for (DictItem item : allItems) {
                        if (plan.isInvoice == item.getId()) {
                            originItems.add(new DictItem(item.getName(), item.getId()));
                        }
                    }

                    // 4128 is the request code that onEvent matches to route the selection back to
                    // the invoice state.
                    Intent intent = CrmDictsActivity.getIntent(ReceivableMoneyRecordActivity.this, originItems,
                            allItems, true, "是否开票", true, 4128);
                    startActivity(intent);
                    break;
                }

                case R.id.item_pay_type: {
                    // The current pay type is preselected, and 4124 routes the choice to the pay
                    // type branch of onEvent.
                    ArrayList<DictItem> originItems = PayUtils.buildPayTypeItems(new String[]{PayUtils.getPayTypeName(plan.payType)});
                    Intent intent = CrmDictsActivity.getIntent(ReceivableMoneyRecordActivity.this, originItems,
                            PayUtils.buildPayTypeItems(payTypeNames), true, "付款方式", true, 4124);
                    startActivity(intent);
                    break;
                }

                case R.id.item_owner: {
                    ContactBookParam param = ContactBookParam.buildSingleUserSelectParam("负责人", new ContactBookParam.ISelect() {
                        @Override
                        public boolean onSelect(List<Long> contactIds, int requestCode) {
                            // Returning false rejects a selection of zero or several contacts.
                            if (contactIds.size() != 1) {
                                return false;
                            }
                            Contact contact = ContactDoc.getInstance().getContact(contactIds.get(0));
                            UserMeta userMeta = new UserMeta();
                            userMeta.id = contact.getSId();
                            userMeta.fullname = contact.getFullName();
                            plan.ownerInfo = userMeta;
                            ownerItem.setContent(plan.ownerInfo.fullname);

                            // In create mode the owner is only stored in plan and is sent later
                            // with the create request.
                            if (canEdit && !isCreating) {
                                updateRecord();
                            }
                            return true;
                        }
                    });
                    ContactBookActivity.runActivity(ReceivableMoneyRecordActivity.this, param);
                    break;
                }

                default:
                    break;
            }
        }
    };

    /**
     * Create-mode launch. REQUEST_ID is left unset, so onCreate reads its default of -1.
     */
    public static Intent getIntent(Context context, long contractId, String customerName, int stage){
        Intent intent = new Intent(context, ReceivableMoneyRecordActivity.class);
        intent.putExtra(REQUEST_CONTRACT_ID, contractId);
        intent.putExtra(REQUEST_STAGE, stage);
        intent.putExtra(CUSTOMER_NAME, customerName);
        return intent;
    }

    /**
     * Edit-mode launch for an existing record. Any id other than -1 makes onCreate fetch that
     * record.
     */
    public static Intent getIntent(Context context, long requestId){
        Intent intent = new Intent(context, ReceivableMoneyRecordActivity.class);
        intent.putExtra(REQUEST_ID, requestId);
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receivable_money_record);
        setRootBackground(R.color.color_f5f5f5);
        EventBus.getDefault().register(this);
        initToolbar();
        // Two minimum fraction digits make whole amounts show with decimals, e.g. 500.00.
        amountFormat.setMinimumFractionDigits(2);
        descEdit = (CrmCustomEditText) findViewById(R.id.et_desc);
        timeItem = (CrmCustomSelectItemView) findViewById(R.id.item_time);
        customerItem = (CrmCustomSelectItemView) findViewById(R.id.item_customer);
        periodsEdit = (CrmCustomEditText) findViewById(R.id.et_periods);
        invoiceItem = (CrmCustomSelectItemView) findViewById(R.id.item_state);
        amountEdit = (CrmCustomEditText) findViewById(R.id.et_amount);
        payTypeItem = (CrmCustomSelectItemView) findViewById(R.id.item_pay_type);
        ownerItem = (CrmCustomSelectItemView) findViewById(R.id.item_owner);
        bottomBar.showFeature(131);
        ViewGroup attachContainer = (ViewGroup) findViewById(R.id.attachment_container);
        // The attachment picker view from createDelegate is placed in the layout's container. Its
        // change callbacks are wired in initAttachmentListener.
        attachContainer.addView(createDelegate.getFileAddView());
        initAttachmentListener();
        payTypeNames = getResources().getStringArray(R.array.pay_type);
        invoiceStateNames = getResources().getStringArray(R.array.crm_contract_receivable_state);
        //requestId为-1表示新建，否则请求对应的回款数据
        requestId = getIntent().getLongExtra(REQUEST_ID, -1);
        // -1 is the create sentinel. Other methods also compare requestId with -1 to tell the two
        // modes apart.
        if (requestId == -1) {
            setTitle("添加回款记录");
            initCreateMode();
        } else {
            setTitle("回款记录");
            loadRecord();
            // Posting defers the watermark until the toolbar has been laid out, so getHeight
            // returns its real height instead of 0.
            toolbar.post(new Runnable() {
                @Override
                public void run() {
                    SafeWaterMarkUtils.addWatermark(ReceivableMoneyRecordActivity.this, toolbar.getHeight() + Utils.dpToPx(22.0f), Utils.dpToPx(22.0f));
                }
            });
        }
    }

    @Override
    protected EditText getInputEditText() {
        // Hands the description field's inner EditText to the base class.
        return descEdit.getEditText();
    }

    /**
     * 显示提示框，确认是否删除此回款
     */
    private void showDeleteConfirmDialog() {

        // The dialog is built once and reused. Both buttons dismiss it, and only the positive one
        // goes on to delete.
        if (deleteDialog == null) {
            deleteDialog = new MaterialDialog.Builder(this)
                    .content("确认删除此回款记录?")
                    .positiveText(getString(R.string.confirm))
                    .negativeText(getString(R.string.cancel))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if (deleteDialog.isShowing()) {
                                deleteDialog.dismiss();
                            }
                            deleteRecord();
                        }
                    }).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if (deleteDialog.isShowing()) {
                                deleteDialog.dismiss();
                            }
                        }
                    }).build();
        }

        if (!deleteDialog.isShowing()) {
            deleteDialog.show();
        }
    }

    /**
     * Deletes the record identified by requestId. A result of 0 counts as success: the
     * list-changed event is posted and the screen closes after a short delay. Any other count only
     * dismisses the progress dialog.
     */
    private void deleteRecord() {
        showDialog(500L);
        ContractApiController.deleteContractRecord(this, requestId, new ContractApiController.ContractApiCallback() {

            @Override
            public void onSuccess(Object result) {

                dismissDialog();
                // The callback result is cast to int, so the controller must pass an Integer here.
                int count = (int) result;
                if (count == 0) {
                    Toast.makeText(ReceivableMoneyRecordActivity.this, "删除回款记录成功", Toast.LENGTH_SHORT).show();
                    App.runAfterShortDelay(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new OnReceivableRecordListChangedEvent());
                            finish();
                        }
                    });
                }
            }

            @Override
            public void onFail(String message) {
                dismissDialog();
                Toast.makeText(ReceivableMoneyRecordActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Wraps each name in a DictItem whose id is its array position, e.g. {"a","b"} gives ids 0 and
     * 1. The invoiceStateNames lookups and the onEvent handler depend on that mapping.
     */
    private ArrayList<DictItem> toDictItems(String[] array) {
        ArrayList<DictItem> allItems = new ArrayList<>();
        for (int i = 0; i < array.length; i++) {
            allItems.add(new DictItem(array[i], i));
        }
        return allItems;
    }

    /**
     * 填充所有的view
     */
    private void fillViews() {
        // Runs after a successful load, so the screen is now in edit mode. plan must be non-null
        // with ownerInfo set, and plan.isInvoice must be a valid index into invoiceStateNames.
        isCreating = false;

        amountEdit.setText(amountFormat.format(plan.paidAmount));
        periodsEdit.setText(Integer.toString(plan.stage));
        descEdit.setText(plan.description);
        payTypeItem.setContent(PayUtils.getPayTypeName(plan.payType));
        // paidDate is held in milliseconds and is passed to DateUtils as a string.
        timeItem.setContent(DateUtils.formatDate(Long.toString(plan.paidDate)));
        invoiceItem.setContent(invoiceStateNames[plan.isInvoice]);
        ownerItem.setContent(plan.ownerInfo.fullname);

        customerItem.setContent(plan.customerName);
        customerItem.setEditable(false);

        // Existing attachments arrive as a comma-separated string of image paths plus a separate
        // list of file models.
        createDelegate.addImagePaths(CrmUtils.splitCommaList(plan.attachments));
        createDelegate.addCheckedFiles(plan.newAttachments);

        // With edit permission, the text fields are made non-editable but clickable, so changes go
        // through CrmUpdateActivity. setParamsField names the plan field each one maps to.
        if (canEdit) {
            //可编辑，添加相应的监听器
            amountEdit.setEditable(false);
            amountEdit.setParamsField("paidAmount");
            amountEdit.setOnClickListener(clickListener);
            periodsEdit.setEditable(false);
            periodsEdit.setParamsField("stage");
            periodsEdit.setOnClickListener(clickListener);
            descEdit.setEditable(false);
            descEdit.setParamsField("description");
            descEdit.setOnClickListener(clickListener);
            timeItem.setOnClickListener(clickListener);
            invoiceItem.setOnClickListener(clickListener);
            payTypeItem.setOnClickListener(clickListener);
            ownerItem.setOnClickListener(clickListener);
        } else {
            // Without edit permission every field is locked and the bottom bar is hidden.
            amountEdit.setEditable(false);
            amountEdit.setEnabled(false);
            periodsEdit.setEditable(false);
            periodsEdit.setEnabled(false);
            descEdit.setEnabled(false);
            descEdit.setEditable(false);
            invoiceItem.setEditable(false);
            timeItem.setEditable(false);
            ownerItem.setEditable(false);
            payTypeItem.setEditable(false);

            bottomBar.setVisibility(View.GONE);
        }
        // The attachment area follows the same edit permission.
        createDelegate.getAttachmentContainer().setEditable(canEdit);
    }

    private void initCreateMode() {
        // Builds a fresh plan for a new record. The contract id and customer name come from the
        // launch intent, and the period number defaults to 1 when the caller passed none. The paid
        // date defaults to now, and the owner to the signed-in account.
        isCreating = true;

        plan = new ContractPlan();
        // -1 marks the pay type as not yet chosen.
        plan.payType = -1;
        plan.contractId = getIntent().getLongExtra(REQUEST_CONTRACT_ID, 0);
        String customerName = getIntent().getStringExtra(CUSTOMER_NAME);
        customerItem.setEditable(false);
        customerItem.setContent(customerName);

        // Unlike edit mode, the text fields are typed into directly and get no click listener.
        periodsEdit.setEditable(true);
        int stage = getIntent().getIntExtra(REQUEST_STAGE, 1);
        periodsEdit.setText(Integer.toString(stage));

        amountEdit.setEditable(true);
        descEdit.setEditable(true);
        customerItem.setEditable(false);



        // Because paidDate is set here, hasPaidDate becomes true when the picker opens, and
        // cancelling restores this date.
        plan.paidDate = Calendar.getInstance().getTimeInMillis();
        timeItem.setOnClickListener(clickListener);
        timeItem.setContent(DateUtils.formatDate(Long.toString(plan.paidDate)));

        invoiceItem.setOnClickListener(clickListener);
        invoiceItem.setContent(invoiceStateNames[plan.isInvoice]);

        payTypeItem.setOnClickListener(clickListener);

        ownerItem.setOnClickListener(clickListener);
        Account account = Account.getInstance();
        UserMeta ownerInfo = new UserMeta();
        ownerInfo.id = account.getUserId();
        ownerInfo.fullname = account.getUserName();
        plan.ownerInfo = ownerInfo;
        ownerItem.setContent(account.getUserName());
    }

    /**
     * The checks run in screen order and stop at the first failure, so at most one toast from
     * checkPeriods or checkAmount appears.
     */
    private boolean isInputValid() {
        //验证输入项
        return timeItem.verify()
                && checkPeriods()
                && invoiceItem.verify()
                && checkAmount()
                && payTypeItem.verify()
                && ownerItem.verify()
                && descEdit.verify();
    }

    /**
     * Only the integer part is limited. For example, 1,234,567.89 splits at the dot to 1,234,567,
     * loses its commas and has 7 digits, so it passes. An integer part of 13 or more digits fails
     * with a toast.
     */
    private boolean checkAmount() {
        if (amountEdit.verify() && amountEdit.getContent() != null) {
            String content = amountEdit.getContent();
            String number = content.split("\\.")[0].replaceAll(",", "");
            int length = number.length();
            if (length <= 12) {
                return true;
            }
            Toast.makeText(this, "回款金额整数位不能超过12位", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Accepts 1 to 30 inclusive. 0, negative numbers and 31 or more fail with a toast.
     */
    private boolean checkPeriods() {
        if (periodsEdit.verify()) {
            int number = StringUtils.toInt(periodsEdit.getContent());
            if (number > 0 && number < 31) {
                return true;
            }
            Toast.makeText(this, "期数只能是1到30之间的数字", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Copies only the three text fields into plan. Pay type, invoice state, paid date and owner
     * are written straight into plan by their pickers. Commas are stripped from the amount before
     * parsing.
     */
    private void syncModelFromViews() {
        if (plan == null) {
            plan = new ContractPlan();
        }
        plan.description = descEdit.getContent();
        plan.paidAmount = StringUtils.toDouble(amountEdit.getContent().replaceAll(",", ""));
        plan.stage = StringUtils.toInt(periodsEdit.getContent());
    }

    /**
     * Base-class hook. It finishes filling plan, including attachments from createDelegate, then
     * sends the create or update request itself and returns null instead of a request builder.
     */
    @Override
    protected RequestBuilder getApi() {
        syncModelFromViews();
        plan.attachments = StringUtils.joinStrings(createDelegate.getImagePaths());
        plan.newAttachments = createDelegate.getPendingModels();
        if (requestId == -1) {
            createRecord();
        } else {
            updateRecord();
        }
        return null;
    }

    /**
     * Sends the new plan. A result of 0 posts the list-changed event and closes the screen. On
     * failure the message is shown and the screen stays open for another try.
     */
    private void createRecord() {
        showDialog(500L);
        ContractApiController.createContractRecord(this, plan, new ContractApiController.ContractApiCallback() {

            @Override
            public void onSuccess(Object result) {
                setBusy(false);
                dismissDialog();
                int count = (int) result;
                if (count == 0) {
                    Toast.makeText(ReceivableMoneyRecordActivity.this, "回款记录创建成功", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new OnReceivableRecordListChangedEvent());
                    finish();
                }
            }

            @Override
            public void onFail(String message) {
                dismissDialog();
                Toast.makeText(ReceivableMoneyRecordActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the current plan. On success it reloads the record, so plan and each view are rebuilt
     * from the server copy. A result of 0 also shows a toast and posts the list-changed event.
     */
    private void updateRecord() {
        showDialog(500L);
        ContractApiController.updateContractRecord(this, plan, new ContractApiController.ContractApiCallback() {

            @Override
            public void onSuccess(Object result) {
                setBusy(false);
                dismissDialog();
                loadRecord();
                int count = (int) result;
                if (count == 0) {
                    Toast.makeText(ReceivableMoneyRecordActivity.this, "修改回款记录成功", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new OnReceivableRecordListChangedEvent());
                }
            }

            @Override
            public void onFail(String message) {
                dismissDialog();
                Toast.makeText(ReceivableMoneyRecordActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the record for requestId. The screen closes with a no-permission toast if the
     * response is not a ContractPlan or if its operations lack CONTRACT_RECORD_ACCESS. A failed
     * request also closes the screen.
     */
    private void loadRecord() {
        showDialog(500L);
        ContractApiController.getContractRecordView(this, requestId, new ContractApiController.ContractApiCallback() {

            @Override
            public void onSuccess(Object model) {
                dismissDialog();
                //返回可进行的操作，通过此操作列表判断是否可编辑
                if (model instanceof ContractPlan) {
                    plan = (ContractPlan) model;
                    if (plan.operations == null || !plan.operations.contains("CONTRACT_RECORD_ACCESS")) {
                        Toast.makeText(ReceivableMoneyRecordActivity.this,
                                R.string.crm_no_permission_view_contract_record,
                                Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                    // The edit and delete flags come from the same list. invalidateOptionsMenu
                    // rebuilds the menu so the delete icon follows canDelete.
                    canEdit = plan.operations.contains("CONTRACT_RECORD_EDIT");
                    canDelete = plan.operations.contains("CONTRACT_RECORD_DELETE");
                    invalidateOptionsMenu();
                    fillViews();
                } else {
                    Toast.makeText(ReceivableMoneyRecordActivity.this,
                            R.string.crm_no_permission_view_contract_record,
                            Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onFail(String message) {
                dismissDialog();
                Toast.makeText(ReceivableMoneyRecordActivity.this, message, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * While the dialog is open, onDateSet updates only the displayed text. The model changes only
     * on the positive button, and the negative button or cancel put the display back.
     */
    private void showTimePicker(final CrmCustomSelectItemView item) {
        Utils.hideKeyboard(this);

        TimePickerDialog.Builder builder = new TimePickerDialog.Builder(this)
                .addFlags(7)
                .setDateChangedCallback(new TimePickerDialog.DateChangedCallback() {
                    @Override
                    public void onDateSet(int year, int month, int day, int hour, int minutes, int seconds, int amOrPm) {
                        long millis = TimePickerDialog.toMillis(year, month, day, hour, minutes, seconds);
                        item.setContent(DateUtils.formatDate(String.valueOf(millis)));
                    }
                })
                .setNegativeCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                    @Override
                    public void onClick(View button, int year, int month, int day, int hour, int minutes, int seconds, int amOrPm) {
                        long millis = TimePickerDialog.toMillis(year, month, day, hour, minutes, seconds);
                        //如果原来的pad时间为空，取消，则恢复原来的样子
                        if (hasPaidDate){
                            item.setContent(DateUtils.formatDate(String.valueOf(plan.paidDate)));
                        } else {
                            item.setContent("");
                        }
                    }
                })
                .setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                    @Override
                    public void onClick(View button, int year, int month, int day, int hour, int minutes, int seconds, int amOrPm) {
                        long millis = TimePickerDialog.toMillis(year, month, day, hour, minutes, seconds);
                        // When editing an existing record, the new date is saved only if the whole
                        // form is valid; otherwise plan.paidDate keeps its old value. In create
                        // mode the date is just kept in plan for the later create request.
                        if (canEdit && !isCreating) {
                            //可编辑，更新数据

                            if (isInputValid()) {
                                plan.paidDate = millis;
                                updateRecord();
                            }
                        } else {
                            plan.paidDate = millis;
                        }
                    }
                })
                .setCancelCallback(new TimePickerDialog.CancelCallback() {
                    @Override
                    public void onCancel(DialogInterface dialog, int year, int month, int day, int hour, int minutes, int seconds, int amOrPm) {
                        long millis = TimePickerDialog.toMillis(year, month, day, hour, minutes, seconds);
                        //如果原来的pad时间为空，取消，则恢复原来的样子
                        if (hasPaidDate){
                            item.setContent(DateUtils.formatDate(String.valueOf(plan.paidDate)));
                        } else {
                            item.setContent("");
                        }
                    }
                });
        // Only the time field goes through bindTimeDisplay, which also sets hasPaidDate.
        if (item.getId() == R.id.item_time) {
            bindTimeDisplay(item, builder , plan.paidDate);
        } else {
            builder.setCurrentDate(plan.paidDate);
        }
        builder.build().show();
    }

    /**
     * A paidTime of 0 means no date yet: the picker opens at the current time and hasPaidDate is
     * false, so cancelling clears the field again. Any other value opens the picker at that date,
     * and cancelling restores it.
     */
    private void bindTimeDisplay(CrmCustomSelectItemView item, TimePickerDialog.Builder builder, long paidTime) {
        if (paidTime == 0) {
            hasPaidDate = false;
            long millis = System.currentTimeMillis();
            builder.setCurrentDate(millis);
            item.setContent(DateUtils.formatDate(String.valueOf(millis)));
        } else {
            hasPaidDate = true;
            item.setContent(DateUtils.formatDate(String.valueOf(paidTime)));
            builder.setCurrentDate(paidTime);
        }
    }

    @Override
    public void onBackPressed() {
        if (isCreating) { // 新增回款记录，提示是否确定退出编辑
            showExitConfirmDialog();
        } else {
            // Edit mode closes directly, since field changes were sent as they were made.
            super.onBackPressed();
        }
    }

    private void showExitConfirmDialog() {//返回时提示用户是否退出编辑
        // Built once and reused like the delete dialog. Only the positive button finishes the
        // activity.
        if (exitDialog == null) {
            exitDialog = new MaterialDialog.Builder(this)
                    .content("是否却确定退出编辑?")
                    .positiveText(getString(R.string.confirm))
                    .negativeText(getString(R.string.cancel))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if (exitDialog.isShowing()) {
                                exitDialog.dismiss();
                            }
                            finish();
                        }
                    }).onNegative(new MaterialDialog.SingleButtonCallback() {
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
     * EventBus calls this for any OnSelectDictEvent. Only request codes 4124 and 4128 are handled.
     * Each reads the first selected item, so the list must not be empty.
     */
    public void onEvent(OnSelectDictEvent event){
        int requestCode = event.requestCode;
        List<DictItem> items = event.selectedItems;
        if (requestCode == 4124) {
            plan.payType = items.get(0).getId();
            payTypeItem.setContent(PayUtils.getPayTypeName(plan.payType));
        } else if (requestCode == 4128) {
            plan.isInvoice = items.get(0).getId();
            // The id is an index from toDictItems, so it is valid for invoiceStateNames.
            invoiceItem.setContent(invoiceStateNames[plan.isInvoice]);
        }
        // Other request codes fall through without a save.
        if (canEdit && !isCreating && (requestCode == 4128 || requestCode == 4124)) {
            //可编辑，更新数据
            updateRecord();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.crm_right_text, menu);
        // In create mode the right-hand item is a text save button. In edit mode it has no text
        // and shows the delete icon only when canDelete is true. canDelete starts false, so no
        // icon shows until loadRecord calls invalidateOptionsMenu.
        MenuItem item = menu.findItem(R.id.tv_right);
        if (requestId == -1) {
            item.setTitle("保存");
        }else {
            //修改右上角，编辑状态，新建模式显示确认，编辑模式显示删除
            item.setTitle("");
            if (canDelete) {
                item.setIcon(R.drawable.icon_crm_delete);
            } else {
                item.setIcon(null);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The same item creates in create mode and asks to delete in edit mode. In edit mode
        // without delete permission a tap does nothing.
        if (item.getItemId() == R.id.tv_right) {
            if (canEdit && requestId == -1) { //新建模式
                if (isInputValid()) {
                    createHelper.startUpload();
                }
            }else if(requestId != -1 && canDelete) { //编辑模式
                showDeleteConfirmDialog();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Attachment changes are saved at once only for an existing, editable record. In create mode
     * getApi picks them up when the record is sent.
     */
    private void initAttachmentListener() {
        createDelegate.setDataChangeListener(new CreateDelegate.DataChangeListener() {
            @Override
            public void onImagesChange() {
                if (canEdit && requestId != -1) {//修改数据
                    createHelper.startUpload();
                }
            }

            @Override
            public void onAtUsers(List<Contact> contacts) {
                //回款没有@关注人
            }

            @Override
            public void onFilesChange() {
                if (canEdit && requestId != -1) {//修改数据
                    createHelper.startUpload();
                }
            }

            @Override
            public void onVoteChange() {
                //回款页面无投票
            }

        });
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate so the destroyed activity stops receiving
        // selection events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
