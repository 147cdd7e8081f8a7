/*
 * Base fragment that opens a create dialog and handles its actions. showCreateDialog builds a
 * CreateWorkDialog and keeps it in a shared field. Each create or scan action sets
 * BaseActivity.sNeedSpecAnim, starts its target screen, posts a transition event on the default
 * EventBus and records a statistics event, then calls dismissDialogDelayed. That method reads the
 * same field 300 ms later and closes whatever dialog it holds then.
 */
package com.pelvara.app.oa.work.fragment;

import android.content.Intent;

import com.pelvara.app.oa.approval.activity.ApprovalSelectListActivity;
import com.pelvara.app.oa.calendar.activity.ScheduleCreateActivity;
import com.pelvara.app.oa.outdoor.OutdoorModule;
import com.pelvara.app.oa.projects.TaskActivity;
import com.pelvara.app.oa.projects.contract.dialog.OnCreateDialogListener;
import com.pelvara.app.oa.report.templates.SelectTemplateActivity;
import com.pelvara.app.oa.work.CreateWorkDialog;
import com.pelvara.app.oa.workreport.activity.WorkReportAddActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.qiyu.wbg.ContextUtil;
import com.lanritor.libzxing.CaptureActivity;
import com.lanritor.module.Router;

import de.greenrobot.event.EventBus;

public class WorkBaseFragment extends BaseFragment {
    /**
     * Written each time showCreateDialog runs; onClose and dismissDialogDelayed both read it, so
     * it holds the most recently created dialog.
     */
    protected CreateWorkDialog createWorkDialog;

    /**
     * Replaces any earlier dialog in the field with a new one. The listener closes over this
     * fragment, so getActivity() is looked up when a button is pressed, not when the dialog is
     * built.
     */
    protected void showCreateDialog() {
        createWorkDialog = new CreateWorkDialog(getActivity(), new OnCreateDialogListener() {
            @Override
            public void onClose() {
                // Only the close action dismisses at once; all other actions dismiss after a
                // delay.
                createWorkDialog.dismiss();
            }

            @Override
            public void onCreateWorkReport() {
                // The flag is set before the screen is started, so it is already true when the new
                // activity begins.
                BaseActivity.sNeedSpecAnim = true;
                getActivity().startActivity(new Intent(getActivity(), WorkReportAddActivity.class));
                // Posts the entry and exit animation ids, looked up by name as push_left_in and
                // no_anim. Every action in this listener posts the same pair.
                EventBus.getDefault().post(new BaseActivity.OverridePendingTransitionEvent(ContextUtil.getAnimId("push_left_in"), ContextUtil.getAnimId("no_anim")));
                PelvaraAgent.trackEvent("");
                // The dialog stays open for another 300 ms while the new screen starts; it is
                // closed by dismissDialogDelayed.
                dismissDialogDelayed();
            }

            @Override
            public void onCreateSchedule() {
                BaseActivity.sNeedSpecAnim = true;
                // The current time in milliseconds is passed as the time for the new schedule.
                ScheduleCreateActivity.runActivity(getActivity(), System.currentTimeMillis());
                EventBus.getDefault().post(new BaseActivity.OverridePendingTransitionEvent(ContextUtil.getAnimId("push_left_in"), ContextUtil.getAnimId("no_anim")));
                PelvaraAgent.trackEvent("M10535");
                dismissDialogDelayed();
            }

            @Override
            public void onCreateTask() {
                BaseActivity.sNeedSpecAnim = true;
                TaskActivity.runActivity(getActivity());
                EventBus.getDefault().post(new BaseActivity.OverridePendingTransitionEvent(ContextUtil.getAnimId("push_left_in"), ContextUtil.getAnimId("no_anim")));
                PelvaraAgent.trackEvent("M10546");
                dismissDialogDelayed();
            }

            @Override
            public void onCreateOutdoor() {
                BaseActivity.sNeedSpecAnim = true;
                // The outdoor entry is started through OutdoorModule rather than with an Intent.
                OutdoorModule.startEnter(getActivity());
                EventBus.getDefault().post(new BaseActivity.OverridePendingTransitionEvent(ContextUtil.getAnimId("push_left_in"), ContextUtil.getAnimId("no_anim")));
                PelvaraAgent.trackEvent("M10051");
                dismissDialogDelayed();
            }

            @Override
            public void onCreateReport() {
                BaseActivity.sNeedSpecAnim = true;
                SelectTemplateActivity.runActivity(getActivity());
                EventBus.getDefault().post(new BaseActivity.OverridePendingTransitionEvent(ContextUtil.getAnimId("push_left_in"), ContextUtil.getAnimId("no_anim")));
                PelvaraAgent.trackEvent("M10052");
                dismissDialogDelayed();
            }

            @Override
            public void onCreateApproval() {
                // Unlike the other actions, the Intent is built before the flag is set; both still
                // happen before startActivity.
                Intent intent = new Intent(getActivity(), ApprovalSelectListActivity.class);
                BaseActivity.sNeedSpecAnim = true;
                getActivity().startActivity(intent);
                EventBus.getDefault().post(new BaseActivity.OverridePendingTransitionEvent(ContextUtil.getAnimId("push_left_in"), ContextUtil.getAnimId("no_anim")));
                PelvaraAgent.trackEvent("M10110");
                dismissDialogDelayed();
            }

            @Override
            public void onCreateAnnouncement() {
                BaseActivity.sNeedSpecAnim = true;
                // This screen is opened through the Router by URI rather than by activity class.
                Router.with(getActivity()).uri("gct://announce/create").open();
                EventBus.getDefault().post(new BaseActivity.OverridePendingTransitionEvent(ContextUtil.getAnimId("push_left_in"), ContextUtil.getAnimId("no_anim")));
                PelvaraAgent.trackEvent("M10054");
                dismissDialogDelayed();
            }

            @Override
            public void onScan() {
                BaseActivity.sNeedSpecAnim = true;
                // Opens the barcode capture screen from the zxing library.
                getActivity().startActivity(new Intent(getActivity(), CaptureActivity.class));
                EventBus.getDefault().post(new BaseActivity.OverridePendingTransitionEvent(ContextUtil.getAnimId("push_left_in"), ContextUtil.getAnimId("no_anim")));
                PelvaraAgent.trackEvent("");
                dismissDialogDelayed();
            }
        }, 10);
    }

    /**
     * The field is read when the Runnable runs, not when it is posted. So if showCreateDialog runs
     * again within the 300 ms, the newer dialog is the one dismissed.
     */
    private void dismissDialogDelayed() {
        App.runDelayed(new Runnable() {
            @Override
            public void run() {
                // The null check skips the dismiss when the field holds no dialog at that moment.
                if (createWorkDialog != null) {
                    createWorkDialog.dismiss();
                }
            }
        }, 300);
    }

}
