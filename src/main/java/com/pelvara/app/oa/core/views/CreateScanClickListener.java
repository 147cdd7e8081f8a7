/*
 * Opens the libzxing barcode capture activity when the scan item is tapped. It also posts the
 * push-left transition request, logs a timed event and closes the popup at once.
 */
package com.pelvara.app.oa.core.views;

import android.content.Intent;
import android.view.View;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.qiyu.wbg.ContextUtil;
import com.lanritor.libzxing.CaptureActivity;

import de.greenrobot.event.EventBus;

class CreateScanClickListener implements View.OnClickListener {


    SelectCreatePopupWindow popupWindow;

    @Override
    public void onClick(View v) {
        BaseActivity.sNeedSpecAnim = true;
        // The popup's context launches the activity, so the popup is closed only after the launch
        // and the transition request.
        popupWindow.context.startActivity(new Intent(popupWindow.context, CaptureActivity.class));

        EventBus.getDefault().post(
                new BaseActivity.OverridePendingTransitionEvent(
                        ContextUtil.getAnimId("push_left_in"),
                        ContextUtil.getAnimId("no_anim")));
        PelvaraAgent.trackTimedEvent("");

        popupWindow.dismissWithoutAnimation();
    }

}
