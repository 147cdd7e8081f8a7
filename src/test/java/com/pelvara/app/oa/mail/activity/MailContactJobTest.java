/*
 * Tests the mail editor's two contact pickers under Robolectric. Each picker is opened through its
 * static invoke with an empty preselection and a callback that copies the chosen contacts into a
 * shared list and returns true. The test launches the intent the host recorded, waits for the
 * server answer to fill the list, lays the list out so its rows can be read, then selects and
 * confirms. The first test covers the sectioned mail contacts, the search screen, and picks from
 * both screens being handed back together; the second covers CRM contacts grouped by customer,
 * with a whole group selected at once.
 */
package com.pelvara.app.oa.mail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.mail.model.PersonalContact;
import com.pelvara.lib.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The mail editor's contact pickers: the mail contacts with their search, and the CRM contacts. */
@RunWith(RobolectricTestRunner.class)
public class MailContactJobTest {
    private SignedInSession session;
    /** the screen the app starts it from */
    private android.app.Activity host;
    /**
     * Filled only by the pickers' callbacks; its size and order show which contacts were confirmed
     * and in what order.
     */
    private final List<PersonalContact> chosen = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        host = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        Account.getInstance().getAppSetting().mailBaseUrl = session.server.url();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /**
     * A list that has not been laid out has no child rows, so the list is measured and laid out in
     * a phone-sized box before its texts are collected.
     */
    private static List<String> shown(View list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return SignedInSession.texts(list);
    }

    @Test
    public void mailContactsAreFetchedInSectionsSearchedAndHandedBack() throws Exception {
        // The group ids and the blank name on the third contact drive the section and unnamed-row
        // checks below.
        session.put("/action/personalcontact/getAllPersonalContacts.do", "{\"results\":{\"contacts\":["
                + "{\"contact_id\":\"1\",\"contact_name\":\"Ann\",\"contact_email\":\"ann@pelvara.com\",\"py_name\":\"ann\",\"pyns_name\":\"ann\",\"cgroupid\":\"1\"},"
                + "{\"contact_id\":\"2\",\"contact_name\":\"Bob\",\"contact_email\":\"bob@pelvara.com\",\"py_name\":\"bob\",\"pyns_name\":\"bob\",\"cgroupid\":\"100\"},"
                + "{\"contact_id\":\"3\",\"contact_name\":\"\",\"contact_email\":\"desk@pelvara.com\",\"py_name\":\"\",\"pyns_name\":\"\",\"cgroupid\":\"1\"}]}}");
        // as the mail editor's "to" row opens it (EditEmailActivity: MailContactActivity.invoke)
        MailContactActivity.invoke(host, new ArrayList<>(), (contacts, caller) -> {
            chosen.addAll(contacts);
            return true;
        });
        MailContactActivity activity = (MailContactActivity) SignedInSession.launch(
                shadowOf(host).getNextStartedActivity());
        ListView list = activity.findViewById(R.id.mListView);
        // Three contacts but at least five rows, so at least two of the rows are section headers.
        assertTrue(SignedInSession.await(() -> list.getAdapter().getCount() >= 5));
        List<String> rows = shown(list);
        // Bob is a recent contact; the nameless one is shown as unnamed
        assertTrue(rows.toString(), rows.contains("最近联系人") && rows.contains("Bob") && rows.contains("Ann")
                && rows.contains("未设置名称") && rows.contains("desk@pelvara.com"));

        // displayItems holds headers and contacts together, so the first contact is found by name
        // and its index is used as both the child index and the list position; that match holds
        // while the list shows its rows from the top.
        int ann = activity.displayItems.indexOf(activity.displayItems.stream().filter(o -> o instanceof com.pelvara.app.oa.mail.model.MailUserContactBean
                && "Ann".equals(((com.pelvara.app.oa.mail.model.MailUserContactBean) o).getContact_name())).findFirst().get());
        list.performItemClick(list.getChildAt(ann), ann, ann);

        // the search button: an empty keyword is asked for, a name finds its contact
        activity.findViewById(R.id.nav_imagebutton_right).performClick();
        MailContactSearchActivity search = (MailContactSearchActivity) SignedInSession.launch(shadowOf(activity).getNextStartedActivity());
        // Running the search with the field empty only shows a toast.
        search.searchEditView.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(search.getString(R.string.input_search_kye), ShadowToast.getTextOfLatestToast());
        search.searchEditView.setText("bo");
        ListView found = search.findViewById(R.id.mListView);
        // Typing alone runs the search; the test waits for two rows and clicks the second, which
        // the chosen list shows to be the matched contact.
        assertTrue(SignedInSession.await(() -> found.getAdapter().getCount() == 2));
        assertTrue(shown(found).contains("Bob"));
        found.performItemClick(found.getChildAt(1), 1, 1);
        // Leaving by the search screen's back control keeps the pick, and the main screen includes
        // it on confirm.
        search.goBackLayout.performClick();
        assertTrue(search.isFinishing());

        activity.findViewById(R.id.mSelectOk).performClick();
        assertTrue(activity.isFinishing());
        // Two contacts: the pick from the first screen comes before the pick from the search.
        assertEquals(2, chosen.size());
        assertEquals("ann@pelvara.com", chosen.get(0).getEmailAddr());
        assertEquals("bob@pelvara.com", chosen.get(1).getEmailAddr());
    }

    @Test
    public void crmContactsAreGroupedByCustomerAndSelectedAllAtOnce() throws Exception {
        // The third item has no customer fields, so it goes under the unrelated heading.
        session.put("/action/contact/getCrmEmails.do", "{\"email\":{\"items\":["
                + "{\"id\":\"1\",\"name\":\"Ann\",\"email\":\"ann@acme.com\",\"customerName\":\"Acme\",\"customerId\":\"c1\"},"
                + "{\"id\":\"2\",\"name\":\"Ben\",\"email\":\"ben@acme.com\",\"customerName\":\"Acme\",\"customerId\":\"c1\"},"
                + "{\"id\":\"3\",\"name\":\"Cy\",\"email\":\"cy@free.com\"}]}}");
        // as the mail editor's CRM row opens it (EditEmailActivity: MailCrmContactActivity.invoke)
        MailCrmContactActivity.invoke(host, new ArrayList<>(), (contacts, caller) -> {
            chosen.addAll(contacts);
            return true;
        });
        MailCrmContactActivity activity = (MailCrmContactActivity) SignedInSession.launch(
                shadowOf(host).getNextStartedActivity());
        RecyclerView list = activity.findViewById(R.id.rv_permission_list);
        assertTrue(SignedInSession.await(() -> list.getAdapter().getItemCount() >= 3));
        // The toast shows that this single page is treated as the last one.
        assertEquals(activity.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
        List<String> rows = shown(list);
        // a contact of no customer is headed as unrelated
        assertTrue(rows.toString(), rows.contains("Acme") && rows.contains("Ben") && rows.contains("Cy")
                && rows.contains(activity.getString(R.string.un_relate_contact)));

        // Position 0 is the first customer group; its select control picks both of the group's
        // contacts, and the count label then updates.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_select).performClick();
        assertEquals("已选择2人", ((android.widget.TextView) activity.findViewById(R.id.selectOk_txt)).getText().toString());
        // Runs pending main-thread work so the confirm tap that follows is not dropped.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        activity.findViewById(R.id.mSelectOk).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle(); // lets ButterKnife take clicks again
        assertTrue(activity.isFinishing());
        assertEquals(2, chosen.size());
        // Index 1 is the second contact of the group, so the group's order is kept.
        assertEquals("ben@acme.com", chosen.get(1).getEmailAddr());
    }
}
