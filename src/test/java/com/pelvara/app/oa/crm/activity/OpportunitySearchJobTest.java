/*
 * Covers opportunity search and the sales progress screen under Robolectric, with canned responses
 * served through SignedInSession. The search test first leaves the box empty and checks that no
 * query was posted. It then serves two results, types a keyword, and checks the adapter inside the
 * header and footer wrapper, the empty view, and the posted body. The progress test opens the
 * detail for opportunity 5, follows the intent it starts to OpportunityProgressActivity, and reads
 * the stages list after a forced layout.
 */
package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Opportunity search, as the opportunity list opens it for the user's own opportunities (type 0): an empty box sends
 * nothing and shows the hint; a keyword is posted to opportunity/feed/my and the opportunities served are handed to the list.
 * The sales progress, opened from an opportunity's detail, lists its stages with the saved one in progress and the
 * earlier ones done; without OPPORTUNITY_EDIT the change button is hidden.
 */
@RunWith(RobolectricTestRunner.class)
public class OpportunitySearchJobTest {
    /**
     * Same four stages as the detail tests: Contact (11) and Proposal (12) come first, then Won
     * and Lost at order 3.
     */
    private static final String STAGES = "\"progressStage\":{\"id\":1,\"progressStageItem\":["
            + "{\"id\":11,\"stageName\":\"Contact\",\"order\":1,\"type\":0},{\"id\":12,\"stageName\":\"Proposal\",\"order\":2,\"type\":0},"
            + "{\"id\":13,\"stageName\":\"Won\",\"order\":3,\"type\":2},{\"id\":14,\"stageName\":\"Lost\",\"order\":3,\"type\":1}]}";
    /**
     * Created per test and stopped afterwards, so the served responses and the recorded requests
     * belong to one test only.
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
    public void searchPostsTheKeywordAndListsTheOpportunitiesFound() throws Exception {
        Activity search = SignedInSession.launch(OpportunitySearchActivity.class,
                OpportunitySearchActivity.getIntent(RuntimeEnvironment.getApplication(), 0));
        EditText input = search.findViewById(R.id.et_search);
        // Setting the empty text still fires the box's text change, so the case of a search with
        // nothing typed is exercised.
        input.setText("");
        // The condition never holds, so this only lets await run its whole course, giving the app
        // time to post anything before the null check.
        SignedInSession.await(() -> false);
        assertNull(session.server.get("opportunity/feed/my")); // empty box: nothing sent
        assertEquals(View.VISIBLE, search.findViewById(R.id.view_hint).getVisibility());
        // Served only after the empty-box check, so the null read at that check means that no
        // request was made.
        session.put("opportunity/feed/my", "{\"items\":[{\"id\":5,\"name\":\"Server upgrade\",\"customerName\":\"Northwind Ltd\","
                + "\"ownerInfo\":{\"id\":7,\"fullname\":\"Li Lei\"}},"
                + "{\"id\":6,\"name\":\"Server racks\",\"customerName\":\"Contoso\",\"ownerInfo\":{\"id\":9,\"fullname\":\"Wang Fang\"}}]}");
        input.setText("Server");
        RecyclerView list = search.findViewById(R.id.pull_refresh_list);
        // both found are handed to the list (it is redrawn only on its next layout: CustomSwipeRefreshView.setState
        // does not notify the adapter, see the report)
        RecyclerView.Adapter rows = ((HeaderAndFooterRecyclerViewAdapter) list.getAdapter()).getInnerAdapter();
        assertTrue(SignedInSession.await(() -> rows.getItemCount() == 2));
        assertEquals(View.GONE, search.findViewById(R.id.empty_view).getVisibility());
        JsonObject sent = session.server.get("opportunity/feed/my").getAsJsonObject();
        // The keyword goes in the item field of the posted body, with offset 0 for the first page.
        assertEquals("Server", sent.get("item").getAsString());
        assertEquals(0, sent.get("offset").getAsInt());
    }

    @Test
    public void progressListsTheStagesOfTheOpportunity() throws Exception {
        // Only OPPORTUNITY_ACCESS is granted, so the progress screen has no right to change the
        // stage.
        String portal = "{\"item\":{\"id\":5,\"name\":\"Server upgrade\",\"customerId\":3,\"customerName\":\"Northwind Ltd\",\"stageId\":12},"
                + STAGES + ",\"operations\":[\"OPPORTUNITY_ACCESS\"]}";
        session.put("opportunity/5/portal", portal);
        session.put("opportunity/5/view", portal);
        session.put("followup/feed/opportunity/5", "{\"operations\":[],\"items\":[]}");
        Activity detail = SignedInSession.launch(OpportunityDetailActivity.class,
                OpportunityDetailActivity.getIntent(RuntimeEnvironment.getApplication(), 5L));
        assertTrue(SignedInSession.await(() -> SignedInSession.text(detail).contains("Server upgrade")));
        // performClick starts the progress screen through the detail, and the started intent is
        // checked by its class name before it is launched.
        detail.findViewById(R.id.layout_progress).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(OpportunityProgressActivity.class.getName(), next.getComponent().getClassName());
        Activity progress = SignedInSession.launch(next);
        // The first RecyclerView found depth first under the decor view is taken to be the stages
        // list.
        RecyclerView stages = (RecyclerView) findList(progress.getWindow().getDecorView());
        String[] shown = new String[1];
        // Each attempt lays the list out again, because its rows only appear once layout has bound
        // them.
        boolean awaited = SignedInSession.await(() -> (shown[0] = laidOut(stages)).contains("Proposal"));
        assertTrue(shown[0], awaited);
        // With Proposal saved, Contact (order 1) comes before it and is expected to show as done,
        // while Proposal itself shows as in progress.
        assertTrue(shown[0], shown[0].contains("Contact") && shown[0].contains("进行中...") && shown[0].contains("已完成"));
        assertEquals(View.GONE, progress.findViewById(R.id.cv_change).getVisibility()); // no OPPORTUNITY_EDIT
    }

    /**
     * Depth-first search that returns the first RecyclerView met, or null when the tree has none.
     */
    private static View findList(View view) {
        if (view instanceof RecyclerView) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * An exact 1080 by 1920 measure and layout binds the visible rows, so their texts can be read.
     */
    private static String laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return String.join("\n", SignedInSession.texts(list));
    }
}
