/*
 * Launches WorkReportAddActivity with an explicit Intent from the popup's context. It requests the
 * push-left-in/no_anim transition over EventBus, logs a timed event and then closes the popup
 * immediately.
 */
package com.pelvara.app.oa.core.views;

import android.content.Intent;
import android.view.View;

import com.pelvara.app.oa.workreport.activity.WorkReportAddActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.qiyu.wbg.ContextUtil;

import de.greenrobot.event.EventBus;

class CreateWorkReportClickListener implements View.OnClickListener {


    SelectCreatePopupWindow popupWindow;

    @Override
    public void onClick(View v) {
        BaseActivity.sNeedSpecAnim = true;
        // The popup's context starts the activity, so closing the popup waits until after the
        // launch and the transition request.
        popupWindow.context.startActivity(new Intent(popupWindow.context, WorkReportAddActivity.class));

        EventBus.getDefault().post(
                new BaseActivity.OverridePendingTransitionEvent(
                        ContextUtil.getAnimId("push_left_in"),
                        ContextUtil.getAnimId("no_anim")));
        PelvaraAgent.trackTimedEvent("");

        popupWindow.dismissWithoutAnimation();
    }

}
