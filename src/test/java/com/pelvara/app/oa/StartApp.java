package com.pelvara.app.oa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvara.app.oa.app.MQTTAction;
import com.pelvara.app.oa.work.activity.LandingActivity;
import com.pelvara.app.oa.work.activity.OAActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.AppSetting;
import com.pelvara.lib.account.net.NetConstants;
import com.pelvara.stubs.RestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/**
 * The README's start command: the real Application, the IM broker (mosquitto), the stand-in server with the documents
 * folder named by -Dstart.docs (the account's data-centre lookup, its login answer and the main screen's config with
 * the broker's address), the app pointed at it through its own settings (as DebugChangeEnvActivity does), then the
 * way a new user goes: LandingActivity, the welcome screen (its privacy dialog agreed to, its login button tapped),
 * the login screen (the account -Dstart.user with -Dstart.password), gct://main to the main screen; then a second
 * start, now signed in, from LandingActivity straight to the main screen. Prints what each screen shows, and what
 * the server received. Not part of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // The phone is a Huawei one (an EMUI system), whose push the main screen registers for.
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_5.0");
        File docs = new File(System.getProperty("start.docs", "stubs/docs"));
        String user = System.getProperty("start.user", defaultUser(docs));
        String password = System.getProperty("start.password", "test-1");
        int broker = SignedInSession.startBroker();
        RestServer server = new RestServer(docs, 0,
                Collections.singletonMap("broker", "tcp://127.0.0.1:" + broker)).start();
        // the provider Chuck's AAR manifest declares; Robolectric creates none by itself
        Robolectric.setupContentProvider(SignedInSession.SerialChuckProvider.class, "com.pelvara.app.oa.chuck.provider");
        try {
            AppSetting setting = new AppSetting();
            setting.sslHttpApi = server.url();
            NetConstants.applySetting(setting);
            NetConstants.saveEnv(3);
            System.out.println("server: " + server.url() + "   IM broker: tcp://127.0.0.1:" + broker + "   account: " + user);

            Activity welcome = show(next(show(launch(new Intent(RuntimeEnvironment.getApplication(), LandingActivity.class)))));
            // a new user agrees to the privacy dialog, then taps 登录
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog privacy = (AlertDialog) ShadowDialog.getLatestDialog();
            print(privacy.getWindow().getDecorView(), " ");
            privacy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            welcome.findViewById(com.pelvara.app.oa.R.id.loginBtn).performClick();

            Activity login = show(next(welcome));
            ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
            ((EditText) login.findViewById(R.id.username)).setText(user);
            ((EditText) login.findViewById(R.id.password)).setText(password);
            login.findViewById(R.id.login_button).performClick();

            Activity main = next(login);   // gct://main through the app's deep-link screen
            if (!(main instanceof OAActivity)) main = next(main);
            mainScreen(main, server);
            System.out.println("server received the login of " + server.get("auth/login").getAsJsonObject().get("username"));

            System.out.println("-- second start, signed in");
            mainScreen(next(show(launch(new Intent(RuntimeEnvironment.getApplication(), LandingActivity.class)))), server);
        } finally {
            server.stop();
        }
    }

    /** The account of the documents' data-centre lookup (security/idc/ACCOUNT.json). */
    private static String defaultUser(File docs) {
        String[] accounts = new File(docs, "security/idc").list();
        if (accounts == null || accounts.length == 0) return "";
        Arrays.sort(accounts);
        return accounts[0].substring(0, accounts[0].length() - ".json".length());
    }

    /** The main screen once its start has settled (IM connected, push token sent), as it shows then. */
    private static void mainScreen(Activity main, RestServer server) throws Exception {
        SignedInSession.await(() -> MQTTAction.getMQTTActionInstance().isMqttConnect() && server.get("config/third") != null);
        show(main);
        System.out.println("IM connected: " + MQTTAction.getMQTTActionInstance().isMqttConnect() + " to "
                + MQTTAction.getMQTTActionInstance().getServerUri());
        System.out.println("push token at config/third: " + server.get("config/third"));
    }

    /** The screen the given one starts next (a gct:// link resolved as the system resolves it), started. */
    private static Activity next(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        SignedInSession.await(() -> (next[0] = started(activity)) != null);
        if (next[0] == null) throw new AssertionError(activity.getClass().getSimpleName() + " started nothing");
        if (next[0].getComponent() == null) {
            next[0].setComponent(next[0].resolveActivity(activity.getPackageManager()));
        }
        return launch(next[0]);
    }

    private static Intent started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next != null ? next : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    private static Activity show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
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
