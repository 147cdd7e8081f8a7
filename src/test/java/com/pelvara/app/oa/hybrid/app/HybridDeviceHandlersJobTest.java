/*
 * Exercises the device handlers of a brief page through the "native" bridge: each call carries its
 * own callback id, and answer() waits until the last JavaScript the WebView evaluated names that
 * id. Handlers that open system or app screens are checked through the activity the screen starts;
 * nextStarted-style peeking waits for the intent and getNextStartedActivity consumes it. Because
 * every started intent is consumed as it is checked, the final assertNull in each test shows that
 * the refused calls started nothing. The second test covers a two-button modal and openURL opening
 * another HybridActivity.
 */
package com.pelvara.app.oa.hybrid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.hybrid.bridge.WebViewJavaScriptBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * A page of gct://brief/list (HybridActivity) calls the device handlers through the bridge: the device's info, a
 * message to two numbers and a phone call go to the system's screens, callSchema to the app's own gct:// route; a message without numbers and a call without
 * a number are answered with the handlers' errors and start nothing. A modal and a new page (showModal, openURL) too.
 */
@RunWith(RobolectricTestRunner.class)
public class HybridDeviceHandlersJobTest {
    /**
     * Created per test in setUp and stopped in tearDown, so each test starts signed in against a
     * fresh fake server.
     */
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
    public void deviceHandlersAnswerThePage() throws Exception {
        Activity screen = SignedInSession.open("gct://brief/list");
        assertEquals(HybridActivity.class, screen.getClass());
        HybridFragment fragment = (HybridFragment) ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentById(R.id.container);
        final ShadowWebView web = shadowOf(fragment.getWebView());
        WebViewJavaScriptBridge bridge = (WebViewJavaScriptBridge) web.getJavascriptInterface("native");

        // getDeviceInfo answers at once; the checked fields appear with escaped quotes because the
        // answer is a JSON string inside a JavaScript string.
        bridge.callNative("getDeviceInfo", "{}", "cb1");
        String info = answer(web, "cb1");
        assertTrue(info, info.contains("\\\"platform\\\":\\\"Android\\\"") && info.contains("\\\"appVersion\\\":\\\"4.6.4\\\""));

        // The two numbers are expected joined by ";" after smsto:, and the message travels in the
        // sms_body extra.
        bridge.callNative("sendShortMessage", "{\"numbers\":[\"13800000011\",\"13800000012\"],\"message\":\"明天开会\"}", "cb2");
        assertTrue(SignedInSession.await(() -> shadowOf(screen).peekNextStartedActivity() != null));
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13800000011;13800000012", sms.getData().toString());
        assertEquals("明天开会", sms.getStringExtra("sms_body"));

        // The expected ACTION_DIAL only opens the dialer with the number filled in; it places no
        // call itself.
        bridge.callNative("makePhoneCall", "{\"number\":\"13800000011\"}", "cb3");
        assertTrue(SignedInSession.await(() -> shadowOf(screen).peekNextStartedActivity() != null));
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000011", dial.getData().toString());

        // Only the networkType key is checked, since its value depends on the emulated
        // connectivity.
        bridge.callNative("getNetworkInfo", "{}", "cb6");
        assertTrue(answer(web, "cb6").contains("networkType"));

        // callSchema opens the app's own route with the page's data
        bridge.callNative("callSchema", "{\"name\":\"share/create\",\"data\":{\"content\":\"简报\"}}", "cb7");
        assertTrue(SignedInSession.await(() -> shadowOf(screen).peekNextStartedActivity() != null));
        assertEquals("gct://share/create?content=简报", android.net.Uri.decode(shadowOf(screen).getNextStartedActivity().getData().toString()));

        // the mistakes: no numbers, no number, no route name
        bridge.callNative("callSchema", "{}", "cb8");
        // callSchema without a name is answered with an error and starts no screen.
        assertTrue(answer(web, "cb8").contains("You must set schema name!"));
        bridge.callNative("sendShortMessage", "{\"numbers\":[],\"message\":\"明天开会\"}", "cb4");
        assertTrue(answer(web, "cb4").contains("must set phone numbers"));
        bridge.callNative("makePhoneCall", "{\"number\":\"\"}", "cb5");
        assertTrue(answer(web, "cb5").contains("must set phone number"));
        // Every intent started earlier was consumed as it was checked, so null here shows that
        // none of the three refused calls started a screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** A modal of two buttons answers the index pressed; openURL "new" opens another hybrid page, without a url an error. */
    @Test
    public void modalAndNewPageAnswerThePage() throws Exception {
        Activity screen = SignedInSession.open("gct://brief/list");
        HybridFragment fragment = (HybridFragment) ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentById(R.id.container);
        final ShadowWebView web = shadowOf(fragment.getWebView());
        WebViewJavaScriptBridge bridge = (WebViewJavaScriptBridge) web.getJavascriptInterface("native");

        // Labels are expected in order: the first, 取消, on the negative button (index 0), the
        // second on the positive button (index 1).
        bridge.callNative("showModal", "{\"title\":\"删除简报\",\"message\":\"确定删除？\",\"buttonLabels\":[\"取消\",\"删除\"]}", "cb1");
        assertTrue(SignedInSession.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        MaterialDialog modal = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定删除？", modal.getContentView().getText().toString());
        assertEquals("取消", modal.getActionButton(DialogAction.NEGATIVE).getText().toString());
        // Pressing positive must answer buttonIndex 1, the second label.
        modal.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(answer(web, "cb1").contains("\\\"buttonIndex\\\":1"));

        // With type "new" the url opens in a new HybridActivity, handed over in the WEB_URL extra.
        bridge.callNative("openURL", "{\"url\":\"" + session.server.url() + "m/app/Brief/detail.html\",\"type\":\"new\"}", "cb2");
        assertTrue(SignedInSession.await(() -> shadowOf(screen).peekNextStartedActivity() != null));
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(HybridActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(session.server.url() + "m/app/Brief/detail.html", page.getStringExtra(HybridActivity.WEB_URL));

        bridge.callNative("openURL", "{\"url\":\"\",\"type\":\"new\"}", "cb3");
        assertTrue(answer(web, "cb3").contains("You must set url!"));
        // The empty url is refused before anything starts.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /**
     * The id is matched with its quotes, so waiting for 'cb1' is not satisfied by an answer to
     * 'cb10' or similar ids.
     */
    private static String answer(final ShadowWebView web, final String callbackId) throws Exception {
        assertTrue(SignedInSession.await(() -> String.valueOf(web.getLastEvaluatedJavascript()).contains("'" + callbackId + "'")));
        return web.getLastEvaluatedJavascript();
    }
}
