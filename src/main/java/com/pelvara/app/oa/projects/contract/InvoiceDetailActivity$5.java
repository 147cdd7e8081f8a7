package com.pelvara.app.oa.projects.contract;

import com.pelvara.app.oa.projects.contract.model.ContractFieldModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;

/**
 * Rebuilds custom fields from the activity's current invoice, not from the response data.
 */
class InvoiceDetailActivity$5 extends WbgResponseCallback<WbgResponse<ContractFieldModel>> {
    InvoiceDetailActivity activity;

    @Override
    public void onSuccess(WbgResponse<ContractFieldModel> response) {
        this.activity.dismissDialog();
        if (response.data != null) {
            this.activity.addCustomFields();
        }
    }
}
