package com.pelvara.lib.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Account log in against the stand-in server: the data-centre lookup "security/idc/&lt;username&gt;", then the
 * login sent to "&lt;host&gt;/auth/login"; an empty password and an unknown account answered as the code does.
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

        // The known account: the idc answer's host receives the login.
        username.setText(USER);
        password.setText("secret-1");
        login.findViewById(R.id.login_button).performClick();
        android.content.SharedPreferences saved = app.getSharedPreferences(OALoginActivity.USERNAME, 0);
        // loginExec saves the username first: from then on the login request is on its way. The main thread is
        // stepped one task at a time and left there: the stand-in server answers a POST with what was sent, which
        // is no profile, so its answer is not handed to the screen.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 400 && !USER.equals(saved.getString(OALoginActivity.USERNAME, "")); i++) {
            if (main.isIdle()) Thread.sleep(20); else main.runOneTask();
        }
        assertEquals(USER, saved.getString(OALoginActivity.USERNAME, ""));
        for (int i = 0; i < 200 && server.get("auth/login") == null; i++) Thread.sleep(20);
        JsonObject sent = (JsonObject) server.get("auth/login");
        assertNotNull("no login reached <host>/auth/login", sent);
        assertEquals(USER, sent.get("username").getAsString());
        assertEquals("secret-1", sent.get("password").getAsString());
        assertEquals("1", sent.get("fromtype").getAsString());
    }
}
