/*
 * Sets up approval "a1" waiting on the signed-in user "7" with user "12" as its initiator, plus a
 * three-person contact book stored straight into ContactDoc. One test follows the detail's depute
 * button to ApprovalDeputeActivity and the contact book, checking both refusals before the posted
 * body; the other opens the review history from the detail's status row. ContactDoc is released
 * before and after each test so one test's book does not carry into the next.
 */
package com.pelvara.app.oa.approval.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.Contact;
import com.lanritor.contact.AddressBookListModel;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.lib.sdk.convert.Convert;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * An approval's detail page (pending for the signed-in user "7"): 指派 opens the depute screen, which refuses to send
 * without a picked person and refuses the initiator, then posts approver, note and type to "{type}/{id}/depute";
 * tapping the status row opens the review history screen with the reviews' rows.
 */
@RunWith(RobolectricTestRunner.class)
public class ApprovalDeputeHistoryJobTest {
    /**
     * User 7 matches the approval's approver, 12 is its owner and must be refused, and 11 is the
     * one valid pick.
     */
    private static final String BOOK = "{\"updatedAt\":\"1700000000\",\"items\":["
            + "{\"id\":7,\"fullname\":\"Li Lei\",\"type\":\"1\",\"status\":\"1\",\"root\":true},"
            + "{\"id\":11,\"fullname\":\"Alice\",\"type\":\"1\",\"status\":\"1\"},"
            + "{\"id\":12,\"fullname\":\"Bob\",\"type\":\"1\",\"status\":\"1\"}]}";

    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        ContactDoc.release();
        session = new SignedInSession();
        // The first review by the owner is done with endTime set, while the second, belonging to
        // user 7, is still at result "0".
        session.put("/general/a1", "{\"id\":\"a1\",\"type\":\"general\",\"title\":\"采购审批\",\"status\":\"2\","
                + "\"owner\":\"12\",\"ownerInfo\":{\"id\":\"12\",\"name\":\"Bob\"},"
                + "\"approver\":\"7\",\"approverInfo\":{\"id\":\"7\",\"name\":\"Li Lei\",\"type\":2},\"approverList\":[7],"
                + "\"reviews\":[{\"owner\":\"12\",\"ownerInfo\":{\"id\":\"12\",\"name\":\"Bob\"},\"result\":\"1\",\"flowIndex\":0,"
                + "\"endTime\":\"1700000000000\",\"changeOperations\":[]},"
                + "{\"owner\":\"7\",\"ownerInfo\":{\"id\":\"7\",\"name\":\"Li Lei\"},\"result\":\"0\",\"flowIndex\":1,\"changeOperations\":[]}],"
                + "\"categories\":[{\"id\":\"f1\",\"name\":\"采购\",\"type\":\"general\",\"children\":["
                + "{\"id\":\"e1\",\"key\":\"item\",\"name\":\"物品\",\"type\":\"string\",\"value\":\"显示器\"}]}]}");
    }

    @After
    public void tearDown() {
        session.stop();
        ContactDoc.release();
    }

    private static ApprovalDetailActivity detail() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApprovalDetailActivity.class)
                .putExtra("id", "a1").putExtra("type", "general").putExtra("_intent_detail_type", 2);
        ApprovalDetailActivity detail = SignedInSession.launch(ApprovalDetailActivity.class, intent);
        // The depute button becomes visible once the detail request has returned, so the model and
        // the button are awaited together.
        assertTrue(SignedInSession.await(() -> detail.detailModel != null && detail.findViewById(R.id.depute_btn).isShown()));
        return detail;
    }

    /** Taps the book's row showing the named user, as the list's item click does. */
    private static void tapRow(ContactBookActivity book, String name) throws Exception {
        // displayItems is private, so reflection reads the list the book shows; its indexes are
        // the positions the item click listener expects.
        Field field = ContactBookActivity.class.getDeclaredField("displayItems");
        field.setAccessible(true);
        Object items = field.get(book);
        // The book fills its list asynchronously, so the lookup is polled until the name appears.
        assertTrue(SignedInSession.await(() -> index(items, name) >= 0));
        ListView list = (ListView) book.findViewById(R.id.mListView);
        // Calling the listener directly with a null view reproduces the tap without laying out the
        // list.
        list.getOnItemClickListener().onItemClick(list, null, index(items, name), 0);
    }

    /**
     * Returns the index of the first Contact whose full name matches, skipping entries of other
     * types, or -1 when there is none.
     */
    private static int index(Object items, String name) {
        List<?> list = (List<?>) items;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof Contact && name.equals(((Contact) list.get(i)).getFullName())) return i;
        }
        return -1;
    }

    @Test
    public void deputeNeedsAPersonRefusesTheInitiatorAndPostsThePick() throws Exception {
        loadBook();
        ApprovalDetailActivity detail = detail();
        detail.findViewById(R.id.depute_btn).performClick();
        ApprovalDeputeActivity depute = (ApprovalDeputeActivity) SignedInSession.launch(shadowOf(detail).getNextStartedActivity());
        deputeSteps(depute);
    }

    private static void loadBook() throws Exception {
        // the book as ContactDoc's sync handler keeps a server's answer (processData, package-private)
        ContactDoc doc = ContactDoc.getInstance();
        AddressBookListModel answer = Convert.fromJson(BOOK, AddressBookListModel.class);
        // processData takes the parsed items and the updatedAt stamp; invoking it stores the book
        // as a sync would, without a network request.
        Method keep = ContactDoc.class.getDeclaredMethod("processData", List.class, String.class);
        keep.setAccessible(true);
        keep.invoke(doc, answer.items, answer.updatedAt);
        // hasMultipleContacts turning true confirms the book was stored before any screen reads
        // it.
        assertTrue(SignedInSession.await(doc::hasMultipleContacts));
    }

    private void deputeSteps(ApprovalDeputeActivity depute) throws Exception {

        // With nobody picked, OK only shows the error toast and nothing reaches the depute path.
        shadowOf(depute).clickMenuItem(R.id.ok);
        assertEquals(depute.getString(R.string.depute_contact_error), ShadowToast.getTextOfLatestToast());
        assertNull(session.server.get("/general/a1/depute"));

        depute.findViewById(R.id.contact_select_layout).performClick();
        ContactBookActivity book = (ContactBookActivity) SignedInSession.launch(shadowOf(depute).getNextStartedActivity());
        // The initiator is refused with a toast and the book stays open, so the next tap can still
        // make a pick.
        tapRow(book, "Bob");
        assertTrue(SignedInSession.await(() -> "不能选择审批发起人".equals(ShadowToast.getTextOfLatestToast())));
        tapRow(book, "Alice");
        // The picked name appears in depute_content once the book returns its result to the depute
        // screen.
        assertTrue(SignedInSession.await(() -> SignedInSession.texts(depute.findViewById(R.id.depute_content)).contains("Alice")));

        ((EditText) depute.findViewById(R.id.note_edit)).setText("出差中，请代批");
        shadowOf(depute).clickMenuItem(R.id.ok);
        assertTrue(SignedInSession.await(() -> session.server.get("/general/a1/depute") != null));
        JsonObject body = session.server.get("/general/a1/depute").getAsJsonObject();
        assertEquals(body.toString(), "11", body.get("approverId").getAsString());
        // approverId "11" comes from the pick, type is 0 and cause carries the typed note.
        assertEquals(0, body.get("type").getAsInt());
        assertEquals("出差中，请代批", body.get("cause").getAsString());
        assertTrue(SignedInSession.await(depute::isFinishing));
    }

    @Test
    public void statusRowOpensTheReviewHistory() throws Exception {
        loadBook();
        ApprovalDetailActivity detail = detail();
        // The status view inside headerView is the row whose click starts ApprovalHistoryActivity.
        detail.headerView.getApprovalDetailStatusView().performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ApprovalHistoryActivity.class.getName(), next.getComponent().getClassName());
        Activity history = SignedInSession.launch(next);
        // the review list drawn by ApproveStatusView: the submit row of the first review
        assertTrue(SignedInSession.text(history), SignedInSession.await(() -> SignedInSession.text(history).contains("提交人：")));
    }
}
