package com.pelvara.app.oa.outdoor.other.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * gct://map/showLocation: the map centres on each link's point and names its place; a link without coordinates
 * shows the screen's fixed fallback point. 导航 with no map app opens the place's web navigation page.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowLocationJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /**
     * The place-name toast comes from the link's place parameter, and the map status is read only
     * after that toast appears.
     */
    private static MapStatus shown(String link, String place) throws Exception {
        Activity screen = SignedInSession.open(link);
        assertTrue(screen instanceof ShowLocationActivity);
        assertTrue(SignedInSession.await(() -> place.equals(ShadowToast.getTextOfLatestToast())));
        Fragment map = ((ShowLocationActivity) screen).getSupportFragmentManager().findFragmentById(R.id.current_mapview);
        // The map object is held in a private field named baiduMap and is read by reflection;
        // renaming that field breaks this helper.
        java.lang.reflect.Field field = map.getClass().getDeclaredField("baiduMap");
        field.setAccessible(true);
        return ((BaiduMap) field.get(map)).getMapStatus();
    }

    @Test
    public void eachLinkIsShownAtItsPoint() throws Exception {
        MapStatus first = shown("gct://map/showLocation?latitude=39.99&longitude=116.48&place=Wangjing", "Wangjing");
        // The coordinates must come through unchanged to within 1e-6, and the zoom must be exactly
        // 16.
        assertEquals(39.99, first.target.latitude, 1e-6);
        assertEquals(116.48, first.target.longitude, 1e-6);
        assertEquals(16f, first.zoom, 0f);
        // A second link opened in the same test must centre on its own point rather than keep the
        // first one.
        MapStatus second = shown("gct://map/showLocation?latitude=31.23&longitude=121.47&place=Bund", "Bund");
        assertEquals(31.23, second.target.latitude, 1e-6);
        assertEquals(121.47, second.target.longitude, 1e-6);
    }

    @Test
    public void navigationWithoutAMapAppOpensTheWebPage() throws Exception {
        Activity screen = SignedInSession.open("gct://map/showLocation?latitude=39.99&longitude=116.48&place=Wangjing");
        // With no map app installed, the next start after tapping mapJump is a VIEW intent for a
        // web page.
        SignedInSession.tap(SignedInSession.menuItem(screen, R.id.mapJump)); // 导航
        android.content.Intent web = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, web.getAction());
        android.net.Uri page = web.getData();
        assertEquals("m.amap.com", page.getHost());
        assertEquals("Wangjing", page.getQueryParameter("destName"));
        // The dest parameter holds "lat,lng"; the 0.01 tolerance allows for rounding or conversion
        // of the point.
        String[] dest = page.getQueryParameter("dest").split(",");
        assertEquals(39.99, Double.parseDouble(dest[0]), 0.01);
        assertEquals(116.48, Double.parseDouble(dest[1]), 0.01);
    }

    @Test
    public void linkWithoutCoordinatesShowsTheFallbackPoint() throws Exception {
        // With only place given, the centre falls back to the fixed point checked below.
        MapStatus status = shown("gct://map/showLocation?place=Somewhere", "Somewhere");
        assertEquals(39.904965, status.target.latitude, 1e-6);
        assertEquals(116.327764, status.target.longitude, 1e-6);
    }
}
