package com.pelvara.lib.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.pelvara.lib.account.R;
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

import java.io.File;

/**
 * Debug env change: in a custom (debug) environment the login screen's debug entry opens DebugChangeEnvActivity,
 * whose "go" points the app at the typed server (env 3) and drops the local database; a blank address is applied
 * as the code applies it, falling back to the test server.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugChangeEnvActivityTest {
    private RestServer server;

    @Before
    public void setUp() throws Exception {
        server = new RestServer(null, 0).start();
        NetConstants.applyEnv(true, "1");   // a debug build's custom environment, as the login screen checks
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void goPointsAppAtTypedServer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<OALoginActivity> login = Robolectric.buildActivity(OALoginActivity.class, OALoginActivity.getIntent(app));
        View debugEntry = login.setup().get().findViewById(R.id.super_debug);
        assertEquals(View.VISIBLE, debugEntry.getVisibility());
        debugEntry.performClick();
        Intent open = shadowOf(login.get()).getNextStartedActivity();
        assertNotNull(open);
        assertEquals(DebugChangeEnvActivity.class.getName(), open.getComponent().getClassName());

        // Blank address: applied all the same, so the API falls back to the test server.
        DebugChangeEnvActivity env = launch(open);
        assertEquals("https://test.example/", ((EditText) env.findViewById(R.id.edit_apiserver_port)).getText().toString());
        ((EditText) env.findViewById(R.id.edit_apiserver_port)).setText("  ");
        env.findViewById(R.id.gobtn).performClick();
        assertTrue(env.isFinishing());
        assertEquals("https://test.example/", NetConstants.apiUrl);
        assertEquals(3, NetConstants.loadSavedEnv());

        // The stand-in server's address: API and web URL follow it, and the local database file of the previous environment is removed.
        File db = app.getDatabasePath("weibangong.db");
        db.getParentFile().mkdirs();
        assertTrue(db.createNewFile());
        env = launch(open);
        ((EditText) env.findViewById(R.id.edit_apiserver_port)).setText(server.url());
        ((EditText) env.findViewById(R.id.edit_mqtt_ip)).setText("tcp://127.0.0.1:1883");
        env.findViewById(R.id.gobtn).performClick();
        assertTrue(env.isFinishing());
        assertEquals(server.url(), NetConstants.apiUrl);
        assertEquals(server.url(), NetConstants.getWebUrl());
        assertEquals(3, NetConstants.loadSavedEnv());
        assertFalse(db.exists());

        // Reopened, the screen shows the address now in use.
        env = launch(open);
        assertEquals(server.url(), ((EditText) env.findViewById(R.id.edit_apiserver_port)).getText().toString());
    }

    private static DebugChangeEnvActivity launch(Intent intent) {
        ActivityController<DebugChangeEnvActivity> c = Robolectric.buildActivity(DebugChangeEnvActivity.class, intent);
        DebugChangeEnvActivity a = c.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }
}
