/*
 * Starts the outdoor module entry from the create popup's context. It then requests the push-left
 * transition, logs a timed event and closes the popup without its exit animation.
 */
package com.pelvara.app.oa.core.views;

import android.view.View;

import com.pelvara.app.oa.outdoor.OutdoorModule;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.qiyu.wbg.ContextUtil;

import de.greenrobot.event.EventBus;

class CreateOutdoorClickListener implements View.OnClickListener {


    SelectCreatePopupWindow popupWindow;

    @Override
    public void onClick(View v) {
        BaseActivity.sNeedSpecAnim = true;

        OutdoorModule.startEnter(popupWindow.context);

        EventBus.getDefault().post(
                new BaseActivity.OverridePendingTransitionEvent(
                        ContextUtil.getAnimId("push_left_in"),
                        ContextUtil.getAnimId("no_anim")));
        PelvaraAgent.trackTimedEvent("M10051");
        // Uses the immediate close rather than dismiss(), which on this popup would first run the
        // 200 ms exit animation.
        popupWindow.dismissWithoutAnimation();
    }


}
