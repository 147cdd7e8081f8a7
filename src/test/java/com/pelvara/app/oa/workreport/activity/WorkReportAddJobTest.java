/*
 * Drives WorkReportAddActivity through a SignedInSession: each test stubs server answers by path
 * with session.put, opens the screen with a plain Intent, and polls with SignedInSession.await
 * until the asynchronous loads have reached the views. It then checks either what the screen shows
 * or what the stub server recorded. A new session is built before each test and stopped after it,
 * so stubs and recorded requests never carry from one test to the next. The first test follows a
 * form with a preselected project through to the POST. The second checks both refusals when no
 * project is chosen.
 */
package com.pelvara.app.oa.workreport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * A new work report (the create menu's "报工": an Intent without extras): the form of options/work_report, its
 * project (project/projects/{id}) and tasks, sent as POST work_report; without a project, adding a task or
 * sending is refused with a tip and nothing is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkReportAddJobTest {
    /**
     * Holds the stub server and the signed-in state for one test; setUp replaces it each time.
     */
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
    }

    @After
    public void tearDown() {
        // Stopping here lets the next test's session start its own server with no recorded
        // requests.
        session.stop();
    }

    /**
     * The Intent carries no extras, the case the class comment describes, so the screen builds a
     * new report from the served form.
     */
    private static WorkReportAddActivity open() {
        return SignedInSession.launch(WorkReportAddActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WorkReportAddActivity.class));
    }

    @Test
    public void projectAndTasksOfTheFormAreSent() throws Exception {
        // The reportWorkList child c2 already carries a value naming project 61 and its two tasks;
        // that id is why the screen then asks for project/projects/61, stubbed next.
        session.put("options/work_report", "{\"id\":\"o1\",\"name\":\"报工\",\"type\":\"work_report\",\"children\":["
                + "{\"id\":\"c1\",\"type\":\"workReportSelect\",\"name\":\"时间\"},"
                + "{\"id\":\"c2\",\"type\":\"reportWorkList\",\"name\":\"项目\",\"properties\":{\"required\":false},\"value\":["
                + "{\"reportWork_timeType\":\"0\",\"reportWork_project\":[{\"id\":\"61\",\"name\":\"App\",\"reportWork_task\":["
                + "{\"id\":\"t1\",\"name\":\"Login page\",\"reportWork_normalTotal\":\"8\",\"reportWork_overtimeTotal\":\"1\",\"reportWork_workTime\":[]},"
                + "{\"id\":\"t2\",\"name\":\"Push\",\"reportWork_normalTotal\":\"4\",\"reportWork_overtimeTotal\":\"0\",\"reportWork_workTime\":[]}]}]}]}]}");
        session.put("project/projects/61", "{\"id\":61,\"title\":\"Mobile app\","
                + "\"leadersInfo\":[{\"id\":\"11\",\"fullname\":\"Alice\"},{\"id\":\"12\",\"fullname\":\"Bob\"}]}");
        WorkReportAddActivity screen = open();
        final TextView project = (TextView) screen.findViewById(R.id.tv_work_project);
        // The project title arrives only after the project/projects/61 answer, so it is polled for
        // rather than read at once.
        assertTrue(SignedInSession.await(() -> "Mobile app".equals(project.getText().toString())));
        assertEquals("报工", screen.getTitle().toString());
        // The leaders' names are joined with "、" in the order of leadersInfo.
        assertEquals("Alice、Bob", ((TextView) screen.findViewById(R.id.tv_project_person)).getText().toString());
        RecyclerView tasks = (RecyclerView) screen.findViewById(R.id.recycler);
        assertEquals(2, tasks.getAdapter().getItemCount());
        List<String> shown = new java.util.ArrayList<>();
        // The rows are created and bound by hand through the adapter, so the check does not depend
        // on the RecyclerView having laid out any child.
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = (RecyclerView.Adapter<RecyclerView.ViewHolder>) tasks.getAdapter();
        for (int i = 0; i < 2; i++) {
            RecyclerView.ViewHolder row = rows.createViewHolder(tasks, rows.getItemViewType(i));
            rows.bindViewHolder(row, i);
            shown.addAll(SignedInSession.texts(row.itemView));
        }
        // Using the collected texts as the failure message shows every text the two rows held.
        assertTrue(shown.toString(), shown.contains("所属任务  Login page") && shown.contains("所属任务  Push"));

        // The next_step menu item sends the form as POST work_report.
        shadowOf(screen).clickMenuItem(R.id.next_step);
        assertTrue(SignedInSession.await(() -> session.server.get("work_report") != null));
        JsonObject sent = session.server.get("work_report").getAsJsonObject();
        assertEquals("o1", sent.get("id").getAsString());
        // The time element c1, served with no value, is still sent with three entries in its dates
        // array.
        assertEquals(3, sent.getAsJsonObject("properties").getAsJsonObject("c1").getAsJsonArray("dates").size());
        assertTrue(sent.toString(), sent.getAsJsonObject("properties").has("c2"));
    }

    @Test
    public void withoutProjectNothingIsSent() throws Exception {
        session.put("options/work_report", "{\"id\":\"o1\",\"name\":\"报工\",\"type\":\"work_report\",\"children\":["
                + "{\"id\":\"c1\",\"type\":\"workReportSelect\"},{\"id\":\"c2\",\"type\":\"reportWorkList\"}]}");
        final WorkReportAddActivity screen = open();
        assertTrue(SignedInSession.await(() -> "报工".equals(screen.getTitle().toString())));
        // Adding a task before any project is chosen is refused with a toast.
        screen.findViewById(R.id.layout_add_task).performClick();
        assertTrue(SignedInSession.await(() -> "请先选择一个项目".equals(ShadowToast.getTextOfLatestToast())));
        shadowOf(screen).clickMenuItem(R.id.next_step);
        assertTrue(SignedInSession.await(() -> "请选择项目".equals(ShadowToast.getTextOfLatestToast())));
        // Both refusals leave the server with no work_report body recorded.
        assertNull(session.server.get("work_report"));
    }
}
