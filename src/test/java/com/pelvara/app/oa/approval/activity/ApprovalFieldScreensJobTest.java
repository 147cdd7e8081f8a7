/*
 * Each test opens a screen from an approval field and checks what it shows or sends. setUp stubs
 * "addressbook/sync/v2" with two top-level departments and three users, runs ContactDoc's real
 * sync, and waits until both departments are found under parent 0, so the contact screens have
 * data when they open. Rows are found by walking the view tree for the innermost clickable view
 * holding a label, and the book's private displayItems list is read by reflection to turn names
 * into list positions. ContactDoc is released on both sides of each test so no book carries over.
 */
package com.pelvara.app.oa.approval.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactDoc;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Screens opened from approval fields. A read-only expression field opens ApprovalFunctionDetailActivity with its
 * expression, numbers grouped. Contact fields, with the book synced as the app syncs it ("addressbook/sync/v2"): a read-only
 * "通知人" field of a detail opens NotifyDetailActivity with the named colleagues (an id the book lacks shows as
 * itself and opens nothing); a department field of a new form opens ApprovalContactBook, where a department
 * without sub-departments isn't opened and two checked departments are set on the form and sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ApprovalFieldScreensJobTest {
    /**
     * Departments 101 and 102 sit under parentId 0 with one member each, and no entry names either
     * of them as a parent, so neither has sub-departments.
     */
    private static final String BOOK = "{\"updatedAt\":\"1700000000\",\"items\":["
            + "{\"id\":101,\"fullname\":\"研发部\",\"type\":\"3\",\"status\":\"1\",\"parentId\":0,\"weight\":1,\"userIds\":[11]},"
            + "{\"id\":102,\"fullname\":\"市场部\",\"type\":\"3\",\"status\":\"1\",\"parentId\":0,\"weight\":2,\"userIds\":[12]},"
            + "{\"id\":7,\"fullname\":\"Li Lei\",\"type\":\"1\",\"status\":\"1\",\"root\":true},"
            + "{\"id\":11,\"fullname\":\"Alice\",\"type\":\"1\",\"status\":\"1\"},"
            + "{\"id\":12,\"fullname\":\"Bob\",\"type\":\"1\",\"status\":\"1\"}]}";

    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        ContactDoc.release();
        session = new SignedInSession();
        session.put("addressbook/sync/v2", BOOK);
        ContactDoc doc = ContactDoc.getInstance();
        doc.syncFromServer();
        // The sync completes asynchronously; getDepartsByParent(0) returning two shows the
        // departments were stored along with the users.
        assertTrue(SignedInSession.await(() -> doc.hasMultipleContacts() && doc.getDepartsByParent(0).size() == 2));
    }

    @After
    public void tearDown() {
        session.stop();
        ContactDoc.release();
    }

    @Test
    public void notifyFieldListsItsColleagues() throws Exception {
        // The notify value holds ids 11, 12 and 99, and 99 has no entry in the book.
        session.put("/general/a4", "{\"id\":\"a4\",\"type\":\"general\",\"title\":\"出差审批\",\"status\":\"4\","
                + "\"owner\":\"12\",\"ownerInfo\":{\"id\":\"12\",\"name\":\"Bob\"},\"categories\":[{\"id\":\"f4\",\"name\":\"出差\","
                + "\"type\":\"general\",\"children\":["
                + "{\"id\":\"e1\",\"key\":\"city\",\"name\":\"目的地\",\"type\":\"string\",\"value\":\"上海\"},"
                + "{\"id\":\"e2\",\"key\":\"notify\",\"name\":\"通知人\",\"type\":\"contactSelect\",\"value\":[\"11\",\"12\",\"99\"]}]}]}");
        ApprovalDetailActivity detail = SignedInSession.launch(ApprovalDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ApprovalDetailActivity.class)
                        .putExtra("id", "a4").putExtra("type", "general").putExtra("_intent_detail_type", 2));
        assertTrue(SignedInSession.await(() -> findRow(detail.getWindow().getDecorView(), "通知人") != null));
        findRow(detail.getWindow().getDecorView(), "通知人").performClick();
        Activity notify = SignedInSession.launch(shadowOf(detail).getNextStartedActivity());
        assertTrue(notify instanceof NotifyDetailActivity);
        assertEquals("通知人", notify.getTitle().toString());
        ListView list = (ListView) notify.findViewById(R.id.list_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(String.valueOf(list.getAdapter().getItem(i)));
        // Ids found in the book become names and the unknown one stays as its id, all in the order
        // the field gave them.
        assertEquals("[Alice, Bob, 99]", names.toString());

        // Position 2 is the unknown id and starts nothing; position 0 is a colleague in the book
        // and opens a screen.
        list.getOnItemClickListener().onItemClick(list, null, 2, 2); // not in the book: nothing opens
        assertNull(shadowOf(notify).getNextStartedActivity());
        list.getOnItemClickListener().onItemClick(list, null, 0, 0);
        assertNotNull(shadowOf(notify).getNextStartedActivity());
    }

    @Test
    public void expressionFieldShowsItsFunction() throws Exception {
        // Each operand of the expression is wrapped in em tags; the function screen shows them
        // without tags and grouped by thousands, so 1234567 becomes 1,234,567 and 500000 becomes
        // 500,000.
        session.put("/general/a5", "{\"id\":\"a5\",\"type\":\"general\",\"title\":\"采购审批\",\"status\":\"4\","
                + "\"owner\":\"12\",\"ownerInfo\":{\"id\":\"12\",\"name\":\"Bob\"},\"categories\":[{\"id\":\"f5\",\"name\":\"采购\","
                + "\"type\":\"general\",\"children\":["
                + "{\"id\":\"e1\",\"key\":\"sum\",\"name\":\"合计\",\"type\":\"expression\","
                + "\"value\":{\"result\":\"1734567\",\"exp\":\"<em>1234567</em>+<em>500000</em>\"}}]}]}");
        ApprovalDetailActivity detail = SignedInSession.launch(ApprovalDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ApprovalDetailActivity.class)
                        .putExtra("id", "a5").putExtra("type", "general").putExtra("_intent_detail_type", 2));
        assertTrue(SignedInSession.await(() -> findRow(detail.getWindow().getDecorView(), "合计") != null));
        findRow(detail.getWindow().getDecorView(), "合计").performClick();
        Activity function = SignedInSession.launch(shadowOf(detail).getNextStartedActivity());
        assertTrue(function instanceof ApprovalFunctionDetailActivity);
        assertEquals("合计", function.getTitle().toString());
        assertEquals("1,234,567+500,000", ((android.widget.TextView) function.findViewById(R.id.content)).getText().toString());

        // each number is grouped where it stands, though its digits begin the next one too
        session.put("/general/a6", "{\"id\":\"a6\",\"type\":\"general\",\"title\":\"采购审批\",\"status\":\"4\","
                + "\"owner\":\"12\",\"ownerInfo\":{\"id\":\"12\",\"name\":\"Bob\"},\"categories\":[{\"id\":\"f5\",\"name\":\"采购\","
                + "\"type\":\"general\",\"children\":["
                + "{\"id\":\"e1\",\"key\":\"sum\",\"name\":\"合计\",\"type\":\"expression\","
                + "\"value\":{\"result\":\"13579\",\"exp\":\"<em>1234</em>+<em>12345</em>\"}}]}]}");
        ApprovalDetailActivity other = SignedInSession.launch(ApprovalDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ApprovalDetailActivity.class)
                        .putExtra("id", "a6").putExtra("type", "general").putExtra("_intent_detail_type", 2));
        assertTrue(SignedInSession.await(() -> findRow(other.getWindow().getDecorView(), "合计") != null));
        findRow(other.getWindow().getDecorView(), "合计").performClick();
        Activity grouped = SignedInSession.launch(shadowOf(other).getNextStartedActivity());
        // 1234 is also the start of 12345, so the expected 12,345 shows the second operand was
        // grouped on its own and not altered by the first one's grouping.
        assertEquals("1,234+12,345", ((android.widget.TextView) grouped.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void departmentFieldIsPickedInTheApprovalBook() throws Exception {
        // The form definition has a single required department field, and its sent body is checked
        // for the picked ids.
        session.put("/options/deptreq", "{\"id\":\"f6\",\"name\":\"部门申请\",\"type\":\"deptreq\",\"children\":["
                + "{\"id\":\"e1\",\"key\":\"depts\",\"name\":\"参与部门\",\"type\":\"departmentSelect\",\"properties\":{\"required\":true}}]}");
        GeneralApprovalActivity form = (GeneralApprovalActivity) SignedInSession.open("gct://approve/createbytype?type=deptreq");
        assertTrue(SignedInSession.await(() -> findRow(form.getForm(), "参与部门") != null));
        findRow(form.getForm(), "参与部门").performClick();
        ApprovalContactBook book = (ApprovalContactBook) SignedInSession.launch(shadowOf(form).getNextStartedActivity());
        List<?> items = displayItems(book);
        assertTrue(SignedInSession.await(() -> names(items).contains("研发部") && names(items).contains("市场部")));

        ListView list = (ListView) book.findViewById(R.id.mListView);
        int market = names(items).indexOf("市场部");
        // 市场部 has no sub-departments, so its click neither starts an activity nor finishes the
        // book.
        list.getOnItemClickListener().onItemClick(list, null, market, 0); // no sub-departments: not opened
        assertNull(shadowOf(book).getNextStartedActivity());
        assertFalse(book.isFinishing());

        for (String name : new String[]{"研发部", "市场部"}) {
            // Each row is built from the adapter for its position and its first CheckBox is
            // checked, which is how both departments are picked here.
            checkBox(list.getAdapter().getView(names(items).indexOf(name), null, list)).setChecked(true);
        }
        // The confirm button finishes the book and hands both departments back to the form, which
        // then shows their names.
        book.findViewById(R.id.mSelectOk).performClick();
        assertTrue(book.isFinishing());
        String shown = SignedInSession.texts(form.getForm()).toString();
        assertTrue(shown, shown.contains("研发部") && shown.contains("市场部"));

        // Menu item 1 sends the form, and the body recorded for "/deptreq" must contain both
        // department ids.
        shadowOf(form).clickMenuItem(1);
        assertTrue(SignedInSession.await(() -> session.server.get("/deptreq") != null));
        String sent = session.server.get("/deptreq").toString();
        assertTrue(sent, sent.contains("101") && sent.contains("102"));
    }

    /**
     * Reads the private list the book's adapter shows, so list positions can be found by name.
     */
    private static List<?> displayItems(ContactBookActivity book) throws Exception {
        Field field = ContactBookActivity.class.getDeclaredField("displayItems");
        field.setAccessible(true);
        return (List<?>) field.get(book);
    }

    /**
     * Non-Contact entries map to an empty string, keeping each name at the same index as its entry
     * in displayItems.
     */
    private static List<String> names(List<?> items) {
        List<String> out = new ArrayList<>();
        for (Object item : items) out.add(item instanceof Contact ? ((Contact) item).getFullName() : "");
        return out;
    }

    /**
     * Depth-first search returning the first CheckBox at or under the view, or null if there is
     * none.
     */
    private static CheckBox checkBox(View view) {
        if (view instanceof CheckBox) return (CheckBox) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CheckBox found = checkBox(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The innermost clickable view (an element's row) holding a text. */
    private static View findRow(View view, String text) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findRow(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        // Children are tried first, so the deepest clickable view holding the text wins over any
        // clickable ancestor.
        return view.hasOnClickListeners() && SignedInSession.texts(view).contains(text) ? view : null;
    }
}
