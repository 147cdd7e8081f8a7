package com.pelvara.app.oa.approval.activity;

import android.app.Activity;
import android.content.Intent;

import com.pelvara.app.oa.approval.event.StatusEvent;
import com.pelvara.app.oa.approval.model.ApprovalDetailModel;

import de.greenrobot.event.EventBus;

/**
 * Edits the fields of an approval from its detail page ("重新编辑"): the same form as a new
 * approval, filled with the approval's values; saving replaces the approval (PUT "{type}/{id}")
 * and goes back to the detail, which reloads.
 */
public class ReeditApprovalActivity extends GeneralApprovalActivity {

    public static void reeditApprovalActivity(Activity activity, ApprovalDetailModel model) {
        Intent intent = new Intent(activity, ReeditApprovalActivity.class);
        putDetail(intent, model);
        intent.putExtra(EXTRA_RECORD_ID, model.getId());
        activity.startActivity(intent);
    }

    @Override
    protected void onSent(ApprovalDetailModel detail) {
        showToast("保存成功");
        EventBus.getDefault().post(StatusEvent.buildRefreshEvent());
        finish();
    }
}
