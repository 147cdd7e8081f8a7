/*
 * Reports an approval response that returns a record: on success it shows a toast, posts a next
 * event with no contract id and closes the approval screen; on finish it dismisses that screen's
 * dialog.
 */
package com.pelvara.app.oa.projects.contract;

import com.pelvara.app.oa.projects.contract.model.RecordModel;
import com.pelvara.app.oa.projects.contract.net.IResponseData;
import com.pelvara.app.oa.projects.contract.utils.OnContractEvent;

import de.greenrobot.event.EventBus;

class ApproveRecordCallback extends IResponseData<RecordModel> {

    /**
     * Must be set before the request returns, because both callbacks use it.
     */
    ContractApprovalActivity activity;

    @Override
    public void onSuccess(RecordModel data) {
        activity.showToast("审批成功");
        EventBus.getDefault().post(OnContractEvent.ofNext());
        activity.finish();
    }

    @Override
    public void onFinish() {
        activity.dismissDialog();
    }
}
