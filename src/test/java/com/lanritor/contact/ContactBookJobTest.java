package com.lanritor.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The org contact book: ContactDoc synced ("addressbook/sync/v2") and kept in its file, the book browsed by
 * department, users picked, searched, a user's detail (gct://contact/detail) loaded from "contacts/v2/{id}" and
 * feed from "activities/{id}", own details edited, department info, contact settings and admins, member list.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactBookJobTest {
    /** A sync answer: two departments under the company (id 0 here), five users (the signed-in root among them), one deleted (status 3). */
    private static final String BOOK = "{\"updatedAt\":\"1700000000\",\"items\":["
            + "{\"id\":101,\"fullname\":\"研发部\",\"type\":\"3\",\"status\":\"1\",\"parentId\":0,\"weight\":1,\"userIds\":[11,12]},"
            + "{\"id\":102,\"fullname\":\"市场部\",\"type\":\"3\",\"status\":\"1\",\"parentId\":0,\"weight\":2,\"userIds\":[13]},"
            + "{\"id\":7,\"fullname\":\"Li Lei\",\"type\":\"1\",\"status\":\"1\",\"mobile\":\"13800000007\",\"root\":true},"
            + "{\"id\":11,\"fullname\":\"Alice\",\"type\":\"1\",\"status\":\"1\",\"mobile\":\"13800000011\",\"jobTitle\":\"工程师\"},"
            + "{\"id\":12,\"fullname\":\"Bob\",\"type\":\"1\",\"status\":\"1\",\"mobile\":\"13800000012\"},"
            + "{\"id\":13,\"fullname\":\"Carol\",\"type\":\"1\",\"status\":\"1\",\"mobile\":\"13800000013\"},"
            + "{\"id\":14,\"fullname\":\"Dave\",\"type\":\"1\",\"status\":\"3\"}]}";

    /**
     * One signed-in session per test, created in setUp and stopped in tearDown. It holds the
     * server answers the screens receive and the bodies they post.
     */
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        // Releasing first makes getInstance build a new ContactDoc in this test, so no doc synced
        // by an earlier test carries over.
        ContactDoc.release();
        session = new SignedInSession();
    }

    @After
    public void tearDown() {
        // The doc is released again after the session stops, so nothing this test synced stays in
        // the singleton for the next test.
        session.stop();
        ContactDoc.release();
    }

    /** ContactDoc.syncFromServer posts the stored version to the server, which answers with the book it holds. */
    private ContactDoc syncBook() throws Exception {
        // Every test that needs the book calls this first. The returned doc is what the tests
        // query by id, for example getUser(11) giving Alice.
        return session.syncBook(BOOK);
    }

    private static List<String> rows(ListView list) {
        // A ListView creates its row views only during layout, so the list is measured and laid
        // out at 1080 by 5000 pixels before its texts are read. Without this the texts would miss
        // the rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return SignedInSession.texts(list);
    }

    /**
     * Searches only the children currently attached, so the list must be laid out first. It
     * returns the first child whose texts include the given text. A miss fails the test and lists
     * the texts that were there.
     */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (SignedInSession.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError(text + " not in " + SignedInSession.texts(list));
    }

    /**
     * Depth-first search of a view tree for the first NineGridView, or null when the tree holds
     * none. It reaches a feed row's picture grid whatever layout wraps it.
     */
    private static com.pelvara.design.widget.AttachmentView.NineGridView grid(View view) {
        if (view instanceof com.pelvara.design.widget.AttachmentView.NineGridView) return (com.pelvara.design.widget.AttachmentView.NineGridView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                com.pelvara.design.widget.AttachmentView.NineGridView found = grid(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Full names of the Contact entries in a book screen's displayItems, in display order,
     * skipping entries of other types. Departments are Contacts too, so a department page gives
     * department names here.
     */
    private static List<String> names(ContactBookActivity screen) {
        List<String> out = new ArrayList<>();
        for (Object item : screen.displayItems) {
            if (item instanceof Contact) out.add(((Contact) item).getFullName());
        }
        return out;
    }

    @Test
    public void syncSendsVersionKeepsBookInItsFileAndDropsDeleted() throws Exception {
        // A fresh doc's first sync posts updatedAt "0". The later sync of the restored doc is
        // expected to post the book's own updatedAt instead.
        ContactDoc doc = syncBook();
        assertEquals("0", session.server.get("addressbook/sync/v2").getAsJsonObject().get("updatedAt").getAsString());
        assertEquals("Alice", doc.getUser(11).getFullName());
        assertEquals(2, doc.getDepartsByParent(0).size());
        assertFalse("a deleted user is left out", UserObj.isValidUser(doc.getUser(14)));

        // a new instance (the next start) restores the book from its file and syncs from the saved version on
        ContactDoc.release();
        final ContactDoc restored = ContactDoc.getInstance();
        // Restoring from the file runs asynchronously, so the test waits for the restored flag and
        // the loaded contacts before reading users or members.
        assertTrue(SignedInSession.await(() -> restored.restored && restored.hasMultipleContacts()));
        assertEquals("Carol", restored.getUser(13).getFullName());
        assertEquals(2, restored.getMemberIds(101).size());
        restored.syncFromServer();
        // The restored doc must send 1700000000, the updatedAt that came with BOOK and was saved
        // with it, not 0 again.
        assertTrue(SignedInSession.await(() -> "1700000000".equals(
                session.server.get("addressbook/sync/v2").getAsJsonObject().get("updatedAt").getAsString())));
    }

    @Test
    public void browsesDepartmentsAndPicksTwoUsers() throws Exception {
        // The ids handed to the picker's callback are collected here; the callback returns true.
        syncBook();
        final List<Long> picked = new ArrayList<>();
        // as TaskPrincipalActivity and the other pickers start it
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The picker is started from a plain activity. The intent it records is then launched as
        // the book screen, the same way every later screen in these tests is reached.
        ContactBookActivity.runActivity(caller,
                ContactBookParam.buildMultiSelectParam("选择人员", null, (ids, callerData) -> {
                    picked.addAll(ids);
                    return true;
                }));
        final ContactBookActivity book = (ContactBookActivity) SignedInSession.launch(
                shadowOf(caller).getNextStartedActivity());
        // The book fills asynchronously, so the test waits for a name before laying the list out.
        assertTrue(SignedInSession.await(() -> names(book).contains("Bob")));
        List<String> shown = rows(book.mListView);
        // The top page shows the "部门" entry and the active users. Dave, whose status is "3" in
        // BOOK, is absent.
        assertTrue(shown.toString(), shown.contains("部门") && shown.contains("Alice") && shown.contains("Carol"));
        assertFalse(shown.toString(), shown.contains("Dave"));

        // "部门" opens the departments under the company, a department its members
        book.onContactClick(Contact.buildSpecialContact(-21));
        // The click records a new ContactBookActivity intent. Its page lists the two departments
        // whose parentId is 0, and a department click then lists that department's userIds,
        // [11,12] for 101, which gives Alice and Bob.
        final ContactBookActivity departs = (ContactBookActivity) SignedInSession.launch(
                shadowOf(book).getNextStartedActivity());
        assertTrue(SignedInSession.await(() -> names(departs).size() == 2));
        assertEquals("[研发部, 市场部]", names(departs).toString());
        departs.onContactClick(ContactDoc.getInstance().getDepart(101));
        final ContactBookActivity members = (ContactBookActivity) SignedInSession.launch(
                shadowOf(departs).getNextStartedActivity());
        assertTrue(SignedInSession.await(() -> names(members).size() == 2));
        assertEquals("[Alice, Bob]", names(members).toString());

        // picking two members and confirming hands both ids up the chain of pages
        members.onContactClick(ContactDoc.getInstance().getUser(11));
        members.onContactClick(ContactDoc.getInstance().getUser(12));
        // After two picks the confirm button reads the submit_count format filled in with 2.
        assertEquals(String.format(members.getString(R.string.submit_count), 2), members.mSelectOk.getText().toString());
        members.mSelectOk.performClick();
        // Confirming passes both ids to the caller's callback and finishes the member page.
        assertEquals("[11, 12]", picked.toString());
        assertTrue(members.isFinishing());
    }

    @Test
    public void aBookOpenedBeforeTheSyncListsTheContactsWhenTheyCome() throws Exception {
        // Here the screen opens before any sync, so the list must refresh on its own once the doc
        // is filled, and the list view ends up visible.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ContactBookActivity.runActivity(caller, ContactBookParam.buildMultiSelectParam("选择人员", null, (ids, callerData) -> true));
        final ContactBookActivity book = (ContactBookActivity) SignedInSession.launch(shadowOf(caller).getNextStartedActivity());
        syncBook();
        assertTrue(SignedInSession.await(() -> names(book).contains("Bob")));
        assertEquals(View.VISIBLE, book.mListView.getVisibility());
    }

    @Test
    public void searchFindsUsersAndDepartmentsAndTipsOnEmptyKeyword() throws Exception {
        syncBook();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ContactBookActivity.runActivity(caller, ContactBookParam.buildDefaultParam());
        ContactBookActivity book = (ContactBookActivity) SignedInSession.launch(shadowOf(caller).getNextStartedActivity());
        assertTrue(SignedInSession.await(() -> names(book).contains("Alice")));
        shadowOf(book).clickMenuItem(R.id.search);
        final ContactSearchActivity search = (ContactSearchActivity) SignedInSession.launch(
                shadowOf(book).getNextStartedActivity());
        EditText field = search.searchView;

        // A blank keyword with the editor action is refused with the input_search_kye toast
        // instead of a search.
        field.setText(" ");
        field.onEditorAction(3);
        assertEquals(search.getString(R.string.input_search_kye), ShadowToast.getTextOfLatestToast());

        // Search runs as the text changes. "部" matches both department names, which come back as
        // 市场部 then 研发部 because pinyin shi sorts before yan.
        field.setText("部");
        assertTrue(SignedInSession.await(() -> names(search).size() == 2));
        assertEquals("sorted by pinyin", "[市场部, 研发部]", names(search).toString());
        // The prefix 13800000 matches the mobiles of users 7, 11, 12 and 13. Dave has no mobile,
        // so four contacts are found, and the rows also show the "联系人" label.
        field.setText("13800000");
        assertTrue(SignedInSession.await(() -> names(search).size() == 4));
        List<String> shown = rows(search.mListView);
        assertTrue(shown.toString(), shown.contains("联系人") && shown.contains("Alice") && shown.contains("Carol"));
    }

    @Test
    public void userDetailRouteShowsServerDetailAndHidesEmptyRows() throws Exception {
        syncBook();
        // The detail answer holds two phones in one comma-separated string and an empty qq, and
        // has no job title.
        session.put("contacts/v2/11", "{\"id\":\"11\",\"fullname\":\"Alice\",\"email\":\"alice@example.com\","
                + "\"mobile\":\"13800000011\",\"phone\":\"010-1111,010-2222\",\"qq\":\"\",\"sn\":\"E011\","
                + "\"directDepartmentStr\":\"研发部\"}");
        final Activity screen = SignedInSession.open("gct://contact/detail?id=11");
        assertEquals(UserContactDetailActivity.class, screen.getClass());
        assertTrue(SignedInSession.text(screen), SignedInSession.await(() -> SignedInSession.text(screen).contains("alice@example.com")));
        String shown = SignedInSession.text(screen);
        // The job title 工程师 is shown though the detail answer lacks it; only Alice's entry in BOOK
        // carries it.
        assertTrue(shown, shown.contains("Alice") && shown.contains("工程师") && shown.contains("E011"));
        // The comma-separated phone string is shown as both numbers.
        assertTrue(shown, shown.contains("010-1111") && shown.contains("010-2222") && shown.contains("研发部"));
        assertEquals("an empty qq hides its row", View.GONE, screen.findViewById(R.id.qq_layout).getVisibility());
        // Opening the detail also posts a request to security/employee/inRange.
        assertNotNull(session.server.get("security/employee/inRange"));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void feedFilterOpensOnItsFirstTapAndAPickedKindIsAskedFor() throws Exception {
        syncBook();
        session.put("contacts/v2/11", "{\"id\":\"11\",\"fullname\":\"Alice\",\"email\":\"alice@example.com\"}");
        final Activity screen = SignedInSession.open("gct://contact/detail?id=11");
        assertTrue(SignedInSession.await(() -> SignedInSession.text(screen).contains("alice@example.com")));
        // Tapping the "工作动态" tab in the title tabs brings the feed and its filter button on
        // screen.
        SignedInSession.tap(SignedInSession.withText(screen.findViewById(R.id.titletab), "工作动态"));
        View filter = screen.findViewById(R.id.filter_btn);
        assertTrue(SignedInSession.await(() -> filter != null && filter.isShown()));
        SignedInSession.tap(filter);
        View kinds = screen.findViewById(R.id.filter_layout);
        // The first tap on the filter opens the panel of kinds. Picking 汇报 requests activities/11
        // again with type=101 in the query.
        assertTrue(SignedInSession.await(kinds::isShown));
        SignedInSession.tap(SignedInSession.withText(kinds, "汇报"));
        assertTrue(SignedInSession.await(() -> session.server.requests("activities/11").stream().anyMatch(q -> q.contains("type=101"))));
    }

    @Test
    public void editsOwnNameAndDepartmentsAndRefusesAnOverlongName() throws Exception {
        syncBook();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // as ContactSettingActivity opens it for the signed-in user
        UserDetailsEditActivity.actionUserDetailsEdit(caller, "7");
        final UserDetailsEditActivity edit = (UserDetailsEditActivity) SignedInSession.launch(shadowOf(caller).getNextStartedActivity());
        final TextView name = (TextView) edit.findViewById(R.id.textview_name);
        // The edit screen for user 7 starts with the name synced in BOOK.
        assertEquals("Li Lei", name.getText().toString());

        edit.findViewById(R.id.btn_name).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("ABCDEFGHIJKLMNOPQ");
        // ABCDEFGHIJKLMNOPQ has 17 letters, one over the 16 allowed. The screen toasts name_hint,
        // 16 and size_hint joined, and contacts/7 receives nothing.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SignedInSession.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(edit.getString(R.string.name_hint) + 16 + edit.getString(R.string.size_hint), ShadowToast.getTextOfLatestToast());
        assertNull("nothing sent", session.server.get("contacts/7"));

        Thread.sleep(650); // the name button takes a second tap only after 600 ms
        edit.findViewById(R.id.btn_name).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(" 李雷 ");
        // The padded name is trimmed: " 李雷 " goes out as "李雷", and the name view shows it once the
        // save returns.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(SignedInSession.await(() -> "李雷".equals(name.getText().toString())));
        assertEquals("{\"fullname\":\"李雷\"}", session.server.get("contacts/7").toString());

        // departments are chosen from the org tree (ChooseParentOrgActivity) and sent as ids
        edit.findViewById(R.id.btn_department).performClick();
        // The department picker here lists just the two departments, with no company row.
        ChooseParentOrgActivity choose = (ChooseParentOrgActivity) SignedInSession.launch(shadowOf(edit).getNextStartedActivity());
        ListView tree = choose.listView;
        assertEquals(2, tree.getAdapter().getCount());
        List<String> shown = rows(tree);
        assertTrue(shown.toString(), shown.contains("研发部") && shown.contains("市场部"));
        // Tapping rows 0 and 1 ticks both departments, and the ok item finishes the picker.
        tree.performItemClick(tree.getChildAt(0), 0, 0);
        tree.performItemClick(tree.getChildAt(1), 1, 1);
        shadowOf(choose).clickMenuItem(R.id.ok);
        assertTrue(choose.isFinishing());
        final TextView departs = (TextView) edit.findViewById(R.id.textview_department);
        // The wait is on the body's content, since the earlier name save already left contacts/7
        // non-null.
        assertTrue(SignedInSession.await(() -> session.server.get("contacts/7").toString().contains("allDepartmentIds")));
        assertEquals("{\"allDepartmentIds\":[\"101\",\"102\"]}", session.server.get("contacts/7").toString());
        assertTrue(departs.getText().toString(), departs.getText().toString().contains("研发部")
                && departs.getText().toString().contains("市场部"));
    }

    @Test
    public void userFeedRouteListsTheUsersActivities() throws Exception {
        syncBook();
        // The first activity carries six image URLs and attachTotal 2; the second has neither.
        session.put("activities/12", "{\"total\":2,\"items\":["
                + "{\"objectId\":\"r1\",\"objectType\":\"1\",\"title\":\"季度总结\",\"content\":\"本季度完成三个项目\",\"attachTotal\":\"2\","
                + "\"images\":[\"http://img/1.jpg\",\"http://img/2.jpg\",\"http://img/3.jpg\",\"http://img/4.jpg\",\"http://img/5.jpg\",\"http://img/6.jpg\"]},"
                + "{\"objectId\":\"r2\",\"objectType\":\"1\",\"title\":\"客户拜访\",\"content\":\"拜访了两家客户\"}]}");
        // type=work opens the detail route with the user's feed list.
        final Activity screen = SignedInSession.open("gct://contact/detail?id=12&type=work");
        assertTrue(SignedInSession.await(() -> screen.findViewById(R.id.pull_refresh_list) != null));
        final RecyclerView feed = (RecyclerView) screen.findViewById(R.id.pull_refresh_list);
        // A failing wait reports the latest toast as its message.
        assertTrue(ShadowToast.getTextOfLatestToast(), SignedInSession.await(() -> feed.getAdapter().getItemCount() >= 2));
        feed.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        feed.layout(0, 0, 1080, 3000);
        List<String> shown = SignedInSession.texts(feed);
        assertTrue(shown.toString(), shown.contains("季度总结") && shown.contains("客户拜访") && shown.contains("本季度完成三个项目"));
        // Bob, user 12, whose feed this is, also appears in the rows.
        assertTrue(shown.toString(), shown.contains("Bob"));
        // the row's pictures (an AttachmentContainer): at most four of the six, and the attachment mark
        View withImages = row(feed, "季度总结"), plain = row(feed, "客户拜访");
        // Of the six images only four reach the grid's adapter. The row with attachTotal shows the
        // attachment mark; the plain row has an empty grid and hides the mark.
        assertEquals(4, grid(withImages).getAdapter().getImageInfo().size());
        assertEquals(View.VISIBLE, withImages.findViewById(R.id.item_attachments).getVisibility());
        assertEquals(0, grid(plain).getAdapter().getImageInfo().size());
        assertEquals(View.GONE, plain.findViewById(R.id.item_attachments).getVisibility());

        // a user with no activities: the first page comes back empty and the code tells there is no more
        session.put("activities/13", "{\"total\":0,\"items\":[]}");
        // An answer with total 0 and no items makes the screen toast load_data_no_more.
        final Activity empty = SignedInSession.open("gct://contact/detail?id=13&type=work");
        assertTrue(SignedInSession.await(() -> empty.getString(R.string.load_data_no_more).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void departmentInfoShowsMembersAndCreatingOneNeedsAName() throws Exception {
        syncBook();
        // an admin: the profile (as a profile refresh stores it) carries role "1"
        com.pelvara.lib.account.model.Profile.ProfileBean me = com.pelvara.lib.account.model.Account.getInstance().getProfile();
        // Setting roles to ["1"] and storing it through Account.update happens before the screen
        // opens, so the screen reads the admin profile.
        me.roles = java.util.Arrays.asList("1");
        com.pelvara.lib.account.model.Account.getInstance().update(me);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // as the book's "detail" menu opens a department
        DepartmentInfoActivity.runActivity(caller, 101);
        final DepartmentInfoActivity info = (DepartmentInfoActivity) SignedInSession.launch(shadowOf(caller).getNextStartedActivity());
        assertTrue(SignedInSession.text(info), SignedInSession.await(() -> SignedInSession.text(info).contains("Alice")));
        assertTrue(SignedInSession.text(info), SignedInSession.text(info).contains("Bob"));
        // the delete cell turns delete mode on; a tap on the add cell, still shown, turns it off
        android.view.ViewGroup grid = info.findViewById(R.id.users_grid);
        List<View> cells = new ArrayList<>(); // the add cell, the delete cell, then the members
        // Only children holding a user_photo count as cells, so the add and delete cells stay at
        // indexes 0 and 1.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).findViewById(R.id.user_photo) != null) cells.add(grid.getChildAt(i));
        }
        SignedInSession.tap(cells.get(1).findViewById(R.id.user_photo));
        assertTrue(cells.stream().anyMatch(c -> c.findViewById(R.id.image_delete).getVisibility() == View.VISIBLE));
        // The add cell is still shown in delete mode, and a tap on it only leaves that mode: every
        // delete badge hides.
        SignedInSession.tap(cells.get(0).findViewById(R.id.user_photo));
        assertFalse(cells.stream().anyMatch(c -> c.findViewById(R.id.image_delete).getVisibility() == View.VISIBLE));
        assertNull(shadowOf(info).getNextStartedActivity()); // no picker: the tap only left delete mode

        // the book's "create department" menu: confirming without a name is refused, nothing is sent
        DepartmentInfoActivity.runActivity(caller, 0);
        DepartmentInfoActivity create = (DepartmentInfoActivity) SignedInSession.launch(shadowOf(caller).getNextStartedActivity());
        // With no name set, ok is refused, as the checks below show.
        shadowOf(create).clickMenuItem(R.id.ok);
        assertEquals(create.getString(R.string.no_department_name), ShadowToast.getTextOfLatestToast());
        assertNull(session.server.get("organizations"));

        // each row tapped as a finger does: the rows stay on screen once the name is set
        SignedInSession.tap(create.findViewById(R.id.name_layout));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("测试部");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the manager is one user picked in the book (ContactBookParam.buildSingleUserSelectParam)
        SignedInSession.tap(create.findViewById(R.id.manager_layout));
        // The manager picker is a ContactBookActivity listing the users. A single-user pick
        // finishes it on the first click.
        final ContactBookActivity picker = (ContactBookActivity) SignedInSession.launch(shadowOf(create).getNextStartedActivity());
        assertTrue(SignedInSession.await(() -> names(picker).contains("Carol")));
        List<String> shown = rows(picker.mListView);
        assertTrue(shown.toString(), shown.contains("Alice") && shown.contains("Bob") && shown.contains("Carol"));
        picker.onContactClick(ContactDoc.getInstance().getUser(13));
        assertTrue("a single pick closes the book at once", picker.isFinishing());
        // the parent org from the tree: the company first, then its departments
        SignedInSession.tap(create.findViewById(R.id.parent_dep_btn));
        ChooseParentOrgActivity parent = (ChooseParentOrgActivity) SignedInSession.launch(shadowOf(create).getNextStartedActivity());
        List<String> tree = rows(parent.listView);
        // This tree has three rows with the company first, while the editor's tree had only the
        // two departments. Row 1 is therefore 研发部, which is why parentId is 101.
        assertEquals(3, parent.listView.getAdapter().getCount());
        assertTrue(tree.toString(), tree.contains("研发部") && tree.contains("市场部"));
        parent.listView.performItemClick(parent.listView.getChildAt(1), 1, 1);
        assertTrue(parent.isFinishing());

        // The body carries the name, manager 13 as both managerId and the only contactIds entry,
        // and parent 101, all ids as strings.
        shadowOf(create).clickMenuItem(R.id.ok);
        assertTrue(SignedInSession.await(() -> session.server.get("organizations") != null));
        assertEquals("{\"fullname\":\"测试部\",\"managerId\":\"13\",\"parentId\":\"101\",\"contactIds\":[\"13\"]}",
                session.server.get("organizations").toString());
    }

    @Test
    public void settingsDisableOneUserDeleteAnotherAndNeverDeleteOneself() throws Exception {
        syncBook();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // as the detail screen's "more" menu opens it
        ContactSettingActivity.ActionContactSettingItentForresult(caller, ContactDoc.getInstance().getUser(11));
        ContactSettingActivity alice = (ContactSettingActivity) SignedInSession.launch(shadowOf(caller).getNextStartedActivity());
        // User 7, the signed-in user, is the root in BOOK, so Alice's settings show the admin row.
        assertEquals("the book's root sees the admin row", View.VISIBLE, alice.findViewById(R.id.ll_set_admin).getVisibility());
        final SwitchCompat enabled = (SwitchCompat) alice.findViewById(R.id.start_using_switch);
        assertTrue(enabled.isChecked());
        // A single ACTION_UP at 0,0 flips the switch. That posts status "2" to contacts/11 and
        // leaves the switch unchecked.
        enabled.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(SignedInSession.await(() -> !enabled.isChecked()));
        assertEquals("{\"status\":\"2\"}", session.server.get("contacts/11").toString());

        ContactSettingActivity.ActionContactSettingItentForresult(caller, ContactDoc.getInstance().getUser(12));
        ContactSettingActivity bob = (ContactSettingActivity) SignedInSession.launch(shadowOf(caller).getNextStartedActivity());
        // Delete asks first in a MaterialDialog. Its positive button posts status "5" to
        // contacts/12, then the screen finishes.
        bob.findViewById(R.id.delete_contact).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(SignedInSession.await(() -> session.server.get("contacts/12") != null));
        assertEquals("{\"status\":\"5\"}", session.server.get("contacts/12").toString());
        assertTrue("a deleted contact's settings close", SignedInSession.await(bob::isFinishing));

        ContactSettingActivity.ActionContactSettingItentForresult(caller, ContactDoc.getInstance().getUser(7));
        ContactSettingActivity self = (ContactSettingActivity) SignedInSession.launch(shadowOf(caller).getNextStartedActivity());
        // On the signed-in user's own settings both the delete button and the enable switch are
        // disabled.
        assertFalse(self.findViewById(R.id.delete_contact).isEnabled());
        assertFalse(self.findViewById(R.id.start_using_switch).isEnabled());
    }

    @Test
    public void memberListSearchesByNameAndTipsOnEmptyKeyword() throws Exception {
        syncBook();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ContactListParam param = ContactListParam.createDefault();
        // The member list shows exactly the ids passed in selectedIds.
        param.selectedIds = new ArrayList<>(java.util.Arrays.asList(11L, 12L, 13L));
        // as a group's member list opens it
        ContactListActivity.runActivity(caller, param);
        ContactListActivity list = (ContactListActivity) SignedInSession.launch(shadowOf(caller).getNextStartedActivity());
        List<String> shown = rows(list.mListView);
        assertTrue(shown.toString(), shown.contains("Alice") && shown.contains("Bob") && shown.contains("Carol"));

        shadowOf(list).clickMenuItem(R.id.search);
        ContactListSearchActivity search = (ContactListSearchActivity) SignedInSession.launch(shadowOf(list).getNextStartedActivity());
        EditText field = (EditText) search.findViewById(R.id.search_view);
        // A blank keyword gets the same input_search_kye toast as the book search.
        field.setText(" ");
        field.onEditorAction(3);
        assertEquals(search.getString(R.string.input_search_kye), ShadowToast.getTextOfLatestToast());
        // The lower-case "car" matches Carol and not Alice, so the match here does not depend on
        // letter case.
        field.setText("car");
        assertTrue(SignedInSession.await(() -> search.contacts.size() == 1));
        List<String> found = rows(search.mListView);
        assertTrue(found.toString(), found.contains("Carol") && !found.contains("Alice"));

        // a member opens the user's detail
        search.mListView.performItemClick(search.mListView.getChildAt(0), 0, 0);
        // Tapping the found member starts UserContactDetailActivity with the user's id, as the
        // string "13", in INTENT_USER.
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(UserContactDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("13", detail.getStringExtra(UserContactDetailActivity.INTENT_USER));
    }

    @Test
    public void adminScreenShowsTheRangeFromTheServerChangesItAndWillNotSaveWithoutOne() throws Exception {
        syncBook();
        // both lists are fetched by POST: the departments the signed-in user manages, and Alice's range
        session.put("security/dept/manager/my", "{\"items\":["
                + "{\"id\":101,\"fullname\":\"研发部\",\"type\":\"3\",\"status\":\"1\",\"parentId\":0,\"weight\":1},"
                + "{\"id\":103,\"fullname\":\"测试组\",\"type\":\"3\",\"status\":\"1\",\"parentId\":101,\"weight\":1},"
                + "{\"id\":102,\"fullname\":\"市场部\",\"type\":\"3\",\"status\":\"1\",\"parentId\":0,\"weight\":2}]}");
        session.put("security/dept/manager/range/11", "{\"items\":["
                + "{\"id\":101,\"fullname\":\"研发部\",\"type\":\"3\",\"status\":\"1\",\"parentId\":0}]}");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ContactSettingActivity.ActionContactSettingItentForresult(caller, ContactDoc.getInstance().getUser(11));
        ContactSettingActivity settings = (ContactSettingActivity) SignedInSession.launch(shadowOf(caller).getNextStartedActivity());
        settings.findViewById(R.id.ll_set_admin).performClick();
        final ContactSetAdminActivity admin = (ContactSetAdminActivity) SignedInSession.launch(shadowOf(settings).getNextStartedActivity());
        assertTrue(SignedInSession.text(admin).contains("Alice"));
        final TextView range = (TextView) admin.findViewById(R.id.manageLabel);
        // Alice's range from range/11 shows as 研发部, and the cancel row is visible because she has
        // one.
        assertTrue(SignedInSession.await(() -> "研发部".equals(range.getText().toString())));
        assertEquals(View.VISIBLE, admin.findViewById(R.id.cancelRow).getVisibility());
        // The managed-departments request posts viewRoles [1].
        assertEquals("{\"viewRoles\":[1]}", session.server.get("security/dept/manager/my").toString());

        // the range is picked from the managed departments as a tree (child under its parent), Alice's ticked
        // (a tap before the managed departments arrive only tips that they are loading)
        assertTrue(SignedInSession.await(() -> {
            // The click sits inside the wait, so it is retried until a picker intent is recorded.
            admin.findViewById(R.id.range_row).performClick();
            return shadowOf(admin).peekNextStartedActivity() != null;
        }));
        ChooseParentOrgActivity choose = (ChooseParentOrgActivity) SignedInSession.launch(shadowOf(admin).getNextStartedActivity());
        List<String> tree = rows(choose.listView);
        assertEquals(3, choose.listView.getAdapter().getCount());
        // The tree reorders the answer so 测试组 sits right under its parent 研发部 and before 市场部.
        assertTrue(tree.toString(), tree.indexOf("研发部") < tree.indexOf("测试组") && tree.indexOf("测试组") < tree.indexOf("市场部"));
        // Row 2 is 市場部's row, 市场部. With 研发部 already ticked the range becomes both names joined by
        // 、, and saving sends roleRanges [101,102] and toasts 设置成功.
        choose.listView.performItemClick(choose.listView.getChildAt(2), 2, 2);
        shadowOf(choose).clickMenuItem(R.id.ok);
        assertEquals("研发部、市场部", range.getText().toString());
        shadowOf(admin).clickMenuItem(R.id.next_step);
        assertTrue(SignedInSession.await(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(session.server.get("security/employee/role/range").toString(),
                session.server.get("security/employee/role/range").toString().contains("\"roleRanges\":[101,102]"));

        // the range cancelled, a save without a new pick is refused
        admin.findViewById(R.id.cancel_admin).performClick();
        // Cancelling posts userIds [11] with roleTemplate 1 and makes the cancel row INVISIBLE.
        assertTrue(SignedInSession.await(() -> admin.findViewById(R.id.cancelRow).getVisibility() == View.INVISIBLE));
        assertEquals("{\"userIds\":[11],\"roleTemplate\":1}", session.server.get("security/employee/role").toString());
        shadowOf(admin).clickMenuItem(R.id.next_step);
        // With no range left, next_step toasts 请选择管理范围. The role body stays the one the cancel
        // sent, with no roleRanges.
        assertTrue(SignedInSession.await(() -> "请选择管理范围".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse("no role granted", session.server.get("security/employee/role").toString().contains("roleRanges"));
    }
}
