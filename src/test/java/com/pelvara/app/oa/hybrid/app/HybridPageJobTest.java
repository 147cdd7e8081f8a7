package com.pelvara.app.oa.hybrid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lanritor.module.Router;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.approval.activity.GeneralApprovalActivity;
import com.pelvara.app.oa.core.schema.DeepLinkActivity;
import com.pelvara.app.oa.hybrid.bridge.WebViewJavaScriptBridge;
import com.pelvara.lib.camera.CameraActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

/**
 * A page of gct://meeting/list (HybridActivity) and the native side: takePhoto (the camera screen's picture uploaded
 * through Qiniu, its record answered), createApprove (the approval form of the page's type opens), setNavigationBar
 * (the page's toolbar) and the page's active/inactive events as the screen goes to the background and comes back.
 * The pay call (WalletHandler) is not tested: its handle() is empty in the app's code.
 */
@RunWith(RobolectricTestRunner.class)
public class HybridPageJobTest {
    private SignedInSession session;
    private ActivityController<? extends Activity> controller;
    private Activity screen;
    private ShadowWebView web;
    private WebViewJavaScriptBridge bridge;

    @SuppressWarnings("unchecked")
    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        // SignedInSession.open, keeping the hybrid screen's controller to pause and resume it
        Router.openUrl(RuntimeEnvironment.getApplication(), "gct://meeting/list");
        Activity deepLink = SignedInSession.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Intent next = shadowOf(deepLink).getNextStartedActivity();
        if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        controller = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        screen = controller.get();
        HybridFragment fragment = (HybridFragment) ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentById(R.id.container);
        web = shadowOf(fragment.getWebView());
        bridge = (WebViewJavaScriptBridge) web.getJavascriptInterface("native");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** takePhoto: the camera screen's picture is uploaded and its record answered; a cancelled camera is not answered. */
    @Test
    public void photoTakenIsUploadedAndItsRecordAnswered() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String policy = android.util.Base64.encodeToString("{\"scope\":\"oa-images\",\"deadline\":4102444800}"
                .getBytes("UTF-8"), android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
        session.put("files/qiniu/token", "{\"key\":\"images/7/c1.jpg\",\"uptoken\":\"ak:sign:" + policy + "\"}");
        // a phone's shared storage is mounted (the compressed copy is written there)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the device has no camera: the camera screen takes the newest picture of DCIM/Camera
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(640, 480, java.awt.image.BufferedImage.TYPE_INT_RGB),
                "jpg", new File(dir, "shot.jpg"));

        // the mistake: the camera is cancelled; the page is not answered
        bridge.callNative("takePhoto", "{}", "p1");
        ShadowActivity.IntentForResult first = camera();
        shadowOf(screen).receiveResult(first.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(String.valueOf(web.getLastEvaluatedJavascript()).contains("'p1'"));

        bridge.callNative("takePhoto", "{}", "p2");
        ShadowActivity.IntentForResult second = camera();
        CameraActivity cameraScreen = SignedInSession.launch(CameraActivity.class, second.intent);
        shutter(cameraScreen.getWindow().getDecorView()).performClick();
        assertTrue(cameraScreen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cameraScreen).getResultCode());
        shadowOf(screen).receiveResult(second.intent, Activity.RESULT_OK, shadowOf(cameraScreen).getResultIntent());

        assertTrue(SignedInSession.await(() -> String.valueOf(web.getLastEvaluatedJavascript()).contains("'p2'")));
        JSONObject answer = answer(web.getLastEvaluatedJavascript());
        assertEquals(0, answer.getInt("status"));
        // the upload host's record of the compressed picture
        JSONObject record = answer.getJSONObject("data");
        String sentName = session.server.get("files/qiniu/token").getAsJsonObject().get("fileName").getAsString();
        assertTrue(sentName, sentName.endsWith(".jpg"));
        assertEquals(sentName, record.getString("name"));
        assertEquals("images/7/c1.jpg", record.getString("key"));
        assertEquals(session.server.url() + "images/7/c1.jpg", record.getString("url"));
        assertEquals(session.server.file("images/7/c1.jpg").length, record.getLong("length"));
        assertTrue(record.getLong("length") > 0);
    }

    /** The page's answer: the JSON of javascript:qy.bridgeCallJS('id', '...'). */
    private static JSONObject answer(String js) throws Exception {
        String quoted = js.substring(js.indexOf("', '") + 4, js.lastIndexOf("');"));
        return new JSONObject(new JSONObject("{\"a\":'" + quoted + "'}").getString("a"));
    }

    /**
     * createApprove opens gct://approve/createbytype with what the page sent: the approval form of that type; a page
     * sending no type gets the screen's "审批类型为空" and the screen closes.
     */
    @Test
    public void createApproveOpensTheApprovalFormOfThePagesType() throws Exception {
        session.put("/options/general", "{\"id\":\"f1\",\"name\":\"通用审批\",\"type\":\"general\",\"children\":["
                + "{\"id\":\"e1\",\"key\":\"subject\",\"name\":\"申请事项\",\"type\":\"string\",\"properties\":{\"required\":true}},"
                + "{\"id\":\"e2\",\"key\":\"reason\",\"name\":\"申请理由\",\"type\":\"text\",\"properties\":{\"required\":true}}]}");
        bridge.callNative("createApprove", "{\"type\":\"general\"}", "c1");
        Activity form = throughDeepLink(started());
        assertEquals(GeneralApprovalActivity.class, form.getClass());
        assertTrue(SignedInSession.await(() -> SignedInSession.text(form).contains("申请理由")));
        String shown = SignedInSession.text(form);
        assertTrue(shown, shown.contains("通用审批") && shown.contains("申请事项") && shown.contains("申请理由"));
        // the page's answer waits for the approval: nothing is answered yet
        assertFalse(String.valueOf(web.getLastEvaluatedJavascript()).contains("'c1'"));

        // the mistake: no type
        bridge.callNative("createApprove", "{}", "c2");
        Activity empty = throughDeepLink(started());
        assertEquals("审批类型为空", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());
    }

    private Intent started() throws Exception {
        assertTrue(SignedInSession.await(() -> shadowOf(screen).peekNextStartedActivity() != null));
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The system's resolution of a gct:// intent (DeepLinkActivity), and the screen that opens. */
    private static Activity throughDeepLink(Intent link) throws Exception {
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(DeepLinkActivity.class.getName(), handler.activityInfo.name);
        Activity deepLink = SignedInSession.launch(new Intent(link).setClassName(handler.activityInfo.packageName, handler.activityInfo.name));
        Intent next = shadowOf(deepLink).getNextStartedActivity();
        if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return SignedInSession.launch(next);
    }

    /** The page listening for active and inactive is told when the screen goes to the background and comes back. */
    @Test
    public void pageIsToldWhenTheScreenStopsAndResumes() throws Exception {
        bridge.callNative("addEventListener", "{\"eventName\":\"inactive\"}", "e1");
        bridge.callNative("addEventListener", "{\"eventName\":\"active\"}", "e2");
        shadowOf(Looper.getMainLooper()).idle();

        controller.pause().stop();
        assertEquals("javascript:qy.dispatchNativeEvent('inactive', '{}');", web.getLastEvaluatedJavascript());
        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:qy.dispatchNativeEvent('active', '{}');", web.getLastEvaluatedJavascript());
        controller.pause().stop();
        assertEquals("javascript:qy.dispatchNativeEvent('inactive', '{}');", web.getLastEvaluatedJavascript());

        // the page stops listening for active: coming back tells it nothing
        bridge.callNative("removeEventListener", "{\"eventName\":\"active\"}", "e3");
        shadowOf(Looper.getMainLooper()).idle();
        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:qy.dispatchNativeEvent('inactive', '{}');", web.getLastEvaluatedJavascript());
    }

    /**
     * setNavigationBar: the page's title and two inline buttons on the toolbar, a tap answered with the button's
     * index; a left button handled by the page takes the toolbar's back, a disabled hardware back is swallowed. The
     * mistake: a call without title keeps the title, and without leftButton back closes the page natively.
     */
    @Test
    public void navigationBarTakesThePagesTitleButtonsAndBack() throws Exception {
        HybridActivity hybrid = (HybridActivity) screen;
        android.support.v7.widget.Toolbar toolbar = hybrid.getToolbar();
        bridge.callNative("setNavigationBar", "{\"title\":\"会议室预订\",\"disableHardback\":true,"
                + "\"leftButton\":{\"handleByJs\":true},\"rightButton\":{\"type\":\"inline\","
                + "\"buttons\":[{\"text\":\"筛选\"},{\"text\":\"新建\"}]}}", "n1");
        assertTrue(SignedInSession.await(() -> toolbar.getMenu().size() == 2));
        assertEquals("会议室预订", String.valueOf(toolbar.getTitle()));
        assertEquals("筛选", String.valueOf(toolbar.getMenu().getItem(0).getTitle()));
        assertEquals("新建", String.valueOf(toolbar.getMenu().getItem(1).getTitle()));

        ((android.support.v7.view.menu.MenuBuilder) toolbar.getMenu()).performItemAction(toolbar.getMenu().getItem(1), 0);
        assertTrue(SignedInSession.await(() -> String.valueOf(web.getLastEvaluatedJavascript()).contains("'n1'")));
        JSONObject tapped = answer(web.getLastEvaluatedJavascript()).getJSONObject("data");
        assertEquals("right", tapped.getString("button"));
        assertEquals(1, tapped.getInt("buttonIndex"));

        hybrid.onToolbarBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("left", answer(web.getLastEvaluatedJavascript()).getJSONObject("data").getString("button"));
        String told = web.getLastEvaluatedJavascript();
        hybrid.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(told, web.getLastEvaluatedJavascript());
        assertFalse(hybrid.isFinishing());

        // the mistake: no title, no leftButton
        bridge.callNative("setNavigationBar", "{\"title\":\"\"}", "n2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("会议室预订", String.valueOf(toolbar.getTitle()));
        hybrid.onBackPressed();
        assertTrue(hybrid.isFinishing());
    }

    private ShadowActivity.IntentForResult camera() throws Exception {
        assertTrue(SignedInSession.await(() -> shadowOf(screen).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    private static Button shutter(View view) {
        if (view instanceof Button && "拍照".contentEquals(((Button) view).getText())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = shutter(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
