/*
 * Robolectric tests that open hybrid routes through SignedInSession and drive the native handlers
 * a page calls. Each handler test gets the page's WebView shadow from the HybridFragment in
 * R.id.container and calls the "native" JavaScript bridge with a callback id. It then waits until
 * the WebView's last evaluated JavaScript names that id and checks the answer text. setUp writes
 * the mail site and login account into the Account singleton before any route is opened. tearDown
 * clears the stub.location system property and stops the session, so neither carries over into the
 * next test.
 */
package com.pelvara.app.oa.hybrid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.hybrid.bridge.WebViewJavaScriptBridge;
import com.pelvara.app.oa.webactivity.WebActivity;
import com.pelvara.lib.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The hybrid routes gct://mail (the mail site's login page in WebActivity), gct://brief/list and
 * gct://questionnaire/select (pages of the mobile site in HybridActivity), and the native handlers a page calls for
 * its location (getLocation), a voice recording (startRecord / stopRecord, uploaded through Qiniu) and album images
 * (chooseAlbumImages opens the album; coming back without a pick answers the page with no images).
 */
@RunWith(RobolectricTestRunner.class)
public class HybridRoutesJobTest {
    /**
     * Holds the stub server for the test: answers are queued with put, and uploads and token
     * requests are read back through server.
     */
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        // Settings go in before any route opens, because the mail route builds its login URL from
        // them.
        settings();
    }

    /** As the login answer carries them: the mail site and the login account. */
    private void settings() {
        // Points the mail site at the stub server, so the login URL checked in
        // routesOpenTheirPages begins with the server URL plus "mail/".
        Account.getInstance().getAppSetting().mailBaseUrl = session.server.url() + "mail/";
        // The test expects this number masked as 138****8000 in both the user and tel parameters:
        // the first three and last four digits are kept.
        Account.getInstance().getProfile().loginAccount = "13800138000";
    }

    @After
    public void tearDown() {
        // Cleared so a stubbed location set in one test cannot leak into another.
        System.clearProperty("stub.location");
        session.stop();
    }

    @Test
    public void mailPagesMoreOffersWhatThePageEnablesAndNoDelete() throws Exception {
        Activity mail = SignedInSession.open("gct://mail");
        SignedInSession.tap(SignedInSession.menuItem(mail, R.id.more));
        // The More menu shows a popup, and its visible texts are collected from the content view.
        java.util.List<String> offered = SignedInSession.texts(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        assertTrue(offered.toString(), offered.contains(mail.getString(R.string.shell_open)) && !offered.contains(mail.getString(R.string.shell_delete)));
    }

    @Test
    public void routesOpenTheirPages() throws Exception {
        Activity mail = SignedInSession.open("gct://mail");
        assertEquals(WebActivity.class, mail.getClass());
        ShadowWebView web = shadowOf((android.webkit.WebView) mail.findViewById(R.id.webview_container));
        String url = web.getLastLoadedUrl();
        // Only the prefix up to time= and the &loginType=Android ending are checked; the value
        // after time= is not.
        assertTrue(url, url.startsWith(session.server.url() + "mail/action/login/wbgLogin.do?token=token-1&user=138****8000&tel=138****8000&time=")
                && url.endsWith("&loginType=Android"));

        // The settings are written again before each later route opens, so every route reads the
        // same mail URL and login account.
        settings();
        Activity brief = SignedInSession.open("gct://brief/list");
        assertEquals(HybridActivity.class, brief.getClass());
        assertEquals("智能简报", brief.getTitle().toString());
        web = web(brief);
        assertEquals(session.server.url() + "m/app/Brief/index.html#/BriefList", web.getLastLoadedUrl());
        // The page's cookies for the server URL must carry the signed-in user's uid.
        String cookies = android.webkit.CookieManager.getInstance().getCookie(session.server.url());
        assertTrue(cookies, cookies.contains("user_uid=7"));

        settings();
        Activity select = SignedInSession.open("gct://questionnaire/select");
        assertEquals(HybridActivity.class, select.getClass());
        assertEquals(select.getString(R.string.questionnaire_center), select.getTitle().toString());
        assertEquals(session.server.url() + "m/app/Questionnaire/index.html#/select", web(select).getLastLoadedUrl());
    }

    @Test
    public void pageGetsItsLocationAndARecording() throws Exception {
        // With this stub, 31.2304 and 121.4737 are compared to 31.23 and 121.47 within 0.01.
        System.setProperty("stub.location", "31.2304,121.4737");
        Activity screen = SignedInSession.open("gct://meeting/list");
        WebViewJavaScriptBridge bridge = (WebViewJavaScriptBridge) web(screen).getJavascriptInterface("native");
        android.app.Application app = RuntimeEnvironment.getApplication();

        // without the location permission the page is told so
        bridge.callNative("getLocation", "{}", "l1");
        // Without ACCESS_COARSE_LOCATION the handler still answers l1, but with an error message
        // instead of a position.
        assertTrue(answer(screen, "l1"), answer(screen, "l1").contains("no coarse location permission"));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        bridge.callNative("getLocation", "{}", "l2");
        String located = answer(screen, "l2");
        // The answer JSON sits inside a quoted JavaScript string, so its quotes arrive escaped;
        // this literal matches \"status\":0.
        assertTrue(located, located.contains("\\\"status\\\":0"));
        assertEquals(31.23, number(located, "latitude"), 0.01);
        assertEquals(121.47, number(located, "longitude"), 0.01);

        // a recording: stopping before starting is refused; started and stopped, it is uploaded and its record answered
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        bridge.callNative("stopRecord", "{}", "r0");
        assertTrue(answer(screen, "r0"), answer(screen, "r0").contains("Recorder has not been started!"));
        // The upload token's policy is URL-safe Base64 JSON with no wrapping, appended after
        // "ak:sign:".
        String policy = android.util.Base64.encodeToString("{\"scope\":\"oa-audio\",\"deadline\":4102444800}"
                .getBytes("UTF-8"), android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
        session.put("files/qiniu/token", "{\"key\":\"audio/7/r1.mp3\",\"uptoken\":\"ak:sign:" + policy + "\"}");
        // the audio folder can't be written (a file stands in its place): the start fails, and the next one is taken
        java.io.File audio = new java.io.File(com.pelvara.lib.sdk.audio.DownAudioUtil.getAudioDir());
        // The audio folder is emptied and removed, then a plain file is created at its path, so
        // the recorder cannot write there.
        java.io.File[] left = audio.listFiles();
        for (int i = 0; left != null && i < left.length; i++) left[i].delete();
        audio.delete();
        assertTrue(audio.createNewFile());
        bridge.callNative("startRecord", "{}", "s1");
        assertTrue(answer(screen, "s1"), answer(screen, "s1").contains("IOException"));
        // Removing the blocking file lets the next start create its folder and record.
        audio.delete();
        bridge.callNative("startRecord", "{}", "r1");
        // Gives the started recording time to capture audio before it is stopped.
        Thread.sleep(200);
        // a second stop while the first one's upload runs is refused
        bridge.callNative("stopRecord", "{}", "r2");
        // Sent at once, while r2's upload is still running, so the recorder is already stopped.
        bridge.callNative("stopRecord", "{}", "r3");
        assertTrue(answer(screen, "r3"), answer(screen, "r3").contains("Recorder is already stopped!"));
        String recorded = answer(screen, "r2");
        assertTrue(recorded, recorded.contains("\\\"status\\\":0") && recorded.contains("r1.mp3"));
        // Exactly one token request shows the refused r3 stop did not start a second upload.
        assertEquals(1, session.server.requests("files/qiniu/token").size());
        byte[] mp3 = session.server.file("audio/7/r1.mp3");
        // The uploaded file must be at least 417 bytes and begin with 0xFF 0xFB, an MPEG audio
        // frame header.
        assertTrue(mp3 != null && mp3.length >= 417 && (mp3[0] & 0xFF) == 0xFF && (mp3[1] & 0xFF) == 0xFB);
    }

    @Test
    public void pageOpensTheAlbumAndIsAnsweredWhenNothingIsPicked() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity screen = SignedInSession.open("gct://meeting/list");
        WebViewJavaScriptBridge bridge = (WebViewJavaScriptBridge) web(screen).getJavascriptInterface("native");

        // the album opens; coming back without a pick answers the page with nothing
        bridge.callNative("chooseAlbumImages", "{\"count\":0}", "f1");
        android.content.Intent album = albumStarted(screen);
        assertEquals(com.lanritor.file.activity.PhotoAlbumActivity.class.getName(), album.getComponent().getClassName());
        // Only a cancelled result is delivered; no image data comes back from the album.
        shadowOf(screen).receiveResult(album, Activity.RESULT_CANCELED, null);
        String none = answer(screen, "f1");
        // The answer must succeed with status 0 yet carry no images key.
        assertTrue(none, none.contains("\\\"status\\\":0") && !none.contains("images"));
    }

    /**
     * Runs pending main-looper work, then pops started-for-result intents until the album's
     * appears; any other intents are discarded.
     */
    private static android.content.Intent albumStarted(Activity screen) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult next;
        while ((next = shadowOf(screen).getNextStartedActivityForResult()) != null) {
            if (com.lanritor.file.activity.PhotoAlbumActivity.class.getName().equals(next.intent.getComponent().getClassName())) {
                return next.intent;
            }
        }
        // Reached once the queue of intents started for a result runs dry without an album intent.
        throw new AssertionError("the album was not opened");
    }

    private static ShadowWebView web(Activity screen) {
        HybridFragment fragment = (HybridFragment) ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentById(R.id.container);
        return shadowOf(fragment.getWebView());
    }

    /**
     * Waits until the last evaluated JavaScript names 'callbackId' in quotes, then returns that
     * whole JavaScript string, not just its JSON.
     */
    private static String answer(Activity screen, String callbackId) throws Exception {
        final ShadowWebView web = web(screen);
        assertTrue(callbackId, SignedInSession.await(() -> String.valueOf(web.getLastEvaluatedJavascript()).contains("'" + callbackId + "'")));
        return web.getLastEvaluatedJavascript();
    }

    private static double number(String answer, String name) {
        // The Java literal yields the regex name\\"\s*:\s*, which matches a backslash-escaped
        // quote; in latitude\":31.2304 it captures 31.2304.
        Matcher m = Pattern.compile(name + "\\\\\"\\s*:\\s*(-?[0-9.]+)").matcher(answer);
        assertTrue(answer, m.find());
        return Double.parseDouble(m.group(1));
    }
}
