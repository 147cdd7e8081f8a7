/*
 * Starts TaskActivity from the create popup's context. It follows the shared create-item sequence:
 * a transition request over EventBus, a timed statistics event and closing the popup without
 * animation.
 */
package com.pelvara.app.oa.core.views;

import android.view.View;

import com.pelvara.app.oa.projects.TaskActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.qiyu.wbg.ContextUtil;

import de.greenrobot.event.EventBus;

class CreateTaskClickListener implements View.OnClickListener {

    /**
     * Read on every click and never checked for null, so it has to be assigned before the item can
     * be tapped.
     */
    SelectCreatePopupWindow popupWindow;

    @Override
    public void onClick(View v) {
        BaseActivity.sNeedSpecAnim = true;
        TaskActivity.runActivity(popupWindow.context);

        EventBus.getDefault().post(
                new BaseActivity.OverridePendingTransitionEvent(
                        ContextUtil.getAnimId("push_left_in"),
                        ContextUtil.getAnimId("no_anim")));
        PelvaraAgent.trackTimedEvent("M10546");
        popupWindow.dismissWithoutAnimation();

    }


}
