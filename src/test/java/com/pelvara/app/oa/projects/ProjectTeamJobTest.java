/*
 * Opens the team screen against stubbed team-list and team-detail answers, with one
 * SignedInSession per test. Team contents sit in lists, so the first test collects texts through
 * listed, which lays out each list before reading it. Those texts are joined with the whole
 * screen's text inside an await, and the check repeats until the second project appears.
 */
package com.pelvara.app.oa.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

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
 * gct://project/team: the user's teams (project/projects/team/list) with the first one picked, whose member count and
 * two projects come from project/projects/team/{id}; a user without teams sees the empty view.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectTeamJobTest {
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
    public void firstTeamShowsItsMembersAndProjects() throws Exception {
        // Two teams, but only team 31 has a detail answer, because the first team is the one
        // shown.
        session.put("project/projects/team/list", "[{\"id\":31,\"title\":\"Facilities\"},{\"id\":32,\"title\":\"Sales\"}]");
        session.put("project/projects/team/31", "{\"id\":31,\"title\":\"Facilities\",\"leaders\":[7],\"participators\":[8,9],"
                + "\"projects\":[{\"id\":5,\"title\":\"Office move\"},{\"id\":6,\"title\":\"New canteen\"}]}");
        Activity team = SignedInSession.open("gct://project/team");
        assertEquals(ProjectTeamInfoActivity.class, team.getClass());
        // A one-element array lets the lambda keep the last text it built for the failure message.
        String[] shown = new String[1];
        boolean ok = SignedInSession.await(() -> {
            shown[0] = String.join("\n", listed(team.getWindow().getDecorView())) + "\n" + SignedInSession.text(team);
            return shown[0].contains("New canteen");
        });
        assertTrue(shown[0], ok);
        // 团队成员 3 counts one leader and two participators.
        assertTrue(shown[0], shown[0].contains("Office move") && shown[0].contains("团队成员 3"));
        assertEquals("Facilities", ((TextView) team.findViewById(R.id.custom_title)).getText().toString());
    }

    @Test
    public void userWithoutTeamsSeesTheEmptyView() throws Exception {
        session.put("project/projects/team/list", "[]");
        Activity team = SignedInSession.open("gct://project/team");
        assertTrue(SignedInSession.await(() -> team.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE));
    }

    /** The texts of every list under the view, each list laid out on a phone-sized screen. */
    private static List<String> listed(View view) {
        List<String> out = new ArrayList<>();
        // Lists, GridView and RecyclerView included, are laid out at 1080 by 20000 pixels so each
        // row is created. The search stops at a list and does not look inside its rows for further
        // lists.
        if (view instanceof android.widget.AbsListView || view instanceof android.support.v7.widget.RecyclerView) {
            android.view.ViewGroup list = (android.view.ViewGroup) view;
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 20000);
            out.addAll(SignedInSession.texts(list));
        } else if (view instanceof android.view.ViewGroup) {
            // Other containers are searched child by child; plain views add nothing.
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) out.addAll(listed(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
