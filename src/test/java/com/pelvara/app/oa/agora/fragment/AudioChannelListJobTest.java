package com.pelvara.app.oa.agora.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.agora.activity.AgoraMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** gct://agora: the audio tab lists the calls the server keeps; where the server has none to give, it says so. */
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

    private static ChannelAudioFragment openAudioTab() {
        AgoraMainActivity activity = SignedInSession.launch(AgoraMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AgoraMainActivity.class).putExtra("type", 0));
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ChannelAudioFragment) return (ChannelAudioFragment) fragment;
        }
        throw new AssertionError("no audio tab");
    }

    @Test
    public void listsTheCalls() throws Exception {
        session.put("/agora/record", "[{\"channelId\":\"ch-1\",\"type\":0,\"createdById\":7,\"createdAt\":1700000000000,"
                + "\"principals\":[7,8],\"talkSeconds\":\"65\"},{\"channelId\":\"ch-2\",\"type\":0,\"createdById\":8,"
                + "\"createdAt\":1700000900000,\"principals\":[7,8,9],\"talkSeconds\":\"30\"}]");
        final ChannelAudioFragment fragment = openAudioTab();
        assertTrue(SignedInSession.await(() -> channels(fragment) == 2));
        assertEquals(View.GONE, fragment.empty_layout.getVisibility());
    }

    @Test
    public void noAnswerShowsNetworkError() throws Exception {
        final ChannelAudioFragment fragment = openAudioTab();
        assertTrue(SignedInSession.await(() -> "网络不给力，请检查网络设置".contentEquals(fragment.empty_tv.getText())));
        assertEquals(View.VISIBLE, fragment.empty_layout.getVisibility());
    }

    private static int channels(ChannelAudioFragment fragment) {
        try {
            java.lang.reflect.Field field = ChannelAudioFragment.class.getDeclaredField("channelList");
            field.setAccessible(true);
            return ((java.util.List<?>) field.get(fragment)).size();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
