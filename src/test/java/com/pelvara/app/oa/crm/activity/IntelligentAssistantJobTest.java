package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.crm.utils.IntelligentAssistantUtils;
import com.pelvara.app.oa.outdoor.model.PoiData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The CRM intelligent assistant after an outdoor check-in at a customer (route 1, as ODAttendanceActivity starts it):
 * with the recommend switches of crm/preference/switch/recommend/feed on, it asks the user's customers within 5 km
 * (customer/lbs/my) and the clues near the place (api/tourc/ia/nearby_customer), then shows "外勤签到成功", the nearby
 * customers' hint and the clues; the customer just visited is left out of the nearby ones.
 */
@RunWith(RobolectricTestRunner.class)
public class IntelligentAssistantJobTest {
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
    public void checkInAtACustomerShowsNearbyCustomersAndClues() throws Exception {
        session.put("crm/preference/switch/recommend/feed", "{\"isRecommend\":1,\"isRecommendCustomerLbs\":1,"
                + "\"isRecommendLeads\":1,\"isRecommendCustomerSucexp\":0,\"isRecommendWeather\":0}");
        session.put("customer/lbs/my", "{\"total\":3,\"items\":["
                + "{\"id\":3,\"name\":\"Northwind Ltd\",\"distance\":\"0.01\",\"coordinate\":\"30.27,120.15\"},"
                + "{\"id\":4,\"name\":\"Harbour Logistics\",\"distance\":\"0.35\",\"coordinate\":\"30.28,120.16\",\"place\":\"2 Pier Road\"},"
                + "{\"id\":5,\"name\":\"Pine Valley Foods\",\"distance\":\"2.5\",\"coordinate\":\"30.29,120.18\"}]}");
        session.put("api/tourc/ia/nearby_customer", "{\"clue_list\":[{\"clueId\":\"a1\",\"companyName\":\"Westlake Software\","
                + "\"recommendReason\":\"Same street\"},{\"clueId\":\"a2\",\"companyName\":\"Qiantang Data\",\"recommendReason\":\"Same trade\"}]}");
        Activity checkIn = Robolectric.buildActivity(Activity.class).setup().get(); // the outdoor check-in screen
        PoiData place = new PoiData();
        place.latitude = 30.27;
        place.longitude = 120.15;
        place.addressTitle = "1 Main Street";
        IntelligentAssistantUtils.startPoiAssistant(checkIn, place, 3, "Northwind Ltd");
        Intent[] next = new Intent[1];
        assertTrue(SignedInSession.await(() -> (next[0] = shadowOf(checkIn).getNextStartedActivity()) != null));
        assertTrue(checkIn.isFinishing());
        Activity assistant = SignedInSession.launch(next[0]);
        assertEquals(IntelligentAssistantActivity.class, assistant.getClass());
        View root = assistant.getWindow().getDecorView();
        String[] shown = new String[1];
        boolean awaited1 = SignedInSession.await(() -> {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 5000);
            return (shown[0] = String.join("\n", SignedInSession.texts(root))).contains("Qiantang Data");
        });
        assertTrue(shown[0], awaited1);
        assertTrue(shown[0], shown[0].contains("外勤签到成功") && shown[0].contains("Westlake Software") && shown[0].contains("Same street"));
        // the visited customer (id 3) is dropped: two customers, the nearest 350 m away
        assertTrue(shown[0], shown[0].contains("附近5公里内有2名客户，其中最近的客户距你350m"));
        assertTrue(shown[0], shown[0].contains("Harbour Logistics") && !shown[0].contains("Northwind Ltd"));
        assertEquals("30.27,120.15", session.server.get("customer/lbs/my").getAsJsonObject().get("coordinate").getAsString());
    }
}
