package com.lanritor.module;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.lib.account.model.AppSetting;
import com.pelvara.lib.account.net.NetConstants;
import com.pelvara.stubs.RestServer;
import com.readystatesoftware.chuck.internal.data.ChuckContentProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** For the job tests: the stand-in server, the app pointed at it through its own settings, and gct:// routes. */
public final class RouteRig {
    private RouteRig() {
    }

    /** Starts the stand-in server and points the app at it as DebugChangeEnvActivity does. */
    public static RestServer startServer() throws Exception {
        // Chuck's provider (the app's HTTP log, on by default) as the manifest entry would register it
        Robolectric.setupContentProvider(ChuckContentProvider.class, "com.pelvara.app.oa.chuck.provider");
        RestServer server = new RestServer(null, 0).start();
        AppSetting setting = new AppSetting();
        setting.sslHttpApi = server.url();
        NetConstants.applySetting(setting);
        NetConstants.saveEnv(3);
        return server;
    }

    /** Opens a gct:// link through Router and the app's deep-link screen; returns the screen it starts. */
    public static Activity open(String url) throws Exception {
        Router.openUrl(RuntimeEnvironment.getApplication(), url);
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("Router started nothing for " + url, link);
        Activity deepLink = launch(link);
        Intent next = shadowOf(deepLink).getNextStartedActivity();
        if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("deep link started nothing for " + url, next);
        return launch(next);
    }

    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Idles the main looper until the condition holds (network answers arrive on other threads). */
    public static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /** The texts of the visible text views under a view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
