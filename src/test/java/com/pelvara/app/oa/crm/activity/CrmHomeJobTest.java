/*
 * Opens the CRM link through the router under Robolectric, follows its intent through
 * DeepLinkActivity to the CRM home, and checks the home against the layout served by the stubbed
 * server. Each hop is built by hand from the intent the previous activity recorded. The two served
 * layout entries must give two tabs, and two home buttons must start the customer and contact
 * lists.
 */
package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;

import com.google.gson.JsonParser;
import com.lanritor.module.Router;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.core.schema.DeepLinkActivity;
import com.pelvara.stubs.RestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** gct://crm: the CRM home with its two pages laid out from the server; its buttons open customers and contacts. */
@RunWith(RobolectricTestRunner.class)
public class CrmHomeJobTest {
    /**
     * The stubbed server of a session signed in before each test; tearDown stops it.
     */
    private RestServer server;

    @Before
    public void signIn() throws Exception {
        server = new SignedInSession().server;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void crmLinkOpensHomeAndItsEntries() throws Exception {
        // Two layout entries, both checked by default and both without items.
        server.put("/crm/preference/layout/feed", JsonParser.parseString(
                "{\"items\":[{\"id\":1,\"defaultCheck\":1,\"item\":[]},{\"id\":2,\"defaultCheck\":1,\"item\":[]}]}"));
        // open returns true only when the router accepted the link.
        assertTrue(new Router.Builder().setContext(RuntimeEnvironment.getApplication()).setUrl("gct://crm").open());
        Intent toDeepLink = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Only created, which is enough here for it to forward the intent to the home.
        Activity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, toDeepLink).create().get();
        Intent home = shadowOf(deepLink).getNextStartedActivity();
        assertEquals(CRMActivity.class.getName(), home.getComponent().getClassName());

        CRMActivity crm = Robolectric.buildActivity(CRMActivity.class, home).setup().get();
        // Fifty idle passes 20 ms apart give the layout fetch and its callbacks about a second to
        // reach the main thread before the tabs are read.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        TabLayout tabs = crm.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("工作台", tabs.getTabAt(0).getText().toString());
        assertEquals("提醒", tabs.getTabAt(1).getText().toString());

        crm.findViewById(R.id.btn_customer_my).performClick();
        assertEquals(CustomerListActivity.class.getName(), shadowOf(crm).getNextStartedActivity().getComponent().getClassName());
        Thread.sleep(700); // one click per 600 ms
        crm.findViewById(R.id.btn_contact).performClick();
        assertEquals(CrmContactListActivity.class.getName(), shadowOf(crm).getNextStartedActivity().getComponent().getClassName());
    }
}
