/*
 * Robolectric tests open the reimbursement screens through their links against a stub server held
 * by a SignedInSession. Each test first stores a JSON answer for a path with session.put, then
 * opens a route and polls the shown text until the asynchronous load lands. The session is built
 * fresh before each test and stopped after it, so answers stored in one test do not reach the
 * next. The list test also lays its rows out, taps the first and checks the intent that tap
 * records.
 */
package com.pelvara.app.oa.approval.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * gct://approve/detail of type reimburse (opened as gct://reimburse/detail) shows a reimbursement: its total, the
 * project and task it is charged to ("无" where it names no task) above its expense items. gct://project/approval lists a project's approvals and opens a reimbursement
 * among them in that screen; a link without a project is refused with "项目不存在".
 */
@RunWith(RobolectricTestRunner.class)
public class ReimburseDetailJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** An expense kind of the reimbursement with its one item (the server gives each level its amount). */
    private static String kind(String id, String name, String reason, String amount) {
        // Builds three levels: the kind, one child with the same name and amount, and a string
        // leaf "事由" holding the reason. Ids come from the kind id, so k1 gives k1-t and k1-reason.
        // Arguments are pasted in as they are, so they must hold no quote or backslash.
        return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"amount\":\"" + amount + "\",\"children\":["
                + "{\"id\":\"" + id + "-t\",\"name\":\"" + name + "\",\"amount\":\"" + amount + "\",\"children\":["
                + "{\"id\":\"" + id + "-reason\",\"name\":\"事由\",\"type\":\"string\",\"value\":\"" + reason + "\"}]}]}";
    }

    @Test
    public void showsTheItemsAndWhatTheyAreChargedTo() throws Exception {
        // The kinds add up, 1000 + 234.5 = 1234.5, matching both the reimbursement's and its
        // category's amount. No task is given, which the "无" check below relies on.
        session.put("/reimburse/r9", "{\"id\":\"r9\",\"type\":\"reimburse\",\"title\":\"出差报销\",\"status\":\"1\",\"amount\":\"1234.5\","
                + "\"owner\":\"u2\",\"ownerInfo\":{\"id\":\"u2\",\"name\":\"李四\"},\"project\":{\"id\":\"p1\",\"name\":\"项目A\"},"
                + "\"categories\":[{\"id\":\"r1\",\"name\":\"报销\",\"type\":\"reimburse\",\"amount\":\"1234.5\",\"children\":["
                + kind("k1", "差旅费", "去上海见客户", "1000") + "," + kind("k2", "餐费", "客户晚餐", "234.5") + "]}]}");
        Activity detail = SignedInSession.open("gct://approve/detail?id=r9&type=reimburse");
        assertTrue(detail instanceof ReimburseDetailActivity);
        // The message argument is evaluated before await runs, so a failure reports the text as it
        // stood before the wait.
        assertTrue(SignedInSession.text(detail), SignedInSession.await(() -> SignedInSession.text(detail).contains("项目A")));
        String shown = SignedInSession.text(detail);
        // "费用所属任务\n无" only matches when the task's value is the text right after its label.
        assertTrue(shown, shown.contains("费用所属项目") && shown.contains("费用所属任务\n无"));
        // The amount 1234.5 must appear with two decimals and a ￥ sign, as "￥1234.50".
        assertTrue(shown, shown.contains("￥1234.50") && shown.contains("差旅费") && shown.contains("餐费"));
    }

    @Test
    public void projectApprovalsOpenTheirDetail() throws Exception {
        // Status is a number here, where the detail answer gives the string "1". Row 0 is the
        // reimbursement r9 and row 1 a general approval.
        session.put("/approval/project/p1", "{\"total\":2,\"items\":["
                + "{\"id\":\"r9\",\"type\":\"reimburse\",\"title\":\"出差报销\",\"status\":1,\"ownerInfo\":{\"id\":\"u2\",\"name\":\"李四\"}},"
                + "{\"id\":\"a1\",\"type\":\"general\",\"title\":\"采购审批\",\"status\":1,\"ownerInfo\":{\"id\":\"u2\",\"name\":\"李四\"}}]}");
        Activity list = SignedInSession.open("gct://project/approval?projectId=p1");
        assertTrue(list instanceof PRAActivity);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        assertTrue(SignedInSession.await(() -> rows.getAdapter().getItemCount() == 2));
        // A RecyclerView creates no child views until measured and laid out. A 1080×1920 area lets
        // both rows be bound, so their texts can be read and getChildAt(0) exists.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        String shown = String.join("\n", SignedInSession.texts(rows));
        assertTrue(shown, shown.contains("出差报销") && shown.contains("采购审批"));

        rows.getChildAt(0).performClick();
        // The click only records the intent on the shadow; nothing is launched. The extra "id"
        // must carry r9.
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(ReimburseDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("r9", next.getStringExtra("id"));

        // Without projectId the screen shows the toast and finishes itself.
        Activity noProject = SignedInSession.open("gct://project/approval");
        assertEquals("项目不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(noProject.isFinishing());
    }
}
