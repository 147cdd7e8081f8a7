/*
 * Robolectric tests that drive the CRM contact import, customer-contact and associate-selection
 * screens against a SignedInSession, which serves the JSON stubbed with put for each path and
 * returns through server.get what the app last posted there. Each test stubs its answers first and
 * opens a screen. It follows each screen change by launching the intent the previous activity
 * started, and uses await to wait for background loading before reading views. The address book
 * comes from a content provider registered under the contacts authority, so the import screen's
 * query reaches PhoneBook or RefusedPhoneBook. The listed helper lays out every list it finds so
 * that its rows exist before their texts are read.
 */
package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.CrmContactAssociateType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * CRM contacts from elsewhere: the contact list's "导入" lists the phone's contacts (one without a usable number left
 * out), refuses an empty choice and posts the chosen ones to contact/import; a customer's contacts
 * (contact/feed/customer/{id}) are listed and a removal posts the rest to customer/contacts/update; the contacts chosen
 * for an associate are reviewed and trimmed.
 */
@RunWith(RobolectricTestRunner.class)
public class CrmContactImportJobTest {
    /**
     * A new session for each test, built in setUp and stopped in tearDown, so stubs and recorded
     * requests never carry from one test to the next.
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

    /** The phone's address book: one row per number, as the contacts provider answers. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the selection and the order and answers the same three rows to any query. Each
         * row is filled by position into whatever projection the caller asked for, so the values
         * only line up when the screen asks for its four columns in that order.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's own column names; addRow below throws
            // IllegalArgumentException if the projection does not have exactly four columns.
            MatrixCursor rows = new MatrixCursor(projection);
            // The third row's number holds no digits, which lets the test check that such a
            // contact is left out of the list.
            for (Object[] row : new Object[][]{{"Alice Wang", "138 0013 8000", null, "11"}, {"Bob Li", "(010) 1234-5678", null, "12"},
                    {"Nobody", "n/a", null, "13"}}) {
                rows.addRow(row); // DISPLAY_NAME, NUMBER, PHOTO_URI, CONTACT_ID, in the order the screen asks
            }
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void importSendsTheChosenPhoneContacts() throws Exception {
        // Registering the provider under ContactsContract.AUTHORITY routes the screen's queries on
        // contacts URIs to PhoneBook.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        // Granted up front so the screen goes straight to reading the address book instead of
        // asking for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // An empty filter answer lets the contact list open without rows.
        session.put("contact/filter/my", "{\"items\":[]}");
        // an answer naming no imported contact: the screen shows no result dialog
        session.put("contact/import", "[]");
        // open resolves the app link to the contact list activity.
        Activity list = SignedInSession.open("gct://crm/contact");
        list.findViewById(R.id.tv_import).performClick();
        // The import button starts the pick screen, and launch creates that activity from the
        // intent the list started.
        Activity pick = SignedInSession.launch(shadowOf(list).getNextStartedActivity());
        assertEquals(CrmImportContactsActivity.class, pick.getClass());
        ListView rows = pick.findViewById(R.id.list_view);
        // Rows load asynchronously; waiting for a non-empty adapter keeps the later row clicks
        // from running on an empty list.
        assertTrue(SignedInSession.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0));
        String shown = String.join("\n", listed(pick.getWindow().getDecorView()));
        // The joined text doubles as the failure message, so a failing check prints what the
        // screen listed.
        assertTrue(shown, shown.contains("Alice Wang") && shown.contains("Bob Li") && !shown.contains("Nobody")); // "n/a": no number

        // Confirming before any row is chosen must be refused with a toast and no request.
        shadowOf(pick).clickMenuItem(R.id.tv_right);
        assertEquals("请选择联系人", ShadowToast.getTextOfLatestToast());
        // The served "[]" is still a JSON array, so no import body has replaced it.
        assertTrue(session.server.get("contact/import").isJsonArray()); // nothing sent

        // Every visible row whose view type is 0 is clicked, choosing each listed contact, and
        // rows of any other type are left alone; the position doubles as the item id in the click.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (rows.getAdapter().getItemViewType(i) == 0) rows.performItemClick(row, i, i);
        }
        Thread.sleep(700); // one confirm per 600 ms
        // The second confirm, now with both contacts chosen; without the sleep above it would fall
        // inside the 600 ms window of the first confirm and be ignored.
        shadowOf(pick).clickMenuItem(R.id.tv_right);
        // The recorded body becomes a JSON object only once the screen posts its import.
        assertTrue(SignedInSession.await(() -> session.server.get("contact/import").isJsonObject()));
        String sent = session.server.get("contact/import").toString();
        // The numbers arrive with only their digits, the spaces, brackets and dashes of the
        // provider rows stripped, and each name is kept as listed.
        assertTrue(sent, sent.contains("\"name\":\"Alice Wang\"") && sent.contains("\"phone\":\"13800138000\"")
                && sent.contains("\"name\":\"Bob Li\"") && sent.contains("\"phone\":\"01012345678\""));
    }

    /** An address book that the contacts provider refuses to read. */
    public static class RefusedPhoneBook extends PhoneBook {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query fails with the exception the platform's provider raises when reading is
            // denied, and it is raised inside the screen's own load.
            throw new SecurityException("Permission Denial: reading contacts");
        }
    }

    @Test
    public void aRefusedAddressBookSaysSoAndShowsItsDialog() throws Exception {
        Robolectric.setupContentProvider(RefusedPhoneBook.class, ContactsContract.AUTHORITY);
        // The permission is granted all the same, so what is tested is the screen's handling of
        // the query throwing, not the permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Opened directly with an explicit intent, since the contact list plays no part in this
        // case.
        Activity pick = SignedInSession.launch(CrmImportContactsActivity.class,
                new android.content.Intent(RuntimeEnvironment.getApplication(), CrmImportContactsActivity.class));
        // The dialog is recognised by its text among the views of the latest dialog's window, and
        // it must still be showing.
        assertTrue(SignedInSession.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && String.join("\n", SignedInSession.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())).contains("没有读取到手机通讯录")));
        // The SecurityException alone leads to this toast, since the permission itself was
        // granted.
        assertEquals("未授予读取手机通讯录的权限!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customerContactsAreListedAndARemovalSendsTheRest() throws Exception {
        // Customer 3's detail answer; its name is what the test waits for before going on.
        session.put("customer/3", "{\"item\":{\"id\":3,\"name\":\"Northwind Ltd\"},\"operations\":[\"CUSTOMER_ACCESS\"]}");
        // The feed grants access and delete but not create, which the hidden add button checked
        // below depends on; it holds two contacts, ids 1 and 2, in that order.
        session.put("contact/feed/customer/3", "{\"operations\":[\"CONTACT_ACCESS\",\"CONTACT_DELETE\"],\"items\":["
                + "{\"id\":1,\"name\":\"Wang Fang\",\"title\":\"Buyer\"},{\"id\":2,\"name\":\"Zhao Lei\",\"title\":\"CTO\"}]}");
        // The update answer is an empty object, so it has no contactIds until the screen posts its
        // own body there.
        session.put("customer/contacts/update", "{}");
        // Built for id 3, so the screens ask for the customer 3 paths stubbed above.
        Activity detail = SignedInSession.launch(CustomerDetailActivity.class, CustomerDetailActivity.buildIntent(RuntimeEnvironment.getApplication(), 3));
        TextView name = detail.findViewById(R.id.tv_customer_name);
        assertTrue(SignedInSession.await(() -> "Northwind Ltd".contentEquals(name.getText())));
        // The contacts entry starts ShowSpecialContactActivity, which is launched next from the
        // intent it started.
        detail.findViewById(R.id.ll_customer_contacts).performClick();
        Activity contacts = SignedInSession.launch(shadowOf(detail).getNextStartedActivity());
        assertEquals(ShowSpecialContactActivity.class, contacts.getClass());
        RecyclerView rows = contacts.findViewById(R.id.recyclerview_show_contact);
        String[] shown = new String[1];
        // The lambda stores the last text it read in a one-element array, because a lambda can
        // only assign into an effectively final holder, and the assertion prints that text on
        // failure.
        boolean listed = SignedInSession.await(() -> (shown[0] = String.join("\n", listed(rows))).contains("Zhao Lei"));
        assertTrue(shown[0], listed);
        assertTrue(shown[0], shown[0].contains("Wang Fang"));
        assertEquals(View.GONE, contacts.findViewById(R.id.fab).getVisibility()); // no CONTACT_CREATE: nothing to add

        // A long click on the first row, the contact with id 1, opens the MaterialDialog of
        // actions for it.
        rows.getChildAt(0).performLongClick();
        MaterialDialog remove = (MaterialDialog) ShadowDialog.getLatestDialog();
        ListView items = remove.getListView();
        // Its first item removes the contact; the adapter's own view for that item is passed as
        // the clicked row.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        // has("contactIds") turns true only when the posted body replaces the served "{}".
        assertTrue(SignedInSession.await(() -> session.server.get("customer/contacts/update").getAsJsonObject().has("contactIds")));
        JsonObject sent = session.server.get("customer/contacts/update").getAsJsonObject();
        assertEquals(3, sent.get("customerId").getAsInt());
        // Removing id 1 from ids 1 and 2 leaves only 2, so the screen posts the contacts that
        // stay, not the one removed.
        assertEquals("[2]", sent.get("contactIds").toString());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void selectedContactsAreReviewedAndTrimmed() throws Exception {
        // Three contacts are served but only the first two are chosen below, so the third shows
        // whether the chosen-contacts screen lists only chosen ones.
        session.put("contact/filter/my", "{\"items\":[{\"id\":1,\"name\":\"Wang Fang\"},{\"id\":2,\"name\":\"Zhao Lei\"},{\"id\":5,\"name\":\"Sun Li\"}]}");
        CrmContactAssociateType associate = new CrmContactAssociateType();
        // Ids 1 and 2 start out chosen; data gives each the type these screens expect.
        associate.setDataList(Arrays.asList(data("1", "Wang Fang"), data("2", "Zhao Lei")));
        // A bare activity, built and set up by Robolectric, serves as the context that starts the
        // select screen.
        Activity form = Robolectric.buildActivity(Activity.class).setup().get(); // the form holding the associate
        // With true the choice opens for changes; in the contract test, false shows it read-only.
        associate.onClick(form, associate, true); // its "关联联系人"
        Activity select = SignedInSession.launch(shadowOf(form).getNextStartedActivity());
        assertEquals(SelectContactActivity.class, select.getClass());
        String[] listed = new String[1];
        // Waiting for the third, unchosen contact means the whole filter answer has been listed.
        boolean awaited = SignedInSession.await(() -> (listed[0] = String.join("\n", listed(select.getWindow().getDecorView()))).contains("Sun Li"));
        assertTrue(listed[0], awaited);
        TextView count = select.findViewById(R.id.tv_select_count);
        // The count starts from the two chosen contacts, before any tap.
        assertEquals("已选择2个联系人", count.getText().toString());

        // The selection bar opens the screen of chosen contacts.
        select.findViewById(R.id.layout_selection).performClick();
        Activity selected = SignedInSession.launch(shadowOf(select).getNextStartedActivity());
        assertEquals(ShowSelectedContactsActivity.class, selected.getClass());
        RecyclerView rows = selected.findViewById(R.id.recycleView_customer_list);
        assertEquals(View.GONE, selected.findViewById(R.id.empty_view).getVisibility()); // no 暂无联系人 above the contacts
        String shown = String.join("\n", listed(rows));
        // Only the two chosen contacts appear; the third, listed on the select screen, does not.
        assertTrue(shown, shown.contains("Wang Fang") && shown.contains("Zhao Lei") && !shown.contains("Sun Li"));
        rows.requestLayout();
        // Deleting the first row drops the first chosen contact from the list.
        SignedInSession.tap(rows.getChildAt(0).findViewById(R.id.img_delete_contact));
        shown = String.join("\n", listed(rows));
        assertTrue(shown, !shown.contains("Wang Fang") && shown.contains("Zhao Lei"));
        // Confirming finishes this screen and hands the trimmed choice back, so the count on the
        // select screen, still open behind it, drops from 2 to 1.
        shadowOf(selected).clickMenuItem(R.id.tv_right);
        assertTrue(selected.isFinishing());
        assertEquals("已选择1个联系人", count.getText().toString());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void noneSelectedShowsTheEmptyWord() throws Exception {
        // One contact is served so the select screen has something to wait for.
        session.put("contact/filter/my", "{\"items\":[{\"id\":1,\"name\":\"Wang Fang\"}]}");
        CrmContactAssociateType associate = new CrmContactAssociateType();
        // An empty list: nothing is chosen.
        associate.setDataList(new java.util.ArrayList<>());
        Activity form = Robolectric.buildActivity(Activity.class).setup().get(); // the form holding the associate
        associate.onClick(form, associate, true); // its "关联联系人"
        Activity select = SignedInSession.launch(shadowOf(form).getNextStartedActivity());
        // Waiting for the contact ensures the select screen has finished loading before the
        // selection bar is tapped.
        assertTrue(SignedInSession.await(() -> String.join("\n", listed(select.getWindow().getDecorView())).contains("Wang Fang")));
        // The chosen-contacts screen opens even with nothing chosen.
        SignedInSession.tap(select.findViewById(R.id.layout_selection));
        Activity selected = SignedInSession.launch(shadowOf(select).getNextStartedActivity());
        // With nothing chosen the screen shows its empty word, found by its text and required to
        // be on screen.
        assertTrue(SignedInSession.withText(selected.getWindow().getDecorView(), "暂无联系人").isShown());
    }

    /**
     * Builds a chosen contact as the associate keeps it, with the id as a string and the type
     * "crm_contact".
     */
    private static AssociateData data(String id, String title) {
        AssociateData data = new AssociateData();
        data.id = id;
        data.title = title;
        data.type = "crm_contact";
        return data;
    }

    /** The texts of every list under the view, each list laid out on a phone-sized screen. */
    private static java.util.List<String> listed(View view) {
        java.util.List<String> out = new java.util.ArrayList<>();
        // RecyclerView and AbsListView lists are measured at exactly 1080 by 1920 and laid out, so
        // they bind their rows before their texts are read; views inside a list are not searched
        // separately.
        if (view instanceof RecyclerView || view instanceof android.widget.AbsListView) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 1920);
            out.addAll(SignedInSession.texts(view));
        } else if (view instanceof android.view.ViewGroup) {
            // Any other view group is searched child by child, and a plain view outside a list
            // adds nothing, so texts outside lists are never returned.
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) out.addAll(listed(((android.view.ViewGroup) view).getChildAt(i)));
        }
        // Empty when the tree holds no list.
        return out;
    }
}
