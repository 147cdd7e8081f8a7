package com.pelvara.app.oa.hybrid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.hybrid.bridge.WebViewJavaScriptBridge;
import com.pelvara.app.oa.work.utils.WorkPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * gct://questionnaire/list clears the new-questionnaire mark (locally and questionnaire/clear) and opens its page with
 * the session as cookies. gct://meeting/list opens the meeting pages of the mobile site in HybridActivity; the page calls native handlers
 * through the "native" JS interface (callNative(name, json, callbackId)) and gets each answer back through
 * qy.bridgeCallJS(callbackId, response): the user (getUserInfo), a toast, an action sheet; a toast without title and an
 * unknown name are answered with errors.
 */
@RunWith(RobolectricTestRunner.class)
public class HybridBridgeJobTest {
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
    public void handlersAnswerThePageThroughTheBridge() throws Exception {
        Activity screen = SignedInSession.open("gct://meeting/list");
        assertEquals(HybridActivity.class, screen.getClass());
        assertEquals("会议助手", screen.getTitle().toString());
        HybridFragment fragment = (HybridFragment) ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentById(R.id.container);
        final ShadowWebView web = shadowOf(fragment.getWebView());
        assertEquals(session.server.url() + "m/app/Meeting/index.html#/MeetingRoom", web.getLastLoadedUrl());
        assertEquals("7", web.getLastAdditionalHttpHeaders().get("HZUID"));
        WebViewJavaScriptBridge bridge = (WebViewJavaScriptBridge) web.getJavascriptInterface("native");

        // getUserInfo: the signed-in user's id and name
        bridge.callNative("getUserInfo", "{}", "cb1");
        assertTrue(SignedInSession.await(() -> String.valueOf(web.getLastEvaluatedJavascript()).contains("'cb1'")));
        String answer = web.getLastEvaluatedJavascript();
        assertTrue(answer, answer.startsWith("javascript:qy.bridgeCallJS('cb1', '{"));
        assertTrue(answer, answer.contains("\\\"status\\\":0") && answer.contains("\\\"id\\\":\\\"7\\\"")
                && answer.contains("\\\"name\\\":\\\"Li Lei\\\""));

        // showToast: the page's title is shown natively
        bridge.callNative("showToast", "{\"title\":\"已预订\",\"duration\":1000}", "cb2");
        assertTrue(SignedInSession.await(() -> "已预订".equals(ShadowToast.getTextOfLatestToast())));

        // showActionSheet: the labels are offered natively and the one chosen goes back as its index
        bridge.callNative("showActionSheet", "{\"title\":\"预订时间\",\"itemLabels\":[\"明天上午\",\"后天下午\"]}", "cb5");
        assertTrue(SignedInSession.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        sheet.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        sheet.layout(0, 0, 1080, sheet.getMeasuredHeight());
        assertTrue(SignedInSession.texts(sheet).toString(), SignedInSession.texts(sheet).contains("预订时间"));
        ListView items = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("后天下午", items.getAdapter().getItem(1).toString());
        items.performItemClick(items.getChildAt(1), 1, items.getAdapter().getItemId(1));
        assertTrue(SignedInSession.await(() -> String.valueOf(web.getLastEvaluatedJavascript()).contains("'cb5'")));
        assertTrue(web.getLastEvaluatedJavascript(), web.getLastEvaluatedJavascript().contains("\\\"itemIndex\\\":1"));

        // showToast without a title is answered with the handler's error; no toast
        bridge.callNative("showToast", "{\"title\":\"\"}", "cb3");
        assertTrue(SignedInSession.await(() -> String.valueOf(web.getLastEvaluatedJavascript()).contains("'cb3'")));
        assertTrue(web.getLastEvaluatedJavascript(), web.getLastEvaluatedJavascript().contains("must set title")
                && web.getLastEvaluatedJavascript().contains("\\\"status\\\":1"));
        assertEquals(1, ShadowToast.shownToastCount());

        // a name no handler serves is answered with an error too
        bridge.callNative("noSuchCall", "{}", "cb4");
        assertTrue(SignedInSession.await(() -> String.valueOf(web.getLastEvaluatedJavascript()).contains("'cb4'")));
        assertTrue(web.getLastEvaluatedJavascript().contains("no handler registered for noSuchCall"));
    }

    private static WebViewJavaScriptBridge bridge(Activity screen) {
        HybridFragment fragment = (HybridFragment) ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentById(R.id.container);
        return (WebViewJavaScriptBridge) shadowOf(fragment.getWebView()).getJavascriptInterface("native");
    }

    private static String answerTo(Activity screen, String callbackId) throws Exception {
        HybridFragment fragment = (HybridFragment) ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentById(R.id.container);
        final ShadowWebView web = shadowOf(fragment.getWebView());
        assertTrue(SignedInSession.await(() -> String.valueOf(web.getLastEvaluatedJavascript()).contains("'" + callbackId + "'")));
        return web.getLastEvaluatedJavascript();
    }

    /**
     * WeChat: WeChat's refresh broadcast reaches the app's register receivers (as the manifest declares them), which
     * register the app with the WeChat SDK; a page's shareToWX then goes to WeChat with the app's id and the chosen
     * scene, and without WeChat installed the user is told so and nothing is sent.
     */
    @Test
    public void pageSharesToWeChatWhereItIsInstalled() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        java.util.List<String> receivers = new java.util.ArrayList<>();
        for (android.content.BroadcastReceiver r : shadowOf(app).getReceiversForIntent(refresh)) receivers.add(r.getClass().getName());
        assertTrue(receivers.toString(), receivers.contains(com.pelvara.app.oa.wxapi.AppRegister.class.getName())
                && receivers.contains(com.pelvara.lib.account.wxapi.AppRegister.class.getName()));
        app.sendBroadcast(refresh);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        Activity screen = SignedInSession.open("gct://meeting/list");
        WebViewJavaScriptBridge bridge = bridge(screen);
        String share = "{\"msgType\":0,\"scene\":1,\"content\":{\"title\":\"周五例会纪要\"}}";
        bridge.callNative("shareToWX", share, "w1");
        assertTrue(SignedInSession.await(() -> ShadowToast.showedToast(screen.getString(R.string.not_install_weichat_tip))));
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        android.content.pm.PackageInfo wechat = new android.content.pm.PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        bridge.callNative("shareToWX", share, "w2");
        assertTrue(SignedInSession.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("YOUR_WECHAT_APP_ID", sent.getStringExtra("appId"));
        assertEquals("周五例会纪要", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(com.tencent.mm.sdk.modelmsg.SendMessageToWX.Req.WXSceneTimeline, sent.getIntExtra("scene", -1));
    }

    /**
     * iFlytek speech: the page starts and stops speech input (startIntelligence / stopIntelligence); the stand-in
     * recognises nothing, and the page is answered with the recognizer's error. A second stop is answered
     * "already stopped !".
     */
    @Test
    public void speechInputAnswersThePageWithTheRecognizersError() throws Exception {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        Activity screen = SignedInSession.open("gct://meeting/list");
        WebViewJavaScriptBridge bridge = bridge(screen);
        bridge.callNative("startIntelligence", "{}", "v1");
        bridge.callNative("stopIntelligence", "{}", "v2");   // a short press: stop follows start at once
        String answer = answerTo(screen, "v2");
        assertTrue(answer, answer.contains("识别失败") && answer.contains("\\\"status\\\":1"));
        bridge.callNative("stopIntelligence", "{}", "v3");
        answer = answerTo(screen, "v3");
        assertTrue(answer, answer.contains("already stopped !"));
    }

    @Test
    public void questionnaireLinkClearsItsMarkAndOpensTheCentre() throws Exception {
        // a new questionnaire was announced (the mark the work tab shows)
        WorkPreferences.setQuestionnaireUpdateFlag(true);
        Activity screen = SignedInSession.open("gct://questionnaire/list");
        assertEquals(HybridActivity.class, screen.getClass());
        assertEquals(screen.getString(R.string.questionnaire_center), screen.getTitle().toString());
        assertFalse(WorkPreferences.isQuestionnaireUpdateFlag());
        assertTrue(SignedInSession.await(() -> session.server.get("questionnaire/clear") != null));
        HybridFragment fragment = (HybridFragment) ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentById(R.id.container);
        assertEquals(session.server.url() + "m/app/Questionnaire/index.html", shadowOf(fragment.getWebView()).getLastLoadedUrl());
        // the page gets the session as cookies of its host
        String cookies = android.webkit.CookieManager.getInstance().getCookie(session.server.url());
        assertTrue(cookies, cookies.contains("access_token=token-1") && cookies.contains("userId=7"));
    }
}
