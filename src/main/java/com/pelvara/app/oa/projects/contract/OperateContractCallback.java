/*
 * On success, shows a toast, posts a back event and closes the approval screen; on finish,
 * dismisses that screen's dialog. The activity field must be set before the response arrives.
 */
package com.pelvara.app.oa.projects.contract;

import com.pelvara.app.oa.projects.contract.model.ContractModel;
import com.pelvara.app.oa.projects.contract.net.IResponseData;
import com.pelvara.app.oa.projects.contract.utils.OnContractEvent;

import de.greenrobot.event.EventBus;

class OperateContractCallback extends IResponseData<ContractModel> {

    ContractApprovalActivity activity;

    @Override
    public void onSuccess(ContractModel data) {
        activity.showToast("操作成功");
        EventBus.getDefault().post(OnContractEvent.ofBack());
        activity.finish();
    }

    @Override
    public void onFinish() {
        activity.dismissDialog();
    }
}
