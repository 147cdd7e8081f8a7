/*
 * Runs the customer list, create and check screens through their deep links, against answers
 * registered with session.put, and reads back what each screen posted through session.server. The
 * list test waits for the rows, checks the page query and the default scene's filters, then taps a
 * row. openCreate goes through CrmDeepLinkActivity, which either starts the form or finishes
 * without one, and the two create tests cover both outcomes. The check test resets the recorded
 * query to JsonNull to show that clearing the name posts nothing.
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

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.crm.view.CrmCustomEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * CRM customers: gct://crm/customer loads the score switch, the pool rule and the user's scenes, applies the default
 * scene, posts the page query to customer/web/filter/my and lists its customers with their owners; a customer of an
 * unknown status reads "未知状态". gct://crm/customer/create fetches customer/create/pre and opens the form with its custom fields; an
 * empty name is refused, a named customer is posted to customer/create; a refusal of the server is shown and closes.
 * gct://crm/customer/check posts the typed name to crm/customer/feed/exist; clearing it sends nothing and shows the lead.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerListJobTest {
    /**
     * Created in setUp and stopped in tearDown for every test.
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
     * Runs on a phone-sized screen, so the row tap below lands where a finger would.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void listAppliesTheDefaultSceneAndShowsTheCustomers() throws Exception {
        session.put("crm/package/tourc", "1");
        session.put("crm/customer/rule/feed", "{\"fieldItems\":[],\"isRetentionFall\":0,\"isRetentionFallComment\":0}");
        session.put("crm/preference/scene/customer/feed/my", "{\"items\":["
                + "{\"id\":1,\"name\":\"All customers\",\"isDefault\":0,\"scene\":{\"items\":{\"name\":\"Ignored\"}}},"
                + "{\"id\":2,\"name\":\"North\",\"isDefault\":1,\"scene\":{\"items\":{\"name\":\"North\",\"phone\":\"010\"}}}]}");
        // The second customer has status 99, which no dict names.
        session.put("customer/web/filter/my", "{\"items\":[{\"id\":1,\"name\":\"Northwind Ltd\",\"ownerInfo\":{\"id\":7,\"fullname\":\"Li Lei\"}},"
                + "{\"id\":2,\"name\":\"Contoso North\",\"status\":99,\"ownerInfo\":{\"id\":8,\"fullname\":\"Han Meimei\"}}]}");
        Activity list = SignedInSession.open("gct://crm/customer");
        assertEquals(CustomerListActivity.class, list.getClass());
        String[] shown = new String[1];
        // Each poll lays out every list again and keeps its text in shown[0], so a failing assert
        // prints what was on screen.
        boolean awaited1 = SignedInSession.await(() -> (shown[0] = laidOut(list)).contains("Contoso North"));
        assertTrue(shown[0], awaited1);
        assertTrue(shown[0], shown[0].contains("Northwind Ltd") && shown[0].contains("Li Lei") && shown[0].contains("Han Meimei"));
        assertTrue(shown[0], shown[0].contains("未知状态")); // no status in the dicts
        JsonObject sent = session.server.get("customer/web/filter/my").getAsJsonObject();
        assertEquals("ALL", sent.get("category").getAsString());
        // The first page: offset 0 and limit 20, ordered by updatedAt.
        assertEquals(0, sent.get("offset").getAsInt());
        assertEquals(20, sent.get("limit").getAsInt());
        assertEquals("updatedAt", sent.get("orderField").getAsString());
        JsonObject filters = sent.getAsJsonObject("items");
        assertEquals("North", filters.get("name").getAsString()); // the default scene, not the first
        assertEquals("010", filters.get("phone").getAsString());

        // a finger at the row's centre opens the customer (the row's 发短信 and 拨打 stand at its end)
        View row = SignedInSession.withText(list.getWindow().getDecorView(), "Northwind Ltd");
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) row = (View) row.getParent();
        // The row is found by walking up from the name's text view to the RecyclerView's direct
        // child, so the tap hits the row's centre and not a button at its end.
        SignedInSession.tap(row);
        assertEquals(CustomerDetailListActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Joins every list's texts with newlines for contains checks.
     */
    private static String laidOut(Activity screen) {
        return String.join("\n", listed(screen.getWindow().getDecorView()));
    }

    /**
     * Registers the pre answer, opens the create link and returns the launched form, or null when
     * CrmDeepLinkActivity started nothing.
     */
    private Activity openCreate(String pre) throws Exception {
        session.put("customer/create/pre", pre);
        Activity deepLink = SignedInSession.open("gct://crm/customer/create");
        assertEquals(CrmDeepLinkActivity.class, deepLink.getClass());
        Intent[] form = new Intent[1];
        // The wait's result is not asserted, because after a refusal the screen finishes without
        // starting a form.
        SignedInSession.await(() -> deepLink.isFinishing() && (form[0] = shadowOf(deepLink).getNextStartedActivity()) != null);
        assertTrue(deepLink.isFinishing());
        return form[0] == null ? null : SignedInSession.launch(form[0]);
    }

    @Test
    public void createRefusesAnEmptyNameThenPostsTheCustomer() throws Exception {
        // Two custom fields of type 1 and an empty field rule.
        Activity form = openCreate("{\"isCreateCustomer\":1,\"customFieldView\":[{\"id\":1,\"type\":1,\"name\":\"Tax number\"},"
                + "{\"id\":2,\"type\":1,\"name\":\"Bank\"}],\"fieldRule\":{\"items\":[]}}");
        assertEquals(CrmCustomerActivity.class, form.getClass());
        String shown = SignedInSession.text(form);
        assertTrue(shown, shown.contains("Tax number") && shown.contains("Bank"));
        // the four pick rows carry their titles when the server has named none
        assertTrue(shown, shown.contains("客户状态") && shown.contains("客户来源") && shown.contains("客户分类") && shown.contains("客户级别"));

        // The menu item with id Menu.FIRST submits; with an empty name it shows the required-field
        // toast for the name and posts nothing.
        shadowOf(form).clickMenuItem(android.view.Menu.FIRST);
        assertEquals(form.getString(R.string.crm_custom_edit_text_error_require, "客户名称"), ShadowToast.getTextOfLatestToast());
        assertNull(session.server.get("customer/create"));

        ((CrmCustomEditText) form.findViewById(R.id.et_name)).setText("Northwind Ltd");
        ((CrmCustomEditText) form.findViewById(R.id.et_address)).setText("1 Main Street");
        // With a name and an address set, the same item posts the customer and the form finishes
        // with the success toast.
        shadowOf(form).clickMenuItem(android.view.Menu.FIRST);
        assertTrue(SignedInSession.await(form::isFinishing));
        assertEquals("创建客户成功", ShadowToast.getTextOfLatestToast());
        JsonObject sent = session.server.get("customer/create").getAsJsonObject();
        // The posted body must carry both typed values.
        assertTrue(sent.toString(), sent.toString().contains("Northwind Ltd") && sent.toString().contains("1 Main Street"));
    }

    @Test
    public void refusalOfTheServerIsShown() throws Exception {
        // isCreateCustomer 0 with a message: no form starts, the message is toasted and no success
        // toast follows.
        Activity form = openCreate("{\"isCreateCustomer\":0,\"message\":\"客户数量已达上限\"}");
        assertNull(form);
        assertEquals("客户数量已达上限", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowToast.showedToast("创建客户成功"));
    }

    @Test
    public void checkSendsTheTypedNameAndClearingSendsNothing() throws Exception {
        Activity check = SignedInSession.open("gct://crm/customer/check");
        assertEquals(CustomerCheckingActivity.class, check.getClass());
        android.widget.EditText name = check.findViewById(R.id.et_search_customer);
        name.setText("North");
        assertTrue(SignedInSession.await(() -> session.server.get("crm/customer/feed/exist") != null));
        // The typed text is posted as term.
        assertEquals("North", session.server.get("crm/customer/feed/exist").getAsJsonObject().get("term").getAsString());

        // Overwriting the record with JsonNull makes any later post visible as a change.
        session.server.put("crm/customer/feed/exist", com.google.gson.JsonNull.INSTANCE);
        name.setText("");
        // A condition that never holds makes await run until it gives up, leaving time for any
        // late request.
        SignedInSession.await(() -> false);
        assertEquals(com.google.gson.JsonNull.INSTANCE, session.server.get("crm/customer/feed/exist")); // nothing sent
        // After clearing, the lead layout is shown.
        assertEquals(View.VISIBLE, check.findViewById(R.id.layout_check_customer_lead).getVisibility());
    }

    /** The texts of every list under the view, each list laid out on a phone-sized screen. */
    private static java.util.List<String> listed(View view) {
        // Collects texts only from RecyclerViews, recursing through other view groups; other views
        // add nothing.
        java.util.List<String> out = new java.util.ArrayList<>();
        if (view instanceof android.support.v7.widget.RecyclerView) {
            // An exact 1080 by 1920 measure and layout make the list bind its rows before their
            // texts are read.
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 1920);
            out.addAll(SignedInSession.texts(view));
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) out.addAll(listed(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
