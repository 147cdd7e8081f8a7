package com.pelvara.app.oa.work.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.schema.DeepLinkActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.AppSetting;
import com.pelvara.lib.account.model.ProductVersionConfig;
import com.pelvara.lib.account.model.Profile;
import com.pelvara.lib.account.net.NetConstants;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.stubs.RestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Me and settings: "gct://setting" through DeepLinkActivity opens MeInfoActivity with the account and the server's draft counts. */
@RunWith(RobolectricTestRunner.class)
public class MeInfoActivityTest {
    /**
     * Started in setUp and stopped in tearDown; its url() becomes the app's API base.
     */
    private RestServer server;

    @Before
    public void setUp() throws Exception {
        // Chuck's provider, as its manifest entry registers it (Robolectric creates no provider from the manifest).
        Robolectric.setupContentProvider(com.readystatesoftware.chuck.internal.data.ChuckContentProvider.class,
                RuntimeEnvironment.getApplication().getPackageName() + ".chuck.provider");
        server = new RestServer(null, 0).start();
        // Canned unread-count answer with both numbers as strings: 3 unread of 10 in total.
        server.put("notifications/unreadcount", JsonParser.parseString("{\"draftBoxUnread\":\"3\",\"draftBoxTotal\":\"10\"}"));
        AppSetting setting = new AppSetting();
        setting.sslHttpApi = server.url();
        // The API base points at the local server before any account exists.
        NetConstants.applySetting(setting);
        NetConstants.saveEnv(3);
        // Signed in as OALoginActivity stores it for an account without companies to choose from.
        Profile profile = new Gson().fromJson("{\"profile\":{\"id\":\"u1\",\"access_token\":\"t1\",\"fullname\":\"Li Lei\","
                + "\"jobTitle\":\"Engineer\",\"organization\":{\"id\":\"o1\",\"fullname\":\"Acme\"}},"
                + "\"settings\":{\"HZUID\":\"7\",\"sslHttpApi\":\"" + server.url() + "\"}}", Profile.class);
        Account.getInstance().update(profile);
        // Feature config comes from the same settings object the profile carried, so it sees the
        // same server url.
        ProductVersionConfig.init(profile.settings);
        Account.getInstance().login(RuntimeEnvironment.getApplication());
        SecurePref.getInstance().setUserStatus(true);
    }

    @After
    public void tearDown() {
        Account.getInstance().logout();   // the account is process-wide: the next test starts signed out
        server.stop();
    }

    @Test
    public void settingLinkOpensMeInfo() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("gct://setting"));
        // Resolving through the package manager checks the manifest's intent filter for the link,
        // not just the class.
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(DeepLinkActivity.class.getName(), handler.activityInfo.name);
        // Pins the resolved component so the activity gets the intent the system would deliver.
        link.setClassName(handler.activityInfo.packageName, handler.activityInfo.name);
        Activity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get();
        // DeepLinkActivity forwards during setup, so its target is already queued.
        Intent next = shadowOf(deepLink).getNextStartedActivity();
        assertNotNull("gct://setting opened nothing", next);
        assertEquals(MeInfoActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<MeInfoActivity> controller = Robolectric.buildActivity(MeInfoActivity.class, next);
        MeInfoActivity me = controller.setup().get();
        assertEquals("Li Lei", ((TextView) me.findViewById(R.id.username)).getText().toString());
        assertEquals("Engineer", ((TextView) me.findViewById(R.id.jobtitle)).getText().toString());

        // The server's unread drafts (3 of 10) take the count badge; the total stays hidden.
        TextView count = me.findViewById(R.id.tv_count);
        // Up to 150 rounds of 50 ms looper time plus a 20 ms real sleep. Sleeping lets the HTTP
        // request complete, and idling runs the UI update it posts back.
        for (int i = 0; i < 150 && !"3".contentEquals(count.getText()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // A last idle flushes anything posted after the loop's final check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", count.getText().toString());
        assertEquals(View.VISIBLE, count.getVisibility());
        // With unread drafts present, the badge shows the unread number and the total view is
        // gone.
        assertEquals(View.GONE, me.findViewById(R.id.tv_totalcount).getVisibility());
    }
}
