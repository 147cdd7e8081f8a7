package com.pelvara.app.oa.workreport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.bin.david.form.core.SmartTable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.workreport.Model.ProjectDetailBean;
import com.pelvara.app.oa.workreport.fragment.MyWorkReportFragment;
import com.pelvara.app.oa.workreport.fragment.ProjectWorkReportFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Work hours gct://workreport: both tables ("我的报工", "项目报工") ask for the projects their filters offer (POST
 * project/main/all and the projects one leads); the "我的报工" table loads workHours/myWorkhours on open for
 * the last seven days, its rows shown, a long task name cut to 15 characters. Opened for one project, as the project
 * home's 项目报工 does, only the project table is shown, the tasks of that project are asked for, then
 * workHours/projectWorkhours of those tasks, with each row's reporters; pulling up asks for the next page. A screen
 * whose answers come in before it is started loads each tab's table once the tab is attached.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkReportManagerJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server, so request counts such as requests(...).size() start at
        // zero.
        session = new SignedInSession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void bothTablesAskForTheirProjects() throws Exception {
        session.put("project/main/all", "{\"items\":[{\"id\":5,\"title\":\"Bridge\"},{\"id\":6,\"title\":\"Tunnel\"}]}");
        session.put("api/project/main/project/LeaderAndParticipator", "{\"items\":[{\"id\":5,\"title\":\"Bridge\"}]}");
        session.put("workHours/myWorkhours", "{\"total\":2,\"projectDetail\":["
                + "{\"projectId\":5,\"projectName\":\"Bridge\",\"taskId\":51,\"taskName\":\"Survey of the north ramp\","
                + "\"workload\":[{\"startDate\":\"2023-11-14\",\"regular\":\"3\",\"overtime\":\"1\"},"
                + "{\"startDate\":\"2023-11-15\",\"regular\":\"8\",\"overtime\":\"0\"}]},"
                + "{\"projectId\":6,\"projectName\":\"Tunnel\",\"taskId\":61,\"taskName\":\"Pour\","
                + "\"workload\":[{\"startDate\":\"2023-11-14\",\"regular\":\"2\",\"overtime\":\"0\"},"
                + "{\"startDate\":\"2023-11-15\",\"regular\":\"0\",\"overtime\":\"2\"}]}]}");
        Activity screen = SignedInSession.open("gct://workreport");
        assertEquals(WorkReportManagerActivity.class, screen.getClass());
        TabLayout tabs = (TabLayout) screen.findViewById(R.id.tab_layout);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals("我的报工", tabs.getTabAt(0).getText().toString());
        assertEquals("项目报工", tabs.getTabAt(1).getText().toString());
        // Both filter-list requests go out on open; the await polls until each recorded body has
        // an offset field.
        assertTrue(SignedInSession.await(() -> session.server.get("project/main/all").getAsJsonObject().has("offset")
                && session.server.get("api/project/main/project/LeaderAndParticipator").getAsJsonObject().has("offset")));
        // Comparing parsed JSON ignores field order, unlike the string comparisons in the picker
        // tests; both lists are asked for 200 items from offset 0.
        assertEquals(JsonParser.parseString("{\"offset\":0,\"limit\":200}"), session.server.get("project/main/all"));
        assertEquals(JsonParser.parseString("{\"offset\":0,\"limit\":200}"),
                session.server.get("api/project/main/project/LeaderAndParticipator"));

        // The "我的报工" table holds rows before any tap, loaded as the screen opens.
        List<ProjectDetailBean> rows = shownTable(tab(screen, MyWorkReportFragment.class));   // loaded on open
        assertEquals(2, rows.size());
        // "Survey of the north ramp" has 24 characters; its first 15, "Survey of the n", are kept
        // and "..." is appended.
        assertEquals("Survey of the n...", rows.get(0).taskName);
        assertEquals("Tunnel", rows.get(1).projectName);
        // Of the Tunnel row's two workload entries only the second has overtime "2", so
        // workloadBean1 holds that second entry.
        assertEquals("2", rows.get(1).workloadBean1.overtime);
        JsonObject sent = session.server.get("workHours/myWorkhours").getAsJsonObject();
        assertEquals(0, sent.get("offset").getAsInt());
        // With no filter chosen yet the table request carries an empty taskId array.
        assertEquals(0, sent.getAsJsonArray("taskId").size());
        // One singleDay entry for each of the last seven days.
        assertEquals(7, sent.getAsJsonObject("date").getAsJsonArray("singleDay").size());
    }

    @Test
    public void openedForAProjectShowsTheReportOfItsTasks() throws Exception {
        session.put("api/project/projects/all/tasks", "{\"items\":[{\"id\":51,\"title\":\"Survey\"},{\"id\":52,\"title\":\"Pour\"}]}");
        session.put("workHours/projectWorkhours", "{\"total\":2,\"projectDetail\":["
                + "{\"projectId\":5,\"projectName\":\"Bridge\",\"taskId\":51,\"taskName\":\"Survey\",\"predictWorkload\":\"10\","
                + "\"confirmWorkload\":\"4\",\"userWorkload\":[{\"userId\":\"11\",\"userName\":\"Alice\","
                + "\"workload\":[{\"startDate\":\"2023-11-14\",\"regular\":\"3\",\"overtime\":\"1\"}]}]},"
                + "{\"projectId\":5,\"projectName\":\"Bridge\",\"taskId\":52,\"taskName\":\"Pour\",\"predictWorkload\":\"8\","
                + "\"confirmWorkload\":\"2\",\"userWorkload\":[{\"userId\":\"12\",\"userName\":\"Bob\","
                + "\"workload\":[{\"startDate\":\"2023-11-14\",\"regular\":\"2\",\"overtime\":\"0\"}]}]}]}");
        String project = "{\"id\":5,\"title\":\"Bridge\",\"leaders\":[7],\"userPermission\":1}";
        // The project is served at both paths, so the home loads whichever one it asks for.
        session.put("project/projects/v2.2/5", project);
        session.put("project/projects/5", project);
        Activity home = SignedInSession.open("gct://project/detail?projectId=5");
        assertTrue(SignedInSession.await(() -> "Bridge".equals(home.getTitle().toString())));
        // The tap opens the manager with an Intent that names project 5.
        SignedInSession.tap(home.findViewById(R.id.myWorkloadLayout)); // the project home's 项目报工
        Activity screen = SignedInSession.launch(shadowOf(home).getNextStartedActivity());
        assertEquals("项目报工", screen.getTitle().toString());
        // Opened for one project, the screen hides its tab bar and shows only the project table.
        assertEquals(View.GONE, screen.findViewById(R.id.tab_layout).getVisibility());
        assertTrue(SignedInSession.await(() -> session.server.requests("api/project/projects/all/tasks").size() == 1));
        // The task request carries only the project's id, as a one-string array, with no offset or
        // limit.
        assertEquals(JsonParser.parseString("{\"projectIds\":[\"5\"]}"), session.server.get("api/project/projects/all/tasks"));

        List<ProjectDetailBean> rows = shownTable(tab(screen, ProjectWorkReportFragment.class)); // loaded on open
        assertEquals(2, rows.size());
        assertEquals("Survey", rows.get(0).taskName);
        assertEquals("Bob", rows.get(1).userWorkload.get(0).userName);
        JsonObject sent = session.server.get("workHours/projectWorkhours").getAsJsonObject();
        // The table asks for both of the project's tasks, in the order the task list served them.
        assertEquals(JsonParser.parseString("[\"51\",\"52\"]"), sent.get("taskId"));
        assertEquals(0, sent.getAsJsonArray("userId").size());
        // Loading the table did not ask for the tasks again.
        assertEquals(1, session.server.requests("api/project/projects/all/tasks").size());

        pullUpTable(tab(screen, ProjectWorkReportFragment.class)); // the next page
        // The next page starts after the first page's two rows, at offset 2, and keeps the same
        // task filter.
        assertTrue(SignedInSession.await(() -> session.server.get("workHours/projectWorkhours").getAsJsonObject().get("offset").getAsInt() == 2));
        assertEquals(JsonParser.parseString("[\"51\",\"52\"]"), session.server.get("workHours/projectWorkhours").getAsJsonObject().get("taskId"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void projectsAnsweredBeforeTheTabIsAttachedAreAppliedOnceItIs() throws Exception {
        session.put("api/project/main/project/LeaderAndParticipator", "{\"items\":[{\"id\":5,\"title\":\"Bridge\"}]}");
        session.put("api/project/projects/all/tasks", "{\"items\":[{\"id\":51,\"title\":\"Survey\"}]}");
        session.put("workHours/projectWorkhours", "{\"total\":1,\"projectDetail\":[{\"projectId\":5,\"projectName\":\"Bridge\","
                + "\"taskId\":51,\"taskName\":\"Survey\",\"userWorkload\":[{\"userId\":\"11\",\"userName\":\"Alice\","
                + "\"workload\":[{\"startDate\":\"2023-11-14\",\"regular\":\"3\",\"overtime\":\"1\"}]}]}]}");
        String project = "{\"id\":5,\"title\":\"Bridge\",\"leaders\":[7],\"userPermission\":1}";
        session.put("project/projects/v2.2/5", project);
        session.put("project/projects/5", project);
        Activity home = SignedInSession.open("gct://project/detail?projectId=5");
        assertTrue(SignedInSession.await(() -> "Bridge".equals(home.getTitle().toString())));
        SignedInSession.tap(home.findViewById(R.id.myWorkloadLayout)); // the project home's 项目报工
        // Only create runs, so the activity is not started and the pager has attached no fragment
        // yet.
        org.robolectric.android.controller.ActivityController<WorkReportManagerActivity> opening =
                org.robolectric.Robolectric.buildActivity(WorkReportManagerActivity.class, shadowOf(home).getNextStartedActivity()).create();
        // the projects are answered while the pager has not yet attached the tab's fragment
        java.lang.reflect.Field sets = WorkReportManagerActivity.class.getDeclaredField("filterSets");
        sets.setAccessible(true);
        List<List<com.pelvara.app.oa.projects.model.ProjectFilter>> filters = (List<List<com.pelvara.app.oa.projects.model.ProjectFilter>>) sets.get(opening.get());
        assertTrue(SignedInSession.await(() -> !filters.get(0).get(0).allItems.isEmpty()));
        // No fragment exists yet, so the answer really arrived before the tab was attached.
        assertTrue(opening.get().getSupportFragmentManager().getFragments().isEmpty());
        // Completing the lifecycle attaches the tab, which must then apply the projects already
        // answered and load its table.
        Activity screen = opening.start().postCreate(null).resume().visible().get();
        List<ProjectDetailBean> rows = shownTable(tab(screen, ProjectWorkReportFragment.class));
        assertEquals("Survey", rows.get(0).taskName);
        // The table request uses the one task that the task list served.
        assertEquals(JsonParser.parseString("[\"51\"]"), session.server.get("workHours/projectWorkhours").getAsJsonObject().get("taskId"));
    }

    @Test
    public void bothAnswersInBeforeTheScreenIsStartedLoadBothTablesOnceItIs() throws Exception {
        session.put("project/main/all", "{\"items\":[{\"id\":5,\"title\":\"Bridge\"}]}");
        session.put("api/project/main/project/LeaderAndParticipator", "{\"items\":[{\"id\":5,\"title\":\"Bridge\"}]}");
        session.put("workHours/myWorkhours", "{\"total\":1,\"projectDetail\":[{\"projectId\":5,\"projectName\":\"Bridge\","
                + "\"taskId\":51,\"taskName\":\"Survey\",\"workload\":[{\"startDate\":\"2023-11-14\",\"regular\":\"3\",\"overtime\":\"1\"}]}]}");
        session.put("workHours/projectWorkhours", "{\"total\":1,\"projectDetail\":[{\"projectId\":5,\"projectName\":\"Bridge\","
                + "\"taskId\":52,\"taskName\":\"Pour\",\"userWorkload\":[{\"userId\":\"11\",\"userName\":\"Alice\","
                + "\"workload\":[{\"startDate\":\"2023-11-14\",\"regular\":\"2\",\"overtime\":\"0\"}]}]}]}");
        // created, both tabs' projects answered, and only then started: the pager has attached no tab yet
        org.robolectric.android.controller.ActivityController<WorkReportManagerActivity> opening = org.robolectric.Robolectric
                .buildActivity(WorkReportManagerActivity.class, SignedInSession.link("gct://workreport")).create();
        // Besides both requests being recorded, the await waits until OkHttp runs no call, so both
        // answers have been received, not just asked for.
        assertTrue(SignedInSession.await(() -> session.server.requests("project/main/all").size() == 1
                && session.server.requests("api/project/main/project/LeaderAndParticipator").size() == 1
                && com.pelvara.lib.sdk.net.http.PelvaraRestClient.getOkHttpClient().dispatcher().runningCallsCount() == 0));
        // Idling the main looper runs callbacks the answers posted, while the activity is still
        // not started.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(opening.get().getSupportFragmentManager().getFragments().isEmpty());
        Activity screen = opening.start().postCreate(null).resume().visible().get();
        assertEquals("Survey", shownTable(tab(screen, MyWorkReportFragment.class)).get(0).taskName);
        TabLayout tabs = (TabLayout) screen.findViewById(R.id.tab_layout);
        // The TabLayout's first child is its tab strip, and that strip's second child is the 项目报工
        // tab.
        SignedInSession.tap(((android.view.ViewGroup) tabs.getChildAt(0)).getChildAt(1)); // 项目报工
        assertTrue(SignedInSession.await(() -> tabs.getSelectedTabPosition() == 1));
        assertEquals("Alice", shownTable(tab(screen, ProjectWorkReportFragment.class)).get(0).userWorkload.get(0).userName);
    }

    @Test
    public void aProjectWithoutTasksShowsTheEmptyTable() throws Exception {
        // The project has no tasks, and the table stub answers with a row of another project,
        // which would show only if an unfiltered table request were sent.
        session.put("api/project/projects/all/tasks", "{\"items\":[]}");
        session.put("workHours/projectWorkhours", "{\"total\":1,\"projectDetail\":[{\"projectId\":6,\"projectName\":\"Other\",\"taskId\":61}]}");
        String project = "{\"id\":5,\"title\":\"Bridge\",\"leaders\":[7],\"userPermission\":1}";
        session.put("project/projects/v2.2/5", project);
        session.put("project/projects/5", project);
        Activity home = SignedInSession.open("gct://project/detail?projectId=5");
        assertTrue(SignedInSession.await(() -> "Bridge".equals(home.getTitle().toString())));
        SignedInSession.tap(home.findViewById(R.id.myWorkloadLayout)); // the project home's 项目报工
        Activity screen = SignedInSession.launch(shadowOf(home).getNextStartedActivity());
        assertTrue(SignedInSession.await(() -> session.server.requests("api/project/projects/all/tasks").size() == 1));
        // the project's tasks, none, are answered: no table request follows, which would be the unfiltered one
        assertFalse(SignedInSession.await(() -> session.server.requests("workHours/projectWorkhours").size() > 0));
        View empty = tab(screen, ProjectWorkReportFragment.class).findViewById(R.id.empty_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // withText checks that the empty view holds the project_no_data text.
        SignedInSession.withText(empty, screen.getString(R.string.project_no_data)); // its word, shown
        // A positive height shows the empty view is laid out with room, not merely marked visible.
        assertTrue(empty.getHeight() > 0);
    }

    /**
     * The first attached fragment of the given class supplies the view; when none is attached the
     * test fails with the class's name.
     */
    private static View tab(Activity screen, Class<? extends Fragment> type) {
        for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Pulls the table of a tab up (a load-more), as a finger would, and returns the rows it then shows. */
    @SuppressWarnings("unchecked")
    private static List<ProjectDetailBean> pullUpTable(View tab) throws InterruptedException {
        View refresh = tab.findViewById(R.id.srlRefreshLayout);
        // All four events share one down time; event times grow by 50 ms steps.
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 800 and moves up through 600 to 200 before lifting, a 600
        // pixel upward drag within 150 ms.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 800, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, 600, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 300, 200, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 300, 200, 0));
        // shownTable waits until the table has data again, then returns the rows.
        return shownTable(tab);
    }

    /** The rows that the table of a tab shows once it has loaded. */
    @SuppressWarnings("unchecked")
    private static List<ProjectDetailBean> shownTable(View tab) throws InterruptedException {
        final SmartTable<ProjectDetailBean> table = (SmartTable<ProjectDetailBean>) tab.findViewById(R.id.stWorkLoad);
        // The table's data stays null until the first answer is applied, so it is polled for.
        assertTrue(SignedInSession.await(() -> table.getTableData() != null));
        assertEquals(View.VISIBLE, table.getVisibility());
        // A loaded table must be visible with its empty view gone;
        // aProjectWithoutTasksShowsTheEmptyTable checks the opposite case.
        assertEquals(View.GONE, tab.findViewById(R.id.empty_view).getVisibility());
        // getT gives the list of rows the table was fed.
        return table.getTableData().getT();
    }
}
