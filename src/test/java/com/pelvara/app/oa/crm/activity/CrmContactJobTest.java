/*
 * Robolectric tests for the contact list, the create form and the contact detail, each run against
 * a fresh SignedInSession whose stubbed answers the screens fetch and whose server.get returns
 * what a screen last posted. Tests wait with await for asynchronous loads, take the next screen
 * from the intent an activity started, and read the posted JSON to check the fields a form sent.
 * Detail tests lay out the whole window on each wait round, while the list test lays out only its
 * lists, so that rows and pages are bound before their text is read.
 */
package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.crm.view.CrmCustomEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * CRM contacts: gct://crm/contact posts its filter to contact/filter/my and lists its contacts with their customers;
 * its button opens the form with the creation info; gct://crm/contact/create builds
 * the form with the custom fields of crm/contact/create/pre, refuses an empty name and posts contact/create; a contact
 * (crm/contact/{id}/view) shows with its two phones, and one the user may not see is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class CrmContactJobTest {
    /**
     * The creation info with two text fields of type 1. customFieldView is itself a JSON array
     * written into a string, hence the doubled escapes, and the form builds one field per entry.
     */
    private static final String PRE = "{\"isCreate\":1,\"customFieldView\":\"[{\\\"id\\\":1,\\\"type\\\":1,\\\"name\\\":\\\"WeChat\\\"},"
            + "{\\\"id\\\":2,\\\"type\\\":1,\\\"name\\\":\\\"Hobby\\\"}]\"}";
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        // Stubbed for every test, because both the list's add button and the create link load it
        // before the form shows its fields.
        session.put("crm/contact/create/pre", PRE);
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void listShowsTheContactsOfItsFilterAndOpensTheForm() throws Exception {
        // Two contacts, each with a title and a customer, so the list can be checked for what it
        // shows beside each name.
        session.put("contact/filter/my", "{\"items\":[{\"id\":1,\"name\":\"Wang Fang\",\"title\":\"Buyer\",\"customerName\":\"Northwind Ltd\"},"
                + "{\"id\":2,\"name\":\"Zhao Lei\",\"title\":\"CTO\",\"customerName\":\"Contoso\"}]}");
        Activity list = SignedInSession.open("gct://crm/contact");
        assertEquals(CrmContactListActivity.class, list.getClass());
        String[] shown = new String[1];
        // Retries until the second contact appears, keeping the last text read for the failure
        // message.
        boolean awaited1 = SignedInSession.await(() -> {
            return (shown[0] = String.join("\n", listed(list.getWindow().getDecorView()))).contains("Zhao Lei");
        });
        assertTrue(shown[0], awaited1);
        assertTrue(shown[0], shown[0].contains("Wang Fang") && shown[0].contains("Northwind Ltd") && shown[0].contains("CTO"));
        // The list posts its filter on opening; the body asks for all contacts, from offset 0,
        // ordered by updatedAt.
        JsonObject sent = session.server.get("contact/filter/my").getAsJsonObject();
        assertEquals("ALL", sent.get("type").getAsString());
        assertEquals(0, sent.get("offset").getAsInt());
        assertEquals("updatedAt", sent.get("orderField").getAsString());

        // The form starts only after the creation info is fetched, hence the wait for the started
        // intent.
        list.findViewById(R.id.fab).performClick();
        Intent[] form = new Intent[1];
        assertTrue(SignedInSession.await(() -> (form[0] = shadowOf(list).getNextStartedActivity()) != null));
        assertEquals(CrmContactActivity.class.getName(), form[0].getComponent().getClassName());
        // The two custom fields from PRE must be among the launched form's texts.
        String formText = SignedInSession.text(SignedInSession.launch(form[0]));
        assertTrue(formText, formText.contains("WeChat") && formText.contains("Hobby"));
    }

    @Test
    public void createRefusesAnEmptyNameThenPostsTheContact() throws Exception {
        // The create link opens CrmContactActivity directly.
        Activity create = SignedInSession.open("gct://crm/contact/create");
        assertEquals(CrmContactActivity.class, create.getClass());
        // The custom fields appear only after the creation info arrives.
        assertTrue(SignedInSession.await(() -> SignedInSession.text(create).contains("Hobby")));
        assertTrue(SignedInSession.text(create).contains("WeChat"));

        // Menu.FIRST is the form's save item; with the name empty the form must refuse with the
        // required-field toast formatted with 姓名.
        shadowOf(create).clickMenuItem(android.view.Menu.FIRST);
        assertEquals(create.getString(R.string.crm_custom_edit_text_error_require, "姓名"), ShadowToast.getTextOfLatestToast());
        // contact/create was never stubbed, so null means no request was made.
        assertNull(session.server.get("contact/create"));

        ((CrmCustomEditText) create.findViewById(R.id.et_name)).setText("Han Meimei");
        ((CrmCustomEditText) create.findViewById(R.id.et_phone)).setText("13800138000");
        // The second save, with name and phone filled in.
        shadowOf(create).clickMenuItem(android.view.Menu.FIRST);
        // The form finishes once the create succeeds.
        assertTrue(SignedInSession.await(create::isFinishing));
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        JsonObject sent = session.server.get("contact/create").getAsJsonObject();
        assertEquals("Han Meimei", sent.get("name").getAsString());
        assertEquals("13800138000", sent.get("phone").getAsString());
    }

    @Test
    public void detailShowsTheContactWithItsPhones() throws Exception {
        // The phone field holds two numbers joined by a comma, and the operations allow viewing
        // and editing.
        session.put("crm/contact/5/view", "{\"operations\":[\"CONTACT_ACCESS\",\"CONTACT_EDIT\"],\"item\":{\"id\":5,"
                + "\"name\":\"Han Meimei\",\"title\":\"Buyer\",\"customerName\":\"Northwind Ltd\",\"phone\":\"13800138000,13900139000\"}}");
        // as a row of the contact list opens it
        Activity detail = SignedInSession.launch(CrmContactActivity.class,
                CrmContactActivity.getIntent(RuntimeEnvironment.getApplication(), 5L));
        View root = detail.getWindow().getDecorView();
        // The decor view is measured and laid out at phone size on every wait round, so content
        // filled in after the load is bound too.
        boolean shown = SignedInSession.await(() -> {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920); // the detail page of the pager
            return SignedInSession.text(detail).contains("13900139000");
        });
        String text = SignedInSession.text(detail);
        assertTrue(text, shown);
        assertTrue(text, text.contains("Buyer") && text.contains("Northwind Ltd"));
        assertTrue(text, text.contains("13800138000") && text.contains("13900139000")); // "a,b": two phones
        // The contact may be seen, so the screen stays open.
        assertFalse(detail.isFinishing());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void contactWithTwoPhonesIsEditedAndSent() throws Exception {
        // Two phones again, this time to check that they survive an edit.
        session.put("crm/contact/6/view", "{\"operations\":[\"CONTACT_ACCESS\",\"CONTACT_EDIT\"],\"item\":{\"id\":6,"
                + "\"name\":\"Li Ming\",\"title\":\"Buyer\",\"phone\":\"13633334444,02163357712\"}}");
        // The empty update answer has no phone until the form posts its body.
        session.put("contact/6/update", "{}");
        // as a row of the contact list opens it
        Activity detail = SignedInSession.launch(CrmContactActivity.class,
                CrmContactActivity.getIntent(RuntimeEnvironment.getApplication(), 6L));
        // The second phone showing means the contact has loaded.
        assertTrue(SignedInSession.await(() -> SignedInSession.text(detail).contains("02163357712")));
        // The toolbar's edit action is found by its text and tapped; the save action is reached
        // the same way after the title changes.
        SignedInSession.tap(SignedInSession.withText(detail.findViewById(R.id.toolbar), "编辑"));
        ((com.pelvara.app.oa.crm.view.CrmCustomEditText) detail.findViewById(R.id.et_title)).setText("Lead buyer");
        SignedInSession.tap(SignedInSession.withText(detail.findViewById(R.id.toolbar), "保存"));
        assertTrue(SignedInSession.await(() -> session.server.get("contact/6/update").getAsJsonObject().has("phone")));
        com.google.gson.JsonObject sent = session.server.get("contact/6/update").getAsJsonObject();
        // The phones go back joined by a comma, as they came, and the title carries the new text.
        assertEquals("13633334444,02163357712", sent.get("phone").getAsString());
        assertEquals("Lead buyer", sent.get("title").getAsString());
    }

    @Test
    public void contactWithoutAccessIsRefused() throws Exception {
        // No operations at all, so no CONTACT_ACCESS.
        session.put("crm/contact/4/view", "{\"operations\":[],\"item\":{\"id\":4,\"name\":\"Secret\"}}");
        // as a row of the contact list opens it
        Activity detail = SignedInSession.launch(CrmContactActivity.class,
                CrmContactActivity.getIntent(RuntimeEnvironment.getApplication(), 4L));
        // Without access the screen finishes itself after the load, with a toast.
        assertTrue(SignedInSession.await(detail::isFinishing));
        assertEquals("没有权限查看该联系人", ShadowToast.getTextOfLatestToast());
        // The contact's name is never put on screen.
        assertFalse(SignedInSession.text(detail).contains("Secret"));
    }

    /** The texts of every list under the view, each list laid out on a phone-sized screen. */
    private static java.util.List<String> listed(View view) {
        java.util.List<String> out = new java.util.ArrayList<>();
        // Only RecyclerViews are laid out here; any other view group is searched child by child,
        // and other views add nothing.
        if (view instanceof android.support.v7.widget.RecyclerView) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 1920);
            out.addAll(SignedInSession.texts(view));
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) out.addAll(listed(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
