/*
 * Builds the association section of an approval form. An AssociateProcessor supplies the picker
 * and the view listing linked items, and a customer block below it lists customers from the relate
 * model with a checkbox that controls whether their meta is shown. This class is not a View
 * itself; callers add getView() to their layout. customerChecked holds the state the checkbox
 * follows: initView or setRelateModel sets it from the first customer's showMeta, and
 * updateCustomerVisibility pushes it into the checkbox and the processor. setAssociateEnabled
 * switches between an editable and a read-only layout, and getRelateModel reads the current
 * selection back from the processor.
 */
package com.pelvara.app.oa.approval.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.adpter.AssociateCustomerListAdapter;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.associate.AssociateProcessor;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.CustomerAssociateType;
import com.pelvara.app.oa.associate.model.RelateControlModel;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.crm.model.CustomerModel;

import java.util.ArrayList;
import java.util.List;

public class ApprovalAssociateView {
    private Context context;
    /**
     * Holds the associations; every read and write of linked items goes through it.
     */
    private AssociateProcessor associateProcessor;
    private View contentView;
    private RelativeLayout customerInfoLayout;
    private CheckBox customerInfoCheckBox;
    private TextView customerInfoTip;
    private TextView customerInfoDescription;
    private TextView customerInfoHint;
    private NestedListView customerList;
    private AssociateCustomerListAdapter customerListAdapter;
    private LinearLayout wholeLayout;
    /**
     * Whether customer meta is shown. It is kept here because updateCustomerVisibility applies it
     * to the checkbox again each time the block is redrawn.
     */
    private boolean customerChecked = false;
    private List<CustomerModel> customerModels = new ArrayList<>();
    private ApprovalOptionsModel optionsModel;
    /**
     * The last value passed to setAssociateEnabled. setCustomerList reuses it, so a list set later
     * still gets the matching editable or read-only layout.
     */
    private boolean associateEnabled = true;

    public ApprovalAssociateView(Context context, ApprovalOptionsModel optionsModel) {
        this.context = context;
        this.optionsModel = optionsModel;
        initView();
    }

    private void initView() {
        // customer is registered both by name in addTypes and as this CustomerAssociateType with
        // setNeedContact(true).
        CustomerAssociateType customerAssociateType = new CustomerAssociateType();
        customerAssociateType.setNeedContact(true);
        associateProcessor = new AssociateProcessor.Builder(context).addTypes(
                "approval",
                "project",
                "task",
                "report",
                "outdoor",
                "contract",
                "customer")
                .addType(customerAssociateType)
                .build();

        // The asterisk appears only when the control model's getOne() list is non-empty. With no
        // options model or no control model, it stays hidden.
        boolean hasAssociateControl = false;
        if (optionsModel != null) {
            associateProcessor.applyRelateModel(optionsModel.getRelateModel());
            RelateControlModel controlModel = optionsModel.getRelateControl();
            if (controlModel != null) {
                associateProcessor.setControlModel(controlModel);
                hasAssociateControl = !controlModel.getOne().isEmpty();
            }
        }
        contentView = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.associate_element_layout, null);
        wholeLayout = (LinearLayout) contentView.findViewById(R.id.whole_associate_layout);
        if (hasAssociateControl) {
            contentView.findViewById(R.id.tv_asterisk).setVisibility(View.VISIBLE);
        }
        if (associateProcessor != null) {
            View associateView = associateProcessor.getDetailView().getView();
            FrameLayout flAssociateContainer = (FrameLayout) contentView.findViewById(R.id.element_content);
            if (associateView != null && flAssociateContainer != null) {
                flAssociateContainer.addView(associateView);
            }
            View addBtn = contentView.findViewById(R.id.associate_add_btn);
            if (addBtn != null) {
                addBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addAssociateItem();
                    }
                });
            }
        }
        this.customerInfoLayout = (RelativeLayout) contentView.findViewById(R.id.customer_info);
        this.customerInfoCheckBox = (CheckBox) contentView.findViewById(R.id.customer_info_checkbox);
        this.customerInfoTip = (TextView) contentView.findViewById(R.id.customer_info_tip);
        this.customerInfoDescription = (TextView) contentView.findViewById(R.id.customer_info_description);
        this.customerInfoHint = (TextView) contentView.findViewById(R.id.customer_info_hint);
        this.customerList = (NestedListView) contentView.findViewById(R.id.customer_list);
        // This listener is registered before setCustomerList runs below, so the setChecked call
        // inside updateCustomerVisibility also reaches the processor through it.
        customerInfoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Tells the processor whether to show customer meta, records the state, and swaps
                // the description for the list or back.
                associateProcessor.setShowMeta("customer", checked);
                customerChecked = checked;
                if (checked) {
                    customerInfoDescription.setVisibility(View.GONE);
                    customerList.setVisibility(View.VISIBLE);
                } else {
                    customerInfoDescription.setVisibility(View.VISIBLE);
                    customerList.setVisibility(View.GONE);
                }
            }
        });
        customerListAdapter = new AssociateCustomerListAdapter(context, customerModels);
        customerList.setAdapter(customerListAdapter);

        // The customer block is filled only when the first customer entry has non-empty meta.
        // Otherwise the block is left as the layout defines it.
        if (optionsModel != null
                && optionsModel.getRelateModel() != null
                && optionsModel.getRelateModel().customer != null
                && !optionsModel.getRelateModel().customer.isEmpty() &&
                !TextUtils.isEmpty(optionsModel.getRelateModel().customer.get(0).meta)) {

            // A null showMeta counts as false.
            customerChecked = (optionsModel.getRelateModel().customer.get(0).showMeta != null) &&
                    optionsModel.getRelateModel().customer.get(0).showMeta;

            setCustomerList(optionsModel.getRelateModel().customer);
        }
    }

    /**
     * 点击了添加按钮
     */
    public void addAssociateItem() {
        if (associateProcessor != null) {
            associateProcessor.showSelectView();
        }
    }

    /**
     * Calls unregister on the processor. Nothing else in this object is reset.
     */
    public void resetAssociate() {
        if (associateProcessor != null) {
            associateProcessor.unregister();
        }
    }

    /**
     * 设置关联
     *
     * @param relateModel 关联的model
     */
    public void setRelateModel(RelateModel relateModel) {
        // A null model is ignored and the current associations stay. Otherwise the processor takes
        // the model, and the customer block is refreshed under the same first-entry meta rule used
        // in initView.
        if (relateModel == null) return;
        associateProcessor.applyRelateModel(relateModel);
        if (relateModel.customer != null && !relateModel.customer.isEmpty() &&
                !TextUtils.isEmpty(relateModel.customer.get(0).meta)) {
            customerChecked = (relateModel.customer.get(0).showMeta != null) &&
                    relateModel.customer.get(0).showMeta;

            setCustomerList(relateModel.customer);
        }
    }

    /**
     * Hides the add hint when disabled, passes the flag to the processor, and redraws the customer
     * block in its editable or read-only form.
     */
    public void setAssociateEnabled(boolean enabled) {
        this.associateEnabled = enabled;
        if (contentView != null) {
            View hint = contentView.findViewById(R.id.associate_add_hint);
            if (hint != null) {
                hint.setVisibility(enabled ? View.VISIBLE : View.GONE);
            }
        }
        associateProcessor.setEnabled(enabled);
        updateCustomerVisibility(enabled);
    }

    public void setMinHeight(int height) {
        if (contentView != null) {
            contentView.setMinimumHeight(height);
        }
    }

    /**
     * 获得关联model
     *
     * @return model
     */
    public RelateModel getRelateModel() {
        // Built from the processor's state on each call, so it reflects the latest additions,
        // removals and the customer meta flag set through setShowMeta.
        return associateProcessor.toRelateModel(true);
    }

    /**
     * A null list keeps the current customers but still shows the block. customerChecked must
     * already be set, because updateCustomerVisibility applies it at the end.
     */
    public void setCustomerList(List<AssociateData> metaList) {
        if (metaList != null) {
            customerModels.clear();
            for (AssociateData associateData : metaList) {
                CustomerModel customerModel = CustomerModel.convertAssociate(associateData);
                customerModels.add(customerModel);
            }
            customerListAdapter.setData(customerModels);
            customerList.notifyDataSetChanged();
        }
        customerInfoLayout.setVisibility(View.VISIBLE);
        updateCustomerVisibility(associateEnabled);
    }

    /**
     * When enabled, the checkbox and tip are shown, the box is set from customerChecked, and
     * either the list or the description is shown to match. When disabled, the checkbox, tip and
     * description are hidden, and the list and read-only hint appear only if customerChecked is
     * true.
     */
    private void updateCustomerVisibility(boolean enabled) {
        if (enabled) {
            customerInfoCheckBox.setVisibility(View.VISIBLE);
            customerInfoTip.setVisibility(View.VISIBLE);
            customerInfoCheckBox.setChecked(customerChecked);
            if (customerInfoCheckBox.isChecked()) {
                customerList.setVisibility(View.VISIBLE);
                customerInfoDescription.setVisibility(View.GONE);
                // setChecked fires the change listener only when the state actually changes. So
                // when the box was already checked, the processor is told directly here.
                if (associateProcessor != null) {
                    associateProcessor.setShowMeta("customer", true);
                }
            } else {
                customerInfoDescription.setVisibility(View.VISIBLE);
                customerList.setVisibility(View.GONE);
            }
            customerInfoHint.setVisibility(View.GONE);
        } else {
            if (customerChecked) {
                customerInfoHint.setVisibility(View.VISIBLE);
                customerList.setVisibility(View.VISIBLE);
            } else {
                customerInfoHint.setVisibility(View.GONE);
                customerList.setVisibility(View.GONE);
            }
            customerInfoCheckBox.setVisibility(View.GONE);
            customerInfoTip.setVisibility(View.GONE);
            customerInfoDescription.setVisibility(View.GONE);
        }
    }

    public void hideContent() {
        if (wholeLayout != null) {
            wholeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the flag first so later redraws keep the box unchecked. If the box was checked,
     * setChecked(false) also makes the listener turn off customer meta in the processor.
     */
    public void clearCustomerInfo() {
        customerChecked = false;
        if (customerInfoCheckBox != null) {
            customerInfoCheckBox.setChecked(false);
        }
        if (customerInfoLayout != null) {
            customerInfoLayout.setVisibility(View.GONE);
        }
    }

    public View getView() {
        return contentView;
    }

}
