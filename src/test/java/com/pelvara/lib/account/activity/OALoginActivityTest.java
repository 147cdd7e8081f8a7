package com.pelvara.lib.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.AppSetting;
import com.pelvara.lib.account.net.NetConstants;
import com.pelvara.stubs.RestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Account log in against the stand-in server: the data-centre lookup "security/idc/&lt;username&gt;", then the
 * login sent to "&lt;host&gt;/auth/login", whose answer signs the user in and opens the main screen; an empty
 * password and an unknown account answered as the code does.
 */
@RunWith(RobolectricTestRunner.class)
public class OALoginActivityTest {
    private static final String USER = "13800000001";
    private RestServer server;

    @Before
    public void setUp() throws Exception {
        // Chuck's provider, as its manifest entry registers it (Robolectric creates no provider from the manifest).
        Robolectric.setupContentProvider(com.readystatesoftware.chuck.internal.data.ChuckContentProvider.class,
                RuntimeEnvironment.getApplication().getPackageName() + ".chuck.provider");
        server = new RestServer(null, 0).start();
        String host = server.url().substring(0, server.url().length() - 1);
        server.put("security/idc/" + USER, JsonParser.parseString("{\"host\":\"" + host + "\"}"));
        server.put("verifycode/login/count/" + USER, JsonParser.parseString("{\"count\":0,\"locked\":false}"));
        AppSetting setting = new AppSetting();
        setting.sslHttpApi = server.url();
        NetConstants.applySetting(setting);
        NetConstants.saveEnv(3);
    }

    @After
    public void tearDown() {
        com.pelvara.lib.account.model.Account.getInstance().logout();   // the account is process-wide
        server.stop();
    }

    @Test
    public void logInThroughDataCentre() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<OALoginActivity> controller =
                Robolectric.buildActivity(OALoginActivity.class, OALoginActivity.getIntent(app));
        OALoginActivity login = controller.setup().get();
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        EditText username = login.findViewById(R.id.username);
        EditText password = login.findViewById(R.id.password);

        // An empty password: the code's own tip, and nothing is sent.
        username.setText(USER);
        login.findViewById(R.id.login_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.login_errortip01), ShadowToast.getTextOfLatestToast());
        assertNull(server.get("auth/login"));

        // An account the server knows no data centre for: its message is shown, no login is sent.
        username.setText("13900000002");
        password.setText("secret-2");
        login.findViewById(R.id.login_button).performClick();
        for (int i = 0; i < 200 && !String.valueOf(ShadowToast.getTextOfLatestToast()).contains("idc"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("nothing kept at /security/idc/13900000002", ShadowToast.getTextOfLatestToast());
        assertNull(server.get("auth/login"));

        // The known account: the idc answer's host receives the login and answers with the profile of an account
        // without companies to choose from, so the user is signed in and the main screen opened.
        server.put("auth/login", JsonParser.parseString("{\"profile\":{\"id\":\"u1\",\"access_token\":\"t1\","
                + "\"fullname\":\"Li Lei\",\"loginAccount\":\"" + USER + "\",\"organization\":{\"id\":\"o1\","
                + "\"fullname\":\"Acme\"}},\"settings\":{\"HZUID\":\"7\",\"sslHttpApi\":\"" + server.url() + "\"}}"));
        username.setText(USER);
        password.setText("secret-1");
        login.findViewById(R.id.login_button).performClick();
        android.content.Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(login).getNextStartedActivity();
            if (next == null) Thread.sleep(20);
        }
        assertNotNull("login opened nothing", next);
        assertEquals("gct://main", next.getDataString());
        JsonObject sent = (JsonObject) server.get("auth/login");
        assertEquals(USER, sent.get("username").getAsString());
        assertEquals("secret-1", sent.get("password").getAsString());
        assertEquals("1", sent.get("fromtype").getAsString());
        assertEquals(USER, app.getSharedPreferences(OALoginActivity.USERNAME, 0).getString(OALoginActivity.USERNAME, ""));
        com.pelvara.lib.account.model.Account account = com.pelvara.lib.account.model.Account.getInstance();
        assertTrue(account.isLogin() && com.pelvara.lib.account.utils.SecurePref.getInstance().getUserStatus());
        assertEquals("Li Lei", account.getProfile().fullname);

        // gct://main through the app's deep-link screen: the main screen on its work tab.
        android.app.Activity link = Robolectric.buildActivity(com.pelvara.app.oa.core.schema.DeepLinkActivity.class, next)
                .setup().get();
        android.content.Intent main = shadowOf(link).getNextStartedActivity();
        if (main == null) main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.pelvara.app.oa.work.activity.OAActivity.class.getName(), main.getComponent().getClassName());
        com.pelvara.app.oa.work.activity.OAActivity oa =
                Robolectric.buildActivity(com.pelvara.app.oa.work.activity.OAActivity.class, main).setup().get();
        assertEquals(com.pelvara.app.oa.work.activity.OAActivity.TAB_WORK, oa.getCurrentTab());
    }
}
