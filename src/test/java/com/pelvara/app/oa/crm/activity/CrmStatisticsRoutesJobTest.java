/*
 * Drives the CRM statistics screens through their deep links, with answers built by curve(). It
 * checks chart data sets, entry counts and values, text views, and the query bodies read back from
 * session.server. Each test gets a new SignedInSession in setUp, stopped in tearDown. Two tests
 * open the customer-contact screen for March of this year: one checks its figures, the other
 * checks that the time-unit picker opens below its condition and re-queries with type QUARTER. The
 * last test opens the record screen for March and follows its top layout into the pie screen.
 */
package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The CRM statistics screens of gct://crm/statistics and its /statistics/... routes, fed the curves and counts in the
 * shape their controllers read.
 */
@RunWith(RobolectricTestRunner.class)
public class CrmStatisticsRoutesJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /**
     * Builds a JSON array of points numbered from 1: curve(3, 5, 8) gives
     * [{"index":1,"statistics":3},{"index":2,"statistics":5},{"index":3,"statistics":8}], and no
     * values give [].
     */
    private static String curve(int... values) {
        StringBuilder out = new StringBuilder("[");
        // A comma goes before every point but the first, so the array stays valid JSON.
        for (int i = 0; i < values.length; i++) out.append(i > 0 ? "," : "").append("{\"index\":").append(i + 1).append(",\"statistics\":").append(values[i]).append('}');
        return out.append(']').toString();
    }

    /**
     * Casting to BarLineChartBase lets line and bar charts alike be read through getData().
     */
    private static BarLineChartBase<?> chart(Activity screen, int id) {
        return (BarLineChartBase<?>) screen.findViewById(id);
    }

    @Test
    public void statisticsShowTheCurvesTheStatusesAndTheContractBars() throws Exception {
        // Three months: customers 3, 5, 8 and contacts 1, 2, 6.
        session.put("crm/customer/statistics/curve/union", "{\"customers\":" + curve(3, 5, 8) + ",\"contacts\":" + curve(1, 2, 6) + "}");
        // Only normal and outdoor records are answered; the other record kinds are absent.
        session.put("crm/comment/statistics/curve", "{\"normal\":" + curve(4, 0, 7) + ",\"outdoor\":" + curve(2, 2, 2) + "}");
        session.put("customer/statics", "{\"items\":[{\"status\":1,\"name\":\"Potential\",\"count\":4},{\"status\":2,\"name\":\"Deal\",\"count\":2}]}");
        // the second month comes without its statistics: kept as an empty bar, so the bars follow the months
        session.put("crm/contract/statistics/amount/curve", "{\"items\":[{\"statistics\":{\"paidAmount\":100,\"totalAmount\":300}},{}]}");
        Activity statistics = SignedInSession.open("gct://crm/statistics");
        assertEquals(CrmStatisticsActivity.class, statistics.getClass());
        BarLineChartBase<?> cc = chart(statistics, R.id.cc_line_chart), comment = chart(statistics, R.id.comment_line_chart),
                status = chart(statistics, R.id.chart_customer_status), amount = chart(statistics, R.id.chart_contract_amount);
        // All four charts load from separate answers, so the wait holds until every one has data.
        assertTrue(SignedInSession.await(() -> cc.getData() != null && comment.getData() != null && status.getData() != null
                && amount.getData() != null));
        // The customer-contact chart has two data sets, customers first under its label.
        assertEquals(2, cc.getData().getDataSetCount());
        assertEquals("客户", cc.getData().getDataSetByIndex(0).getLabel());
        assertEquals(3, cc.getData().getDataSetByIndex(0).getEntryCount());
        // Index 2 is the third month: customers 8, and contacts 6 in the second set.
        assertEquals(8f, cc.getData().getDataSetByIndex(0).getEntryForIndex(2).getY(), 0f);
        assertEquals(6f, cc.getData().getDataSetByIndex(1).getEntryForIndex(2).getY(), 0f);
        assertEquals(7, comment.getData().getDataSetCount()); // normal and outdoor filled, the other five empty
        // Normal records' third point is 7, from curve(4, 0, 7).
        assertEquals(7f, comment.getData().getDataSetByIndex(0).getEntryForIndex(2).getY(), 0f);
        // Set 6 is one of the kinds the answer left out, so it has no entries.
        assertEquals(0, comment.getData().getDataSetByIndex(6).getEntryCount());
        assertEquals(2, status.getData().getDataSetByIndex(0).getEntryCount());
        // Potential's count 4 is entry 0 here, at x 1.
        assertEquals(4f, status.getData().getDataSetByIndex(0).getEntryForIndex(0).getY(), 0f);
        assertEquals(1f, status.getData().getDataSetByIndex(0).getEntryForIndex(0).getX(), 0f); // the first status drawn on top
        assertEquals(2, amount.getData().getDataSetByIndex(0).getEntryCount());
        // The first month's total is 300; the second item, lacking statistics, gives a bar of 0.
        assertEquals(300f, amount.getData().getDataSetByIndex(0).getEntryForIndex(0).getY(), 0f);
        assertEquals(0f, amount.getData().getDataSetByIndex(0).getEntryForIndex(1).getY(), 0f);
    }

    @Test
    public void customerContactStatisticsShowTheChosenMonth() throws Exception {
        // January 4, February none, March 6: March grows from nothing, which the code shows as "100%+" (no ratio)
        session.put("crm/customer/statistics/curve/union", "{\"customers\":" + curve(4, 0, 6, 9) + ",\"contacts\":" + curve(2, 3, 5, 1) + "}");
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        // Month index 2 is the month the test's own comment calls March.
        long march = com.pelvara.app.oa.crm.utils.TimeUtils.getMonthStartMillis(year, 2);
        Activity cc = SignedInSession.open("gct://crm/statistics/customercontact?resultType=month&scope=7&time=" + march);
        assertEquals(CCStatisticsActivity.class, cc.getClass());
        android.widget.TextView customers = (android.widget.TextView) cc.findViewById(R.id.tv_customer_count);
        assertTrue(SignedInSession.await(() -> "6".equals(customers.getText().toString())));
        // Contacts for the same month, 5, from curve(2, 3, 5, 1).
        assertEquals("5", ((android.widget.TextView) cc.findViewById(R.id.tv_contact_count)).getText().toString());
        // February had 0 customers, so March's 6 has no ratio to grow from.
        assertEquals("100%+", ((android.widget.TextView) cc.findViewById(R.id.tv_customer_increase_rate)).getText().toString());
        BarLineChartBase<?> chart = chart(cc, R.id.cc_line_chart);
        assertEquals(2, chart.getData().getDataSetCount());
        // The contacts set keeps all four months, not only those up to March.
        assertEquals(4, chart.getData().getDataSetByIndex(1).getEntryCount());
        com.google.gson.JsonObject sent = session.server.get("crm/customer/statistics/curve/union").getAsJsonObject();
        // scope=7 in the link is posted as the array [7], along with this year.
        assertEquals("[7]", sent.get("scope").toString());
        assertEquals(year, sent.get("year").getAsInt());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theTimeUnitPickerOpensUnderItsConditionWhileTheCoverDimsTheChart() throws Exception {
        session.put("crm/customer/statistics/curve/union", "{\"customers\":" + curve(4, 0, 6, 9) + ",\"contacts\":" + curve(2, 3, 5, 1) + "}");
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        long march = com.pelvara.app.oa.crm.utils.TimeUtils.getMonthStartMillis(year, 2);
        Activity cc = SignedInSession.open("gct://crm/statistics/customercontact?resultType=month&scope=7&time=" + march);
        android.widget.TextView customers = (android.widget.TextView) cc.findViewById(R.id.tv_customer_count);
        assertTrue(SignedInSession.await(() -> "6".equals(customers.getText().toString())));
        View unit = cc.findViewById(R.id.condition_time_unit);
        View anchor = cc.findViewById(R.id.top_divider);
        int[] before = new int[2];
        // The condition's position before the tap, to compare with its position after the picker
        // opens.
        unit.getLocationInWindow(before);
        SignedInSession.tap(unit);
        // The cover over the chart is shown while the picker is open.
        assertEquals(View.VISIBLE, cc.findViewById(R.id.cover_layout).getVisibility());
        int[] after = new int[2];
        unit.getLocationInWindow(after);
        assertEquals(before[1], after[1]); // the conditions keep their place
        int[] under = new int[2];
        anchor.getLocationInWindow(under);
        int height = cc.getWindow().getDecorView().getHeight();
        // The anchor must lie below the time-unit condition and in the upper half of the window.
        assertTrue(under[1] + " of " + height, under[1] > after[1] && under[1] < height / 2); // the picker drops from here, on screen
        // The picker's content is the application's latest popup window.
        View picker = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        SignedInSession.tap(picker.findViewById(R.id.tv_quarter_timeunit));
        // Choosing the quarter unit posts the curve query again; the wait ends once the recorded
        // body has type QUARTER.
        assertTrue(SignedInSession.await(() -> "QUARTER".equals(session.server.get("crm/customer/statistics/curve/union").getAsJsonObject().get("type").getAsString())));
    }

    @Test
    public void recordsOfTheChosenMonthAsAPie() throws Exception {
        // March: 3 normal, 1 outdoor, 2 reports, 0 tasks, 2 schedules, 0 projects, 4 approvals (12 in all)
        int[][] months = {{1, 0, 3}, {2, 0, 1}, {0, 1, 2}, {0, 0, 0}, {1, 0, 2}, {0, 0, 0}, {2, 1, 4}};
        String[] keys = {"normal", "outdoor", "report", "task", "schedule", "project", "approval"};
        StringBuilder answer = new StringBuilder("{");
        // Builds {"normal":[...],"outdoor":[...],...} with one curve per kind.
        for (int i = 0; i < keys.length; i++) answer.append(i > 0 ? "," : "").append('"').append(keys[i]).append("\":").append(curve(months[i]));
        session.put("crm/comment/statistics/curve", answer.append('}').toString());
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        long march = com.pelvara.app.oa.crm.utils.TimeUtils.getMonthStartMillis(year, 2);
        Activity records = SignedInSession.open("gct://crm/statistics/record?resultType=month&scope=7&time=" + march);
        assertEquals(CrmRecordStatisticsActivity.class, records.getClass());
        BarLineChartBase<?> chart = chart(records, R.id.record_line_chart);
        // The wait holds until all seven kinds are drawn as data sets.
        assertTrue(SignedInSession.await(() -> chart.getData() != null && chart.getData().getDataSetCount() == 7));
        records.findViewById(R.id.layout_top).performClick();
        android.content.Intent[] next = new android.content.Intent[1];
        // The click starts the pie screen; the wait keeps the started intent so it can be
        // launched.
        assertTrue(SignedInSession.await(() -> (next[0] = org.robolectric.Shadows.shadowOf(records).getNextStartedActivity()) != null));
        Activity pie = SignedInSession.launch(next[0]);
        assertEquals(CrmRecordStatisticsPieActivity.class, pie.getClass());
        com.github.mikephil.charting.charts.PieChart pieChart = pie.findViewById(R.id.pie_chart);
        assertEquals(7, pieChart.getData().getDataSet().getEntryCount());
        // Approvals, the seventh key, are 4 in March.
        assertEquals(4f, pieChart.getData().getDataSet().getEntryForIndex(6).getY(), 0f);
        // Normal is 3 of 12 = 25%; the replaces strip a ".0" and spaces, so the check holds with
        // or without a decimal or space.
        assertEquals("25%", text(pie, R.id.tv_normal_record_count).replace(".0", "").replace(" ", ""));
        assertEquals("0%", text(pie, R.id.tv_task_record_count).replace(".0", "").replace(" ", "")); // none of a kind
        // The record query posts the link's scope as [7].
        assertEquals("[7]", session.server.get("crm/comment/statistics/curve").getAsJsonObject().get("scope").toString());
    }

    /**
     * Reads a TextView's text by id; the view must be a TextView or the cast throws.
     */
    private static String text(Activity screen, int id) {
        return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
    }
}
