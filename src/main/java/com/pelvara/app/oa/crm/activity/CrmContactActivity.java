/*
 * The intent decides the path. With a positive contact id, the two pager pages are built and the
 * contact is fetched, checked for access and shown. Otherwise an empty model is prepared and the
 * form appears straight away. One layout holds both the detail pages and the form; showDetail and
 * showForm switch between them and set editMode, which picks the single menu item's title and
 * visibility. The contact model, the custom field list and the views built for those fields are
 * shared by showing and saving, and a successful save broadcasts change events over EventBus.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.TourcPagerAdapter;
import com.pelvara.app.oa.crm.controller.ContactApiController;
import com.pelvara.app.oa.crm.controller.CrmCustomFieldController;
import com.pelvara.app.oa.crm.event.EventType;
import com.pelvara.app.oa.crm.event.OnContactListChangedEvent;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.event.OnCrmContactChangedEvent;
import com.pelvara.app.oa.crm.fragment.CommentFragment;
import com.pelvara.app.oa.crm.fragment.ContactDetailFragment;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.app.oa.crm.model.CrmCustomFieldModel;
import com.pelvara.app.oa.crm.model.FieldRule;
import com.pelvara.app.oa.crm.view.CanVerifyView;
import com.pelvara.app.oa.crm.view.CrmCustomEditText;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * A CRM contact (gct://crm/contact/create creates one). With an id it shows the contact (detail
 * and follow records) and, with CONTACT_EDIT, lets it be edited; without one it is the form that
 * creates a contact, for a given customer or not, shaped by the custom fields and field rules the
 * server gives for creation (contact/create/pre).
 */
public class CrmContactActivity extends RootActivity {
    /**
     * Intent extra keys written by the getIntent builders and read back in onCreate. The result
     * sent to a caller uses its own keys, id and name.
     */
    private static final String CONTACT_ID = "contactId";
    private static final String CUSTOMER_ID = "customerId";
    private static final String CUSTOMER_NAME = "customerName";
    private static final String CUSTOMER_FIXED = "customerFixed";
    private static final String EDIT_MODE = "editMode";
    private static final String NEED_RESULT = "needResult";
    private static final String CUSTOM_FIELDS = "customFields";
    private static final String FIELD_RULES = "fieldRules";

    /**
     * Positive for an existing contact. Any value not above zero, such as -1, selects creation.
     */
    private long contactId;
    private long customerId;
    private String customerName;
    private boolean editMode;
    /**
     * Only matters for creation: when set, the new contact's id and name go back to the caller as
     * the activity result.
     */
    private boolean needResult;
    /**
     * Starts empty for creation and is replaced by the fetched model when one loads. The form
     * reads from it and save writes into it.
     */
    private ContactModel contact = new ContactModel();
    /**
     * Permission codes from the detail response. CONTACT_ACCESS is needed to stay on the screen,
     * and CONTACT_EDIT is needed to see the edit action.
     */
    private List<String> operations = new ArrayList<>();
    private ArrayList<CrmCustomFieldModel> customFields = new ArrayList<>();
    /**
     * Holds one view per entry of customFields, in the same order, rebuilt by showCustomFields.
     * Save relies on that order to copy values back.
     */
    private final List<View> customFieldViews = new ArrayList<>();

    private View detailLayout;
    private View formLayout;
    private TextView tvCustomer;
    private CrmCustomEditText etName;
    private CrmCustomEditText etPhone;
    /**
     * Extra phone fields added below etPhone for the second and later stored numbers. They are not
     * in the layout file and are removed before each redraw.
     */
    private final List<CrmCustomEditText> morePhones = new ArrayList<>();
    private CrmCustomEditText etTitle;
    private CrmCustomEditText etDepartment;
    private CrmCustomEditText etEmail;
    private CrmCustomEditText etAddress;
    private CrmCustomEditText etDesc;
    private LinearLayout customFieldParent;
    private ContactDetailFragment detailFragment;
    /**
     * The single toolbar action. It is null until the options menu is created, so updateActionItem
     * checks it first.
     */
    private MenuItem actionItem;

    /**
     * Shows an existing contact.
     */
    public static Intent getIntent(Context context, long contactId) {
        Intent intent = new Intent(context, CrmContactActivity.class);
        intent.putExtra(CONTACT_ID, contactId);
        return intent;
    }

    /**
     * Creates a contact with the creation form's custom fields and field rules (JSON).
     */
    public static Intent getIntent(Context context, String customFields, String fieldRules) {
        // Passes -1 so onCreate takes the creation path, customer 0 for no customer, and
        // needResult false.
        return getIntent(context, -1L, 0L, true, false, false, customFields, fieldRules);
    }

    /**
     * @param contactId     the contact, -1 to create one
     * @param customerId    the customer the new contact belongs to, 0 for none
     * @param editMode      open the form
     * @param customerFixed the customer can't be changed
     * @param needResult    return the created contact's id and name as the result
     * @param customFields  the custom field definitions (JSON), may be null
     * @param fieldRules    the field rules (JSON), may be null
     */
    public static Intent getIntent(Context context, long contactId, long customerId, boolean editMode,
                                   boolean customerFixed, boolean needResult, String customFields, String fieldRules) {
        Intent intent = new Intent(context, CrmContactActivity.class);
        intent.putExtra(CONTACT_ID, contactId);
        intent.putExtra(CUSTOMER_ID, customerId);
        intent.putExtra(EDIT_MODE, editMode);
        intent.putExtra(CUSTOMER_FIXED, customerFixed);
        intent.putExtra(NEED_RESULT, needResult);
        intent.putExtra(CUSTOM_FIELDS, customFields);
        intent.putExtra(FIELD_RULES, fieldRules);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_contact);
        initToolbar();
        Intent intent = getIntent();
        // A missing long extra leaves -1. A string extra named id is then tried and parsed with
        // StringUtils.toLong.
        contactId = intent.getLongExtra(CONTACT_ID, -1L);
        if (contactId == -1L && !TextUtils.isEmpty(intent.getStringExtra("id"))) {
            contactId = StringUtils.toLong(intent.getStringExtra("id"));
        }
        customerId = intent.getLongExtra(CUSTOMER_ID, 0L);
        customerName = intent.getStringExtra(CUSTOMER_NAME);
        needResult = intent.getBooleanExtra(NEED_RESULT, false);
        // Creation always opens the form, whatever the edit flag says. An existing contact opens
        // it only when the flag is set.
        editMode = contactId <= 0 || intent.getBooleanExtra(EDIT_MODE, false);

        detailLayout = findViewById(R.id.layout_detail);
        formLayout = findViewById(R.id.scroll_layout);
        tvCustomer = (TextView) findViewById(R.id.tv_customer_name);
        etName = (CrmCustomEditText) findViewById(R.id.et_name);
        etPhone = (CrmCustomEditText) findViewById(R.id.et_phone);
        etTitle = (CrmCustomEditText) findViewById(R.id.et_title);
        etDepartment = (CrmCustomEditText) findViewById(R.id.et_department);
        etEmail = (CrmCustomEditText) findViewById(R.id.et_email);
        etAddress = (CrmCustomEditText) findViewById(R.id.et_address);
        etDesc = (CrmCustomEditText) findViewById(R.id.et_desc);
        customFieldParent = (LinearLayout) findViewById(R.id.my_define_view_parent);
        // initForm must run before any applyFieldRules call, because rules are matched against the
        // params field names it sets.
        initForm();

        if (contactId > 0) {
            // The pages are built before loading so that detailFragment exists by the time the
            // response calls showContactOnDetailPage.
            initDetailPages();
            loadContact();
        } else {
            setTitle("新建联系人");
            contact.setCustomerId(customerId);
            contact.setCustomerName(customerName);
            String customFieldJson = intent.getStringExtra(CUSTOM_FIELDS);
            // When custom fields are given, they and the given rules are used as they are and no
            // request is made. Without them, the form is shown at once from the empty model and
            // shown again when the server's fields and rules arrive.
            if (customFieldJson != null) {
                customFields = CrmCustomFieldController.parseCustomFields(customFieldJson, "");
            }
            applyFieldRules(CrmCustomFieldController.parseFieldRules(intent.getStringExtra(FIELD_RULES)));
            if (customFieldJson == null) {
                loadCreateInfo();
            }
            showForm();
        }
    }

    private void initForm() {
        etName.setTitle("姓名");
        etName.setRequired(true);
        etPhone.setTitle("电话");
        etPhone.setInputType(InputType.TYPE_CLASS_PHONE);
        etTitle.setTitle("职务");
        etDepartment.setTitle("部门");
        etEmail.setTitle("邮箱");
        etEmail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        etAddress.setTitle("地址");
        etDesc.setTitle("备注");
        etName.setParamsField("name");
        etPhone.setParamsField("phone");
        etTitle.setParamsField("title");
        etDepartment.setParamsField("department");
        etEmail.setParamsField("email");
        etAddress.setParamsField("address");
        etDesc.setParamsField("description");
    }

    /**
     * The creation form's custom fields and rules, when the caller gave none.
     */
    private void loadCreateInfo() {
        showLoading();
        // The callback carries the custom field JSON in dataList[0] and the rules JSON in
        // dataList[1]. On error the form stays as already shown, with no custom fields.
        ContactApiController.getCreatePreInfo(this, customerId, new ContactApiController.OnContactApiCallback() {
            @Override
            public void onError(String error) {
                dismissLoading();
                Toast.makeText(CrmContactActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(Object... dataList) {
                dismissLoading();
                customFields = CrmCustomFieldController.parseCustomFields((String) dataList[0], "");
                applyFieldRules(CrmCustomFieldController.parseFieldRules((String) dataList[1]));
                showForm();
            }
        });
    }

    /**
     * Hides and requires the standard fields as the rules say, by their field names.
     */
    private void applyFieldRules(List<FieldRule> rules) {
        // A null list leaves every field as initForm set it.
        if (rules == null) {
            return;
        }
        // Keyed by params field, so a rule for email finds etEmail. Rules that name any other
        // field find nothing and are skipped.
        Map<String, CrmCustomEditText> fields = new HashMap<>();
        for (CrmCustomEditText field : new CrmCustomEditText[]{etName, etPhone, etTitle, etDepartment, etEmail, etAddress, etDesc}) {
            fields.put(field.getParamsField(), field);
        }
        for (FieldRule rule : rules) {
            CrmCustomEditText field = fields.get(rule.field);
            // The name field is exempt, so it always stays visible and required.
            if (field == null || field == etName) {
                continue;
            }
            field.setVisibility(rule.hidden == 1 ? View.GONE : View.VISIBLE);
            // A hidden field is never required. With hidden=1 and required=1 the field is GONE and
            // not required; with hidden=0 and required=1 it is visible and required.
            field.setRequired(rule.required == 1 && rule.hidden != 1);
        }
    }

    private void initDetailPages() {
        setTitle("联系人详情");
        detailFragment = new ContactDetailFragment();
        Bundle detailArgs = new Bundle();
        detailArgs.putLong("type_id", contactId);
        detailFragment.setArguments(detailArgs);
        // CommentFragment reads the contact's follow records for its CUSTOMER type code.
        CommentFragment commentFragment = new CommentFragment();
        Bundle commentArgs = new Bundle();
        commentArgs.putInt("type_comment", EventType.CUSTOMER);
        commentArgs.putLong("type_id", contactId);
        commentFragment.setArguments(commentArgs);
        // Page order matches the tab titles: the detail page first, follow records second.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(detailFragment);
        fragments.add(commentFragment);
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new TourcPagerAdapter(getSupportFragmentManager(), fragments, new String[]{"详细资料", "跟进记录"}));
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
    }

    private void loadContact() {
        showLoading();
        ContactApiController.getContactDetail(this, contactId, new ContactApiController.OnContactApiCallback() {
            // A failed fetch closes the screen, since there is no contact to show.
            @Override
            public void onError(String error) {
                dismissLoading();
                Toast.makeText(CrmContactActivity.this, error, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onResult(Object... dataList) {
                dismissLoading();
                // The response carries the operations, the model and the field rules at indexes 0,
                // 1 and 2.
                operations = (List<String>) dataList[0];
                ContactModel model = (ContactModel) dataList[1];
                // If the model is missing, the operations list is missing, or it lacks
                // CONTACT_ACCESS, the screen shows a toast and closes.
                if (model == null || operations == null || !operations.contains("CONTACT_ACCESS")) {
                    Toast.makeText(CrmContactActivity.this, "没有权限查看该联系人", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                contact = model;
                // The contact's own custom fields replace the list only when present; otherwise
                // the empty list stays.
                if (contact.getCrmCustomFieldModels() != null) {
                    customFields = contact.getCrmCustomFieldModels();
                }
                applyFieldRules((List<FieldRule>) dataList[2]);
                // The detail page is filled in both modes, so leaving the form for the detail view
                // shows the loaded contact.
                showContactOnDetailPage();
                if (editMode) {
                    showForm();
                } else {
                    showDetail();
                }
            }
        });
    }

    /**
     * The detail page is built by the pager when it is first laid out, which may come after the
     * contact: then the page gets the contact once its view exists.
     */
    private void showContactOnDetailPage() {
        if (detailFragment.isAdded() && detailFragment.getView() != null) {
            detailFragment.showContact(contact);
            return;
        }
        // The listener is registered as not recursive, so it only sees fragments held directly by
        // this manager. It removes itself on the first match, so later view creations do not call
        // showContact again.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                if (f == detailFragment) {
                    fm.unregisterFragmentLifecycleCallbacks(this);
                    detailFragment.showContact(contact);
                }
            }
        }, false);
    }

    private void showDetail() {
        editMode = false;
        detailLayout.setVisibility(View.VISIBLE);
        formLayout.setVisibility(View.GONE);
        // Rebuilds the menu so that onPrepareOptionsMenu switches the action to edit.
        invalidateOptionsMenu();
    }

    private void showForm() {
        editMode = true;
        detailLayout.setVisibility(View.GONE);
        formLayout.setVisibility(View.VISIBLE);
        String customer = contact.getCustomerName();
        if (TextUtils.isEmpty(customer)) {
            // When there is no customer name, a linked customer id leaves the label blank, and an
            // id not above zero shows the unlinked text.
            tvCustomer.setText(contact.getCustomerId() > 0 ? "" : "未关联客户");
        } else {
            tvCustomer.setText("客户：" + customer);
        }
        etName.setText(contact.getName());
        // An empty phone still gives one blank field. For example, "123,456" fills etPhone with
        // 123 and adds one extra field holding 456.
        showPhones(TextUtils.isEmpty(contact.getPhone()) ? new String[]{""} : contact.getPhone().split(","));
        etTitle.setText(contact.getTitle());
        etDepartment.setText(contact.getDepartment());
        etEmail.setText(contact.getEmail());
        etAddress.setText(contact.getAddress());
        etDesc.setText(contact.getDescription());
        // Rebuilt on every call, so opening the form again does not duplicate the custom field
        // views.
        showCustomFields();
        invalidateOptionsMenu();
    }

    /**
     * The stored phones are joined by commas, as the detail splits them; the field's check takes one number, so
     * each phone gets a field of its own under the first.
     */
    private void showPhones(String[] phones) {
        ViewGroup form = (ViewGroup) etPhone.getParent();
        // Removes the extra fields left by an earlier call first, so calling this twice does not
        // stack them.
        for (CrmCustomEditText field : morePhones) {
            form.removeView(field);
        }
        morePhones.clear();
        etPhone.setText(phones[0]);
        for (int i = 1; i < phones.length; i++) {
            CrmCustomEditText field = new CrmCustomEditText(this, null);
            field.setTitle("电话");
            field.setInputType(InputType.TYPE_CLASS_PHONE);
            field.setText(phones[i]);
            // Inserting at etPhone's index plus i keeps the numbers in order right below the
            // first: index+1 for the second number, index+2 for the third.
            form.addView(field, form.indexOfChild(etPhone) + i);
            morePhones.add(field);
        }
    }

    private void showCustomFields() {
        customFieldParent.removeAllViews();
        customFieldViews.clear();
        if (customFields == null || customFields.isEmpty()) {
            return;
        }
        // The controller is made editable before any view is created, because every field here is
        // shown inside the form.
        CrmCustomFieldController controller = new CrmCustomFieldController(this, customFieldParent);
        controller.setEditable(true);
        for (CrmCustomFieldModel field : customFields) {
            customFieldViews.add(controller.createView(field));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A single item with id Menu.FIRST, which onOptionsItemSelected checks. Its title is set
        // right away by updateActionItem.
        actionItem = menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, "");
        actionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        updateActionItem();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        updateActionItem();
        return super.onPrepareOptionsMenu(menu);
    }

    private void updateActionItem() {
        if (actionItem == null) {
            return;
        }
        if (editMode) {
            actionItem.setTitle("保存");
            actionItem.setVisible(true);
        } else {
            actionItem.setTitle("编辑");
            // Outside edit mode, the edit action shows only with CONTACT_EDIT. While a contact is
            // still loading, operations is empty, so the action stays hidden.
            actionItem.setVisible(operations != null && operations.contains("CONTACT_EDIT"));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == Menu.FIRST) {
            // The same item saves in edit mode and opens the form otherwise.
            if (editMode) {
                save();
            } else {
                showForm();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks every visible field, then creates or updates the contact.
     */
    private void save() {
        // Stops at the first field that fails. Hidden standard fields are skipped, while the extra
        // phone fields are always checked.
        for (CrmCustomEditText field : new CrmCustomEditText[]{etName, etPhone, etTitle, etDepartment, etEmail, etAddress, etDesc}) {
            if (field.getVisibility() == View.VISIBLE && !field.verify()) {
                return;
            }
        }
        for (CrmCustomEditText field : morePhones) {
            if (!field.verify()) {
                return;
            }
        }
        for (View view : customFieldViews) {
            if (view instanceof CanVerifyView && view.getVisibility() == View.VISIBLE && !((CanVerifyView) view).verify()) {
                return;
            }
        }
        // Values are written into the model only after every check passes, so a failed check
        // leaves the contact unchanged.
        contact.setName(etName.getText());
        // Joins the phones with commas in the format showForm splits. A first field "123" and one
        // extra field "456" give "123,456".
        StringBuilder phones = new StringBuilder(etPhone.getText());
        for (CrmCustomEditText field : morePhones) {
            phones.append(',').append(field.getText());
        }
        contact.setPhone(phones.toString());
        contact.setTitle(etTitle.getText());
        contact.setDepartment(etDepartment.getText());
        contact.setEmail(etEmail.getText());
        contact.setAddress(etAddress.getText());
        contact.setDescription(etDesc.getText());
        // Pairs views with definitions by index and copies the text of text-input views only. The
        // bound on both sizes stops at the shorter list.
        for (int i = 0; i < customFieldViews.size() && i < customFields.size(); i++) {
            View view = customFieldViews.get(i);
            if (view instanceof CrmCustomEditText) {
                customFields.get(i).value = ((CrmCustomEditText) view).getText();
            }
        }
        contact.setCrmCustomFieldModels(customFields);
        showLoading();
        // An id above zero means the contact already exists and is updated; otherwise it is
        // created.
        if (contact.getId() > 0) {
            ContactApiController.updateContact(this, contact, new ContactApiController.OnContactApiCallback() {
                @Override
                public void onError(String error) {
                    dismissLoading();
                    Toast.makeText(CrmContactActivity.this, error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResult(Object... dataList) {
                    dismissLoading();
                    Toast.makeText(CrmContactActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                    // CrmContactListActivity reloads on each of these events, as may any other
                    // subscriber.
                    EventBus.getDefault().post(new OnCrmContactChangedEvent());
                    EventBus.getDefault().post(new OnContactListChangedEvent());
                    // The page is refreshed with the edited model before the screen returns to the
                    // detail view.
                    if (detailFragment != null && detailFragment.isAdded()) {
                        detailFragment.showContact(contact);
                    }
                    showDetail();
                }
            });
        } else {
            ContactApiController.createContact(this, contact, new ContactApiController.OnContactApiCallback() {
                @Override
                public void onError(String error) {
                    dismissLoading();
                    Toast.makeText(CrmContactActivity.this, error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResult(Object... dataList) {
                    dismissLoading();
                    // The new id arrives as a Long in dataList[0]. It is stored on the model
                    // before the create event is posted with that model.
                    long id = (Long) dataList[0];
                    contact.setId(id);
                    Toast.makeText(CrmContactActivity.this, "创建成功", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new OnCreateEvent<>(EventType.CONTACT, contact));
                    EventBus.getDefault().post(new OnContactListChangedEvent());
                    // The result is set only when asked for. Either way, the screen closes after a
                    // create.
                    if (needResult) {
                        Intent result = new Intent();
                        result.putExtra("id", id);
                        result.putExtra("name", contact.getName());
                        setResult(RESULT_OK, result);
                    }
                    finish();
                }
            });
        }
    }
}
