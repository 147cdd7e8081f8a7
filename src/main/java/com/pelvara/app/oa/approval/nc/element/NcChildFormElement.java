/*
 * Builds the rows of a child form from an associated record, either an approval chosen from a list
 * or a bill delivered as a map, or lets the user add rows by hand. The add button leads, by the
 * two flags and the NC mode, to a choice dialog, one of two association pickers, or the ordinary
 * manual add. Results come back as an NcAssociateEvent: list mode loads the approval detail over
 * HTTP, and map mode reads the bill map. Each row copies main and row values into the shared child
 * template before addSubForm copies that template into a new InnerForm. Main values, with the keys
 * from BuildRelationEvent, are then posted to other elements as LinkageEvents.
 */
package com.pelvara.app.oa.approval.nc.element;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.ApprovalAssociateSelectActivity;
import com.pelvara.app.oa.approval.element.ChildFormExpandableElement;
import com.pelvara.app.oa.approval.form.InnerForm;
import com.pelvara.app.oa.approval.model.ApprovalDetailModel;
import com.pelvara.app.oa.approval.model.ApprovalListItem;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.nc.activity.NcAssociateSelectActivity;
import com.pelvara.app.oa.approval.nc.event.BuildRelationEvent;
import com.pelvara.app.oa.approval.nc.event.LinkageEvent;
import com.pelvara.app.oa.approval.nc.event.NcAssociateEvent;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * NC 关联子表单
 */
public class NcChildFormElement extends ChildFormExpandableElement {

    /**
     * Both are set from the loaded detail or the bill map. bindRelationValues falls back to them
     * when a field's key is "number" or "balance" and the value map lacks that key.
     */
    private String billNo, balance;

    // 关联选择模式
    private boolean manualAddEnabled = false;
    /**
     * True sends the add button to association. It turns false once the user picks manual entry,
     * or in the second constructor when rows already exist and the form-hand property is set.
     */
    private boolean associateEnabled = true;
    /**
     * Handed to ApprovalAssociateSelectActivity as the ids already chosen. The first constructor
     * leaves it null.
     */
    private List<String> selectedIds;
    /**
     * Set only by the first constructor. It routes the add button to NcAssociateSelectActivity
     * instead of the generic picker.
     */
    private boolean ncRelation = false;

    /**
     * Maps a linkage target key to the main-value keys that feed it. Only a non-empty
     * BuildRelationEvent replaces it.
     */
    private Map<String, List<String>> linkageKeys = new HashMap<>();
    /**
     * Holds the last value map bound with type 0, and postLinkageEvents reads from it.
     */
    private Map<String, Object> mainValues = new HashMap<>();

    /**
     * NC mode leaves manualAddEnabled false, so the add button here never shows the choice dialog.
     */
    public NcChildFormElement(Context context, ApprovalOptionsModel model, boolean editable) {
        super(context, model, editable);
        ncRelation = true;
        EventBus.getDefault().register(this);
    }

    public NcChildFormElement(Context context, ApprovalOptionsModel model, boolean editable, List<String> selectedIds) {
        super(context, model, editable);
        this.selectedIds = selectedIds;
        this.manualAddEnabled = this.model.propertiesManualAdd();
        // With existing rows and the form-hand property set, association is turned off, so the add
        // button falls through to manual add.
        if(forms != null && forms.size() > 0) {
            associateEnabled = !this.model.propertiesFormHand();
        }
        EventBus.getDefault().register(this);
    }

    /** The form is destroyed: its rows go and the NC events are no longer taken. */
    @Override
    public void reset() {
        super.reset();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(final View clickedView) {
        if(clickedView.getId() == R.id.add_btn) {
            // The dialog appears only when both ways of adding are possible. Otherwise the single
            // possible way runs at once.
            if(manualAddEnabled && associateEnabled) {
                new MaterialDialog.Builder(context)
                        .items(new CharSequence[]{context.getString(R.string.hand_add), context.getString(R.string.auto_create)})
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                                switch (i) {
                                    case 0:
                                        // Turning association off here makes every later tap on
                                        // the add button go straight to manual add.
                                        associateEnabled = false;
                                        NcChildFormElement.super.onClick(clickedView);
                                        break;
                                    case 1:
                                        ApprovalAssociateSelectActivity.runActivity(context, true,
                                                model.getId(), selectedIds, null);
                                        break;
                                }
                            }
                        })
                        .build().show();
            } else if(associateEnabled) {
                if(ncRelation) {
                    int ncId = model.propertiesRelationNcId();
                    NcAssociateSelectActivity.runActivity(context, model.getId(), ncId);
                } else {
                    ApprovalAssociateSelectActivity.runActivity(context, true,
                            model.getId(), selectedIds, null);
                }
            } else {
                super.onClick(clickedView);
            }
        } else {
            super.onClick(clickedView);
        }
    }

    /**
     * Returns three states: null when there are no rows, true when association is off (manual
     * rows), and false otherwise.
     */
    public Boolean expandFirst() {
        if(forms.size() == 0)
            return null;
        else
            return !associateEnabled;
    }

    @SuppressWarnings("unused")
    public void onEvent(final NcAssociateEvent event) {
        // Only events keyed by this model's id are handled. The same event object is then
        // re-posted with its keyword changed to this element's position.
        if(event.getKeyword().equals(model.getId())) {
            // 获取明细，并创建对应的表单
            if (!event.isMapMode() && !event.getItems().isEmpty()) {
                // Only the first chosen item is used to load a detail.
                final ApprovalListItem item = event.getItems().get(0);
                loadApprovalDetail(item.type, item.id);
            }
            // map mode
            if (event.isMapMode() && !event.getParams().isEmpty()) {
                fillFromBillData(event.getParams());
            }
            if (addButton != null)
                addButton.setVisibility(View.GONE);
            event.setKeyword(model.propertiesPosition());
            EventBus.getDefault().post(event);

            // notify event
            if (event.isMapMode() || event.getItems().isEmpty())
                postLinkageEvents();
        }
    }

    /**
     * For every linkage entry, each of its keys found in mainValues posts one LinkageEvent with
     * this element's key, the entry key, that value and false. Example: {"dept": ["deptId",
     * "dept"]} with both keys present posts two events.
     */
    private void postLinkageEvents() {
        for (Map.Entry<String, List<String>> entry : linkageKeys.entrySet()) {
            List<String> keys = entry.getValue();
            for (String key : keys) {
                if (mainValues.containsKey(key)) {
                    LinkageEvent linkageEvent = new LinkageEvent(model.getKey(), entry.getKey(), mainValues.get(key), false);
                    EventBus.getDefault().post(linkageEvent);
                }
            }
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(final BuildRelationEvent event) {
        // An empty relation map is ignored, so the previous keys stay in force.
        if (!event.getRelations().isEmpty())
            linkageKeys = event.getRelations();
    }

    @Override
    public void removeForm(InnerForm form) {
        super.removeForm(form);
        // Removing the last row restores the add button and association. It also posts an
        // NcAssociateEvent with no items or params, keyed by this position.
        if(container.getChildCount() == 0 && addButton != null) {
            addButton.setVisibility(View.VISIBLE);
            associateEnabled = true;
            NcAssociateEvent event = new NcAssociateEvent();
            event.setKeyword(model.propertiesPosition());
            EventBus.getDefault().post(event);
        }
    }

    @Override
    protected void createView() {
        super.createView();
        if(addButton != null)
            addButton.setVisibility(addable && model.propertiesFormHand() ? View.VISIBLE : View.GONE);
    }

    private void loadApprovalDetail(String type, final String id) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showDialog();
        }
        // Builds the request path as "type/id", so type "expense" with id "42" requests
        // "expense/42".
        final String url = String.format("%s/%s", type, id);
        PelvaraRestClient.getRequest(url)
                .setTag(this)
                .enqueue(new WbgResponseCallback<WbgResponse<ApprovalDetailModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<ApprovalDetailModel> response) {
                        super.onSuccess(response);
                        // A missing body builds no rows and posts no linkage.
                        if (response == null || response.data == null) {
                            return;
                        }
                        ApprovalDetailModel data = response.data;
                        billNo = data.number;
                        // The balance is stored as text by string concatenation.
                        balance = data.balance + "";
                        // Only the first category of the detail supplies the rows.
                        buildSubForms(data.categories.get(0));
                        postLinkageEvents();
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        super.onError(errorCode, errorMessage);
                        App.showToast(errorMessage);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).dismissDialog();
                        }
                    }
                });
    }

    /**
     * Takes the first child of type "subform" and skips its child at index 0. Each later child
     * becomes a row with template index n-1. Example: three children give two rows, with indexes 0
     * and 1.
     */
    private void buildSubForms(final ApprovalOptionsModel model) {
        if(childModel == null)
            return;
        if(model == null || model.getChildren() == null || model.getChildren().isEmpty())
            return;
        List<ApprovalOptionsModel> children = model.getChildren();
        ApprovalOptionsModel choosedChild = null;
        for (ApprovalOptionsModel child : children) {
            if ("subform".equals(child.getType())) {
                choosedChild = child;
                break;
            }
        }
        if(choosedChild != null
                && choosedChild.getChildren() != null
                && choosedChild.getChildren().size() > 1) {
            this.model.setCreateSubformNum(choosedChild.propertiesCreateSubformNum());
            for (int n = 1; n < choosedChild.getChildren().size(); n++) {
                ApprovalOptionsModel formModel = choosedChild.getChildren().get(n);
                if(formModel != null) {
                    // Main values are bound before each row's own values because both write into
                    // the same shared child template. Where a field matches both, the row value
                    // wins, and then addSubForm copies the template.
                    bindRelationValues(toValueMap(children), 0);
                    bindRelationValues(toValueMap(formModel.getChildren()),1);
                    addSubForm(n - 1, formModel.propertiesRowNumber());
                }
            }
        }
        // Recalculation runs even when no row was added.
        recalculate();
    }

    private void fillFromBillData(Map<String, Object> billData) {
        if(childModel == null)
            return;
        // "billno" must hold a String or be absent, otherwise the cast throws.
        billNo = (String) billData.get("billno");
        if(billData.containsKey("busitem") && billData.get("busitem") instanceof List) {
            List<Map<String, Object>> formItems;
            try {
                formItems = (List<Map<String, Object>>) billData.get("busitem");
            } catch (ClassCastException e) {
                formItems = new ArrayList<>();
            }
            for (int n = 0; n < formItems.size(); n++) {
                final Map<String, Object> item = formItems.get(n);
                // 主表与明细的值分别绑定
                bindRelationValues(billData, 0);
                bindRelationValues(item,1);
                Object rowNumber = item.get("rowno");
                // "rowno" of 3 or "3" gives row number 3. A non-numeric string throws
                // NumberFormatException. Other types add no row, though that item's values were
                // already bound and n still advances.
                if(rowNumber instanceof Integer) {
                    addSubForm(n, (int) rowNumber);
                } else if(rowNumber instanceof String) {
                    addSubForm(n, Integer.parseInt((String) rowNumber));
                }
            }
        }
        recalculate();
    }

    /**
     * 添加子表单
     *
     * @param templateIndex 明细序号，0 以新增方式创建
     * @param rowNumber 行号
     */
    private void addSubForm(int templateIndex, int rowNumber) {
        InnerForm subForm = new InnerForm(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        // Template index 0 creates the row in mode 1 and any other index in mode 2. The child
        // count before adding serves both as the row index and as the index of the template copy.
        subForm.setOptions(this, templateIndex == 0 ? 1 : 2,
                this.model.propertiesFormula(), container.getChildCount(),
                editable, deletable, ApprovalOptionsModel.copyForIndex(childModel, container.getChildCount()));
        subForm.setRowNumber(rowNumber);
        lp.setMargins(0, context.getResources().getDimensionPixelOffset(R.dimen.approval_10dp), 0, 0);
        subForm.setLayoutParams(lp);
        forms.put(subForm.getKey(), subForm);
        container.addView(subForm);
        int formHeaderHeight = context.getResources().getDimensionPixelOffset(R.dimen.approval_child_form_header_height);
        if(baseForm != null) {
            // Scrolls to the new row's header. With a header height of 40, three rows and a
            // container top of 100, the offset is 3*40 + 100 - 40 = 180.
            baseForm.scrollTo(getName(), forms.size() * formHeaderHeight + container.getTop() - formHeaderHeight);
        }
        markDirty();
    }

    /**
     * Turns a list of fields into a key-to-value map. When keys repeat, the last field's value is
     * kept.
     */
    private Map<String, Object> toValueMap(List<ApprovalOptionsModel> items) {
        Map<String, Object> map = new HashMap<>();
        for (ApprovalOptionsModel model : items) {
            map.put(model.getKey(), model.getValue());
        }
        return map;
    }

    /**
     * Type 0 records the map as mainValues and matches each field's main relation keys, and type 1
     * matches its row keys. For each field, the first key found in the map sets the value and
     * stops the search. A "number" or "balance" key missing from the map sets billNo or balance,
     * but the search continues, so a later key that is found overrides it. A field with no match
     * keeps whatever value the template already held, possibly from an earlier row.
     */
    private void bindRelationValues(Map<String, Object> valueMap, int type) {
        List<ApprovalOptionsModel> formModel;
        if(type == 0) {
            mainValues = valueMap;
        }
        formModel = childModel.getChildren();
        for(ApprovalOptionsModel model : formModel) {
            List<String> fromKeys = type == 0 ? model.propertiesRelationMainKeys() : model.propertiesRelationKeys();
            for(String key : fromKeys) {
                if(valueMap.containsKey(key)) {
                    model.setValue(valueMap.get(key));
                    break;
                } else if("number".equals(key)) {
                    model.setValue(billNo);
                } else if("balance".equals(key)) {
                    model.setValue(balance);
                }
            }
        }
    }
}
