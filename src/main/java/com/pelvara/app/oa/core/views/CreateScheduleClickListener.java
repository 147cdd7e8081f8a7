/*
 * Opens schedule creation from the create popup, passing the popup's context and the tap time to
 * ScheduleCreateActivity.runActivity. It then requests the transition, logs a timed event and
 * closes the popup at once.
 */
package com.pelvara.app.oa.core.views;

import android.view.View;

import com.pelvara.app.oa.calendar.activity.ScheduleCreateActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.qiyu.wbg.ContextUtil;

import de.greenrobot.event.EventBus;

class CreateScheduleClickListener implements View.OnClickListener {

    SelectCreatePopupWindow popupWindow;


    @Override
    public void onClick(View v) {
        BaseActivity.sNeedSpecAnim = true;
        // The second argument is the epoch time in milliseconds, read at click time rather than
        // when the listener was built.
        ScheduleCreateActivity.runActivity(popupWindow.context, System.currentTimeMillis());

        EventBus.getDefault().post(
                new BaseActivity.OverridePendingTransitionEvent(
                        ContextUtil.getAnimId("push_left_in"),
                        ContextUtil.getAnimId("no_anim")));
        PelvaraAgent.trackTimedEvent("M10535");
        popupWindow.dismissWithoutAnimation();
    }


}
