package com.pelvara.app.oa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.stubs.RestServer;
import com.readystatesoftware.chuck.internal.data.ChuckContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

/**
 * The README's start command: the real Application, the stand-in server with the documents folder named by
 * -Dstart.docs, the app pointed at it through its own settings (as DebugChangeEnvActivity does), then
 * LandingActivity and the screens it routes to; prints what each screen shows. Not part of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        RestServer server = new RestServer(new File(System.getProperty("start.docs", "stubs/docs")), 0).start();
        // the provider Chuck's AAR manifest declares; Robolectric creates none by itself
        Robolectric.setupContentProvider(ChuckContentProvider.class, "com.pelvara.app.oa.chuck.provider");
        try {
            Class<?> settingClass = Class.forName("com.pelvara.lib.account.model.AppSetting");
            Object setting = settingClass.getConstructor().newInstance();
            settingClass.getField("sslHttpApi").set(setting, server.url());
            Class<?> netConstants = Class.forName("com.pelvara.lib.account.net.NetConstants");
            netConstants.getMethod("applySetting", settingClass).invoke(null, setting);
            netConstants.getMethod("saveEnv", int.class).invoke(null, 3);
            System.out.println("server: " + server.url());

            Activity activity = launch(new Intent().setClassName("com.pelvara.app.oa",
                    "com.pelvara.app.oa.work.activity.LandingActivity"));
            for (int screens = 0; screens < 4; screens++) {
                Intent next = null;
                for (int i = 0; i < 100 && next == null; i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    next = shadowOf(activity).getNextStartedActivity();
                    if (next == null) Thread.sleep(50);
                }
                if (next == null || next.getComponent() == null) break;
                activity = launch(next);
            }
        } finally {
            server.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + type.getSimpleName());
        print(activity.getWindow().getDecorView(), "");
        return activity;
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + " ");
        }
    }
}
