/*
 * Creates, edits or copies a reimbursement form made of expense line items that a MultiForm groups
 * into child forms, tied to a project and task. The three static launchers put a mode, an options
 * model, a record id, a project and a task into the Intent. onCreate reads them, starts server
 * loads for the template, expense types, project and task, and builds the form. Confirming runs a
 * budget check that fills hintMap, then submitForm collects the data, tags items with hints,
 * checks required relations and POSTs or PUTs it. EventBus events add and remove child items and
 * deliver picker results, so the registration in onCreate is matched by the one in onDestroy.
 */
package com.pelvara.app.oa.approval.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.OnSimpleIdNameEvent;
import com.pelvara.app.oa.approval.core.ElementExistException;
import com.pelvara.app.oa.approval.core.IElement;
import com.pelvara.app.oa.approval.core.IFormSubmitListener;
import com.pelvara.app.oa.approval.dialog.RelateControlDialog;
import com.pelvara.app.oa.approval.element.ReimburseChildFormElement;
import com.pelvara.app.oa.approval.event.MultiAddEvent;
import com.pelvara.app.oa.approval.event.ReimburseDataChangeEvent;
import com.pelvara.app.oa.approval.event.StatusEvent;
import com.pelvara.app.oa.approval.form.MultiForm;
import com.pelvara.app.oa.approval.model.ApprovalDetailModel;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.ExpenseCheckMoneyModel;
import com.pelvara.app.oa.approval.model.ExpenseTypeCheck;
import com.pelvara.app.oa.approval.model.ExpenseTypeList;
import com.pelvara.app.oa.approval.model.ExpenseTypeModel;
import com.pelvara.app.oa.approval.model.FormDataModel;
import com.pelvara.app.oa.approval.model.HintModel;
import com.pelvara.app.oa.approval.model.IdName;
import com.pelvara.app.oa.approval.util.UserMetaTypeAdapter;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.AssociateType;
import com.pelvara.app.oa.associate.model.ProjectAssociateType;
import com.pelvara.app.oa.associate.model.RelateControlModel;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.associate.model.TaskAssociateType;
import com.pelvara.app.oa.core.AppConstants;
import com.pelvara.app.oa.projects.ApprovalSingleListActivity;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.model.TaskListItem;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.UserMeta;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 新建报销
 */

public class ReimburseCreateActivity extends BaseActivity implements View.OnClickListener, MultiForm.FormEmptyListener {

    /**
     * Intent extra keys shared by the launchers and onCreate: options, project and task travel as
     * Serializable extras, the id as a String and the type as one of the int modes below.
     */
    public static final String INTENT_OPTONS = "_options";
    public static final String INTENT_ID = "_id";
    public static final String INTENT_TYPE = "_type";
    public static final String INTENT_PROJECT = "_project";
    public static final String INTENT_TASK = "_task";

    // 编辑模式
    public static final int EDIT = 0;
    // 创建模式
    public static final int SUBMIT = 1;
    //复制
    public static final int COPY = 2;
    /**
     * Shows the formatted sum of all element amounts; written only by updateTotalAmount.
     */
    private TextView elementTitle;
    private TextView projectText;
    private TextView taskText;
    /**
     * Placeholder toggled by empty(); null until initForm runs, which empty() checks for.
     */
    private View emptyLayout;
    /**
     * Created in initForm; stays null before that, which submitForm and confirmExit check for.
     */
    private MultiForm form = null;
    /**
     * Starts as SUBMIT or the Intent's type, and a StatusEvent edit event can switch it to EDIT
     * later, after which saveForm PUTs instead of POSTs.
     */
    private int mode = SUBMIT;
    /**
     * Record id used in the PUT and DELETE URLs; set from the Intent or from a StatusEvent edit
     * event.
     */
    private String recordId;
    /**
     * Options passed by the edit and copy launchers; loadOptions reads its id in those modes, so
     * those modes need this extra.
     */
    private ApprovalOptionsModel formOptions;
    private Context context;
    private MaterialDialog dialog;
    /**
     * Filled asynchronously by loadExpenseTypes and null until then; while null,
     * buildExpenseTypeCheck sends every item under -1 and isClassified returns false.
     */
    private List<ExpenseTypeModel> expenseTypes;
    /**
     * True only after the save-and-exit choice in confirmExit; checkApprovalMoney resets it. It
     * makes submitForm skip the relation check and handleSaveResult finish instead of opening the
     * detail screen.
     */
    protected boolean saveOnly ;
    //新建
    public static void navReimburseCreateActivity(Context context){
        // New form: only the mode is passed, so the form stays empty until the user adds items.
        Intent intent=new Intent(context,ReimburseCreateActivity.class);
        intent.putExtra(INTENT_TYPE,SUBMIT);
        context.startActivity(intent);
    }
    // 编辑
    public static void navReimburseCreateActivity(Context context,
                                                  ApprovalOptionsModel formModel,
                                                  IdName project,
                                                  IdName task,
                                                  String recordId){
        // Edit: project and task extras are added only when non-null, and onCreate reads each one
        // only if present.
        Intent intent = new Intent(context,ReimburseCreateActivity.class);
        intent.putExtra(INTENT_OPTONS, formModel);
        intent.putExtra(INTENT_ID, recordId);
        intent.putExtra(INTENT_TYPE, EDIT);
        if(project != null) intent.putExtra(INTENT_PROJECT, project);
        if(task != null) intent.putExtra(INTENT_TASK, task);
        context.startActivity(intent);
    }

    //复制
    public static void navReimburseCreateActivity(Context context,
                                                  ApprovalOptionsModel formModel,
                                                  IdName project,
                                                  IdName task) {

        // Copy: no record id is passed, so saving POSTs a new record; onCreate clears file and
        // image values from the options.
        Intent intent = new Intent(context, ReimburseCreateActivity.class);
        intent.putExtra(INTENT_OPTONS, formModel);
        intent.putExtra(INTENT_TYPE, COPY);
        if(project != null) intent.putExtra(INTENT_PROJECT, project);
        if(task != null) intent.putExtra(INTENT_TASK, task);
        context.startActivity(intent);
    }

    private Gson gson = Convert.buildGson(new GsonBuilder()
            .serializeNulls()
            .excludeFieldsWithoutExposeAnnotation()
            .registerTypeAdapter(UserMeta.class, new UserMetaTypeAdapter()));

    /**
     * Template returned by loadOptions; the add button works only once it is set, and
     * checkRelateThenSave prefers it over formOptions.
     */
    private ApprovalOptionsModel optionsModel;
    /**
     * Set to 1 only when launched in EDIT mode; a later switch to EDIT through StatusEvent leaves
     * it 0, which confirmExit reads to delete the record instead of just leaving.
     */
    private int editFlag = 0; // 1：以编辑模式打开
    /**
     * Both must be non-null before confirming; picking a new project replaces task with a null-id
     * task named 无, which still passes that check.
     */
    private IdName project;
    private IdName task;
    /**
     * Associations built from the loaded project and task; passed to the child-item screen and to
     * form.setRelate.
     */
    private ProjectAssociateType projectAssociate;
    private TaskAssociateType taskAssociate;

    @Override
    protected boolean shouldShowToolbarShadow() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        context = this;
        setContentView(R.layout.reimburse_create);
        initToolbar();
        setTitle(getString(R.string.write_approve_form));
        enableTouchHideKeyboard();
        // Options are taken only when the extra really is an ApprovalOptionsModel; the loop after
        // it expects every child and grandchild list to be non-null.
        if (getIntent().hasExtra(INTENT_OPTONS) && (getIntent().getSerializableExtra(INTENT_OPTONS) instanceof ApprovalOptionsModel)) {
            formOptions = (ApprovalOptionsModel) getIntent().getSerializableExtra(INTENT_OPTONS);
            // Drops any hints carried at the second level of the passed options, so the only hints
            // shown are those applyHints sets after a budget check.
            for (ApprovalOptionsModel model : formOptions.children) {
                List<ApprovalOptionsModel> childs = model.children;
                for (int i = 0; i < childs.size(); i++) {
                    childs.get(i).hints = null;
                }
            }
        }

        if (getIntent().hasExtra(INTENT_ID))
            recordId = getIntent().getStringExtra(INTENT_ID);

        // Without a type extra the mode stays SUBMIT.
        if (getIntent().hasExtra(INTENT_TYPE))
            mode = getIntent().getIntExtra(INTENT_TYPE, SUBMIT);

        // editFlag is 1 only for EDIT; COPY also strips the copied values so they are not
        // submitted again.
        if (EDIT == mode) {
            editFlag = 1;
        } else if (COPY == mode) {
            editFlag = 0;
            //复制数据清空
            clearFormValues(formOptions);
        } else {
            editFlag = 0;
        }

        // Project picker, pre-selecting the current project; its result comes back as an
        // OnSimpleIdNameEvent of type projectSelect.
        findViewById(R.id.layout_project).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ApprovalSingleListActivity.runActivity(ReimburseCreateActivity.this,
                        "projectSelect",
                        project == null ? null : project.getId(),
                        null);
            }
        });
        // Task picker, scoped to the chosen project and pre-selecting the current task; it refuses
        // to open with no project.
        findViewById(R.id.layout_task).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (project == null){
                    App.showToast("请先选择一个项目");
                    return;
                }
                ApprovalSingleListActivity.runActivity(ReimburseCreateActivity.this,
                        "taskSelect",
                        project.getId(),
                        task == null ? null : task.getId());
            }
        });
        projectText = (TextView) findViewById(R.id.tv_project);
        taskText = (TextView) findViewById(R.id.tv_task);

        // A preset project is shown at once, then its expense types and its association load in
        // parallel.
        if (getIntent().hasExtra(INTENT_PROJECT)) {
            project = (IdName) getIntent().getSerializableExtra(INTENT_PROJECT);
            projectText.setText(project.getName());
            loadExpenseTypes(project.getId());
            loadProject(project.getId());
        }
        if (getIntent().hasExtra(INTENT_TASK)) {
            task = (IdName) getIntent().getSerializableExtra(INTENT_TASK);
            taskText.setText(task.getName());
            // A task with an empty id has nothing to fetch, so no association is loaded.
            if(!TextUtils.isEmpty(task.getId())) {
                loadTask(task.getId());
            }
        }

        // loadOptions runs before initForm, but its callback writes to form, which initForm
        // creates in the same pass; in EDIT and COPY it also reads formOptions' id.
        loadOptions();
        initForm(formOptions, mode);
    }

    /**
     * Hint per subject id, or -1 for unclassified items, rebuilt on each confirm by
     * checkApprovalMoney and read by applyHints; expenseTypeNames maps type id to name for the tip
     * texts.
     */
    Map<String, HintModel> hintMap = new HashMap<>();
    Map<String, String> expenseTypeNames = new HashMap<>();

    /**
     * The form's minimum height comes from calcFormHeight, and it goes in at index 0 of the
     * container, so the container's other children draw after it.
     */
    private void initForm(ApprovalOptionsModel formOptions, int mode) {
        elementTitle = (TextView) findViewById(R.id.element_title);
        emptyLayout = findViewById(R.id.empty_layout);
        form = new MultiForm(this);
        form.setMinimumHeight(calcFormHeight());
        form.setFormEmptyListener(this);
        ((RelativeLayout) findViewById(R.id.container)).addView(form, 0, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        findViewById(R.id.add_btn).setOnClickListener(this);
        // Only edit and copy prefill the form from the passed options and show their total; a new
        // form starts empty.
        if ((mode == EDIT || COPY == mode) && formOptions != null) {
            form.onCreate(formOptions, true);
            updateTotalAmount();
        }
    }



    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (form != null)
            form.onDestroy();
        super.onDestroy();
    }

    /**
     * Every exit path, including discard and delete, posts a refresh event.
     */
    @Override
    public void finish() {
        EventBus.getDefault().post(StatusEvent.buildRefreshEvent());
        super.finish();
    }

    @Override
    public void empty(boolean isEmpty) {
        if(emptyLayout != null) {
            emptyLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Opens the child-item screen with the loaded template and the current project and task
     * associations.
     */
    @Override
    public void onClick(View v) {
        if(R.id.add_btn == v.getId()) {
            if(optionsModel != null) {
                ReimburseChildCreateActivity.navReimburseChildCreateActivity(this,
                        optionsModel,
                        projectAssociate,
                        taskAssociate);
            } else {
                App.showToast("暂无报销项");
            }

        }
    }

    /**
     * Relabels the menu's next_step item to 确定; it is the confirm action handled below.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.next_step).setTitle("确定");
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simplie_create_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.next_step) {
            checkApprovalMoney();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The project and task are required; the line items are then summed per expense type and sent
     * for a budget check, whose response decides the hints before submitForm runs.
     */
    private void checkApprovalMoney() {
        if (project == null || task == null) {
            App.showToast("审批单所属的项目和任务是必填项");
            return;
        }
        // Clears hints and names from an earlier confirm so they do not carry over.
        hintMap.clear();
        expenseTypeNames.clear();
        saveOnly = false;
        ExpenseTypeCheck expenseTypeCheck = buildExpenseTypeCheck();
        if (expenseTypeCheck == null) {
            App.showToast("请设置报销项");
            return;
        }
        showDialog();
        // The check is sent from a JSON body built from the totals; only a successful reply
        // continues to submitForm.
        PelvaraRestClient.postRequest("/api/expense/detailed/checkApprovalMoney/").setTag(context)
                .setJsonBody(gson.toJson(expenseTypeCheck))
                .enqueue(new WbgResponseCallback<WbgResponse<ExpenseCheckMoneyModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<ExpenseCheckMoneyModel> response) {
                        super.onSuccess(response);
                        ExpenseCheckMoneyModel data = response.data;
                        String expenseControl = data.getExpenseType();
                        List<ExpenseCheckMoneyModel.ExpenseControlBean> expenseControlBeen = data.getExpenseControl();
                        if (expenseControlBeen != null) {
                            for (ExpenseCheckMoneyModel.ExpenseControlBean bean : expenseControlBeen) {
                                // Only beans whose isSendApproval is false produce hints; for the
                                // others nothing is recorded.
                                if (!bean.isSendApproval()) {
                                    List<String> subjectIds = bean.getSubjectIds();
                                    // A bean with no subject ids and type -1 becomes the single
                                    // unclassified hint; every other bean gets one hint per
                                    // subject id, and a later bean with the same subject id
                                    // replaces an earlier one.
                                    if ((subjectIds == null || subjectIds.isEmpty()) && bean.getExpenseTypeId().equals("-1")) {
                                        HintModel hintModel = new HintModel();
                                        hintModel.setSendApproval(bean.isSendApproval());
                                        hintModel.setExpenseControl(expenseControl);
                                        hintMap.put("-1", hintModel);  //-1 代表未归类
                                        continue;
                                    }
                                    for (String subjectId : subjectIds) {
                                        HintModel hintModel = new HintModel();
                                        hintModel.setSendApproval(bean.isSendApproval());
                                        hintModel.setOpenState(bean.isOpenState());
                                        hintModel.setExpenseControl(expenseControl);
                                        hintModel.setExpenseTypeId(bean.getExpenseTypeId());
                                        hintMap.put(subjectId, hintModel);
                                    }
                                }
                            }
                        }
                        // Runs after every successful check, whether or not any hint was recorded.
                        submitForm();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissDialog();
                    }
                });
    }

    /**
     * Flattens all items of all child forms, maps each loaded expense type to its subject ids and
     * sums item amounts per type, with leftovers under -1. Example: types A→[s1,s2] and B→[s3],
     * items s1=10, s2=5.5 and s4=3 give A 15.5, B with nothing added, and -1 with 3. It returns
     * null when there are no items.
     */
    @NonNull
    private ExpenseTypeCheck buildExpenseTypeCheck() {
        // A non-empty amount that is not a number makes Double.parseDouble throw; empty amounts
        // are skipped.
        List<FormDataModel> children0 = new ArrayList<>();
        FormDataModel formData = form.getFormData();
        for (int i = 0; i < formData.children.size(); i++) {
            FormDataModel formDataModel = formData.children.get(i);
            List<FormDataModel> children1 = formDataModel.children;
            children0.addAll(children1);
        }
        if (children0.isEmpty()) {
            return null;
        }
        // Names are also recorded here, so the tip texts need this method to have run in the same
        // confirm.
        Map<String, List<String>> map = new HashMap<>();
        if (expenseTypes != null && !expenseTypes.isEmpty()) {
            for (int i = 0; i < expenseTypes.size(); i++) {
                List<String> subjectIds = new ArrayList<>();
                ExpenseTypeModel expenseTypeModel = expenseTypes.get(i);
                expenseTypeNames.put(expenseTypeModel.getId(), expenseTypeModel.getName());
                List<ExpenseTypeModel.ObjectRelationBean> objectRelation = expenseTypeModel.getObjectRelation();
                for (int i1 = 0; i1 < expenseTypeModel.getObjectRelation().size(); i1++) {
                    subjectIds.addAll(objectRelation.get(i1).getSubjectIds());
                }
                map.put(expenseTypeModel.getId(), subjectIds);
            }
        }
        ExpenseTypeCheck expenseTypeCheck = new ExpenseTypeCheck();
        // A project with an empty id is sent as -1.
        expenseTypeCheck.setProjectId(TextUtils.isEmpty(project.getId()) ? "-1" : project.getId());
        List<ExpenseTypeCheck.TypeModel> expenseTypeIdAndMoneyList = new ArrayList<>();
        expenseTypeCheck.setExpenseTypeIdAndMoneyList(expenseTypeIdAndMoneyList);

        // Every type gets an entry even with no matching items. Matched items are removed from
        // children0, so an item counts once even when its subject id belongs to two types; the
        // first type in HashMap order gets it.
        for (Map.Entry<String, List<String>> entry : map.entrySet()) {
            ExpenseTypeCheck.TypeModel typeModel = new ExpenseTypeCheck.TypeModel();
            typeModel.setExpenseTypeId(entry.getKey());
            List<String> value = entry.getValue();
            for (int i = 0; i < value.size(); i++) {
                String id = value.get(i);
                for (Iterator<FormDataModel> iterator = children0.iterator(); iterator.hasNext(); ) {
                    FormDataModel model = iterator.next();
                    if (id.equals(model.getTypeExpense())) {
                        iterator.remove();
                        String strMoney = model.getAmount();
                        if (!TextUtils.isEmpty(strMoney)) {
                            double money = Double.parseDouble(strMoney);
                            typeModel.setMoney(typeModel.getMoney() + money);
                        }
                    }
                }
            }
            //数据添加
            expenseTypeIdAndMoneyList.add(typeModel);
        }

        // Whatever no type claimed is summed into one -1 entry, which is added only if such items
        // exist.
        if (!children0.isEmpty()) {
            ExpenseTypeCheck.TypeModel typeModel = new ExpenseTypeCheck.TypeModel();
            typeModel.setExpenseTypeId("-1");
            for (FormDataModel model : children0) {
                String strMoney = model.getAmount();
                if (!TextUtils.isEmpty(strMoney)) {
                    double money = Double.parseDouble(strMoney);
                    typeModel.setMoney(typeModel.getMoney() + money);
                }
            }
            expenseTypeIdAndMoneyList.add(typeModel);
        }
        return expenseTypeCheck;
    }


    /**
     * The listener gets the collected data; an empty model or one with no child forms stops with a
     * toast.
     */
    private void submitForm() {
        if (form == null) {
            return;
        }
        form.submit(new IFormSubmitListener<FormDataModel>() {
            @Override
            public void onSubmit(Map<String, ApprovalOptionsModel> map, FormDataModel model) {
                // Each item is stamped with the project and task, then tagged with hints before it
                // is saved.
                if (model == null || model.children == null || model.children.isEmpty()) {
                    App.showToast("请设置报销项");
                    return;
                }
                model.project = project;
                model.task = task;
                applyHints(model);
                // Save-and-exit skips the relation check and saves at once.
                if(saveOnly){
                    saveForm(model);//保存
                }else{
                    checkRelateThenSave(model);
                }
            }
        }, true);

    }

    /**
     * types holds the subject ids already tagged and is shared by both passes. Both walk child
     * forms and items from last to first, so when two items share a subject id the later one gets
     * the hint.
     */
    private void applyHints(FormDataModel model) {
        List<String> types = new ArrayList<>();
        List<FormDataModel> children0 = model.children;
        if(hintMap.isEmpty()) {
            return;
        }
        HintModel undefined = hintMap.remove("-1");  //-1代表未归类
        // The budget pass runs only when some subject-specific hints remain after -1 is taken out.
        if(!hintMap.isEmpty()) {
            applyBudgetHints(types, children0); //ExpenseControl 2:不允许提交 1:可以提交
        }
        // Putting -1 back keeps hintMap whole until the next confirm clears it.
        if (undefined != null) {
            hintMap.put("-1", undefined);
            // Every line item whose subject id did not get a budget hint and belongs to no
            // classified type gets the shared unclassified hint. Types lists each subject
            // id once, so only one item per subject id is tagged.
            for (int i = children0.size() - 1; i >= 0; i--) {
                FormDataModel _0Model = children0.get(i);
                List<FormDataModel> children1 = _0Model.children;
                for (int j = children1.size() - 1; j >= 0; j--) {
                    FormDataModel formDataModel = children1.get(j);
                    String subjectId = formDataModel.getTypeExpense();
                    if (!types.contains(subjectId) && !isClassified(subjectId)) {
                        String expenseControl = undefined.expenseControl;
                        // All unclassified items share one HintModel, so the tip set here is the
                        // same object for each; expenseControl values other than 1 and 2 leave the
                        // tip unchanged but still attach the hint.
                        if (expenseControl.equals("2")) {
                            undefined.setTip("未归类类型已超预算，不允许提交");
                        } else if (expenseControl.equals("1")) {
                            undefined.setTip("请注意，未归类类型已超预算");
                        }
                        List<HintModel> hintModels = new ArrayList<>();
                        hintModels.add(undefined);
                        children1.get(j).setHints(hintModels);
                        types.add(subjectId);
                    }
                }
            }
        }
    }

    /**
     * Linear scan of every type's relations; until expense types load it returns false, so every
     * item without a budget hint counts as unclassified.
     */
    private boolean isClassified(String subjectId) {
        if (expenseTypes == null) return false;
        for (ExpenseTypeModel type : expenseTypes) {
            for (ExpenseTypeModel.ObjectRelationBean relation : type.getObjectRelation()) {
                if (relation.getSubjectIds().contains(subjectId)) return true;
            }
        }
        return false;
    }

    /**
     * Attaches the budget hint found for each item's subject id, choosing the tip by whether the
     * type's budget is open and by expenseControl.
     */
    private void applyBudgetHints(List<String> types, List<FormDataModel> children0) {
        for (int i = children0.size() - 1; i >= 0; i--) {
            FormDataModel _0Model = children0.get(i);
            List<FormDataModel> children1 = _0Model.children;
            for (int j = children1.size() - 1; j >= 0; j--) {
                FormDataModel formDataModel = children1.get(j);
                String subjectId = formDataModel.getTypeExpense();
                // Items whose subject id got no hint from the check are left untouched.
                HintModel hintModel = hintMap.get(subjectId);
                if (hintModel == null) {
                    continue;
                }
                if (!types.contains(subjectId)) {
                    String expenseControl = hintModel.expenseControl;
                    // The type name comes from expenseTypeNames; a type id missing there gives a
                    // null name, which string concatenation turns into the text null.
                    if (hintModel.isOpenState()) {
                        if (expenseControl.equals("2")) {
                            hintModel.setTip(expenseTypeNames.get(hintModel.getExpenseTypeId()) + "类型已超预算，不允许提交");
                        } else if (expenseControl.equals("1")) {
                            hintModel.setTip("请注意，" + expenseTypeNames.get(hintModel.getExpenseTypeId()) + "类型已超预算");
                        }
                    } else {
                        if (expenseControl.equals("2")) {
                            hintModel.setTip(expenseTypeNames.get(hintModel.getExpenseTypeId()) + "类型未开启预算，不允许提交");
                        } else if (expenseControl.equals("1")) {
                            hintModel.setTip("请注意，" + expenseTypeNames.get(hintModel.getExpenseTypeId()) + "类型未开启预算");
                        }
                    }
                    // The HintModel from hintMap itself is attached, so its tip is the same object
                    // seen through the map.
                    List<HintModel> hintModels = new ArrayList<>();
                    hintModels.add(hintModel);
                    children1.get(j).setHints(hintModels);
                    types.add(subjectId);
                }
            }
        }
    }

    /**
     * Required relation types come in two lists, one and two; each item's relate data removes the
     * types it covers, and any type left over opens a confirmation dialog instead of saving.
     */
    private void checkRelateThenSave(FormDataModel model) {
        // The server template wins over the passed options; with neither, no relation check is
        // made.
        ApprovalOptionsModel options = optionsModel != null ? optionsModel : formOptions;
        RelateControlModel relateControl = options == null ? null : options.getRelateControl();
        if(relateControl == null) {
            saveForm(model);
        } else {
            // Copies are taken so removing covered types does not change the template's own lists.
            List<RelateControlModel.Type> one = new ArrayList<>();
            one.addAll(relateControl.getOne());
            List<RelateControlModel.Type> two = new ArrayList<>();
            two.addAll(relateControl.getTwo());
            if(one.isEmpty() && two.isEmpty()) {
                saveForm(model);
            } else {
                boolean show = true;
                // From submitForm model.children is never empty, so this branch always runs there.
                // Example: one=[project], two=[task], and an item related only to a project leaves
                // one empty and two=[task], so the dialog shows.
                if (model.children != null && !model.children.isEmpty()) {
                    for (FormDataModel formDataModel : model.children) {
                        for (FormDataModel data : formDataModel.children) {
                            RelateModel relate = data.relate;
                            if (relate != null && !relate.isEmpty()) {
                                Iterator<RelateControlModel.Type> it0 = one.iterator();
                                while (it0.hasNext()) {
                                    RelateControlModel.Type item = it0.next();
                                    List<AssociateData> associateDatas = relate.getData(item.type);
                                    if (associateDatas != null && !associateDatas.isEmpty()) {
                                        it0.remove();
                                    }
                                }
                                Iterator<RelateControlModel.Type> it1 = two.iterator();
                                while (it1.hasNext()) {
                                    RelateControlModel.Type item = it1.next();
                                    List<AssociateData> associateDatas = relate.getData(item.type);
                                    if (associateDatas != null && !associateDatas.isEmpty()) {
                                        it1.remove();
                                    }
                                }
                            }
                        }
                    }
                    if (one.isEmpty() && two.isEmpty()) {
                        show = false;
                    }
                }
                if(show) {
                    showRelateDialog(one, two, model);
                } else {
                    saveForm(model);
                }
            }
        }
    }

    /**
     * Saving goes on only from the dialog's no-relate choice.
     */
    private void showRelateDialog(List<RelateControlModel.Type> one, List<RelateControlModel.Type> two, FormDataModel model) {
        RelateControlDialog.showRelateConfirm(this, one, two, new RelateControlDialog.RelateListener() {
            @Override
            public void onRelateClicked() {

            }

            @Override
            public void onNoRelateClicked() {
                saveForm(model);
            }
        });
    }

    /**
     * On a full submit the data is handed to form.setOldData before the request; save-only skips
     * that. EDIT updates the record, SUBMIT and COPY create one.
     */
    private void saveForm(FormDataModel model) {
        if(!saveOnly){
            form.setOldData(model);
        }
        showDialog();
        if (EDIT == mode) {
            updateReimburse(model);
        } else {
            createReimburse(model);
        }
    }

    private void createReimburse(FormDataModel model) {
        // POST of the whole model; a reply with data goes to handleSaveResult, which also
        // dismisses the progress dialog.
        PelvaraRestClient.postRequest("reimburse").setTag(this)
                .setJsonBody(gson.toJson(model))
                .enqueue(new WbgResponseCallback<WbgResponse<ApprovalDetailModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<ApprovalDetailModel> response) {
                        handleSaveResult(response.data);
                    }

                    @Override
                    public void onError(String code, String message) {
                        dismissDialog();
                        // An empty error code asks for data. Other codes show the server message.
                        if (code.isEmpty()) {
                            App.showToast("请填写数据");
                        } else {
                            App.showToast(message);
                        }
                    }
                });
    }

    private void updateReimburse(FormDataModel model) {
        // PUT to reimburse/<recordId>, so EDIT needs recordId set, from the Intent or a
        // StatusEvent; the error handling matches creation.
        PelvaraRestClient.putRequest(String.format("reimburse/%s", recordId)).setTag(this)
                .setJsonBody(gson.toJson(model))
                .enqueue(new WbgResponseCallback<WbgResponse<ApprovalDetailModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<ApprovalDetailModel> response) {
                        handleSaveResult(response.data);
                    }

                    @Override
                    public void onError(String code, String message) {
                        dismissDialog();
                        if (code.isEmpty()) {
                            App.showToast("请填写数据");
                        } else {
                            App.showToast(message);
                        }
                    }
                });
    }

    /**
     * Save-and-exit toasts and finishes; a full submit with data opens the detail screen and does
     * not finish this one; no data asks the user to retry.
     */
    private void handleSaveResult(ApprovalDetailModel data) {
        dismissDialog();
        if(saveOnly){
            App.showToast("保存成功");
            finish();
        }else if(data != null) {
            //审批单提交的相关操作
            ReimburseDetailActivity.navReimburseDetailActivity(this, data);
        } else {
            App.showToast("请稍后再试~");
        }
    }



    /**
     * Back from the system callback and from onKeyDown both go through confirmExit.
     */
    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * Adds an item sent over EventBus; if the form reports the element already exists, the item is
     * dropped after logging.
     */
    public void onEvent(MultiAddEvent event) {
        try {
            addChildFormElement(event.parent, event.data);
        } catch (ElementExistException e) {
            e.printStackTrace();
        }
    }

    /**
     * After an item changes or goes, its child form is removed if empty and the total recomputed.
     */
    public void onEvent(ReimburseDataChangeEvent event) {
        removeChildFormElement(event.key);
    }

    /**
     * A close event finishes the screen unless it is already finishing.
     */
    public void onEvent(StatusEvent event) {
        if (event.isCloseCreatePageEvent()) {
            if (!isFinishing())
                finish();
        } else if (event.isEditApprovalEvent()) {
            // Later saves PUT to this id, while editFlag stays 0, so discarding from confirmExit
            // deletes the record.
            mode = EDIT;
            recordId = event.getId();
        }
    }

    /**
     * Picker results; picking the current id again does nothing.
     */
    public void onEvent(OnSimpleIdNameEvent event) {
        final String id = event.id;
        if ("projectSelect".equals(event.type)) {
            if (project != null && TextUtils.equals(project.getId(), id)) {
                return;
            }
            // A new project reloads expense types and resets the task to a null-id 无 and clears
            // its association.
            project = new IdName(id, event.name);
            projectText.setText(event.name);
            loadExpenseTypes(id);
            task = new IdName(null, "无");
            taskText.setText("无");
            // An empty project id clears the project association with an empty
            // ProjectAssociateType instead of loading.
            if (TextUtils.isEmpty(id)) {
                projectAssociate = null;
                setRelate(new ProjectAssociateType());
            } else {
                loadProject(id);
            }
            taskAssociate = null;
            setRelate(new TaskAssociateType());
        } else if ("taskSelect".equals(event.type)) {
            if (task != null && TextUtils.equals(task.getId(), id)) {
                return;
            }
            task = new IdName(id, event.name);
            taskText.setText(event.name);
            if (TextUtils.isEmpty(id)) {
                taskAssociate = null;
                setRelate(new TaskAssociateType());
            } else {
                loadTask(id);
            }
        }
    }

    /**
     * Fetches the task, wraps it as one deletable, control-sourced AssociateData in a new
     * TaskAssociateType, stores it and pushes it into the form; errors only toast.
     */
    private void loadTask(String taskId) {
        if (TextUtils.isEmpty(taskId)) {
            return;
        }
        PelvaraRestClient.getRequest(String.format("api/project/projects/tasks/%s", taskId))
                .enqueue(new WbgResponseCallback<WbgResponse<TaskListItem>>() {
                    @Override
                    public void onSuccess(WbgResponse<TaskListItem> response) {
                        TaskListItem data = response.data;
                        AssociateData associateData = data.toAssociateData();
                        associateData.isFromControl = true;
                        associateData.isCanDelete = true;
                        taskAssociate = new TaskAssociateType();
                        List<AssociateData> dataList = new ArrayList<>();
                        dataList.add(associateData);
                        taskAssociate.setDataList(dataList);
                        setRelate(taskAssociate);
                    }

                    @Override
                    public void onError(String type, String info) {
                        App.showToast(info);
                    }
                });
    }

    /**
     * Same flow as loadTask but for the project, converted with ProjectModel.convertAssociate.
     */
    private void loadProject(String projectId) {
        if (TextUtils.isEmpty(projectId)) {
            return;
        }
        PelvaraRestClient.getRequest(String.format("project/projects/%s", projectId))
                .enqueue(new WbgResponseCallback<WbgResponse<ProjectModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<ProjectModel> response) {
                        ProjectModel data = response.data;
                        AssociateData associateData = ProjectModel.convertAssociate(data);
                        associateData.isFromControl = true;
                        associateData.isCanDelete = true;
                        projectAssociate = new ProjectAssociateType();
                        List<AssociateData> dataList = new ArrayList<>();
                        dataList.add(associateData);
                        projectAssociate.setDataList(dataList);
                        setRelate(projectAssociate);
                    }

                    @Override
                    public void onError(String type, String info) {
                        App.showToast(info);
                    }
                });
    }

    /**
     * Needs form to exist; it is only called from pickers and load callbacks, which run after
     * initForm.
     */
    private void setRelate(AssociateType relate) {
        form.setRelate(relate);
    }

    /**
     * POST with an empty JSON body; on success expenseTypes is replaced, and onFinish dismisses
     * the progress dialog.
     */
    private void loadExpenseTypes(String projectId) {
        PelvaraRestClient.postRequest("api/project/budget/select/expenseType/" + projectId)
                .setTag(context).setJsonBody("").enqueue(new WbgResponseCallback<WbgResponse<ExpenseTypeList>>() {
            @Override
            public void onSuccess(WbgResponse<ExpenseTypeList> response) {
                super.onSuccess(response);
                expenseTypes = response.data.expenseTypes;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissDialog();
            }
        });
    }

    /**
     * 清空复制后，带过来的数值
     */
    private void clearFormValues(ApprovalOptionsModel formOptions) {
        // Recursion: relate is cleared at every level; attachment and img fields lose their
        // values; reimbursechildform and childformitem nodes are walked; other field values stay.
        if (formOptions == null) return;
        formOptions.relate = null;
        if (formOptions.children == null || formOptions.children.isEmpty()) {
            return;
        } else {
            for (ApprovalOptionsModel model : formOptions.getChildren()) {
                if ("attachment".equals(model.getType())
                        || "img".equals(model.getType())) {
                    model.setValue(null);
                } else if ("reimbursechildform".equals(model.getType())
                        || "childformitem".equals(model.getType())) {
                    clearFormValues(model);
                }
            }
        }
    }

    /**
     * Screen height minus the title bar, 72 × AppConstants.scale px, 100 dp and the status bar.
     * Called from onCreate, the title's measured height is 0 before the first layout pass.
     */
    private int calcFormHeight() {
        View title = findViewById(R.id.title_bar);
        int titleHeight = title == null ? 0 : title.getMeasuredHeight();
        // Example: with scale 3 this is 216 px; with a 1920 px screen, 0 title, 300 px for 100 dp
        // and a 72 px status bar the result is 1332.
        int dp9 = (int) (8 * AppConstants.scale * 9);
        float dp100 = Utils.dpToPx(100.0F);
        return (int) (Utils.getScreenHeight((Context) this) - titleHeight - dp9 - dp100 - Utils.getStatusBarHeight((Context) this));
    }

    /**
     * SUBMIT fetches the general reimburse template; the other modes fetch the template of the
     * passed options, both four levels deep.
     */
    private void loadOptions() {
        showDialog();
        // On success the template is stored, each item template gets an amount field, and the form
        // receives it.
        String url = mode == SUBMIT ? "options/reimburse?depth=4" : String.format("options/%s?depth=4", formOptions.getId());
        PelvaraRestClient.getRequest(url)
                .setTag(context)
                .enqueue(new WbgResponseCallback<WbgResponse<ApprovalOptionsModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<ApprovalOptionsModel> response) {
                        dismissDialog();
                        ApprovalOptionsModel data = response.data;
                        optionsModel = data;
                        addAmountFields(data);
                        form.setOptions(data);
                    }

                    @Override
                    public void onError(String type, String info) {
                        dismissDialog();
                        // Only these four error codes show a blocking dialog that closes the
                        // screen; others just dismiss the progress dialog.
                        if ("30513".equals(type)
                                || "30512".equals(type)
                                || "30511".equals(type)
                                || "30510".equals(type))
                            showErrorDialog(info);
                    }
                });
    }

    /**
     * 弹出提示框
     */
    private void showErrorDialog(String msg) {
        // The dialog cannot be cancelled; its single button dismisses it and finishes the
        // activity.
        dialog = new MaterialDialog.Builder(context)
                .content(msg)
                .positiveText("知道了")
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        ReimburseCreateActivity.this.dialog.dismiss();
                        finish();
                    }
                })
                .build();
        dialog.show();
    }

    /**
     * 将合计金额，加到每一个模板的最上面
     */
    private void addAmountFields(ApprovalOptionsModel data) {
        // Walks two levels below the root and adds an amount field at the front of every non-empty
        // third-level list; null children are skipped. This runs on each successful template load.
        if (data == null || data.getChildren() == null) return;
        List<ApprovalOptionsModel> approvalOptionsModels = data.getChildren();
        for (ApprovalOptionsModel approvalOptionsModel : approvalOptionsModels) {
            if (approvalOptionsModel == null || approvalOptionsModel.getChildren() == null) continue;
            List<ApprovalOptionsModel> approvalOptionsModelsChildern =
                    approvalOptionsModel.getChildren();
            for (ApprovalOptionsModel approvalOptionsModelsChildern1 : approvalOptionsModelsChildern) {
                if (approvalOptionsModelsChildern1.getChildren() == null || approvalOptionsModelsChildern1.getChildren().size() <= 0)
                    continue;
                insertAmountField(approvalOptionsModelsChildern1.getChildren());
            }
        }
    }

    private void insertAmountField(List<ApprovalOptionsModel> list) {
        String text = getString(R.string.amount_name);
        String type = "number";
        Map<String, Object> extra = new HashMap<>();
        extra.put("required", true);
        extra.put("isAmount", true);
        extra.put("unit", getString(R.string.amount_unit));
        // A required number field flagged isAmount with the amount unit, keyed _@amount_pre_add,
        // inserted first in the list.
        list.add(0, new ApprovalOptionsModel("_@amount_pre_add", text, type, extra));
    }

    /**
     * A child form is created for the parent id only once, appended at the end of the form; the
     * item then goes into it and the total is recomputed. A null parent is ignored.
     */
    private void addChildFormElement(ApprovalOptionsModel parent, ApprovalOptionsModel data) throws ElementExistException {
        if (parent == null) return;
        if (!form.containsKey(parent.getId())) {
            ReimburseChildFormElement element = new ReimburseChildFormElement(this, parent, true, true);
            element.setEditable(true);
            form.addElement(element, form.getChildCount(), parent.getChildren().size());
        }
        IElement base = form.getElementByKey(parent.getId());
        if (base instanceof ReimburseChildFormElement) {
            ReimburseChildFormElement element = (ReimburseChildFormElement) base;
            element.addChild(data);
        }
        updateTotalAmount();
    }

    /**
     * Sums each element model's amount string with BigDecimal, so 12.50 and 3 give exactly 15.50;
     * an empty or non-numeric amount makes the BigDecimal constructor throw.
     */
    private void updateTotalAmount() {
        BigDecimal money = new BigDecimal(0);
        for (IElement element : form.getAllElements()) {
            if (element != null) {
                money = money.add(new BigDecimal(element.getModel().getAmount()));
            }
        }
        elementTitle.setText(StringUtils.formatMoney(money, false));
    }

    /**
     * The child form is removed only when it has no items left; the total is recomputed either
     * way.
     */
    private void removeChildFormElement(String key) {
        IElement base = form.getElementByKey(key);
        if (base instanceof ReimburseChildFormElement) {
            ReimburseChildFormElement element = (ReimburseChildFormElement) base;
            if (element.getChildCount() == 0) {
                form.removeElementByKey(key);
            }
        }
        updateTotalAmount();
    }

    /**
     * DELETE reimburse/<recordId>; success and error both finish the screen, and the error is
     * shown as a toast.
     */
    private void deleteReimburse() {
        showDialog();
        PelvaraRestClient.deleteRequest(String.format("%s/%s", "reimburse", recordId)).setTag(context).enqueue(new WbgResponseCallback<WbgResponse<Void>>() {

            @Override
            public void onSuccess(WbgResponse<Void> response) {
                dismissDialog();
                EventBus.getDefault().post(StatusEvent.buildRefreshEvent());
                finish();
            }

            @Override
            public void onError(String type, String info) {
                dismissDialog();
                App.showToast(info);
                finish();
            }
        });
    }

    /**
     * 确认退出
     */
    private void confirmExit() {
        // Leaves at once when there is no form, when a non-edit form is empty, or when a form
        // opened in edit mode is unchanged; otherwise a two-choice dialog is shown.
        if (form == null) {
            finish();
            return;
        }
        if (EDIT != mode) { //不是编辑模式
            if (form.isEmpty()) { // 关闭当前页面
                finish();
                return;
            }
        }
        if (EDIT == mode && editFlag == 1 && !form.checkChanged()) {// 编辑模式且没有更改表单内容
            finish();
            return;
        }
        // Choice 0 saves without the budget check or relation dialog; choice 1 deletes or leaves.
        Dialog dialog = new MaterialDialog.Builder(this)
                .items(new CharSequence[]{
                        getString(R.string.save_approval_form),
                        getString(R.string.cancel_approval_form)
                }).itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        switch (position) {
                            case 0: //保存并退出
                                // saveOnly stays true until the next confirm resets it.
                                saveOnly = true;
                                submitForm();
                                break;
                            case 1:// 取消不保存
                                if (EDIT == mode && editFlag == 0) {// 编辑模式但不是以编辑模式打开，删除记录
                                    deleteReimburse();
                                } else {
                                    finish();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }).build();
        // The dialog is not shown on a finishing activity.
        if (!isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * The back key is consumed here and routed to confirmExit; returning true stops the default
     * back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
