/*
 * Follows the route from the project home to the task board and on to ProjectCalendarActivity,
 * with every endpoint answered by stubs in the shared session. One test checks that the calendar
 * opens on the Gantt day view with the chart showing. It then switches to the calendar view
 * through the title's popup and reads today's tasks from ProjectCalendarFragment. The other test
 * computes the drawn middle of a Gantt bar and dispatches a real touch there, expecting the task
 * popup. Both tests find views by walking the tree with the private helpers at the end, and they
 * hold lambda results in one-element arrays.
 */
package com.pelvara.app.oa.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.projects.fragment.ProjectCalendarFragment;
import com.pelvara.design.widget.calendar.model.TaskModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The project calendar, opened from the task board's calendar button (gct://project/detail, then the board): it
 * starts on the Gantt day view of the project's dated tasks (project/projects/tasks/gantt and the boards of
 * project/projects/5/tasks/-1); its "日历视图" shows the tasks of project/projects/tasks/view/calendar/5 on their day.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectCalendarJobTest {
    /**
     * The same project JSON answers both project paths in each test.
     */
    private static final String PROJECT = "{\"id\":5,\"title\":\"Office move\",\"userPermission\":2147483647}";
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
    public void boardOpensTheCalendarWithTheProjectsTasks() throws Exception {
        session.put("project/projects/v2.2/5", PROJECT);
        session.put("project/projects/5", PROJECT);
        // The board has three tasks: one with a start and a due date, one with only a due date,
        // and one with neither.
        session.put("project/projects/5/tasks/-1", "[{\"id\":11,\"title\":\"To do\",\"sequence\":1,\"tasks\":["
                + "{\"id\":\"21\",\"title\":\"Pack books\",\"status\":\"0\",\"startDate\":\"1765929600000\",\"dueDate\":\"1766102400000\"},"
                + "{\"id\":\"22\",\"title\":\"Book the van\",\"status\":\"0\",\"dueDate\":\"1766188800000\"},"
                + "{\"id\":\"23\",\"title\":\"Someday\",\"status\":\"0\"}]}]");
        session.put("project/projects/forward/permission/5/2", "true");
        session.put("project/projects/tasks/gantt", "{\"earliestDate\":1765929600000,\"latestDate\":1766188800000}");
        // Only today's entry in the month payload gets tasks. For example, if today is the 14th,
        // then day 14 lists tasks 21 and 22 and the other 30 days have empty lists.
        int today = Calendar.getInstance().get(Calendar.DATE);
        StringBuilder days = new StringBuilder("{\"days\":[");
        for (int d = 1; d <= 31; d++) {
            days.append(d > 1 ? "," : "").append("{\"date\":\"").append(d).append("\",\"tasks\":[");
            if (d == today) days.append("{\"id\":\"21\",\"title\":\"Pack books\"},{\"id\":\"22\",\"title\":\"Book the van\"}");
            days.append("]}");
        }
        session.put("project/projects/tasks/view/calendar/5", days.append("]}").toString());

        Activity home = SignedInSession.open("gct://project/detail?projectId=5");
        // A condition that never holds makes await run for its whole wait, letting the project
        // loads settle; the result is deliberately ignored.
        SignedInSession.await(() -> false);
        home.findViewById(R.id.task_complete_layout).performClick();
        Intent toBoard = shadowOf(home).getNextStartedActivity();
        Activity board = SignedInSession.launch(toBoard);
        // A one-element array lets the polling lambda keep the view it found, because a lambda
        // can't assign a local variable.
        View[] button = new View[1];
        assertTrue(SignedInSession.await(() -> (button[0] = calendarButton(board.getWindow().getDecorView())) != null));
        button[0].performClick();
        Intent toCalendar = shadowOf(board).getNextStartedActivity();
        assertEquals(ProjectCalendarActivity.class.getName(), toCalendar.getComponent().getClassName());

        Activity calendar = SignedInSession.launch(toCalendar);
        TextView title = calendar.findViewById(R.id.custom_title);
        // the layout shows the chart and the empty view alike until the range and the boards are answered and shown
        assertTrue(SignedInSession.await(() -> "日视图".contentEquals(title.getText())
                && session.server.requests("project/projects/tasks/gantt").size() == 1
                && com.pelvara.lib.sdk.net.http.PelvaraRestClient.getOkHttpClient().dispatcher().runningCallsCount() == 0));
        // One more idle runs the posted visibility changes before they are asserted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, calendar.findViewById(R.id.gantt_chart).getVisibility());
        assertEquals(View.GONE, calendar.findViewById(R.id.empty_view).getVisibility());

        title.performClick(); // the view picker
        android.widget.PopupWindow picker = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View entry = withText(picker.getContentView(), "日历视图");
        entry.performClick();
        assertTrue(SignedInSession.await(() -> "日历视图".contentEquals(title.getText())));
        // The fragment helper throws an AssertionError rather than returning null when no calendar
        // page is attached.
        ProjectCalendarFragment month = fragment(calendar);
        Calendar now = Calendar.getInstance();
        List<String> titles = new ArrayList<>();
        // Clears the list on each poll, so earlier attempts don't add to the count of two.
        assertTrue(SignedInSession.await(() -> {
            titles.clear();
            for (TaskModel task : month.getTasks(now.get(Calendar.YEAR), now.get(Calendar.MONTH), today)) titles.add(task.title);
            return titles.size() == 2;
        }));
        assertEquals("[Pack books, Book the van]", titles.toString());
        // Day 1 is used, or day 2 when today is the 1st, so the checked day is never today.
        assertTrue(month.getTasks(now.get(Calendar.YEAR), now.get(Calendar.MONTH), today == 1 ? 2 : 1).isEmpty()); // a day without tasks
        // today's list is drawn with its tasks, which have no due date: no time text, no crash
        View root = calendar.getWindow().getDecorView();
        // Idling for a second lets posted and delayed work run first. The whole window is then
        // drawn onto a bitmap of its own size, so any exception thrown while drawing fails the
        // test.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aGanttBarTappedAtItsDrawnPlaceOpensItsTask() throws Exception {
        session.put("project/projects/v2.2/5", PROJECT);
        session.put("project/projects/5", PROJECT);
        // One day in milliseconds, 86,400,000.
        long day = 24L * 3600 * 1000;
        long now = System.currentTimeMillis();
        // a task around today, which the chart scrolls to
        session.put("project/projects/5/tasks/-1", "[{\"id\":11,\"title\":\"To do\",\"sequence\":1,\"tasks\":["
                + "{\"id\":\"21\",\"title\":\"Pack books\",\"status\":\"0\",\"startDate\":\"" + (now - day) + "\",\"dueDate\":\"" + (now + day) + "\"}]}]");
        session.put("project/projects/forward/permission/5/2", "true");
        // The Gantt range runs from 20 days before now to 20 days after, and the task runs from a
        // day before now to a day after, so the bar lies inside the range.
        session.put("project/projects/tasks/gantt", "{\"earliestDate\":" + (now - 20 * day) + ",\"latestDate\":" + (now + 20 * day) + "}");
        Activity home = SignedInSession.open("gct://project/detail?projectId=5");
        // Waiting for the project title shows that the home screen has loaded before the board is
        // tapped.
        assertTrue(SignedInSession.await(() -> "Office move".equals(home.getTitle().toString())));
        SignedInSession.tap(home.findViewById(R.id.task_complete_layout));
        Activity board = SignedInSession.launch(shadowOf(home).getNextStartedActivity());
        View[] button = new View[1];
        assertTrue(SignedInSession.await(() -> (button[0] = calendarButton(board.getWindow().getDecorView())) != null));
        SignedInSession.tap(button[0]);
        Activity calendar = SignedInSession.launch(shadowOf(board).getNextStartedActivity());
        View[] bar = new View[1];
        assertTrue(SignedInSession.await(() -> (bar[0] = ganttBar(calendar.getWindow().getDecorView())) != null && bar[0].isShown()));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // a finger on the middle of the drawn bar, in the window
        java.lang.reflect.Field startX = bar[0].getClass().getDeclaredField("startX");
        java.lang.reflect.Field endX = bar[0].getClass().getDeclaredField("endX");
        startX.setAccessible(true);
        endX.setAccessible(true);
        int[] at = new int[2];
        bar[0].getLocationInWindow(at);
        // The tap x is the bar's window offset plus the midpoint of its drawn extent. For example,
        // an offset of 100 with startX 40 and endX 160 gives x = 100 + 100 = 200.
        float x = at[0] + (((Number) startX.get(bar[0])).floatValue() + ((Number) endX.get(bar[0])).floatValue()) / 2;
        // The y value is half the bar height capped at 20, so the tap lands at most 10 px below
        // the bar's top edge.
        float y = at[1] + Math.min(bar[0].getHeight(), 20) / 2f;
        View window = bar[0].getRootView();
        // The message reports the coordinates if the point falls outside the window.
        assertTrue(x + "," + y, x > 0 && x < window.getWidth() && y > 0 && y < window.getHeight());
        long down = android.os.SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, sent through the root view, make a
        // single tap.
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup != null && popup.isShowing());
        assertEquals("Pack books", ((TextView) popup.getContentView().findViewById(R.id.tv_task_name)).getText().toString());
    }

    /**
     * Returns the first GanttBarView, depth-first, that has a non-zero height, so bars not yet
     * laid out are skipped. The instanceof test sits in the loop condition, so leaf views end the
     * search at once.
     */
    private static View ganttBar(View view) {
        if (view instanceof com.pelvara.app.oa.projects.view.GanttBarView && view.getHeight() > 0) return view;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = ganttBar(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static ProjectCalendarFragment fragment(Activity calendar) {
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) calendar).getSupportFragmentManager().getFragments()) {
            if (f instanceof ProjectCalendarFragment) return (ProjectCalendarFragment) f;
        }
        throw new AssertionError("no calendar page");
    }

    /**
     * The task board's calendar button: the toolbar action holding the red-dot icon, which takes taps (the board's
     * layout holds a hidden red dot of its own, straight in its root).
     */
    private static View calendarButton(View view) {
        if (view.getId() == R.id.iv_red_circle && view.getParent() instanceof View
                && ((View) view.getParent()).hasOnClickListeners()) return (View) view.getParent();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = calendarButton(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Finds the first TextView, depth-first, whose text matches, then climbs to the nearest
     * ancestor with a click listener, such as the row that holds the label. If no ancestor has
     * one, it returns the topmost view reached.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View clickable = view;
            while (!clickable.hasOnClickListeners() && clickable.getParent() instanceof View) clickable = (View) clickable.getParent();
            return clickable;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = withText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
