/*
 * Exercises the apps tab screen against stubbed "workbench" and banner responses. It checks the
 * grid of workbench apps grouped by the server's groups, the banner carousel with its indicator
 * dots, and the banner area hidden when the list is empty. Two tests follow a workbench change
 * across screens: an app added in OfficeAppActivity or removed by a long press is kept locally and
 * then posted to "workbench/update" when the apps screen stops. Lifecycle steps are driven by hand
 * through ActivityController, so the pause and stop that trigger saving and syncing happen in a
 * known order.
 */
package com.pelvara.app.oa.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.work.activity.OfficeAppActivity;
import com.pelvara.app.oa.work.utils.WorkPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The app list (OAActivity's apps tab): the server's workbench apps in their groups, and its banners in the carousel. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationJobTest {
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
    public void showsWorkbenchAppsAndBanners() throws Exception {
        // Approval and Schedule share group "3" while Travel carries no group, and FutureApp's
        // minSupportVersion of 11 is the case the grid is expected to leave out.
        session.put("workbench", "{\"mainConsoleComponentList\":["
                + "{\"code\":6,\"title\":\"Approval\",\"groupId\":\"3\",\"groupName\":\"Office\"},"
                + "{\"code\":5,\"title\":\"Schedule\",\"groupId\":\"3\",\"groupName\":\"Office\"},"
                + "{\"code\":40,\"title\":\"Travel\",\"url\":\"http://x/\"},"
                + "{\"code\":41,\"title\":\"FutureApp\",\"minSupportVersion\":11}],"
                + "\"moreConsoleComponentList\":[],\"hiddenConsoleComponentList\":[]}");
        // One banner links out with hrefStatus 1 and the other has hrefStatus 0; both count, so
        // the indicator container should end with two dots.
        session.put("project/main/v2/my/banners", "[{\"imgUrl\":\"http://img/1.png\",\"hrefStatus\":1,\"href\":\"http://a/\"},"
                + "{\"imgUrl\":\"http://img/2.png\",\"hrefStatus\":0}]");
        ApplicationActivity screen = SignedInSession.launch(ApplicationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ApplicationActivity.class));
        View grid = screen.findViewById(R.id.office_app_grid);
        // The workbench arrives asynchronously, so the grid's texts are polled until an app shows
        // before they are read all at once.
        assertTrue(SignedInSession.await(() -> SignedInSession.texts(grid).contains("Travel")));
        String shown = SignedInSession.texts(grid).toString();
        // Grouped by the server's groups, the default group "0" ("基础应用") last; an app needing a newer grid is left out.
        assertTrue(shown, shown.contains("Office") && shown.contains("Approval") && shown.contains("Schedule"));
        assertTrue(shown, shown.indexOf("Schedule") < shown.indexOf("基础应用"));
        assertFalse(shown, shown.contains("FutureApp"));

        LinearLayout banners = screen.findViewById(R.id.llBannerLayout);
        // The indicator container exists only once banners have been bound, so the condition
        // checks for it before counting its children.
        assertTrue(SignedInSession.await(() -> banners.findViewById(R.id.llIndextContainer) != null
                && ((LinearLayout) banners.findViewById(R.id.llIndextContainer)).getChildCount() == 2));
        assertEquals(View.VISIBLE, banners.getVisibility());
        assertEquals(40, ((ViewPager) banners.findViewById(R.id.autoScrollViewPager)).getCurrentItem());
    }

    /** "More apps" opens OfficeAppActivity with the workbench's more list; adding one moves it to the main list,
     *  saved on pause and sent to workbench/update when the app list stops. */
    @Test
    public void moreAppsAddedToWorkbenchAreSynced() throws Exception {
        // Schedule carries its own brief while Mail has none, so the more list must show the brief
        // for one and the R.string.email_desc text for the other.
        session.put("workbench", "{\"mainConsoleComponentList\":[{\"code\":6,\"title\":\"Approval\"}],"
                + "\"moreConsoleComponentList\":[{\"code\":5,\"title\":\"Schedule\",\"brief\":\"Plan days\"},"
                + "{\"code\":9,\"title\":\"Mail\"}],\"hiddenConsoleComponentList\":[]}");
        ActivityController<ApplicationActivity> apps = Robolectric.buildActivity(ApplicationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ApplicationActivity.class)).setup();
        assertTrue(SignedInSession.await(() -> SignedInSession.texts(apps.get().findViewById(R.id.office_app_grid)).contains("Approval")));
        apps.get().findViewById(R.id.layout_more_app).performClick();
        // The click only records the intent in the shadow; the test pauses and stops the apps
        // screen and then starts OfficeAppActivity from that intent itself, as a real hand-off
        // would.
        Intent next = shadowOf(apps.get()).getNextStartedActivity();
        assertEquals(OfficeAppActivity.class.getName(), next.getComponent().getClassName());
        apps.pause().stop();

        ActivityController<OfficeAppActivity> more = Robolectric.buildActivity(OfficeAppActivity.class, next).setup();
        RecyclerView list = more.get().findViewById(R.id.recycler_view);
        // Measuring and laying the RecyclerView out by hand makes it bind its rows, so their texts
        // and view holders exist to be read and clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        List<String> shown = SignedInSession.texts(list);
        // A missing brief falls back to the built-in description of the app's code.
        assertTrue(shown.toString(), shown.contains("Schedule") && shown.contains("Plan days") && shown.contains("Mail")
                && shown.contains(more.get().getString(R.string.email_desc)));
        // Position 0 is Schedule, the first entry of the more list; adding it should place it
        // after Approval, which the later "[6,5]" check expects.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.add).performClick();
        assertEquals(more.get().getString(R.string.in_workbench_text), ShadowToast.getTextOfLatestToast());
        // Pausing OfficeAppActivity is the step that saves the new order and sets the preference
        // flag asking for a sync.
        more.pause();
        assertTrue(WorkPreferences.isSynchronizeAppSequence());

        // Restart and resume bring the apps screen back, and the stop that follows is when the
        // flagged order is posted.
        apps.restart().resume().pause().stop();   // back on the app list, then leaving it
        assertTrue(SignedInSession.await(() -> session.server.get("workbench/update") != null));
        String sent = session.server.get("workbench/update").toString();
        // Main codes 6 then 5, with only 9 left in the more list, show that the add moved Schedule
        // without dropping or reordering the others.
        assertTrue(sent, sent.contains("\"mainComponentIdList\":[6,5]") && sent.contains("\"moreComponentIdList\":[9]"));
    }

    /** A long press selects an app; its delete takes it off the workbench, and the apps this version can't show
     *  are sent with the rest. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void removedAppIsSyncedWithTheHeldBackOnes() throws Exception {
        // FutureApp asks for minSupportVersion 99, so it is kept out of the grid while still
        // belonging to the workbench.
        session.put("workbench", "{\"mainConsoleComponentList\":[{\"code\":6,\"title\":\"Approval\"},{\"code\":5,\"title\":\"Schedule\"},"
                + "{\"code\":48,\"title\":\"FutureApp\",\"minSupportVersion\":99}],\"moreConsoleComponentList\":[],\"hiddenConsoleComponentList\":[]}");
        ActivityController<ApplicationActivity> apps = Robolectric.buildActivity(ApplicationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ApplicationActivity.class)).setup();
        View grid = apps.get().findViewById(R.id.office_app_grid);
        assertTrue(SignedInSession.await(() -> SignedInSession.texts(grid).contains("Schedule")));
        // The parent of the matching text view is the app cell, and its on-screen centre is where
        // the synthetic touches are aimed.
        View cell = (View) SignedInSession.withText(grid, "Schedule").getParent();
        int[] at = new int[2];
        cell.getLocationInWindow(at);
        float x = at[0] + cell.getWidth() / 2f;
        float y = at[1] + cell.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        // A down event, a second of main-looper time and an up event at the same point let the
        // long-press timeout fire, which selects the cell and shows its option icon.
        cell.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // a long press
        cell.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 1000, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // option_icon on the selected cell acts as its delete control, confirmed by the
        // out-of-workbench toast.
        SignedInSession.tap(cell.findViewById(R.id.option_icon));
        assertEquals(apps.get().getString(R.string.out_workbench_text), ShadowToast.getTextOfLatestToast());
        apps.pause().stop();
        assertTrue(SignedInSession.await(() -> session.server.get("workbench/update") != null));
        String sent = session.server.get("workbench/update").toString();
        // The list sent as 6 and 48 shows Schedule removed while the held-back FutureApp is posted
        // along with the shown apps.
        assertTrue(sent, sent.contains("\"mainComponentIdList\":[6,48]"));
    }

    @Test
    public void noBannersHidesTheBannerArea() throws Exception {
        session.put("project/main/v2/my/banners", "[]");
        ApplicationActivity screen = SignedInSession.launch(ApplicationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ApplicationActivity.class));
        // An empty banner array hides the whole banner layout; it is polled because the banner
        // request completes asynchronously.
        assertTrue(SignedInSession.await(() -> screen.findViewById(R.id.llBannerLayout).getVisibility() == View.GONE));
    }
}
