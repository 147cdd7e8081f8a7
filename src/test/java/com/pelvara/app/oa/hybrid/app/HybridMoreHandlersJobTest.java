/*
 * Drives the remaining bridge handlers of a brief page, one test per group. setUp opens the page
 * before each test and keeps its WebView shadow and bridge in fields. Sensor handlers receive
 * readings fed through Robolectric's sensor manager. Screen-starting handlers are checked by the
 * intent they start, and some are answered by feeding receiveResult back to the screen. answer(),
 * nextStarted() and next() wait for the page's answer or the next started intent, and consume that
 * intent so later checks see the following one. Each test closes with the handlers' error answers
 * for missing arguments.
 */
package com.pelvara.app.oa.hybrid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.libzxing.CaptureActivity;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.core.MapActivity;
import com.pelvara.app.oa.file.activity.FilePreviewActivity;
import com.pelvara.app.oa.file.activity.ScanImagesActivity;
import com.pelvara.app.oa.file.download.DownloadService;
import com.pelvara.app.oa.hybrid.bridge.WebViewJavaScriptBridge;
import com.pelvara.app.oa.outdoor.other.activity.ShowLocationActivity;
import com.pelvara.design.dialog.DelayProgressDialog;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.lib.camera.CameraActivity;
import com.pelvara.lib.sdk.utils.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * More handlers of a page of gct://brief/list (HybridActivity), called through the bridge: the device's sensors,
 * vibration, a loading dialog and a notification answer the page; previews and pickers start their screens with the page's arguments;
 * the create-X handlers, chatForward and WVOperation open the app's routes or close the page with its payload.
 */
@RunWith(RobolectricTestRunner.class)
public class HybridMoreHandlersJobTest {
    /**
     * Shared by all tests and rebuilt in setUp; stopped in tearDown.
     */
    private SignedInSession session;
    private Activity screen;
    /**
     * Shadow of the page's WebView; its last evaluated JavaScript holds the latest answer or
     * native event sent to the page.
     */
    private ShadowWebView web;
    /**
     * The page's "native" JavaScript interface; callNative(name, json, callbackId) stands in for
     * calls the page would make.
     */
    private WebViewJavaScriptBridge bridge;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        screen = SignedInSession.open("gct://brief/list");
        HybridFragment fragment = (HybridFragment) ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentById(R.id.container);
        web = shadowOf(fragment.getWebView());
        bridge = (WebViewJavaScriptBridge) web.getJavascriptInterface("native");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** Accelerometer and compass answer the sensor's readings, vibration its duration, a notification is posted. */
    @Test
    public void sensorsAndSignalsAnswerThePage() throws Exception {
        // Sensors must be added before event() builds readings, because it asks getDefaultSensor
        // for them and the sensor manager has none by default.
        SensorManager sensors = (SensorManager) screen.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));

        bridge.callNative("getAccelerometer", "{}", "cb1");
        // Readings are sent only after the handler has registered its listener; an event sent
        // earlier would reach nobody and the answer would never come.
        assertTrue(SignedInSession.await(() -> !shadowSensors.getListeners().isEmpty()));
        shadowSensors.sendSensorEventToListeners(event(sensors, Sensor.TYPE_ACCELEROMETER, 1.5f, -2f, 9.5f));
        String acc = answer("cb1");
        // contains() also matches longer forms, so "y":-2 passes whether the value is written as
        // -2 or -2.0.
        assertTrue(acc, acc.contains("\\\"x\\\":1.5") && acc.contains("\\\"y\\\":-2") && acc.contains("\\\"z\\\":9.5"));

        // phone flat, top pointing east: the heading is 90 degrees, answered after seven readings
        bridge.callNative("getCompass", "{}", "cb2");
        assertTrue(SignedInSession.await(() -> !shadowSensors.getListeners().isEmpty()));
        // Each turn sends one gravity reading (phone flat, 9.8 on z) and one magnetic reading; the
        // field's x is -30 and y is 0, so north lies along the device's -x axis, to the left of
        // the top, which puts the top facing east.
        for (int i = 0; i < 4; i++) {
            shadowSensors.sendSensorEventToListeners(event(sensors, Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.8f));
            shadowSensors.sendSensorEventToListeners(event(sensors, Sensor.TYPE_MAGNETIC_FIELD, -30f, 0f, -40f));
        }
        String compass = answer("cb2");
        // (?s) lets . cross line breaks, and the Java escapes make the regex match the literal \"
        // of the escaped answer; both 89.9 and 90.0 are accepted to allow for float rounding.
        assertTrue(compass, compass.matches("(?s).*direction\\\\\":(89\\.9|90\\.0).*"));

        ShadowVibrator vibrator = shadowOf((android.os.Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE));
        bridge.callNative("vibration", "{\"duration\":300}", "cb3");
        answer("cb3");
        // The shadow vibrator records the last duration requested.
        assertEquals(300, vibrator.getMilliseconds());

        bridge.callNative("pushNotification", "{\"title\":\"会议提醒\",\"content\":\"三点开会\",\"time\":0}", "cb4");
        answer("cb4");
        // Title and content are read from the posted notification's extras.
        Notification posted = shadowOf((NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(11);
        assertEquals("会议提醒", String.valueOf(posted.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("三点开会", String.valueOf(posted.extras.getCharSequence(Notification.EXTRA_TEXT)));

        bridge.callNative("showLoading", "{\"text\":\"正在提交\"}", "cb7");
        // loading() finds the DelayProgressDialog that is showing the given text.
        assertTrue(SignedInSession.await(() -> loading("正在提交") != null));
        Dialog loading = loading("正在提交");
        bridge.callNative("closeLoading", "{}", "cb8");
        // The dialog kept from showLoading is the one closeLoading must hide.
        assertTrue(SignedInSession.await(() -> !loading.isShowing()));

        // a page listening for network switches is told the network's type; after removing the listener, no more
        bridge.callNative("addEventListener", "{\"eventName\":\"networkSwitch\"}", "cb10");
        // Idling lets the handler register its connectivity receiver before the broadcast is sent.
        shadowOf(Looper.getMainLooper()).idle();
        screen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Events use qy.dispatchNativeEvent rather than bridgeCallJS, with the network type as
        // JSON.
        assertTrue(SignedInSession.await(() -> String.valueOf(web.getLastEvaluatedJavascript())
                .startsWith("javascript:qy.dispatchNativeEvent('networkSwitch', '{\"type\":")));
        bridge.callNative("removeEventListener", "{\"eventName\":\"networkSwitch\"}", "cb11");
        // The vibration answer replaces the last evaluated JavaScript; since it still names cb12
        // after the second broadcast has been processed, no networkSwitch event reached the page
        // once the listener was removed.
        bridge.callNative("vibration", "{\"duration\":200}", "cb12");
        answer("cb12");
        screen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.getLastEvaluatedJavascript().contains("'cb12'"));

        // the mistakes: a loading without text says "请稍后...", no duration vibrates 50 ms, a notification without content is refused
        bridge.callNative("showLoading", "{}", "cb9");
        // The same dialog instance is expected back, now showing the default text.
        assertTrue(SignedInSession.await(() -> loading("请稍后...") == loading));
        bridge.callNative("vibration", "{}", "cb5");
        answer("cb5");
        // A vibration without a duration is expected to last 50 ms.
        assertEquals(50, vibrator.getMilliseconds());
        bridge.callNative("pushNotification", "{\"title\":\"会议提醒\",\"content\":\"\"}", "cb6");
        assertTrue(answer("cb6").contains("must set title and content!"));
    }

    /** Image and file preview, map, contact book, date picker, code scan, location search and download start their screens with the page's arguments. */
    @Test
    public void previewsAndPickersStartTheirScreens() throws Exception {
        // Both image URLs and the start index 1 must reach the image viewer's extras.
        bridge.callNative("imagePreview", "{\"imageURLs\":[\"" + session.server.url() + "a.png\",\"" + session.server.url()
                + "b.png\"],\"index\":1}", "cb1");
        Intent images = next(ScanImagesActivity.class);
        assertEquals(Arrays.asList(session.server.url() + "a.png", session.server.url() + "b.png"),
                Arrays.asList(images.getCharSequenceArrayListExtra(ScanImagesActivity.INTENT_URL_LIST).stream()
                        .map(CharSequence::toString).toArray()));
        assertEquals(1, images.getIntExtra(ScanImagesActivity.INTENT_INIT_POSITION, -1));

        // The page's coordinates and poi arrive as double extras and the place extra; the expected
        // zoom extra for scale 14 is 12.
        bridge.callNative("openLocation", "{\"latitude\":31.23,\"longitude\":121.47,\"poi\":\"人民广场\",\"scale\":14}", "cb2");
        Intent map = next(ShowLocationActivity.class);
        assertEquals(31.23, map.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(121.47, map.getDoubleExtra("longitude", 0), 1e-9);
        assertEquals("人民广场", map.getStringExtra("place"));
        assertEquals(12f, map.getFloatExtra("zoom_scale", 0), 1e-6);
        // openLocation answers the page as well as opening the map.
        assertTrue(answer("cb2").contains("cb2"));

        bridge.callNative("contactSelect", "{\"title\":\"选择参会人\",\"userList\":\"7,8\",\"mode\":3}", "cb3");
        next(ContactBookActivity.class);
        // The contact book's parameters are fetched by the screen's class through App.takeObject
        // rather than from the intent; the page's "7,8" arrives as the ids 7 and 8.
        ContactBookParam book = (ContactBookParam) App.takeObject(ContactBookActivity.class);
        assertEquals("选择参会人", book.title);
        assertEquals(Arrays.asList(7L, 8L), book.selectedIds);
        assertFalse(book.bDepartSelectable);
        // Invoking the select callback stands for the user picking contact 7, which must answer
        // the page with a userList.
        book.selectDone.onSelect(Arrays.asList(7L), 1);
        assertTrue(answer("cb3").contains("userList"));

        // the date picker opens on the page's date and answers the date confirmed
        long initial = new GregorianCalendar(2026, Calendar.MARCH, 5, 14, 30).getTimeInMillis();
        // The initial date is sent as epoch milliseconds; confirming without changes must answer
        // the same value.
        bridge.callNative("showDatepicker", "{\"initialDate\":" + initial + ",\"mode\":\"DATE_TIME\"}", "cb10");
        assertTrue(SignedInSession.await(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        // Clicking the picker's positive button confirms its current value.
        ShadowDialog.getLatestDialog().findViewById(com.pelvara.lib.design.R.id.positive_btn).performClick();
        String picked = answer("cb10");
        // For the 14:30 start the answer is expected to carry halfDay 1.
        assertTrue(picked, picked.contains("\\\"date\\\":" + initial) && picked.contains("\\\"halfDay\\\":1"));

        bridge.callNative("getBarCodeScan", "{}", "cb4");
        Intent scan = next(CaptureActivity.class);
        // The scanner's result is fed back to the screen as if a code had been read; its text must
        // reach the page.
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(CaptureActivity.SCAN_RESULT_DATA, "OA-2026-118"));
        assertTrue(answer("cb4").contains("OA-2026-118"));

        bridge.callNative("chooseLocation", "{}", "cb5");
        Intent search = next(MapActivity.class);
        // The map is expected to open with page_type 3.
        assertEquals(3, search.getIntExtra("page_type", 0));
        // backing out of the search answers "failed"
        shadowOf(screen).receiveResult(search, Activity.RESULT_CANCELED, null);
        assertTrue(answer("cb5").contains("failed"));

        bridge.callNative("filePreview", "{\"fileName\":\"周报.pdf\",\"fileURL\":\"" + session.server.url() + "f/1.pdf\"}", "cb11");
        CommonFileModel file = (CommonFileModel) next(FilePreviewActivity.class)
                .getSerializableExtra("com_pelvara_oa_file_activity_FilePreviewActivity_data_model");
        assertEquals("周报.pdf", file.name);
        assertEquals(session.server.url() + "f/1.pdf", file.url);

        // downloadFile hands the file to the download service
        bridge.callNative("downloadFile", "{\"url\":\"" + session.server.url() + "f/2.pdf\",\"header\":{\"X-Token\":\"t1\"}}", "cb12");
        // A one-element array lets the lambda record the intent it finds.
        Intent[] download = new Intent[1];
        assertTrue(SignedInSession.await(() -> {
            // Every started service is drained and the DownloadService start is kept, so other
            // services started along the way do not hide it.
            for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (started.getComponent() != null
                        && DownloadService.class.getName().equals(started.getComponent().getClassName())) download[0] = started;
            }
            return download[0] != null;
        }));
        assertEquals("com.pelvara.oa.intent.action.ACTION_DOWNLOAD_START", download[0].getAction());

        // the mistakes: no images, no coordinates, no file url, no download url, a picker without title takes the default
        bridge.callNative("imagePreview", "{\"imageURLs\":[]}", "cb6");
        assertTrue(answer("cb6").contains("no imageURLs set!"));
        bridge.callNative("openLocation", "{\"longitude\":121.47}", "cb7");
        assertTrue(answer("cb7").contains("error: lack of param!"));
        bridge.callNative("filePreview", "{\"fileName\":\"周报.pdf\",\"fileURL\":\"\"}", "cb8");
        assertTrue(answer("cb8").contains("fileUrl not set!"));
        bridge.callNative("downloadFile", "{}", "cb13");
        assertTrue(answer("cb13").contains("you must set url!"));
        // None of the refused calls above started a screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
        // With no title, the contact book falls back to 选择人员.
        bridge.callNative("contactSelect", "{}", "cb9");
        next(ContactBookActivity.class);
        assertEquals("选择人员", ((ContactBookParam) App.takeObject(ContactBookActivity.class)).title);
    }

    /** takePhoto: a refused camera permission is told by a toast and opens no camera; granted, the camera screen opens,
     *  and a code scan after it was left is answered with the scan. */
    @Test
    public void photoAsksForTheCamera() throws Exception {
        // the mistake: the camera permission refused
        bridge.callNative("takePhoto", "{}", "cb1");
        // takePhoto first asks for the camera permission; the request is awaited before it is
        // answered.
        assertTrue(SignedInSession.await(() -> shadowOf(screen).getLastRequestedPermission() != null));
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // Feeding the denial back must end in a toast and no camera.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("权限被禁止，无法拍照", ShadowToast.getTextOfLatestToast());
        // only the system's permission dialog was started, no camera
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(screen).getNextStartedActivity().getAction());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // With the permission granted beforehand, takePhoto starts the camera without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        bridge.callNative("takePhoto", "{}", "cb2");
        Intent camera = next(CameraActivity.class);

        // the camera left with back, then a code scan: its result is the scan's, not a photo
        shadowOf(screen).receiveResult(camera, Activity.RESULT_CANCELED, null);
        bridge.callNative("getBarCodeScan", "{}", "cb3");
        Intent scan = next(CaptureActivity.class);
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(CaptureActivity.SCAN_RESULT_DATA, "OA-2026-118"));
        assertTrue(answer("cb3").contains("OA-2026-118"));
    }

    /** The create-X handlers and chatForward open the app's routes; a created item is answered; WVOperation closes the page. */
    @Test
    public void createAndForwardOpenRoutes() throws Exception {
        bridge.callNative("createTask", "{\"title\":\"周报\",\"projectId\":12}", "cb1");
        Intent task = nextStarted();
        assertTrue(task.getData().toString(), task.getData().toString().startsWith("gct://task/create?"));
        assertEquals("周报", task.getData().getQueryParameter("title"));
        assertEquals("12", task.getData().getQueryParameter("projectId"));
        // The created item's JSON in create_result_data is passed back to the page under cb1.
        shadowOf(screen).receiveResult(task, Activity.RESULT_OK, new Intent().putExtra("create_result_data", "{\"id\":501}"));
        assertTrue(answer("cb1").contains("\\\"id\\\":501"));

        bridge.callNative("createOutdoor", "{\"type\":\"signOut\"}", "cb2");
        assertEquals("gct://outdoor/signInOut?type=signOut", nextStarted().getData().toString());
        bridge.callNative("createCrmCustomer", "{\"name\":\"华东客户\"}", "cb3");
        Intent customer = nextStarted();
        // The query is cleared so only the route is compared; the name is checked separately.
        assertEquals("gct://crm/customer/create", customer.getData().buildUpon().clearQuery().build().toString());
        assertEquals("华东客户", customer.getData().getQueryParameter("name"));

        bridge.callNative("chatForward", "{\"text\":\"会议纪要\",\"type\":1}", "cb4");
        Intent forward = nextStarted();
        // chatForward opens the route whose host is chat, with the text as a query parameter.
        assertEquals("chat", forward.getData().getHost());
        assertEquals("会议纪要", forward.getData().getQueryParameter("text"));

        // the mistake: an outdoor page without type opens sign-in
        bridge.callNative("createOutdoor", "{}", "cb5");
        // Without a type the outdoor route opens sign-in, with no query.
        assertEquals("gct://outdoor/signIn", nextStarted().getData().toString());

        // WVOperation with dismiss finishes the page with RESULT_OK and the payload as JSON in
        // result_data.
        bridge.callNative("WVOperation", "{\"payload\":{\"saved\":true},\"dismiss\":true}", "cb6");
        assertTrue(SignedInSession.await(screen::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("{\"saved\":true}", shadowOf(screen).getResultIntent().getStringExtra("result_data"));
    }

    /**
     * Builds a three-axis reading for the sensor of the given type; that sensor must have been
     * added to the shadow sensor manager first.
     */
    private static SensorEvent event(SensorManager sensors, int type, float x, float y, float z) {
        return SensorEventBuilder.newBuilder(sensors.getDefaultSensor(type), new float[]{x, y, z}).build();
    }

    /** The handler's loading dialog showing the message, if any. */
    private static Dialog loading(String message) {
        // Only dialogs that are still showing count, so a closed loading dialog is not matched.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof DelayProgressDialog && dialog.isShowing()
                    && SignedInSession.texts(dialog.getWindow().getDecorView()).contains(message)) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * Waits for the next started activity, then consumes it so the following call sees the one
     * after.
     */
    private Intent nextStarted() throws Exception {
        assertTrue(SignedInSession.await(() -> shadowOf(screen).peekNextStartedActivity() != null));
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Also checks that the intent targets the expected screen class.
     */
    private Intent next(Class<?> screenClass) throws Exception {
        Intent intent = nextStarted();
        assertEquals(screenClass.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Matching the id with its quotes keeps 'cb1' from being satisfied by answers to cb10 through
     * cb13.
     */
    private String answer(final String callbackId) throws Exception {
        assertTrue(SignedInSession.await(() -> String.valueOf(web.getLastEvaluatedJavascript()).contains("'" + callbackId + "'")));
        return web.getLastEvaluatedJavascript();
    }
}
