/*
 * Drives the expense screen end to end under Robolectric against a SignedInSession that serves a
 * canned JSON reply per path. The test opens the summary, switches to the item list, opens the
 * filter popup and picks the amount row, then checks the range screen that the row starts. An
 * inverted range must keep that screen open and show a toast. A valid range finishes it, shows on
 * the filter row, and after the popup's confirm the next list request carries the range. The
 * helpers walk the view tree by hand because several pages hold views with the same id.
 */
package com.pelvara.app.oa.expense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * gct://expense → the expense items → 筛选 → "费用金额" opens NumberRangeActivity: a lowest amount above the highest is
 * refused with its toast; a range is shown on the filter row and, confirmed, the items are asked for again with
 * that range ("comparison" 5, "expenseMoney", "endExpenseMoney").
 */
@RunWith(RobolectricTestRunner.class)
public class NumberRangeJobTest {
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
    public void amountRangeFiltersTheItems() throws Exception {
        // The project summary reply, with two projects whose produced amounts, 1200.5 and 299.5,
        // add up to the 1500 in totalAmountUse.
        session.put("/expense/detailed/project/expense/list", "{\"total\":2,\"totalAmountUse\":\"1500\",\"totalBudgetMoney\":\"8000\",\"items\":["
                + "{\"project\":{\"id\":5,\"title\":\"Office move\"},\"projectBudgetTotalMoney\":\"5000\",\"produceMoney\":\"1200.5\"},"
                + "{\"project\":{\"id\":6,\"title\":\"Data center\"},\"projectBudgetTotalMoney\":\"3000\",\"produceMoney\":\"299.5\"}]}");
        // The item list reply, with two items whose amounts match the 1500 in totalMoney.
        session.put("/expense/detailed/list", "{\"total\":2,\"totalMoney\":\"1500\",\"expenseDetailedBean\":["
                + item("BX-001", "1200.5", "差旅费") + "," + item("BX-002", "299.5", "餐费") + "]}");
        Activity main = SignedInSession.open("gct://expense");
        assertTrue(SignedInSession.await(() -> shown(main.getWindow().getDecorView(), R.id.bottom_total) != null));
        // The bottom total only leads to the item list once it is shown, so the test waits for it
        // before clicking it.
        shown(main.getWindow().getDecorView(), R.id.bottom_total).performClick();
        // Waits for the filter button of the item page, which only exists once that page is shown.
        assertTrue(SignedInSession.await(() -> session.server.get("/expense/detailed/list") != null
                && shown(main.getWindow().getDecorView(), R.id.btn_filter) != null));

        shown(main.getWindow().getDecorView(), R.id.btn_filter).performClick();
        // The filter popup is not part of the activity's window, so it is taken from the popups
        // the application shadow recorded.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView filters = recycler(pop.getContentView());
        row(filters, "费用金额").performClick();
        // Robolectric only records the start that the row's click asks for, so the test launches
        // the range screen itself from that intent.
        NumberRangeActivity range = (NumberRangeActivity) SignedInSession.launch(shadowOf(main).getNextStartedActivity());
        assertEquals("费用金额", range.getTitle().toString());

        ((EditText) range.findViewById(R.id.et_min)).setText("500");
        ((EditText) range.findViewById(R.id.et_max)).setText("100");
        // The range screen's confirm is the menu item with id 1.
        shadowOf(range).clickMenuItem(1);
        assertEquals("最小值不能大于最大值", ShadowToast.getTextOfLatestToast());
        // A refused range leaves the screen open so the values can be corrected.
        assertFalse(range.isFinishing());

        ((EditText) range.findViewById(R.id.et_min)).setText("100");
        ((EditText) range.findViewById(R.id.et_max)).setText("500");
        shadowOf(range).clickMenuItem(1);
        assertTrue(range.isFinishing());
        // The condition is already true, so the only effect of this call is what await does before
        // it tests the condition; the row is read after that.
        SignedInSession.await(() -> true);
        // The typed "100" and "500" come back as doubles, so the row shows "100.0 - 500.0".
        assertTrue(SignedInSession.texts(row(filters, "费用金额")).toString(),
                SignedInSession.texts(row(filters, "费用金额")).contains("100.0 - 500.0"));

        pop.getContentView().findViewById(R.id.ok).performClick();
        // A list request went out before the filter was set, so the test waits for one that
        // carries endExpenseMoney.
        assertTrue(SignedInSession.await(() -> session.server.get("/expense/detailed/list").toString().contains("endExpenseMoney")));
        JsonObject query = session.server.get("/expense/detailed/list").getAsJsonObject();
        assertEquals(query.toString(), 5, query.get("comparison").getAsInt());
        assertEquals(100.0, query.get("expenseMoney").getAsDouble(), 0);
        assertEquals(500.0, query.get("endExpenseMoney").getAsDouble(), 0);
    }

    /**
     * Builds one item: the number serves as both id and singleNumber, and applyAt is a millisecond
     * string. The applicant, the project (5) and the type id (-1) are the same for every item.
     */
    private static String item(String number, String money, String type) {
        return "{\"expenseDetailed\":{\"id\":\"" + number + "\",\"singleNumber\":\"" + number + "\",\"applyAt\":\"1600000000000\",\"money\":\""
                + money + "\"},\"applyUserInfo\":{\"id\":\"7\",\"fullname\":\"Li Lei\"},\"project\":{\"id\":5,\"title\":\"Office move\"},"
                + "\"approvalState\":\"已通过\",\"expenseTypeInfo\":{\"id\":\"-1\",\"name\":\"" + type + "\"}}";
    }

    /** The filter row showing a name (laid out on a phone-sized area). */
    private static View row(RecyclerView list, String name) {
        // A RecyclerView has no child rows until it is measured and laid out. With an exact
        // 1080×1920 area, a row that does not fit inside it is not a child and leads to the
        // AssertionError below.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (SignedInSession.texts(list.getChildAt(i)).contains(name)) return list.getChildAt(i);
        }
        // The message lists every text in the list, so a missing row shows what was there instead.
        throw new AssertionError(name + " not in " + SignedInSession.texts(list));
    }

    /**
     * Depth-first search that returns the first RecyclerView found, or null when the tree holds
     * none.
     */
    private static RecyclerView recycler(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = recycler(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The shown view with an id (the screen keeps a fragment per page). */
    private static View shown(View view, int id) {
        // isShown is false if the view or any ancestor is not visible, so the copy on a hidden
        // page is passed over. The first shown match in depth-first pre-order wins.
        if (view.getId() == id && view.isShown()) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }
}
