/*
 * Drives one screen that either creates a CRM opportunity (id -1) or shows an existing one and
 * saves each field edit at once. initFieldViews reads the intent, fills the empty Opportunity from
 * an optional PreModel, then either turns on edit mode or loads the record, applies field rules
 * and builds custom field views. fieldViews holds the six fixed views and then the custom ones,
 * and that order drives validation, finding the first invalid field and the edit-state loops.
 * Picker results come back through the EventBus onEvent methods, matched by request code. In view
 * mode each finished edit validates the whole form, sends an update, then reloads.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
import com.pelvara.app.oa.core.KeyboardChangeManager;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.CrmCustomFieldController;
import com.pelvara.app.oa.crm.controller.OpportunityApiController;
import com.pelvara.app.oa.crm.db.OpportunityDictsManager;
import com.pelvara.app.oa.crm.event.OnOpportunityChangedEvent;
import com.pelvara.app.oa.crm.event.OnSelectDictEvent;
import com.pelvara.app.oa.crm.model.CrmCustomFieldModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.crm.model.FieldRule;
import com.pelvara.app.oa.crm.model.Opportunity;
import com.pelvara.app.oa.crm.model.PreModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.view.CanVerifyView;
import com.pelvara.app.oa.crm.view.CrmCustomEditText;
import com.pelvara.app.oa.crm.view.CrmCustomSelectItemView;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.design.widget.selectitem.EditableView;
import com.pelvara.lib.sdk.utils.AntiShakeUtils;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CrmOpportunityActivity extends RootActivity implements KeyboardChangeManager.KeyboardChangeListener {
    @BindView(R.id.et_name)
    CrmCustomEditText mEtOpportunityName;
    @BindView(R.id.item_customer)
    CrmCustomSelectItemView mItemCustomer;
    @BindView(R.id.et_amount)
    CrmCustomEditText mEtAmount;
    @BindView(R.id.item_expected_time)
    CrmCustomSelectItemView mItemTime;
    @BindView(R.id.item_level)
    CrmCustomSelectItemView mItemLevel;
    @BindView(R.id.my_define_view_parent)
    LinearLayout customFieldLayoutParent;
    @BindView(R.id.et_desc)
    CrmCustomEditText mEtDesc;
    @BindView(R.id.bottom_bar)
    LinearLayout mBottomBar;
    @BindView(R.id.bottom_bar_shadow)
    ImageView mBottomBarShadow;
    @BindView(R.id.scroll_layout)
    ScrollView mScrollLayout;
    @BindView(R.id.voice_image)
    ImageView mVoiceInputBtn;

    /**
     * Starts true so the create path keeps edit rights; loadOpportunity resets it from the
     * OPPORTUNITY_EDIT operation.
     */
    private boolean canEdit = true;
    /**
     * True only on the create path. It decides whether a save menu is built, whether pickers save
     * locally or send an update, and whether back asks for confirmation.
     */
    private boolean editMode = false;

    /**
     * Replaced wholesale by the server copy in loadOpportunity. Until then it is the empty model
     * that the PreModel data is written into.
     */
    private Opportunity opportunity;
    /**
     * Set from the intent or from a customer AssociateEvent. fillOpportunityFromForm copies its id
     * only when it is non-null and non-zero.
     */
    private CustomerModel customer;

    /**
     * Form order matters: the first six entries are the fixed fields and custom field views are
     * appended after them. Validation and findInvalidView stop at the first failing entry in this
     * order.
     */
    private List<View> fieldViews = new ArrayList<>();
    /**
     * Filled from the "level" field rule. It is both the list offered in the level picker and the
     * lookup used to show the current level's name.
     */
    private ArrayList<DictItem> levelOptions = new ArrayList<>();

    /**
     * Maps a custom field view to its position in customFieldList, so a click or date change on
     * that view can reach its model. Fixed fields have no entry, which is how showDatePicker and
     * scrollToInvalidField tell the two kinds apart.
     */
    private Map<View, Integer> viewIndexMap = new HashMap<>();
    /**
     * Reverse of viewIndexMap, used by collectCustomFieldValues to get from a model position back
     * to its input view.
     */
    private SparseArray<View> indexViewMap = new SparseArray<>();

    /**
     * Set to 6 in initFieldViews. refreshCustomFields removes only entries at or above this
     * index.
     */
    private int fixedFieldCount;
    private CrmCustomFieldController customFieldController;

    /**
     * Built on first back press and reused afterwards.
     */
    private MaterialDialog exitDialog;

    /**
     * Guards the save menu item against repeated taps in onOptionsItemSelected.
     */
    private AntiShakeUtils antiShakeUtils;

    private KeyboardChangeManager keyboardChangeManager;
    /**
     * Position in customFieldList of the custom select field last clicked; onEvent uses it to find
     * which model receives the 4135 dict result.
     */
    private int customFieldIndex;
    /**
     * Position of the same view in fieldViews, which is fixedFieldCount higher than
     * customFieldIndex. For example the third custom field has customFieldIndex 2 and
     * selectedFieldIndex 8.
     */
    private int selectedFieldIndex;
    /**
     * Set by initPickerValue each time the picker opens. It tells the cancel and negative
     * callbacks whether to restore timeValue or clear the field.
     */
    private boolean hasTimeValue;
    /**
     * The stored time the open picker started from. It is only meaningful while hasTimeValue is
     * true.
     */
    private long timeValue;

    /**
     * An id of -1 means create. The extra keys here are the ones read back in initFieldViews.
     */
    public static Intent getIntent(Context context, long opportunityId) {
        return getIntent(context, null, null, opportunityId);
    }

    public static Intent getIntent(Context context, PreModel preModel) {
        return getIntent(context, preModel, null);
    }

    public static Intent getIntent(Context context, PreModel preModel, CustomerModel customer) {
        return  getIntent(context, preModel, customer, -1);
    }

    public static Intent getIntent(Context context, PreModel preModel, CustomerModel customer, long id) {
        Intent intent = new Intent(context, CrmOpportunityActivity.class);
        // Both models are read back with getSerializableExtra in initFieldViews. A null preModel
        // or customer is skipped there.
        intent.putExtra("preModel", preModel);
        intent.putExtra("customer", customer);
        intent.putExtra("opportunityId", id);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_opportunity);
        // Views must be bound before initFieldViews touches them, and the bus registration is
        // undone in onDestroy.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        antiShakeUtils = new AntiShakeUtils(500);
        // The empty model has to exist before initFieldViews, which writes PreModel data into it.
        opportunity = Opportunity.createEmpty();
        keyboardChangeManager = new KeyboardChangeManager(this);
        keyboardChangeManager.setKeyboardChangeListener(this);
        initToolbar();
        initFieldViews();
    }

    private void initFieldViews() {
        // The field keys must be set before applyFieldRules runs, because rules are matched by
        // these keys. Views with no key are left untouched by the rules.
        mEtAmount.setParamsField("expectedAmount");
        mItemTime.setParamsField("expectedTime");
        mItemLevel.setParamsField("level");
        mEtDesc.setParamsField("description");

        fieldViews.add(mEtOpportunityName);
        fieldViews.add(mItemCustomer);
        fieldViews.add(mEtAmount);
        fieldViews.add(mItemTime);
        fieldViews.add(mItemLevel);
        fieldViews.add(mEtDesc);
        // Captured before any custom field view is appended, so it marks where refreshCustomFields
        // starts removing.
        fixedFieldCount = fieldViews.size();

        // The -1 default matches the create path below, so an intent without this extra opens an
        // empty form.
        long id = getIntent().getLongExtra("opportunityId", -1);
        customer = (CustomerModel) getIntent().getSerializableExtra("customer");
        PreModel preModel = (PreModel) getIntent().getSerializableExtra("preModel");
        if (preModel != null) {
            opportunity.item.customFieldList = preModel.customFieldView;
            opportunity.fieldRule = preModel.fieldRule;
            if (preModel.progressView != null && preModel.progressView.size() > 0) {
                opportunity.progressStage = preModel.progressView.get(0);
                // Sorting the stages puts the first one in their natural order at index 0, and
                // that stage becomes the new opportunity's stage. This needs a non-empty stage
                // list.
                Collections.sort(opportunity.progressStage.progressStageItem);

                opportunity.item.progressId = opportunity.progressStage.id;
                opportunity.item.stageId = opportunity.progressStage.progressStageItem.get(0).id;
            }
        }

        // On create everything runs at once from the PreModel. On view the same setup waits for
        // the server reply in loadOpportunity.
        if (id == -1) {
            setTitle("添加商机");
            setEditMode(true);
            addCustomFields();
            applyFieldRules();
            loadLevelOptions();

            // A customer passed in by the caller is fixed. Without one, tapping the item opens the
            // customer selector through itemClickListener.
            if (customer != null) {
                mItemCustomer.setContent(customer.getName());
                mItemCustomer.setEditable(false);
                mItemCustomer.setEnabled(false);
            } else {
                mItemCustomer.setEditable(true);
                mItemCustomer.setOnClickListener(itemClickListener);
            }
        } else {
            setTitle("商机信息");
            setEditMode(false);
            loadOpportunity(id);
        }

        // Touches on the voice button go to voiceDelegate, and its return value decides whether
        // the touch is consumed.
        mVoiceInputBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return voiceDelegate.onTouchEvent(motionEvent);
            }
        });
    }

    private void loadOpportunity(long id) {
        showLoading();
        OpportunityApiController.fetchOpportunityView(this, id, new OpportunityApiController.OpportunityApiCallback() {
            @Override
            public void onSuccess(Object object) {
                dismissLoading();
                Opportunity tmp = (Opportunity) object;
                // A missing reply, a missing operation list or no OPPORTUNITY_ACCESS all show the
                // no-permission toast and close the screen without changing the current model.
                if (tmp == null || tmp.operations == null || !tmp.operations.contains("OPPORTUNITY_ACCESS")) {
                    Toast.makeText(CrmOpportunityActivity.this, R.string.crm_no_permission_view_opportunity, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                opportunity = tmp;
                // Edit rights are read before showOpportunity, because applyEditableState uses
                // them to decide between disabling fields and attaching click handlers.
                canEdit = opportunity.operations.contains("OPPORTUNITY_EDIT") ? true : false;
                // Rules run before showOpportunity, and loadLevelOptions sets the level text,
                // which showOpportunity itself leaves alone.
                applyFieldRules();
                loadLevelOptions();
                showOpportunity();
            }

            @Override
            public void onFailed(String error) {
                dismissLoading();
                // On failure the screen stays open and shows the model as it was before the load.
                Toast.makeText(CrmOpportunityActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void submitOpportunity() {
        showLoading();
        OpportunityApiController.createOpportunity(this, opportunity.item, new OpportunityApiController.OpportunityApiCallback() {
            @Override
            public void onSuccess(Object object) {
                dismissLoading();
                // The create call reports the new id as a long and it is stored on the item. The
                // id is then included in the returned JSON.
                opportunity.item.setId((long) object);
                Toast.makeText(CrmOpportunityActivity.this, "创建商机成功", Toast.LENGTH_SHORT).show();
                // The change event is posted after a short delay, so listeners hear about it just
                // after this screen finishes.
                App.runAfterShortDelay(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new OnOpportunityChangedEvent());
                    }
                });

                // 返回新建后的数据
                if (getIntent().getBooleanExtra("create_need_result", false)) {
                    JSONObject resultData = new JSONObject();
                    JsonHelp.putLong(resultData, "id", opportunity.item.getId());
                    JsonHelp.putObject(resultData, "name", opportunity.item.getName());
                    Intent intent = new Intent();
                    intent.putExtra("create_result_data", resultData.toString());
                    setResult(RESULT_OK, intent);
                }
                finish();
            }

            @Override
            public void onFailed(String error) {
                dismissLoading();
                Toast.makeText(CrmOpportunityActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateOpportunity() {
        showLoading();
        OpportunityApiController.updateOpportunity(this, opportunity.item, new OpportunityApiController.OpportunityApiCallback() {
            @Override
            public void onSuccess(Object object) {
                dismissLoading();
                // Only a reply of 0 counts as success. Any other value just dismisses the loading
                // indicator and leaves the form as edited.
                if ((int)object == 0) {
                    Toast.makeText(CrmOpportunityActivity.this, "修改商机成功", Toast.LENGTH_SHORT).show();
                    App.runAfterShortDelay(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new OnOpportunityChangedEvent());
                        }
                    });
                    // Reloading replaces the model and rebuilds the form from the server copy,
                    // including the custom field views.
                    loadOpportunity(opportunity.item.id);
                }
            }

            @Override
            public void onFailed(String error) {
                dismissLoading();
                Toast.makeText(CrmOpportunityActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Text fields follow the flag both ways. Select items are only made editable and clickable
        // when it is true; passing false does not undo that.
        for (View view : fieldViews) {
            if (view instanceof CrmCustomEditText) {
                ((EditableView) view).setEditable(this.editMode);
            }
            if (this.editMode && view instanceof CrmCustomSelectItemView) {
                ((CrmCustomSelectItemView) view).setEditable(true);
                view.setOnClickListener(itemClickListener);
            }
        }
    }

    private void applyFieldRules() {
        // A missing list gives an empty map, so every keyed field is shown, not required and keeps
        // its layout title. A later rule with the same field key replaces an earlier one.
        List<FieldRule> rules = opportunity.fieldRule.items;
        Map<String, FieldRule> ruleMap = new HashMap<>();
        if (rules != null) {
            for (FieldRule rule : rules) {
                ruleMap.put(rule.field, rule);
            }
        }

        for (View view : fieldViews) {
            if (view instanceof CrmCustomEditText) {
                CrmCustomEditText editText = (CrmCustomEditText) view;
                String fieldName = editText.getParamsField();
                if (!TextUtils.isEmpty(fieldName)) {
                    // Required only when a rule exists, is not hidden and has required 1. For
                    // example a rule {hidden 1, required 1} hides the view and leaves it not
                    // required, so validation skips it.
                    editText.setRequired(ruleMap.containsKey(fieldName) && ruleMap.get(fieldName).hidden == 0 && ruleMap.get(fieldName).required == 1);
                    editText.setVisibility(ruleMap.containsKey(fieldName) && ruleMap.get(fieldName).hidden == 1 ? View.GONE : View.VISIBLE);
                    if (ruleMap.containsKey(fieldName) && !TextUtils.isEmpty(ruleMap.get(fieldName).fieldName)) {
                        editText.setTitle(ruleMap.get(fieldName).fieldName);
                    }
                }
            } else if (view instanceof CrmCustomSelectItemView) {
                CrmCustomSelectItemView selectItemView = (CrmCustomSelectItemView) view;
                String fieldName = selectItemView.getParamsField();
                if (!TextUtils.isEmpty(fieldName)) {
                    // Same rule logic as for text fields: visible only when the rule is not hidden
                    // 1, and the rule's fieldName, when non-empty, replaces the title.
                    selectItemView.setRequired(ruleMap.containsKey(fieldName) && ruleMap.get(fieldName).hidden == 0 && ruleMap.containsKey(fieldName) && ruleMap.get(fieldName).required == 1);
                    selectItemView.setVisibility(ruleMap.containsKey(fieldName) && ruleMap.get(fieldName).hidden == 1 ? View.GONE : View.VISIBLE);
                    if (ruleMap.containsKey(fieldName) && !TextUtils.isEmpty(ruleMap.get(fieldName).fieldName)) {
                        selectItemView.setTitle(ruleMap.get(fieldName).fieldName);
                    }
                }
            }
        }
    }

    private void loadLevelOptions() {
        List<FieldRule> fieldRules = opportunity.fieldRule.items;
        // When several "level" rules carry options, the last one wins. The manager is given the
        // list even when no level rule matched, in which case it gets the earlier contents.
        if (ArrayUtils.isNotEmpty(fieldRules)) {
            for (FieldRule rule : fieldRules) {
                if (TextUtils.equals(rule.field, "level") && ArrayUtils.isNotEmpty(rule.options)) {
                    levelOptions.clear();
                    levelOptions.addAll(rule.options);
                }
            }
            OpportunityDictsManager.getInstance().setTypeOneItems(levelOptions);
        }

        // Shows the name of the option whose id equals the stored level. With no match, the level
        // item keeps whatever content it had.
        for (DictItem item : levelOptions) {
            if (opportunity.item.getLevel() == item.getId()) {
                mItemLevel.setContent(item.getName());
                break;
            }
        }
    }

    private void addCustomFields() {
        List<CrmCustomFieldModel> customFields = opportunity.item.customFieldList;
        if (customFields != null) {
            // The controller is created once and reused when refreshCustomFields rebuilds the
            // views.
            if (customFieldController == null) {
                customFieldController = new CrmCustomFieldController(this, customFieldLayoutParent);
            }
            customFieldController.setEditable(editMode);
            final int len = customFields.size();
            for (int i = 0; i < len; i++) {
                View view = null;
                CrmCustomFieldModel fieldData = customFields.get(i);
                // The view variant depends on position. With three fields, index 0 gets the
                // top-margin view, 1 the plain view and 2 the hidden-divider view. A single field
                // gets the top-margin hidden-divider view.
                if (i == 0) {
                    if (len == 1) {
                        view = customFieldController.createTopMarginHiddenDividerView(fieldData);
                    } else {
                        view = customFieldController.createTopMarginView(fieldData);
                    }
                } else if (i == len - 1) {
                    view = customFieldController.createHiddenDividerView(fieldData);
                } else {
                    view = customFieldController.createView(fieldData);
                }

                // In edit mode only select items get clicks, because text fields are typed into
                // directly. In view mode with edit rights every custom view opens its editor or
                // picker.
                if ((editMode && view instanceof CrmCustomSelectItemView) || (!editMode && canEdit)) {
                    view.setOnClickListener(itemClickListener);
                }

                // The appended view's position in fieldViews is fixedFieldCount plus i, while both
                // maps key it by i.
                fieldViews.add(view);
                viewIndexMap.put(view, i);
                indexViewMap.put(i, view);
            }
        }
    }

    private void refreshCustomFields() {
        int count = fieldViews.size();
        if (count > fixedFieldCount) {
            // Removes from the end so the remaining indexes stay valid. For example nine views
            // with six fixed removes indexes 8, 7 and 6, then addCustomFields appends fresh views.
            for (int i = count - 1; i >= fixedFieldCount; i--) {
                customFieldLayoutParent.removeView(fieldViews.get(i));
                fieldViews.remove(i);
            }
        }
        addCustomFields();
    }

    /**
     * 获取视图在字段列表中的索引
     *
     * @param popView 字段视图
     * @return 索引，未找到时返回 -1
     */
    private int indexOfField(View popView) {
        // Compares by identity, so only the exact view instance held in fieldViews matches.
        if (popView != null && fieldViews != null) {
            final int len = fieldViews.size();
            for (int i = 0; i < len; i++) {
                if (popView == fieldViews.get(i)) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void showDatePicker(final CrmCustomSelectItemView selectView) {
        Utils.hideKeyboard(this);
        TimePickerDialog.Builder builder = new TimePickerDialog.Builder(this);
        builder.addFlags(7);
        builder.setDateChangedCallback(new TimePickerDialog.DateChangedCallback() {

            @Override
            public void onDateSet(int year, int month, int day, int hour, int minute, int second, int dayOfWeek) {
                long currentDate = TimePickerDialog.toMillis(year, month, day, hour, minute, second);
                selectView.setContent(DateUtils.formatDate(String.valueOf(currentDate)));
            }
        });
        builder.setNegativeCallback(new TimePickerDialog.SingleButtonClickedCallback() {

            @Override
            public void onClick(View view, int year, int month, int day, int hour, int minute, int second, int dayOfWeek) {

                // Negative and cancel both undo the live preview: they restore the time the picker
                // opened with, or clear the text when there was none.
                long currentDate = timeValue;
                if (hasTimeValue) {
                    selectView.setContent(DateUtils.formatDate(String.valueOf(currentDate)));
                } else {
                    selectView.setContent("");
                }
            }
        });
        builder.setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {

            @Override
            public void onClick(View view, int year, int month, int day, int hour, int minute, int second, int dayOfWeek) {
                final long currentDate = TimePickerDialog.toMillis(year, month, day, hour, minute, second);
                // In view mode the whole form is checked first. If it fails, nothing is saved and
                // the first invalid field is opened instead of sending an update.
                if (!editMode) {
                    if (validateInput()) {
                        saveDateValue(selectView, currentDate);
                        updateOpportunity();
                    } else {
                        clickInvalidField();
                    }
                } else {
                    saveDateValue(selectView, currentDate);
                }
            }
        });
        builder.setCancelCallback(new TimePickerDialog.CancelCallback() {

            @Override
            public void onCancel(DialogInterface dialog,
                                 int year, int month, int day, int hour, int minute, int second, int dayOfWeek) {
                long currentDate = timeValue;
                if (hasTimeValue) {
                    selectView.setContent(DateUtils.formatDate(String.valueOf(currentDate)));
                } else {
                    selectView.setContent("");
                }
            }
        });

        // Only custom date fields have a viewIndexMap entry, so the expected-time field gets no
        // clear button. Clearing saves the -1 marker that saveDateValue turns into an empty value.
        if (viewIndexMap.get(selectView) != null) {
            builder.setClearCallback(new TimePickerDialog.ClearCallback() {
                @Override
                public void clear() {
                    selectView.setContent("");
                    if (!editMode) {
                        if (validateInput()) {
                            saveDateValue(selectView, -1);
                            updateOpportunity();
                        } else {
                            clickInvalidField();
                        }
                    } else {
                        saveDateValue(selectView, -1);
                    }
                }
            });
        }
        // Expected time is read from the item. A custom date field reads its stored string from
        // the model at its viewIndexMap position.
        if (selectView.getId() == R.id.item_expected_time) {
            initPickerValue(selectView, builder, opportunity.item.getExpectedTime());
        } else {
            initPickerValue(selectView, builder, StringUtils.toLong(opportunity.item.customFieldList.get(viewIndexMap.get(selectView)).value));
        }
        builder.build().show();
    }

    private void initPickerValue(CrmCustomSelectItemView selectView, TimePickerDialog.Builder builder, long value) {
        // A 0 value opens the picker on the current time and shows it in the field. If the picker
        // is then cancelled, hasTimeValue false makes the field blank again.
        if (value == 0) {
            hasTimeValue = false;
            long currentDate = System.currentTimeMillis();
            builder.setCurrentDate(currentDate);
            selectView.setContent(DateUtils.formatDate(String.valueOf(currentDate)));
        } else {
            hasTimeValue = true;
            timeValue = value;
            selectView.setContent(DateUtils.formatDate(String.valueOf(value)));
            builder.setCurrentDate(value);
        }
    }

    private void saveDateValue(CrmCustomSelectItemView selectView, long currentDate) {
        // Expected time takes the millis as given, -1 included. A custom field stores an empty
        // string for -1 and otherwise the millis as text, for example "1500000000000".
        if (selectView.getId() == R.id.item_expected_time) {
            opportunity.item.setExpectedTime(currentDate);
        } else {
            CrmCustomFieldModel fieldModel = opportunity.item.customFieldList.get(viewIndexMap.get(selectView));
            if (currentDate == -1) {
                fieldModel.value = "";
            } else {
                fieldModel.value = String.valueOf(currentDate);
            }
        }
    }

    /*
     * 根据id在列表中查找item
     */
    private DictItem findDictItem(List<DictItem> itemList, int id) {
        // Compares the int id with each item's id and returns the first match. Null or empty lists
        // return null.
        if (ArrayUtils.isNotEmpty(itemList)) {
            for (DictItem item : itemList) {
                if (item.getId() == id) {
                    return item;
                }
            }
        }

        return null;
    }

    // form data --> Opportunity
    private void fillOpportunityFromForm() {
        opportunity.item.setName(mEtOpportunityName.getContent());
        // Grouping commas are removed before parsing, so "1,234.50" becomes 1234.5 and empty
        // content becomes 0.
        if (TextUtils.isEmpty(mEtAmount.getContent())) {
            opportunity.item.setExpectedAmount(0);
        } else {
            opportunity.item.setExpectedAmount(StringUtils.toDouble(mEtAmount.getContent().replace(",", "")));
        }
        opportunity.item.setDescription(mEtDesc.getContent());
        // Without a usable customer, the item keeps whatever customer id it already had, such as
        // the one set in onEvent(AssociateEvent).
        if (customer != null && customer.getId() != 0) {
            opportunity.item.setCustomerId(customer.getId());
        }
        // Custom values are gathered last, so the item carries every form value before it is sent.
        collectCustomFieldValues();
    }

    private void collectCustomFieldValues() {
        List<CrmCustomFieldModel> customFields = opportunity.item.customFieldList;
        if (customFields != null) {
            final int len = customFields.size();
            for (int i = 0; i < len; i++) {
                View view = indexViewMap.get(i);
                CrmCustomFieldModel customField = customFields.get(i);
                // Only types 1 and 4 are read back from text views. Date and dict values are
                // already written into the model by saveDateValue and onEvent. Those two type
                // checks are also where the view behind the index is cast to CrmCustomEditText.
                if (customField.type == 1) {
                    customField.value = ((CrmCustomEditText) view).getText();
                } else if (customField.type == 4) {
                    String value = ((CrmCustomEditText) view).getText();
                    // A trailing dot is dropped, so "12." is stored as "12".
                    if (value.endsWith(".")) {
                        value = value.substring(0, value.length() - 1);
                    }
                    customField.value = value;
                }
            }
        }
    }

    // Opportunity --> form
    private void showOpportunity() {
        mEtOpportunityName.setText(opportunity.item.getName());
        mItemCustomer.setContent(opportunity.item.customerName);
        // Grouping plus at least two decimals: 1234.5 shows as "1,234.50". This is why amount
        // handling elsewhere strips commas before parsing.
        DecimalFormat f = new DecimalFormat("###,###.##");
        f.setMinimumFractionDigits(2);
        String value = f.format(opportunity.item.getExpectedAmount());
        mEtAmount.setText(value);
        // A time of 0 leaves the time item as it was instead of showing a date.
        if (opportunity.item.getExpectedTime() != 0) {
            mItemTime.setContent(DateUtils.formatDate(String.valueOf(opportunity.item.getExpectedTime())));
        }
        // level 在 loadLevelOptions 中设置
        mEtDesc.setText(opportunity.item.getDescription());
        // Rebuilds the custom views from the loaded list, then reads their text back into the
        // models. applyEditableState runs last so it also covers the new views.
        refreshCustomFields();
        collectCustomFieldValues();
        applyEditableState();
    }

    // 根据编辑权限设置各项是否可编辑
    private void applyEditableState() {
        // Without edit rights, text fields are disabled and select items made non-editable. With
        // rights, every field except the customer gets the click handler, so each tap opens an
        // editor or picker.
        if (!canEdit) {
            for (View view : fieldViews) {
                if (view instanceof CrmCustomEditText) {
                    view.setEnabled(false);
                } else if (view instanceof CrmCustomSelectItemView) {
                    ((CrmCustomSelectItemView) view).setEditable(false);
                }
            }
        } else {
            for (View view : fieldViews) {
                if (view == mItemCustomer) {
                    mItemCustomer.setEditable(false);
                    continue;
                }
                view.setOnClickListener(itemClickListener);
            }
        }
    }

    /**
     * Hidden fields are skipped. The amount may have at most 12 characters before the dot and 2
     * after it, so "123.456" fails. Grouping commas are not counted, e.g. "1,234" is 4. Empty
     * content splits to [""] and passes.
     */
    private boolean validateInput() {
        for (View view : fieldViews) {
            if (view instanceof CanVerifyView && view.getVisibility() == View.VISIBLE) {
                if (!((CanVerifyView) view).verify()) {
                    return false;
                }
            }
            // Only the amount field gets the digit-length checks, and only when it is visible.
            if (view == mEtAmount && mEtAmount.getVisibility() == View.VISIBLE) {
                String content = mEtAmount.getContent().replace(",", "");
                String[] twoPart = content.split("\\.");
                if (twoPart[0].length() > 12) {
                    Toast.makeText(CrmOpportunityActivity.this, "商机成交金额整数位不能超过12位", Toast.LENGTH_SHORT).show();
                    return false;
                }
                if (twoPart.length > 1) {
                    if (twoPart[1].length() > 2) {
                        Toast.makeText(CrmOpportunityActivity.this, "商机成交金额小数位不能超过2位", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private void clickInvalidField() {
        // Opens the editor or picker of the first failing field through its own click handler
        // after a 100 ms delay.
        View invalid = findInvalidView();
        if (invalid != null) {
            final View tmp = invalid;
            App.runDelayed(new Runnable() {
                @Override
                public void run() {
                    tmp.performClick();
                }
            }, 100);
        }
    }

    private void scrollToInvalidField() {
        View invalidView = findInvalidView();
        if (invalidView != null) {
            // Custom field views sit inside customFieldLayoutParent, so their top is relative to
            // it and the parent's top is added to get the scroll offset.
            if (viewIndexMap.get(invalidView) == null) { // non-custom fields
                mScrollLayout.scrollTo(0, invalidView.getTop());
            } else {
                mScrollLayout.scrollTo(0, invalidView.getTop() + customFieldLayoutParent.getTop());
            }

            // Select items are made focusable here so requestFocus can land on them, and the
            // keyboard is hidden since they take no typing.
            if (invalidView instanceof CrmCustomSelectItemView) {
                Utils.hideKeyboard(this);
                invalidView.setFocusable(true);
                invalidView.setFocusableInTouchMode(true);
            }
            invalidView.requestFocus();
        }
    }

    private View findInvalidView() {
        // Checks the same rules in the same order as validateInput but ignores visibility. It
        // returns the view instead of showing a toast.
        for (View view : fieldViews) {
            if (view instanceof CanVerifyView && !((CanVerifyView) view).verify()) {
                return view;
            }
            if (view == mEtAmount) {
                String content = mEtAmount.getContent().replace(",", "");
                String[] twoPart = content.split("\\.");
                if (twoPart[0].length() > 12 || (twoPart.length > 1 && twoPart[1].length() > 2)) {
                    return mEtAmount;
                }
            }
        }
        return null;
    }

    private void setDictContent(CrmCustomSelectItemView itemView, List<DictItem> userTempItems) {
        StringBuilder builder = new StringBuilder();
        // Names are joined with "、" and the trailing separator removed, so items A and B give
        // "A、B". Items with id -1 add no text, and the tag ends up as the last item seen.
        if (!userTempItems.isEmpty()) {
            for (DictItem item : userTempItems) {
                if (item.getId() == -1) {
                    builder.append("");
                    itemView.setTag(new DictItem("", item.getId()));
                } else {
                    builder.append(item.getName()).append("、");
                    itemView.setTag(item);
                }
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
        }
        itemView.setContent(builder.toString());
    }

    //the item's click listener of the opportunity view
    private View.OnClickListener itemClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.item_expected_time) {           //expected time of the opportunity
                showDatePicker(mItemTime);
            } else if (v.getId() == R.id.item_level) {            // level
                // With no level options from the rules the tap does nothing. Otherwise the picker
                // opens single-choice with request code 4098, which onEvent matches.
                if (!ArrayUtils.isNotEmpty(levelOptions)) {
                    return;
                }
                ArrayList<DictItem> selectedItems = new ArrayList<>();
                DictItem selectedItem = findDictItem(levelOptions, opportunity.item.getLevel());
                if (selectedItem != null) {
                    selectedItems.add(selectedItem);
                }
                Intent intent = CrmDictsActivity.getIntent(CrmOpportunityActivity.this,
                        selectedItems,
                        levelOptions,
                        true, "商机级别", true, 4098);
                startActivity(intent);
            } else if (v.getId() == R.id.item_customer) {
                // The current customer is passed so the selector opens with it chosen. The choice
                // is applied when an AssociateEvent with a CustomerAssociateType arrives.
                List<CustomerModel> customerList = new ArrayList<>();
                if (customer != null) {
                    customerList.add(customer);
                }
                SelectCustomerActivity.runActivity(CrmOpportunityActivity.this, 1002, 2, customerList, null);
            } else if (v instanceof CrmCustomEditText) {
                final CrmCustomEditText editText = (CrmCustomEditText) v;
                String value = editText.getContent();
                // Commas from the displayed format are removed so the editor gets plain digits,
                // for example "1,234.50" becomes "1234.50".
                if (!value.isEmpty() && v == mEtAmount) {
                    value = value.replace(",", "");
                }
                Intent intent = CrmUpdateActivity.getIntent(CrmOpportunityActivity.this,
                        editText.getTitle(),
                        editText.maxLength(),
                        editText.isRequired(),
                        value,
                        editText.getInputType(),
                        new CrmUpdateActivity.OnUpdateCallback() {

                            @Override
                            public void onUpdate(String text) {
                                editText.setText(text);

                                // The form is copied into the model before validating, then
                                // validated and, if valid, sent. If invalid, the first failing
                                // field is opened again.
                                fillOpportunityFromForm();
                                if (validateInput()) {
                                    fillOpportunityFromForm();
                                    updateOpportunity();
                                } else {
                                    clickInvalidField();
                                }
                            }
                        });
                startActivity(intent);
            } else if (v instanceof CrmCustomSelectItemView) {
                // Custom select items map to their model through viewIndexMap. Both indexes are
                // kept for the 4135 result handled in onEvent.
                customFieldIndex = viewIndexMap.get(v);
                CrmCustomFieldModel view = opportunity.item.customFieldList.get(customFieldIndex);
                selectedFieldIndex = indexOfField(v);
                // Type 7 opens the date picker, and any other select type opens the dict picker,
                // with multi-choice only for type 10.
                if (view.type == 7) {
                    showDatePicker((CrmCustomSelectItemView) v);
                } else {
                    boolean isMultiChoice = view.type == 10 ? true : false;
                    String title = view.name;
                    startActivity(CrmDictsActivity.getIntent(CrmOpportunityActivity.this,
                            view.optionList.selectedItemList,
                            view.optionList.optionItemList,
                            isMultiChoice,
                            title,
                            view.required == 1,
                            4135));
                }
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The save action exists only on the create path; in view mode each field saves itself.
        if (editMode) {
            getMenuInflater().inflate(R.menu.crm_right_text, menu);
            MenuItem item = menu.findItem(R.id.tv_right);
            item.setTitle("保存");
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.tv_right) {
            // A repeated tap falls through without saving.
            if (antiShakeUtils.isRepeatClick()) {
                return super.onOptionsItemSelected(item);
            }
            if (editMode) {
                // Valid input is copied into the model and sent as a create. Otherwise the form
                // scrolls to and focuses the first invalid field.
                if (validateInput()) {
                    fillOpportunityFromForm();
                    submitOpportunity();
                } else {
                    scrollToInvalidField();
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Only typed text counts as unsaved input. A filled time, level or customer alone does not
        // trigger the dialog.
        if (editMode && hasUnsavedInput()) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    private boolean hasUnsavedInput() {
        boolean hasUnsavedInput = false;
        for (View view : fieldViews) {
            if (view instanceof CrmCustomEditText) {
                if (!TextUtils.isEmpty(((CrmCustomEditText) view).getContent())) {
                    hasUnsavedInput = true;
                    break;
                }
            }
        }
        return hasUnsavedInput;
    }

    private void showExitDialog() {
        if (exitDialog == null) {
            exitDialog = new MaterialDialog.Builder(this)
                    .content("是否确定退出编辑?")
                    .positiveText(getString(R.string.confirm))
                    .negativeText(getString(R.string.cancel))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                            // The positive button closes the dialog and the screen; the negative
                            // button only closes the dialog.
                            if (exitDialog.isShowing()) {
                                exitDialog.dismiss();
                            }
                            finish();
                        }

                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                            if (exitDialog.isShowing()) {
                                exitDialog.dismiss();
                            }
                        }
                    }).build();
        }

        // The single cached dialog is shown only if not already visible, so repeated back presses
        // do not stack it.
        if (!exitDialog.isShowing()) {
            exitDialog.show();
        }
    }

    public void onEvent(OnSelectDictEvent event) {
        int requestCode = event.requestCode;
        List<DictItem> items = event.selectedItems;
        if (requestCode == 4098) {
            // The level takes the first selected id. The shown text is then set from levelOptions,
            // and after that overwritten with the selected item's name when the list is non-empty.
            opportunity.item.setLevel(items.get(0).getId());
            if (!levelOptions.isEmpty()) {
                if (opportunity.item.getLevel() > 0) {
                    DictItem levelItem = findDictItem(levelOptions, opportunity.item.getLevel());
                    mItemLevel.setContent(levelItem != null ? levelItem.getName() : "");
                } else {
                    mItemLevel.setContent("");
                }
            }
            if (ArrayUtils.isNotEmpty(items)) {
                mItemLevel.setContent(items.get(0).getName());
            }
        } else if (requestCode == 4135) {
            List<CrmCustomFieldModel> customFieldViews = opportunity.item.customFieldList;
            // The dict result goes into the selectedItemList of the field at customFieldIndex,
            // creating that list if needed. The view at selectedFieldIndex then shows the joined
            // names.
            if (selectedFieldIndex != -1) {
                if (customFieldViews.get(customFieldIndex).optionList.selectedItemList == null) {
                    customFieldViews.get(customFieldIndex).optionList.selectedItemList = new ArrayList<>();
                }
                if (items != null) {
                    customFieldViews.get(customFieldIndex).optionList.selectedItemList.clear();
                    if (!items.isEmpty()) {
                        customFieldViews.get(customFieldIndex).optionList.selectedItemList.addAll(items);
                    }

                    CrmCustomSelectItemView profileItemView = (CrmCustomSelectItemView) fieldViews.get(selectedFieldIndex);
                    setDictContent(profileItemView, items);
                }
            }
        }
        // In view mode any dict result, whatever its request code, checks the form and sends an
        // update, or opens the first invalid field.
        if (!editMode) {
            if (validateInput()) {
                fillOpportunityFromForm();
                updateOpportunity();
            } else {
                clickInvalidField();
            }
        }
    }

    public void onEvent(AssociateEvent event) {
        AssociateType associateType = event.getType();
        if (associateType instanceof CustomerAssociateType) {
            List<AssociateData> items = associateType.getData();
            // An empty selection clears the customer, the shown name and the item's customer id
            // (0).
            if (!items.isEmpty()) {
                customer = CustomerModel.convertAssociate(items.get(0));
                mItemCustomer.setContent(customer.getName());
                opportunity.item.setCustomerId(customer.getId());
            } else {
                customer = null;
                mItemCustomer.setContent("");
                opportunity.item.setCustomerId(0);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations made in onCreate, so this screen stops receiving events and
        // layout callbacks after it is destroyed.
        EventBus.getDefault().unregister(this);
        keyboardChangeManager.unregisterLayoutListener();
        super.onDestroy();
    }

    @Override
    public void onKeyboardChange(boolean isShow, int keyboardHeight) {
        // The bottom bar and its shadow are shown only while the keyboard is up and hidden when it
        // closes.
        mBottomBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mBottomBarShadow.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
}
