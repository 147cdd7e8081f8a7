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
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Project expenses, reached from the project home (gct://project/detail) of a user allowed to see them: the home
 * shows the used and budget totals of project/main/expense/all; its expense row opens the expense screen with the
 * cost pie and the budget-vs-actual chart of the two expense items, and the pie opens the detail with their amounts.
 * The staff costs are fetched by POST (project/main/member/cost/{id}) and drawn as one bar a member, a member
 * without an amount at 0.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectExpenseJobTest {
    private static final long SEE_EXPENSES = 1L | (1L << 30);
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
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
        session.put("project/main/expense/all", "{\"budgetTotal\":\"5000\",\"amountUseTotal\":\"1200.5\",\"projectBudgetViews\":["
                + "{\"expenseName\":\"Travel\",\"expenseTypeId\":1,\"money\":\"3000\",\"amountUse\":\"800\",\"remainingSum\":\"2200\"},"
                + "{\"expenseName\":\"Meals\",\"expenseTypeId\":2,\"money\":\"2000\",\"amountUse\":\"400.5\",\"remainingSum\":\"1599.5\"}]}");
        session.put("project/main/member/cost/5", "{\"userExpense\":[{\"memberId\":\"7\",\"memberName\":\"Li Lei\",\"money\":\"300\"},"
                + "{\"memberId\":\"8\",\"memberName\":\"Han Meimei\",\"money\":\"\"}]}");
        Activity home = SignedInSession.open("gct://project/detail?projectId=5");
        View expenseRow = home.findViewById(R.id.myExpenseLayout);
        TextView actual = home.findViewById(R.id.myActualCost);
        assertTrue(SignedInSession.await(() -> expenseRow.getVisibility() == View.VISIBLE && actual.getText().toString().startsWith("实际费用 ")));
        assertTrue(actual.getText().toString(), actual.getText().toString().contains("1,200.5") || actual.getText().toString().contains("1200.5"));
        assertTrue(SignedInSession.await(() -> !session.server.get("project/main/member/cost/5").getAsJsonObject().has("userExpense"))); // staff query sent
        Thread.sleep(300); // its answer reaches the home
        shadowOf(android.os.Looper.getMainLooper()).idle();

        expenseRow.performClick();
        Intent toExpense = shadowOf(home).getNextStartedActivity();
        assertEquals(ProjectExpenseActivity.class.getName(), toExpense.getComponent().getClassName());
        Activity expense = SignedInSession.launch(toExpense);
        assertEquals(2, ((Chart<?>) expense.findViewById(R.id.proportionOfCostPieChart)).getData().getEntryCount());
        assertTrue(((Chart<?>) expense.findViewById(R.id.ccActualVsBudget)).getData().getEntryCount() >= 2);
        assertEquals(View.VISIBLE, expense.findViewById(R.id.expenseTotalLine).getVisibility());
        Chart<?> staff = expense.findViewById(R.id.ccExpenseTotal);
        assertEquals(2, staff.getData().getEntryCount());
        assertEquals(300f, staff.getData().getYMax(), 0.01f);
        assertEquals(0f, staff.getData().getYMin(), 0.01f); // no amount: 0

        expense.findViewById(R.id.proportionOfCostPieChart).performClick();
        Intent toDetail = shadowOf(expense).getNextStartedActivity();
        assertEquals(ProjectStatisticDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        assertArrayEquals(new int[]{800, 400}, toDetail.getIntArrayExtra("data"));
        Activity detail = SignedInSession.launch(toDetail);
        assertEquals(2, ((Chart<?>) detail.findViewById(R.id.pie_chart)).getData().getEntryCount());
        assertTrue(SignedInSession.text(detail), SignedInSession.text(detail).contains("Travel"));
    }
}
