/*
 * Shows a contract's basic information inside ContractDetailActivity. It first fetches the
 * contract type's field configuration, which decides which built-in rows appear and in what order,
 * then adds the contract's custom fields below them. bindContract fills every row, the terms,
 * attachments, images and creator row from a ContractModel, then updates the approval record row,
 * which may need a second request. The model comes from the host activity when the view is created
 * and again through EventBus OnContractEvent, so bindContract can run many times. initViews must
 * run first because binding writes into the row views it creates.
 */
package com.pelvara.app.oa.projects.contract.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.AvatarView;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.projects.contract.ContractDetailActivity;
import com.pelvara.app.oa.projects.contract.GeneralFragmentActivity;
import com.pelvara.app.oa.projects.contract.SupplierDetailActivity;
import com.pelvara.app.oa.projects.contract.model.ContractFieldModel;
import com.pelvara.app.oa.projects.contract.model.ContractModel;
import com.pelvara.app.oa.projects.contract.model.approval.ApprovalModel;
import com.pelvara.app.oa.projects.contract.model.approval.ApprovalPeopleModel;
import com.pelvara.app.oa.projects.contract.model.approval.ApprovalProcessModel;
import com.pelvara.app.oa.projects.contract.model.approval.ApprovalProcessesModel;
import com.pelvara.app.oa.projects.contract.utils.ContractUtils;
import com.pelvara.app.oa.projects.contract.utils.OnContractEvent;
import com.pelvara.app.oa.projects.contract.view.ContractImageView;
import com.pelvara.app.oa.projects.contract.view.ContractTermsView;
import com.pelvara.app.oa.projects.contract.view.GeneralSingleItemView;
import com.pelvara.app.oa.projects.event.OnContractProcessEvent;
import com.pelvara.app.oa.projects.utils.ProjectInvokeHelper;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.view.AttachmentContainer;
import com.lanritor.libzxing.Utils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 合同基本信息
 */
public class ContractInfoFragment extends ContractBaseFragment {

    @BindView(R.id.contract_approval_record)
    GeneralSingleItemView contractApprovalRecord;
    @BindView(R.id.contract_file_container)
    LinearLayout contractFileContainer;
    @BindView(R.id.contract_pic_container)
    ContractImageView contractImageView;
    @BindView(R.id.contract_note)
    TextView contractNote;
    @BindView(R.id.contract_terms_container)
    ContractTermsView contractTermsContainer;
    @BindView(R.id.contract_terms_layout)
    LinearLayout contractTermsLayout;
    @BindView(R.id.date)
    TextView date;
    @BindView(R.id.file_layout)
    LinearLayout fileLayout;
    @BindView(R.id.llCustomerLayout)
    LinearLayout llCustomerLayout;
    @BindView(R.id.llDefaultLayout)
    LinearLayout llDefaultLayout;
    @BindView(R.id.nestedScroll)
    NestedScrollView nestedScroll;
    @BindView(R.id.photoView)
    AvatarView photoView;
    @BindView(R.id.pic_layout)
    LinearLayout picLayout;
    @BindView(R.id.terms_diget_completed)
    TextView terms_diget_completed;
    @BindView(R.id.user_layout)
    RelativeLayout userLayout;
    @BindView(R.id.username)
    TextView username;


    /**
     * Read from the arguments in onCreateView (default 2) and replaced by each OnContractEvent's
     * flag; loadApprovalProcess and onViewClick branch on whether it equals 1.
     */
    protected int detailType = 2;
    int[] firstLocation = new int[2];
    int[] secondLocation = new int[2];
    /**
     * Built-in rows are created once in initViews and reused on every bind; only bindDefaultFields
     * attaches them to llDefaultLayout, so a row the type configuration omits is filled but never
     * shown.
     */
    GeneralSingleItemView amountItem;
    GeneralSingleItemView customSignerItem;
    GeneralSingleItemView dueDateItem;
    GeneralSingleItemView nameItem;
    GeneralSingleItemView numberItem;
    GeneralSingleItemView projectItem;
    GeneralSingleItemView signDateItem;
    GeneralSingleItemView signerItem;
    GeneralSingleItemView supplierItem;
    GeneralSingleItemView supplierTypeItem;
    /**
     * Set only by the non-newContract-process request in loadApprovalProcess; onViewClick passes
     * it on as-is, so it may still be null if that request has not returned or was never made.
     */
    private ApprovalModel approvalModel;
    private ContractModel contractModel;
    /**
     * Custom rows wrap their content so long values can take several lines; built-in rows have a
     * fixed 44dp height.
     */
    private LinearLayout.LayoutParams customItemParams;
    protected AttachmentContainer attachmentContainer;
    private LinearLayout.LayoutParams itemParams;
    private LinearLayout.LayoutParams sectionParams;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.contract_info_fragment, container, false);
        ButterKnife.bind(this, root);
        // Must come before bindContract, because bindContract returns early while nameItem is
        // still null and writes into the views created here.
        initViews();
        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments Bundle.
        detailType = getArguments().getInt("_intent_detail_type", 2);
        // Only this host supplies a model; hosted elsewhere, the fragment waits for an
        // OnContractEvent. The field request below also casts activity to ContractDetailActivity,
        // so it is only started under that check.
        if (activity instanceof ContractDetailActivity) {
            contractModel = ((ContractDetailActivity) activity).getContractModel();
            // The field request runs asynchronously, so bindContract fills the rows before they
            // are attached; once the layout arrives, addDefaultItem attaches them already filled.
            loadContractFields();
            bindContract(contractModel);
        }
        return root;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and released in onDestroy so onEventMainThread gets
        // OnContractEvent for the whole fragment lifetime, even before or after the view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the shared row views so they are no longer children of the layouts.
        llDefaultLayout.removeAllViews();
        llCustomerLayout.removeAllViews();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void loadContractFields() {
        // The same dialog is dismissed by both callbacks, so it closes on success and on error
        // alike.
        showLoading();
        PelvaraRestClient.getRequest("api/project/contract/type/" + contractModel.contractType.getId())
                .setTag(this)
                .enqueue(new WbgResponseCallback<WbgResponse<ContractFieldModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<ContractFieldModel> response) {
                        ((ContractDetailActivity) activity).dismissDialog();
                        if (response.data != null) {
                            // Server order decides row order: each field's index in the list picks
                            // its spacing in addDefaultItem. A null data body leaves both layouts
                            // empty without a message.
                            bindDefaultFields(response.data.getDefaultFields());
                            // Custom rows are read from the contract model, not from the response;
                            // the response only triggers adding them once, after the default rows.
                            addCustomFields();
                        }
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        ((ContractDetailActivity) activity).dismissDialog();
                        App.showToast(errorMessage);
                    }
                });
    }

    private void addCustomFields() {
        // Each call appends a new row per custom field; nothing clears llCustomerLayout first, so
        // calling this twice would list the fields twice.
        if (!CollectionUtils.isNullOrEmptyList(contractModel.customFields)) {
            for (ContractFieldModel.CustomFieldsBean customField : contractModel.customFields) {
                GeneralSingleItemView field = new GeneralSingleItemView(activity);
                field.setTvContentMaxLine();
                field.setLayoutParams(customItemParams);
                setTitleText(field, customField.fieldName);
                // 1 text, 2 number, 3 date, 4 single choice, 5 multiple choice
                switch (customField.getType()) {
                    case 1:
                        field.setContent(customField.valueStr);
                        break;
                    case 2:
                        field.setContent(customField.valueDou);
                        break;
                    case 3:
                        String date = "";
                        // A date that DateUtils cannot format is shown as an empty string instead
                        // of failing the whole field list.
                        try {
                            date = DateUtils.formatDate(customField.valueDate);
                        } catch (Exception ignored) {
                        }
                        field.setContent(date);
                        break;
                    case 4:
                        field.setContent(customField.valueSingle);
                        break;
                    case 5:
                        field.setContent(joinWithComma(customField.valueList));
                        break;
                }
                llCustomerLayout.addView(field);
            }
        } else {
            // Hides the section entirely when the contract has no custom fields.
            llCustomerLayout.setVisibility(View.GONE);
        }
    }

    private String joinWithComma(List<String> fields) {
        // Null or empty lists give "" before the builder is used.
        if (!ArrayUtils.isNotEmpty(fields)) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (String f : fields) {
            builder.append(f);
            builder.append('、');
        }
        // Drops the trailing separator added after the last element, e.g. ["A","B"] builds "A、B、"
        // and returns "A、B". With [""] the builder holds just "、" (length 1), which is returned
        // unchanged.
        if (builder.length() > 1 && builder.charAt(builder.length() - 1) == '、') {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    private void bindDefaultFields(List<ContractFieldModel.DefaultFieldsBean> defaultFields) {
        if (CollectionUtils.isNullOrEmptyList(defaultFields)) {
            return;
        }
        // The loop index, not the field name, is passed on, so the same field can get section
        // spacing or item spacing depending on where the server lists it.
        for (int i = 0; i < defaultFields.size(); i++) {
            ContractFieldModel.DefaultFieldsBean field = defaultFields.get(i);
            switch (field.getName()) {
                case "name":
                    addDefaultItem(nameItem, i, field.getStatus());
                    break;
                case "number":
                    addDefaultItem(numberItem, i, field.getStatus());
                    break;
                case "supplierId":
                    addDefaultItem(supplierItem, i, field.getStatus());
                    // The listener is set on every bind of this field; clicking does nothing while
                    // the contract has no supplier object.
                    supplierItem.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            if (contractModel.supplier != null) {
                                // A supplier of type 2 opens the customer detail by
                                // contractModel.supplierId; any other type opens
                                // SupplierDetailActivity with the supplier object itself.
                                if (contractModel.supplier.type == 2) {
                                    ProjectInvokeHelper.openCustomerDetail(activity, contractModel.supplierId);
                                } else {
                                    SupplierDetailActivity.startAction(activity, contractModel.supplier);
                                }
                            }
                        }
                    });
                    break;
                case "supplierType":
                    addDefaultItem(supplierTypeItem, i, field.getStatus());
                    break;
                case "signDate":
                    addDefaultItem(signDateItem, i, field.getStatus());
                    break;
                case "dueDate":
                    addDefaultItem(dueDateItem, i, field.getStatus());
                    break;
                case "amount":
                    addDefaultItem(amountItem, i, field.getStatus());
                    break;
                case "projectId":
                    addDefaultItem(projectItem, i, field.getStatus());
                    projectItem.setTag(4);
                    projectItem.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View view) {
                            // A projectId of 0 means no linked project, so the click is ignored.
                            if (contractModel != null && contractModel.projectId != 0) {
                                ProjectInvokeHelper.openProjectDetail(String.valueOf(contractModel.projectId));
                            }
                        }
                    });
                    break;
                case "signPsn":
                    addDefaultItem(signerItem, i, field.getStatus());
                    break;
                case "customSigner":
                    addDefaultItem(customSignerItem, i, field.getStatus());
                    break;
            }
        }
    }

    private void addDefaultItem(GeneralSingleItemView item, int index, int status) {
        // A view that already has a parent cannot be added again, so rows already present are
        // skipped; this also keeps their first layout params. The status argument does not affect
        // the result.
        if (!isInDefaultLayout(item)) {
            ViewGroup.LayoutParams params;
            params = itemParams;
            // Rows at positions 3 and 8 of the server list use sectionParams (top margin 30) to
            // start a visual group; all others use itemParams (top margin 2).
            if (index == 3 || index == 8) {
                params = sectionParams;
            }
            item.setLayoutParams(params);
            llDefaultLayout.addView(item);
        }
    }

    public boolean isInDefaultLayout(GeneralSingleItemView view) {
        // Compares by identity through equals on the child views, so only the exact row instance
        // counts as present.
        if (llDefaultLayout.getChildCount() == 0) return false;
        for (int i = 0; i < llDefaultLayout.getChildCount(); i++) {
            if (llDefaultLayout.getChildAt(i).equals(view)) {
                return true;
            }
        }
        return false;
    }


    private void initViews() {
        // Margins are raw pixels, while heights are converted from 44dp.
        sectionParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, com.pelvara.lib.sdk.utils.Utils.dpToPx(44.0F));
        sectionParams.topMargin = 30;
        itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, com.pelvara.lib.sdk.utils.Utils.dpToPx(44.0F));
        itemParams.topMargin = 2;
        customItemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        customItemParams.topMargin = 2;

        nameItem = new GeneralSingleItemView(activity);
        numberItem = new GeneralSingleItemView(activity);
        signerItem = new GeneralSingleItemView(activity);
        customSignerItem = new GeneralSingleItemView(activity);
        amountItem = new GeneralSingleItemView(activity);
        signDateItem = new GeneralSingleItemView(activity);
        dueDateItem = new GeneralSingleItemView(activity);
        supplierItem = new GeneralSingleItemView(activity);
        supplierTypeItem = new GeneralSingleItemView(activity);
        projectItem = new GeneralSingleItemView(activity);
        setTitleRes(nameItem, R.string.contract_name);
        setTitleRes(numberItem, R.string.contract_number);
        setTitleRes(signerItem, R.string.contract_my_signer);
        setTitleRes(customSignerItem, R.string.contract_custom_signer);
        setTitleRes(amountItem, R.string.contract_total_amount);
        setTitleRes(signDateItem, R.string.contract_signing_date);
        setTitleRes(dueDateItem, R.string.contract_end_date);
        setTitleRes(supplierItem, R.string.contract_custom_name);
        setTitleRes(supplierTypeItem, R.string.contract_custom_type);
        setTitleRes(projectItem, R.string.contract_belong_to_project);
        // contractApprovalRecord is the only bound layout row titled here; the others are created
        // in code and added later by bindDefaultFields.
        setTitleRes(contractApprovalRecord, R.string.contract_approval_record_str);
        // setTitleRes has just cleared the editable flag, so the clickable rows are set editable
        // again afterwards.
        supplierItem.setEditable(true);
        projectItem.setEditable(true);
        contractApprovalRecord.setEditable(true);
        // Routes clicks on the approval row to onViewClick.
        bindClick(contractApprovalRecord);

        contractImageView.setAddMode(false);

        // The attachment container's layout replaces whatever contractFileContainer held; the
        // second constructor argument is false, matching the read-only image view above.
        attachmentContainer = new AttachmentContainer(activity, false);
        contractFileContainer.removeAllViews();
        contractFileContainer.addView(attachmentContainer.getLayout());
    }

    private void setTitleRes(final GeneralSingleItemView view, final int stringRes) {
        // Each retitle also clears the editable flag, so callers that want a clickable row must
        // set it again afterwards.
        view.setTvTitle(getString(stringRes));
        view.setEditable(false);
    }

    private void setTitleText(final GeneralSingleItemView view, final String title) {
        // Titles longer than 10 characters are cut to 10 plus "...", e.g. 12 characters become 13;
        // a 10-character title is kept whole. A null title throws.
        view.setTvTitle(title.length() > 10 ? title.substring(0, 10) + "..." : title);
        view.setEditable(false);
    }

    public void onEventMainThread(OnContractEvent event) {
        if (event == null) {
            return;
        }
        // Only events of type 11 are handled; their flag becomes detailType before the new model
        // is bound, so the approval branch sees the new value.
        if (event.type == 11) {
            detailType = event.flag;
            bindContract(event.model);
        }
    }

    public void bindContract(ContractModel model) {
        if (model == null) {
            return;
        }
        this.contractModel = model;
        // The model is stored even when views are not ready, so a later onCreateView or handler
        // can still use it.
        if (nameItem == null) {
            return;
        }

        // Titles depend on whether the contract type is 2. These setTitleRes calls clear
        // supplierItem's editable flag, and it is set again below only when the supplier has a
        // name.
        setTitleRes(supplierItem, model.type == 2 ? R.string.contract_receive_customer : R.string.contract_payment_customer);
        setTitleRes(supplierTypeItem, model.type == 2 ? R.string.contract_receive_customer_type : R.string.contract_payment_customer_type);

        nameItem.setContent(model.name);
        numberItem.setContent(model.number);
        signerItem.setContent(model.signPsnInfo != null ? model.signPsnInfo.fullname : "");
        customSignerItem.setContent(TextUtils.isEmpty(model.customSigner) ? "" : model.customSigner);
        amountItem.setContent(model.amount);
        signDateItem.setContent(DateUtils.formatDate(String.valueOf(model.signDate)));
        dueDateItem.setContent(DateUtils.formatDate(String.valueOf(model.dueDate)));
        supplierItem.setContent(model.supplier != null ? model.supplier.name : "");
        // A missing supplier or supplier type shows a dash placeholder rather than an empty row.
        supplierTypeItem.setContent((model.supplier == null || model.supplier.supplierType == null) ? "——" : model.supplier.supplierType);
        projectItem.setContent(model.projectName);

        contractNote.setText(TextUtils.isEmpty(model.remark) ? getString(R.string.task_no_data) : model.remark);

        if (!TextUtils.isEmpty(model.projectName)) {
            projectItem.setEditable(true);
        }
        if (model.supplier != null && !TextUtils.isEmpty(model.supplier.name)) {
            supplierItem.setEditable(true);
        }

        // Shows the model's status text right away; updateApprovalState may replace it when the
        // process request answers.
        contractApprovalRecord.setContent((this.contractModel).getCurrApprovalStatus());

        contractTermsContainer.setMode(1);
        // Terms are rebuilt from type, amount and spec on each bind; the totals read right after
        // come from this new data.
        contractTermsContainer.setData(model.type, model.amount, model.spec);

        showTermsCompleted(contractTermsContainer.countAmount(), contractTermsContainer.countPercent());

        // newAttachments feed the file list and attachments feed the image grid; each section is
        // hidden when its list is null or empty.
        if (model.newAttachments != null && model.newAttachments.size() > 0) {
            attachmentContainer.setAttachments(model.newAttachments);
            attachmentContainer.refresh();
            fileLayout.setVisibility(View.VISIBLE);
        } else {
            fileLayout.setVisibility(View.GONE);
        }
        if (model.attachments != null && model.attachments.size() > 0) {
            contractImageView.setImageUrls(model.attachments);
            picLayout.setVisibility(View.VISIBLE);
        } else {
            picLayout.setVisibility(View.GONE);
        }

        // Terms and creator sections are shown only when ContractUtils.getContractKind gives 1 for
        // the status.
        contractTermsLayout.setVisibility((ContractUtils.getContractKind(this.contractModel.status)) != 1 ?  View.GONE : View.VISIBLE);
        userLayout.setVisibility(ContractUtils.getContractKind(this.contractModel.status)
                != 1 ? View.GONE : View.VISIBLE);
        // Without principalByIdInfo the creator row stays visible but keeps whatever the previous
        // bind put there.
        if (ContractUtils.getContractKind(this.contractModel.status) == 1 && this.contractModel.principalByIdInfo != null) {
            username.setText(this.contractModel.principalByIdInfo.fullname == null ? "" : this.contractModel.principalByIdInfo.fullname);
            date.setText(DateUtils.formatDateTime(String.valueOf(this.contractModel.createdAt)));
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads contractModel when tapped, so it opens the principal of the most
                    // recently bound model.
                    UserContactDetailActivity.runActivity(activity, String.valueOf(contractModel.principalById));
                }
            });
            // An empty avatar clears the image by passing an empty URI.
            if (!TextUtils.isEmpty(this.contractModel.principalByIdInfo.avatar)) {
                photoView.setImageURI(ImageUtil.buildUrl(this.contractModel.principalByIdInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
            } else {
                photoView.setImageURI("");
            }
        }

        updateApprovalState();
    }

    private void updateApprovalState() {
        // Status 1 or 8 makes the row not clickable at first; a successful process request below
        // makes it clickable again.
        if (contractModel.status == 1 || contractModel.status == 8) {
            contractApprovalRecord.setEditable(false);
        } else {
            contractApprovalRecord.setEditable(true);
        }
        // Only newContract contracts query the process service; others show the status text from
        // the model.
        if (contractModel.newContract) {
            loadApprovalProcess();
        } else {
            contractApprovalRecord.setContent(contractModel.getCurrApprovalStatus());
        }
    }

    private void loadApprovalProcess() {
        // && binds tighter than ||, so this is (detailType == 1 and status 1) or status 8: status
        // 8 always comes here, while status 1 with another detailType ends in the last else.
        if (detailType == 1 && contractModel.status == 1
                || contractModel.status == 8) {
            // The path is the type prefix from getProcessTypePrefix, then the contract type id,
            // then the contract id.
            PelvaraRestClient.getRequest("api/custom_process/get_process/" + getProcessTypePrefix()
                    + contractModel.contractType.getId() + "/" + contractModel.id)
                    .setTag(this)
                    .enqueue(new WbgResponseCallback<WbgResponse<ApprovalProcessModel>>() {
                        @Override
                        public void onSuccess(WbgResponse<ApprovalProcessModel> response) {
                            contractApprovalRecord.setEditable(true);
                            ApprovalProcessModel data = response.data;
                            // A non-empty process list also tells listeners, through
                            // OnContractProcessEvent, whether the contract can be submitted; an
                            // empty or missing list and an error both post an event built with
                            // true.
                            if (data != null && data.getProcesses() != null && !data.getProcesses().isEmpty()) {
                                OnContractProcessEvent event = new OnContractProcessEvent();
                                event.setSubmitAble(data.isSubmitAble());
                                EventBus.getDefault().post(event);
                                SpannableStringBuilder builder = new SpannableStringBuilder();
                                int start = 0;
                                List<ApprovalProcessesModel> processesModels = data.getProcesses();
                                // Builds one chain over every assignee of every process step, in
                                // order, e.g. "A->B->C".
                                for (int i = 0; i < processesModels.size(); i++) {
                                    List<ApprovalPeopleModel> approvalPeopleModels = processesModels.get(i).getAssigneeList();
                                    List<String> invalidMrIds = processesModels.get(i).getPartialEmptyMRIds();
                                    for (int j = 0; j < approvalPeopleModels.size(); j++) {
                                        ApprovalPeopleModel peopleModel = approvalPeopleModels.get(j);
                                        // An assignee counts as having no usable members when its
                                        // id is in that step's partial-empty id list.
                                        appendApprover(builder, start, invalidMrIds.contains(peopleModel.getId()), peopleModel);
                                        builder.append("->");
                                        // start moves past the arrow just appended, so the next
                                        // approver's name span begins after "->", e.g. after "A->"
                                        // start is 3.
                                        start = builder.length();
                                    }
                                }
                                // Strips the "->" appended after the last approver, e.g. "A->B->"
                                // becomes "A->B". Nothing is stripped when no approver was
                                // appended.
                                if (builder.length() >= 2) {
                                    builder.replace(builder.length() - 2, builder.length(), "");
                                }
                                contractApprovalRecord.setContentSpan(builder);
                            } else {
                                contractApprovalRecord.setContent("无审批流");
                                contractApprovalRecord.setEditable(false);
                                EventBus.getDefault().post(new OnContractProcessEvent(true));
                            }
                        }

                        @Override
                        public void onError(String errorCode, String errorMessage) {
                            EventBus.getDefault().post(new OnContractProcessEvent(true));
                            contractApprovalRecord.setContent("无审批流程");
                            contractApprovalRecord.setEditable(false);
                        }
                    });
        } else if (contractModel.status != 1) {
            // This request uses only the contract id and returns the current approvers plus an
            // id-to-list map used for the member check.
            PelvaraRestClient.getRequest("api/custom_process/get_process/" + contractModel.id)
                    .setTag(this)
                    .enqueue(new WbgResponseCallback<WbgResponse<ApprovalModel>>() {
                        @Override
                        public void onSuccess(WbgResponse<ApprovalModel> response) {
                            contractApprovalRecord.setEditable(true);
                            approvalModel = response.data;
                            // Only the first approver is shown; with none, or a null body, the row
                            // falls back to the status text.
                            List<ApprovalPeopleModel> approvers = approvalModel != null ? approvalModel.getApprover() : null;
                            if (approvers != null && !approvers.isEmpty()) {
                                ApprovalPeopleModel processesApprover = approvers.get(0);
                                if (contractModel.status == 2 || contractModel.status == 8) {
                                    SpannableStringBuilder builder = new SpannableStringBuilder();
                                    List<String> invalidMrIds = approvalModel.getMrMap().get(processesApprover.getId());
                                    // Unlike the chain above, here an approver counts as invalid
                                    // when its map entry is null or empty.
                                    boolean invalid = invalidMrIds == null || invalidMrIds.isEmpty() ? true : false;
                                    appendApprover(builder, 0, invalid, processesApprover);
                                    contractApprovalRecord.setContentSpan(builder);
                                } else {
                                    contractApprovalRecord.setContent(contractModel.getStatusText());
                                }
                            } else {
                                contractApprovalRecord.setContent(contractModel.getStatusText());
                            }
                        }

                        @Override
                        public void onError(String errorCode, String errorMessage) {
                            contractApprovalRecord.setContent(contractModel.getStatusText());
                            contractApprovalRecord.setEditable(false);
                            Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            // Reached only for status 1 when detailType is not 1.
            contractApprovalRecord.setContent(contractModel.getStatusText());
        }
    }

    /**
     * @param start    最后一个->符号的位置
     * @param invalid  执行本次添加角色本次操作是否无可用成员，true：无可用成员
     */
    private void appendApprover(SpannableStringBuilder builder, int start, boolean invalid, ApprovalPeopleModel approver) {
        // types 15 and 6 are roles rather than single users
        if (15 == approver.getType() || 6 == approver.getType()) {
            // The role name span runs from start (just after the previous arrow, or 0) to the end
            // of the name, so only this name is colored.
            builder.append(approver.getAssigneeInfo().fullname);
            int middle = builder.length();
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_20D152)),
                    start, middle, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The red span starts at the end of the name; a deleted role outranks the no-members
            // flag. With no suffix, front equals end and the red span covers nothing.
            int front = builder.length();
            if (approver.getAssigneeInfo().isDeleted()) {
                builder.append("(角色已删除)");
            } else if (invalid) {
                builder.append("(无可用成员)");
            }
            int end = builder.length();
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.approval_status_red)),
                    front, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // User approvers keep the default name color; only the first matching state suffix
            // (blocked, deleted, not activated, left) is appended and colored red.
            UserMeta meta = approver.getAssigneeInfo();
            builder.append(meta.fullname);
            int front = builder.length();
            if (meta.isBlocked()) {
                builder.append("(已停用)");
            } else if (meta.isDeleted()) {
                builder.append("(已删除)");
            } else if (meta.isUnActivated()) {
                builder.append("(未激活)");
            } else if (meta.isLeave()) {
                builder.append("(已离职)");
            }
            int end = builder.length();
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.approval_status_red)),
                    front, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private String getProcessTypePrefix() {
        // The prefix is chosen by contract type and status, e.g. type 2 with status 8 gives
        // "620/", type 1 with status 3 gives "615/".
        if (contractModel.type == 2) {
            return contractModel.status == 8 ? "620/" : "610/";
        } else {
            return contractModel.status == 8 ? "621/" : "615/";
        }
    }

    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.contract_approval_record:
                // For newContract contracts nothing opens when detailType is 1; otherwise the
                // approval model and a flag are stashed under fixed keys just before the history
                // screen starts.
                if (contractModel.newContract) {
                    if (detailType != 1) {
                        App.stashObject("CONTRACT_APPROVAL_RECORD_DATA", approvalModel);
                        App.stashObject("CONTRACT_STATUS", true);
                        GeneralFragmentActivity.startAction(activity, ContractHighApprHistFragment.class, getString(R.string.contract_approval_record_str));
                    }
                } else {
                    // Contracts without newContract pass their stored reviews list to the simpler
                    // history screen.
                    App.stashObject("CONTRACT_APPROVAL_RECORD_DATA", contractModel.reviews);
                    GeneralFragmentActivity.startAction(activity, ContractApprHistFragment.class, getString(R.string.contract_approval_record_str));
                }
                break;
        }
    }

    private void showTermsCompleted(double amount, double per) {
        try {
            // The line is hidden when no terms amount has been entered, but its text is still
            // built.
            terms_diget_completed.setVisibility(amount > 0 ? View.VISIBLE : View.GONE);
            String perStr = ContractUtils.formatAmount(per) + "%";
            String amountStr = ContractUtils.formatAmount(amount);
            // The percentage span covers the last perStr.length() characters of the formatted
            // string, so it lands on the percentage only when the template places that value at
            // the end.
            int length = perStr.length();
            String string = getString(R.string.contract_terms_input_completed, amountStr, perStr);
            SpannableStringBuilder spanText = new SpannableStringBuilder(string);
            // indexOf finds the first occurrence of the amount text; if it is missing, i is -1 and
            // setSpan throws, which the catch below absorbs, leaving the previous text.
            int i = string.indexOf(amountStr);
            spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.project_green)), i, i + amountStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.project_green)), string.length() - length, string.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            terms_diget_completed.setText(spanText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public boolean isScrolledToTop() {
        // Returns false before the view is bound, so callers only treat the page as at the top
        // once the scroll view exists.
        if (nestedScroll == null) return false;
        return nestedScroll.getScrollY() <= 0;
    }
}
