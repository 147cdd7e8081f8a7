package com.pelvara.app.oa.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The task report from gct://task/list's report row: this week's counts and the completed, delayed and created tasks
 * of project/task/statement, one tab at a time; a tab with no tasks shows the empty page.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskReportJobTest {
    /**
     * A fresh session per test, stopped in tearDown.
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
     * A 5000 px tall exact layout so every row of the tab binds and its text can be read.
     */
    private static List<String> laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return SignedInSession.texts(list);
    }

    @Test
    public void reportShowsTheWeeksTasksByTab() throws Exception {
        // The home screen loads its counters too, so the entrance feed is stubbed even though only
        // the report is checked.
        session.put("project/tasks/entrance", "{\"today\":\"3\",\"week\":\"12\",\"total\":\"20\"}");
        // The counts are strings. "created" is "0" and createdTasks is empty, which drives the
        // empty page on the last tab.
        session.put("project/task/statement", "{\"completed\":\"2\",\"delayed\":\"1\",\"created\":\"0\","
                + "\"completedTasks\":[{\"id\":21,\"title\":\"Pack books\",\"status\":1},{\"id\":22,\"title\":\"Book the van\",\"status\":1}],"
                + "\"delayedTasks\":[{\"id\":23,\"title\":\"Sign the lease\",\"project\":{\"title\":\"Office move\"}}],\"createdTasks\":[]}");
        Activity home = SignedInSession.open("gct://task/list");
        home.findViewById(R.id.task_home_report).performClick();
        Activity report = SignedInSession.launch(shadowOf(home).getNextStartedActivity());
        assertEquals(TaskReportActivity.class, report.getClass());
        TextView completed = report.findViewById(R.id.completeTask);
        // The report loads asynchronously, so this waits for the completed count before reading
        // the other counts.
        assertTrue(SignedInSession.await(() -> "2".contentEquals(completed.getText())));
        assertEquals("1", ((TextView) report.findViewById(R.id.delayTask)).getText().toString());
        RecyclerView list = report.findViewById(R.id.pull_refresh_list);
        // laidOut runs twice, once for the message and once for the check, and each call re-lays
        // the list.
        assertTrue(laidOut(list).toString(), laidOut(list).contains("Sign the lease")); // the delayed tab comes first

        // The switch to the completed tab is read straight after the click, with no wait.
        report.findViewById(R.id.completeLayout).performClick();
        List<String> shown = laidOut(list);
        assertTrue(shown.toString(), shown.contains("Pack books") && shown.contains("Book the van") && !shown.contains("Sign the lease"));
        // With rows to show, the empty page stays hidden.
        assertEquals(View.GONE, report.findViewById(R.id.empty_view).getVisibility());

        Thread.sleep(650); // the tabs share one listener that ignores a second tap within 600 ms
        report.findViewById(R.id.createLayout).performClick(); // no task created this week: the empty page
        assertEquals(View.VISIBLE, report.findViewById(R.id.empty_view).getVisibility());
        assertEquals("暂无任务", ((TextView) report.findViewById(R.id.tv_empty_title)).getText().toString());
    }
}
