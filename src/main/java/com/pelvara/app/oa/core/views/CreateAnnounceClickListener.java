/*
 * Handles the announce item of the create popup. It routes to the announce-create path through
 * Router, asks for a push-left transition over EventBus, records a timed statistics event and
 * closes the popup without its exit animation.
 */
package com.pelvara.app.oa.core.views;

import android.view.View;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.qiyu.wbg.ContextUtil;
import com.lanritor.module.Router;

import de.greenrobot.event.EventBus;

class CreateAnnounceClickListener implements View.OnClickListener {


    /**
     * Must be set before any click, because onClick reads its context for navigation and then
     * dismisses it.
     */
    SelectCreatePopupWindow popupWindow;


    @Override
    public void onClick(View v) {
        BaseActivity.sNeedSpecAnim = true;
        Router.builder(popupWindow.context).path("gct://announce/create").start();

        EventBus.getDefault().post(
                new BaseActivity.OverridePendingTransitionEvent(
                        ContextUtil.getAnimId("push_left_in"),
                        ContextUtil.getAnimId("no_anim")));
        PelvaraAgent.trackTimedEvent("M10054");
        popupWindow.dismissWithoutAnimation();
    }

}
