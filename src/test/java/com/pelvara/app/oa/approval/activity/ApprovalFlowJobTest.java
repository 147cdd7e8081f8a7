/*
 * Drives the owner's draft approval through choosing and adding a review flow under Robolectric,
 * against fake server replies held by a fresh SignedInSession per test. Both tests start from
 * openFlows, which sends the draft from its detail, waits for the flow titles in the status row,
 * taps the row and launches the flow list it started. One test taps the list's rows and checks
 * which tap closes the list and what the detail then shows. The other opens the add-flow screen,
 * picks approvers from a synced contact book and checks the stored post body.
 */
package com.pelvara.app.oa.approval.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactDoc;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.approval.base.ApprovalDetailStatusView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The owner's draft approval: 提交 in its detail checks the form ("options/{category}") and shows the flows of
 * "{type}/reviews/{id}" in the status row; the row opens ApprovalSelectActivity, where tapping the flow already
 * chosen changes nothing and another flow goes back to the detail; its title opens AddApprovalFlowActivity,
 * which refuses a flow without approvers and posts the picked approvers to "{type}/reviews".
 */
@RunWith(RobolectricTestRunner.class)
public class ApprovalFlowJobTest {
    /**
     * Reply for the contact sync in loadBook: three active users, id 7 marked root and matching
     * the draft's owner, plus ids 11 and 12, which the add-flow test picks in that order and
     * expects back as [11,12].
     */
    private static final String BOOK = "{\"updatedAt\":\"1700000000\",\"items\":["
            + "{\"id\":7,\"fullname\":\"Li Lei\",\"type\":\"1\",\"status\":\"1\",\"root\":true},"
            + "{\"id\":11,\"fullname\":\"Alice\",\"type\":\"1\",\"status\":\"1\"},"
            + "{\"id\":12,\"fullname\":\"Bob\",\"type\":\"1\",\"status\":\"1\"}]}";

    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        // Released before the new session so contacts synced by an earlier test cannot satisfy
        // loadBook's wait or fill the picker.
        ContactDoc.release();
        session = new SignedInSession();
        // Draft with status "0" owned by user 7; its only required field already has a value, so
        // the form check against the empty "/options/f9" reply lets the send go on to load the
        // flows.
        session.put("/general/a3", "{\"id\":\"a3\",\"type\":\"general\",\"title\":\"草稿审批\",\"status\":\"0\","
                + "\"owner\":\"7\",\"ownerInfo\":{\"id\":\"7\",\"name\":\"Li Lei\"},\"categories\":[{\"id\":\"f9\","
                + "\"name\":\"通用审批\",\"type\":\"general\",\"children\":["
                + "{\"id\":\"e1\",\"key\":\"subject\",\"name\":\"申请事项\",\"type\":\"string\",\"properties\":{\"required\":true},\"value\":\"购买显示器\"},"
                + "{\"id\":\"e2\",\"key\":\"reason\",\"name\":\"申请理由\",\"type\":\"text\",\"value\":\"旧显示器损坏\"}]}]}");
        session.put("/options/f9", "{}");
        session.put("/general/enabled", "{\"enabledAndroid\":\"1\"}");
        // Two flows in this order; r1's title is what openFlows waits for in the status row, and
        // r2 is the row whose tap the select test expects to close the list.
        session.put("/general/reviews/a3", "{\"emptyMRIds\":[],\"items\":["
                + "{\"id\":\"r1\",\"title\":\"系统流程\",\"type\":\"0\"},{\"id\":\"r2\",\"title\":\"部门经理审批\",\"type\":\"1\"}]}");
    }

    @After
    public void tearDown() {
        // Session stopped first, then the contact singleton released again so nothing loaded here
        // reaches the next test.
        session.stop();
        ContactDoc.release();
    }

    /** The detail after 提交, with the flows in its status row; returns the flow screen the row opens. */
    private static ApprovalSelectActivity openFlows(ApprovalDetailActivity[] detailOut) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApprovalDetailActivity.class)
                .putExtra("id", "a3").putExtra("type", "general").putExtra("_intent_detail_type", 2);
        ApprovalDetailActivity detail = SignedInSession.launch(ApprovalDetailActivity.class, intent);
        // The click below needs both the loaded model and the visible button, so it waits for
        // both.
        assertTrue(SignedInSession.await(() -> detail.detailModel != null && detail.findViewById(R.id.positive_btn).isShown()));
        detail.findViewById(R.id.positive_btn).performClick();
        ApprovalDetailStatusView status = detail.headerView.getApprovalDetailStatusView();
        assertTrue(SignedInSession.await(() -> SignedInSession.texts(status).contains("系统流程")));
        status.performClick();
        // One-slot array acting as an out parameter, letting callers read the detail's status row
        // after the flow list has closed.
        detailOut[0] = detail;
        // The status-row tap only records the intent; launching it makes the flow list live.
        return (ApprovalSelectActivity) SignedInSession.launch(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void statusRowPicksAnotherFlow() throws Exception {
        ApprovalDetailActivity[] detail = new ApprovalDetailActivity[1];
        ApprovalSelectActivity select = openFlows(detail);
        ViewGroup rows = (ViewGroup) select.findViewById(R.id.layout_approval_flows);
        // One row per served flow; "自定义" is expected among the rows' texts as well.
        assertEquals(2, rows.getChildCount());
        List<String> shown = SignedInSession.texts(rows);
        assertTrue(shown.toString(), shown.contains("系统流程") && shown.contains("部门经理审批") && shown.contains("自定义"));

        rows.getChildAt(0).performClick(); // the flow already chosen: nothing is sent back
        assertFalse(select.isFinishing());

        // The second row is r2, not the current choice, so the list closes and hands it back to
        // the detail.
        rows.getChildAt(1).performClick();
        assertTrue(select.isFinishing());
        List<String> status = SignedInSession.texts(detail[0].headerView.getApprovalDetailStatusView());
        assertTrue(status.toString(), status.contains("部门经理审批") && status.contains("自定义"));
    }

    @Test
    public void addedFlowPostsItsApprovers() throws Exception {
        // Contacts must be synced before the book screen opens, or there would be no rows to tap.
        loadBook();
        // Reply stored at the post path; it has no "process" member, so one appears under this
        // path only once the add screen posts a body.
        session.put("/general/reviews", "{\"id\":\"r3\",\"title\":\"Alice>Bob\",\"type\":\"1\"}");
        ApprovalDetailActivity[] detail = new ApprovalDetailActivity[1];
        ApprovalSelectActivity select = openFlows(detail);
        select.findViewById(R.id.title_bar_title).performClick();
        // The list title starts the add screen for a result, so its answer flows back through the
        // list to the detail.
        AddApprovalFlowActivity add = (AddApprovalFlowActivity) SignedInSession.launch(
                shadowOf(select).getNextStartedActivityForResult().intent);

        shadowOf(add).clickMenuItem(R.id.ok);
        assertEquals("请选择经办人", ShadowToast.getTextOfLatestToast());
        assertNull(session.server.get("/general/reviews").getAsJsonObject().get("process"));

        // Each pass opens a fresh book from the add button and taps one name, so the approvers are
        // added in the order 11, then 12.
        for (String name : new String[]{"Alice", "Bob"}) {
            add.findViewById(R.id.add_btn).performClick();
            ContactBookActivity book = (ContactBookActivity) SignedInSession.launch(shadowOf(add).getNextStartedActivity());
            tapRow(book, name);
        }
        List<String> approvers = SignedInSession.texts(add.findViewById(R.id.add_approval_flow_view));
        assertTrue(approvers.toString(), approvers.contains("Alice") && approvers.contains("Bob"));

        shadowOf(add).clickMenuItem(R.id.ok);
        // The post is asynchronous; the add screen finishes only after it succeeds.
        assertTrue(SignedInSession.await(add::isFinishing));
        JsonArray process = session.server.get("/general/reviews").getAsJsonObject().getAsJsonArray("process");
        assertEquals("[11,12]", process.toString());
        // The new flow came back through the list, which closes and passes r3 on to the detail's
        // status row.
        assertTrue(select.isFinishing());
        List<String> status = SignedInSession.texts(detail[0].headerView.getApprovalDetailStatusView());
        assertTrue(status.toString(), status.contains("Alice>Bob"));
    }

    /** The book as the app syncs it: ContactDoc posts its version to "addressbook/sync/v2" and keeps the answer. */
    private void loadBook() throws Exception {
        session.put("addressbook/sync/v2", BOOK);
        ContactDoc doc = ContactDoc.getInstance();
        // Sync runs in the background; the wait needs more than one contact and user 12 present.
        doc.syncFromServer();
        assertTrue(SignedInSession.await(() -> doc.hasMultipleContacts() && doc.getUser(12) != null));
    }

    /** Taps the book's row showing the named user, as the list's item click does. */
    private static void tapRow(ContactBookActivity book, String name) throws Exception {
        // Reads the book's private display list by reflection, because its positions are the
        // positions the list view's click listener receives.
        Field field = ContactBookActivity.class.getDeclaredField("displayItems");
        field.setAccessible(true);
        List<?> items = (List<?>) field.get(book);
        // The book fills after launch, so the named contact may not be listed yet.
        assertTrue(SignedInSession.await(() -> index(items, name) >= 0));
        ListView list = (ListView) book.findViewById(R.id.mListView);
        // Calls the listener directly with a null view and id 0; only the position matters to this
        // call.
        list.getOnItemClickListener().onItemClick(list, null, index(items, name), 0);
    }

    /**
     * First Contact whose full name equals name, skipping entries of other types; -1 when there is
     * none.
     */
    private static int index(List<?> items, String name) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof Contact && name.equals(((Contact) items.get(i)).getFullName())) return i;
        }
        return -1;
    }
}
