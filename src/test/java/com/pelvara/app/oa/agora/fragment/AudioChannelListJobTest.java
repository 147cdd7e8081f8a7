package com.pelvara.app.oa.agora.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.agora.activity.AgoraMainActivity;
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
 * agora/record; where the server has none to give, it says so.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioChannelListJobTest {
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
     * Scans the fragments the activity's manager holds and returns the first ChannelAudioFragment.
     * If there is none, it throws an AssertionError, so a missing tab fails with a message instead
     * of a null pointer later.
     */
    private static ChannelAudioFragment openAudioTab() throws Exception {
        Activity screen = SignedInSession.open("gct://agora");
        assertEquals(AgoraMainActivity.class, screen.getClass());
        for (Fragment fragment : ((AgoraMainActivity) screen).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ChannelAudioFragment) return (ChannelAudioFragment) fragment;
        }
        throw new AssertionError("no audio tab");
    }

    @Test
    public void listsTheCalls() throws Exception {
        // The meetings flag is off in the login's settings, so this check pins that the route
        // opens the screen without depending on that flag.
        assertFalse(Account.getInstance().getAppSetting().agoraEnabled); // the login's settings: no meetings flag
        // each call with its detail (the participants' states; the creator's start and end give the talk time)
        session.put("/agora/record", "[{\"channelId\":\"ch-1\",\"type\":0,\"createdById\":7,\"createdAt\":1700000000000,"
                + "\"incoming\":0,\"principals\":[7,8],\"talkSeconds\":\"65\",\"detail\":{\"principals\":["
                + "{\"principalId\":7,\"status\":2,\"start\":1000,\"over\":66000},{\"principalId\":8,\"status\":2}]}},"
                + "{\"channelId\":\"ch-2\",\"type\":0,\"createdById\":8,\"createdAt\":1700000900000,\"incoming\":1,"
                + "\"principals\":[7,8,9],\"talkSeconds\":\"30\",\"detail\":{\"principals\":["
                + "{\"principalId\":8,\"status\":2,\"start\":0,\"over\":30000},{\"principalId\":7,\"status\":1}]}}]");
        // The tab opens only after agora/record has its body, so the first load already finds both
        // calls.
        ChannelAudioFragment fragment = openAudioTab();
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        // A RecyclerView binds rows only after a measure and layout pass, and the records arrive
        // asynchronously, so each poll lays the list out again before reading its texts. For the
        // first call, the creator's start of 1000 and over of 66000 give 65000 ms, which is 65 s
        // and shows as 00:01:05; the second call gives 30 s, or 00:00:30.
        assertTrue(SignedInSession.await(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            List<String> rows = SignedInSession.texts(list);
            return rows.contains("00:01:05") && rows.contains("00:00:30");
        }));
        List<String> rows = SignedInSession.texts(list);
        // The first call has incoming 0 and the second has 1, so the two rows should carry the two
        // different direction labels. The row list is the failure message.
        assertTrue(rows.toString(), rows.contains("呼入") && rows.contains("呼出"));
        assertEquals(View.GONE, fragment.empty_layout.getVisibility());
    }

    @Test
    public void noAnswerShowsNetworkError() throws Exception {
        // No body is put for agora/record here, so the load gets no answer and the fragment falls
        // back to its empty layout.
        final ChannelAudioFragment fragment = openAudioTab();
        assertTrue(SignedInSession.await(() -> "网络不给力，请检查网络设置".contentEquals(fragment.empty_tv.getText())));
        assertEquals(View.VISIBLE, fragment.empty_layout.getVisibility());
    }
}
