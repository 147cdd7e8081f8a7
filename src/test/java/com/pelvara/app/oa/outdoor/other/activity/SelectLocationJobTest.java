package com.pelvara.app.oa.outdoor.other.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.core.MapActivity;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.outdoor.moudle.attendance.ODSelectLocationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 选择位置 as the check-in screen opens it (MapActivity page_type 1, location_from 100): the screen locates the user
 * with the location stand-in ("stub.location" settings), lists the located place (the POI search stand-in finds no
 * places nearby) and returns it on 确定.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectLocationJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        System.clearProperty("stub.location");
        System.clearProperty("stub.location.address");
        session.stop();
    }

    private static Intent route() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class)
                .putExtra("page_type", 1).putExtra("location_from", 100);
        Activity map = SignedInSession.launch(intent);
        Intent[] next = new Intent[1];
        assertTrue(SignedInSession.await(() -> (next[0] = shadowOf(map).getNextStartedActivity()) != null
                || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(ODSelectLocationActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    @Test
    public void eachLocatedPlaceIsListedAndReturned() throws Exception {
        String[][] places = {{"31.23040,121.47370", "上海市黄浦区人民大道200号"}, {"22.54310,114.05790", "深圳市福田区福中三路1号"}};
        for (int i = 0; i < places.length; i++) {
            System.setProperty("stub.location", places[i][0]);
            System.setProperty("stub.location.address", places[i][1]);
            ODSelectLocationActivity screen = SignedInSession.launch(ODSelectLocationActivity.class, route());
            String address = places[i][1];
            assertTrue(SignedInSession.await(() -> SignedInSession.text(screen).contains(address)));
            shadowOf(screen).clickMenuItem(1);
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            PoiData result = (PoiData) shadowOf(screen).getResultIntent().getSerializableExtra(ODSelectLocationActivity.EXTRA_RESULT);
            assertNotNull(result);
            assertEquals(address, result.addressTitle);
            assertEquals(Double.parseDouble(places[i][0].split(",")[0]), result.latitude, 0.02);
        }
    }
}
