package com.pelvara.app.oa.workreport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.google.gson.JsonParser;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Work hours gct://workreport: both tables ("我的报工", "项目报工") ask for the projects their filters offer (POST
 * lists, which the stand-in answers with the query itself, so no project comes back). Opened for one project, as the
 * project home does, only the project table is shown and the tasks of that project are asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkReportManagerJobTest {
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
    public void bothTablesAskForTheirProjects() throws Exception {
        Activity screen = SignedInSession.open("gct://workreport");
        assertEquals(WorkReportManagerActivity.class, screen.getClass());
        TabLayout tabs = (TabLayout) screen.findViewById(R.id.tab_layout);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals("我的报工", tabs.getTabAt(0).getText().toString());
        assertEquals("项目报工", tabs.getTabAt(1).getText().toString());
        assertTrue(SignedInSession.await(() -> session.server.get("project/main/all") != null
                && session.server.get("api/project/main/project/LeaderAndParticipator") != null));
        assertEquals(JsonParser.parseString("{\"offset\":0,\"limit\":200}"), session.server.get("project/main/all"));
        assertEquals(JsonParser.parseString("{\"offset\":0,\"limit\":200}"),
                session.server.get("api/project/main/project/LeaderAndParticipator"));
    }

    @Test
    public void openedForAProjectAsksForItsTasks() throws Exception {
        Activity home = SignedInSession.launch(Activity.class, new Intent(RuntimeEnvironment.getApplication(), Activity.class));
        WorkReportManagerActivity.startActivityManager(home, "项目报工", "Bridge", "5");
        Activity screen = SignedInSession.launch(shadowOf(home).getNextStartedActivity());
        assertEquals("项目报工", screen.getTitle().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.tab_layout).getVisibility());
        assertTrue(SignedInSession.await(() -> session.server.get("api/project/projects/all/tasks") != null));
        assertEquals(JsonParser.parseString("{\"projectIds\":[\"5\"]}"), session.server.get("api/project/projects/all/tasks"));
    }
}
