/*
 * Tests the project list screens in Robolectric, where each query is sent by POST and its answer
 * is registered on the session beforehand. Each test opens a deep link, waits until an expected
 * title shows up in the rendered text, and then checks both what is listed and the JSON body the
 * screen sent. The shown helper lays out the whole window at phone size and adds the texts of
 * every list inside it, so rows that only exist after layout are included. searchBox finds the
 * toolbar's search view so that a query can be typed in and submitted.
 */
package com.pelvara.app.oa.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.SearchView;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Project lists fetched by POST, fed by the stand-in: gct://project opens the projects tab with the starred projects
 * (project/main/stars) and all projects (project/main/all, paged 20), a project without task stats reading "0/0";
 * gct://project/archive posts the archive query and lists the archived projects; gct://project/search sends nothing
 * for an empty search and posts the typed title as queryStr, listing what matches.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectListJobTest {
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
     * Lays the window out at 1080 by 1920, then adds the texts of its lists, each laid out taller;
     * some text may appear twice, which the contains checks accept.
     */
    private static String shown(Activity screen) {
        android.view.View root = screen.getWindow().getDecorView();
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return String.join("\n", SignedInSession.texts(root)) + "\n" + String.join("\n", listed(root));
    }

    @Test
    public void projectsTabListsStarredAndAllProjects() throws Exception {
        // Project 5 has done 3 of total 8, which should read "3/8"; project 6 has no taskStat and
        // should read "0/0".
        session.put("project/main/stars", "{\"items\":[{\"id\":5,\"title\":\"Office move\",\"attention\":true,"
                + "\"taskStat\":{\"done\":3,\"total\":8}}]}");
        session.put("project/main/all", "{\"items\":[{\"id\":5,\"title\":\"Office move\",\"attention\":true,"
                + "\"taskStat\":{\"done\":3,\"total\":8}},{\"id\":6,\"title\":\"Website relaunch\"}],\"total\":2}");
        // The undone-task count 4 feeds the "我还有4个任务未完成" line on the projects page.
        session.put("project/projects/query/undoTask", "4");
        Activity main = SignedInSession.open("gct://project");
        assertEquals(ProjectMainActivity.class, main.getClass());
        // the project tab's page, started with the intent the tab holds (Robolectric runs no embedded activities)
        Activity projects = SignedInSession.launch(ProjectsActivity.class, new android.content.Intent(main, ProjectsActivity.class));
        String[] text = new String[1];
        // Each poll lays the page out again and keeps its text in text[0], so a failed check can
        // print it.
        boolean awaited1 = SignedInSession.await(() -> (text[0] = shown(projects)).contains("Website relaunch"));
        assertTrue(text[0], awaited1);
        assertTrue(text[0], text[0].contains("Office move") && text[0].contains("3/8") && text[0].contains("0/0"));
        assertTrue(text[0], text[0].contains("我还有4个任务未完成"));
        JsonObject sent = session.server.get("project/main/all").getAsJsonObject();
        // The first page of all projects is requested with offset 0 and limit 20.
        assertEquals(0, sent.get("offset").getAsInt());
        assertEquals(20, sent.get("limit").getAsInt());
    }

    @Test
    public void archiveListsTheArchivedProjects() throws Exception {
        // One archived project with status "4" and no stats, and one with done 5 of total 5.
        session.put("project/main/archive", "{\"items\":[{\"id\":1,\"title\":\"Trade fair 2025\",\"status\":\"4\"},"
                + "{\"id\":2,\"title\":\"Old intranet\",\"taskStat\":{\"done\":5,\"total\":5}}]}");
        Activity archive = SignedInSession.open("gct://project/archive");
        assertEquals(PublicProjectListActivity.class, archive.getClass());
        String[] text = new String[1];
        assertTrue(SignedInSession.await(() -> (text[0] = shown(archive)).contains("Old intranet")));
        assertTrue(text[0], text[0].contains("Trade fair 2025") && text[0].contains("5/5"));
        JsonObject sent = session.server.get("project/main/archive").getAsJsonObject();
        // The archive query asks for up to 100 projects with type -1.
        assertEquals(100, sent.get("limit").getAsInt());
        assertEquals(-1, sent.get("type").getAsInt());
        assertEquals(archive.getString(R.string.project_list_archive), archive.getTitle().toString());
    }

    @Test
    public void searchSendsTheTypedTitleAndListsMatches() throws Exception {
        Activity search = SignedInSession.open("gct://project/search");
        assertEquals(ProjectSearchActivity.class, search.getClass());
        // The condition never holds, so the wait runs its whole span, giving any request the
        // screen would send time to go out before the null check.
        SignedInSession.await(() -> false);
        assertNull(session.server.get("project/main/all")); // nothing typed: nothing sent
        assertTrue(SignedInSession.text(search).contains(search.getString(R.string.project_list_empty)));

        SearchView box = searchBox(search.getWindow().getDecorView()); // the search box in the screen's toolbar
        session.put("project/main/all", "{\"items\":[{\"id\":5,\"title\":\"Office move\"},{\"id\":7,\"title\":\"Office network\"}]}");
        // Passing true submits the query, which posts "Office" as queryStr.
        box.setQuery("Office", true);
        String[] text = new String[1];
        assertTrue(SignedInSession.await(() -> (text[0] = shown(search)).contains("Office network")));
        assertTrue(text[0], text[0].contains("Office move"));
        assertEquals("Office", session.server.get("project/main/all").getAsJsonObject().get("queryStr").getAsString());
    }

    private static SearchView searchBox(android.view.View view) {
        // Depth-first search that returns the first SearchView it finds, or null if the tree has
        // none.
        if (view instanceof SearchView) return (SearchView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                SearchView found = searchBox(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts of every list under the view, each list laid out on a phone-sized screen. */
    private static java.util.List<String> listed(android.view.View view) {
        java.util.List<String> out = new java.util.ArrayList<>();
        // A list gets its own layout of 1080 by 5000 so that its rows are created before its texts
        // are read; other view groups are searched child by child.
        if (view instanceof android.support.v7.widget.RecyclerView || view instanceof android.widget.AbsListView) {
            view.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(5000, android.view.View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 5000);
            out.addAll(SignedInSession.texts(view));
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) out.addAll(listed(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
