/*
 * Opens the approval selection screen from the create popup. It starts the activity from the
 * popup's context, posts a push-left transition request over EventBus, logs a timed event and then
 * closes the popup directly.
 */
package com.pelvara.app.oa.core.views;

import android.content.Intent;
import android.view.View;

import com.pelvara.app.oa.approval.activity.ApprovalSelectListActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.qiyu.wbg.ContextUtil;

import de.greenrobot.event.EventBus;

class CreateApprovalClickListener implements View.OnClickListener {

    SelectCreatePopupWindow popupWindow;

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(popupWindow.context, ApprovalSelectListActivity.class);
        // Raised before startActivity, in the same order the other create listeners use.
        BaseActivity.sNeedSpecAnim = true;
        popupWindow.context.startActivity(intent);

        EventBus.getDefault().post(
                new BaseActivity.OverridePendingTransitionEvent(
                        ContextUtil.getAnimId("push_left_in"),
                        ContextUtil.getAnimId("no_anim")));
        PelvaraAgent.trackTimedEvent("M10110");
        popupWindow.dismissWithoutAnimation();
    }


}
