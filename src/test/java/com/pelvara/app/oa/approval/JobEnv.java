package com.pelvara.app.oa.approval;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.AppSetting;
import com.pelvara.lib.account.model.Profile;
import com.pelvara.lib.account.net.NetConstants;
import com.pelvara.stubs.RestServer;
import com.readystatesoftware.chuck.internal.data.ChuckContentProvider;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared by the approval, expense, schedule and report job tests: a signed-in user on the stand-in server. */
public final class JobEnv {
    private JobEnv() {
    }

    /** Starts the stand-in server and signs a user in the way OALoginActivity stores it (Account.update). */
    public static RestServer signIn() throws Exception {
        // Chuck's provider (the app's HTTP log, on in debug builds) as the manifest entry registers it
        Robolectric.setupContentProvider(ChuckContentProvider.class, "com.pelvara.app.oa.chuck.provider");
        RestServer server = new RestServer(null, 0).start();
        AppSetting setting = new AppSetting();
        setting.sslHttpApi = server.url();
        NetConstants.applySetting(setting);
        NetConstants.saveEnv(3);
        Profile profile = new Profile();
        profile.profile = new Profile.ProfileBean();
        profile.profile.id = "u1";
        profile.profile.fullname = "张三";
        profile.profile.access_token = "token-u1";
        profile.settings = setting;
        Account.getInstance().update(profile);
        return server;
    }

    public static void put(RestServer server, String path, String json) {
        server.put(path, JsonParser.parseString(json));
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs the main looper until the condition holds (network answers come on other threads). */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** The text of every visible TextView under the activity's window, one per line. */
    public static String text(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
