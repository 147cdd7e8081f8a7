/*
 * Opens the opportunity funnel through its deep link three times and reads the funnel's text
 * views. Without a scope, the test gives any request time to go out, then checks that none reached
 * the funnel path and that placeholder texts show. With scope=7,8, it waits for the won line and
 * checks the won and lost counts, the first stage's name and count, and the scope sent as a JSON
 * array. The last test taps the funnel and expects the second stage's figures.
 */
package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * gct://crm/statistics/opportunityfunnel without a chosen scope (none saved, none in the link): no funnel query is
 * posted and the screen shows its no-data tip and texts. With a scope in the link, the scope is posted to
 * crm/opportunity/statics/funnel and the funnel shows the stages, the first one picked, with the won and lost lines.
 */
@RunWith(RobolectricTestRunner.class)
public class FunnelStatisticsJobTest {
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
    public void withoutScopeNothingIsQueried() throws Exception {
        Activity funnel = SignedInSession.open("gct://crm/statistics/opportunityfunnel");
        // A condition that never holds makes await run its whole wait, so a request the screen
        // might send has time to be recorded before the null check.
        SignedInSession.await(() -> false); // let a query, if any, reach the stand-in
        assertNull(session.server.get("crm/opportunity/statics/funnel"));
        assertEquals(View.VISIBLE, funnel.findViewById(R.id.textview_funnel_nodata).getVisibility());
        // With no data, the name and count views show placeholder texts rather than staying empty.
        assertEquals("暂无数据", ((TextView) funnel.findViewById(R.id.textview_funnel_name)).getText().toString());
        assertEquals("-", ((TextView) funnel.findViewById(R.id.textview_funnel_countnumber)).getText().toString());
    }

    @Test
    public void scopeOfTheLinkShowsItsFunnel() throws Exception {
        // Two DEFAULT stages plus one SUCCESS and one FAIL item; the first stage shown is Contact,
        // and the SUCCESS and FAIL items are the ones the won and lost lines are checked against.
        session.put("crm/opportunity/statics/funnel", "{\"items\":["
                + "{\"name\":\"Contact\",\"type\":\"DEFAULT\",\"count\":5,\"percentage\":20,\"stageAmount\":\"5000\"},"
                + "{\"name\":\"Quote\",\"type\":\"DEFAULT\",\"count\":3,\"percentage\":60,\"stageAmount\":\"3000\"},"
                + "{\"name\":\"Won\",\"type\":\"SUCCESS\",\"count\":2},{\"name\":\"Lost\",\"type\":\"FAIL\",\"count\":1}]}");
        Activity funnel = SignedInSession.open("gct://crm/statistics/opportunityfunnel?scope=7,8");
        TextView won = funnel.findViewById(R.id.textview_funnel_wincount);
        // The won line is empty until the reply has been shown, so a non-empty text marks that the
        // funnel was filled.
        assertTrue(SignedInSession.await(() -> won.getText().length() > 0));
        // The line is the item's name, three spaces and its count: Won with count 2 gives "Won
        // 2".
        assertEquals("Won   2", won.getText().toString());
        assertEquals("Lost   1", ((TextView) funnel.findViewById(R.id.textview_funnel_lostcount)).getText().toString());
        assertEquals(View.GONE, funnel.findViewById(R.id.textview_funnel_nodata).getVisibility());
        assertEquals("Contact", ((TextView) funnel.findViewById(R.id.textview_funnel_name)).getText().toString());
        assertEquals("5", ((TextView) funnel.findViewById(R.id.textview_funnel_countnumber)).getText().toString());
        // The link's comma-separated scope 7,8 reaches the body as the array [7,8].
        assertEquals("[7,8]", session.server.get("crm/opportunity/statics/funnel").getAsJsonObject().get("scope").toString());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aTappedStageShowsItsFigures() throws Exception {
        session.put("crm/opportunity/statics/funnel", "{\"items\":["
                + "{\"name\":\"Contact\",\"type\":\"DEFAULT\",\"count\":5,\"percentage\":20,\"stageAmount\":\"5000\"},"
                + "{\"name\":\"Quote\",\"type\":\"DEFAULT\",\"count\":3,\"percentage\":60,\"stageAmount\":\"3000\"},"
                + "{\"name\":\"Won\",\"type\":\"SUCCESS\",\"count\":2}]}");
        Activity funnel = SignedInSession.open("gct://crm/statistics/opportunityfunnel?scope=7,8");
        TextView name = funnel.findViewById(R.id.textview_funnel_name);
        assertTrue(SignedInSession.await(() -> "Contact".contentEquals(name.getText())));
        SignedInSession.tap(funnel.findViewById(R.id.layout_funnel)); // the middle of the three layers: the second stage
        // The texts are read straight after the tap, without waiting, and now show the second
        // stage, Quote with count 3.
        assertEquals("Quote", name.getText().toString());
        assertEquals("3", ((TextView) funnel.findViewById(R.id.textview_funnel_countnumber)).getText().toString());
    }
}
