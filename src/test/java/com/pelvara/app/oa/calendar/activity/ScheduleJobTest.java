/*
 * Covers the schedule calendar and create screens against the session's test server. The calendar
 * test puts two of today's schedules at /schedule, launches ScheduleActivity, and waits for the
 * ScheduleDataUtil singleton to report sync status 2 before reading that day's schedules from it.
 * The create test first saves with no content and checks that nothing was sent. It then fills in
 * the content, invites two users from the contact book, saves again and checks the posted body.
 * tearDown stops the server and releases ContactDoc.
 */
package com.pelvara.app.oa.calendar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.calendar.model.ScheduleData;
import com.pelvara.app.oa.calendar.utils.ScheduleDataUtil;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.stubs.RestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** gct://schedule/list and gct://schedule/create: the calendar synced from "schedule", and a new schedule sent. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobTest {
    private SignedInSession session;
    /**
     * A shortcut to the session's server, used both to put replies and to read what was sent.
     */
    private RestServer server;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        server = session.server;
    }

    @After
    public void tearDown() {
        server.stop();
        ContactDoc.release();
    }

    @Test
    public void calendarShowsTodaysSchedulesFromServer() throws Exception {
        // Today at 09:00 local time. The second schedule runs from 14:00 to 15:00, so both fall on
        // the same day.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 9);
        c.set(Calendar.MINUTE, 0);
        long nine = c.getTimeInMillis();
        SignedInSession.put(server, "/schedule", "{\"items\":["
                + "{\"id\":\"s1\",\"title\":\"项目周会\",\"content\":\"项目周会\",\"startAt\":" + nine + ",\"endAt\":" + (nine + 3600000L) + "},"
                + "{\"id\":\"s2\",\"title\":\"客户拜访\",\"content\":\"客户拜访\",\"startAt\":" + (nine + 5 * 3600000L) + ",\"endAt\":" + (nine + 6 * 3600000L) + "}],\"total\":2}");
        SignedInSession.launch(ScheduleActivity.class, new Intent(RuntimeEnvironment.getApplication(), ScheduleActivity.class));
        ScheduleDataUtil data = ScheduleDataUtil.getInstance();
        // The day's list is read only after the sync reports status 2.
        assertTrue("sync status " + data.getSyncStatus(), SignedInSession.await(() -> data.getSyncStatus() == 2));
        List<String> titles = new ArrayList<>();
        // Calendar.MONTH is zero-based and is passed on unchanged.
        for (ScheduleData s : data.getSchedulesOfDay(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))) {
            titles.add(s.getContent());
        }
        assertEquals(2, titles.size());
        assertTrue(titles.toString(), titles.contains("项目周会") && titles.contains("客户拜访"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void emptyContentIsNotSentThenScheduleIsCreated() throws Exception {
        // Tomorrow at 10 o'clock, passed as the create time along with create mode.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 10);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleCreateActivity.class)
                .putExtra(ScheduleCreateActivity.SCHEDULE_CREATE_TIME, c.getTimeInMillis())
                .putExtra(ScheduleCreateActivity.TYPE_MODE, ScheduleCreateActivity.TYPE_CREATE);
        ScheduleCreateActivity activity = SignedInSession.launch(ScheduleCreateActivity.class, intent);

        // Saves with empty content. After the main looper runs, nothing has been posted and the
        // screen is still open.
        shadowOf(activity).clickMenuItem(R.id.add);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(server.get("/schedule"));
        assertFalse(activity.isFinishing());

        activity.item_content.setContent("评审会议");
        // 邀请参与人, tapped as a finger does: the book opens and two picked users are invited
        session.syncBook(SignedInSession.BOOK);
        SignedInSession.tap(activity.findViewById(R.id.item_invite));
        // The picker's parameters are taken from App under the book screen's class. Calling
        // selectDone with ids 11 and 12 acts as the user picking those two.
        ContactBookParam param = (ContactBookParam) App.takeObject(ContactBookActivity.class);
        param.selectDone.onSelect(Arrays.asList(11L, 12L), 0);
        // The invite row joins the picked users' names with 、.
        assertEquals("Alice、Bob", activity.item_invite.getContent());
        SignedInSession.tap(SignedInSession.menuItem(activity, R.id.add));
        assertTrue(SignedInSession.await(() -> server.get("/schedule") != null));
        assertTrue(server.get("/schedule").toString(), server.get("/schedule").toString().contains("评审会议"));
        // Invitees are sent as a numeric array under invited.singleInviteItems.
        assertEquals("[11,12]", server.get("/schedule").getAsJsonObject().getAsJsonObject("invited").get("singleInviteItems").toString());
        assertTrue(SignedInSession.await(activity::isFinishing));
    }
}
