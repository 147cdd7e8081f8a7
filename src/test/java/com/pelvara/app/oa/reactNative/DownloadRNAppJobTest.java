package com.pelvara.app.oa.reactNative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.microsoft.codepush.react.ReactNativeSyncManager;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.lib.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A React Native module not yet downloaded: ReactNativeAppActivity.startRNActivity(context, {module}) leads to
 * DownloadRNAppActivity, which asks weadmin/rn/checkmodule for the module, shows its name, downloads its bundle from
 * the module's url, installs it as the user's current package and opens the RN screen on it; from then on the module
 * opens straight in the RN screen. A module the server names without a package installs nothing and stays put.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadRNAppJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    private static DownloadRNAppActivity openModule(Bundle link) throws Exception {
        Intent intent = ReactNativeAppActivity.startRNActivity(RuntimeEnvironment.getApplication(), link);
        assertEquals(DownloadRNAppActivity.class.getName(), intent.getComponent().getClassName());
        intent.putExtras(link); // as the deep-link dispatcher adds the link's parameters
        return (DownloadRNAppActivity) SignedInSession.launch(intent);
    }

    @Test
    public void downloadsTheModulesBundleAndOpensItsScreen() throws Exception {
        session.put("weadmin/rn/checkmodule", "{\"name\":\"crmReport\",\"readableName\":\"客户报表\",\"version\":\"7\","
                + "\"status\":\"0\",\"url\":\"" + session.server.url() + "rn/crmReport/index.jsbundle\"}");
        session.put("rn/crmReport/index.jsbundle", "{\"bundle\":\"AppRegistry.registerComponent(crmReport)\"}");
        Bundle link = new Bundle();
        link.putString("module", "crmReport");
        link.putString("param", "{\"customerId\":\"c9\"}");
        DownloadRNAppActivity screen = openModule(link);
        assertTrue(SignedInSession.await(() -> screen.isFinishing()));
        JsonObject asked = session.server.get("weadmin/rn/checkmodule").getAsJsonObject();
        assertEquals("crmReport", asked.getAsJsonObject("module").get("name").getAsString());
        assertEquals("android", asked.get("systemType").getAsString());
        assertEquals("4.3.2", asked.get("clientVersion").getAsString());
        assertEquals("客户报表", ((TextView) screen.findViewById(R.id.module_name)).getText().toString());

        // the bundle is installed for this user and module
        String bundle = ReactNativeSyncManager.getInstance().getBundlePath(Account.getInstance().getUserId(), "crmReport");
        assertTrue(new String(Files.readAllBytes(new File(bundle).toPath()), StandardCharsets.UTF_8)
                .contains("registerComponent(crmReport)"));

        // the RN screen runs the module on it, with the link's parameters
        Intent rn = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReactNativeAppActivity.class.getName(), rn.getComponent().getClassName());
        assertEquals("{\"customerId\":\"c9\"}", rn.getStringExtra("param"));
        ReactNativeAppActivity app = (ReactNativeAppActivity) SignedInSession.launch(rn);
        assertTrue(SignedInSession.text(app), SignedInSession.texts(app.getWindow().getDecorView()).contains("crmReport"));
        // next time the module opens straight in the RN screen
        assertEquals(ReactNativeAppActivity.class.getName(),
                ReactNativeAppActivity.startRNActivity(RuntimeEnvironment.getApplication(), link).getComponent().getClassName());
    }

    @Test
    public void aModuleWithoutAPackageInstallsNothing() throws Exception {
        session.put("weadmin/rn/checkmodule", "{\"name\":\"crmPlan\",\"readableName\":\"销售计划\",\"version\":\"3\"}");
        Bundle link = new Bundle();
        link.putString("module", "crmPlan");
        DownloadRNAppActivity screen = openModule(link);
        // the update ends without a package: the screen reports it (with the empty message it is handed) and stays
        assertTrue(SignedInSession.await(() -> ShadowToast.shownToastCount() > 0));
        assertEquals("销售计划", ((TextView) screen.findViewById(R.id.module_name)).getText().toString());
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(ReactNativeSyncManager.getInstance().getBundlePath(Account.getInstance().getUserId(), "crmPlan"));
    }
}
