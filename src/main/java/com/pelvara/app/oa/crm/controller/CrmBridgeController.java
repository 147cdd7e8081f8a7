/*
 * Opens CRM detail screens from an object id given as a string. Customer and opportunity ids are
 * first resolved over the network through CustomerApiController and OpportunityApiController while
 * a loading dialog shows. Their result callbacks hide the dialog before navigating or showing the
 * error as a toast. Follow-record and approval ids are parsed with StringUtils.toLong and opened
 * at once, with no dialog.
 */
package com.pelvara.app.oa.crm.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.activity.CrmApprovalDetailActivity;
import com.pelvara.app.oa.crm.activity.CustomerDetailActivity;
import com.pelvara.app.oa.crm.activity.FollowRecordDetailActivity;
import com.pelvara.app.oa.crm.activity.OpportunityDetailActivity;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.Opportunity;
import com.pelvara.design.dialog.SmallLoadingDialog;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;

public class CrmBridgeController {

    private Activity activity;
    /**
     * The single dialog shared by both network fetches; showLoading replaces it with a new one
     * whenever none is showing.
     */
    private SmallLoadingDialog loadingDialog;

    public CrmBridgeController(Activity activity) {
        this.activity = activity;
    }

    public void openCustomer(String objectId) {
        showLoading();
        CustomerApiController.getCustomerByObjectId(activity, objectId, new CustomerApiController.CustomerApiCallback() {

            @Override
            public void onSuccess(Object... o) {
                hideLoading();
                CustomerModel customerModel = (CustomerModel) o[0];
                // The customer screen opens only when the returned operations list contains
                // CUSTOMER_ACCESS; a null model or a null list shows the no-permission toast.
                if (customerModel == null
                        || customerModel.getOperations() == null
                        || !customerModel.getOperations().contains("CUSTOMER_ACCESS")) {
                    Toast.makeText(activity, R.string.crm_no_permission_view_customer, Toast.LENGTH_SHORT).show();
                    return;
                }
                navigateToCustomer(customerModel);
            }

            @Override
            public void onError(String o) {
                hideLoading();
                Toast.makeText(activity, o, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void openOpportunity(String objectId) {
        showLoading();
        OpportunityApiController.fetchOpportunityPortalByObjectId(activity, objectId, new OpportunityApiController.OpportunityApiCallback() {

            @Override
            public void onSuccess(Object o) {
                hideLoading();
                // Unlike openCustomer, there is no permission check here; a null opportunity is
                // ignored by navigateToOpportunity.
                Opportunity opportunity = (Opportunity) o;
                navigateToOpportunity(opportunity);
            }

            @Override
            public void onFailed(String message) {
                hideLoading();
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void openFollowRecord(String objectId) {
        long followId = StringUtils.toLong(objectId);
        activity.startActivity(FollowRecordDetailActivity.getIntent(activity, followId));
    }

    public void openApprovalDetail(String objectId) {
        long id = StringUtils.toLong(objectId);
        Intent intent = CrmApprovalDetailActivity.buildIntent(activity, id);
        activity.startActivity(intent);
    }

    private void navigateToCustomer(CustomerModel customerModel) {
        if (customerModel == null) {
            return;
        }
        CustomerDetailActivity.navToCustomerDetail(activity, customerModel.getId());
    }

    private void navigateToOpportunity(Opportunity opportunity) {
        if (opportunity == null) {
            return;
        }
        // The detail screen receives the opportunity id and a minimal customer holding only the id
        // and name taken from the opportunity. The customer is passed as a Serializable under
        // customer, and customerType is fixed at 0.
        Intent intent = new Intent(activity, OpportunityDetailActivity.class);
        intent.putExtra("customerType", 0);
        intent.putExtra("opportunityId", opportunity.item.getId());
        final Bundle bundle = new Bundle();
        CustomerModel customer = new CustomerModel();
        customer.setId(opportunity.item.getCustomerId());
        customer.setName(opportunity.item.customerName);
        bundle.putSerializable("customer", customer);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    private void showLoading() {
        Utils.hideKeyboard(activity);
        // Skipping when a dialog is already up stops repeated calls from stacking dialogs, and a
        // finishing activity gets no dialog.
        if (!isLoadingShowing() && !activity.isFinishing()) {
            loadingDialog = new SmallLoadingDialog(activity);
            loadingDialog.show();
        }
    }

    private void hideLoading() {
        // Once the activity is finishing, isLoadingShowing returns false, so the dialog is not
        // dismissed from here.
        if (isLoadingShowing()) {
            loadingDialog.dismissDialog();
        }
    }

    private boolean isLoadingShowing() {
        // All three conditions must hold; a dialog that was never created or is already closed
        // reads as not showing.
        return loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing();
    }
}
