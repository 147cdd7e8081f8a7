package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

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

/** gct://crm/customer/detail: the customer from the server; a link without id closes the page. */
@RunWith(RobolectricTestRunner.class)
public class CustomerDetailJobTest {
    private RestServer server;

    @Before
    public void signIn() throws Exception {
        server = new SignedInSession().server;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Opens the link from the application, builds DeepLinkActivity with the intent that started,
     * takes the intent DeepLinkActivity starts in turn, checks it targets CustomerDetailActivity
     * and sets that screen up.
     */
    private static Activity route(Router.Builder link) {
        assertTrue(link.setContext(RuntimeEnvironment.getApplication()).open());
        Intent toDeepLink = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, toDeepLink).create().get();
        Intent screen = shadowOf(deepLink).getNextStartedActivity();
        assertEquals(CustomerDetailActivity.class.getName(), screen.getComponent().getClassName());
        return Robolectric.buildActivity(CustomerDetailActivity.class, screen).setup().get();
    }

    @Test
    public void showsCustomerFromServer() throws Exception {
        server.put("/customer/3", JsonParser.parseString("{\"item\":{\"id\":3,\"name\":\"Northwind Ltd\",\"customerScore\":87.9},"
                + "\"operations\":[\"CUSTOMER_ACCESS\",\"COMMENT_CREATE\"]}"));
        Activity detail = route(new Router.Builder().setUrl("gct://crm/customer/detail").setId("3"));
        TextView name = detail.findViewById(R.id.tv_customer_name);
        // Up to 250 rounds of idling the main looper and sleeping 20 ms, about 5 seconds, until
        // the name from the answer is shown.
        for (int i = 0; i < 250 && !"Northwind Ltd".contentEquals(name.getText()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("Northwind Ltd", name.getText().toString());
    }

    @Test
    public void linkWithoutIdClosesPage() {
        Activity detail = route(new Router.Builder().setUrl("gct://crm/customer/detail"));
        // With no id the screen finishes during setup.
        assertTrue(detail.isFinishing());
    }
}
