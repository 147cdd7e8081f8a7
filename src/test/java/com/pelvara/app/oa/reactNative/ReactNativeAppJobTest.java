/*
 * Drives the React Native screen of an installed module end to end under Robolectric. install()
 * stubs the module check and its bundle, runs DownloadRNAppActivity until it finishes and returns
 * the RN screen's intent; open() launches that intent and waits out the screen's own module check.
 * module() reaches the running app's native modules by reflection, js() invokes one of their
 * @ReactMethods by name, and Js records what each callback receives. Server answers must be put
 * into the shared SignedInSession before the call that fetches them, and the session records
 * request bodies so tests can read back what was sent.
 */
package com.pelvara.app.oa.reactNative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.lanritor.contact.ContactDoc;
import com.microsoft.codepush.react.CodePushUtils;
import com.microsoft.codepush.react.ReactNativeSyncManager;
import com.pelvara.lib.account.model.Account;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.reactNative.modules.ContactModule;
import com.pelvara.app.oa.reactNative.modules.DevModule;
import com.pelvara.app.oa.reactNative.modules.MapModule;
import com.pelvara.app.oa.reactNative.modules.NetModule;
import com.pelvara.app.oa.reactNative.modules.UiModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The React Native screen of an installed module (ReactNativeAppActivity, as startRNActivity leads to it once the
 * module's bundle is downloaded) runs its app with the native modules WBGReactPackage makes; JS calls their
 * @ReactMethods with the arguments the RN bridge hands over (strings, doubles, ReadableMap/ReadableArray) and gets
 * its answers through callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class ReactNativeAppJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        // ContactDoc is reached through getInstance, so it is released before the session starts;
        // the contact test then syncs into a fresh book.
        ContactDoc.release();
        session = new SignedInSession();
    }

    @After
    public void tearDown() {
        session.stop();
        // Released again after the session stops, so the book synced here does not reach the next
        // test.
        ContactDoc.release();
    }

    /** The module "crmReport" installed at version 7 (as DownloadRNAppActivity installs it); the RN screen's intent. */
    private Intent install() throws Exception {
        // The checkmodule answer must be in place before launch, because the download screen asks
        // for it first; its url names 7.jsbundle, which the next line serves.
        check("7", "0");
        session.put("rn/crmReport/7.jsbundle", "{\"bundle\":\"AppRegistry.registerComponent(crmReport) v7\"}");
        Bundle link = new Bundle();
        link.putString("module", "crmReport");
        // putExtras adds the link's parameters to the intent, as the download test does, so the
        // download screen gets the module name.
        Intent intent = ReactNativeAppActivity.startRNActivity(RuntimeEnvironment.getApplication(), link).putExtras(link);
        DownloadRNAppActivity download = (DownloadRNAppActivity) SignedInSession.launch(intent);
        // Finishing marks the end of download and install; only then has the download screen
        // started the RN screen.
        assertTrue(SignedInSession.await(download::isFinishing));
        // Returning the intent rather than a screen lets a test open the RN screen twice, as the
        // blocked-module test does.
        return shadowOf(download).getNextStartedActivity();
    }

    /** What weadmin/rn/checkmodule answers for the module: its version (bundle url by version) and status. */
    private void check(String version, String status) {
        // check("7", "0") gives url rn/crmReport/7.jsbundle; a later call replaces the answer on
        // the same path, so check("8", "1") switches the next check to a blocked version 8.
        session.put("weadmin/rn/checkmodule", "{\"name\":\"crmReport\",\"readableName\":\"客户报表\",\"version\":\"" + version
                + "\",\"status\":\"" + status + "\",\"url\":\"" + session.server.url() + "rn/crmReport/" + version + ".jsbundle\"}");
    }

    /** The RN screen opened; its own module check (startReactApp) answered before the test goes on. */
    private static ReactNativeAppActivity open(Intent intent) throws Exception {
        ReactNativeAppActivity screen = (ReactNativeAppActivity) SignedInSession.launch(intent);
        // The screen starts its own module check on launch; waiting until requestInFlight is false
        // means assertions and later stubs meet a finished check.
        Object sync = ReactNativeSyncManager.getInstance();
        final java.util.concurrent.atomic.AtomicBoolean inFlight = (java.util.concurrent.atomic.AtomicBoolean) field(sync, "requestInFlight");
        assertTrue(SignedInSession.await(() -> !inFlight.get()));
        return screen;
    }

    private ReactNativeAppActivity openModule() throws Exception {
        return open(install());
    }

    /** The native modules of the screen's running app (the RN stand-in keeps them in its instance manager). */
    @SuppressWarnings("unchecked")
    private static <T> T module(ReactNativeAppActivity screen, Class<T> type) throws Exception {
        // Follows private fields by name: the screen's delegate, its entry, then the instance
        // manager's nativeModules list; a renamed field fails with NoSuchFieldException.
        Object delegate = field(screen, "delegate");
        ReactInstanceManager manager = ((ReactApplicationEntry) field(delegate, "entry")).getReactInstanceManager();
        for (NativeModule m : (List<NativeModule>) field(manager, "nativeModules")) {
            // isInstance also matches subclasses, and the first match in list order is returned.
            if (type.isInstance(m)) return (T) m;
        }
        throw new AssertionError(type + " not made");
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not its superclasses, so an
        // inherited field is not found.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** A JS callback: keeps the arguments of each call. */
    private static final class Js implements Callback {
        /**
         * A copy-on-write list, since callbacks may be invoked on another thread while the test
         * thread polls calls.
         */
        final List<Object[]> calls = new CopyOnWriteArrayList<>();

        @Override
        public void invoke(Object... args) {
            calls.add(args);
        }

        Object[] await() throws Exception {
            // Waits for the first call only; each later await returns that same first call, whose
            // slot 0 holds the error (null on success) and slot 1 the result.
            assertTrue("no answer", SignedInSession.await(() -> !calls.isEmpty()));
            return calls.get(0);
        }
    }

    /** Calls a module's @ReactMethod by name as the RN bridge does (JavaMethodWrapper: Method.invoke, no access override). */
    private static void js(Object module, String name, Object... args) throws Exception {
        // getDeclaredMethods skips inherited methods; the first method with the name and the
        // annotation is invoked, and a failure inside it arrives wrapped in
        // InvocationTargetException.
        for (java.lang.reflect.Method m : module.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.isAnnotationPresent(com.facebook.react.bridge.ReactMethod.class)) {
                m.invoke(module, args);
                return;
            }
        }
        throw new AssertionError(name + " is no @ReactMethod");
    }

    private static WritableNativeArray array(Object... items) {
        WritableNativeArray a = new WritableNativeArray();
        for (Object o : items) {
            // Any item that is not a String must be a Number and is pushed as a double, as JS
            // numbers arrive: array(12, 11) holds 12.0 and 11.0; a null item throws.
            if (o instanceof String) a.pushString((String) o);
            else a.pushDouble(((Number) o).doubleValue());
        }
        return a;
    }

    @Test
    public void contactAndNetModulesAnswerFromTheBookAndTheServer() throws Exception {
        // Department 101 lists userIds 11 and 12; this answer must be put before syncFromServer
        // fetches it.
        session.put("addressbook/sync/v2", "{\"updatedAt\":\"1700000000\",\"items\":["
                + "{\"id\":101,\"fullname\":\"研发部\",\"type\":\"3\",\"status\":\"1\",\"parentId\":0,\"weight\":1,\"userIds\":[11,12]},"
                + "{\"id\":7,\"fullname\":\"Li Lei\",\"type\":\"1\",\"status\":\"1\",\"root\":true},"
                + "{\"id\":11,\"fullname\":\"Alice\",\"type\":\"1\",\"status\":\"1\",\"mobile\":\"13800000011\"},"
                + "{\"id\":12,\"fullname\":\"Bob\",\"type\":\"1\",\"status\":\"1\",\"mobile\":\"13800000012\"}]}");
        final ContactDoc doc = ContactDoc.getInstance();
        doc.syncFromServer();
        // The screen is opened only after the sync has filled the book, so the module reads the
        // synced contacts.
        assertTrue(SignedInSession.await(doc::hasMultipleContacts));
        ReactNativeAppActivity screen = openModule();

        // contacts: a department's members, a user's departments, users by id (JS numbers), and no ids at all
        ContactModule contacts = module(screen, ContactModule.class);
        Js members = new Js();
        // The department id goes in as a string; the answer is (null, members), with the members
        // in the order of userIds: Alice, then Bob.
        js(contacts, "getMembers", "101", members);
        assertNull(members.await()[0]);
        ReadableArray people = (ReadableArray) members.await()[1];
        assertEquals(2, people.size());
        assertEquals("Alice", people.getMap(0).getString("fullname"));
        assertEquals("13800000012", people.getMap(1).getString("mobile"));
        Js departs = new Js();
        js(contacts, "getUserDeparts", "11", departs);
        ReadableMap depart = ((ReadableArray) departs.await()[1]).getMap(0);
        assertEquals("研发部", depart.getString("fullname"));
        // Ids come back as JS numbers, read with getDouble and compared with zero tolerance.
        assertEquals(101, depart.getDouble("id"), 0);
        Js query = new Js();
        // Answers follow the order of the ids asked, 12 then 11, hence Bob before Alice.
        js(contacts, "queryContact", array(12, 11), query);
        ReadableArray found = (ReadableArray) query.await()[1];
        assertEquals("Bob", found.getMap(0).getString("fullname"));
        assertEquals("Alice", found.getMap(1).getString("fullname"));
        Js none = new Js();
        // A null id array still answers with an empty array in slot 1.
        js(contacts, "queryContact", null, none);
        assertEquals(0, ((ReadableArray) none.await()[1]).size());

        // REST: a POST with a typed JSON body, a GET with the params in the query; a refusal answers its message only
        NetModule net = module(screen, NetModule.class);
        session.put("crm/customers", "[{\"id\":\"c1\",\"name\":\"东方公司\"},{\"id\":\"c2\",\"name\":\"西山公司\"}]");
        WritableNativeMap options = new WritableNativeMap();
        options.putString("api", "crm/customers");
        WritableNativeMap param = new WritableNativeMap();
        param.putString("keyword", "公司");
        // Page is put as the double 2; the request body holds it so that getAsInt reads back 2.
        param.putDouble("page", 2);
        options.putMap("param", param);
        Js post = new Js();
        js(net, "post", options, post);
        ReadableArray customers = (ReadableArray) post.await()[1];
        assertEquals(2, customers.size());
        assertEquals("西山公司", customers.getMap(1).getString("name"));
        // server.get returns the body recorded for the path: the POST sends param's entries as
        // JSON fields.
        assertEquals("公司", session.server.get("crm/customers").getAsJsonObject().get("keyword").getAsString());
        assertEquals(2, session.server.get("crm/customers").getAsJsonObject().get("page").getAsInt());
        Js get = new Js();
        // The same options on a GET still answer the stubbed list, here read back by its first
        // name.
        js(net, "get", options, get);
        assertEquals("东方公司", ((ReadableArray) get.await()[1]).getMap(0).getString("name"));
        // From here the path is refused with code 403 and the given message.
        session.server.refuse("crm/customers", "403", "无权查看客户");
        Js refused = new Js();
        js(net, "post", options, refused);
        // A refusal calls back with a single argument, the message, and no result slot.
        assertEquals(1, refused.await().length);
        assertEquals("无权查看客户", refused.await()[0]);
    }

    @Test
    public void devMapAndUiModulesUseTheScreen() throws Exception {
        // Set for the duration of this test only and cleared in the finally block, so no other
        // test in the JVM sees it.
        System.setProperty("stub.location", "31.2304,121.4737");
        try {
            ReactNativeAppActivity screen = openModule();
            // device: the user through the bridge's handler, a message to two numbers (none: no recipient)
            DevModule dev = module(screen, DevModule.class);
            Js user = new Js();
            js(dev, "getUserInfo", user);
            assertEquals("7", ((ReadableMap) user.await()[1]).getString("id"));
            // Recipients are joined with ";" after "smsto:"; the text goes in the sms_body extra.
            js(dev, "sendShortMessage", array("13800000011", "13800000012"), "明天开会");
            Intent sms = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_SENDTO, sms.getAction());
            assertEquals("smsto:13800000011;13800000012", sms.getData().toString());
            assertEquals("明天开会", sms.getStringExtra("sms_body"));
            // An empty array still starts the intent, with the bare uri "smsto:".
            js(dev, "sendShortMessage", new WritableNativeArray(), "明天开会");
            assertEquals("smsto:", shadowOf(screen).getNextStartedActivity().getData().toString());

            // map: without the location permission JS gets the handler's error, with it the position
            MapModule map = module(screen, MapModule.class);
            Js denied = new Js();
            // Without the permission the callback gets one argument, a map whose msg names the
            // missing coarse permission.
            js(map, "getLocation", "gcj02", denied);
            assertEquals(1, denied.await().length);
            assertEquals("no coarse location permission", ((ReadableMap) denied.await()[0]).getString("msg"));
            // Only the coarse permission is granted, which is enough for the second request.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
            Js located = new Js();
            js(map, "getLocation", "gcj02", located);
            ReadableMap where = (ReadableMap) located.await()[1];
            // Tolerance 0.01 around the stubbed 31.2304, 121.4737.
            assertEquals(31.23, where.getDouble("latitude"), 0.01);
            assertEquals(121.47, where.getDouble("longitude"), 0.01);

            // ui: a toast; an action sheet of two options answers the index chosen; one without options shows nothing
            UiModule ui = module(screen, UiModule.class);
            // Message, type and duration in milliseconds; only the toast text is checked.
            js(ui, "showToast", "已保存", "success", 4000);
            assertEquals("已保存", ShadowToast.getTextOfLatestToast());
            Js none = new Js();
            // An empty map has no options: no dialog appears and the callback is never called, as
            // the last assertion confirms.
            js(ui, "showActionSheet", new WritableNativeMap(), none);
            assertNull(ShadowDialog.getLatestDialog());
            WritableNativeMap sheet = new WritableNativeMap();
            sheet.putArray("options", array("明天上午", "后天下午"));
            Js chosen = new Js();
            js(ui, "showActionSheet", sheet, chosen);
            android.view.View shown = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            // Measuring and laying out the dialog at 1080 wide makes the ListView create its item
            // views; without it getChildAt(1) would be null.
            shown.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.AT_MOST));
            shown.layout(0, 0, 1080, shown.getMeasuredHeight());
            ListView items = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
            assertEquals(2, items.getAdapter().getCount());
            assertEquals("后天下午", items.getAdapter().getItem(1).toString());
            // Clicking position 1 answers 1, which must arrive as an Integer for assertEquals with
            // the int 1 to pass.
            items.performItemClick(items.getChildAt(1), 1, items.getAdapter().getItemId(1));
            assertEquals(1, chosen.await()[0]);
            assertTrue(none.calls.isEmpty());
        } finally {
            System.clearProperty("stub.location");
        }
    }

    /**
     * Code-push sync: the RN screen of an installed module checks it (weadmin/rn/checkmodule with the installed
     * version); a newer version is downloaded and installed as the module's current package. A module the server
     * reports blocked gets the code's notice, and confirming it closes the screen.
     */
    @Test
    public void screenUpdatesItsModuleAndClosesABlockedOne() throws Exception {
        Intent rn = install();
        // Installed at version 7, the server now offers 8, so the screen's own check finds a newer
        // version.
        check("8", "0");
        session.put("rn/crmReport/8.jsbundle", "{\"bundle\":\"AppRegistry.registerComponent(crmReport) v8\"}");
        open(rn);
        final String userId = Account.getInstance().getUserId();
        // open only waits for the check request; the download of version 8 may finish later, hence
        // the wait on the recorded version.
        assertTrue(SignedInSession.await(() -> "8".equals(CodePushUtils.getModuleVersion(ReactNativeSyncManager.getBundleDir(userId), "crmReport"))));
        JsonObject sent = session.server.get("weadmin/rn/checkmodule").getAsJsonObject();
        // The check sends the installed version, 7, not the one being offered.
        assertEquals("7", sent.getAsJsonObject("module").get("version").getAsString());
        String bundle = ReactNativeSyncManager.getInstance().getBundlePath(userId, "crmReport");
        assertTrue(bundle, new String(Files.readAllBytes(new File(bundle).toPath()), StandardCharsets.UTF_8)
                .contains("registerComponent(crmReport) v8"));
        // A normal update shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // Status "1" marks the module blocked; the same intent opens a second screen that checks
        // again.
        check("8", "1");
        ReactNativeAppActivity blocked = open(rn);
        assertTrue(SignedInSession.await(() -> ShadowDialog.getLatestDialog() != null));
        MaterialDialog notice = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("模块已停用", notice.getContentView().getText().toString());
        notice.getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the notice finishes the screen.
        assertTrue(blocked.isFinishing());
    }
}
