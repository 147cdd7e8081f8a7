package com.pelvara.lib.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.cache.common.WriterCallbacks;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.work.activity.LandingActivity;
import com.pelvara.app.oa.work.activity.OAActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.utils.SecurePref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start of a signed-in user with cached splash data: LandingActivity routes to SplashActivity only when every
 * page's image is in Fresco's disk cache; SplashActivity turns its pages by the data's duration, then opens gct://main.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void cachedSplashPagesAreShownInTurnThenTheMainScreen() throws Exception {
        String first = session.server.url() + "splash/1.png";
        String second = session.server.url() + "splash/2.png";
        SecurePref.getInstance().setSplashData("{\"startAt\":0,\"endAt\":" + (System.currentTimeMillis() + 3600_000L)
                + ",\"duration\":2000,\"items\":[{\"url\":\"" + first + "\",\"action\":\"https://acme.example/news\"},{\"url\":\""
                + second + "\"}]}");
        cache(first);

        // Only the first image is cached: no splash, the main screen.
        assertEquals(OAActivity.class.getName(), landingRoute().getComponent().getClassName());

        cache(second);
        Intent route = landingRoute();
        assertEquals(SplashActivity.class.getName(), route.getComponent().getClassName());

        SplashActivity splash = SignedInSession.launch(SplashActivity.class, route);
        ViewPager pager = splash.findViewById(R.id.viewpager);
        assertTrue(SignedInSession.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2));
        assertEquals(0, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(1, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(splash.isFinishing());
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertNotNull(main);
        assertEquals("gct://main", main.getDataString());

        // a tap on a page with an action opens its address in the app's web screen instead
        SplashActivity again = SignedInSession.launch(SplashActivity.class, landingRoute());
        ViewPager pages = again.findViewById(R.id.viewpager);
        assertTrue(SignedInSession.await(() -> pages.getChildCount() == 2));
        pages.getChildAt(0).findViewById(R.id.img_view).performClick();
        assertEquals("gct://webactivity?from=splash&url=https://acme.example/news", shadowOf(again).getNextStartedActivity().getDataString());
        assertTrue(again.isFinishing());
    }

    /** Puts an image into Fresco's main disk cache under its address, as a prefetch to the disk cache keeps it. */
    private static void cache(String url) throws Exception {
        byte[] png = java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
        Fresco.getImagePipelineFactory().getMainFileCache().insert(new SimpleCacheKey(url), WriterCallbacks.from(png));
    }

    private static Intent landingRoute() throws Exception {
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        Intent[] next = new Intent[1];
        assertTrue(SignedInSession.await(() -> (next[0] = shadowOf(landing).getNextStartedActivity()) != null));
        return next[0];
    }
}
