package com.pelvara.app.oa.work.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pelvara.app.oa.core.WbgApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The start: the real Application, then LandingActivity routes a new user to the welcome screen. */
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
    }
}
