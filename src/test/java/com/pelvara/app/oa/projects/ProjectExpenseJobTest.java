/*
 * Tests the project expense screens in Robolectric, starting from the project home opened by deep
 * link. setUp signs a session in and registers the project's JSON, with an expense permission
 * mask, under both project paths. Each test then registers the expense totals and the staff costs,
 * clicks from the home to the expense screen and on to a detail screen, and launches each captured
 * intent by hand. Before clicking the expense row, each test waits for the staff-cost query to go
 * out and for its answer to be handled, and only then checks the staff chart. tearDown stops the
 * session after every test.
 */
package com.pelvara.app.oa.projects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.highlight.Highlight;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.lib.sdk.utils.StringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

/**
 * Project expenses, reached from the project home (gct://project/detail) of a user allowed to see them: the home
 * shows the used and budget totals of project/main/expense/all; its expense row opens the expense screen with the
 * cost pie and the budget-vs-actual chart of the two expense items, and the pie opens the detail with their amounts.
 * The staff costs are fetched by POST (project/main/member/cost/{id}) and drawn as one bar a member, a member
 * without an amount at 0; the "人员费用合计" row opens the staff-cost detail, where a picked bar names the member and
 * the amount (0 for a member without one).
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectExpenseJobTest {
    /**
     * Permission mask with bits 0 and 30 set (1 + 1073741824 = 1073741825), written into the
     * project's userPermission; the tests rely on it to make the home show the expense row.
     */
    private static final long SEE_EXPENSES = 1L | (1L << 30);
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        // The same project JSON goes under both project paths so that whichever one the home
        // requests is answered; it holds 4 doing and 6 done tasks.
        String project = "{\"id\":5,\"title\":\"Office move\",\"doingTasks\":4,\"doneTasks\":6,\"taskStat\":{\"done\":6,\"todo\":4},"
                + "\"leaders\":[7],\"userPermission\":" + SEE_EXPENSES + "}";
        session.put("project/projects/v2.2/5", project);
        session.put("project/projects/5", project);
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void homeOpensTheExpenseCharts() throws Exception {
        // Budget 5000 split into 3000 and 2000; the used amounts 800 + 400.5 give the 1200.5 of
        // amountUseTotal that the home has to show.
        session.put("project/main/expense/all", "{\"budgetTotal\":\"5000\",\"amountUseTotal\":\"1200.5\",\"projectBudgetViews\":["
                + "{\"expenseName\":\"Travel\",\"expenseTypeId\":1,\"money\":\"3000\",\"amountUse\":\"800\",\"remainingSum\":\"2200\"},"
                + "{\"expenseName\":\"Meals\",\"expenseTypeId\":2,\"money\":\"2000\",\"amountUse\":\"400.5\",\"remainingSum\":\"1599.5\"}]}");
        // The second member's money is an empty string, the case the staff chart must draw as 0.
        session.put("project/main/member/cost/5", "{\"userExpense\":[{\"memberId\":\"7\",\"memberName\":\"Li Lei\",\"money\":\"300\"},"
                + "{\"memberId\":\"8\",\"memberName\":\"Han Meimei\",\"money\":\"\"}]}");
        Activity home = SignedInSession.open("gct://project/detail?projectId=5");
        View expenseRow = home.findViewById(R.id.myExpenseLayout);
        TextView actual = home.findViewById(R.id.myActualCost);
        // Waits until the row is visible and the actual-cost label has been filled in, not just
        // laid out with its default text.
        assertTrue(SignedInSession.await(() -> expenseRow.getVisibility() == View.VISIBLE && actual.getText().toString().startsWith("实际费用 ")));
        // Accepts 1200.5 with or without a grouping separator, so the check holds under either
        // money format; on failure the message shows the label's text.
        assertTrue(actual.getText().toString(), actual.getText().toString().contains("1,200.5") || actual.getText().toString().contains("1200.5"));
        // The wait ends once the entry kept under the staff-cost path no longer holds the
        // registered userExpense field.
        assertTrue(SignedInSession.await(() -> !session.server.get("project/main/member/cost/5").getAsJsonObject().has("userExpense"))); // staff query sent
        Thread.sleep(300); // its answer reaches the home
        // Runs the main looper's queued work so that whatever the staff answer posted is handled
        // before the row is clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        expenseRow.performClick();
        // Robolectric records the started intent instead of starting the activity, so the test
        // reads the intent and launches it itself.
        Intent toExpense = shadowOf(home).getNextStartedActivity();
        assertEquals(ProjectExpenseActivity.class.getName(), toExpense.getComponent().getClassName());
        Activity expense = SignedInSession.launch(toExpense);
        assertEquals(2, ((Chart<?>) expense.findViewById(R.id.proportionOfCostPieChart)).getData().getEntryCount());
        // Only a lower bound, because the budget-vs-actual chart may hold more than one entry per
        // expense item.
        assertTrue(((Chart<?>) expense.findViewById(R.id.ccActualVsBudget)).getData().getEntryCount() >= 2);
        assertEquals(View.VISIBLE, expense.findViewById(R.id.expenseTotalLine).getVisibility());
        Chart<?> staff = expense.findViewById(R.id.ccExpenseTotal);
        // Two bars, one per member: the highest is Li Lei's 300, and the lowest is the 0 drawn for
        // the empty amount.
        assertEquals(2, staff.getData().getEntryCount());
        assertEquals(300f, staff.getData().getYMax(), 0.01f);
        assertEquals(0f, staff.getData().getYMin(), 0.01f); // no amount: 0

        expense.findViewById(R.id.proportionOfCostPieChart).performClick();
        Intent toDetail = shadowOf(expense).getNextStartedActivity();
        assertEquals(ProjectStatisticDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        // The pie passes the used amounts as ints: 800 stays 800, and 400.5 becomes 400 because
        // the fraction is dropped.
        assertArrayEquals(new int[]{800, 400}, toDetail.getIntArrayExtra("data"));
        Activity detail = SignedInSession.launch(toDetail);
        assertEquals(2, ((Chart<?>) detail.findViewById(R.id.pie_chart)).getData().getEntryCount());
        assertTrue(SignedInSession.text(detail), SignedInSession.text(detail).contains("Travel"));
    }

    @Test
    public void staffCostDetailNamesThePickedMember() throws Exception {
        session.put("project/main/expense/all", "{\"budgetTotal\":\"5000\",\"amountUseTotal\":\"1200.5\",\"projectBudgetViews\":["
                + "{\"expenseName\":\"Travel\",\"expenseTypeId\":1,\"money\":\"3000\",\"amountUse\":\"800\",\"remainingSum\":\"2200\"},"
                + "{\"expenseName\":\"Meals\",\"expenseTypeId\":2,\"money\":\"2000\",\"amountUse\":\"400.5\",\"remainingSum\":\"1599.5\"}]}");
        session.put("project/main/member/cost/5", "{\"userExpense\":[{\"memberId\":\"7\",\"memberName\":\"Li Lei\",\"money\":\"300\"},"
                + "{\"memberId\":\"8\",\"memberName\":\"Han Meimei\",\"money\":\"\"}]}");
        Activity home = SignedInSession.open("gct://project/detail?projectId=5");
        View expenseRow = home.findViewById(R.id.myExpenseLayout);
        assertTrue(SignedInSession.await(() -> expenseRow.getVisibility() == View.VISIBLE));
        assertTrue(SignedInSession.await(() -> !session.server.get("project/main/member/cost/5").getAsJsonObject().has("userExpense")));
        Thread.sleep(300); // the staff answer reaches the home
        shadowOf(android.os.Looper.getMainLooper()).idle();
        expenseRow.performClick();
        Activity expense = SignedInSession.launch(shadowOf(home).getNextStartedActivity());

        // The staff-cost total row is the view that opens the staff-cost detail.
        expense.findViewById(R.id.rlExpenseTotal).performClick();
        Intent toDetail = shadowOf(expense).getNextStartedActivity();
        assertEquals(ProjectExpenseDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        Activity detail = SignedInSession.launch(toDetail);
        // The detail takes its title from the staff-cost string resource.
        assertEquals(expense.getString(R.string.project_staff_of_cost), detail.getTitle().toString());
        CombinedChart chart = detail.findViewById(R.id.combindChart);
        assertEquals(2, chart.getData().getEntryCount());

        // x 0 is the first bar (Li Lei, y 300) in data set 0; setDataIndex(0) picks the first data
        // inside the combined data, and passing true to highlightValue calls the selection
        // listener that fills the labels.
        Highlight first = new Highlight(0f, 300f, 0);
        first.setDataIndex(0);
        chart.highlightValue(first, true);
        assertEquals("Li Lei", ((TextView) detail.findViewById(R.id.content_title)).getText().toString());
        // The expected text comes from the same formatter the screen uses, so the check does not
        // depend on the money format.
        assertEquals(StringUtils.formatMoney(new BigDecimal("300"), false), ((TextView) detail.findViewById(R.id.record_count)).getText().toString());

        // x 1 is the second bar, Han Meimei, whose empty amount was drawn at y 0.
        Highlight second = new Highlight(1f, 0f, 0);
        second.setDataIndex(0);
        chart.highlightValue(second, true); // no amount: shown as 0
        assertEquals("Han Meimei", ((TextView) detail.findViewById(R.id.content_title)).getText().toString());
        assertEquals(StringUtils.formatMoney(new BigDecimal("0"), false), ((TextView) detail.findViewById(R.id.record_count)).getText().toString());
    }
}
