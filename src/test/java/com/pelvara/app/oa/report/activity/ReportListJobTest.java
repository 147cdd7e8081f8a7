/*
 * Robolectric tests drive the report list screen and its template picker against a stubbed REST
 * server, which each test fills with canned JSON before launching a screen. setUp builds a fresh
 * signed-in session for every test and tearDown stops its server, so stubs never carry over from
 * one test to the next. Loads are asynchronous, so the tests poll with SignedInSession.await. They
 * then force a measure and layout before reading on-screen texts.
 */
package com.pelvara.app.oa.report.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.pelvara.app.oa.R;

import com.pelvara.app.oa.SignedInSession;
import com.pelvara.stubs.RestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * gct://report/list: ReportListActivity's first category lists the reports the server keeps at "reports".
 * Template list (the list's search, its template factor): usable templates of reports/templates under the default
 * header, stopped ones under their own; the deleted ones (reports/templates/deleted) only once the header's box is
 * ticked; a tap hands the template back.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportListJobTest {
    /**
     * The server of the current test: setUp creates it signed in, tearDown stops it, and the
     * screens launched in between read the answers put on it.
     */
    private RestServer server;

    @Before
    public void setUp() throws Exception {
        server = new SignedInSession().server;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsReports() throws Exception {
        // Stubbed before launch, so the fragment's first fetch already gets these two reports.
        SignedInSession.put(server, "/reports", "{\"items\":["
                + "{\"id\":11,\"title\":\"周报第50周\",\"type\":2,\"createdAt\":1700000000000,\"content\":\"完成接口联调\"},"
                + "{\"id\":12,\"title\":\"日报12月16日\",\"type\":1,\"createdAt\":1700000500000,\"content\":\"修复登录问题\"}],\"total\":2}");
        ReportListActivity activity = SignedInSession.launch(ReportListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReportListActivity.class));
        // The manager's first fragment is the first category's list; its items field is read
        // directly rather than through its views.
        ReportListFragment first = (ReportListFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // The fetch answers asynchronously, so await keeps checking until both items are in; if it
        // gives up, assertTrue fails the test.
        assertTrue(SignedInSession.await(() -> first.items.size() == 2));
        // Items keep the server's order: id 11 first, id 12 second.
        assertEquals("周报第50周", first.items.get(0).title);
        assertEquals("修复登录问题", first.items.get(1).content);
    }

    @Test
    public void theShownTabStaysShownWhenTheScreenIsRecreated() throws Exception {
        SignedInSession.put(server, "/reports", "{\"items\":[],\"total\":0}");
        ActivityController<ReportListActivity> controller = Robolectric.buildActivity(ReportListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReportListActivity.class)).setup();
        // Runs the work posted during setup before recreating, so the screen is fully shown when
        // its state is saved.
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate(); // e.g. a rotation: the tab's fragment comes back from the saved state
        shadowOf(Looper.getMainLooper()).idle();
        // Looks up tag "0" on the recreated activity's manager, which holds the fragments restored
        // from the saved state.
        Fragment first = controller.get().getSupportFragmentManager().findFragmentByTag("0");
        assertFalse(first.isHidden());
    }

    @Test
    public void searchOffersTheTemplateListByState() throws Exception {
        SignedInSession.put(server, "/reports", "{\"items\":[],\"total\":0}");
        // t3 is the only template with usable false, so it is the one expected under the stopped
        // header.
        SignedInSession.put(server, "reports/templates", "[{\"id\":\"t1\",\"name\":\"Daily log\",\"usable\":true},"
                + "{\"id\":\"t2\",\"name\":\"Weekly plan\",\"usable\":true},{\"id\":\"t3\",\"name\":\"Old form\",\"usable\":false}]");
        SignedInSession.put(server, "reports/templates/deleted", "[{\"id\":\"t4\",\"name\":\"Gone form\"}]");
        ReportListActivity reports = SignedInSession.launch(ReportListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReportListActivity.class));
        // Follows each started intent in turn: search menu item, then the search screen, then its
        // template factor, then the template list, each built by SignedInSession.launch.
        shadowOf(reports).clickMenuItem(R.id.menu_item_report_search);
        Activity search = SignedInSession.launch(shadowOf(reports).getNextStartedActivity());
        search.findViewById(R.id.factor_template).performClick();
        final ReportTemplateList templates = (ReportTemplateList) SignedInSession.launch(shadowOf(search).getNextStartedActivity());
        final RecyclerView list = (RecyclerView) templates.findViewById(R.id.recycler_view);
        // Waiting on the stopped template means the template fetch has answered before the single
        // snapshot below is taken.
        assertTrue(SignedInSession.await(() -> shown(list).contains("Old form")));
        List<String> shown = shown(list);
        // shown.toString() is the failure message, so a failed check prints every text the list
        // shows.
        assertTrue(shown.toString(), shown.contains(templates.getString(R.string.report_template))
                && shown.contains("Daily log") && shown.contains("Weekly plan")
                && shown.contains(templates.getString(R.string.already_stopped)));
        // deleted templates only when asked for by the default header's box
        assertFalse(shown.toString(), shown.contains("Gone form"));
        ((CheckBox) list.getChildAt(0).findViewById(R.id.checkbox)).setChecked(true);
        // Child 0 is the default header row; ticking its box triggers the deleted-templates fetch,
        // and await waits for its row to appear.
        assertTrue(SignedInSession.await(() -> shown(list).contains("Gone form")));

        // Finds the row by its text, because the headers above shift row positions.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (SignedInSession.texts(list.getChildAt(i)).contains("Weekly plan")) list.getChildAt(i).performClick();
        }
        // The tap alone ends the picker: it is finishing with RESULT_OK and carries t2, the
        // stubbed id of "Weekly plan", under SELECTED_ID.
        assertTrue(templates.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(templates).getResultCode());
        assertEquals("t2", shadowOf(templates).getResultIntent().getStringExtra(ReportTemplateList.SELECTED_ID));
    }

    /**
     * Measures and lays out the list at 1080×3000 px before reading texts, because a RecyclerView
     * in a test has no children until laid out; the tall height lets every row of these short
     * lists be bound at once.
     */
    private static List<String> shown(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        return SignedInSession.texts(list);
    }
}
