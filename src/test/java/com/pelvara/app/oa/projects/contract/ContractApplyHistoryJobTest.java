/*
 * Checks contract applications and the approval record of a contract. The contract home opens the
 * list fed by project/contract/grant/list, and its first row starts the contract detail. The
 * list's category popup switches to finished contracts, and back to pending while the server
 * refuses the path; the earlier pending list then shows again. The second test opens contract c3's
 * approval record in GeneralFragmentActivity. Only its review with a diff links to the change
 * screen, and that screen hides the unchanged amount.
 */
package com.pelvara.app.oa.projects.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Contract applications and their history: the contract home's "contract applications" opens the list of
 * project/contract/grant/list (a contract without a type named generically) whose row opens the contract; an
 * older contract's approval record lists its reviews, and a review carrying a change opens the change's old and
 * new values (a value left unchanged is not shown; a review without a change offers no link).
 */
@RunWith(RobolectricTestRunner.class)
public class ContractApplyHistoryJobTest {
    /**
     * A fresh session per test, stopped in tearDown.
     */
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
     * A 20000 px tall exact layout so every row binds before the texts are read.
     */
    private static List<String> laidOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 20000);
        return SignedInSession.texts(view);
    }

    /**
     * Returns the first RecyclerView that is shown, searching depth first, so hidden lists on the
     * same screen are skipped; null when none is shown.
     */
    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView && view.isShown()) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findRecycler(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void contractHomeListsTheContractApplications() throws Exception {
        // c1 is type 2 with contract type Sales, shown as "提交了【Sales】申请" and "收款合同:"; c2 is type 1
        // with no type, shown as "提交了合同审批" and "付款合同:". Status 2 shows as 审批中.
        session.put("project/contract/grant/list", "{\"items\":["
                + "{\"id\":\"c1\",\"modelType\":1,\"type\":2,\"status\":2,\"title\":\"Office lease\",\"amount\":\"120000\","
                + "\"ownerId\":8,\"ownerIdInfo\":{\"id\":\"8\",\"fullname\":\"Han Meimei\"},\"contractType\":{\"id\":\"t1\",\"name\":\"Sales\"}},"
                + "{\"id\":\"c2\",\"modelType\":1,\"type\":1,\"status\":3,\"title\":\"Cloud service\",\"amount\":\"50000\","
                + "\"ownerId\":9,\"ownerIdInfo\":{\"id\":\"9\",\"fullname\":\"Wang Fang\"}}]}");
        // as the contract tab of gct://project starts it
        Activity home = SignedInSession.launch(ContractMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), ContractMainActivity.class));
        home.findViewById(R.id.contract_apply_layout).performClick();
        Intent toApplies = shadowOf(home).getNextStartedActivity();
        assertEquals(ContractApplyListActivity.class.getName(), toApplies.getComponent().getClassName());

        Activity applies = SignedInSession.launch(toApplies);
        RecyclerView[] list = new RecyclerView[1];
        // The assignment inside the lambda keeps the found list for later lines. The wait needs
        // both an adapter and at least two items.
        assertTrue(SignedInSession.await(() -> (list[0] = findRecycler(applies.getWindow().getDecorView())) != null
                && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() >= 2));
        List<String> shown = laidOut(list[0]);
        assertTrue(shown.toString(), shown.contains("提交了【Sales】申请") && shown.contains("收款合同:Office lease") && shown.contains("审批中"));
        assertTrue(shown.toString(), shown.contains("提交了合同审批") && shown.contains("付款合同:Cloud service") && shown.contains("Wang Fang"));
        // The first row is c1, and its id goes out as the CONTRACT_ID extra.
        list[0].getChildAt(0).performClick();
        Intent toContract = shadowOf(applies).getNextStartedActivity();
        assertEquals(ContractDetailActivity.class.getName(), toContract.getComponent().getClassName());
        assertEquals("c1", toContract.getStringExtra("CONTRACT_ID"));

        // the finished ones, then the pending ones again while the server refuses: the pending list read before comes back
        session.put("project/contract/grant/list", "{\"items\":[{\"id\":\"c9\",\"modelType\":1,\"type\":1,\"status\":3,"
                + "\"title\":\"Printer rental\",\"amount\":\"900\",\"ownerId\":9,\"ownerIdInfo\":{\"id\":\"9\",\"fullname\":\"Wang Fang\"}}]}");
        pick(applies, "已完成");
        assertTrue(SignedInSession.await(() -> laidOut(list[0]).contains("付款合同:Printer rental")));
        // From here the server refuses the list path.
        session.server.refuse("project/contract/grant/list", "1", "busy");
        pick(applies, "审批中");
        // The stub now holds only c9, so "Office lease" can only come from the pending list read
        // earlier.
        assertTrue(SignedInSession.await(() -> laidOut(list[0]).contains("收款合同:Office lease")));
    }

    /**
     * Opens the title's category popup and finds the text. It climbs to the nearest ancestor with
     * a click listener, since the label itself may not handle clicks. A missing text leaves row
     * null and throws.
     */
    private static void pick(Activity applies, String category) {
        applies.findViewById(R.id.custom_title).performClick();
        View row = withText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), category);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
    }

    /**
     * Depth first, it returns the first TextView whose text equals the given string, or null.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void approvalRecordOpensTheChangeOfAReview() throws Exception {
        // Two reviews: the first carries a diff in which the name changes and the amount stays
        // 120000; the second has remark OK and no diff.
        session.put("project/contract/c3", "{\"id\":\"c3\",\"name\":\"Office lease 2\",\"number\":\"HT-003\",\"type\":2,\"status\":1,"
                + "\"amount\":\"120000\",\"principalById\":8,\"principalByIdInfo\":{\"id\":\"8\",\"fullname\":\"Han Meimei\"},"
                + "\"contractType\":{\"id\":\"t1\",\"name\":\"Sales\",\"types\":[2]},\"supplier\":{\"id\":\"s1\",\"name\":\"Acme\"},"
                + "\"payReceive\":{\"received\":\"0\",\"receivables\":\"120000\"},\"invoice\":{\"received\":\"0\",\"receivables\":\"120000\"},"
                + "\"spec\":[{\"type\":2,\"amount\":\"60000\",\"percent\":\"50\"},{\"type\":2,\"amount\":\"60000\",\"percent\":\"50\"}],"
                + "\"reviews\":[{\"owner\":8,\"ownerInfo\":{\"id\":\"8\",\"fullname\":\"Han Meimei\"},\"startTime\":1600000000000,\"result\":7,"
                + "\"diff\":{\"oldContract\":{\"name\":\"Office lease\",\"amount\":\"120000\"},\"newContract\":{\"name\":\"Office lease 2\",\"amount\":\"120000\"}}},"
                + "{\"owner\":9,\"ownerInfo\":{\"id\":\"9\",\"fullname\":\"Wang Fang\"},\"startTime\":1600000500000,\"result\":3,\"remark\":\"OK\"}]}");
        Activity detail = SignedInSession.open("gct://project/contract/detail?id=c3");
        // Waits for both the record row and the contract number, so the click lands on a fully
        // loaded detail.
        assertTrue(SignedInSession.await(() -> detail.findViewById(R.id.contract_approval_record) != null
                && "HT-003".contentEquals(((TextView) detail.findViewById(R.id.contract_number)).getText())));
        detail.findViewById(R.id.contract_approval_record).performClick();
        Intent toRecord = shadowOf(detail).getNextStartedActivity();
        assertEquals(GeneralFragmentActivity.class.getName(), toRecord.getComponent().getClassName());

        Activity record = SignedInSession.launch(toRecord);
        RecyclerView[] list = new RecyclerView[1];
        assertTrue(SignedInSession.await(() -> (list[0] = findRecycler(record.getWindow().getDecorView())) != null
                && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() >= 2));
        List<String> shown = laidOut(list[0]);
        assertTrue(shown.toString(), shown.toString().contains("Han Meimei") && shown.toString().contains("Wang Fang") && shown.contains("提交修改申请") && shown.contains("备注:OK"));
        RecyclerView rows = list[0];
        // Row 0 is the review with the diff and row 1 the one without, in the order of the reviews
        // array.
        View changed = rows.getChildAt(0).findViewById(R.id.tvDiff), plain = rows.getChildAt(1).findViewById(R.id.tvDiff);
        assertEquals(View.GONE, plain.getVisibility()); // a review without a change offers no link
        changed.performClick();
        Intent toChange = shadowOf(record).getNextStartedActivity();
        assertEquals(ContractHistoryDetailActivity.class.getName(), toChange.getComponent().getClassName());

        Activity change = SignedInSession.launch(toChange);
        assertEquals("合同修改记录", change.getTitle().toString());
        List<String> values = SignedInSession.texts(change.findViewById(android.R.id.content));
        assertTrue(values.toString(), values.contains("Office lease 2") && values.contains("Office lease"));
        // The amount is the same in the old and new contract, so it appears in neither plain nor
        // grouped form.
        assertTrue(values.toString(), values.stream().noneMatch(v -> v.contains("120,000") || v.contains("120000")));
    }
}
