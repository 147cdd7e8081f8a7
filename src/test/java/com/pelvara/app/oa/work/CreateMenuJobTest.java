/*
 * Drives the OA main screen: tapping the floating button raises the create menu as a popup, and
 * each test step picks one entry and checks which screen is started. The close entry is then
 * checked to only hide the popup. A signed-in session is built before each test and stopped after
 * it. Started intents pile up in a queue, so each step drains it until the launch it expects turns
 * up.
 */
package com.pelvara.app.oa.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.approval.activity.ApprovalSelectListActivity;
import com.pelvara.app.oa.work.activity.OAActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The work tab's "+" opens the create menu (CreateWorkDialog); a choice opens its create screen, close just hides it. */
@RunWith(RobolectricTestRunner.class)
public class CreateMenuJobTest {
    /**
     * Created in setUp and stopped in tearDown, so no test reuses another's session.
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

    /**
     * Takes the popup Robolectric recorded last after the tap; asserting it is showing makes a
     * failed open fail here rather than at the later entry lookup.
     */
    private PopupWindow openMenu(OAActivity main) {
        main.findViewById(R.id.fab).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        return menu;
    }

    /**
     * Entries are looked up in the popup's own content view, since the popup has its own window
     * and they are not in the activity's views.
     */
    private static void pick(PopupWindow menu, int id) {
        menu.getContentView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));   // the exit animation
    }

    @Test
    public void menuChoicesOpenTheirCreateScreens() throws Exception {
        ActivityController<OAActivity> controller = Robolectric.buildActivity(OAActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OAActivity.class));
        // Set before setup runs onCreate, so the AppCompat views the screen inflates get an
        // AppCompat theme.
        controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        OAActivity main = controller.setup().get();
        // Runs what creation posted to the main looper before the fab is tapped.
        shadowOf(Looper.getMainLooper()).idle();

        PopupWindow menu = openMenu(main);
        pick(menu, R.id.tvApproval);
        Intent approval = shadowOf(main).getNextStartedActivity();
        // Earlier launches still in the queue are skipped until the approval list's intent
        // appears; an empty queue returns null and ends the loop.
        while (approval != null && !ApprovalSelectListActivity.class.getName().equals(approval.getComponent().getClassName())) {
            approval = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(ApprovalSelectListActivity.class.getName(), approval.getComponent().getClassName());
        // A final copy is needed because menu is reassigned below and a lambda only captures
        // effectively final locals.
        final PopupWindow shown = menu;
        assertTrue(SignedInSession.await(() -> !shown.isShowing()));   // dismissed 300 ms after the choice

        menu = openMenu(main);
        pick(menu, R.id.tvAnnoucement);
        // This launch is read from the application's queue, not the activity's, and matched by
        // data URI, so intents without data are drained first.
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (link != null && link.getData() == null) {
            link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(Uri.parse("gct://announce/create"), link.getData());

        // 报工 opens a new work report (WorkReportAddJobTest, WorkReportPickersJobTest)
        menu = openMenu(main);
        pick(menu, R.id.tvWorkReport);
        Intent report = shadowOf(main).getNextStartedActivity();
        while (report != null && !com.pelvara.app.oa.workreport.activity.WorkReportAddActivity.class.getName().equals(report.getComponent().getClassName())) {
            report = shadowOf(main).getNextStartedActivity();
        }
        // The add screen must be started with no extras at all.
        assertTrue(report != null && report.getExtras() == null);

        // Close hides the menu at once and opens nothing.
        menu = openMenu(main);
        // Clicked directly rather than through pick, so no looper time passes and the popup must
        // already be hidden when the next line checks.
        menu.getContentView().findViewById(R.id.tv_close).performClick();
        assertFalse(menu.isShowing());
        // Closing leaves the fab visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.fab).getVisibility());
    }
}
