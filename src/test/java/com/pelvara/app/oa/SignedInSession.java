package com.pelvara.app.oa;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonParser;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.AppSetting;
import com.pelvara.lib.account.model.Profile;
import com.pelvara.lib.account.net.NetConstants;
import com.pelvara.stubs.RestServer;

import java.time.Duration;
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
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            error.printStackTrace();
            crashes.add(error);
        });
        // Chuck's provider (the app's HTTP log, on by default) as its manifest entry would register it.
        org.robolectric.Robolectric.setupContentProvider(com.readystatesoftware.chuck.internal.data.ChuckContentProvider.class,
                "com.pelvara.app.oa.chuck.provider");
        server = new RestServer(null, 0).start();
        AppSetting setting = new AppSetting();
        setting.sslHttpApi = server.url();
        setting.kaoqinHost = server.url() + "kaoqin/";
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
    }

    public void put(String path, String json) {
        server.put(path, JsonParser.parseString(json));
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
    public static <T extends android.app.Activity> T launch(Class<T> type, android.content.Intent intent) {
        return org.robolectric.Robolectric.buildActivity(type, intent).setup().get();
    }

    public void stop() {
        server.stop();
    }
}
