/*
 * Opens the three statistics deep links through SignedInSession after registering server answers
 * with session.put. It then checks the screen each link starts, what its charts and text views
 * show, and the query body the screen posted, as read back through session.server. setUp clears
 * the ContactDoc singleton and adds users 7 and 8; tearDown clears it again and stops the session,
 * so no test sees another's contacts. The customer-status tests feed one two-status answer, the
 * contract test a two-month curve, and the ranking test two members, only the first with a
 * principalIdInfo.
 */
package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.google.gson.JsonObject;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserObj;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.crm.utils.TimeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * The statistics routes gct://crm/statistics/customerstatus, /contract and /customercount, fed the counts and amounts in
 * the shape their controllers read, for the scope the link names.
 */
@RunWith(RobolectricTestRunner.class)
public class CrmStatisticsDeepLinksJobTest {
    /**
     * Created fresh in setUp and stopped in tearDown, so every test starts with its own answers.
     */
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        ContactDoc.release();
        String[] names = {"Li Lei", "Han Meimei"};
        for (int i = 0; i < names.length; i++) {
            UserObj user = new UserObj();
            // Ids 7 and 8 are the members the links' scope=7,8 names.
            user.setId(7 + i);
            user.setName(names[i]);
            ContactDoc.getInstance().addContact(user);
        }
    }

    @After
    public void tearDown() {
        ContactDoc.release();
        session.stop();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void customerStatusesOfTheLinkedPeople() throws Exception {
        session.put("customer/statics", "{}"); // no items: the code's parse error
        // This first open only waits for the parse-error toast; its activity is dropped, the
        // answer is replaced below and the link is opened again.
        SignedInSession.open("gct://crm/statistics/customerstatus?scope=7,8");
        // await polls until the latest toast is the parse-error text, or gives up and returns
        // false.
        assertTrue(SignedInSession.await(() -> "数据解析出错".equals(ShadowToast.getTextOfLatestToast())));
        session.put("customer/statics", "{\"items\":[{\"status\":1,\"name\":\"Potential\",\"count\":4},{\"status\":2,\"name\":\"Deal\",\"count\":2}]}");
        Activity status = SignedInSession.open("gct://crm/statistics/customerstatus?scope=7,8");
        assertEquals(CrmCustomerStatusStatisticsActivity.class, status.getClass());
        BarLineChartBase<?> bars = status.findViewById(R.id.chart_bar);
        // Waits for both the chart data and the first status name, since the answer is applied
        // after the screen opens.
        assertTrue(SignedInSession.await(() -> bars.getData() != null && "Potential".equals(text(status, R.id.tv_status_name))));
        assertEquals("客户状态", status.getTitle().toString()); // no dict name stored
        // Two statuses in the answer give two bar entries.
        assertEquals(2, bars.getData().getDataSetByIndex(0).getEntryCount());
        assertEquals(4f, bars.getData().getDataSetByIndex(0).getEntryForIndex(1).getY(), 0f); // the first status drawn on top
        // "4" is the count of the first status, Potential, the one whose name the wait above
        // checked.
        assertEquals("4", text(status, R.id.tv_status_count));
        JsonObject sent = session.server.get("customer/statics").getAsJsonObject();
        assertEquals("[7,8]", sent.get("scope").toString()); // the linked scope, as the scope button shows it
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theStatusFunnelsCustomerListOpensByFinger() throws Exception {
        session.put("customer/statics", "{\"items\":[{\"status\":1,\"name\":\"Potential\",\"count\":4},{\"status\":2,\"name\":\"Deal\",\"count\":2}]}");
        Activity status = SignedInSession.open("gct://crm/statistics/customerstatus?scope=7,8");
        assertTrue(SignedInSession.await(() -> "Potential".equals(text(status, R.id.tv_status_name))));
        // Tapping the chart type opens a popup; its list is the application's latest popup window.
        SignedInSession.tap(status.findViewById(R.id.chart_type));
        View types = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        SignedInSession.tapRow(SignedInSession.withText(types, "漏斗视图"));
        View funnel = status.findViewById(R.id.layout_chart_funnel);
        // The funnel layout must be shown before its customer-list row can take a tap.
        assertTrue(SignedInSession.await(() -> funnel.isShown()));
        Thread.sleep(700); // past the fast-tap guard
        SignedInSession.tap(status.findViewById(R.id.layout_top3)); // 查看客户列表, on screen under the funnel
        // The tap starts no activity in the test; the next started intent's class is what is
        // checked.
        assertEquals(StatusCustomerListActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(status).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contractAmountsOfTheLinkedYear() throws Exception {
        // Last year, so the year posted and shown can only come from the link's time and not from
        // the current date.
        int lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
        session.put("crm/contract/statistics/amount/curve", "{\"items\":[{\"statistics\":{\"paidAmount\":2500,\"totalAmount\":10000}},"
                + "{\"statistics\":{\"paidAmount\":150000000,\"totalAmount\":300000000}}]}");
        // The time is the start of month index 2 of last year, as TimeUtils.getMonthStartMillis
        // gives it.
        Activity contract = SignedInSession.open("gct://crm/statistics/contract?type=amount&scope=7,8&time=" + TimeUtils.getMonthStartMillis(lastYear, 2));
        assertEquals(CrmContractStatisticsActivity.class, contract.getClass());
        BarLineChartBase<?> chart = contract.findViewById(R.id.contract_chart);
        // The first item's 2500 paid of 10000 total gives 2500 / 10000 = 25%, the figure the wait
        // looks for.
        assertTrue(SignedInSession.await(() -> chart.getData() != null && "25%".equals(text(contract, R.id.tv_contract_count))));
        assertEquals(2, chart.getData().getDataSetByIndex(0).getEntryCount());
        // The second month's total, 300000000, is the y of entry 1, compared with a tolerance of
        // 1.
        assertEquals(300000000f, chart.getData().getDataSetByIndex(0).getEntryForIndex(1).getY(), 1f);
        assertEquals("合同回款金额:2500.00", text(contract, R.id.tv_contract_text1));
        // 10000 is shown as 1.00 in units of 万 (ten thousand), while the paid 2500 keeps its plain
        // form with two decimals.
        assertEquals("合同金额:1.00万", text(contract, R.id.tv_contract_text2));
        assertEquals(lastYear + "年", text(contract, R.id.condition_year));
        JsonObject sent = session.server.get("crm/contract/statistics/amount/curve").getAsJsonObject();
        // The year posted is last year's, taken from the link's time.
        assertEquals(lastYear, sent.get("year").getAsInt());
        assertEquals("[7,8]", sent.get("scope").toString());
    }

    @Test
    public void customerCountRanking() throws Exception {
        // the second member comes without the member's facts: a row with an empty name
        session.put("customer/search/owned/rating", "{\"ratingItemList\":[{\"principalId\":7,\"principalIdInfo\":{\"id\":\"7\",\"fullname\":\"Li Lei\"},"
                + "\"count\":12,\"rating\":1},{\"principalId\":8,\"count\":5,\"rating\":2}]}");
        Activity count = SignedInSession.open("gct://crm/statistics/customercount");
        assertEquals(CustomerCountStatisticActivity.class, count.getClass());
        TextView summary = count.findViewById(R.id.tv_summary);
        // The summary carries the member count, 2, and the total 12 + 5 = 17.
        assertTrue(SignedInSession.await(() -> "共2人，客户总数17".contentEquals(summary.getText())));
        RecyclerView list = count.findViewById(R.id.rv_list);
        // The RecyclerView binds rows only once measured and laid out; an exact 1080 by 1920 size
        // gives room for both rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getChildCount());
        java.util.List<String> first = SignedInSession.texts(list.getChildAt(0)), second = SignedInSession.texts(list.getChildAt(1));
        assertTrue(first.toString(), first.contains("Li Lei") && first.contains("12"));
        // Member 8's row shows its count 5 but not the name ContactDoc holds for id 8, so the
        // row's name comes from the answer only.
        assertTrue(second.toString(), second.contains("5") && !second.contains("Han Meimei"));
        // With rows present the empty text stays hidden.
        assertEquals(View.GONE, count.findViewById(R.id.tv_empty).getVisibility());
        JsonObject sent = session.server.get("customer/search/owned/rating").getAsJsonObject();
        assertEquals("[7]", sent.get("scope").toString()); // nothing saved: the user alone
        // The ranking query posts orderDirection 2.
        assertEquals(2, sent.get("orderDirection").getAsInt());
    }
}
