package com.pelvara.app.oa.core.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.lanritor.module.Router;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.core.MapActivity;
import com.pelvara.app.oa.outdoor.moudle.attendance.ODSelectLocationActivity;
import com.pelvara.app.oa.webactivity.WebActivity;
import com.pelvara.app.oa.work.activity.OAActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Core routes: gct://command/tel and /sms through RouteActivity, DeepLinkActivity's own dispatch, and MapActivity's redirect. */
@RunWith(RobolectricTestRunner.class)
public class CoreRoutesJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** Hands a link to Router and runs the deep-link screen it starts; returns that screen. */
    private static Activity dispatch(String url) throws Exception {
        Router.openUrl(RuntimeEnvironment.getApplication(), url);
        return SignedInSession.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void telAndSmsCommandsOpenDialerAndMessages() throws Exception {
        Activity tel = SignedInSession.open("gct://command/tel?phone=13800000001");
        assertTrue(tel.isFinishing());
        Intent dial = shadowOf(tel).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000001", dial.getDataString());

        Activity sms = SignedInSession.open("gct://command/sms?phone=13800000002&content=On%20my%20way");
        Intent send = shadowOf(sms).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, send.getAction());
        assertEquals("smsto:13800000002", send.getDataString());
        assertEquals("On my way", send.getStringExtra("sms_body"));
        // No content: the editor opens empty.
        Activity bare = SignedInSession.open("gct://command/sms?phone=13800000003");
        assertFalse(shadowOf(bare).getNextStartedActivity().hasExtra("sms_body"));
    }

    @Test
    public void deepLinkScreenDispatchesItsOwnRoutes() throws Exception {
        Activity chat = dispatch("gct://chat/list");
        Intent main = shadowOf(chat).getNextStartedActivity();
        assertEquals(OAActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(chat.isFinishing());

        // Video meetings not enabled for the company: the trial page, with the user's token.
        Activity vchat = dispatch("gct://vchat/home");
        Intent web = shadowOf(vchat).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());

        // A route nobody serves starts nothing and reports the failure.
        List<Intent> results = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter("com.airbnb.deeplinkdispatch.DEEPLINK_ACTION"));
        Activity unknown = dispatch("gct://no/such/route");
        assertNull(shadowOf(unknown).getNextStartedActivity());
        SignedInSession.await(() -> !results.isEmpty());
        assertFalse(results.get(0).getBooleanExtra("com.airbnb.deeplinkdispatch.EXTRA_SUCCESSFUL", true));
    }

    @Test
    public void mapScreenRedirectsToTheLocationPicker() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("address", "No. 1 Main St");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MapActivity.runSelectLocationActivity(caller, bundle);
        Activity map = SignedInSession.launch(shadowOf(caller).getNextStartedActivity());
        assertTrue(SignedInSession.await(map::isFinishing));
        Intent next = shadowOf(map).getNextStartedActivity();
        assertEquals(ODSelectLocationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("No. 1 Main St", next.getStringExtra("address"));

        // No page type: nothing to open, the screen just closes.
        Activity none = SignedInSession.launch(new Intent(RuntimeEnvironment.getApplication(), MapActivity.class));
        assertTrue(SignedInSession.await(none::isFinishing));
        assertNull(shadowOf(none).getNextStartedActivity());
    }
}
