package com.pelvara.app.oa.expense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * gct://expense: the overview lists the projects' budgets and spending fed at POST "expense/detailed/project/expense/list";
 * its total at the bottom opens the expense items of all projects fed at POST "expense/detailed/list".
 */
@RunWith(RobolectricTestRunner.class)
public class ExpenseJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        session.put("/project/projects/query/firstType", "[]");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void overviewListsProjectsAndItsTotalOpensTheItems() throws Exception {
        session.put("/expense/detailed/project/expense/list", "{\"total\":2,\"totalAmountUse\":\"1500\",\"totalBudgetMoney\":\"8000\",\"items\":["
                + "{\"project\":{\"id\":5,\"title\":\"Office move\"},\"projectBudgetTotalMoney\":\"5000\",\"produceMoney\":\"1200.5\"},"
                + "{\"project\":{\"id\":6,\"title\":\"Data center\"},\"projectBudgetTotalMoney\":\"3000\",\"produceMoney\":\"299.5\"}]}");
        session.put("/expense/detailed/list", "{\"total\":2,\"totalMoney\":\"1500\",\"expenseDetailedBean\":["
                + item("BX-001", "1200.5", "Office move", "差旅费") + "," + item("BX-002", "299.5", "Data center", "餐费") + "]}");
        Activity main = SignedInSession.open("gct://expense");
        assertTrue(main instanceof ExpenseMainActivity);
        String overview = shownItems(main, 2);
        assertTrue(overview, overview.contains("Office move") && overview.contains("Data center") && overview.contains("预算费用:"));
        // The first overview request carries a limit of 20.
        assertEquals(20, session.server.get("/expense/detailed/project/expense/list").getAsJsonObject().get("limit").getAsInt());

        // The total starts no new screen: the items replace the overview in the same activity,
        // whose title changes.
        main.findViewById(R.id.bottom_total).performClick();
        assertTrue(SignedInSession.await(() -> session.server.get("/expense/detailed/list") != null));
        String items = shownItems(main, 2);
        assertTrue(items, items.contains("BX-001") && items.contains("BX-002") && items.contains("Li Lei") && items.contains("已通过"));
        assertTrue(SignedInSession.text(main), SignedInSession.text(main).contains("共计2条记录"));
        assertEquals("费用明细", main.getTitle().toString());
    }

    @Test
    public void pickedProjectTypeFiltersTheOverview() throws Exception {
        session.put("/expense/detailed/project/expense/list", "{\"total\":1,\"items\":["
                + "{\"project\":{\"id\":5,\"title\":\"Office move\"},\"projectBudgetTotalMoney\":\"5000\",\"produceMoney\":\"1200.5\"}]}");
        session.put("project/projects/query/firstType", "[{\"id\":31,\"name\":\"工程类\"},{\"id\":32,\"name\":\"市场类\"}]");
        Activity main = SignedInSession.open("gct://expense");
        shownItems(main, 1);
        SignedInSession.tap(main.findViewById(R.id.btn_filter));
        android.widget.PopupWindow pop = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        SignedInSession.tap(SignedInSession.withText(pop.getContentView(), "项目类型"));
        // Choosing the project-type entry starts the picker for a result; the test takes that
        // intent and launches the picker itself.
        android.content.Intent toPicker = org.robolectric.Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        Activity picker = SignedInSession.launch(toPicker);
        RecyclerView types = find(picker.getWindow().getDecorView());
        assertTrue(SignedInSession.await(() -> types.getChildCount() == 4)); // 全部, the two, 其他
        SignedInSession.tap(SignedInSession.withText(types, "市场类"));
        // Tapping a row sets the result and finishes the picker at once.
        assertTrue(picker.isFinishing());
        // Robolectric does not return the picker's result to the opener on its own, so the test
        // passes the picker's code and intent back to the overview.
        org.robolectric.Shadows.shadowOf(main).receiveResult(toPicker, org.robolectric.Shadows.shadowOf(picker).getResultCode(),
                org.robolectric.Shadows.shadowOf(picker).getResultIntent());
        SignedInSession.tap(pop.getContentView().findViewById(R.id.ok));
        assertTrue(session.server.get("/expense/detailed/project/expense/list").toString(),
                SignedInSession.await(() -> session.server.get("/expense/detailed/project/expense/list").getAsJsonObject().has("type")));
        // 32 is the id fed for the picked type.
        assertEquals(32, session.server.get("/expense/detailed/project/expense/list").getAsJsonObject().get("type").getAsInt());
    }

    /**
     * Builds one expense item in the shape of the items answer. The number serves as both its id
     * and its single number, and every item has the applicant Li Lei and the approval state the
     * test looks for.
     */
    private static String item(String number, String money, String project, String type) {
        return "{\"expenseDetailed\":{\"id\":\"" + number + "\",\"singleNumber\":\"" + number + "\",\"applyAt\":\"1600000000000\",\"money\":\""
                + money + "\"},\"applyUserInfo\":{\"id\":\"7\",\"fullname\":\"Li Lei\"},\"project\":{\"id\":5,\"title\":\"" + project
                + "\"},\"approvalState\":\"已通过\",\"expenseTypeInfo\":{\"id\":\"-1\",\"name\":\"" + type + "\"}}";
    }

    /** The texts of the screen's visible list once it holds count items (laid out on a phone-sized area). */
    private static String shownItems(Activity screen, int count) throws InterruptedException {
        // The list is looked up inside the poll because the screen may show it only after loading.
        // It is found again afterwards, since the lambda's local variable is out of scope there.
        assertTrue(SignedInSession.await(() -> {
            RecyclerView list = find(screen.getWindow().getDecorView());
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == count;
        }));
        RecyclerView list = find(screen.getWindow().getDecorView());
        // Measured at exactly 1080 by 1920 and laid out so the rows are bound before their texts
        // are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return String.join("\n", SignedInSession.texts(list));
    }

    /**
     * Searches depth first and returns the first RecyclerView that isShown, meaning it and its
     * ancestors are visible and attached, so a hidden list is passed over. A view that is not a
     * ViewGroup skips the loop, and null comes back when no list is shown.
     */
    private static RecyclerView find(View view) {
        if (view instanceof RecyclerView && view.isShown()) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
