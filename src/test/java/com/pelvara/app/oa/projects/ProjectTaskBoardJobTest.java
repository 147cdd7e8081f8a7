/*
 * Routes the project detail link through TaskDetailJobTest.route and stubs the REST server
 * directly with JSON trees rather than strings. Only the server of the SignedInSession is kept,
 * and tearDown stops it. Main-looper work is advanced in rounds by idle. The board screen is then
 * polled until its last card's title appears.
 */
package com.pelvara.app.oa.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonParser;
import com.lanritor.module.Router;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.stubs.RestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** gct://project/detail, then its task board: the project's boards with their task cards from the server. */
@RunWith(RobolectricTestRunner.class)
public class ProjectTaskBoardJobTest {
    /**
     * 2147483647 is Integer.MAX_VALUE, so all 31 low bits of the permission are set.
     */
    private static final String PROJECT = "{\"id\":5,\"title\":\"Office move\",\"userPermission\":2147483647}";
    private RestServer server;

    @Before
    public void signIn() throws Exception {
        server = new SignedInSession().server;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Each round runs the main looper's queued tasks, then sleeps 20 ms so work on other threads
     * can post back before the next round.
     */
    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void projectHomeOpensTaskBoard() throws Exception {
        // The same project is stubbed at both the v2.2 path and the plain path.
        server.put("/project/projects/v2.2/5", JsonParser.parseString(PROJECT));
        server.put("/project/projects/5", JsonParser.parseString(PROJECT));
        // Boards for tasks/-1: To do with two cards and an empty Done board.
        server.put("/project/projects/5/tasks/-1", JsonParser.parseString("["
                + "{\"id\":11,\"title\":\"To do\",\"sequence\":1,\"tasks\":[{\"id\":\"21\",\"title\":\"Pack books\",\"principalIds\":[1]},"
                + "{\"id\":\"22\",\"title\":\"Book the van\",\"principalIds\":[1]}]},"
                + "{\"id\":12,\"title\":\"Done\",\"sequence\":2,\"tasks\":[]}]"));
        Activity home = TaskDetailJobTest.route(new Router.Builder().setUrl("gct://project/detail").addParam("projectId", "5"));
        assertEquals(ProjectHomeActivity.class, home.getClass());
        // Fifty rounds, at least a second, for the home screen to load the project before the tap.
        idle(50);
        home.findViewById(R.id.task_complete_layout).performClick();
        Intent toBoard = shadowOf(home).getNextStartedActivity();
        assertEquals(ProjectDetailActivity.class.getName(), toBoard.getComponent().getClassName());

        // setup takes the board screen through its start-up lifecycle with the intent the tap
        // produced.
        Activity board = Robolectric.buildActivity(ProjectDetailActivity.class, toBoard).setup().get();
        String shown = "";
        // Polls for up to 250 rounds until the last card's title shows, since the pager fills its
        // pages asynchronously.
        for (int i = 0; i < 250 && !shown.contains("Book the van"); i++) {
            idle(1);
            shown = TaskDetailJobTest.texts(board.findViewById(R.id.draggable_view_pager));
        }
        assertTrue(shown, shown.contains("To do") && shown.contains("Done"));
        assertTrue(shown, shown.contains("Pack books") && shown.contains("Book the van"));
    }

    @Test
    public void linkWithoutProjectIsRefused() throws Exception {
        // Without a projectId parameter, the screen is expected to show the 项目不存在 toast and
        // finish.
        Activity home = TaskDetailJobTest.route(new Router.Builder().setUrl("gct://project/detail"));
        idle(5);
        assertTrue(ShadowToast.showedToast("项目不存在"));
        assertTrue(home.isFinishing());
    }
}
