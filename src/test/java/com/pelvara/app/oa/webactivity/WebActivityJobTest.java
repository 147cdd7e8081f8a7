package com.pelvara.app.oa.webactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.work.activity.LandingActivity;
import com.pelvara.lib.account.model.Account;
import com.tencent.smtt.sdk.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Web pages in the X5 stand-in web view (Robolectric's web view records each load; the test plays the engine's
 * callbacks): gct://webactivity?url=..&title=.. (no url: the "参数错误" toast), the welcome screen's register page
 * (RegisterActivity) and the attendance pages (AttendanceWebActivity, signed in to the attendance server first).
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityJobTest {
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
    public void loadsTheServersPage() throws Exception {
        String page = session.server.url() + "h5/notice.html";
        Activity screen = SignedInSession.open("gct://webactivity?url=" + Uri.encode(page) + "&title=" + Uri.encode("公司公告"));
        assertEquals(WebActivity.class, screen.getClass());
        assertEquals("公司公告", screen.getTitle().toString());
        WebView web = (WebView) screen.findViewById(R.id.webview_container);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(page, shadow.getLastLoadedUrl());
        assertNotNull(shadow.getJavascriptInterface("wbgNative"));

        // the engine finishes the page and reports its title: the progress bar goes, the title follows the page
        shadow.performSuccessfulPageLoadClientCallbacks();
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        shadow.getWebChromeClient().onReceivedTitle(web, "十月通知");
        assertEquals(View.GONE, screen.findViewById(R.id.myProgressBar).getVisibility());
        assertEquals("十月通知", screen.getTitle().toString());

        // a tel: link on the page is not loaded; with no dialler on the device the screen says so
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086"));
        assertEquals(screen.getString(R.string.app_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(page, shadow.getLastLoadedUrl());

        // the connection fails: the error page offers to try again, which loads the page anew
        View errorPage = screen.findViewById(R.id.error_page);
        shadow.getWebViewClient().onReceivedError(web, -6, "connection refused", page);
        assertEquals(View.VISIBLE, errorPage.getVisibility());
        assertTrue(SignedInSession.texts(errorPage).contains(screen.getString(R.string.load_url_failed)));
        errorPage.findViewById(R.id.error_buttom).performClick();
        assertEquals(page, shadow.getLastLoadedUrl());
        assertEquals(View.GONE, errorPage.getVisibility());
    }

    @Test
    public void linkWithoutUrlSaysParameterError() throws Exception {
        Activity screen = SignedInSession.open("gct://webactivity?title=x");
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
        assertEquals("http://", shadowOf((WebView) screen.findViewById(R.id.webview_container)).getLastLoadedUrl());
    }

    @Test
    public void newUserRegistersOnTheServersPage() throws Exception {
        Account.getInstance().logout();
        LandingActivity landing = SignedInSession.launch(LandingActivity.class, new Intent(RuntimeEnvironment.getApplication(), LandingActivity.class));
        final Intent[] next = new Intent[1];
        assertTrue(SignedInSession.await(() -> (next[0] = shadowOf(landing).getNextStartedActivity()) != null));
        Activity welcome = SignedInSession.launch(next[0]);
        welcome.findViewById(R.id.registerBtn).performClick();
        RegisterActivity screen = (RegisterActivity) SignedInSession.launch(shadowOf(welcome).getNextStartedActivity());
        assertEquals(screen.getString(R.string.free_trial), screen.getTitle().toString());
        WebView web = (WebView) screen.findViewById(R.id.webview_container);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(session.server.url() + "h5/free/new.html", shadow.getLastLoadedUrl());

        // leaving before the form is sent: the screen asks first and stays
        screen.onBackPressed();
        assertTrue(dialogText().contains(screen.getString(R.string.freeapply_cancel_title)));
        assertFalse(screen.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();

        // once the success page has loaded, back simply closes it
        shadow.getWebViewClient().onPageFinished(web, session.server.url() + "h5/free/success.html");
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void attendancePagesSignInToTheAttendanceServer() throws Exception {
        // the attendance server answers the sign-in with nothing: the screen says so and still loads the page
        session.server.put("kaoqin/api/portal/wbg_app", com.google.gson.JsonNull.INSTANCE);
        final String summary = session.server.url() + "kaoqin/h5/summary.html?currentTab=abnormal";
        AttendanceWebActivity failed = attendance(summary);
        final WebView failedSecond = (WebView) failed.findViewById(R.id.webview_instance2);
        assertTrue(SignedInSession.await(() -> summary.equals(shadowOf(failedSecond).getLastLoadedUrl())));
        assertEquals("考勤认证失败，请重试~", ShadowToast.getTextOfLatestToast());
        failed.finish();

        session.put("kaoqin/api/portal/wbg_app", "{\"access_token\":\"kq-1\",\"company_id\":\"c9\"}");
        final String page = session.server.url() + "kaoqin/h5/summary_day.html?company_id=c9";
        AttendanceWebActivity screen = attendance(page);
        WebView first = (WebView) screen.findViewById(R.id.webview_instance1);
        final WebView second = (WebView) screen.findViewById(R.id.webview_instance2);
        assertEquals("file:///android_asset/kaoqin/empty.html", shadowOf(first).getLastLoadedUrl());
        assertTrue(SignedInSession.await(() -> page.equals(shadowOf(second).getLastLoadedUrl())));
        String cookies = android.webkit.CookieManager.getInstance().getCookie(session.server.url() + "kaoqin/h5");
        assertTrue(cookies, cookies.contains("access_token=kq-1") && cookies.contains("HZUID=7"));
        // a link to another site opens in the browser, away from the native bridge; the server's own pages stay
        String other = "https://elsewhere.example/news.html";
        assertTrue(shadowOf(second).getWebViewClient().shouldOverrideUrlLoading(second, other));
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(other, browser.getDataString());
        shadowOf(second).getWebViewClient().shouldOverrideUrlLoading(second, session.server.url() + "kaoqin/h5/summary.html");
        assertNull(shadowOf(screen).getNextStartedActivity());

        // the page finished in the second view: it is shown in place of the first
        shadowOf(second).getWebViewClient().onPageFinished(second, page);
        assertEquals(View.VISIBLE, second.getVisibility());
        assertEquals(View.INVISIBLE, first.getVisibility());
    }

    /** As AttendanceWebActivity.loadUrl(context, url) starts it from the attendance screens. */
    private static AttendanceWebActivity attendance(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttendanceWebActivity.class)
                .putExtra(AttendanceWebActivity.URL_LOAD, url).putExtra(AttendanceWebActivity.FROM_TAG, -1);
        return SignedInSession.launch(AttendanceWebActivity.class, intent);
    }

    private static String dialogText() {
        return String.join("\n", SignedInSession.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }
}
