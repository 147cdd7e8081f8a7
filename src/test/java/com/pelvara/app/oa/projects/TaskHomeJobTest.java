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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * gct://task/list: TaskHomeActivity shows the counters of project/tasks/entrance (a zero count shows the no-data text);
 * a row opens the task list with the tasks of project/v2/tasks/myTasks.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskHomeJobTest {
    /**
     * Created anew for each test in setUp and stopped in tearDown, so no stubbed response carries
     * from one test to the next.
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
    @SuppressWarnings("unchecked")
    public void showsTaskCountersAndOpensTheList() throws Exception {
        // The counts arrive as strings; "total" is "0" so the all-tasks counter takes the no-data
        // branch instead of a number.
        session.put("project/tasks/entrance", "{\"today\":\"3\",\"week\":\"12\",\"total\":\"0\"}");
        Activity home = SignedInSession.open("gct://task/list");
        assertEquals(TaskHomeActivity.class, home.getClass());
        TextView today = home.findViewById(R.id.task_now_count);
        // The counters fill in after an asynchronous load, so this waits for "3"; the assertEquals
        // below still fails with a clear message if the wait timed out.
        SignedInSession.await(() -> "3".contentEquals(today.getText()));
        assertEquals("3", today.getText().toString());
        assertEquals("12", ((TextView) home.findViewById(R.id.task_recent_count)).getText().toString());
        // a zero count is shown as the no-data text
        assertEquals(home.getString(R.string.task_no_data), ((TextView) home.findViewById(R.id.task_all_count)).getText().toString());

        home.findViewById(R.id.task_home_now).performClick();
        // Robolectric records the intent without starting the activity, so the list screen is
        // launched by hand further down.
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(TaskListNActivity.class.getName(), list.getComponent().getClassName());
        // The default of -1 makes a missing "mode" extra fail; the "now" row must pass 1.
        assertEquals(1, list.getIntExtra("mode", -1));

        // the list the row opens: the tasks of project/v2/tasks/myTasks
        session.put("project/v2/tasks/myTasks", "{\"items\":[{\"id\":21,\"title\":\"Pack books\",\"project\":{\"title\":\"Office move\"},"
                + "\"childTask\":5,\"completedChildTask\":3},{\"id\":22,\"title\":\"Book the van\"}]}");
        // The tasks are stubbed before the launch so the list's first load already sees them. Task
        // 21 has childTask 5 and completedChildTask 3, which the row shows as "3/5"; task 22 has
        // no project and no counts.
        Activity tasks = SignedInSession.launch(list);
        View root = tasks.getWindow().getDecorView();
        // A one-element array because the lambda cannot assign a local; it keeps the last snapshot
        // for the failure message.
        List<String>[] shown = new List[1];
        boolean listed = SignedInSession.await(() -> {
            shown[0] = listed(root);
            return shown[0].contains("Book the van");
        });
        assertTrue(String.valueOf(shown[0]), listed);
        assertTrue(shown[0].toString(), shown[0].contains("Pack books") && shown[0].contains("3/5"));
        assertTrue(shown[0].toString(), shown[0].contains("Office move"));
    }

    /** The texts of every list under the view, each list laid out on a phone-sized screen. */
    private static List<String> listed(View view) {
        List<String> out = new java.util.ArrayList<>();
        if (view instanceof android.support.v7.widget.RecyclerView) {
            android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) view;
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            out.add("rows:" + (list.getAdapter() == null ? -1 : list.getAdapter().getItemCount()));
            out.addAll(SignedInSession.texts(list));
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) out.addAll(listed(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
