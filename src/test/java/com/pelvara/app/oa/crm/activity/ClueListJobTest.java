/*
 * Drives the clue library screen under Robolectric with each clue endpoint answered from canned
 * JSON. The first test polls every list in the window until the clues show, then checks the row
 * texts and the header values. The second opens the city picker popup, drills from province to
 * city and reads back the condition the screen posted. The listed helper walks the view tree
 * recursively, lays out each RecyclerView it meets, and puts a row count before its texts, -1 when
 * no adapter is set. Each test makes and stops its own session.
 */
package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * gct://crm/clue: the clue library with the saved city and industry (api/tourc/clue/condition), the clues left
 * (left_time) and the clues of api/tourc/clue/list; an uncalled clue offers "联系企业", a called one "继续联系", and a
 * missing founding date is left blank.
 */
@RunWith(RobolectricTestRunner.class)
public class ClueListJobTest {
    @Test
    public void showsTheCluesOfTheSavedCondition() throws Exception {
        SignedInSession session = new SignedInSession();
        try {
            // The saved condition sets the city and industry shown in the header; its area_id and
            // industry_id match ids in the city and industry lists.
            session.put("api/tourc/clue/condition", "{\"area\":\"杭州\",\"industry\":\"软件\",\"area_id\":\"330100\",\"industry_id\":\"I65\"}");
            session.put("api/tourc/clue/city", "{\"province_list\":[{\"provinceName\":\"浙江\",\"cityList\":[{\"cityId\":\"330100\",\"cityName\":\"杭州\"}]}]}");
            session.put("api/tourc/clue/industry", "{\"industry_list\":[{\"industryId\":\"I65\",\"industryName\":\"软件\"}]}");
            session.put("api/tourc/clue/left_time", "{\"left_time\":17,\"left_desc\":\"30天内有效\"}");
            // Only the first clue has foundTime, and called is 0 for one clue and 1 for the other,
            // so each row variant appears once.
            session.put("api/tourc/clue/list", "{\"clue_list\":["
                    + "{\"clueId\":\"a1\",\"companyName\":\"Westlake Software\",\"foundTime\":\"2012-05-01\",\"contactNum\":3,\"called\":0},"
                    + "{\"clueId\":\"a2\",\"companyName\":\"Qiantang Data\",\"contactNum\":1,\"called\":1}]}");
            Activity clues = SignedInSession.open("gct://crm/clue");
            assertEquals(ClueListActivity.class, clues.getClass());
            View root = clues.getWindow().getDecorView();
            String[] shown = new String[1];
            boolean listed = SignedInSession.await(() -> {
                List<String> texts = listed(root);
                // The failure message joins the list texts with the whole screen's text, so what
                // was actually on screen can be seen.
                shown[0] = String.join("\n", texts) + "\n" + SignedInSession.text(clues);
                return texts.contains("Qiantang Data");
            });
            assertTrue(shown[0], listed);
            List<String> texts = listed(root);
            assertTrue(shown[0], texts.contains("Westlake Software") && texts.contains("3条联系信息") && texts.contains("1条联系信息"));
            assertTrue(shown[0], texts.contains("联系企业") && texts.contains("继续联系"));
            assertTrue(shown[0], texts.contains("成立于 2012-05-01") && texts.contains("成立于 ")); // no founding date: left blank
            // The count shows left_time, 17, not the number of listed clues.
            assertEquals("17", ((TextView) clues.findViewById(R.id.tv_contact_count)).getText().toString());
            assertEquals("杭州", ((TextView) clues.findViewById(R.id.tv_city)).getText().toString());
            assertEquals("软件", ((TextView) clues.findViewById(R.id.tv_industry)).getText().toString());
        } finally {
            session.stop();
        }
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aPickedCityIsSentWithTheSavedIndustry() throws Exception {
        SignedInSession session = new SignedInSession();
        try {
            session.put("api/tourc/clue/condition", "{\"area\":\"杭州\",\"industry\":\"软件\",\"area_id\":\"330100\",\"industry_id\":\"I65\"}");
            session.put("api/tourc/clue/city", "{\"province_list\":[{\"provinceName\":\"浙江\",\"cityList\":["
                    + "{\"cityId\":\"330100\",\"cityName\":\"杭州\"},{\"cityId\":\"330200\",\"cityName\":\"宁波\"}]}]}");
            session.put("api/tourc/clue/industry", "{\"industry_list\":[{\"industryId\":\"I65\",\"industryName\":\"软件\"}]}");
            // An empty clue list keeps this test to the picker and the condition request.
            session.put("api/tourc/clue/list", "{\"clue_list\":[]}");
            Activity clues = SignedInSession.open("gct://crm/clue");
            // Waits until the industry is shown and exactly one city request has been made, so the
            // picker has its data before it opens.
            assertTrue(SignedInSession.await(() -> "软件".contentEquals(((TextView) clues.findViewById(R.id.tv_industry)).getText())
                    && session.server.requests("api/tourc/clue/city").size() == 1));
            // Idling the main looper runs the work already posted, so the tap below lands on a
            // settled screen.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            SignedInSession.tap(clues.findViewById(R.id.layout_city));
            // The picker is a popup window, so its content is read from the application's shadow
            // rather than from the activity's views.
            View picker = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            // Tapping the province fills the same popup with its cities, and the next wait holds
            // until "宁波" appears.
            SignedInSession.tapRow(SignedInSession.withText(picker, "浙江"));
            assertTrue(SignedInSession.await(() -> SignedInSession.texts(picker).contains("宁波")));
            SignedInSession.tapRow(SignedInSession.withText(picker, "宁波"));
            // The posted condition carries the new area_id 330200, while the industry_id asserted
            // next keeps the saved "I65".
            assertTrue(SignedInSession.await(() -> session.server.get("api/tourc/clue/condition").getAsJsonObject().has("area_id")
                    && "330200".equals(session.server.get("api/tourc/clue/condition").getAsJsonObject().get("area_id").getAsString())));
            assertEquals("I65", session.server.get("api/tourc/clue/condition").getAsJsonObject().get("industry_id").getAsString());
        } finally {
            session.stop();
        }
    }

    /** The texts of every list under the view, each list laid out on a phone-sized screen. */
    private static List<String> listed(View view) {
        // The recursion collects lists nested at any depth; views that are neither a RecyclerView
        // nor a ViewGroup add nothing.
        List<String> out = new java.util.ArrayList<>();
        if (view instanceof android.support.v7.widget.RecyclerView) {
            android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) view;
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            // The "rows:" entry records the adapter's item count, or -1 with no adapter, so a
            // failure message shows whether any data arrived.
            out.add("rows:" + (list.getAdapter() == null ? -1 : list.getAdapter().getItemCount()));
            out.addAll(SignedInSession.texts(list));
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) out.addAll(listed(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
