package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.SignedInSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/**
 * gct://crm/statistics posts the four curves of this year (customers and contacts, follow records, contract amounts,
 * paid amounts) and the customer status query (customer/statics): the stand-in answers each query back, with no
 * points, so the charts stay empty, and the status answer without items is reported as a parse error.
 */
@RunWith(RobolectricTestRunner.class)
public class CrmStatisticsJobTest {
    @Test
    public void requestsTheCurvesOfThisYear() throws Exception {
        SignedInSession session = new SignedInSession();
        try {
            Activity statistics = SignedInSession.open("gct://crm/statistics");
            assertEquals(CrmStatisticsActivity.class, statistics.getClass());
            String[] curves = {"crm/customer/statistics/curve/union", "crm/comment/statistics/curve",
                    "crm/contract/statistics/amount/curve", "crm/contract/statistics/amount/paid/curve"};
            assertTrue(SignedInSession.await(() -> {
                for (String curve : curves) if (session.server.get(curve) == null) return false;
                return true;
            }));
            int year = Calendar.getInstance().get(Calendar.YEAR);
            for (String curve : curves) {
                JsonObject sent = session.server.get(curve).getAsJsonObject();
                assertEquals(curve, year, sent.get("year").getAsInt());
                assertTrue(curve, sent.has("type"));
            }
            // the customer status query comes back without its items: reported as a parse error
            assertTrue(SignedInSession.await(() -> org.robolectric.shadows.ShadowToast.showedToast("数据解析出错")));
            assertTrue(session.server.get("customer/statics").getAsJsonObject().has("scope"));
            assertTrue(!statistics.isFinishing());
        } finally {
            session.stop();
        }
    }
}
