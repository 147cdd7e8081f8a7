package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.crm.adapter.CrmCcRankAdapter;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/**
 * gct://crm/rank with a quarter, a time and two people in scope: the first page of the customer ranking is posted to
 * crm/customer/statistics/rating as {scope, year, type, dateIndex (the quarter), offset 0, limit 20, DESC}; the two
 * ranked people served there are handed to the list, and an item without its rating object is dropped, as the controller does.
 * Its share button opens the share card, which ranks the top five (limit 5) of the same period and scope; the card's
 * description is edited in CrmUpdateActivity, which cuts the text at 20 characters and hands it back.
 */
@RunWith(RobolectricTestRunner.class)
public class CrmRankJobTest {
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
    public void rankShowsThePeopleRankedForThePeriodAndScopeOfTheLink() throws Exception {
        session.put("crm/customer/statistics/rating", "{\"items\":["
                + "{\"index\":1,\"rating\":{\"count\":12,\"principalId\":7,\"principalIdInfo\":{\"id\":\"7\",\"fullname\":\"Li Lei\"}}},"
                + "{\"index\":2,\"rating\":{\"count\":5,\"principalId\":8,\"principalIdInfo\":{\"id\":\"8\",\"fullname\":\"Han Meimei\"}}},"
                + "{\"index\":3}]}");
        Calendar time = Calendar.getInstance();
        time.set(2020, Calendar.AUGUST, 15, 12, 0, 0);
        Activity rank = SignedInSession.open("gct://crm/rank?type=customer&resultType=quarter&time=" + time.getTimeInMillis() + "&scope=7,8");
        assertEquals(CrmRankActivity.class, rank.getClass());
        assertTrue(SignedInSession.await(() -> session.server.get("crm/customer/statistics/rating").getAsJsonObject().has("scope")));
        JsonObject sent = session.server.get("crm/customer/statistics/rating").getAsJsonObject();
        assertEquals("[7,8]", sent.get("scope").toString());
        assertEquals(2020, sent.get("year").getAsInt());
        assertEquals(3, sent.get("dateIndex").getAsInt());
        assertEquals(0, sent.get("offset").getAsInt());
        assertEquals(20, sent.get("limit").getAsInt());
        assertEquals("DESC", sent.get("orderDirection").getAsString());
        // the item without its rating object is dropped: two rows for the list. (The list itself is redrawn only on
        // its next layout: CustomSwipeRefreshView.setState does not notify the adapter, see the report.)
        CrmRankActivity screen = (CrmRankActivity) rank;
        assertTrue(SignedInSession.await(() -> screen.rankItems.size() == 2));
        assertEquals("Li Lei", screen.rankItems.get(0).principalIdInfo.fullname);
        assertEquals(12, screen.rankItems.get(0).count);
        assertEquals("Han Meimei", screen.rankItems.get(1).principalIdInfo.fullname);
        RecyclerView list = rank.findViewById(R.id.pull_refresh_list);
        assertEquals(2, ((CrmCcRankAdapter) ((HeaderAndFooterRecyclerViewAdapter) list.getAdapter()).getInnerAdapter()).getItemCount());
        assertTrue(!rank.isFinishing());
    }

    @Test
    public void shareCardRanksTheTopFiveOfTheSamePeriod() throws Exception {
        session.put("crm/customer/statistics/rating", "{\"items\":["
                + "{\"index\":1,\"rating\":{\"count\":12,\"principalId\":7,\"principalIdInfo\":{\"id\":\"7\",\"fullname\":\"Li Lei\"}}},"
                + "{\"index\":2,\"rating\":{\"count\":5,\"principalId\":8,\"principalIdInfo\":{\"id\":\"8\",\"fullname\":\"Han Meimei\"}}}]}");
        Calendar time = Calendar.getInstance();
        time.set(2020, Calendar.AUGUST, 15, 12, 0, 0);
        Activity rank = SignedInSession.open("gct://crm/rank?type=customer&resultType=quarter&time=" + time.getTimeInMillis() + "&scope=7,8");
        assertTrue(SignedInSession.await(() -> session.server.get("crm/customer/statistics/rating").getAsJsonObject().has("scope")));
        SignedInSession.await(() -> false);
        // the share button of the rank screen
        shadowOf(rank).clickMenuItem(R.id.iv_right);
        Intent next = shadowOf(rank).getNextStartedActivity();
        assertEquals(ShareRankActivity.class.getName(), next.getComponent().getClassName());
        Activity share = SignedInSession.launch(next);
        assertEquals("录入客户&联系人排行榜", ((TextView) share.findViewById(R.id.tv_rank_type)).getText().toString());
        RecyclerView list = share.findViewById(R.id.rv_rank_list);
        String[] shown = new String[1];
        boolean awaited = SignedInSession.await(() -> (shown[0] = laidOut(list)).contains("Han Meimei"));
        assertTrue(shown[0], awaited);
        assertTrue(shown[0], shown[0].contains("Li Lei"));
        // the default scope: the top five
        assertTrue(SignedInSession.await(() -> session.server.get("crm/customer/statistics/rating").getAsJsonObject().get("limit").getAsInt() == 5));
        JsonObject sent = session.server.get("crm/customer/statistics/rating").getAsJsonObject();
        assertEquals(3, sent.get("dateIndex").getAsInt());

        // its text description is written in the CRM update screen: typing beyond 20 characters is cut at 20
        share.findViewById(R.id.et_description).performClick();
        Intent edit = shadowOf(share).getNextStartedActivity();
        assertEquals(CrmUpdateActivity.class.getName(), edit.getComponent().getClassName());
        Activity update = SignedInSession.launch(edit);
        EditText content = update.findViewById(R.id.et_content);
        content.setText("Best quarter of the year so far");
        assertEquals("Best quarter of the ", content.getText().toString());
        assertEquals("剩余 0 个字", ((TextView) update.findViewById(R.id.tv_hint)).getText().toString());
        content.setText("Best quarter");
        shadowOf(update).clickMenuItem(R.id.tv_right);
        assertTrue(update.isFinishing());
        assertEquals("Best quarter", ((TextView) share.findViewById(R.id.tv_description)).getText().toString());
    }

    private static String laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return String.join("\n", SignedInSession.texts(list));
    }
}
