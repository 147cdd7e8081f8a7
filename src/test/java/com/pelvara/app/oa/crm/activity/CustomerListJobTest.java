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
 * scene and posts the page query to customer/web/filter/my (the stand-in answers the query back, so no rows: the empty
 * view shows). gct://crm/customer/create fetches customer/create/pre and opens the form with its custom fields; an
 * empty name is refused, a named customer is posted to customer/create; a refusal of the server is shown and closes.
 * gct://crm/customer/check posts the typed name to crm/customer/feed/exist; clearing it sends nothing and shows the lead.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerListJobTest {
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
    public void listAppliesTheDefaultSceneToItsQuery() throws Exception {
        session.put("crm/package/tourc", "1");
        session.put("crm/customer/rule/feed", "{\"fieldItems\":[],\"isRetentionFall\":0,\"isRetentionFallComment\":0}");
        session.put("crm/preference/scene/customer/feed/my", "{\"items\":["
                + "{\"id\":1,\"name\":\"All customers\",\"isDefault\":0,\"scene\":{\"items\":{\"name\":\"Ignored\"}}},"
                + "{\"id\":2,\"name\":\"North\",\"isDefault\":1,\"scene\":{\"items\":{\"name\":\"North\",\"phone\":\"010\"}}}]}");
        Activity list = SignedInSession.open("gct://crm/customer");
        assertEquals(CustomerListActivity.class, list.getClass());
        assertTrue(SignedInSession.await(() -> session.server.get("customer/web/filter/my") != null
                && list.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE));
        JsonObject sent = session.server.get("customer/web/filter/my").getAsJsonObject();
        assertEquals("ALL", sent.get("category").getAsString());
        assertEquals(0, sent.get("offset").getAsInt());
        assertEquals(20, sent.get("limit").getAsInt());
        assertEquals("updatedAt", sent.get("orderField").getAsString());
        JsonObject filters = sent.getAsJsonObject("items");
        assertEquals("North", filters.get("name").getAsString()); // the default scene, not the first
        assertEquals("010", filters.get("phone").getAsString());
    }

    private Activity openCreate(String pre) throws Exception {
        session.put("customer/create/pre", pre);
        Activity deepLink = SignedInSession.open("gct://crm/customer/create");
        assertEquals(CrmDeepLinkActivity.class, deepLink.getClass());
        Intent[] form = new Intent[1];
        SignedInSession.await(() -> deepLink.isFinishing() && (form[0] = shadowOf(deepLink).getNextStartedActivity()) != null);
        assertTrue(deepLink.isFinishing());
        return form[0] == null ? null : SignedInSession.launch(form[0]);
    }

    @Test
    public void createRefusesAnEmptyNameThenPostsTheCustomer() throws Exception {
        Activity form = openCreate("{\"isCreateCustomer\":1,\"customFieldView\":[{\"id\":1,\"type\":1,\"name\":\"Tax number\"},"
                + "{\"id\":2,\"type\":1,\"name\":\"Bank\"}],\"fieldRule\":{\"items\":[]}}");
        assertEquals(CrmCustomerActivity.class, form.getClass());
        String shown = SignedInSession.text(form);
        assertTrue(shown, shown.contains("Tax number") && shown.contains("Bank"));

        shadowOf(form).clickMenuItem(android.view.Menu.FIRST);
        assertEquals(form.getString(R.string.crm_custom_edit_text_error_require, "客户名称"), ShadowToast.getTextOfLatestToast());
        assertNull(session.server.get("customer/create"));

        ((CrmCustomEditText) form.findViewById(R.id.et_name)).setText("Northwind Ltd");
        ((CrmCustomEditText) form.findViewById(R.id.et_address)).setText("1 Main Street");
        shadowOf(form).clickMenuItem(android.view.Menu.FIRST);
        assertTrue(SignedInSession.await(form::isFinishing));
        assertEquals("创建客户成功", ShadowToast.getTextOfLatestToast());
        JsonObject sent = session.server.get("customer/create").getAsJsonObject();
        assertTrue(sent.toString(), sent.toString().contains("Northwind Ltd") && sent.toString().contains("1 Main Street"));
    }

    @Test
    public void refusalOfTheServerIsShown() throws Exception {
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
        assertEquals("North", session.server.get("crm/customer/feed/exist").getAsJsonObject().get("term").getAsString());

        session.server.put("crm/customer/feed/exist", com.google.gson.JsonNull.INSTANCE);
        name.setText("");
        SignedInSession.await(() -> false);
        assertEquals(com.google.gson.JsonNull.INSTANCE, session.server.get("crm/customer/feed/exist")); // nothing sent
        assertEquals(View.VISIBLE, check.findViewById(R.id.layout_check_customer_lead).getVisibility());
    }
}
