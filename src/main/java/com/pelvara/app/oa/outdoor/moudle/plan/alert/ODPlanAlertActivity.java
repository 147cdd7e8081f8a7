/*
 * Reads a list of plans from the launching intent and closes at once when it is missing or empty.
 * Otherwise it records an alert entry for each plan on a background thread, shows a dialog listing
 * the plans, and starts ringing and vibrating. Tapping a plan in the dialog opens that plan's
 * detail screen and closes this screen. Dismissing the dialog closes the screen unless
 * exitRequested was set, and the dismiss listener then clears that flag.
 */
package com.pelvara.app.oa.outdoor.moudle.plan.alert;

import android.content.DialogInterface;
import android.os.Bundle;

import bolts.Task;

import com.pelvara.app.oa.outdoor.db.ODPlanAlertManager;
import com.pelvara.app.oa.outdoor.model.ODPlanAlert;
import com.pelvara.app.oa.outdoor.model.ODPlanModel;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanDetailActivity;
import com.pelvara.app.oa.outdoor.moudle.plan.rebuild.BaseScheduleAlertActivity;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class ODPlanAlertActivity extends BaseScheduleAlertActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showScheduleAlert();

        setClickCallback(new ClickCallback() {
            @Override
            public void onClick(ODPlanModel plan) {
                // A null plan skips opening the detail screen but still closes this screen.
                if (plan != null) {
                    ODPlanDetailActivity.runActivity(ODPlanAlertActivity.this, plan.getId());
                }
                finish();
            }
        });
    }


    private void showScheduleAlert() {
        final ArrayList<ODPlanModel> schedules = (ArrayList<ODPlanModel>) getIntent().getSerializableExtra("schedule_data");
        if (schedules == null || schedules.size() == 0) {
            finish();
            return;
        }
        // The dialog is shown without waiting for these saves to finish.
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                for (ODPlanModel item : schedules) {
                    // Each entry pairs the plan id with the start of the day that contains the
                    // plan's start time.
                    ODPlanAlertManager.getInstance().save(new ODPlanAlert(item.getId(), DateUtils.getStartOfDay(item.getStartAt())));
                }
                return null;
            }
        });

        // With one plan the type is 1; with three, this line gives 0 and the next changes it to 2.
        // An empty list never gets here, so the type is only ever 1 or 2.
        int remindtype = schedules.size() == 1 ? 1 : 0;  //1表示单条日程提醒
        remindtype = schedules.size() > 1 ? 2 : remindtype; //多条日程提醒，2表示多条日程提醒
        alertDialog = new ScheduleAlertDialog(this, schedules, remindtype);
        alertDialog.setCancelable(true);
        // The back key can still cancel the dialog, but a touch outside it cannot.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!exitRequested) {
                    finish();
                }
                exitRequested = false;
            }
        });
        alertDialog.show();
        startRingAndVibrator();
    }

}
