package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/**
 * gct://crm/rank with a quarter, a time and two people in scope: the first page of the customer ranking is posted to
 * crm/customer/statistics/rating as {scope, year, type, dateIndex (the quarter), offset 0, limit 20, DESC}. The
 * stand-in answers the query back, which holds no items, so the rank list stays empty.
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
    public void rankQueriesThePeriodAndScopeOfTheLink() throws Exception {
        Calendar time = Calendar.getInstance();
        time.set(2020, Calendar.AUGUST, 15, 12, 0, 0);
        Activity rank = SignedInSession.open("gct://crm/rank?type=customer&resultType=quarter&time=" + time.getTimeInMillis() + "&scope=7,8");
        assertEquals(CrmRankActivity.class, rank.getClass());
        assertTrue(SignedInSession.await(() -> session.server.get("crm/customer/statistics/rating") != null));
        JsonObject sent = session.server.get("crm/customer/statistics/rating").getAsJsonObject();
        assertEquals("[7,8]", sent.get("scope").toString());
        assertEquals(2020, sent.get("year").getAsInt());
        assertEquals(3, sent.get("dateIndex").getAsInt());
        assertEquals(0, sent.get("offset").getAsInt());
        assertEquals(20, sent.get("limit").getAsInt());
        assertEquals("DESC", sent.get("orderDirection").getAsString());
        SignedInSession.await(() -> false);
        assertTrue(SignedInSession.text(rank), !rank.isFinishing());
    }
}
