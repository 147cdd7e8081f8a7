/*
 * Opens three screens straight from hand-built intents, with no parent screen running: the invitee
 * breakdown fed by a stubbed schedule/41/invite response, the repeat type picker, and the alert
 * dialog. Each test gets a fresh session from setUp, stopped in tearDown. The repeat type tests go
 * through two helpers: repeatType launches the picker and forces a layout, and checked reads a
 * row's checkbox, which only works after that layout. Screens that load from the server are read
 * through await, because their text is filled in after the response arrives.
 */
package com.pelvara.app.oa.calendar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Invitees of a schedule (ScheduleDetailActivity's invite row): schedule/{id}/invite grouped as pending, accepted,
 * refused, and all invited names in one line; the creator is left out of the names and of the accepted.
 * Alert (the alarm ScheduleAlertUtil sets starts it with the schedules as JSON): the first schedule shown with the
 * count, "next" shows the second and turns into "got it", which closes; no data gives a tip.
 * Repeat type (ScheduleCreateActivity's repeat row): the five kinds with the schedule's own checked, a tap returns
 * the picked kind; a kind the screen doesn't know checks "永不".
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleSubScreensJobTest {
    /**
     * Serves stubbed server paths to the screens; a fresh one each test.
     */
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
    public void groupsInviteesByAnswerWithoutTheCreator() throws Exception {
        // Four single invitees including the creator 7, plus one group; with 7 dropped, each of
        // the three inviteStatus values is held by one user, so every header reads 1 although the
        // response's accepted field says 2.
        session.put("schedule/41/invite", "{\"total\":4,\"accepted\":2,\"refused\":1,"
                + "\"singleInviteItemsInfo\":[{\"id\":\"7\",\"fullname\":\"Li Lei\"},{\"id\":\"11\",\"fullname\":\"Alice\"},"
                + "{\"id\":\"12\",\"fullname\":\"Bob\"},{\"id\":\"13\",\"fullname\":\"Carol\"}],"
                + "\"groupInviteItemsInfo\":[{\"id\":\"101\",\"fullname\":\"研发部\",\"type\":11}],"
                + "\"singleInvited\":["
                + "{\"userId\":\"7\",\"inviteStatus\":\"1\",\"userIdInfo\":{\"id\":\"7\",\"fullname\":\"Li Lei\"}},"
                + "{\"userId\":\"11\",\"inviteStatus\":\"1\",\"userIdInfo\":{\"id\":\"11\",\"fullname\":\"Alice\"}},"
                + "{\"userId\":\"12\",\"inviteStatus\":\"0\",\"userIdInfo\":{\"id\":\"12\",\"fullname\":\"Bob\"}},"
                + "{\"userId\":\"13\",\"inviteStatus\":\"2\",\"userIdInfo\":{\"id\":\"13\",\"fullname\":\"Carol\"}}]}");
        // as ScheduleDetailActivity.navInviteDetail starts it; the signed-in user 7 created the schedule
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleInvitedDetailActivity.class);
        intent.putExtra("id", "41");
        // The id left out of the names and of the grid.
        intent.putExtra("creatorId", "7");
        ScheduleInvitedDetailActivity screen = SignedInSession.launch(ScheduleInvitedDetailActivity.class, intent);
        final TextView names = (TextView) screen.findViewById(R.id.department_content);
        // The names fill in after the response, so wait for any text before comparing.
        assertTrue(SignedInSession.await(() -> names.getText().length() > 0));
        // Single invitees first, then the group's name, all joined with 、.
        assertEquals("Alice、Bob、Carol、研发部", names.getText().toString());
        RecyclerView grid = (RecyclerView) screen.findViewById(R.id.users_grid);
        // Lays out the grid so its header and user rows exist as children for texts.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 3000);
        List<String> shown = SignedInSession.texts(grid);
        assertTrue(shown.toString(), shown.contains("未处理 · 1") && shown.contains("已接受 · 1") && shown.contains("已拒绝 · 1"));
        assertTrue(shown.toString(), shown.contains("Alice") && shown.contains("Bob") && shown.contains("Carol"));
        // Li Lei is both the creator and status 1, yet appears nowhere.
        assertTrue(shown.toString(), !shown.contains("Li Lei"));
    }

    /**
     * Launches the picker with a repeatType extra and lays out its list at 1080 by 3000 so all
     * five rows are children.
     */
    private static ScheduleRepeatTypeActivity repeatType(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleRepeatTypeActivity.class);
        intent.putExtra("repeatType", type);
        ScheduleRepeatTypeActivity screen = SignedInSession.launch(ScheduleRepeatTypeActivity.class, intent);
        RecyclerView rows = (RecyclerView) screen.findViewById(R.id.recyclerView);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 3000);
        return screen;
    }

    /**
     * getChildAt index equals adapter position here only because all five rows fit in the laid out
     * height.
     */
    private static boolean checked(ScheduleRepeatTypeActivity screen, int row) {
        RecyclerView rows = (RecyclerView) screen.findViewById(R.id.recyclerView);
        return ((CheckBox) rows.getChildAt(row).findViewById(R.id.select_day_btn)).isChecked();
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void repeatTypePicksAKind() throws Exception {
        ScheduleRepeatTypeActivity screen = repeatType(2);
        RecyclerView rows = (RecyclerView) screen.findViewById(R.id.recyclerView);
        assertEquals(java.util.Arrays.asList("永不", "每天", "每周", "每月", "每年"), SignedInSession.texts(rows));
        // Type 2 checks row 2, so a type value is its row's position.
        assertTrue(checked(screen, 2));
        assertTrue(!checked(screen, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // the window's frame
        SignedInSession.tapRow(rows.findViewHolderForAdapterPosition(4).itemView); // 每年, a finger at the list's centre
        assertTrue(screen.isFinishing());
        assertEquals(ScheduleRepeatTypeActivity.RESULT_REPEAT_TYPE, shadowOf(screen).getResultCode());
        // The returned type is the tapped position, 4.
        assertEquals(4, shadowOf(screen).getResultIntent().getIntExtra("repeatType", -1));

        // An unknown type, 9, falls back to checking row 0.
        assertTrue(checked(repeatType(9), 0));
    }

    @Test
    public void alertShowsSchedulesOneAfterAnother() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleAlertActivity.class);
        // Two schedules; the first is shown first, with the count of both.
        intent.putExtra(ScheduleAlertActivity.SCHEDULE_DATA, "[{\"id\":\"41\",\"content\":\"Standup\",\"startAt\":1700000000000,"
                + "\"endAt\":1700001800000},{\"id\":\"42\",\"content\":\"Review\",\"startAt\":1700000000000,\"endAt\":1700003600000}]");
        ScheduleAlertActivity screen = SignedInSession.launch(ScheduleAlertActivity.class, intent);
        // The alert content lives in the latest dialog, not the activity's own views.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Standup", ((TextView) dialog.findViewById(R.id.confirm_text)).getText().toString());
        assertEquals(screen.getString(R.string.schedule_remind_num, 2), ((TextView) dialog.findViewById(R.id.confirm_num)).getText().toString());
        TextView right = (TextView) dialog.findViewById(R.id.bt_right);
        assertEquals(screen.getString(R.string.schedule_remind_next), right.getText().toString());
        right.performClick();
        // Idling runs what the click posted before the dialog text is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Review", ((TextView) dialog.findViewById(R.id.confirm_text)).getText().toString());
        assertEquals(screen.getString(R.string.schedule_remind_know), right.getText().toString());
        right.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The second click, on the relabelled button, closes the screen.
        assertTrue(screen.isFinishing());

        Intent empty = new Intent(RuntimeEnvironment.getApplication(), ScheduleAlertActivity.class);
        // No SCHEDULE_DATA extra at all, which gives the failure toast.
        SignedInSession.launch(ScheduleAlertActivity.class, empty);
        assertEquals("数据获取失败", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
