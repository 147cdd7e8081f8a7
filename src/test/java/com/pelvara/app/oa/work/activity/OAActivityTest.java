package com.pelvara.app.oa.work.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.pelvara.app.oa.R;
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

/**
 * The main screen: a signed-in user is routed by LandingActivity to OAActivity, whose work tab shows the server's data,
 * and which registers the (Huawei) phone for push, so its token is sent to "config/third".
 */
@RunWith(RobolectricTestRunner.class)
public class OAActivityTest {
    private RestServer server;

    @Before
    public void setUp() throws Exception {
        // Chuck's provider, as its manifest entry registers it (Robolectric creates no provider from the manifest).
        Robolectric.setupContentProvider(com.readystatesoftware.chuck.internal.data.ChuckContentProvider.class,
                RuntimeEnvironment.getApplication().getPackageName() + ".chuck.provider");
        // The phone is a Huawei one (an EMUI system): the main screen registers for Huawei push.
        org.robolectric.shadows.ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_5.0");
        server = new RestServer(null, 0).start();
        server.put("announcements/public", JsonParser.parseString(
                "{\"items\":[{\"id\":\"1\",\"title\":\"Office move\"},{\"id\":\"2\",\"title\":\"Holiday plan\"}]}"));
        server.put("project/main/v2/statistics/project", JsonParser.parseString(
                "{\"projectTotal\":\"12\",\"processingTotal\":\"5\",\"workHoursTotal\":\"340\"}"));
        AppSetting setting = new AppSetting();
        setting.sslHttpApi = server.url();
        NetConstants.applySetting(setting);
        NetConstants.saveEnv(3);
        // Signed in as OALoginActivity stores it for an account without companies to choose from.
        Profile profile = new Gson().fromJson("{\"profile\":{\"id\":\"u1\",\"access_token\":\"t1\",\"fullname\":\"Li Lei\","
                + "\"organization\":{\"id\":\"o1\",\"fullname\":\"Acme\"}},\"settings\":{\"HZUID\":\"7\",\"sslHttpApi\":\""
                + server.url() + "\",\"kaoqinHost\":\"" + server.url() + "kaoqin/\"}}", Profile.class);
        Account.getInstance().update(profile);
        ProductVersionConfig.init(profile.settings);
        Account.getInstance().login(RuntimeEnvironment.getApplication());
        SecurePref.getInstance().setUserStatus(true);
    }

    @After
    public void tearDown() throws Exception {
        Account.getInstance().logout();   // the account is process-wide: the next test starts signed out
        // so is the push client, built on the first connect: the next test's app starts without one, as a new process does
        java.lang.reflect.Field client = com.pelvara.app.oa.app.HuaweiPushClient.class.getDeclaredField("mHuaweiClient");
        client.setAccessible(true);
        client.set(null, null);
        server.stop();
    }

    @Test
    public void signedInUserReachesWorkTab() throws Exception {
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(landing).getNextStartedActivity();
            if (next == null) Thread.sleep(20);
        }
        assertNotNull("LandingActivity routed nowhere", next);
        assertEquals(OAActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<OAActivity> controller = Robolectric.buildActivity(OAActivity.class, next);
        OAActivity main = controller.setup().get();
        assertEquals(OAActivity.TAB_WORK, main.getCurrentTab());

        TextView projects = null;
        TextView total = null;
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            projects = main.findViewById(R.id.tvProjectCount);
            total = main.findViewById(R.id.top_announcement_num_indicator_tol);
            if (projects != null && "12".contentEquals(projects.getText()) && total != null
                    && "/2".contentEquals(total.getText())) break;
            Thread.sleep(20);
        }
        assertEquals("12", projects.getText().toString());
        assertEquals("/2", total.getText().toString());

        // Push registration from the screen's own start: the device's token reaches "config/third".
        assertTrue(com.pelvara.app.oa.SignedInSession.await(() -> server.get("config/third") != null));
        com.google.gson.JsonObject token = server.get("config/third").getAsJsonObject();
        assertEquals("huawei", token.get("type").getAsString());
        assertTrue(token.get("token").getAsString().length() > 0);
        assertEquals(1, token.get("enablePush").getAsInt());
    }

    /** The main screen's start syncs the attendance reminders: one attendance login, and none more on a second start the same day. */
    @Test
    public void startSyncsAttendanceRemindersOnceADay() throws Exception {
        server.put("kaoqin/api/portal/wbg_app", JsonParser.parseString("{\"access_token\":\"kq-1\",\"company_id\":\"c1\"}"));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), OAActivity.class);
        Robolectric.buildActivity(OAActivity.class, start).setup();
        assertTrue(com.pelvara.app.oa.SignedInSession.await(() -> !server.requests("kaoqin/api/user/getremind").isEmpty()));
        assertEquals(1, server.requests("kaoqin/api/portal/wbg_app").size());

        Robolectric.buildActivity(OAActivity.class, start).setup();
        assertFalse(com.pelvara.app.oa.SignedInSession.await(() -> server.requests("kaoqin/api/portal/wbg_app").size() > 1));
    }

    /** The tab bar: 分享 and 工作 switch fragments in place; 消息, 通讯录, 我 and 应用 open their own screens over it. */
    @Test
    public void tabsShowTheirFragmentOrScreen() throws Exception {
        OAActivity main = Robolectric.buildActivity(OAActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OAActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        tab(main, "分享");
        assertEquals(OAActivity.TAB_SHARE, main.getCurrentTab());
        android.support.v4.app.Fragment share = main.getSupportFragmentManager().findFragmentByTag("oa_tab_" + OAActivity.TAB_SHARE);
        android.support.v4.app.Fragment work = main.getSupportFragmentManager().findFragmentByTag("oa_tab_" + OAActivity.TAB_WORK);
        assertTrue(share instanceof OAActivity.ShareTabFragment && share.isVisible() && work.isHidden());
        assertTrue(com.pelvara.app.oa.SignedInSession.texts(share.getView()).containsAll(
                java.util.Arrays.asList("发分享", "收到的赞", "评论和提醒")));

        String[][] screens = {{"消息", com.pelvara.app.oa.chat.ChatListActivity.class.getName()},
                {"通讯录", com.lanritor.contact.ContactBookActivity.class.getName()},
                {"我", MeInfoActivity.class.getName()},
                {"应用", com.pelvara.app.oa.application.ApplicationActivity.class.getName()}};
        for (String[] screen : screens) {
            tab(main, screen[0]);
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(screen[1], opened.getComponent().getClassName());
            assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
            assertEquals(OAActivity.TAB_SHARE, main.getCurrentTab());   // the bar keeps the tab on screen
        }
        tab(main, "工作");
        assertEquals(OAActivity.TAB_WORK, main.getCurrentTab());
        assertTrue(work.isVisible() && share.isHidden());
    }

    private static void tab(Activity main, String title) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(found, title, android.view.View.FIND_VIEWS_WITH_TEXT);
        for (android.view.View view : found) {
            if (title.contentEquals(((TextView) view).getText()) && view.hasOnClickListeners()) {
                view.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no tab " + title);
    }
}
