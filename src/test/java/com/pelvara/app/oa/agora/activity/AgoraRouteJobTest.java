package com.pelvara.app.oa.agora.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.agora.fragment.ChannelAudioFragment;
import com.pelvara.lib.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * gct://agora: the route's own entry (a class route, unlike gct://vchat/home, which DeepLinkActivity sends to the
 * trial page for a company without meetings) opens the meetings screen on its audio tab, listing the calls of
 * agora/record.
 */
@RunWith(RobolectricTestRunner.class)
public class AgoraRouteJobTest {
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
    public void agoraRouteListsTheCalls() throws Exception {
        assertFalse(Account.getInstance().getAppSetting().agoraEnabled); // the login's settings: no meetings flag
        // each call with its detail (the participants' states; the creator's start and end give the talk time)
        session.put("/agora/record", "[{\"channelId\":\"ch-1\",\"type\":0,\"createdById\":7,\"createdAt\":1700000000000,"
                + "\"incoming\":0,\"principals\":[7,8],\"talkSeconds\":\"65\",\"detail\":{\"principals\":["
                + "{\"principalId\":7,\"status\":2,\"start\":1000,\"over\":66000},{\"principalId\":8,\"status\":2}]}},"
                + "{\"channelId\":\"ch-2\",\"type\":0,\"createdById\":8,\"createdAt\":1700000900000,\"incoming\":1,"
                + "\"principals\":[7,8,9],\"talkSeconds\":\"30\",\"detail\":{\"principals\":["
                + "{\"principalId\":8,\"status\":2,\"start\":0,\"over\":30000},{\"principalId\":7,\"status\":1}]}}]");
        Activity screen = SignedInSession.open("gct://agora");
        assertEquals(AgoraMainActivity.class, screen.getClass());
        ChannelAudioFragment audio = null;
        for (Fragment fragment : ((AgoraMainActivity) screen).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ChannelAudioFragment) audio = (ChannelAudioFragment) fragment;
        }
        View tab = audio.getView();
        RecyclerView list = tab.findViewById(R.id.recycler_view);
        assertTrue(SignedInSession.await(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            List<String> rows = SignedInSession.texts(list);
            return rows.contains("00:01:05") && rows.contains("00:00:30");
        }));
        List<String> rows = SignedInSession.texts(list);
        assertTrue(rows.toString(), rows.contains("呼入") && rows.contains("呼出"));
        assertEquals(View.GONE, tab.findViewById(R.id.layout_empty).getVisibility());
    }
}
