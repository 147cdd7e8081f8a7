package com.pelvara.app.oa.reactNative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.microsoft.codepush.react.CodePushUtils;
import com.microsoft.codepush.react.RNModule;
import com.microsoft.codepush.react.ReactNativeSyncManager;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.lib.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The bulk module update (ReactNativeSyncManager.checkUpdate): it sends the modules installed in the user's bundle
 * folder to weadmin/rn/check, downloads and installs each module of the answer's "updates", and hands the list back
 * on the main thread. Nothing in the app calls checkUpdate; the test starts it through its own entry.
 */
@RunWith(RobolectricTestRunner.class)
public class ReactNativeSyncJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    private String module(String name, String version) {
        session.put("rn/" + name + "/" + version + ".jsbundle", "{\"bundle\":\"registerComponent(" + name + ") v" + version + "\"}");
        return "{\"name\":\"" + name + "\",\"readableName\":\"" + name + "\",\"version\":\"" + version + "\",\"status\":\"0\","
                + "\"url\":\"" + session.server.url() + "rn/" + name + "/" + version + ".jsbundle\"}";
    }

    private List<RNModule> checkUpdate(String userId) throws Exception {
        final AtomicReference<List<RNModule>> answer = new AtomicReference<>();
        ReactNativeSyncManager.getInstance().checkUpdate("4.3.2", Account.getInstance().getOrganizationId(), userId, answer::set);
        assertTrue(SignedInSession.await(() -> answer.get() != null));
        return answer.get();
    }

    private static String bundle(String userId, String name) throws Exception {
        String path = ReactNativeSyncManager.getInstance().getBundlePath(userId, name);
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void updatesEachModuleTheServerNamesAndSkipsOneWithoutAName() throws Exception {
        final String userId = Account.getInstance().getUserId();
        String bundleDir = ReactNativeSyncManager.getBundleDir(userId);
        // two modules to install, and one the server lists with an empty name (its folder would be the user's own)
        session.put("weadmin/rn/check", "{\"count\":3,\"updates\":[" + module("crmReport", "7") + "," + module("crmPlan", "3")
                + "," + module("", "1") + "]}");
        List<RNModule> updates = checkUpdate(userId);
        assertEquals(3, updates.size());
        assertEquals("7", CodePushUtils.getModuleVersion(bundleDir, "crmReport"));
        assertEquals("3", CodePushUtils.getModuleVersion(bundleDir, "crmPlan"));
        assertTrue(bundle(userId, "crmReport").contains("registerComponent(crmReport) v7"));
        assertTrue(bundle(userId, "crmPlan").contains("registerComponent(crmPlan) v3"));
        assertFalse("nothing installed for the nameless module", new File(bundleDir, "codepush.json").exists());
        JsonObject sent = session.server.get("weadmin/rn/check").getAsJsonObject();
        assertEquals("android", sent.get("systemType").getAsString());
        assertEquals(0, sent.getAsJsonArray("modules").size());

        // the next check names the installed modules and versions; a newer crmReport replaces the old one
        session.put("weadmin/rn/check", "{\"count\":1,\"updates\":[" + module("crmReport", "8") + "]}");
        assertEquals("crmReport", checkUpdate(userId).get(0).name);
        JsonArray installed = session.server.get("weadmin/rn/check").getAsJsonObject().getAsJsonArray("modules");
        assertEquals(2, installed.size());
        assertEquals("crmPlan", installed.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("7", installed.get(1).getAsJsonObject().get("version").getAsString());
        assertEquals("8", CodePushUtils.getModuleVersion(bundleDir, "crmReport"));
        assertTrue(bundle(userId, "crmReport").contains("registerComponent(crmReport) v8"));
    }
}
