package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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
 * posted and the screen shows its no-data tip and texts. (With a scope the query is a POST, which the stand-in
 * answers back without stages; the screen reads the stages unchecked, so that case can't be fed here.)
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
        SignedInSession.await(() -> false); // let a query, if any, reach the stand-in
        assertNull(session.server.get("crm/opportunity/statics/funnel"));
        assertEquals(View.VISIBLE, funnel.findViewById(R.id.textview_funnel_nodata).getVisibility());
        assertEquals("暂无数据", ((TextView) funnel.findViewById(R.id.textview_funnel_name)).getText().toString());
        assertEquals("-", ((TextView) funnel.findViewById(R.id.textview_funnel_countnumber)).getText().toString());
    }
}
