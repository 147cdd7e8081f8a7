/*
 * Shows what changed between two versions of a contract, one row per changed field, with the new
 * value beside the old value struck through. The caller passes an ApprovalHistoryDiffModel and the
 * contract owner through the launching Intent. onCreate reads the diff and calls bindContractDiff
 * once. That method fills the fixed rows through bindDiffRow and builds rows for the custom fields
 * by matching their ids. It then calls bindFileChanges to list files as added or deleted, and
 * passes the term differences to ContractTermsView. Rows whose values match are hidden, so only
 * real changes stay on screen.
 */
package com.pelvara.app.oa.projects.contract;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.utils.OpenFiles;
import com.pelvara.app.oa.projects.contract.model.ApprovalHistoryDiffModel;
import com.pelvara.app.oa.projects.contract.model.ContractFieldModel;
import com.pelvara.app.oa.projects.contract.model.ContractModel;
import com.pelvara.app.oa.projects.contract.model.ContractSpec;
import com.pelvara.app.oa.projects.contract.model.ContractSpecDiffModel;
import com.pelvara.app.oa.projects.contract.utils.ContractUtils;
import com.pelvara.app.oa.projects.contract.view.ContractTermsView;
import com.pelvara.design.link.TouchableMovementMethod;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.PreviewParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every view below is bound by ButterKnife in onCreate, so none of them may be touched before
 * ButterKnife.bind runs. Each fixed field has a layout row plus a new and an old TextView.
 */
public class ContractHistoryDetailActivity extends ContractBaseActivity {

    @BindView(R.id.tv_name_new)
    TextView tvNameNew;
    @BindView(R.id.tv_name_old)
    TextView tvNameOld;
    @BindView(R.id.tv_customer_name_new)
    TextView tvCustomerNameNew;
    @BindView(R.id.tv_customer_name_old)
    TextView tvCustomerNameOld;
    @BindView(R.id.tv_customer_type_new)
    TextView tvCustomerTypeNew;
    @BindView(R.id.tv_customer_type_old)
    TextView tvCustomerTypeOld;
    @BindView(R.id.tv_sign_date_new)
    TextView tvSignDateNew;
    @BindView(R.id.tv_sign_date_old)
    TextView tvSignDateOld;
    @BindView(R.id.tv_due_date_new)
    TextView tvDueDateNew;
    @BindView(R.id.tv_due_date_old)
    TextView tvDueDateOld;
    @BindView(R.id.tv_amount_new)
    TextView tvAmountNew;
    @BindView(R.id.tv_amount_old)
    TextView tvAmountOld;
    @BindView(R.id.tv_signer_our_new)
    TextView tvSignerOurNew;
    @BindView(R.id.tv_signer_our_old)
    TextView tvSignerOurOld;
    @BindView(R.id.tv_signer_customer_new)
    TextView tvSignerCustomerNew;
    @BindView(R.id.tv_signer_customer_old)
    TextView tvSignerCustomerOld;
    @BindView(R.id.tv_note_new)
    TextView tvNoteNew;
    @BindView(R.id.tv_note_old)
    TextView tvNoteOld;
    @BindView(R.id.contract_terms_container)
    ContractTermsView contractTermsContainer;
    @BindView(R.id.tv_project_new)
    TextView tvProjectNew;
    @BindView(R.id.tv_project_old)
    TextView tvProjectOld;
    @BindView(R.id.layout_name)
    LinearLayout layoutName;
    @BindView(R.id.layout_customer_name)
    LinearLayout layoutCustomerName;
    @BindView(R.id.layout_customer_type)
    LinearLayout layoutCustomerType;
    @BindView(R.id.layout_sign_date)
    LinearLayout layoutSignDate;
    @BindView(R.id.layout_due_date)
    LinearLayout layoutDueDate;
    @BindView(R.id.layout_amount)
    LinearLayout layoutAmount;
    @BindView(R.id.layout_signer_our)
    LinearLayout layoutSignerOur;
    @BindView(R.id.layout_signer_customer)
    LinearLayout layoutSignerCustomer;
    @BindView(R.id.layout_note)
    LinearLayout layoutNote;
    @BindView(R.id.layout_terms)
    LinearLayout layoutTerms;
    @BindView(R.id.layout_project)
    LinearLayout layoutProject;
    @BindView(R.id.tv_files)
    TextView tvFiles;
    @BindView(R.id.layout_files)
    LinearLayout layoutFiles;
    /**
     * Container that receives one inflated row for each changed or removed custom field. Rows are
     * only ever appended to it, never removed.
     */
    @BindView(R.id.llCustomerLayout)
    LinearLayout llCustomerLayout;

    //多个id
    private List<String> customFieldIds;
    /**
     * Filled in bindContractDiff. customFieldIds keeps the order of the new contract's custom
     * fields, and each map is keyed by the bean's getId(). Entries of oldCustomFields are removed
     * as they get matched, so after the first loop it holds only the fields that the new version
     * no longer has.
     */
    private Map<String, ContractFieldModel.CustomFieldsBean> newCustomFields;
    private Map<String, ContractFieldModel.CustomFieldsBean> oldCustomFields;
    /**
     * Read once from the "historyDiff" extra. When it is null, no binding method runs.
     */
    private ApprovalHistoryDiffModel diffModel;


    /**
     * The extras are stored under "historyDiff" and "owner" and read back with
     * getSerializableExtra in onCreate and bindFileChanges. Both objects must therefore survive
     * Serializable round-tripping through the Intent.
     */
    public static void start(Context context, ApprovalHistoryDiffModel diffModel, UserMeta contractOwner) {
        Intent intent = new Intent(context, ContractHistoryDetailActivity.class);
        intent.putExtra("historyDiff", diffModel);
        intent.putExtra("owner", contractOwner);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView has to run before ButterKnife.bind, or the @BindView fields would find no
        // views to bind.
        setContentView(R.layout.contract_history_activity);
        initToolbar();
        setTitle("合同修改记录");
        ButterKnife.bind(this);
        diffModel = (ApprovalHistoryDiffModel) getIntent().getSerializableExtra("historyDiff");
        // A missing diff only shows a toast and returns. The screen stays on the unfilled layout
        // instead of closing.
        if (diffModel == null) {
            showToast("数据丢失，请重新进入");
            return;
        }
        bindContractDiff();
    }

    private void bindContractDiff() {
        // Every per-field comparison needs both contract versions. If either one is missing, all
        // fixed rows are hidden instead. The file and term sections below still run in both cases.
        if (diffModel.newContract != null && diffModel.oldContract != null) {
            bindDiffRow(layoutName, tvNameNew, tvNameOld, diffModel.newContract.name, diffModel.oldContract.name);

            // If both suppliers are null, both customer rows are hidden. If only one side is null,
            // "" stands in for that side, so the row shows an empty value against the other side's
            // value, unless that value is also "".
            if (diffModel.newContract.supplier == null && diffModel.oldContract.supplier == null) {
                layoutCustomerName.setVisibility(View.GONE);
                layoutCustomerType.setVisibility(View.GONE);
            } else if (diffModel.newContract.supplier == null) {
                bindDiffRow(layoutCustomerName, tvCustomerNameNew, tvCustomerNameOld,
                        "", diffModel.oldContract.supplier.name);
                bindDiffRow(layoutCustomerType, tvCustomerTypeNew, tvCustomerTypeOld,
                        "", diffModel.oldContract.supplier.supplierType);
            } else if (diffModel.oldContract.supplier == null) {
                bindDiffRow(layoutCustomerName, tvCustomerNameNew, tvCustomerNameOld,
                        diffModel.newContract.supplier.name, "");
                bindDiffRow(layoutCustomerType, tvCustomerTypeNew, tvCustomerTypeOld,
                        diffModel.newContract.supplier.supplierType, "");
            } else {
                bindDiffRow(layoutCustomerName, tvCustomerNameNew, tvCustomerNameOld,
                        diffModel.newContract.supplier.name,
                        diffModel.oldContract.supplier.name);
                bindDiffRow(layoutCustomerType, tvCustomerTypeNew, tvCustomerTypeOld,
                        diffModel.newContract.supplier.supplierType,
                        diffModel.oldContract.supplier.supplierType);
            }

            // Dates and amounts are compared after formatting. Two raw values that format to the
            // same text count as unchanged, and their row is hidden.
            bindDiffRow(layoutSignDate, tvSignDateNew, tvSignDateOld,
                    ContractUtils.formatDate(diffModel.newContract.signDate),
                    ContractUtils.formatDate(diffModel.oldContract.signDate));
            bindDiffRow(layoutDueDate, tvDueDateNew, tvDueDateOld,
                    ContractUtils.formatDate(diffModel.newContract.dueDate),
                    ContractUtils.formatDate(diffModel.oldContract.dueDate));
            bindDiffRow(layoutAmount, tvAmountNew, tvAmountOld,
                    ContractUtils.formatAmount(com.pelvara.lib.sdk.utils.StringUtils.toDouble(diffModel.newContract.amount)),
                    ContractUtils.formatAmount(com.pelvara.lib.sdk.utils.StringUtils.toDouble(diffModel.oldContract.amount)));

            // The signer is handled like the supplier: hidden when both are null, and "" for the
            // missing side so that adding or removing a signer still shows as a change.
            if (diffModel.newContract.signPsnInfo == null && diffModel.oldContract.signPsnInfo == null) {
                layoutSignerOur.setVisibility(View.GONE);
            } else if (diffModel.newContract.signPsnInfo == null) {
                bindDiffRow(layoutSignerOur, tvSignerOurNew, tvSignerOurOld,
                        "", diffModel.oldContract.signPsnInfo.fullname);
            } else if (diffModel.oldContract.signPsnInfo == null) {
                bindDiffRow(layoutSignerOur, tvSignerOurNew, tvSignerOurOld,
                        diffModel.newContract.signPsnInfo.fullname, "");
            } else {
                bindDiffRow(layoutSignerOur, tvSignerOurNew, tvSignerOurOld,
                        diffModel.newContract.signPsnInfo.fullname,
                        diffModel.oldContract.signPsnInfo.fullname);
            }
            bindDiffRow(layoutSignerCustomer, tvSignerCustomerNew, tvSignerCustomerOld,
                    diffModel.newContract.customSigner, diffModel.oldContract.customSigner);
            bindDiffRow(layoutNote, tvNoteNew, tvNoteOld,
                    diffModel.newContract.remark, diffModel.oldContract.remark);
            bindDiffRow(layoutProject, tvProjectNew, tvProjectOld,
                    diffModel.newContract.projectName, diffModel.oldContract.projectName);

            newCustomFields = new HashMap<>();
            customFieldIds = new ArrayList<>();
            // Each id is recorded in order and mapped to its bean. If an id appears twice, the map
            // keeps the last bean and the id is rendered twice. The second pass finds no old bean,
            // because the first pass already removed it.
            if (diffModel.newContract.customFields != null) {//给新的
                List<ContractFieldModel.CustomFieldsBean> customFields = diffModel.newContract.customFields;
                for (int i = 0; i < diffModel.newContract.customFields.size(); i++) {
                    ContractFieldModel.CustomFieldsBean bean = customFields.get(i);
                    customFieldIds.add(bean.getId());
                    newCustomFields.put(bean.getId(), bean);
                }
            }

            oldCustomFields = new HashMap<>();
            if (diffModel.oldContract.customFields != null) {
                List<ContractFieldModel.CustomFieldsBean> customFields = diffModel.oldContract.customFields;
                for (int i = 0; i < diffModel.oldContract.customFields.size(); i++) {
                    ContractFieldModel.CustomFieldsBean bean = customFields.get(i);
                    oldCustomFields.put(bean.getId(), bean);
                }
            }

            // Walks the new contract's fields in their original order. Each one is matched by id
            // against the old version, and the old entry is removed once it is used.
            for (int i = 0; i < customFieldIds.size(); i++) {
                String key = customFieldIds.get(i);
                ContractFieldModel.CustomFieldsBean newBean = newCustomFields.get(key);
                ContractFieldModel.CustomFieldsBean oldBean = oldCustomFields.get(key);
                // A field with no old counterpart is compared against a freshly built bean, so
                // whatever that bean holds by default is shown as the old value.
                if (oldBean == null) {
                    oldBean = new ContractFieldModel.CustomFieldsBean();
                } else {
                    oldCustomFields.remove(key);
                }
                // Every field inflates its own row, but the row is added to llCustomerLayout only
                // when its values differ. An unchanged field's view is simply dropped.
                View layoutView = LayoutInflater.from(this).inflate(R.layout.contract_history_custom_adapter, null);
                TextView tvCustom = layoutView.findViewById(R.id.tv_custom);
                TextView tvNew = layoutView.findViewById(R.id.tv_new);
                TextView tvOld = layoutView.findViewById(R.id.tv_old);
                tvNew.setVisibility(View.VISIBLE);
                tvOld.setVisibility(View.VISIBLE);
                // The bean type picks which value member is compared: valueStr, valueDou,
                // customDate, valueSingle or valueList. Any other type adds no row.
                switch (newBean.getType()) {
                    case 1:
                        String newString = newBean.valueStr;
                        String oldString = oldBean.valueStr;
                        if (!TextUtils.equals(newString, oldString)) {//如果新的和旧的值不一样才显示
                            tvCustom.setText(newBean.fieldName);
                            tvNew.setText(newString);
                            tvOld.setText(oldString);
                            tvOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            llCustomerLayout.addView(layoutView);
                        }
                        break;
                    case 2:
                        String newDou = newBean.valueDou;
                        String oldDou = oldBean.valueDou;
                        if (!TextUtils.equals(newDou, oldDou)) {//如果新的和旧的值不一样才显示
                            tvCustom.setText(newBean.fieldName);
                            tvNew.setText(newDou);
                            tvOld.setText(oldDou);
                            tvOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            llCustomerLayout.addView(layoutView);
                        }
                        break;
                    case 3:
                        long newTime = newBean.customDate;
                        long oldTime = oldBean.customDate;
                        // Dates are compared as raw longs before formatting. For example, 1000 and
                        // 1001 differ here even if DateUtils.formatDate renders them the same.
                        if (newTime != oldTime) {//如果新的和旧的值不一样才显示
                            tvCustom.setText(newBean.fieldName);
                            tvNew.setText(DateUtils.formatDate(String.valueOf(newTime)));
                            tvOld.setText(DateUtils.formatDate(String.valueOf(oldTime)));
                            tvOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            llCustomerLayout.addView(layoutView);
                        }
                        break;
                    case 4:
                        String newRadio = newBean.valueSingle;
                        String oldRadio = oldBean.valueSingle;
                        if (!TextUtils.equals(newRadio, oldRadio)) {//如果新的和旧的值不一样才显示
                            tvCustom.setText(newBean.fieldName);
                            tvNew.setText(newRadio);
                            tvOld.setText(oldRadio);
                            tvOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            llCustomerLayout.addView(layoutView);
                        }
                        break;
                    case 5:
                        List<String> newList = newBean.valueList;
                        List<String> oldList = oldBean.valueList;
                        // The lists are compared by CollectionUtils.sameElements. When they
                        // differ, each side is shown by joining its items with no separator:
                        // ["a","b"] displays as "ab".
                        if (!CollectionUtils.sameElements(newList, oldList)) {//如果新的和旧的值不一样才显示

                            tvCustom.setText(newBean.fieldName);
                            StringBuilder newBuilder = new StringBuilder();
                            // The null check sits in the loop condition, so a null list gives an
                            // empty StringBuilder and an empty text.
                            for (int p = 0; newList != null && p < newList.size(); p++) {
                                newBuilder.append(newList.get(p));
                            }
                            tvNew.setText(newBuilder);

                            StringBuilder oldBuilder = new StringBuilder();
                            for (int c = 0; oldList != null && c < oldList.size(); c++) {
                                oldBuilder.append(oldList.get(c));
                            }
                            tvOld.setText(oldBuilder);
                            tvOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            llCustomerLayout.addView(layoutView);
                        }

                        break;
                }
            }

            //还剩余的旧的字段
            for (Map.Entry<String, ContractFieldModel.CustomFieldsBean> entry : oldCustomFields.entrySet()) {
                ContractFieldModel.CustomFieldsBean bean = entry.getValue();
                View layoutView = LayoutInflater.from(this).inflate(R.layout.contract_history_custom_adapter, null);
                TextView tvCustom = layoutView.findViewById(R.id.tv_custom);
                TextView tvOld = layoutView.findViewById(R.id.tv_old);
                tvOld.setVisibility(View.VISIBLE);
                //旧的数据如果添加，则直接显示旧的字段，并且加删除线
                switch (bean.getType()) {
                    case 1:
                        String oldString = bean.valueStr;
                        // A removed field is listed only if it held a value: a non-empty string, a
                        // non-zero date, or a non-null list. Removed fields that were empty add no
                        // row.
                        if (!TextUtils.isEmpty(oldString)) {//旧的值不为空才显示
                            tvCustom.setText(bean.fieldName);
                            tvOld.setText(oldString);
                            tvOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            llCustomerLayout.addView(layoutView);
                        }
                        break;
                    case 2:
                        String oldDou = bean.valueDou;
                        if (!TextUtils.isEmpty(oldDou)) {//旧的值不为空才显示
                            tvCustom.setText(bean.fieldName);
                            tvOld.setText(oldDou);
                            tvOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            llCustomerLayout.addView(layoutView);
                        }
                        break;
                    case 3:
                        long oldTime = bean.customDate;
                        if (0L != oldTime) {//旧的值不为空才显示
                            tvCustom.setText(bean.fieldName);
                            tvOld.setText(DateUtils.formatDate(String.valueOf(oldTime)));
                            tvOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            llCustomerLayout.addView(layoutView);
                        }
                        break;
                    case 4:
                        String oldRadio = bean.valueSingle;
                        if (!TextUtils.isEmpty(oldRadio)) {//旧的值不为空才显示
                            tvCustom.setText(bean.fieldName);
                            tvOld.setText(oldRadio);
                            tvOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            llCustomerLayout.addView(layoutView);
                        }
                        break;
                    case 5:
                        List<String> oldList = bean.valueList;
                        // Only null is checked here, so an empty old list still adds a row with a
                        // blank struck-through value.
                        if (null != oldList) {//旧的值不为空才显示
                            tvCustom.setText(bean.fieldName);
                            StringBuilder oldBuilder = new StringBuilder();
                            for (int c = 0; c < oldList.size(); c++) {
                                oldBuilder.append(oldList.get(c));
                            }
                            tvOld.setText(oldBuilder);
                            tvOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            llCustomerLayout.addView(layoutView);
                        }
                        break;
                }
            }
        } else {
            // hideAllDiffRows also hides layoutFiles. bindFileChanges runs right after and can
            // make that section visible again, so the two calls must stay in this order.
            hideAllDiffRows();
        }
        bindFileChanges();
        // Each spec diff turns into one ContractSpec for the terms view: the new spec, or a new
        // empty ContractSpec when the term was deleted. Its origin holds the old spec. This writes
        // origin into the diff's own newSpec object.
        if (CollectionUtils.isNullOrEmptyList(diffModel.specDiffs)) {
            layoutTerms.setVisibility(View.GONE);
        } else {
            ArrayList<ContractSpec> contractSpecs = new ArrayList<>(diffModel.specDiffs.size());
            for (ContractSpecDiffModel spec : diffModel.specDiffs) {
                ContractSpec contractSpec;
                if (spec.newSpec == null) {
                    contractSpec = new ContractSpec();
                } else {
                    contractSpec = spec.newSpec;
                }
                contractSpec.origin = spec.oldSpec;
                contractSpecs.add(contractSpec);
            }
            // setMode and setData both get 2, and an empty string is passed as data. The terms
            // view decides how these values affect what it shows.
            contractTermsContainer.setMode(2);
            contractTermsContainer.setData(2, "", contractSpecs);
        }

    }


    /**
     * Files of the new contract are listed as added and files of the old contract as deleted. No
     * files are matched between the two, so a file kept in both versions appears once in each
     * list.
     */
    private void bindFileChanges() {
        ArrayList<CommonFileModel> fileModels = collectFiles(diffModel.newContract);
        ArrayList<CommonFileModel> oldFileModels = collectFiles(diffModel.oldContract);
        // collectFiles never returns null, so both size() calls below are safe even when a
        // contract is missing. The section is hidden only when both lists are empty.
        if (CollectionUtils.isNullOrEmptyList(fileModels) && CollectionUtils.isNullOrEmptyList(oldFileModels)) {
            layoutFiles.setVisibility(View.GONE);
        } else {
            layoutFiles.setVisibility(View.VISIBLE);
            // The header count is the sum of both lists. For example, 2 new and 1 old file gives
            // "共3条".
            int count = fileModels.size() + oldFileModels.size();
            tvFiles.setText("合同附件（共" + count + "条修改记录）");

            UserMeta contractOwner = (UserMeta) getIntent().getSerializableExtra("owner");
            // A missing owner is replaced with an empty UserMeta, so fullname access below does
            // not hit a null owner.
            if (contractOwner == null) contractOwner = new UserMeta();//可能为null

            LayoutInflater inflater = LayoutInflater.from(this);
            for (CommonFileModel fileModel : fileModels) {
                addFileChangeRow(inflater, true, fileModel, contractOwner);
            }
            for (CommonFileModel oldFileModel : oldFileModels) {
                addFileChangeRow(inflater, false, oldFileModel, contractOwner);
            }
        }
    }

    /**
     * Builds one line, "<owner> 添加了图片 <name>" or "<owner> 删除了附件 <name>", and appends it to
     * layoutFiles. Only added files get a clickable green underlined name that opens a preview.
     * Deleted files get plain text.
     */
    private void addFileChangeRow(LayoutInflater inflater, final boolean isAdd,
                                  final CommonFileModel file, UserMeta contractOwner) {
        // The row is inflated against layoutFiles so it gets that parent's layout params.
        // attachToRoot is false because the row is added explicitly at the end.
        View root = inflater.inflate(R.layout.contract_history_files, layoutFiles, false);
        TextView tvContent = (TextView) root.findViewById(R.id.tv_content);
        boolean isImage = OpenFiles.isImageOrSupportedModel(file);
        // isImage only changes the wording between 图片 and 附件. Both words are two characters, so
        // the offset computed below works for either.
        String desc = contractOwner.fullname + (isAdd ? " 添加" : " 删除") + "了" + (isImage ? "图片 " : "附件 ") + file.name;
        if (isAdd) {
            // Seven characters follow the owner's name before the file name: " 添加" is 3, "了" is 1,
            // and "图片 " or "附件 " is 3. For an owner named "AB" the span starts at 9 and covers
            // only the file name through the end of desc.
            int start = contractOwner.fullname.length() + 7;//文字+添加
            int end = desc.length();
            SpannableStringBuilder text =
                    StringUtils.colorRange(getResources().getColor(R.color.project_green), desc, start, end);
            // The colour and underline are set on the builder and again in updateDrawState.
            // ClickableSpan's default draw state would otherwise repaint the text in the link
            // colour.
            text.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new ClickableSpan() {
                             @Override
                             public void updateDrawState(TextPaint ds) {
                                 super.updateDrawState(ds);
                                 ds.setColor(getResources().getColor(R.color.project_green));
                                 ds.setUnderlineText(true);
                             }

                             @Override
                             public void onClick(View widget) {
                                 // The file is captured from the enclosing call, so each row
                                 // previews its own file.
                                 OpenFiles.previewFile(ContractHistoryDetailActivity.this,
                                         PreviewParam.create().addFile(file));
                             }
                         }
                    , start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A ClickableSpan receives taps only when the TextView has a movement method. The
            // transparent highlight stops the tap from painting a selection background over the
            // link.
            tvContent.setHighlightColor(Color.TRANSPARENT);
            tvContent.setMovementMethod(TouchableMovementMethod.getInstance());
            tvContent.setText(text);
        } else {
            tvContent.setText(desc);
        }

        layoutFiles.addView(root);
    }

    /**
     * Merges files and images into one list through addAllNonNull. A null contract gives an empty
     * list, never null.
     */
    private ArrayList<CommonFileModel> collectFiles(ContractModel contractModel) {
        ArrayList<CommonFileModel> fileModels = new ArrayList<>();
        if (contractModel != null) {
            CollectionUtils.addAllNonNull(fileModels, contractModel.files);
            CollectionUtils.addAllNonNull(fileModels, contractModel.images);
        }
        return fileModels;
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a field missing from both versions hides its
     * row. When the values differ, both texts are set and the old one is struck through.
     * Paint.setFlags replaces the paint's existing flags rather than adding to them.
     */
    private void bindDiffRow(View layoutRoot, TextView tvNew, TextView tvOld,
                             String newValue, String oldValue) {
        if (TextUtils.equals(newValue, oldValue)) {
            layoutRoot.setVisibility(View.GONE);//新旧数据一致时，不显示此行
        } else {
            tvNew.setText(newValue);
            tvOld.setText(oldValue);
            tvOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    /**
     * Used when either contract version is missing. It hides every fixed row and the file section
     * but leaves the custom-field container and the terms section alone.
     */
    private void hideAllDiffRows() {
        layoutName.setVisibility(View.GONE);
        layoutCustomerName.setVisibility(View.GONE);
        layoutCustomerType.setVisibility(View.GONE);
        layoutSignDate.setVisibility(View.GONE);
        layoutDueDate.setVisibility(View.GONE);
        layoutAmount.setVisibility(View.GONE);
        layoutSignerOur.setVisibility(View.GONE);
        layoutSignerCustomer.setVisibility(View.GONE);
        layoutNote.setVisibility(View.GONE);
        layoutProject.setVisibility(View.GONE);
        layoutFiles.setVisibility(View.GONE);
    }

}
