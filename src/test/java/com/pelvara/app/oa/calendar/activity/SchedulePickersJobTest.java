/*
 * Drives each picker of the schedule create screen through a full round trip. A tap on a create
 * row captures the intent started for a result, that intent launches the picker, a row or menu
 * item is picked there, and the picker's result code and intent go back through onActivityResult
 * so the create row's text can be checked. setUp builds a fresh create screen before every test,
 * and tearDown stops the session, so no pick carries over. The notify test differs: it starts
 * ScheduleNotifyActivity from the create screen with ScheduleData parsed from JSON and reads the
 * list it shows.
 */
package com.pelvara.app.oa.calendar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.lanritor.contact.Contact;
import com.lanritor.contact.UserObj;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.calendar.model.ScheduleData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The pickers ScheduleCreateActivity opens for its rows (alert time, repeat frequency, repeat end, suggest), each
 * started with the intent the create screen builds, a value picked there and handed back to the create screen, which
 * shows it; the notify list ScheduleDetailActivity opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SchedulePickersJobTest {
    /**
     * Answers server paths stubbed with put and records what the screens sent, which server.get
     * reads back; a null entry means nothing was sent.
     */
    private SignedInSession session;
    /**
     * The create screen every test taps and answers; it is rebuilt in setUp.
     */
    private ScheduleCreateActivity create;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        // Tomorrow at 10:00, with seconds and milliseconds left as they are now; the create screen
        // receives it through SCHEDULE_CREATE_TIME.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 10);
        c.set(Calendar.MINUTE, 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleCreateActivity.class)
                .putExtra(ScheduleCreateActivity.SCHEDULE_CREATE_TIME, c.getTimeInMillis())
                .putExtra(ScheduleCreateActivity.TYPE_MODE, ScheduleCreateActivity.TYPE_CREATE);
        create = SignedInSession.launch(ScheduleCreateActivity.class, intent);
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** Taps a row of the create screen and returns the intent it started for a result. */
    private Intent tap(int id) {
        shadowOf(android.os.Looper.getMainLooper()).idle(); // lets ButterKnife take the next click
        create.findViewById(id).performClick();
        // getNextStartedActivity takes the intent off the application's queue, so each tap's
        // intent can be read only once, and a tap that starts nothing yields null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Hands a picker's result back to the create screen, as the system does when the picker finishes. */
    private void answer(int requestCode, Activity picker) {
        // The picker's shadow holds the code and intent it set before finishing, so call this only
        // after the picker is finishing.
        create.onActivityResult(requestCode, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Measuring at an exact 1080 by 3000 and laying out creates the adapter's rows as children;
     * without it getChildAt and the text helpers find no rows.
     */
    private static RecyclerView laidOut(Activity screen) {
        RecyclerView rows = (RecyclerView) screen.findViewById(R.id.recyclerView);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 3000);
        return rows;
    }

    /** The row at a list position, as the window lays it out after a frame. */
    private static View row(RecyclerView rows, int position) {
        // findViewHolderForAdapterPosition returns null for a position not yet bound, and the 100
        // ms idle lets the posted layout pass bind it before itemView is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void alertTimePickedShowsOnCreate() throws Exception {
        Intent request = tap(R.id.item_remind);
        // The default 0 makes a missing extra fail instead of matching; -1 is what a new schedule
        // sends.
        assertEquals(-1L, request.getLongExtra("alertTime", 0));
        ScheduleAlertTimeActivity picker = (ScheduleAlertTimeActivity) SignedInSession.launch(request);
        RecyclerView rows = laidOut(picker);
        List<String> labels = SignedInSession.texts(rows);
        assertEquals(10, labels.size());
        assertEquals(picker.getString(R.string.schedule_remind_no), labels.get(0));
        // Row 0, the no-reminder option, is checked because the create screen sent -1.
        assertTrue(((CheckBox) rows.getChildAt(0).findViewById(R.id.select_day_btn)).isChecked());
        SignedInSession.tapRow(row(rows, 9)); // the last row, a finger at the list's centre
        assertTrue(picker.isFinishing());
        // Seven days as a negative offset: 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, before the
        // start.
        assertEquals(-7 * 24 * 60 * 60 * 1000L, shadowOf(picker).getResultIntent().getLongExtra("alertTime", 0));
        answer(ScheduleCreateActivity.REQUEST_ALERT_TIME, picker);
        // The create row turns the returned offset back into the one-week label.
        assertEquals(picker.getString(R.string.schedule_remind_1weeks), create.item_remind.getContent());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void weeklyFrequencyPicksDaysAndRefusesNone() throws Exception {
        // the repeat type screen answers "weekly" (its own test shows the pick)
        create.onActivityResult(ScheduleCreateActivity.REQUEST_REPEAT_TYPE, ScheduleRepeatTypeActivity.RESULT_REPEAT_TYPE,
                new Intent().putExtra("repeatType", 2));
        // The frequency row is shown only once a repeating type has been answered.
        assertEquals(View.VISIBLE, create.item_repeatFrequency.getVisibility());
        Intent request = tap(R.id.item_repeat_frequency);
        // A 1-based day number the create screen derives from the start time; it indexes the
        // seven-day list below.
        String startDay = request.getStringExtra("repeatFrequencyDetail");
        ScheduleRepeatFrequencyActivity picker = (ScheduleRepeatFrequencyActivity) SignedInSession.launch(request);
        RecyclerView days = laidOut(picker);
        assertEquals(Arrays.asList("周一", "周二", "周三", "周四", "周五", "周六", "周日"), SignedInSession.texts(days));
        // For example startDay "7" gives start 6, and other = (6 + 2) % 7 = 1, so the second day
        // always differs from the first and stays in 0..6.
        int start = Integer.parseInt(startDay) - 1;
        int other = (start + 2) % 7;
        // The start day arrives checked; the tap below adds a second day rather than replacing it.
        assertTrue(((CheckBox) days.getChildAt(start).findViewById(R.id.select_week_btn)).isChecked());
        SignedInSession.tapRow(row(days, other)); // a finger at the list's centre
        assertTrue(((CheckBox) row(days, other).findViewById(R.id.select_week_btn)).isChecked());
        // The repeat_step menu item confirms the picked days.
        shadowOf(picker).clickMenuItem(R.id.repeat_step);
        assertTrue(picker.isFinishing());
        // The detail is the picked day numbers joined by '#'; only membership is checked, not
        // order.
        List<String> sent = Arrays.asList(shadowOf(picker).getResultIntent().getStringExtra("repeatFrequencyDetail").split("#"));
        assertTrue(sent.toString(), sent.contains(String.valueOf(other + 1)) && sent.contains(String.valueOf(start + 1)));
        answer(ScheduleCreateActivity.REQUEST_REPEAT_FREQUENCY, picker);
        String[] names = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
        // The create row lists the days in week order whatever order they were picked in: with
        // start 6 and other 1, names[1] comes before names[6].
        String expected = "每1周 " + (start < other ? names[start] + " " + names[other] : names[other] + " " + names[start]);
        assertEquals(expected, create.item_repeatFrequency.getContent());

        // a weekly repeat with no day checked: a toast, and the screen stays
        request.putExtra("repeatFrequencyDetail", "");
        // The same intent with an empty detail opens the picker with no day checked.
        ScheduleRepeatFrequencyActivity none = (ScheduleRepeatFrequencyActivity) SignedInSession.launch(request);
        shadowOf(none).clickMenuItem(R.id.repeat_step);
        // Polled, since the toast may be shown after the click returns.
        assertTrue(SignedInSession.await(() -> "请至少选择一天".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(none.isFinishing());
    }

    @Test
    public void repeatEndCountShowsOnCreate() throws Exception {
        // A non-weekly repeat type, sent straight to onActivityResult without opening its picker.
        create.onActivityResult(ScheduleCreateActivity.REQUEST_REPEAT_TYPE, ScheduleRepeatTypeActivity.RESULT_REPEAT_TYPE,
                new Intent().putExtra("repeatType", 1));
        // A new repeat starts as never ending.
        assertEquals(create.getString(R.string.schedule_never_end), create.item_repeatEndType.getContent());
        Intent request = tap(R.id.item_repeat_end_type);
        ScheduleRepeatEndTypeActivity picker = (ScheduleRepeatEndTypeActivity) SignedInSession.launch(request);
        assertTrue(((CheckBox) picker.findViewById(R.id.checkbox_forever)).isChecked());
        // The count layout and the forever box are exclusive: checking one unchecks the other.
        picker.findViewById(R.id.layout_nums).performClick();
        assertTrue(((CheckBox) picker.findViewById(R.id.checkbox_nums)).isChecked());
        assertFalse(((CheckBox) picker.findViewById(R.id.checkbox_forever)).isChecked());
        shadowOf(picker).clickMenuItem(R.id.end_type);
        // The default -1 makes a missing extra fail; 1 is the count chosen.
        assertEquals(1L, shadowOf(picker).getResultIntent().getLongExtra("repeatEnd", -1));
        answer(ScheduleCreateActivity.REQUEST_REPEAT_END, picker);
        // The count comes back to the create row as its label.
        assertEquals("重复1次", create.item_repeatEndType.getContent());

        // the create screen hands a count back in: the picker opens on it
        ScheduleRepeatEndTypeActivity again = (ScheduleRepeatEndTypeActivity) SignedInSession.launch(tap(R.id.item_repeat_end_type));
        // The second tap's intent carries the count the create screen now holds, so the picker
        // opens on the count box with its label.
        assertTrue(((CheckBox) again.findViewById(R.id.checkbox_nums)).isChecked());
        assertEquals("1次", ((android.widget.TextView) again.findViewById(R.id.type_nums)).getText().toString());
    }

    /**
     * Builds an invitee with only an id and a name, enough for the suggest screen and the create
     * row's names.
     */
    private static UserObj user(long id, String name) {
        UserObj user = new UserObj();
        user.setId(id);
        user.setName(name);
        return user;
    }

    @Test
    public void suggestShowsInviteesAndHandsThemBack() throws Exception {
        Intent request = tap(R.id.suggest_title);
        // no invitees yet: the tip, and nothing asked of the server
        ScheduleSuggestActivity empty = (ScheduleSuggestActivity) SignedInSession.launch(request);
        // With no invited extra the screen shows the tip.
        assertEquals(empty.getString(R.string.schedule_no_invite),
                ((android.widget.TextView) empty.findViewById(R.id.empty_tx)).getText().toString());
        // No request to schedule/sug was recorded.
        assertNull(session.server.get("schedule/sug"));

        // startAt arrives as a string of milliseconds; its start of day keys the stubbed
        // busyQuarterMap and is expected in the request.
        long day = com.pelvara.app.oa.calendar.utils.ScheduleUtil.startOfDay(Long.parseLong(request.getStringExtra("startAt")));
        session.put("schedule/sug", "{\"refUsers\":[\"11\",\"12\"],\"refUsersInfo\":[{\"id\":\"11\",\"fullname\":\"Alice\"},"
                + "{\"id\":\"12\",\"fullname\":\"Bob\"}],\"busyQuarterMap\":{\"" + day + "\":{\"120\":[\"11\"],\"121\":[\"12\"]}}}");
        // The same request now carries two invitees, so the second launch asks the server.
        request.putExtra("invited", new ArrayList<Contact>(Arrays.asList(user(11, "Alice"), user(12, "Bob"))));
        ScheduleSuggestActivity picker = (ScheduleSuggestActivity) SignedInSession.launch(request);
        // The table is shown only after the stubbed response arrives, hence the await.
        assertTrue(SignedInSession.await(() -> picker.findViewById(R.id.tableContainer).getVisibility() == View.VISIBLE));
        String sent = session.server.get("schedule/sug").toString();
        // A substring check: the body must name both ids and the day, in any layout.
        assertTrue(sent, sent.contains("11") && sent.contains("12") && sent.contains(String.valueOf(day)));
        // Back sets the result that answer hands to the create screen.
        picker.onBackPressed();
        answer(ScheduleCreateActivity.REQUEST_SUGGEST, picker);
        // The returned invitees' names, joined with 、 on the invite row.
        assertEquals("Alice、Bob", create.item_invite.getContent());
        assertEquals(View.VISIBLE, create.findViewById(R.id.suggest_content_layout).getVisibility());
    }

    @Test
    public void notifyListShowsUsersOrTheEmptyTip() throws Exception {
        ScheduleData data = ScheduleData.builder("{\"id\":\"41\",\"content\":\"Standup\",\"createdById\":\"7\","
                + "\"notifyIdsInfo\":[{\"id\":\"11\",\"fullname\":\"Alice\"},{\"id\":\"12\",\"fullname\":\"Bob\"}]}");
        // runActivity starts the notify list for a result from the create screen, and the next
        // line picks that intent up.
        ScheduleNotifyActivity.runActivity(create, data);
        ScheduleNotifyActivity screen = (ScheduleNotifyActivity) SignedInSession.launch(
                shadowOf(create).getNextStartedActivityForResult().intent);
        List<String> shown = SignedInSession.texts(laidOut(screen));
        assertTrue(shown.toString(), shown.contains("Alice") && shown.contains("Bob"));

        // No notifyIdsInfo at all, which should bring up the empty view.
        ScheduleNotifyActivity.runActivity(create, ScheduleData.builder("{\"id\":\"42\",\"content\":\"Review\"}"));
        ScheduleNotifyActivity none = (ScheduleNotifyActivity) SignedInSession.launch(
                shadowOf(create).getNextStartedActivityForResult().intent);
        assertEquals(View.VISIBLE, none.findViewById(R.id.empty_view).getVisibility());
        assertTrue(SignedInSession.text(none).contains("暂无知会人"));
    }
}
