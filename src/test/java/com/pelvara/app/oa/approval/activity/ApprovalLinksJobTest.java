/*
 * Opens an approval whose "relate" data links two approvals and two projects, and checks the rows
 * the detail draws for each kind. Tapping the approvals row must open
 * ApprovalAssociateSelectActivity with both linked titles and no visible check boxes. Tapping each
 * listed approval must start the detail screen matching its type, with its id as the extra. Views
 * are found by their exact text, then by the nearest ancestor that takes clicks.
 */
package com.pelvara.app.oa.approval.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

/**
 * The records an approval links to ("relate") on its detail page: one row per kind (AssociateDetailViewImpl), the
 * approvals row opening ApprovalAssociateSelectActivity read-only (no check boxes), whose rows open each linked
 * approval in its own detail screen (a reimbursement in ReimburseDetailActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class ApprovalLinksJobTest {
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
    public void linkedRecordsAreShownAndOpenTheirDetail() throws Exception {
        // a1 links a general approval a2, a reimbursement r3 and projects p1 and p2.
        session.put("/general/a1", "{\"id\":\"a1\",\"type\":\"general\",\"title\":\"采购审批\",\"status\":\"1\","
                + "\"owner\":\"u2\",\"ownerInfo\":{\"id\":\"u2\",\"name\":\"李四\"},\"categories\":[{\"id\":\"f1\",\"name\":\"采购\","
                + "\"type\":\"general\",\"children\":[{\"id\":\"e1\",\"key\":\"item\",\"name\":\"物品\",\"type\":\"string\",\"value\":\"笔记本电脑\"}]}],"
                + "\"relate\":{\"approval\":[{\"id\":\"a2\",\"type\":\"general\",\"title\":\"差旅报销申请\"},"
                + "{\"id\":\"r3\",\"type\":\"reimburse\",\"title\":\"出差报销\"}],"
                + "\"project\":[{\"id\":\"p1\",\"type\":\"project\",\"title\":\"项目A\"},{\"id\":\"p2\",\"type\":\"project\",\"title\":\"项目B\"}]}}");
        // as ApprovalDetailActivity.navApprovalDetailActivity(context, id, type) starts it
        ApprovalDetailActivity detail = SignedInSession.launch(ApprovalDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ApprovalDetailActivity.class)
                        .putExtra("id", "a1").putExtra("type", "general").putExtra("_intent_detail_type", 2));
        // Each kind's row is its label, " - ", then the titles joined by "、"; the wait covers the
        // detail loading.
        assertTrue(SignedInSession.text(detail), SignedInSession.await(() -> SignedInSession.text(detail).contains("笔记本电脑")
                && SignedInSession.text(detail).contains("关联审批表单 - 差旅报销申请、出差报销")));
        assertTrue(SignedInSession.text(detail), SignedInSession.text(detail).contains("关联项目 - 项目A、项目B"));

        // The label text itself may carry no click listener, so the tap goes to the nearest
        // ancestor that has one.
        View row = clickable(find(detail.getWindow().getDecorView(), "关联审批表单 - 差旅报销申请、出差报销"));
        row.performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        // The target class is checked from the intent before the screen is launched from it.
        assertEquals(ApprovalAssociateSelectActivity.class.getName(), next.getComponent().getClassName());
        ApprovalAssociateSelectActivity links = (ApprovalAssociateSelectActivity) SignedInSession.launch(next);
        assertTrue(SignedInSession.text(links), SignedInSession.await(() -> SignedInSession.text(links).contains("差旅报销申请") && SignedInSession.text(links).contains("出差报销")));
        // Only rows currently attached to the list are checked; each check box must be absent or
        // not visible.
        for (int i = 0; i < links.mListView.getChildCount(); i++) {
            View check = links.mListView.getChildAt(i).findViewById(R.id.check);
            assertTrue(check == null || check.getVisibility() != View.VISIBLE); // read-only: nothing to tick
        }

        clickable(find(links.mListView, "出差报销")).performClick();
        // Each getNextStartedActivity call takes the latest recorded start, so each tap is
        // followed at once by its check.
        Intent reimburse = shadowOf(links).getNextStartedActivity();
        assertEquals(ReimburseDetailActivity.class.getName(), reimburse.getComponent().getClassName());
        assertEquals("r3", reimburse.getStringExtra("id"));
        clickable(find(links.mListView, "差旅报销申请")).performClick();
        Intent general = shadowOf(links).getNextStartedActivity();
        assertEquals(ApprovalDetailActivity.class.getName(), general.getComponent().getClassName());
        assertEquals("a2", general.getStringExtra("id"));
    }

    /**
     * Returns the first TextView in depth-first order whose whole text equals text, or null when
     * none does.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View clickable(View view) {
        // find returns null on no match, so the assertion fails before the parent walk could
        // start.
        assertNotNull(view);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        return view;
    }
}
