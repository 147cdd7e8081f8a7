/*
 * Opens a work report's approval from a bare host activity and walks down three levels: the
 * projects, one project's tasks, then one task's days. At each level the test clicks a row's card,
 * takes the next started Intent from the shadow of the screen before, and launches it itself with
 * SignedInSession.launch. The shown helper lays a RecyclerView out at a fixed size, so the row at
 * a position has a bound view holder whose texts can be read. Each level's checks compare against
 * the totals and texts in the single stubbed work_report/w1 answer.
 */
package com.pelvara.app.oa.workreport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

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
 * A work report's approval (as the approval list opens type "work_report"): the projects of work_report/{id} with
 * the hours of their own tasks (a missing overtime total counts as 0); a project opens its tasks, a task its days,
 * a day without a description shown as "无".
 */
@RunWith(RobolectricTestRunner.class)
public class WorkReportApprovalJobTest {
    /**
     * Replaced in setUp for every test and stopped in tearDown, so no stub outlives its test.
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
    public void projectsTasksAndDaysOfAWorkReport() throws Exception {
        // The first project's task has normal total 3, overtime 1 and two days, the second day
        // with an empty description; the second project's task has an empty overtime total, which
        // the row must show as "0.00".
        session.put("work_report/w1", "{\"id\":\"w1\",\"type\":\"work_report\",\"title\":\"报工\",\"status\":\"2\","
                + "\"owner\":\"9\",\"ownerInfo\":{\"id\":\"9\",\"name\":\"Carol\"},\"categories\":[{\"id\":\"f1\",\"name\":\"报工\","
                + "\"type\":\"work_report\",\"children\":[{\"id\":\"e1\",\"name\":\"工时\",\"type\":\"reportWorkList\",\"value\":["
                + "{\"reportWork_timeType\":\"1\",\"reportWork_project\":["
                + "{\"id\":\"p1\",\"name\":\"Bridge\",\"reportWork_task\":[{\"id\":\"k1\",\"name\":\"Survey\","
                + "\"reportWork_normalTotal\":\"3\",\"reportWork_overtimeTotal\":\"1\",\"reportWork_workTime\":["
                + "{\"reportWork_workDate\":1700000000000,\"reportWork_normal\":2,\"reportWork_overtime\":1,\"reportWork_workContent\":\"Measured the span\"},"
                + "{\"reportWork_workDate\":1700086400000,\"reportWork_normal\":1,\"reportWork_overtime\":0,\"reportWork_workContent\":\"\"}]}]},"
                + "{\"id\":\"p2\",\"name\":\"Tunnel\",\"reportWork_task\":[{\"id\":\"k2\",\"name\":\"Pour\","
                + "\"reportWork_normalTotal\":\"5\",\"reportWork_overtimeTotal\":\"\",\"reportWork_workTime\":[]}]}]}]}]}]}");
        // as the approval list starts a work report
        Activity host = SignedInSession.launch(Activity.class, new Intent(RuntimeEnvironment.getApplication(), Activity.class));
        // This only starts an Intent on the host; the approval screen runs once the next line
        // launches that Intent.
        WorkReportApprovalActivity.navWorkReportApprovalActivity(host, "w1", "work_report");
        final Activity approval = SignedInSession.launch(shadowOf(host).getNextStartedActivity());
        // The failure message is the whole text of the screen, so a failure shows what appeared in
        // place of the project name.
        assertTrue(SignedInSession.text(approval), SignedInSession.await(() -> SignedInSession.text(approval).contains("Bridge")));
        RecyclerView projects = (RecyclerView) approval.findViewById(R.id.list);
        assertEquals(2, projects.getAdapter().getItemCount());
        List<String> bridge = shown(projects, 0);
        // Totals are shown with two decimals: the served "3" and "1" become "3.00" and "1.00".
        assertTrue(bridge.toString(), bridge.contains("Bridge") && bridge.contains("3.00") && bridge.contains("1.00"));
        List<String> tunnel = shown(projects, 1);
        assertTrue(tunnel.toString(), tunnel.contains("Tunnel") && tunnel.contains("5.00") && tunnel.contains("0.00"));

        // The list is laid out again before the click, so findViewHolderForAdapterPosition(0)
        // returns a holder rather than null.
        shown(projects, 0);
        // The click goes to the row's cardView child, which carries the listener that opens the
        // project.
        projects.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardView).performClick();
        Activity project = SignedInSession.launch(shadowOf(approval).getNextStartedActivity());
        assertEquals(WorkReportProjectDetailActivity.class, project.getClass());
        // The project screen takes the project's name as its title.
        assertEquals("Bridge", project.getTitle().toString());
        RecyclerView tasks = (RecyclerView) project.findViewById(R.id.recycler);
        List<String> survey = shown(tasks, 0);
        // The task row shows its name after the "所属任务  " label, two spaces included, and its
        // normal total as "3.00".
        assertTrue(survey.toString(), survey.contains("所属任务  Survey") && survey.contains("3.00"));

        shown(tasks, 0);
        tasks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardView).performClick();
        Activity task = SignedInSession.launch(shadowOf(project).getNextStartedActivity());
        assertEquals(WorkReportTaskDetailActivity.class, task.getClass());
        assertEquals("Survey", task.getTitle().toString());
        RecyclerView days = (RecyclerView) task.findViewById(R.id.recycler);
        assertEquals(2, days.getAdapter().getItemCount());
        // Each call of shown lays the list out afresh, so calling it three times reads the same
        // first row each time.
        assertTrue(shown(days, 0).toString(), shown(days, 0).contains("Measured the span") && shown(days, 0).contains("2.00"));
        // the second day has no description; its panel shows "无" once opened
        shown(days, 1);
        // Tapping the title opens the day's panel; the following shown call lays the list out
        // again so the opened row is what gets read.
        days.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_title).performClick();
        assertTrue(shown(days, 1).toString(), shown(days, 1).contains("无"));
    }

    /** The texts of one row of a list, laid out. */
    private static List<String> shown(RecyclerView list, int position) {
        // Scrolling first makes the later layout bind the row at this position even when it lies
        // past the first screenful.
        list.scrollToPosition(position);
        // Exact 1080 by 3000 specs give the list a real size; without a measure and layout no
        // child exists and the holder lookup returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        return SignedInSession.texts(list.findViewHolderForAdapterPosition(position).itemView);
    }
}
