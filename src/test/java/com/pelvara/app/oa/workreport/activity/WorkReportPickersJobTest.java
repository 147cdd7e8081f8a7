/*
 * Drives a new work report under Robolectric against a session that serves canned JSON by path.
 * openReport seeds the report's form options, optionally with project 61 already holding task t1,
 * launches the add screen and waits until it shows them. The calendar test opens the time screen
 * from the report, taps day cells at computed coordinates, reads the picked days from the
 * SelectTime singleton, then confirms and checks the day the report shows. The task test posts
 * task picks on EventBus as the list screen would, types hours, confirms, sends the report and
 * inspects what the server kept.
 */
package com.pelvara.app.oa.workreport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.workreport.widget.calendar.CalendarReportView;
import com.pelvara.app.oa.workreport.widget.calendar.CalendarUtil;
import com.pelvara.app.oa.workreport.widget.calendar.selecttime.DayInfo;
import com.pelvara.app.oa.workreport.widget.calendar.selecttime.SelectTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * The pickers of a new work report (WorkReportAddActivity): the time screen with its month calendar
 * (CalendarReportView), whose taps pick days for the report, and the task screen reached by "add task", which takes a
 * task picked in the project's task list, shows its approved hours
 * (workHours/approvalWorkload) and hands it back to the report.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkReportPickersJobTest {
    /**
     * Created anew in setUp and stopped in tearDown, so each test starts from only the answers it
     * puts.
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

    /**
     * With withProject the c2 child gets a value holding project 61 with task t1 (8 normal hours),
     * which the task test later picks again as a duplicate.
     */
    private WorkReportAddActivity openReport(boolean withProject) throws Exception {
        session.put("options/work_report", "{\"id\":\"o1\",\"name\":\"报工\",\"type\":\"work_report\",\"children\":["
                + "{\"id\":\"c1\",\"type\":\"workReportSelect\",\"name\":\"时间\"},{\"id\":\"c2\",\"type\":\"reportWorkList\",\"name\":\"项目\""
                + (withProject ? ",\"value\":[{\"reportWork_timeType\":\"0\",\"reportWork_project\":[{\"id\":\"61\",\"name\":\"App\","
                + "\"reportWork_task\":[{\"id\":\"t1\",\"name\":\"Login page\",\"reportWork_normalTotal\":\"8\","
                + "\"reportWork_overtimeTotal\":\"0\",\"reportWork_workTime\":[]}]}]}]" : "") + "}]}");
        // The project's title is served here and differs from the options' name "App", so the wait
        // below proves the screen loaded this path.
        session.put("project/projects/61", "{\"id\":61,\"title\":\"Mobile app\"}");
        WorkReportAddActivity screen = SignedInSession.launch(WorkReportAddActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WorkReportAddActivity.class));
        // Waiting for the title to equal the option name makes sure the options answer was applied
        // before the test goes on.
        assertTrue(SignedInSession.await(() -> "报工".equals(screen.getTitle().toString())));
        if (withProject) {
            final TextView project = (TextView) screen.findViewById(R.id.tv_work_project);
            assertTrue(SignedInSession.await(() -> "Mobile app".equals(project.getText().toString())));
        }
        return screen;
    }

    /** Taps a day of the shown month on the calendar view (6 rows of 7 cells under the bars). */
    private static void tapDay(CalendarReportView view, int day) {
        // The year and month come from the current date, so the tap only lands right while the
        // view shows the current month.
        Calendar c = Calendar.getInstance();
        // The position is the cell index in a grid of 7 columns: column index % 7, row index / 7.
        int index = CalendarUtil.getDayPosition(c.get(Calendar.YEAR), c.get(Calendar.MONTH), day);
        android.util.DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        // A band of 74dp above the grid is skipped. Example: width 1080, height 1200, density 2
        // gives top 148, cells 154.29 by 175.33; index 10 is column 3, row 1, so x = 540 and y =
        // 148 + 263 = 411.
        float top = 74 * metrics.density;
        float cellWidth = view.getWidth() / 7f;
        float cellHeight = (view.getHeight() - top) / 6f;
        float x = (index % 7 + 0.5f) * cellWidth;
        float y = top + (index / 7 + 0.5f) * cellHeight;
        // DOWN and UP at the same point, 50 ms apart, make a tap rather than a drag.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @SuppressWarnings("unchecked")
    private static List<String> pickedDays() {
        List<String> days = new ArrayList<>();
        Map<String, List<DayInfo>> map = (Map<String, List<DayInfo>>) SelectTime.getInstance().getTimeSelector().getSelection();
        for (List<DayInfo> list : map.values()) {
            for (DayInfo day : list) days.add(day.getLable());
        }
        return days;
    }

    @Test
    public void calendarTapsPickTheReportDays() throws Exception {
        WorkReportAddActivity report = openReport(false);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        List<String> before = pickedDays();
        assertEquals(3, before.size()); // today and the two days before, picked when the report opens

        // The click only records the started intent; the time screen is then built from that
        // intent by hand.
        report.findViewById(R.id.layout_work_time).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<WorkReportTimeActivity> controller = Robolectric.buildActivity(WorkReportTimeActivity.class, intent).setup();
        CalendarReportView calendar = (CalendarReportView) controller.get().findViewById(R.id.calendar);
        shadowOf(android.os.Looper.getMainLooper()).idle(); // laid out: the calendar builds its pages
        assertTrue(calendar.getWidth() > 0 && calendar.getHeight() > 0);

        Calendar now = Calendar.getInstance();
        // Labels zero-pad month and day to two digits, so keys built here match the selection's
        // labels exactly.
        String key = String.format("%d年%02d月", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
        String todayLabel = key + String.format("%02d日", today);
        tapDay(calendar, today); // picked already: unpicks
        // On day 20 this is 15; on days 1 to 5 it stays today, and the extra tap and its check are
        // skipped.
        int other = today > 5 ? today - 5 : today; // a day of this month before the three
        if (other != today) tapDay(calendar, other);
        int max = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
        // Skipped on the month's last day, where today + 1 would not be a cell of this month.
        if (today < max) tapDay(calendar, today + 1); // a future day: the calendar ignores it

        List<String> after = pickedDays();
        assertFalse(after.toString(), after.contains(todayLabel));
        if (other != today) assertTrue(after.toString(), after.contains(key + String.format("%02d日", other)));
        if (today < max) assertFalse(after.toString(), after.contains(key + String.format("%02d日", today + 1)));

        // Confirming finishes the time screen; the report only hears of it once the screen is
        // destroyed below.
        shadowOf(controller.get()).clickMenuItem(R.id.next_step);
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy(); // tells the report (a DayInfo on EventBus)
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String shown = ((TextView) report.findViewById(R.id.tv_work_time)).getText().toString();
        // The report shows one picked label followed by "...", so the test strips the last three
        // characters and looks the rest up among the picks.
        assertTrue(shown, shown.endsWith("...") && after.contains(shown.substring(0, shown.length() - 3)));
    }

    @Test
    public void aRepeatedConfirmHandsTheTimeOnOnce() throws Exception {
        // An array so the lambda can count the hand-offs.
        final int[] handed = {0};
        // The callback given to getIntent runs on each hand-off; only one may come from the two
        // confirms.
        Intent intent = WorkReportTimeActivity.getIntent(RuntimeEnvironment.getApplication(), () -> handed[0]++);
        WorkReportTimeActivity time = Robolectric.buildActivity(WorkReportTimeActivity.class, intent).setup().get();
        shadowOf(time).clickMenuItem(R.id.next_step);
        shadowOf(time).clickMenuItem(R.id.next_step); // within a second: refused as a repeat
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("请勿重复操作", ShadowToast.getTextOfLatestToast());
        assertEquals(1, handed[0]);
    }

    /**
     * The pick of the project's task list as ApprovalSingleListActivity's rows post it (ProjectSingleAdapter
     * .finishWithSelection). That screen itself can't start under Robolectric: its layout project_single_layout holds a
     * bare SearchView$SearchAutoComplete, which throws when it takes focus.
     */
    private static void pick(WorkReportTaskActivity tasks, String id, String title, String hours, String creator) {
        // Idling first lets the task screen finish its pending work before the row is clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        tasks.findViewById(R.id.layout_task).performClick();
        Intent list = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The list is asked for tasks of the report's project 61, under the type the event below
        // must carry.
        assertEquals("taskSelect", list.getStringExtra("intent_type"));
        assertEquals("61", list.getStringExtra("intent_project_id"));
        com.lanritor.contact.UserMeta by = new com.lanritor.contact.UserMeta();
        by.fullname = creator;
        // The event's type matches the intent type so the task screen takes it; its hours value
        // becomes the normal time shown, as in "8小时" for 8.
        de.greenrobot.event.EventBus.getDefault().post(
                new com.pelvara.app.oa.app.OnSimpleIdNameEvent("taskSelect", id, title, null, hours, by));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void taskPickerTakesAProjectTask() throws Exception {
        // Approved workload is served for t2 only; the screen fetches it after a pick, as the
        // request kept for this path shows later.
        session.put("workHours/approvalWorkload", "[{\"taskId\":\"t2\",\"approvalWorkload\":\"3.5\"}]");
        WorkReportAddActivity report = openReport(true);
        report.findViewById(R.id.layout_add_task).performClick();
        // The task screen is launched from the intent the add-task click recorded.
        WorkReportTaskActivity tasks = (WorkReportTaskActivity) SignedInSession.launch(
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // one row per picked day of the report
        assertEquals(3, ((RecyclerView) tasks.findViewById(R.id.recycler)).getAdapter().getItemCount());

        shadowOf(tasks).clickMenuItem(R.id.next_step); // no task yet
        assertTrue(SignedInSession.await(() -> "请选择任务".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(tasks.isFinishing());

        // t1 is already a task of the report from openReport(true), so this pick is refused and
        // the screen keeps no task.
        pick(tasks, "t1", "Login page", "16", "Alice"); // already in the report
        assertTrue(SignedInSession.await(() -> "此任务已经被选择过了".equals(ShadowToast.getTextOfLatestToast())));

        pick(tasks, "t2", "Push", "8", "Bob");
        final TextView approved = (TextView) tasks.findViewById(R.id.tv_progress_approval_time);
        assertEquals("Push", ((TextView) tasks.findViewById(R.id.tv_task)).getText().toString());
        assertEquals("Bob", ((TextView) tasks.findViewById(R.id.tv_task_person)).getText().toString());
        assertEquals("8小时", ((TextView) tasks.findViewById(R.id.tv_progress_normal_time)).getText().toString());
        // Awaited because the approved hours come from their own request after the pick, not from
        // the event.
        assertTrue(SignedInSession.await(() -> "3.5小时".equals(approved.getText().toString())));
        assertTrue(session.server.get("workHours/approvalWorkload").toString().contains("t2"));

        // a day's hours are cleared (0 until typed), then typed
        android.widget.EditText hours = (android.widget.EditText) ((RecyclerView) tasks.findViewById(R.id.recycler))
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.et_normal_time);
        // The EditText's text is edited in place: cleared, which counts as 0, then 2.5 appended.
        hours.getText().clear();
        hours.getText().append("2.5");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The day total is shown with two decimals: the other two rows count 0, so 2.5 shows as
        // "2.50".
        assertEquals("2.50", tasks.tvNormalTime.getText().toString()); // the day total

        Thread.sleep(1100); // the screen takes one confirm a second (by the wall clock)
        shadowOf(tasks).clickMenuItem(R.id.next_step);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast(), tasks.isFinishing());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The report's list held the t1 row from openReport; the confirmed Push task adds a
        // second.
        assertEquals(2, ((RecyclerView) report.findViewById(R.id.recycler)).getAdapter().getItemCount());
        shadowOf(report).clickMenuItem(R.id.next_step);
        // Sending is awaited until the server has kept a work_report request, whose body must name
        // the task and carry the typed hours.
        assertTrue(SignedInSession.await(() -> session.server.get("work_report") != null));
        String sent = session.server.get("work_report").toString();
        assertTrue(sent, sent.contains("\"Push\"") && sent.contains("2.5"));
    }
}
