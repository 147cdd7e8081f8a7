/*
 * Exercises the sales funnel and the sales ranking screens under Robolectric against
 * SignedInSession's canned server. Helpers lay out screens and lists so their rows become readable
 * views. next() polls for the activity the last click started and launches it. pause() waits out
 * the screens' click throttle between two clicks. The funnel test follows the won and lost counts
 * into SaleProgressActivity and checks the stage and scope it posts. The ranking test fills the
 * ContactDoc singleton, opens the work page, and changes the ranking scope and the month through
 * DashboardSalesParamsActivity. ContactDoc is released in tearDown so the contact it adds does not
 * outlive the test.
 */
package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserObj;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.crm.view.CrmCustomEditText;
import com.pelvara.design.widget.wheel.AbstractWheel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

/**
 * The sales funnel's stage lists and the sales ranking's conditions. The won line of the funnel statistics
 * (gct://crm/statistics/opportunityfunnel) opens SaleProgressActivity with the opportunities of that stage from
 * opportunity/feed/scope/progress; a stage without any shows "暂无商机". The work page's sales ranking (gct://crm, section
 * 3) opens DashboardSalesParamsActivity: choosing "签约人" in its dicts ranks again by signer
 * (crm/contract/statistics/amount/paid/rating), and a month in the future is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class SalesFunnelJobTest {
    /**
     * Created per test and stopped in tearDown after the ContactDoc singleton is released.
     */
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
    }

    @After
    public void tearDown() {
        // Empties the ContactDoc singleton that the ranking test fills, so its contact is gone
        // before the next test.
        ContactDoc.release();
        session.stop();
    }

    /**
     * A 5000-pixel height, taller than a phone, lets a whole screen lay out at once, so parts
     * below the fold also produce text.
     */
    private static String laidOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 5000);
        return String.join("\n", SignedInSession.texts(view));
    }

    /** The texts of a screen with every list under it laid out on a phone-sized screen. */
    private static String withLists(Activity screen) {
        View root = screen.getWindow().getDecorView();
        java.util.List<String> out = new java.util.ArrayList<>();
        // The whole screen is laid out once first, and then every RecyclerView under it is laid
        // out again at phone size and its rows appended.
        out.add(laidOut(root));
        lists(root, out);
        return String.join("\n", out);
    }

    private static void lists(View view, java.util.List<String> out) {
        if (view instanceof RecyclerView) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 1920);
            out.addAll(SignedInSession.texts(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) lists(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Clicks go through one per 600 ms. */
    private static void pause() throws InterruptedException {
        // Advances both the main looper's clock and the wall clock by 700 ms, more than the 600 ms
        // gap, since the check could use either clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        Thread.sleep(700);
    }

    private static Activity next(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        // Checks the activity's own started intents first and only then the application's, because
        // with || the second is read only when the first gives nothing.
        assertTrue(SignedInSession.await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        return SignedInSession.launch(next[0]);
    }

    @Test
    public void funnelStageListsItsOpportunities() throws Exception {
        // Each stage's progress value is what its list posts as the stage: 5 for Won and 6 for
        // Lost, which has a count of 0.
        session.put("crm/opportunity/statics/funnel", "{\"items\":["
                + "{\"name\":\"Contact\",\"type\":\"DEFAULT\",\"count\":5,\"percentage\":20,\"stageAmount\":\"5000\",\"progress\":1},"
                + "{\"name\":\"Won\",\"type\":\"SUCCESS\",\"count\":2,\"progress\":5},{\"name\":\"Lost\",\"type\":\"FAIL\",\"count\":0,\"progress\":6}]}");
        session.put("opportunity/feed/scope/progress", "{\"items\":["
                + "{\"id\":11,\"name\":\"ERP rollout\",\"customerName\":\"Northwind Ltd\",\"stageId\":5,\"ownerInfo\":{\"id\":7,\"fullname\":\"Li Lei\"}},"
                + "{\"id\":12,\"name\":\"Fleet tracking\",\"customerName\":\"Contoso North\",\"stageId\":5,\"ownerInfo\":{\"id\":8,\"fullname\":\"Han Meimei\"}}]}");
        // The scope 7,8 in the link is expected to come back as the JSON array [7,8] in the stage
        // query.
        Activity funnel = SignedInSession.open("gct://crm/statistics/opportunityfunnel?scope=7,8");
        TextView won = funnel.findViewById(R.id.textview_funnel_wincount);
        // A non-empty won count shows the funnel statistics have loaded before the click.
        assertTrue(SignedInSession.await(() -> won.getText().length() > 0));
        won.performClick();
        Activity stage = next(funnel);
        assertEquals(SaleProgressActivity.class, stage.getClass());
        assertEquals("Won", stage.getTitle().toString());
        RecyclerView list = stage.findViewById(R.id.pull_refresh_list);
        String[] shown = new String[1];
        assertTrue(SignedInSession.await(() -> (shown[0] = laidOut(list)).contains("Fleet tracking")));
        assertTrue(shown[0], shown[0].contains("ERP rollout") && shown[0].contains("Contoso North") && shown[0].contains("Han Meimei"));
        assertEquals(View.GONE, stage.findViewById(R.id.empty_view).getVisibility());
        JsonObject sent = session.server.get("opportunity/feed/scope/progress").getAsJsonObject();
        // Won has progress 5, so the stage is posted as [5], with offset 0 and limit 20 for the
        // first page.
        assertEquals("[5]", sent.get("stage").toString());
        assertEquals("[7,8]", sent.get("scope").toString());
        assertEquals(0, sent.get("offset").getAsInt());
        assertEquals(20, sent.get("limit").getAsInt());

        // the lost stage has no opportunity: the list says so
        session.put("opportunity/feed/scope/progress", "{\"items\":[]}");
        // The won click has just passed the click throttle, so the next click would be dropped
        // without this wait.
        pause();
        funnel.findViewById(R.id.textview_funnel_lostcount).performClick();
        Activity lost = next(funnel);
        View empty = lost.findViewById(R.id.empty_view);
        // Waiting for stage [6] confirms the lost list's own request arrived, since the recorded
        // body still holds [5] from the won list until then.
        assertTrue(SignedInSession.await(() -> "[6]".equals(session.server.get("opportunity/feed/scope/progress").getAsJsonObject().get("stage").toString())));
        assertTrue(SignedInSession.await(() -> empty.getVisibility() == View.VISIBLE));
        assertEquals("暂无商机", ((TextView) empty.findViewById(R.id.tv_empty_title)).getText().toString());
    }

    /**
     * Depth-first search that returns the first ListView met, or null when the tree has none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void salesRankingConditionsRankBySignerAndRefuseTheFuture() throws Exception {
        UserObj user = new UserObj();
        // Id 7 matches Li Lei as principal of the first ranking row, and the contact is added
        // after a release so the singleton starts out empty.
        user.setId(7);
        user.setName("Li Lei");
        ContactDoc.release();
        ContactDoc.getInstance().addContact(user);
        // Layout item 3, not hidden, puts the sales ranking section on the work page.
        session.put("crm/preference/layout/feed", "{\"items\":[{\"id\":1,\"defaultCheck\":1,\"item\":["
                + "{\"id\":3,\"name\":\"销售榜\",\"hidden\":0}]}]}");
        String[] types = {"CUSTOMER", "CONTACT", "OUTDOOR", "DEAL", "CONTRACT", "OPPORTUNITY"};
        // Each of the six stats types is answered with a count of 3, so every request the work
        // page makes has a response.
        for (String type : types) session.put("crm/platform/stats/present/" + type, "3");
        session.put("crm/platform/stats/contract", "{\"targetAmount\":200000,\"totalAmount\":150000,\"paidAmount\":90000}");
        session.put("api/tourc/spectrum_insight", "{\"insight\":[\"Two deals wait for a visit\"],\"goal_status\":\"SAFE\"}");
        session.put("crm/contract/statistics/amount/paid/rating", "{\"items\":["
                + "{\"index\":1,\"rating\":{\"rating\":1,\"amount\":\"90000\",\"principalId\":7,\"principalIdInfo\":{\"id\":7,\"fullname\":\"Li Lei\"}}},"
                + "{\"index\":2,\"rating\":{\"rating\":2,\"amount\":\"50000\",\"principalId\":8,\"principalIdInfo\":{\"id\":8,\"fullname\":\"Han Meimei\"}}}]}");
        Activity crm = SignedInSession.open("gct://crm");
        String[] shown = new String[1];
        assertTrue(SignedInSession.await(() -> (shown[0] = withLists(crm)).contains("Han Meimei")));
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives the month number the label shows; the
        // label is expected to name the current year and month.
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        assertTrue(shown[0], shown[0].contains("按负责人、" + year + "年" + month + "月") && shown[0].contains("Li Lei"));
        // The first ranking request is posted with scope type CUSTOMER_OWNER, before any scope has
        // been chosen.
        assertEquals("CUSTOMER_OWNER", session.server.get("crm/contract/statistics/amount/paid/rating").getAsJsonObject().get("scopeType").getAsString());

        crm.findViewById(R.id.layout_select_dashoboardsales_time).performClick();
        Activity params = next(crm);
        assertEquals(DashboardSalesParamsActivity.class, params.getClass());
        CrmCustomEditText scope = params.findViewById(R.id.layout_scope);
        CrmCustomEditText time = params.findViewById(R.id.layout_time);
        assertEquals("按负责人排序", scope.getText().toString());
        assertEquals(year + "年" + month + "月", time.getText().toString());

        scope.performClick();
        Activity dicts = next(params);
        assertEquals(CrmDictsActivity.class, dicts.getClass());
        ListView choices = findList(dicts.getWindow().getDecorView());
        // The dicts screen is laid out so the ListView creates its child at position 0, which
        // performItemClick needs.
        laidOut(dicts.getWindow().getDecorView());
        assertEquals("签约人", ((com.pelvara.app.oa.crm.model.DictItem) choices.getAdapter().getItem(0)).getName());
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        assertTrue(dicts.isFinishing());
        assertEquals("按签约人排序", scope.getText().toString());
        // The new scope is posted again, so the wait lasts until the recorded scopeType changes to
        // CONTRACT_SIGNED.
        assertTrue(SignedInSession.await(() -> "CONTRACT_SIGNED".equals(
                session.server.get("crm/contract/statistics/amount/paid/rating").getAsJsonObject().get("scopeType").getAsString())));

        // a month of next year is refused and the month stays
        pause();
        time.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        AbstractWheel years = picker.findViewById(R.id.year_wheel);
        // Moving the year wheel one item ahead picks next year, which is in the future for any
        // month.
        years.setCurrentItem(years.getCurrentItem() + 1);
        picker.findViewById(R.id.positive_btn).performClick();
        assertEquals("不能选择未来时间", ShadowToast.getTextOfLatestToast());
        // After the refusal, the time field still shows the current year and month.
        assertEquals(year + "年" + month + "月", time.getText().toString());
    }
}
