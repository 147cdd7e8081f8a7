package com.pelvara.app.oa.work.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;

import com.pelvara.app.oa.R;

import com.pelvara.app.oa.core.WbgApplication;
import com.pelvara.lib.account.activity.OALoginActivity;
import com.pelvara.lib.account.model.LoginEvent;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The start: the real Application, then LandingActivity routes a new user to the welcome screen (OASplashActivity):
 * its privacy dialog (declined: the screen closes; agreed: remembered), its pages and its login button.
 */
@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {
    @Test
    public void newUserIsRoutedToWelcomeScreen() throws Exception {
        assertEquals(WbgApplication.class, RuntimeEnvironment.getApplication().getClass());
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(landing).getNextStartedActivity();
            if (next == null) Thread.sleep(20);
        }
        assertNotNull("LandingActivity routed nowhere", next);
        assertEquals(OASplashActivity.class.getName(), next.getComponent().getClassName());

        // The welcome screen: five pages, and on first install the privacy dialog; declining closes the screen.
        OASplashActivity declined = Robolectric.buildActivity(OASplashActivity.class, next).setup().get();
        privacyDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(declined.isFinishing());
        OASplashActivity splash = Robolectric.buildActivity(OASplashActivity.class, next).setup().get();
        AlertDialog privacy = privacyDialog();
        privacy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(privacy.isShowing() || splash.isFinishing());
        assertTrue(splash.getSharedPreferences("loginCheck", 0).getBoolean("privacy_aggre_splash", false));
        ViewPager pages = splash.findViewById(R.id.viewpager);
        assertEquals(5, pages.getAdapter().getCount());
        pages.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, pages.getCurrentItem());

        splash.findViewById(R.id.loginBtn).performClick();
        Intent login = shadowOf(splash).getNextStartedActivity();
        assertEquals(OALoginActivity.class.getName(), login.getComponent().getClassName());
        // With consent the app watches going to the foreground, where it clears the push (MiPush) and app
        // notifications: one posted meanwhile is gone once the login screen comes up.
        android.app.NotificationManager notifications = (android.app.NotificationManager)
                splash.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        notifications.notify(1, new android.support.v4.app.NotificationCompat.Builder(splash, "push")
                .setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle("Li Lei").build());
        assertEquals(1, shadowOf(notifications).size());
        Robolectric.buildActivity(OALoginActivity.class, login).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications).size());
        // a login elsewhere (LoginEvent 1) closes the welcome screen
        EventBus.getDefault().post(new LoginEvent(1));
        assertTrue(splash.isFinishing());
    }

    private static AlertDialog privacyDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no privacy dialog", dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }
}
