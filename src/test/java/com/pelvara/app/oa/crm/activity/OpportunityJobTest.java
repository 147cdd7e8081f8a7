/*
 * Drives the CRM opportunity screens end to end under Robolectric against the canned server of a
 * SignedInSession, which each test fills with session.put before opening a screen and reads back
 * through session.server to check what the app posted. The list test opens the deep link and
 * checks both the rows and the page query. The detail tests launch OpportunityDetailActivity for
 * an id, wait for its portal to render, then go on to the stage dialog or the field form and check
 * the update requests sent. The last test serves a portal with no operations and expects the
 * detail to close.
 */
package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * CRM opportunities: gct://crm/opportunity loads its rule (opportunity/rule/feed), then posts the page query to
 * opportunity/feed/my and lists its opportunities with customer and owner (the customer's owner first). The detail shows the opportunity of opportunity/{id}/portal at its stage, with the two
 * follow records of followup/feed/opportunity/{id}; one without OPPORTUNITY_ACCESS is refused and closed.
 */
@RunWith(RobolectricTestRunner.class)
public class OpportunityJobTest {
    /**
     * Stage list shared by the portals below: Contact and Proposal are open stages with orders 1
     * and 2, while Won and Lost both sit at order 3 with types 2 and 1.
     */
    private static final String STAGES = "\"progressStage\":{\"id\":1,\"progressStageItem\":["
            + "{\"id\":11,\"stageName\":\"Contact\",\"order\":1,\"type\":0},{\"id\":12,\"stageName\":\"Proposal\",\"order\":2,\"type\":0},"
            + "{\"id\":13,\"stageName\":\"Won\",\"order\":3,\"type\":2},{\"id\":14,\"stageName\":\"Lost\",\"order\":3,\"type\":1}]}";
    /**
     * A fresh session per test, created in setUp and stopped in tearDown, so no served response or
     * recorded request carries over between tests.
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

    @Test
    public void listLoadsItsRuleThenShowsTheOpportunities() throws Exception {
        // Served first because the list loads its rule before it posts the page query.
        session.put("opportunity/rule/feed", "{\"fieldItems\":[{\"field\":\"level\",\"hidden\":0,"
                + "\"options\":[{\"id\":1,\"name\":\"A\"},{\"id\":2,\"name\":\"B\"}]}],\"customFieldItems\":[]}");
        // The first opportunity carries both an owner and a customer owner, and the second carries
        // only an owner, so the two rows show which name the list picks.
        session.put("opportunity/feed/my", "{\"items\":[{\"id\":5,\"name\":\"Server upgrade\",\"customerName\":\"Northwind Ltd\","
                + "\"ownerInfo\":{\"id\":7,\"fullname\":\"Li Lei\"},\"customerOwnerIdInfo\":{\"id\":8,\"fullname\":\"Han Meimei\"}},"
                + "{\"id\":6,\"name\":\"Office laptops\",\"customerName\":\"Contoso\",\"ownerInfo\":{\"id\":9,\"fullname\":\"Wang Fang\"}}]}");
        Activity list = SignedInSession.open("gct://crm/opportunity");
        assertEquals(OpportunityListActivity.class, list.getClass());
        // The last text read is kept in a one-element array because a lambda cannot assign a
        // local; it becomes the failure message if the wait runs out.
        String[] text = new String[1];
        boolean awaited1 = SignedInSession.await(() -> (text[0] = shown(list)).contains("Office laptops"));
        assertTrue(text[0], awaited1);
        assertTrue(text[0], text[0].contains("Server upgrade") && text[0].contains("Northwind Ltd") && text[0].contains("Contoso"));
        // Server upgrade shows Han Meimei (its customer owner) and not Li Lei (its owner), while
        // Office laptops has no customer owner and falls back to Wang Fang.
        assertTrue(text[0], text[0].contains("Han Meimei") && !text[0].contains("Li Lei") && text[0].contains("Wang Fang")); // the customer's owner first
        JsonObject sent = session.server.get("opportunity/feed/my").getAsJsonObject();
        // Offset 0 and limit 20 mean the first page of twenty.
        assertEquals(0, sent.get("offset").getAsInt());
        assertEquals(20, sent.get("limit").getAsInt());
        assertTrue(sent.has("orderField"));
    }

    private static String shown(Activity activity) {
        return String.join("\n", listed(activity.getWindow().getDecorView()));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void detailShowsTheStageAndTheFollowRecords() throws Exception {
        // stageId 12 is Proposal in STAGES, and the operations allow viewing, commenting and
        // editing.
        String portal = "{\"item\":{\"id\":5,\"name\":\"Server upgrade\",\"customerId\":3,\"customerName\":\"Northwind Ltd\",\"stageId\":12},"
                + STAGES + ",\"operations\":[\"OPPORTUNITY_ACCESS\",\"COMMENT_CREATE\",\"OPPORTUNITY_EDIT\"]}";
        session.put("opportunity/5/portal", portal);
        // The same body is served under view as well as portal, so the detail renders whichever of
        // the two it asks for.
        session.put("opportunity/5/view", portal);
        session.put("followup/feed/opportunity/5", "{\"operations\":[\"COMMENT_ACCESS\"],\"items\":["
                + "{\"id\":41,\"content\":\"Sent the proposal\",\"createdByIdInfo\":{\"id\":\"7\",\"fullname\":\"Li Lei\"}},"
                + "{\"id\":42,\"content\":\"Met the CTO\",\"createdByIdInfo\":{\"id\":\"8\",\"fullname\":\"Han Meimei\"}}]}");
        // as the opportunity list and the CRM links open it
        Activity detail = SignedInSession.launch(OpportunityDetailActivity.class,
                OpportunityDetailActivity.getIntent(RuntimeEnvironment.getApplication(), 5L));
        // The failure message joins the screen text, whether the detail is finishing, and the
        // latest toast, so a refused or failed load can be told apart from a slow one.
        assertTrue(SignedInSession.text(detail) + detail.isFinishing() + ShadowToast.getTextOfLatestToast(),
                SignedInSession.await(() -> SignedInSession.text(detail).contains("Server upgrade")));
        assertEquals("Northwind Ltd", ((TextView) detail.findViewById(R.id.tv_customer_name)).getText().toString());
        // The stage label carries the order of stage 12, which is 2.
        assertEquals("阶段2", ((TextView) detail.findViewById(R.id.opportunity_progress)).getText().toString());
        assertEquals("Proposal", ((TextView) detail.findViewById(R.id.opportunity_progress_info)).getText().toString());
        boolean listed = SignedInSession.await(() -> shown(detail).contains("Met the CTO"));
        assertTrue(shown(detail), listed);
        assertTrue(shown(detail), shown(detail).contains("Sent the proposal"));

        // the stage: Contact is picked by a finger on its row of the stage dialog, confirmed and sent
        SignedInSession.tap(detail.findViewById(R.id.layout_progress));
        // Tapping the progress layout only records the started intent, so the stage screen has to
        // be launched from it by hand.
        Activity stages = SignedInSession.launch(shadowOf(detail).getNextStartedActivity());
        SignedInSession.tap(stages.findViewById(R.id.cv_change));
        View row = SignedInSession.withText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Contact");
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) row = (View) row.getParent();
        SignedInSession.tapRow(row);
        assertTrue(((android.widget.CheckBox) row.findViewById(R.id.cb_progress)).isChecked());
        SignedInSession.tap(((com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE));
        assertTrue(SignedInSession.await(() -> session.server.get("crm/opportunity/5/progress/update") != null));
        // Contact's id in STAGES is 11, so the picked stage is posted as stageId 11.
        assertEquals(11, session.server.get("crm/opportunity/5/progress/update").getAsJsonObject().get("stageId").getAsInt());
    }

    /**
     * The detail's menu opens the fields: an opportunity of ten digits, shown with grouping commas, still takes an edit and
     * sends it, and a custom field saved empty does not hide the ones after it (the later value is sent again).
     */
    @Test
    public void aTenDigitOpportunityTakesAnEditAndKeepsItsCustomValues() throws Exception {
        // customField is a JSON string nested inside the JSON, holding an empty value for field 1
        // and XL for field 2, and expectedAmount has ten digits.
        String portal = "{\"item\":{\"id\":5,\"name\":\"Server upgrade\",\"customerId\":3,\"customerName\":\"Northwind Ltd\",\"stageId\":12,"
                + "\"customFieldList\":[{\"id\":1,\"type\":1,\"name\":\"Color\"},{\"id\":2,\"type\":1,\"name\":\"Size\"}],"
                + "\"customField\":\"{\\\"customValueItemList\\\":[{\\\"id\\\":1,\\\"value\\\":\\\"\\\"},{\\\"id\\\":2,\\\"value\\\":\\\"XL\\\"}]}\","
                + "\"expectedAmount\":1234567890}," + STAGES + ",\"fieldRule\":{\"items\":[]},\"operations\":[\"OPPORTUNITY_ACCESS\",\"OPPORTUNITY_EDIT\"]}";
        session.put("opportunity/5/portal", portal);
        session.put("opportunity/5/view", portal);
        // An empty follow feed keeps this test to the fields form.
        session.put("followup/feed/opportunity/5", "{\"operations\":[]}");
        Activity detail = SignedInSession.launch(OpportunityDetailActivity.class,
                OpportunityDetailActivity.getIntent(RuntimeEnvironment.getApplication(), 5L));
        assertTrue(SignedInSession.await(() -> SignedInSession.text(detail).contains("Server upgrade")));
        shadowOf(detail).clickMenuItem(R.id.iv_right);
        Activity form = SignedInSession.launch(shadowOf(detail).getNextStartedActivity());
        // 1234567890 is expected with grouping commas and two decimals, giving 1,234,567,890.00.
        assertTrue(SignedInSession.await(() -> SignedInSession.text(form).contains("1,234,567,890.00")));

        Thread.sleep(700); // past the fast-tap guard
        form.findViewById(R.id.et_name).performClick();
        android.content.Intent[] edit = new android.content.Intent[1];
        // The click on the name field starts its editor asynchronously, so the started intent is
        // polled rather than read once.
        assertTrue(SignedInSession.await(() -> (edit[0] = shadowOf(form).getNextStartedActivity()) != null));
        Activity editor = SignedInSession.launch(edit[0]);
        ((android.widget.EditText) editor.findViewById(R.id.et_content)).setText("Server upgrade II");
        shadowOf(editor).clickMenuItem(R.id.tv_right);
        // The latest toast is the failure message, to show why no update was posted.
        assertTrue(ShadowToast.getTextOfLatestToast(), SignedInSession.await(() -> session.server.get("opportunity/5/update") != null));
        assertEquals("Server upgrade II", session.server.get("opportunity/5/update").getAsJsonObject().get("name").getAsString());
        String custom = session.server.get("opportunity/5/update").getAsJsonObject().get("customValueList").toString();
        // Field 2 sits after the empty field 1, and its XL value still has to be in the posted
        // customValueList.
        assertTrue(custom, custom.contains("\"value\":\"XL\""));
    }

    @Test
    public void opportunityWithoutAccessIsRefused() throws Exception {
        // An empty operations list means the portal grants no OPPORTUNITY_ACCESS.
        String hidden = "{\"item\":{\"id\":6,\"name\":\"Hidden\"},\"operations\":[]}";
        session.put("opportunity/6/portal", hidden);
        session.put("opportunity/6/view", hidden);
        session.put("followup/feed/opportunity/6", "{\"operations\":[]}");
        Activity detail = SignedInSession.launch(OpportunityDetailActivity.class,
                OpportunityDetailActivity.getIntent(RuntimeEnvironment.getApplication(), 6L));
        // Waits for the detail to finish itself rather than checking once, since the refusal comes
        // after the portal loads.
        assertTrue(SignedInSession.await(detail::isFinishing));
        assertEquals(detail.getString(R.string.crm_no_permission_view_opportunity), ShadowToast.getTextOfLatestToast());
    }

    /** The texts of every list under the view, each list laid out on a phone-sized screen. */
    private static List<String> listed(View view) {
        // Collects depth first: for each RecyclerView it adds a rows line and the row texts, and
        // for any other ViewGroup it recurses into the children.
        List<String> out = new java.util.ArrayList<>();
        if (view instanceof android.support.v7.widget.RecyclerView) {
            android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) view;
            // Measuring and laying out at exactly 1080 by 1920 makes the RecyclerView bind its
            // rows into child views; without this layout its texts would not be there to read.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            // The adapter's item count, or -1 when no adapter is set, goes in ahead of the texts
            // so a failure message shows how many rows the list holds.
            out.add("rows:" + (list.getAdapter() == null ? -1 : list.getAdapter().getItemCount()));
            out.addAll(SignedInSession.texts(list));
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) out.addAll(listed(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
