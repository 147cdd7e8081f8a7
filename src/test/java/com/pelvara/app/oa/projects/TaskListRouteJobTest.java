package com.pelvara.app.oa.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * gct://task/lists carries the list's mode as a string: mode 7 lists the subordinates' tasks of
 * project/employee/tasks, and its filter shows once sub/task/detail names a subordinate (a bad entry skipped).
 */
@RunWith(RobolectricTestRunner.class)
public class TaskListRouteJobTest {
    /**
     * Two tasks, the second without a project, so the list must show a row that has no project
     * title.
     */
    private static final String TASKS = "{\"items\":[{\"id\":31,\"title\":\"Check the invoices\",\"project\":{\"title\":\"Office move\"}},"
            + "{\"id\":32,\"title\":\"Call the movers\"}]}";
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        // Stubbed in setUp because both tests open the same mode-7 list.
        session.put("project/employee/tasks", TASKS);
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /**
     * Depth-first walk. At each RecyclerView it forces an exact 1080x1920 layout so rows bind,
     * then collects their texts. Nested lists inside a RecyclerView are not visited.
     */
    private static List<String> listed(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof RecyclerView) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 1920);
            out.addAll(SignedInSession.texts(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(listed(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    @Test
    public void subordinatesTasksAreListedWithTheirFilter() throws Exception {
        session.put("sub/task/detail", "{\"user\":[\"not an id\",12]}"); // the bad entry is skipped, 12 still counts
        Activity list = SignedInSession.open("gct://task/lists?mode=7");
        assertEquals(TaskListNActivity.class, list.getClass());
        // Mode 7 must show the subordinates' title string somewhere in the screen's text.
        assertTrue(SignedInSession.text(list).contains(list.getString(R.string.task_home_undering)));
        View root = list.getWindow().getDecorView();
        // Waits for the second task, then re-reads the tree so the next assertion sees the fully
        // bound list.
        assertTrue(SignedInSession.await(() -> listed(root).contains("Call the movers")));
        List<String> shown = listed(root);
        assertTrue(shown.toString(), shown.contains("Check the invoices") && shown.contains("Office move"));
        android.support.v7.widget.Toolbar toolbar = list.findViewById(R.id.toolbar);
        // The filter is the create action in the toolbar menu. It only becomes visible after
        // sub/task/detail has loaded, so the test polls for it.
        assertTrue(SignedInSession.await(() -> toolbar.getMenu().findItem(R.id.action_create) != null
                && toolbar.getMenu().findItem(R.id.action_create).isVisible()));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void subordinatesFilterIsTheLastRequest() throws Exception {
        session.put("sub/task/detail", "{\"user\":[12]}");
        Activity list = SignedInSession.open("gct://task/lists?mode=7");
        android.support.v7.widget.Toolbar toolbar = list.findViewById(R.id.toolbar);
        assertTrue(SignedInSession.await(() -> toolbar.getMenu().findItem(R.id.action_create) != null
                && toolbar.getMenu().findItem(R.id.action_create).isVisible()));
        SignedInSession.tap(SignedInSession.menuItem(list, R.id.action_create));
        // The latest dialog is the filter just opened by the menu tap.
        android.app.Dialog filter = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // 创建时间's start, picked a year back, then 确定 under the fields
        SignedInSession.tap(filter.findViewById(R.id.create_start_time));
        // Tapping the start-time field opens a second dialog, now the latest one, which holds the
        // date wheels.
        android.app.Dialog dates = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        com.pelvara.design.widget.wheel.AbstractWheel years = dates.findViewById(com.pelvara.lib.design.R.id.year_wheel);
        // Moving the year wheel back one item picks the same date a year earlier.
        years.setCurrentItem(years.getCurrentItem() - 1);
        SignedInSession.tap(dates.findViewById(com.pelvara.lib.design.R.id.positive_btn));
        Thread.sleep(700); // past the fast-tap guard
        // The count is taken just before confirming, so only requests made by the confirmation are
        // counted as new.
        int before = session.server.requests("project/employee/tasks").size();
        SignedInSession.tap(filter.findViewById(R.id.btn_ok));
        // At least one new list request must follow the confirmation.
        assertTrue(SignedInSession.await(() -> session.server.requests("project/employee/tasks").size() > before));
        // The condition never holds, so the wait runs its full length and lets any later request
        // arrive.
        SignedInSession.await(() -> false); // any request that follows
        List<String> asked = session.server.requests("project/employee/tasks");
        // Only the newest request is checked, so a later unfiltered reload would fail here even if
        // an earlier request carried createdAtBegin.
        assertTrue(asked.toString(), asked.get(asked.size() - 1).contains("createdAtBegin="));
    }
}
