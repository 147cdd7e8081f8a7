/*
 * Launches the plan alert with an intent carrying two plans built from a JSON array, steps through
 * its dialog, then taps the left button and checks the detail launch for the plan shown. A second
 * launch with an empty list must finish at once without showing a dialog. The assertions also read
 * shared state: the static ringing flag on BaseScheduleAlertActivity and the rows the alert
 * manager stores.
 */
package com.pelvara.app.oa.outdoor.moudle.plan.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.outdoor.db.ODPlanAlertManager;
import com.pelvara.app.oa.outdoor.model.ODPlanModel;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanDetailActivity;
import com.pelvara.app.oa.outdoor.moudle.plan.rebuild.BaseScheduleAlertActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * The plan alert (a ringing dialog over the due field-work plans). Nothing in the app starts it and it has no start
 * helper; it is opened with the intent its code reads (the plans, as the plan documents build them, under
 * "schedule_data"). Two plans are shown one by one and remembered as alerted; an empty list closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ODPlanAlertJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void duePlansAreShownInTurnAndAnEmptyListCloses() throws Exception {
        // ODPlanModel.builder turns the array into models; copying them into an ArrayList gives a
        // Serializable list that the intent extra can carry.
        ArrayList<ODPlanModel> plans = new ArrayList<>(ODPlanModel.builder(new JSONArray("["
                + "{\"id\":\"p1\",\"title\":\"拜访 Acme\",\"content\":\"拜访 Acme 采购部\",\"startAt\":1600000000000,\"endAt\":1600003600000},"
                + "{\"id\":\"p2\",\"title\":\"拜访 Globex\",\"content\":\"回访 Globex 仓库\",\"startAt\":1600090000000,\"endAt\":1600093600000}]")));
        ODPlanAlertActivity alert = SignedInSession.launch(ODPlanAlertActivity.class, intent(plans));
        // The dialog is taken as the latest one shown, so nothing else may show a dialog between
        // the launch and this line.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && BaseScheduleAlertActivity.ringing);
        assertEquals("拜访 Acme 采购部", text(dialog, R.id.confirm_text));
        // The count reflects both plans; while the first is shown, the right button reads 下一条 and
        // advances to the next plan.
        assertEquals("共2条提醒", text(dialog, R.id.confirm_num));
        assertEquals("下一条", text(dialog, R.id.bt_right));
        // After the click the second, last plan is shown, and the right button switches to 知道了.
        dialog.findViewById(R.id.bt_right).performClick();
        assertEquals("回访 Globex 仓库", text(dialog, R.id.confirm_text));
        assertEquals("知道了", text(dialog, R.id.bt_right));
        // Both plans must end up in the alert manager; it is polled because the store may be
        // written after the click returns.
        assertTrue(SignedInSession.await(() -> ODPlanAlertManager.getInstance().queryAll().size() == 2));

        // The left button opens the detail of the plan currently shown, p2 here, and finishes the
        // alert.
        dialog.findViewById(R.id.bt_left).performClick();
        Intent detail = shadowOf(alert).getNextStartedActivity();
        assertEquals(ODPlanDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("p2", detail.getStringExtra("planId"));
        assertTrue(alert.isFinishing());

        // Built through Robolectric's controller so it can be destroyed at the end; setup runs
        // create, start and resume before the finishing check.
        ActivityController<ODPlanAlertActivity> empty = Robolectric.buildActivity(ODPlanAlertActivity.class, intent(new ArrayList<>())).setup();
        assertTrue(empty.get().isFinishing());
        // The same dialog object is still the latest, which shows that the empty launch displayed
        // none.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        empty.destroy();
    }

    /**
     * Wraps the plans under the SCHEDULE_DATA key, the extra the alert reads its list from.
     */
    private static Intent intent(ArrayList<ODPlanModel> plans) {
        return new Intent(RuntimeEnvironment.getApplication(), ODPlanAlertActivity.class)
                .putExtra(BaseScheduleAlertActivity.SCHEDULE_DATA, plans);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
