package com.pelvara.app.oa.reactNative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.microsoft.codepush.react.ReactNativeSyncManager;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.lib.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A React Native module not yet downloaded: ReactNativeAppActivity.startRNActivity(context, {module}) leads to
 * DownloadRNAppActivity, which asks weadmin/rn/checkmodule for the module. The stand-in server answers a POST with
 * what was sent, which names no package to download: nothing is installed and the RN screen is not started.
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

    @Test
    public void asksForTheModuleAndInstallsNothingWithoutAPackage() throws Exception {
        Bundle link = new Bundle();
        link.putString("module", "crmReport");
        Intent intent = ReactNativeAppActivity.startRNActivity(RuntimeEnvironment.getApplication(), link);
        assertEquals(DownloadRNAppActivity.class.getName(), intent.getComponent().getClassName());
        intent.putExtras(link); // as the deep-link dispatcher adds the link's parameters

        DownloadRNAppActivity screen = (DownloadRNAppActivity) SignedInSession.launch(intent);
        assertTrue(SignedInSession.await(() -> session.server.get("weadmin/rn/checkmodule") != null));
        JsonObject asked = session.server.get("weadmin/rn/checkmodule").getAsJsonObject();
        assertEquals("crmReport", asked.getAsJsonObject("module").get("name").getAsString());
        assertEquals("android", asked.get("systemType").getAsString());
        assertEquals("4.3.2", asked.get("clientVersion").getAsString());

        // the update ends without a package: the screen reports it (with the empty message it is handed) and stays
        assertTrue(SignedInSession.await(() -> ShadowToast.shownToastCount() > 0));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(ReactNativeSyncManager.getInstance().getBundlePath(Account.getInstance().getUserId(), "crmReport"));
    }
}
