package com.pelvara.app.oa.workreport.activity;

import com.pelvara.app.oa.approval.core.IDataFinish;

/**
 * On data load, runs the activity's related-control check; the finish callback does nothing.
 */
class WorkReportApprovalActivity$3 implements IDataFinish<Object> {
    /*synthetic */ WorkReportApprovalActivity val$activity;

    WorkReportApprovalActivity$3(WorkReportApprovalActivity activity) {
        this.val$activity = activity;
    }

    @Override
    public void onSuccess(Object data) {
        this.val$activity.checkRelateControl();
    }

    @Override
    public void onFinish() {
    }
}
