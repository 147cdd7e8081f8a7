package com.pelvara.app.oa;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.lanritor.module.Router;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.AppSetting;
import com.pelvara.lib.account.model.Profile;
import com.pelvara.lib.account.net.NetConstants;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.stubs.RestServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A signed-in user against the stand-in server, stored the way the login code stores it (Account.update with the
 * profile and settings the server hands back), and the app pointed at the server as DebugChangeEnvActivity does.
 */
public final class SignedInSession {
    public final RestServer server;

    /** A crash on another thread would reach the app's CrashHandler, which ends the JVM; it fails the test instead. */
    private static final java.util.List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();

    public SignedInSession() throws Exception {
        crashes.clear();
        // The app's fast-tap guard keeps its last tap in a static; each test starts as a fresh app does, with none.
        java.lang.reflect.Field lastTap = com.pelvara.lib.sdk.utils.StringUtils.class.getDeclaredField("lastClickTime");
        lastTap.setAccessible(true);
        lastTap.setLong(null, 0);
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            error.printStackTrace();
            crashes.add(error);
        });
        // Chuck's provider (the app's HTTP log, on by default) as its manifest entry would register it.
        Robolectric.setupContentProvider(SerialChuckProvider.class, "com.pelvara.app.oa.chuck.provider");
        server = new RestServer(null, 0).start();
        AppSetting setting = new AppSetting();
        setting.sslHttpApi = server.url();
        setting.kaoqinHost = server.url() + "kaoqin/";
        setting.mobileUrl = server.url() + "m/"; // the mobile site
        setting.upMaster = server.url(); // the upload host
        setting.HZUID = "7";
        Profile profile = new Profile();
        profile.profile = new Profile.ProfileBean();
        profile.profile.access_token = "token-1";
        profile.profile.id = "7";
        profile.profile.fullname = "Li Lei";
        profile.settings = setting;
        Account.getInstance().update(profile);
        NetConstants.applySetting(setting);
        NetConstants.saveEnv(3);
        // update, applySetting (through setMqttUri) and the start's own restore each store the account on a background
        // thread; the session starts once it is stored and every such save (and any left from an earlier test) has
        // ended, so that a test's own logout can't be overwritten by a save still under way.
        SecurePref pref = SecurePref.getInstance();
        awaitIdle(() -> pref.getUserInfo().isEmpty() || pref.getProfileSettings().isEmpty());
    }

    /**
     * Waits (at most 5 s) until the condition is false and the app's background tasks (the bolts pool) and HTTP calls
     * have ended, seen so on five checks in a row 20 ms apart: a task handed to the pool counts as active only once
     * its thread has picked it up.
     */
    private static void awaitIdle(BooleanSupplier busy) throws InterruptedException {
        java.util.concurrent.ThreadPoolExecutor background = (java.util.concurrent.ThreadPoolExecutor) bolts.Task.BACKGROUND_EXECUTOR;
        okhttp3.Dispatcher http = com.pelvara.lib.sdk.net.http.PelvaraRestClient.getOkHttpClient().dispatcher();
        for (int i = 0, idle = 0; i < 250 && idle < 5; i++) {
            Thread.sleep(20);
            idle = busy.getAsBoolean() || background.getActiveCount() > 0 || http.runningCallsCount() > 0 ? 0 : idle + 1;
        }
    }

    /**
     * Chuck's provider with its writes taken one at a time: OkHttp threads log requests at once, and Robolectric's
     * ContentResolver.notifyChange (which each write calls) is not safe across threads as a device's is.
     */
    public static class SerialChuckProvider extends com.readystatesoftware.chuck.internal.data.ChuckContentProvider {
        @Override
        public synchronized android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return super.insert(uri, values);
        }

        @Override
        public synchronized int update(android.net.Uri uri, android.content.ContentValues values, String where, String[] args) {
            return super.update(uri, values, where, args);
        }

        @Override
        public synchronized int delete(android.net.Uri uri, String where, String[] args) {
            return super.delete(uri, where, args);
        }
    }

    public void put(String path, String json) {
        put(server, path, json);
    }

    public static void put(RestServer server, String path, String json) {
        server.put(path, JsonParser.parseString(json));
    }

    /** Users 11 Alice and 12 Bob in one department, for the contact pickers. */
    public static final String BOOK = "{\"updatedAt\":\"1700000000\",\"items\":["
            + "{\"id\":101,\"fullname\":\"研发部\",\"type\":\"3\",\"status\":\"1\",\"parentId\":0,\"weight\":1,\"userIds\":[11,12]},"
            + "{\"id\":11,\"fullname\":\"Alice\",\"type\":\"1\",\"status\":\"1\"},"
            + "{\"id\":12,\"fullname\":\"Bob\",\"type\":\"1\",\"status\":\"1\"}]}";

    /** The org contact book synced from the server (addressbook/sync/v2) as the app syncs it; ContactDoc.release ends it. */
    public com.lanritor.contact.ContactDoc syncBook(String book) throws Exception {
        put("addressbook/sync/v2", book);
        com.lanritor.contact.ContactDoc.release();
        com.lanritor.contact.ContactDoc doc = com.lanritor.contact.ContactDoc.getInstance();
        doc.syncFromServer();
        java.lang.reflect.Field syncing = com.lanritor.contact.ContactDoc.class.getDeclaredField("syncing");
        syncing.setAccessible(true);
        assertTrue(await(() -> {
            try {
                return doc.hasMultipleContacts() && !syncing.getBoolean(doc);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }));
        return doc;
    }

    /** Runs the main looper (and lets the HTTP threads answer) until the condition holds or 5 s pass. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (!crashes.isEmpty()) throw new AssertionError("crash on another thread", crashes.get(0));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(30);
        }
        return condition.getAsBoolean();
    }

    /** Starts a screen with the intent the app's navigation hands it. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Starts the screen an intent names (as the system would for a started activity). */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        return launch((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** Opens a gct:// link through Router and the app's deep-link screen; returns the screen it starts. */
    public static Activity open(String url) throws Exception {
        return launch(link(url));
    }

    /** The intent that the app's deep-link screen starts for a gct:// link, the screen not yet built. */
    public static Intent link(String url) throws Exception {
        Router.openUrl(RuntimeEnvironment.getApplication(), url);
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("Router started nothing for " + url, link);
        Activity deepLink = launch(link);
        Intent next = shadowOf(deepLink).getNextStartedActivity();
        if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("deep link started nothing for " + url, next);
        return next;
    }

    /**
     * A finger's tap: DOWN and UP at the centre of the view's drawn place, sent into its window from the top, so that
     * whatever is drawn there takes it. A view in a scroll is scrolled into sight first, as a user would; one that is
     * hidden, has no size or lies outside its window fails the test.
     */
    public static void tap(View view) {
        tap(view, view);
    }

    /** A finger on a list's row where a finger goes: at the middle of the list, at the row's height. */
    public static void tapRow(View row) {
        tap(row, (View) row.getParent());
    }

    private static void tap(View view, View across) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame: the window lays out
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame: the window lays out
        View window = view.getRootView();
        int[] at = new int[2];
        across.getLocationInWindow(at);
        float x = at[0] + across.getWidth() / 2f;
        view.getLocationInWindow(at);
        float y = at[1] + view.getHeight() / 2f;
        assertTrue(view + " is not drawn within its window: " + x + "," + y + " of " + window.getWidth() + "x"
                + window.getHeight(), view.isShown() && view.getWidth() > 0 && view.getHeight() > 0
                && x >= 0 && y >= 0 && x < window.getWidth() && y < window.getHeight());
        long down = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
            window.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame: the window lays out
    }

    /** The drawn view of a screen's toolbar item, for a tap. */
    public static View menuItem(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        View item = activity.getWindow().getDecorView().findViewById(id);
        assertNotNull("no toolbar item drawn for " + activity.getResources().getResourceEntryName(id), item);
        return item;
    }

    /** The first shown text view under a view that reads the text; the test fails when none does. */
    public static TextView withText(View view, String text) {
        TextView found = find(view, text);
        assertNotNull(text + " not shown in " + texts(view), found);
        return found;
    }

    private static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The texts of the visible text views under a view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    /** The text of every visible TextView of a screen, one per line. */
    public static String text(Activity activity) {
        return String.join("\n", texts(activity.getWindow().getDecorView()));
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Starts Debian's mosquitto on a free loopback port (the app's IM broker); returns the port. */
    public static int startBroker() throws Exception {
        int port;
        try (java.net.ServerSocket probe = new java.net.ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        Process broker = new ProcessBuilder("mosquitto", "-p", String.valueOf(port)).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        Runtime.getRuntime().addShutdownHook(new Thread(broker::destroy));
        for (int i = 0; i < 100; i++) {
            try (java.net.Socket ignored = new java.net.Socket("127.0.0.1", port)) {
                return port;
            } catch (java.io.IOException notYet) {
                Thread.sleep(50);
            }
        }
        throw new AssertionError("mosquitto did not start on " + port);
    }

    /**
     * Ends the session once the app's background work (bolts tasks, HTTP calls) has ended, so that none of it posts to
     * the main looper while Robolectric resets it after the test.
     */
    public void stop() {
        try {
            awaitIdle(() -> false);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        server.stop();
    }
}
