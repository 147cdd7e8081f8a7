/*
 * Shows a read-only detail view of a CRM contact. The layout is inflated and bound to the
 * annotated view fields. A caller then passes a ContactModel to showContact, which fills the fixed
 * text rows and the phone list, and builds one row per custom field through
 * CrmCustomFieldController. The Unbinder saved in onCreateView releases the bound views in
 * onDestroyView, so showContact must only be called while the view exists.
 */
package com.pelvara.app.oa.crm.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.controller.CrmCustomFieldController;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.app.oa.crm.model.CrmCustomFieldModel;
import com.pelvara.app.oa.crm.view.CrmCustomShowText;
import com.pelvara.design.app.BaseLazyFragment;
import com.lanritor.contact.UserDetailPhoneView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ContactDetailFragment extends BaseLazyFragment {

    @BindView(R.id.tv_name)
    CrmCustomShowText tvName;
    @BindView(R.id.tv_customer)
    CrmCustomShowText tvCustomer;
    @BindView(R.id.tv_department)
    CrmCustomShowText tvDepartment;
    @BindView(R.id.tv_title)
    CrmCustomShowText tvTitle;
    @BindView(R.id.contact_phone_view)
    UserDetailPhoneView contactPhoneView;
    @BindView(R.id.tv_email)
    CrmCustomShowText tvEmail;
    @BindView(R.id.tv_address)
    CrmCustomShowText tvAddress;
    @BindView(R.id.my_define_view_parent)
    LinearLayout myDefineViewParent;

    @BindView(R.id.tv_desc)
    CrmCustomShowText tvDesc;
    private Activity activity;
    private long typeId;
    /**
     * Custom fields of the last contact shown; showCustomFields reads them from here.
     */
    private ArrayList<CrmCustomFieldModel> customFieldModels;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_crm_contact_detail, container, false);
        ButterKnife.bind(this, rootView);
        // The null check keeps this from failing if the layout lacks the description row; the
        // description is set to wrap over several lines.
        if (tvDesc != null) {
            tvDesc.setTextMutiLines();
        }
        activity = getActivity();
        // Throws if the fragment was created without an arguments bundle.
        typeId = getArguments().getLong("type_id");
        return rootView;
    }


    public void showContact(ContactModel contact) {
        // A null contact leaves every row as it was.
        if (contact != null) {
            tvName.setText(contact.getName());
            tvTitle.setText(contact.getTitle());
            tvDepartment.setText(contact.getDepartment());
            tvEmail.setText(contact.getEmail());
            tvAddress.setText(contact.getAddress());
            tvCustomer.setText(contact.getCustomerName());
            tvDesc.setText(contact.getDescription());
            // Phones arrive as one comma-separated string, e.g. "123,456" becomes two entries; an
            // empty string skips setPhones, so the phone view keeps whatever it showed before.
            String[] phoneArr = TextUtils.isEmpty(contact.getPhone()) ? null : contact.getPhone().split(",");
            if (phoneArr != null && phoneArr.length != 0) {
                contactPhoneView.setPhones(phoneArr);
            }
            customFieldModels = contact.getCrmCustomFieldModels();
            showCustomFields();
        }
    }

    private void showCustomFields() {
        if (customFieldModels != null) {
            // Clearing first lets showContact run again without stacking duplicate rows.
            myDefineViewParent.removeAllViews();
            CrmCustomFieldController controller = new CrmCustomFieldController(activity, myDefineViewParent);
            // Rows are display-only, and each model's right arrow is hidden to match.
            controller.setEditable(false);
            int size = customFieldModels.size();
            CrmCustomFieldModel field;
            for (int i = 0; i < size; i++) {
                field = customFieldModels.get(i);
                field.hideRightArrow = true;
                // The first row gets a top margin and the last row hides its divider; a single
                // field needs both, so it uses the combined variant. For three fields the rows are
                // top-margin, plain, then hidden-divider.
                if (i == 0) {
                    if (size == 1) {
                        controller.createTopMarginHiddenDividerView(field);
                    } else {
                        controller.createTopMarginView(field);
                    }
                } else if (i == size - 1) {
                    controller.createHiddenDividerView(field);
                } else {
                    controller.createView(field);
                }
            }
        }
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Kept so onDestroyView can clear the bindings when the view goes away.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
