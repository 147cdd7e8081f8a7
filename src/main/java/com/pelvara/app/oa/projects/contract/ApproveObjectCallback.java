/*
 * Reports an approval response back to the approval screen: on success it shows a toast, posts an
 * export event carrying the screen's contract id and closes the screen; on finish it dismisses the
 * dialog.
 */
package com.pelvara.app.oa.projects.contract;

import com.pelvara.app.oa.projects.contract.net.IResponseData;
import com.pelvara.app.oa.projects.contract.utils.OnContractEvent;

import de.greenrobot.event.EventBus;

class ApproveObjectCallback extends IResponseData<Object> {

    /**
     * Must be assigned before the response arrives, because both callbacks use it.
     */
    ContractApprovalActivity activity;

    @Override
    public void onSuccess(Object data) {
        activity.showToast("审批成功");
        EventBus.getDefault().post(OnContractEvent.ofExport(activity.contractId));
        activity.finish();
    }

    @Override
    public void onFinish() {
        activity.dismissDialog();
    }
}
