/*
 * Covers the settings screen for project/projects/{id} answers that differ in permission and
 * participators, each test on its own SignedInSession made in setUp and stopped in tearDown. The
 * first test follows the member-count row into the members list. It finds that list with findList
 * and lays it out by hand with layOut, since a ListView creates no rows until it is measured and
 * laid out.
 */
package com.pelvara.app.oa.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * gct://project/setting: the project of project/projects/{id} gives the member count and grid (leaders, then
 * participators, plus the add cell when the user may add members) and the rows its permission allows; the member row
 * opens the members screen listing everyone, leaders marked. A project without participators lists its leaders only.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectSettingJobTest {
    /**
     * Bits 9 and 20 set. Under these the first test expects the grid's add cell and the archive
     * row; the second test's permission 0 gives neither.
     */
    private static final long ADD_MEMBER_AND_ARCHIVE = (1L << 9) | (1L << 20);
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
     * Measures and lays out a view at exactly 1080 by 4000 pixels so a list inside creates its row
     * views for getChildAt and text collection.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void settingsShowMembersAndOpenTheMemberList() throws Exception {
        session.put("project/projects/5", "{\"id\":5,\"title\":\"HQ move\",\"status\":\"1\",\"userPermission\":" + ADD_MEMBER_AND_ARCHIVE + ","
                + "\"leadersInfo\":[{\"id\":\"7\",\"fullname\":\"Li Lei\"}],"
                + "\"participatorsInfo\":[{\"id\":\"8\",\"fullname\":\"Han Meimei\"},{\"id\":\"9\",\"fullname\":\"Wang Fang\"}]}");
        Activity settings = SignedInSession.open("gct://project/setting?projectId=5");
        assertEquals(ProjectSettingActivity.class, settings.getClass());
        TextView count = settings.findViewById(R.id.project_member_count);
        // The count is project_all_member formatted with 3, one leader plus two participators;
        // await polls because the project loads asynchronously.
        assertTrue(SignedInSession.await(() -> settings.getString(R.string.project_all_member, 3).contentEquals(count.getText())));
        GridView grid = (GridView) settings.findViewById(R.id.member_gridView);
        assertEquals(4, grid.getAdapter().getCount()); // three members and the add cell
        assertEquals(View.VISIBLE, settings.findViewById(R.id.project_archive_layout).getVisibility());
        // The delete row stays hidden under these permission bits.
        assertEquals(View.GONE, settings.findViewById(R.id.project_delete_layout).getVisibility());

        SignedInSession.tap(count); // the 全部成员 row, as a finger taps it
        Intent toMembers = shadowOf(settings).getNextStartedActivity();
        assertEquals(ProjectMembersActivity.class.getName(), toMembers.getComponent().getClassName());
        Activity members = SignedInSession.launch(toMembers);
        // The members list has no id used here, so it is found by searching the window's view
        // tree.
        ListView list = findList(members.getWindow().getDecorView());
        layOut(list);
        List<String> shown = SignedInSession.texts(list);
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(shown.toString(), shown.contains("Li Lei") && shown.contains("Han Meimei") && shown.contains("Wang Fang"));
        // Leaders come first: row 0 is Li Lei and shows the mManager mark, row 1 is a participator
        // without it.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.mManager).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.mManager).getVisibility());
    }

    @Test
    public void projectWithoutParticipatorsListsItsLeaders() throws Exception {
        // No participatorsInfo key and permission 0. The two leaders make the count 2 and the grid
        // two cells, with the add cell and archive row left out.
        session.put("project/projects/6", "{\"id\":6,\"title\":\"Audit\",\"status\":\"1\",\"userPermission\":0,"
                + "\"leadersInfo\":[{\"id\":\"7\",\"fullname\":\"Li Lei\"},{\"id\":\"8\",\"fullname\":\"Han Meimei\"}]}");
        Activity settings = SignedInSession.open("gct://project/setting?projectId=6");
        TextView count = settings.findViewById(R.id.project_member_count);
        assertTrue(SignedInSession.await(() -> settings.getString(R.string.project_all_member, 2).contentEquals(count.getText())));
        assertEquals(2, ((GridView) settings.findViewById(R.id.member_gridView)).getAdapter().getCount()); // no add cell
        assertEquals(View.GONE, settings.findViewById(R.id.project_archive_layout).getVisibility());
    }

    /**
     * Depth-first search that returns the first ListView met in pre-order, or null when the tree
     * holds none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
