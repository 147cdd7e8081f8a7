package com.pelvara.app.oa.workreport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.projects.model.MutiSelectModel;
import com.pelvara.app.oa.report.templates.ReportCreateActivity;
import com.pelvara.app.oa.report.templates.SelectItemActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The pickers behind filters and form elements: the work-report filter's project picker (fed by project/main/all,
 * searched locally, the pick handed back under "muti_select_data_key"), and the report form's multi-choice picker.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkReportFilterPickersJobTest {
    @Test
    public void projectPickerListsSearchesAndHandsBackPick() throws Exception {
        // The session is made inside the test rather than in a setup method; the finally below
        // stops its server even when an assertion fails.
        SignedInSession session = new SignedInSession();
        try {
            session.put("project/main/all", "{\"items\":[{\"id\":5,\"title\":\"Bridge\"},{\"id\":6,\"title\":\"Tunnel\"},"
                    + "{\"id\":7,\"title\":\"Tunnel lining\"}]}");
            // An empty answer for myWorkhours lets the manager's own table load complete while the
            // test works the popup.
            session.put("workHours/myWorkhours", "{\"total\":0,\"projectDetail\":[]}");
            Activity manager = SignedInSession.open("gct://workreport");
            // the manager's "筛选" menu opens WorkReportSearchPop; its "项目名称" row opens the picker
            ((Toolbar) manager.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(1, 0);
            // The popup opened by the menu action is the latest one the application shadow
            // recorded.
            PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            RecyclerView filters = (RecyclerView) pop.getContentView().findViewById(R.id.recyclerview);
            // Laying out the popup's list creates the filter rows that find searches.
            layout(filters);
            // Real time, not looper time, passes here; the same 650 ms wait comes before each
            // later tap on the popup's rows and the pickers' buttons.
            Thread.sleep(650);
            // The label itself has no listener, so row climbs to the nearest clickable ancestor
            // and that is clicked.
            row(find(filters, "项目名称")).performClick();
            Intent started = shadowOf(manager).getNextStartedActivity();
            final WorkReportMutiActivity picker = (WorkReportMutiActivity) SignedInSession.launch(started);
            assertEquals("项目名称", picker.getTitle().toString());
            final ListView list = (ListView) picker.findViewById(R.id.project_post);
            // the "无" entry first, then the server's three projects
            assertTrue(SignedInSession.await(() -> list.getAdapter().getCount() == 4));
            // The body is compared as a string, so field order matters; while nothing is recorded,
            // String.valueOf yields "null" and the await keeps polling.
            assertTrue(SignedInSession.await(() -> "{\"offset\":0,\"limit\":20,\"sort\":0,\"type\":-1}".equals(
                    String.valueOf(session.server.get("project/main/all")))));
            // a search matching nothing keeps the list and says so
            assertTrue(SignedInSession.await(() -> picker.searchView != null));
            // Passing true submits the query as well as setting it.
            picker.searchView.setQuery("Dam", true);
            assertTrue(SignedInSession.await(() -> "暂无搜索结果".equals(ShadowToast.getTextOfLatestToast())));
            // A query that matches no title keeps all four entries rather than emptying the list.
            assertEquals(4, list.getAdapter().getCount());

            picker.searchView.setQuery("Tunnel", true);
            // "Tunnel" matches two titles, "Tunnel" and "Tunnel lining", and the "无" entry is not
            // among the results, leaving two.
            assertTrue(SignedInSession.await(() -> list.getAdapter().getCount() == 2));
            assertEquals("Tunnel", ((MutiSelectModel) list.getAdapter().getItem(0)).getTitle());

            // In the filtered list position 1 is "Tunnel lining", the project with id 7.
            list.performItemClick(null, 1, 1);
            picker.findViewById(R.id.ok_btn).performClick();
            assertTrue(picker.isFinishing());
            // The extra is read back as a Serializable list of MutiSelectModel, hence the
            // unchecked cast.
            List<MutiSelectModel> picked = (List<MutiSelectModel>) shadowOf(picker).getResultIntent().getSerializableExtra("muti_select_data_key");
            assertEquals(1, picked.size());
            // The id served as the number 7 is handed back as the string "7".
            assertEquals("7", picked.get(0).getId());
            assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        } finally {
            session.stop();
        }
    }

    @Test
    public void tableFiltersByThePickedProjectAndTask() throws Exception {
        SignedInSession session = new SignedInSession();
        try {
            // Two projects here, so with the "无" entry the picker lists three.
            session.put("project/main/all", "{\"items\":[{\"id\":5,\"title\":\"Bridge\"},{\"id\":7,\"title\":\"Tunnel\"}]}");
            session.put("api/project/projects/all/tasks", "{\"items\":[{\"id\":71,\"title\":\"Lining\"}]}");
            session.put("workHours/myWorkhours", "{\"total\":0,\"projectDetail\":[]}");
            Activity manager = SignedInSession.open("gct://workreport");
            ((Toolbar) manager.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(1, 0);
            PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            RecyclerView filters = (RecyclerView) pop.getContentView().findViewById(R.id.recyclerview);
            layout(filters);
            Thread.sleep(650);
            row(find(filters, "项目名称")).performClick();
            Intent projects = shadowOf(manager).getNextStartedActivity();
            final WorkReportMutiActivity projectPicker = (WorkReportMutiActivity) SignedInSession.launch(projects);
            final ListView projectList = (ListView) projectPicker.findViewById(R.id.project_post);
            assertTrue(SignedInSession.await(() -> projectList.getAdapter().getCount() == 3));
            // Position 0 is "无" and 1 is "Bridge", so 2 picks "Tunnel", id 7.
            projectList.performItemClick(null, 2, 2);
            Thread.sleep(650);
            projectPicker.findViewById(R.id.ok_btn).performClick();
            // Without this delivery the manager would never learn the pick, since the picker was
            // launched on its own.
            handBack(manager, projects, projectPicker);
            // Laying out again lets find see the row text the result just changed.
            layout(filters);
            // the picked project stays
            assertTrue(find(filters, "Tunnel") != null);

            Thread.sleep(650);
            // The task row is used only after a project is picked, because its picker's request
            // carries that project.
            row(find(filters, "任务名称")).performClick();
            Intent tasks = shadowOf(manager).getNextStartedActivity();
            final WorkReportMutiActivity picker = (WorkReportMutiActivity) SignedInSession.launch(tasks);
            final ListView list = (ListView) picker.findViewById(R.id.project_post);
            // the "无" entry, then the project's task
            assertTrue(SignedInSession.await(() -> list.getAdapter().getCount() == 2));
            // The picked project's id reaches the task request as a one-string array, alongside
            // offset 0 and limit 20.
            assertEquals("{\"offset\":0,\"limit\":20,\"projectIds\":[\"7\"]}",
                    String.valueOf(session.server.get("api/project/projects/all/tasks")));
            // Position 1, after "无", is the task "Lining", id 71.
            list.performItemClick(null, 1, 1);
            Thread.sleep(650);
            picker.findViewById(R.id.ok_btn).performClick();
            assertTrue(picker.isFinishing());
            handBack(manager, tasks, picker);
            layout(filters);
            assertTrue(SignedInSession.texts(filters).toString(), find(filters, "Tunnel") != null && find(filters, "Lining") != null);

            Thread.sleep(650);
            // The popup's ok button applies the filters and triggers a new myWorkhours request.
            pop.getContentView().findViewById(R.id.ok).performClick();
            assertTrue(SignedInSession.await(() -> String.valueOf(session.server.get("workHours/myWorkhours")).contains("taskId")));
            // The picked task reaches the table request as a string array holding its id.
            assertEquals("[\"71\"]", session.server.get("workHours/myWorkhours").getAsJsonObject().get("taskId").toString());
        } finally {
            session.stop();
        }
    }

    @Test
    public void multiChoicePickerHandsTwoOptionsToTheElement() throws Exception {
        SignedInSession session = new SignedInSession();
        try {
            // One custom template whose only node is an optional checkbox offering three options.
            session.put("reports/templates", "[{\"id\":\"t2\",\"name\":\"Site visit\",\"type\":0,\"icon\":2,\"templateClass\":\"custom\","
                    + "\"templateNodeDTOList\":[{\"id\":\"n1\",\"name\":\"Defects\",\"type\":\"checkbox\",\"required\":false,"
                    + "\"compositeProperties\":[{\"value\":\"Cracks\"},{\"value\":\"Rust\"},{\"value\":\"Leaks\"}]}]}]");
            Activity select = SignedInSession.open("gct://report/create");
            final RecyclerView grid = (RecyclerView) select.findViewById(R.id.template_list);
            // The grid shows two entries for the one served template; the template is opened from
            // position 1.
            assertTrue(SignedInSession.await(() -> grid.getAdapter().getItemCount() == 2));
            layout(grid);
            grid.findViewHolderForAdapterPosition(1).itemView.performClick();
            ReportCreateActivity create = (ReportCreateActivity) SignedInSession.launch(shadowOf(select).getNextStartedActivity());

            // find returns the node's label, and row climbs from it to the clickable form row.
            View row = row(find(create.getWindow().getDecorView(), "Defects"));
            row.performClick();
            // the picker is turned (recreated) before anything is picked
            SelectItemActivity picker = org.robolectric.Robolectric.buildActivity(SelectItemActivity.class,
                    shadowOf(create).getNextStartedActivity()).setup().recreate().get();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertFalse(picker.isFinishing());
            assertEquals("Defects", picker.getTitle().toString());
            RecyclerView options = (RecyclerView) picker.findViewById(R.id.select_list);
            layout(options);
            List<String> shown = SignedInSession.texts(options);
            assertTrue(shown.toString(), shown.contains("Cracks") && shown.contains("Rust") && shown.contains("Leaks"));

            // Checking positions 0 and 2 picks "Cracks" and "Leaks", skipping "Rust".
            options.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_check).performClick();
            options.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_check).performClick();
            ((Toolbar) picker.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.ok, 0);
            // The toolbar's ok action is what finishes the picker.
            assertTrue(picker.isFinishing());
            TextView data = (TextView) ((View) row).findViewById(R.id.tv_data);
            // The two checked options reach the form row's tv_data in list order, one per line.
            assertEquals("Cracks\nLeaks", data.getText().toString());
        } finally {
            session.stop();
        }
    }

    /** Hands a picker's result to the screen that started it, its list copied as a parcelled result would be. */
    private static void handBack(Activity screen, Intent started, Activity picker) {
        List<MutiSelectModel> picked = (List<MutiSelectModel>) shadowOf(picker).getResultIntent().getSerializableExtra("muti_select_data_key");
        // The picked list is copied into a new ArrayList, so the screen receives its own list
        // rather than the picker's object.
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("muti_select_data_key", new ArrayList<>(picked)));
    }

    private static View row(View view) {
        // The caller must pass a view inside a clickable row: the loop climbs parents with no stop
        // at the window's root.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static void layout(View view) {
        // A spec of 0 is UNSPECIFIED with size 0, so children measure to the size they want;
        // layout then fixes the bounds at 1080 by 1920.
        view.measure(0, 0);
        view.layout(0, 0, 1080, 1920);
    }

    /**
     * Depth-first in child order, it returns the first TextView whose whole text equals the given
     * one, or null when none does.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
