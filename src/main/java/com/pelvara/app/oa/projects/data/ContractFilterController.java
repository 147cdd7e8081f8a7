/*
 * Drives a drop-down popup of contract filter fields: tapping a row opens an editor or picker
 * chosen from the field's type and id, and the result is written back into that CustomFieldsBean
 * as a machine value plus a display desc. Pickers that report through callbacks capture the bean
 * and row position directly. Pickers that report through EventBus events or activity results
 * instead write into selectedField, so it must be set before such a picker opens. Clear resets
 * every bean, and confirm hands the same live list to OnConfirmListener. Contract types are
 * fetched once at construction and fetched again on demand while still missing.
 */
package com.pelvara.app.oa.projects.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.OnSimpleIdNameEvent;
import com.pelvara.app.oa.crm.activity.CrmUpdateActivity;
import com.pelvara.app.oa.crm.activity.SelectTimeActivity;
import com.pelvara.app.oa.crm.event.OnSelectContractDictEvent;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.expense.NumberRangeActivity;
import com.pelvara.app.oa.projects.ApprovalSingleListActivity;
import com.pelvara.app.oa.projects.adapter.ContractFilterAdapter;
import com.pelvara.app.oa.projects.contract.ContractDictsActivity;
import com.pelvara.app.oa.projects.contract.ContractMultSelectSupplierActivity;
import com.pelvara.app.oa.projects.contract.model.ContractTypeModel;
import com.pelvara.app.oa.projects.contract.model.CustomFieldsBean;
import com.pelvara.app.oa.projects.contract.model.OptionsBean;
import com.pelvara.app.oa.projects.contract.model.SupplierCustomer;
import com.pelvara.app.oa.projects.event.OnSelectContractSupplierEvent;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 高级筛选控制器
 */
public class ContractFilterController {
    /**
     * Created in the constructor and never replaced; every public method of the controller
     * delegates to it.
     */
    private ContractFilterWindow filterWindow;
    /**
     * Live list shared with the popup: the adapter, the click handler and every write-back read
     * this reference at call time, so updateFields redirects them all.
     */
    private List<CustomFieldsBean> fields;
    private Context context;
    private OnConfirmListener confirmListener;
    /**
     * Package-private so the inner popup can read it; it stays null until the visible-type request
     * succeeds, and the contract-type picker checks for that.
     */
    List<ContractTypeModel> contractTypes;

    public ContractFilterController(Context context, List<CustomFieldsBean> fields) {
        this.context = context;
        this.fields = fields;
        // Must come after fields is assigned, because the popup's constructor builds its adapter
        // from the outer fields list; swapping the two lines would give the adapter null.
        this.filterWindow = new ContractFilterWindow(context);
        // Registration is what lets the three onEvent methods receive dictionary, supplier and
        // id/name selections posted by the picker screens.
        EventBus.getDefault().register(this);
        // Asynchronous, so contractTypes can still be null when the popup is first shown.
        loadContractTypes();
    }


    public void setOnConfirmListener(OnConfirmListener listener) {
        this.confirmListener = listener;
    }

    /**
     * Forwarded straight to the popup, so the listener fires for confirm, cancel and outside-touch
     * dismissals alike.
     */
    public void setDismissListener(PopupWindow.OnDismissListener listener) {
        this.filterWindow.setOnDismissListener(listener);
    }

    public void showFilter(View relativeView) {
        this.filterWindow.showAsDropDown(relativeView);
    }


    /**
     * The click handler reads fields at tap time, so after this call taps index into the new list;
     * refreshAdapter also re-evaluates whether the clear button is shown.
     */
    public void updateFields(List<CustomFieldsBean> newFields) {
        this.fields = newFields;
        filterWindow.refreshAdapter();
    }

    /**
     * Applies a dictionary selection to whichever field was last stored in selectedField, for
     * example by the contract-type or "type" pickers.
     */
    public void onEvent(OnSelectContractDictEvent event) {
        filterWindow.onDictSelected(event.selectedItems);
    }


    /**
     * The received list is also kept on the field as mData, so reopening the supplier picker
     * preselects it.
     */
    public void onEvent(OnSelectContractSupplierEvent event) {
        filterWindow.applySupplierSelection(event.selectedItems);
    }

    /**
     * A null event is ignored; otherwise the id becomes the stored value and the name the
     * displayed text of selectedField.
     */
    public void onEvent(OnSimpleIdNameEvent event) {
        if (event == null) {
            return;
        }
        String id = event.id;
        String name = event.name;

        filterWindow.setFieldValue(id, name);
    }

    /**
     * Runs only when the owning screen calls it; results that are not RESULT_OK, or carry any
     * request code other than 103, are dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 103:
                    filterWindow.applySingleSelectResult(data);
                    break;
            }
        }
    }

    /**
     * Joins supplier names with "、", using "空" for a blank name; for example names "A", "" and "B"
     * give "A、空、B". Returns "" when ArrayUtils.isNotEmpty reports false.
     */
    private String buildSupplierNames(List<SupplierCustomer> list) {
        if (!ArrayUtils.isNotEmpty(list)) {
            return "";
        }

        StringBuilder builder = new StringBuilder();

        for (SupplierCustomer obj : list) {
            builder.append(TextUtils.isEmpty(obj.name) ? "空" : obj.name);
            builder.append('、');
        }

        // Each loop pass appends a separator, so the last character is always a trailing "、" that
        // must be removed.
        if (builder.length() > 1 && builder.charAt(builder.length() - 1) == '、') {
            builder.deleteCharAt(builder.length() - 1);
        }

        return builder.toString();
    }

    /**
     * Same pattern as buildSupplierNames but with comma-joined ids, for example ids 7 and 9 give
     * "7,9"; the two strings stay in the same order, so names and ids line up.
     */
    private String buildSupplierIds(List<SupplierCustomer> list) {
        if (!ArrayUtils.isNotEmpty(list)) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        for (SupplierCustomer obj : list) {
            builder.append(obj.id);
            builder.append(',');
        }

        if (builder.length() > 1 && builder.charAt(builder.length() - 1) == ',') {
            builder.deleteCharAt(builder.length() - 1);
        }

        return builder.toString();
    }

    /**
     * Resets each bean through its own clear(); an empty list is a no-op.
     */
    public static void clearFields(List<CustomFieldsBean> fieldsBeans) {
        if (ArrayUtils.isNotEmpty(fieldsBeans)) {
            for (CustomFieldsBean item : fieldsBeans) {
                item.clear();
            }
        }
    }

    /**
     * Returns false at the first field whose isEmpty() is false, and true for an empty list, so
     * the clear button hides when nothing is set.
     */
    public static boolean areAllFieldsEmpty(List<CustomFieldsBean> fieldsBeans) {
        if (ArrayUtils.isNotEmpty(fieldsBeans)) {
            for (CustomFieldsBean field : fieldsBeans) {
                if (!field.isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Tagged with this controller; on success the list replaces contractTypes, and until then it
     * stays null.
     */
    private void loadContractTypes() {
        PelvaraRestClient.getRequest("/api/project/contract/type/query/visible/list")
                .setTag(this)
                .enqueue(new WbgResponseCallback<WbgResponse<List<ContractTypeModel>>>() {
                    @Override
                    public void onSuccess(WbgResponse<List<ContractTypeModel>> response) {
                        contractTypes = response.data;
                    }
                });
    }


    /**
     * Receives the same field list the popup edits, not a copy, with all values already written
     * in.
     */
    public interface OnConfirmListener {
        void onConfirm(List<CustomFieldsBean> fields);
    }


    /**
     * Full-width popup holding the filter list; all picker results end in a write to a
     * CustomFieldsBean, a row refresh and a clear-button update.
     */
    private class ContractFilterWindow extends PopupWindow {
        private View contentView;
        private TextView clearButton;
        private TextView cancelButton;
        private Button confirmButton;
        private RecyclerView recyclerView;
        private ContractFilterAdapter adapter;
        /**
         * Target of pickers whose results arrive later through events or activity results; it
         * holds only the most recent such field, so the write-backs that use it update only that
         * field.
         */
        private CustomFieldsBean selectedField;

        public ContractFilterWindow(Context context) {
            super(context);

            setFocusable(true);
            // Transparent background; PopupWindow needs a background for outside touches to
            // dismiss it.
            setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
            setAnimationStyle(R.style.PopupFromTop);

            contentView = LayoutInflater.from(context).inflate(R.layout.popup_crm_filter, null);
            clearButton = (TextView) contentView.findViewById(R.id.btn_clear);
            cancelButton = (TextView) contentView.findViewById(R.id.btn_cancel);
            confirmButton = (Button) contentView.findViewById(R.id.btn_confirm);

            recyclerView = (RecyclerView) contentView.findViewById(R.id.rv_filter_list);

            confirmButton.setBackground(context.getResources().getDrawable(R.drawable.bg_btn_contract_window_search_convert));

            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            adapter = new ContractFilterAdapter(context, fields);
            recyclerView.setAdapter(adapter);

            setContentView(contentView);

            setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

            // Measures the list up front so its natural height is known before showing; if it
            // exceeds 380dp the list is capped there and scrolls, for example 500dp of rows
            // becomes 380dp.
            Utils.measureView(recyclerView);
            ViewGroup.LayoutParams lp = recyclerView.getLayoutParams();
            if (Utils.pxToDp(recyclerView.getMeasuredHeight()) > 380) {
                lp.height = Utils.dpToPx(380f);
                recyclerView.setLayoutParams(lp);
            }

            adapter.setItemClickListener(new RecyclerViewOnItemClickListener() {
                @Override
                public void onItemClick(final View view, int position) {
                    // Looks up by position in the current fields list, which must match the
                    // adapter's items for the right bean to be edited.
                    final CustomFieldsBean fieldsBean = fields.get(position);
                    // Dispatch is by the bean's type string, then by field id or numeric field
                    // type; combinations not listed here do nothing on tap.
                    switch (fieldsBean.getType()) {
                        case "SYSTEM":
                            if (TextUtils.equals("number", fieldsBean.getFieldId()) || TextUtils.equals("name", fieldsBean.getFieldId())
                                    || TextUtils.equals("customSigner", fieldsBean.getFieldId())) {
                                openTextEditor(fieldsBean, position);
                            } else if (TextUtils.equals("signPsn", fieldsBean.getFieldId())) {
                                openContactPicker(fieldsBean, position);
                            } else if (TextUtils.equals("supplierId", fieldsBean.getFieldId())) {
                                // Supplier and project selections report back outside this class,
                                // so the target field is stored first.
                                selectedField = fieldsBean;
                                // Needs context to be a BaseActivity, and passes the stored
                                // supplier list so it is preselected.
                                ContractMultSelectSupplierActivity.runActivity((BaseActivity) context, fieldsBean.mData);
                            } else if (TextUtils.equals("projectId", fieldsBean.getFieldId())) {
                                // Passes the current value as the preselection; the result reaches
                                // the field through setFieldValue or applySingleSelectResult.
                                selectedField = fieldsBean;
                                ApprovalSingleListActivity.runActivity(context, "projectSelect", fieldsBean.value, "");
                            } else if (TextUtils.equals("signDate", fieldsBean.getFieldId()) || TextUtils.equals("dueDate", fieldsBean.getFieldId())) {
                                openTimeRange(fieldsBean, position);
                            } else if (TextUtils.equals("amount", fieldsBean.getFieldId())) {
                                openNumberRange(fieldsBean, position);
                            } else if (TextUtils.equals("contractType", fieldsBean.getFieldId())) {
                                openContractTypePicker(fieldsBean);
                            }
                            break;
                        // Custom fields are routed by numeric field type: 1 text, 2 number range,
                        // 3 time range, and 4 or 5 the option picker; other values are ignored.
                        case "CUSTOM":
                            switch (fieldsBean.getFieldType()) {
                                case 1:
                                    openTextEditor(fieldsBean, position);
                                    break;
                                case 2:
                                    openNumberRange(fieldsBean, position);
                                    break;
                                case 3:
                                    openTimeRange(fieldsBean, position);
                                    break;
                                case 4:
                                case 5:
                                    openApprovalStatePicker(fieldsBean);
                                    break;
                            }
                            break;
                        // These fields share the same editors as system fields, and contractType
                        // appears in both groups with the same picker.
                        case "NO_SAVE_FIELD":
                            if (TextUtils.equals("paymentAmount", fieldsBean.getFieldId()) || TextUtils.equals("finishInvoiceAmount", fieldsBean.getFieldId())
                                    || TextUtils.equals("noPaymentAmount", fieldsBean.getFieldId()) || TextUtils.equals("invoiceAmount", fieldsBean.getFieldId())) {
                                openNumberRange(fieldsBean, position);
                            } else if (TextUtils.equals("projectName", fieldsBean.getFieldId())) {
                                openTextEditor(fieldsBean, position);
                            } else if (TextUtils.equals("approvalState", fieldsBean.getFieldId())) {
                                openApprovalStatePicker(fieldsBean);
                            } else if (TextUtils.equals("type", fieldsBean.getFieldId())) {
                                openContractDictPicker(fieldsBean);
                            } else if (TextUtils.equals("contractType", fieldsBean.getFieldId())) {
                                openContractTypePicker(fieldsBean);
                            } else if (TextUtils.equals("principal", fieldsBean.getFieldId())) {
                                openPrincipalPicker(fieldsBean, position);
                            }
                            break;
                    }
                }
            });

            // Resets every bean and redraws the whole list; the button hides itself, since nothing
            // is left to clear.
            clearButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    clearFields(fields);
                    adapter.notifyDataSetChanged();
                    clearButton.setVisibility(View.GONE);
                }
            });

            // Passes the live list to the listener before dismissing.
            confirmButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (confirmListener != null) {
                        confirmListener.onConfirm(fields);
                    }

                    dismiss();
                }
            });

            // Only dismisses: edits are written into the beans as soon as each picker returns, so
            // cancelling does not undo them.
            cancelButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    dismiss();
                }
            });
        }

        /**
         * Converts the stored comma-joined ids into the contact book's preselection, and the
         * callback writes back ids joined by "," and names joined by "、".
         */
        private void openContactPicker(final CustomFieldsBean fieldsBean, final int position) {
            ArrayList<Long> uids = Contact.toIds(fieldsBean.value);
            ContactBookParam param = ContactBookParam.buildMultiUserSelectParam(fieldsBean.getName(), new ContactBookParam.ISelect() {
                @Override
                public boolean onSelect(List<Long> idList, int max_size) {
                    ArrayList<Contact> selectedContacts = ContactDoc.getInstance().getContactsByIds(idList);

                    // Value becomes the machine string, for example ids 12 and 34 give "12,34",
                    // while desc holds the contact names for display.
                    fieldsBean.value = StringUtils.joinLongs(idList, ",");
                    fieldsBean.desc = Contact.buildContactsString(selectedContacts, "、");
                    adapter.notifyItemChanged(position);
                    updateClearVisibility();

                    return true;
                }
            });
            param.selectedIds = uids;
            ContactBookActivity.runActivity(context, param);
        }

        /**
         * Same write-back as openContactPicker, but with a fixed title and the preselected ids
         * passed into the param builder.
         */
        private void openPrincipalPicker(final CustomFieldsBean fieldsBean, final int position) {
            ContactBookParam.ISelect selectCallback = new ContactBookParam.ISelect() {
                @Override
                public boolean onSelect(List<Long> idList, int max_size) {
                    ArrayList<Contact> selectedContacts = ContactDoc.getInstance().getContactsByIds(idList);

                    fieldsBean.value = StringUtils.joinLongs(idList, ",");
                    fieldsBean.desc = Contact.buildContactsString(selectedContacts, "、");
                    adapter.notifyItemChanged(position);
                    updateClearVisibility();

                    return true;
                }
            };
            ContactBookParam param = ContactBookParam.buildMultiUserSelectParam("选择负责人", Contact.toIds(fieldsBean.value), selectCallback);

            ContactBookActivity.runActivity(context, param);
        }

        /**
         * Stored values use three states: null means no filter, "" means filter for an empty value
         * (shown "<空>"), and otherwise "min,max".
         */
        private void openNumberRange(final CustomFieldsBean fieldsBean, final int position) {

            String min = null;
            String max = null;
            // The empty-filter state opens the editor with both bounds blank; a null value leaves
            // min and max null.
            if (TextUtils.equals("", fieldsBean.value)) {
                min = "";
                max = "";
            } else if (fieldsBean.value != null) {
                // split without a limit drops a trailing empty part, so "10," gives ["10"] and max
                // falls back to ""; ",20" gives ["", "20"], so min is "".
                String[] items = fieldsBean.value.split(",");
                min = items[0];

                if (items.length > 1) {
                    max = items[1];
                } else {
                    max = "";
                }
            }

            NumberRangeActivity.start(context, fieldsBean.getName(), min, max, true, new NumberRangeActivity.NumberRangeCallback() {
                @Override
                public void onRangeSelected(String min, String max, boolean isNull) {
                    // isNull selects the empty-value filter; it takes precedence over any bounds
                    // returned.
                    if (isNull) {
                        fieldsBean.value = "";
                        fieldsBean.desc = "<空>";
                    } else {
                        // Both bounds blank clears the filter to null; otherwise one bound may be
                        // empty, for example min "5" and max "" store "5," and show "5 - ".
                        if (TextUtils.isEmpty(min) && TextUtils.isEmpty(max)) {
                            fieldsBean.value = null;
                            fieldsBean.desc = "";
                        } else {
                            fieldsBean.value = min + "," + max;
                            fieldsBean.desc = min + " - " + max;
                        }
                    }

                    adapter.notifyItemChanged(position);
                    updateClearVisibility();
                }

                @Override
                public void onNumberRange(double min, double max) {

                }
            });
        }

        /**
         * Follows the same null / "" / content convention as the number range, with the current
         * value passed in as the starting text.
         */
        private void openTextEditor(final CustomFieldsBean fieldsBean, final int position) {

            Intent updateIntent = CrmUpdateActivity.getIntent(context, fieldsBean.getName(), 200, false, fieldsBean.value, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, true, new CrmUpdateActivity.OnUpdateNullCallback() {
                @Override
                public void onNullableUpdate(String content, boolean isNull) {
                    // isNull means filter on an empty value, stored as "" and shown as "<空>";
                    // blank text instead removes the filter (value null).
                    if (isNull) {
                        fieldsBean.desc = "<空>";
                        fieldsBean.value = "";
                    } else {
                        if (TextUtils.isEmpty(content)) {
                            fieldsBean.desc = "";
                            fieldsBean.value = null;
                        } else {
                            fieldsBean.desc = content;
                            fieldsBean.value = content;
                        }
                    }

                    adapter.notifyItemChanged(position);
                    updateClearVisibility();
                }
            });

            context.startActivity(updateIntent);

        }

        /**
         * Result delivery goes through selectedField (see onDictSelected), so it is set before
         * launching.
         */
        private void openContractDictPicker(CustomFieldsBean fieldsBean) {

            selectedField = fieldsBean;

            // For the contract "type" field the options are rebuilt on every open: 0 全部, 1 付款合同, 2
            // 收款合同.
            if (TextUtils.equals("type", fieldsBean.getFieldId())) {

                List<OptionsBean> optionsBeans = new ArrayList<>();
                optionsBeans.add(new OptionsBean(0, "全部"));
                optionsBeans.add(new OptionsBean(1, "付款合同"));
                optionsBeans.add(new OptionsBean(2, "收款合同"));
                fieldsBean.setOptions(optionsBeans);
            }

            // The casts require selectedItems and the options list to be ArrayList instances, and
            // context to be an Activity.
            Intent intent = ContractDictsActivity.getIntent(context, (ArrayList<OptionsBean>) fieldsBean.selectedItems, (ArrayList<OptionsBean>) fieldsBean.getOptions(), true, fieldsBean.getName(), false, 4135);

            ((Activity) context).startActivity(intent);
        }

        /**
         * Unlike the dictionary picker, this one reports through an OnUpdateCallback that writes
         * into selectedField.
         */
        private void openApprovalStatePicker(CustomFieldsBean fieldsBean) {

            if (TextUtils.equals("approvalState", fieldsBean.getFieldId())) {
                List<OptionsBean> optionsBeans = new ArrayList<>();
                optionsBeans.add(new OptionsBean(1, "未提交"));
                optionsBeans.add(new OptionsBean(2, "审批中"));
                optionsBeans.add(new OptionsBean(3, "已通过"));
                optionsBeans.add(new OptionsBean(4, "已完成"));
                optionsBeans.add(new OptionsBean(5, "已驳回"));
                optionsBeans.add(new OptionsBean(6, "已作废"));

                fieldsBean.setOptions(optionsBeans);
            }

            // The approval-state field disables the delete option; custom option fields (types 4
            // and 5) allow it.
            boolean canDelete = !TextUtils.equals("approvalState", fieldsBean.getFieldId());

            selectedField = fieldsBean;
            Intent intent = ContractDictsActivity.getIntent(context, selectedField, false, false, 4135, canDelete, new ContractDictsActivity.OnUpdateCallback() {
                @Override
                public void onUpdate(CustomFieldsBean field) {
                    // deleteField of 1 shows "历史删改" instead of the option names, but value is
                    // still built from the selected option ids.
                    selectedField.desc = field.deleteField == 1 ? "历史删改" : joinOptionNames(field.selectedItems);
                    selectedField.value = joinOptionIds(field.selectedItems);
                    selectedField.deleteField = field.deleteField;
                    selectedField.selectedItems.clear();
                    selectedField.selectedItems.addAll(field.selectedItems);

                    // The row is found again by indexOf, because the callback does not carry a
                    // position; if the list has been replaced, no row is redrawn.
                    int pos = fields.indexOf(selectedField);
                    if (pos != -1) {
                        adapter.notifyItemChanged(pos);
                    }

                    updateClearVisibility();
                }
            });

            ((Activity) context).startActivity(intent);
        }

        /**
         * While types are still missing, a tap only starts another load and returns, so the picker
         * opens on a later tap once the request succeeds.
         */
        private void openContractTypePicker(CustomFieldsBean fieldsBean) {
            if (contractTypes == null) {
                loadContractTypes();
                return;
            }
            selectedField = fieldsBean;

            if (TextUtils.equals("contractType", fieldsBean.getFieldId())) {

                List<OptionsBean> types = new ArrayList<>();

                // Option ids are list positions, not ids from the models; with types [A, B, C],
                // picking B and C stores value "1,2" via onDictSelected, and the model rides along
                // on each option.
                for (int i = 0; i < contractTypes.size(); i++) {
                    ContractTypeModel model = contractTypes.get(i);
                    types.add(new OptionsBean(i, model.getName(), model));
                }

                fieldsBean.setOptions(types);
            }

            Intent intent = ContractDictsActivity.getIntent(context, (ArrayList<OptionsBean>) fieldsBean.selectedItems, (ArrayList<OptionsBean>) fieldsBean.getOptions(), true, fieldsBean.getName(), false, 4135);

            ((Activity) context).startActivity(intent);
        }

        /**
         * Time ranges are stored as "start,end" in milliseconds, and either side may be empty; ""
         * alone marks the empty-value filter, which is also passed to the picker as its null
         * state.
         */
        private void openTimeRange(final CustomFieldsBean fieldsBean, final int position) {
            long startTime = parseStartMillis(fieldsBean.value);
            long endTime = parseEndMillis(fieldsBean.value);

            // The last argument tells the picker whether the empty-value filter is currently
            // active.
            Intent intent = SelectTimeActivity.getIntent(context, fieldsBean.getName(), startTime, endTime, true, TextUtils.equals("", fieldsBean.value), new SelectTimeActivity.OnTimeNullSelectedCallback() {
                @Override
                public void onTimeNullSelected(long startTime, long endTime, boolean isNull) {
                    fieldsBean.desc = formatTimeRange(startTime, endTime, isNull);
                    if (isNull) {
                        fieldsBean.value = "";
                    } else {
                        // A bound of 0 means unset: start 1000 with end 0 stores "1000,", start 0
                        // with end 2000 stores ",2000", and both 0 removes the filter.
                        if (startTime == 0 && endTime == 0) {
                            fieldsBean.value = null;
                        } else {
                            if (startTime == 0) {
                                fieldsBean.value = "," + endTime;
                            } else if (endTime == 0) {
                                fieldsBean.value = startTime + ",";
                            } else {
                                fieldsBean.value = startTime + "," + endTime;
                            }
                        }
                    }

                    adapter.notifyItemChanged(position);

                    updateClearVisibility();
                }
            });
            context.startActivity(intent);
        }

        /**
         * Index 0 of the stored range; 0 means no start bound.
         */
        private long parseStartMillis(String timeString) {
            return parseTimePart(timeString, 0);
        }

        private long parseEndMillis(String timeString) {
            return parseTimePart(timeString, 1);
        }

        /**
         * Returns 0 for null or empty input, for anything that does not split into exactly two
         * parts, or for an empty part.
         */
        private long parseTimePart(String timeString, int index) {
            if (!TextUtils.isEmpty(timeString)) {
                // The limit of -1 keeps trailing empty strings, so "1000," splits into ["1000",
                // ""]; without it the length check would fail and the start would be lost.
                String[] items = timeString.split(",", -1);
                if (items.length == 2 && index < 2) {
                    String itemFiter = items[index];

                    if (!TextUtils.equals(itemFiter, "")) {
                        return StringUtils.toLong(itemFiter);
                    }
                }
            }

            return 0;
        }

        /**
         * Called after every write-back, so the clear button tracks whether any field holds a
         * value.
         */
        private void updateClearVisibility() {
            if (areAllFieldsEmpty(fields)) {
                clearButton.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Replaces the selected options in place, then rebuilds desc and value from them; with no
         * stored field the selection is ignored.
         */
        private void onDictSelected(List<OptionsBean> selectedItems) {
            if (selectedField != null) {
                selectedField.selectedItems.clear();
                selectedField.selectedItems.addAll(selectedItems);
                selectedField.desc = joinOptionNames(selectedItems);
                selectedField.value = joinOptionIds(selectedItems);

                // Position is recomputed because dictionary results carry no row index.
                int pos = fields.indexOf(selectedField);
                if (pos != -1) {
                    adapter.notifyItemChanged(pos);
                }

                updateClearVisibility();
            }
        }

        /**
         * Names joined by "、", with "空" for a blank name; an empty selection gives "".
         */
        private String joinOptionNames(List<OptionsBean> list) {
            if (!ArrayUtils.isNotEmpty(list)) {
                return "";
            }

            StringBuilder builder = new StringBuilder();

            for (OptionsBean obj : list) {
                builder.append(TextUtils.isEmpty(obj.getName()) ? "空" : obj.getName());
                builder.append('、');
            }

            if (builder.length() > 1 && builder.charAt(builder.length() - 1) == '、') {
                builder.deleteCharAt(builder.length() - 1);
            }

            return builder.toString();
        }

        /**
         * Option ids joined by ",", for example ids 1 and 3 give "1,3"; an empty selection gives
         * "", which matches the empty-value filter convention.
         */
        private String joinOptionIds(List<OptionsBean> list) {
            if (!ArrayUtils.isNotEmpty(list)) {
                return "";
            }

            StringBuilder builder = new StringBuilder();
            for (OptionsBean obj : list) {
                builder.append(obj.getId());
                builder.append(',');
            }

            if (builder.length() > 1 && builder.charAt(builder.length() - 1) == ',') {
                builder.deleteCharAt(builder.length() - 1);
            }

            return builder.toString();
        }

        /**
         * The empty flag wins, then both bounds 0 give "", one missing bound gives "早于 end" or "晚于
         * start", and otherwise "start至end".
         */
        private String formatTimeRange(long startTime, long endTime, boolean isEmpty) {
            String startString = DateUtils.formatDateTime(String.valueOf(startTime));
            String endString = DateUtils.formatDateTime(String.valueOf(endTime));

            // Both dates are formatted before this check, even when the result ignores them.
            if (isEmpty) {
                return "<空>";
            }

            if (startTime == 0 && endTime == 0) {
                return "";
            }

            if (startTime == 0) {
                return "早于" + endString;
            }

            if (endTime == 0) {
                return "晚于" + startString;
            }

            return startString + "至" + endString;
        }

        /**
         * Hands the outer list, which updateFields may have replaced, to the adapter and redraws
         * every row.
         */
        private void refreshAdapter() {
            adapter.setItems(fields);
            adapter.notifyDataSetChanged();

            updateClearVisibility();
        }

        /**
         * Used for id/name events such as the project selection, writing to selectedField and
         * finding its row by indexOf.
         */
        public void setFieldValue(String id, String name) {
            if (selectedField != null) {
                selectedField.desc = name;
                selectedField.value = id;

                int pos = fields.indexOf(selectedField);
                if (pos != -1) {
                    adapter.notifyItemChanged(pos);
                }

                updateClearVisibility();
            }

        }

        /**
         * Reads the id and title extras of a single-select result; the title becomes desc and the
         * id becomes the value of selectedField.
         */
        private void applySingleSelectResult(Intent intent) {

            String id = intent.getStringExtra("single_select_id_key");
            String name = intent.getStringExtra("single_select_title_key");
            String desc = intent.getStringExtra("single_select_desc_key");

            if (selectedField != null) {
                selectedField.desc = name;
                selectedField.value = id;

                int pos = fields.indexOf(selectedField);
                if (pos != -1) {
                    adapter.notifyItemChanged(pos);
                }

                updateClearVisibility();
            }

        }

        /**
         * Called from the supplier event; stores the list itself along with derived names and ids.
         */
        public void applySupplierSelection(List<SupplierCustomer> selectedItems) {
            if (selectedField != null) {
                // Keeping the raw list in mData lets the next supplier picker launch preselect
                // these entries.
                selectedField.mData = selectedItems;
                selectedField.desc = buildSupplierNames(selectedItems);
                selectedField.value = buildSupplierIds(selectedItems);

                int pos = fields.indexOf(selectedField);
                if (pos != -1) {
                    adapter.notifyItemChanged(pos);
                }

                updateClearVisibility();
            }

        }
    }
}
