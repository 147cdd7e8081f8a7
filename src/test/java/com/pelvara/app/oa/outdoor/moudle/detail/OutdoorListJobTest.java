package com.pelvara.app.oa.outdoor.moudle.detail;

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

/**
 * gct://outdoor/realList: the list is fetched by POST "outdoor/list", so the stand-in server answers the query itself
 * (no items): the test shows the first-page query the screen sends and that a page without items shows the empty tip.
 */
@RunWith(RobolectricTestRunner.class)
public class OutdoorListJobTest {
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
    public void sendsTheFirstPageQueryAndShowsTheEmptyTip() throws Exception {
        Activity list = SignedInSession.open("gct://outdoor/realList");
        assertTrue(list instanceof OutdoorListActivity);
        assertTrue(SignedInSession.await(() -> SignedInSession.text(list).contains("暂无外勤记录")));
        JsonObject query = session.server.get("/outdoor/list").getAsJsonObject();
        assertEquals(query.toString(), 0, query.get("type").getAsInt());
        assertEquals(0, query.get("offset").getAsInt());
        assertEquals(OutdoorListActivity.PAGE_SIZE, query.get("limit").getAsInt());
        assertEquals("外勤", list.getTitle().toString());
    }
}
