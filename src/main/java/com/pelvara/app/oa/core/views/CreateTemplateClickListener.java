/*
 * Opens report template selection. Unlike the other create listeners, it closes the popup first,
 * then sets the animation flag, launches SelectTemplateActivity, requests the push-left transition
 * and logs a timed event.
 */
package com.pelvara.app.oa.core.views;

import android.view.View;

import com.pelvara.app.oa.report.templates.SelectTemplateActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.qiyu.wbg.ContextUtil;

import de.greenrobot.event.EventBus;

class CreateTemplateClickListener implements View.OnClickListener {

    SelectCreatePopupWindow popupWindow;


    @Override
    public void onClick(View v) {
        popupWindow.dismissWithoutAnimation();
        BaseActivity.sNeedSpecAnim = true;
        // The context field is read after the popup has closed; dismissWithoutAnimation only calls
        // PopupWindow.dismiss and does not clear this field.
        SelectTemplateActivity.runActivity(popupWindow.context);

        EventBus.getDefault().post(
                new BaseActivity.OverridePendingTransitionEvent(
                        ContextUtil.getAnimId("push_left_in"),
                        ContextUtil.getAnimId("no_anim")));
        PelvaraAgent.trackTimedEvent("M10052");
    }

}
