/*
 * Shows one supplier contact passed in the launch intent and lets the user dial that contact's
 * phone. onCreate binds the views, reads the contact, and sets up the toolbar and title.
 * bindContact then fills the text fields and sets the dial button's action.
 */
package com.pelvara.app.oa.projects.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.model.SupplierContacts;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;

public class SupplierContactDetailActivity extends ContractBaseActivity {

    /**
     * Read from the intent in onCreate. It must be present, because bindContact reads its fields
     * directly.
     */
    private SupplierContacts contact ;

    @BindView(R.id.tel)
    TextView tel;
    @BindView(R.id.mobile_btn)
    ImageButton mobileBtn;
    @BindView(R.id.email)
    TextView email;
    @BindView(R.id.supplier_remark)
    TextView supplierRemark;

    /**
     * The contact travels as a Serializable extra under CONTACT_MODEL_KEY, the same key onCreate
     * reads.
     */
    public static void startAction(Context context, SupplierContacts contact) {
        Intent intent = new Intent(context, SupplierContactDetailActivity.class);
        intent.putExtra("CONTACT_MODEL_KEY", contact);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.supplier_contact_detail_activity);
        ButterKnife.bind(this);
        contact = (SupplierContacts) getIntent().getSerializableExtra("CONTACT_MODEL_KEY");
        initToolbar();
        setTitle("联系人");
        bindContact();
    }

    private void bindContact() {
        tel.setText(contact.phone);
        email.setText(contact.email);
        supplierRemark.setText(contact.remark);
        // The number dialed is whatever tel shows, which is contact.phone set just above. A
        // tracking event is recorded before dialing.
        mobileBtn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                PelvaraAgent.trackEvent("M10509");
                Utils.dialPhone(SupplierContactDetailActivity.this, tel.getText().toString());
            }
        });
    }
}
