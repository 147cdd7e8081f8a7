/*
 * Shows a supplier or customer record passed in the launch intent, with its contacts listed
 * beneath. onCreate reads the record and takes type from it. bindLabels then sets the title and
 * each row's caption by type, and bindContent fills in the values and builds one tappable row per
 * contact. Tapping a contact row opens SupplierContactDetailActivity for that contact.
 */
package com.pelvara.app.oa.projects.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.model.SupplierContacts;
import com.pelvara.app.oa.projects.contract.model.SupplierCustomer;
import com.pelvara.app.oa.projects.contract.view.GeneralSingleItemView;
import com.pelvara.design.OnSingleClickListener;

public class SupplierDetailActivity extends ContractBaseActivity {

    @BindView(R.id.supplier_name)
    GeneralSingleItemView supplierName;
    @BindView(R.id.supplier_number)
    GeneralSingleItemView supplierNumber;
    @BindView(R.id.supplier_type)
    GeneralSingleItemView supplierType;
    @BindView(R.id.supplier_type1)
    GeneralSingleItemView supplierType1;
    @BindView(R.id.supplier_tel)
    GeneralSingleItemView supplierTel;
    @BindView(R.id.supplier_idc)
    GeneralSingleItemView supplierIdc;
    @BindView(R.id.supplier_back)
    GeneralSingleItemView supplierBack;
    @BindView(R.id.supplier_back_id)
    GeneralSingleItemView supplierBackId;
    @BindView(R.id.supplier_remark)
    TextView supplierRemark;
    @BindView(R.id.contactsContainer)
    LinearLayout contactsContainer;
    /**
     * Must be in the intent, because onCreate dereferences it at once.
     */
    private SupplierCustomer customer;
    // 0 is a supplier, anything else a customer
    private int type;

    public static void startAction(Context context, SupplierCustomer model) {
        Intent intent = new Intent(context, SupplierDetailActivity.class);
        intent.putExtra("SUPPLIER_MODEL_KEY", model);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.supplier_detail_activity);
        ButterKnife.bind(this);
        customer = (SupplierCustomer) getIntent().getSerializableExtra("SUPPLIER_MODEL_KEY");
        type = customer.type;
        initToolbar();
        bindLabels();
        bindContent();
    }

    /**
     * A type of 0 takes the first text of each pair, and any other value takes the second. The
     * captions of supplierTel, supplierIdc, supplierBack and supplierBackId do not depend on type.
     */
    private void bindLabels() {
        setTitle(type == 0 ? "供应商详情" : "客户详情");
        setupSingleItem(supplierName, type == 0 ? "供应商名称" : "客户名称");
        setupSingleItem(supplierNumber, type == 0 ? "供应商编号" : "客户编号");
        setupSingleItem(supplierType, type == 0 ? "供应商类别" : "客户类别");
        setupSingleItem(supplierType1, type == 0 ? "供应商类型" : "客户类型");
        setupSingleItem(supplierTel, "联系电话");
        setupSingleItem(supplierIdc, "纳税人识别号");
        setupSingleItem(supplierBack, "开户行");
        setupSingleItem(supplierBackId, "开户账号");
    }

    private void bindContent() {
        supplierName.setContent(customer.name);
        supplierNumber.setContent(customer.number);
        // Shows a fixed word chosen by type rather than a stored name; supplierType1 below shows
        // the record's own supplierType string.
        supplierType.setContent(customer.type == 0 ? "供应商" : "客户");
        supplierType1.setContent(customer.supplierType);
        supplierTel.setContent(customer.phoneNumber);
        supplierIdc.setContent(customer.taxpayerNumber);
        supplierBack.setContent(customer.accountBank);
        supplierBackId.setContent(customer.accountNumber);
        supplierRemark.setText(customer.remark);
        // When contacts is null the container is left as it is. Otherwise it is emptied first, so
        // rebinding does not duplicate rows, and then one row is added per contact in list order.
        if (customer.contacts != null) {
            contactsContainer.removeAllViews();
            for (final SupplierContacts c : customer.contacts) {
                contactsContainer.addView(createContactView(c));
            }
        }
    }

    private View createContactView(final SupplierContacts contact) {
        // Inflated against the container but not attached, so the row takes that parent's layout
        // params and addView attaches it exactly once.
        View item = LayoutInflater.from(this).inflate(R.layout.contract_single_line_item, contactsContainer, false);
        // A null contact still yields a row, but its texts are not set and it has no click
        // listener.
        if (item != null && contact != null) {
            TextView name = (TextView) item.findViewById(R.id.tv_title);
            TextView phone = (TextView) item.findViewById(R.id.tv_content1);
            name.setText(contact.name);
            phone.setText(contact.phone);
            // tv_content1 is made visible explicitly for each contact row that has a contact.
            phone.setVisibility(View.VISIBLE);
            item.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    SupplierContactDetailActivity.startAction(SupplierDetailActivity.this, contact);
                }
            });
        }
        return item;
    }
}
