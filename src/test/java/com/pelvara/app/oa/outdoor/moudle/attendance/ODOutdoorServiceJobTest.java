/*
 * Checks the foreground notification the field-work service shows for two stored check-in states.
 * store replaces user 7's saved record with one that has the given tag and start time. start asks
 * OANotifyManager to start the service, checks which service was requested, and then creates and
 * starts it through Robolectric with that same intent. The first round shows the open check-in and
 * then ends it with disableOutdoorModel; the second round, after the first service is destroyed,
 * shows the sending state.
 */
package com.pelvara.app.oa.outdoor.moudle.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.outdoor.db.ODOutdoorManager;
import com.pelvara.app.oa.outdoor.model.CreateOutdoorModel;
import com.pelvara.app.oa.outdoor.moudle.attendance.notify.OANotifyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The field-work service (ODOutDoorOIService, started by OANotifyManager.startOutdoorService; no screen calls that
 * yet): for the user's open check-in (stored as ODAttendanceControl stores one: tag 2) it shows 外出中 with the time
 * out, for a finished one waiting to be sent (tag 3) 发送中; the sign-out's disableOutdoorModel takes it away.
 */
@RunWith(RobolectricTestRunner.class)
public class ODOutdoorServiceJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    private static ServiceController<ODOutDoorOIService> start() {
        OANotifyManager.getInstance().startOutdoorService();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ODOutDoorOIService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the start request, so the service is built from the recorded
        // intent and then receives onCreate and onStartCommand with flags 0 and start id 1.
        return Robolectric.buildService(ODOutDoorOIService.class, started).create().startCommand(0, 1);
    }

    private static void store(int tag, long startAt) {
        CreateOutdoorModel model = new CreateOutdoorModel();
        model.userId = "7";
        model.startAt = String.valueOf(startAt);
        model.outdoorTag = tag;
        // Deleting first keeps the earlier round's record from remaining beside the new one.
        ODOutdoorManager.getInstance().deleteByUserId("7");
        ODOutdoorManager.getInstance().save(model);
    }

    @Test
    public void showsTheOpenAndTheSendingCheckIn() throws Exception {
        store(2, System.currentTimeMillis() - 3_725_000L);   // out for 1 h 2 min 5 s
        ServiceController<ODOutDoorOIService> out = start();
        ODOutDoorOIService service = out.get();
        // The notification appears asynchronously, so the test polls for it.
        assertTrue(SignedInSession.await(() -> shadowOf(service).getLastForegroundNotification() != null));
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals(service.getString(R.string.od_out_door_outing), shown.extras.getString(Notification.EXTRA_TITLE));
        // Only the hours, the minutes and the tens digit of the seconds are fixed: 3,725,000 ms
        // gives 01:02:05, and the seconds can reach 09 by the time the text is built.
        assertTrue(String.valueOf(shown.extras.get(Notification.EXTRA_TEXT)),
                String.valueOf(shown.extras.get(Notification.EXTRA_TEXT)).startsWith("01:02:0"));

        // signing out (ODAttendanceActivity) turns the field-work mode off: the notification goes
        OANotifyManager.getInstance().disableOutdoorModel();
        // The service must leave the foreground once field-work mode is turned off.
        assertTrue(SignedInSession.await(() -> shadowOf(service).isForegroundStopped()));
        // The first service is destroyed so the second round starts a new service instance that
        // reads the newly stored tag-3 record.
        out.destroy();

        // Tag 3 marks a finished check-in that is waiting to be sent; this one started a minute
        // ago.
        store(3, System.currentTimeMillis() - 60_000L);
        ODOutDoorOIService sending = start().get();
        assertTrue(SignedInSession.await(() -> shadowOf(sending).getLastForegroundNotification() != null));
        Notification sent = shadowOf(sending).getLastForegroundNotification();
        assertEquals(sending.getString(R.string.od_out_door_out_sending), sent.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(sent.contentIntent);   // opens ODAttendanceActivity
    }
}
