/*
 * Checks the meeting record screens. The video tab lists the broadcasts the stub server returns,
 * and tapping the first row opens ChannelDetailActivity, which loads that broadcast and shows its
 * people. Two audio records are opened directly through an AudioChannelList intent extra. In the
 * first, an ongoing meeting offers a re-enter action that posts an accept for the channel. In the
 * second, the signed-in user is missing from the principals, so the screen keeps its empty view.
 */
package com.pelvara.app.oa.agora.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.agora.fragment.ChannelVideoFragment;
import com.pelvara.app.oa.agora.model.AudioChannelList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * gct://agora, video tab: the broadcasts the server keeps, and a tap opens the meeting's record with its people;
 * a record the user took no part in stays on the empty view.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelDetailJobTest {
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
     * Builds one participant's JSON for the given id, channel and status. The creator is fixed at
     * 8, and start and over are 65000 ms apart, which is 65 s of talk.
     */
    private static String principal(long id, String channel, int status) {
        return "{\"principalId\":" + id + ",\"channelId\":\"" + channel + "\",\"status\":" + status + ",\"createdById\":8,"
                + "\"createdAt\":1700000000000,\"start\":1700000000000,\"over\":1700000065000}";
    }

    @Test
    public void videoTabListsBroadcastsAndOpensTheRecord() throws Exception {
        // Broadcast b1 is created by 8, with guest 7 and audience 9, all at status 4; it is served
        // both in the list and at its own detail path.
        String first = "{\"broadcastInfo\":{\"channelId\":\"b1\",\"type\":2,\"createdById\":8,\"createdAt\":1700000000000},"
                + "\"creator\":" + principal(8, "b1", 4) + ",\"guest\":[" + principal(7, "b1", 4) + "],\"audience\":["
                + principal(9, "b1", 4) + "]}";
        // The replace rewrites the creator id that principal() hard-codes as 8, so b2's creator
        // record names 7.
        String second = "{\"broadcastInfo\":{\"channelId\":\"b2\",\"type\":2,\"createdById\":7,\"createdAt\":1700000900000},"
                + "\"creator\":" + principal(7, "b2", 4).replace("\"createdById\":8", "\"createdById\":7") + ",\"guest\":[],\"audience\":[]}";
        session.put("/agora/broadcast/broadcast_list", "[" + first + "," + second + "]");
        // Only b1 has a detail answer, so tapping row 0 relies on b1 being listed first.
        session.put("/agora/broadcast/b1", first);

        // as the workbench opens meetings (AgoraMainActivity.runActivity(context, 1) for the video tab)
        AgoraMainActivity main = SignedInSession.launch(AgoraMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AgoraMainActivity.class).putExtra("type", 1));
        // The loop keeps the last ChannelVideoFragment found; if there is none, videos stays null
        // and the next line throws.
        ChannelVideoFragment videos = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ChannelVideoFragment) videos = (ChannelVideoFragment) fragment;
        }
        RecyclerView list = videos.getView().findViewById(R.id.recycler_view);
        // The list fills after the server answers, so the test polls instead of asserting at once.
        assertTrue(SignedInSession.await(() -> list.getAdapter().getItemCount() >= 2));
        assertEquals(View.GONE, videos.getView().findViewById(R.id.layout_empty).getVisibility());
        // Layout is needed so that findViewHolderForAdapterPosition returns a holder to click.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        // Robolectric records the started intent without starting the activity, so the test
        // launches the detail screen itself from that intent.
        Intent toDetail = shadowOf(main).getNextStartedActivity();
        assertEquals(ChannelDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        ChannelDetailActivity detail = SignedInSession.launch(ChannelDetailActivity.class, toDetail);
        // The done layout appears only once the detail answer has been applied.
        assertTrue(SignedInSession.await(() -> detail.findViewById(R.id.layout_conference_done).getVisibility() == View.VISIBLE));
        assertEquals("视频会议", ((TextView) detail.findViewById(R.id.tv_type)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.mEmpty_view).getVisibility());
        RecyclerView people = detail.findViewById(R.id.rv_user_list);
        // The record holds creator 8, guest 7 and audience 9, so the people list is expected to
        // have at least two rows.
        assertTrue(people.getAdapter().getItemCount() >= 2);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void reEnterRejoinsAnOngoingMeeting() throws Exception {
        // Channel c2 lists 8 at status 3 and 7 at status 4; with this answer the screen shows the
        // re-enter label.
        session.put("/agora/channel/c2", "{\"principals\":[" + principal(8, "c2", 3) + "," + principal(7, "c2", 4) + "]}");
        // Answering accept lets the rejoin request complete.
        session.put("/agora/accept", "\"ok\"");
        AudioChannelList call = new AudioChannelList();
        call.channelId = "c2";
        call.type = 0;
        call.createdById = 8;
        // as the audio tab's row opens it (ChannelDetailActivity.runActivity(context, audioChannelList))
        ChannelDetailActivity detail = SignedInSession.launch(ChannelDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChannelDetailActivity.class).putExtra("AudioChannelList", call));
        TextView reEnter = detail.findViewById(R.id.tv_re_enter_conference);
        // The label is set only after the channel loads, hence the wait for its text.
        assertTrue(SignedInSession.await(() -> "重新加入会议".contentEquals(reEnter.getText())));
        SignedInSession.tap(reEnter); // on screen, under the ongoing meeting's wave
        // Rejoining goes through a confirmation dialog, and its positive button sends the request.
        SignedInSession.tap(((com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE));
        assertTrue(SignedInSession.await(() -> session.server.get("/agora/accept").isJsonObject()));
        // The channel id travels in the request body as sessionId.
        assertEquals("c2", session.server.get("/agora/accept").getAsJsonObject().get("sessionId").getAsString());
    }

    @Test
    public void recordWithoutTheUserStaysOnTheEmptyView() throws Exception {
        // Only 8 and 9 are listed, neither of them the signed-in user, so nothing on the screen
        // should switch to the record.
        session.put("/agora/channel/c1", "{\"principals\":[" + principal(8, "c1", 4) + "," + principal(9, "c1", 4) + "]}");
        AudioChannelList call = new AudioChannelList();
        call.channelId = "c1";
        call.type = 0;
        call.createdById = 8;
        // as the audio tab's row opens it (ChannelDetailActivity.runActivity(context, audioChannelList))
        ChannelDetailActivity detail = SignedInSession.launch(ChannelDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChannelDetailActivity.class).putExtra("AudioChannelList", call));
        // The condition is never true, so the call just waits out its time for the answer to
        // arrive; its result is ignored.
        SignedInSession.await(() -> false); // the answer arrives; nothing is to change
        assertEquals(View.VISIBLE, detail.findViewById(R.id.mEmpty_view).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.layout_conference_done).getVisibility());
    }
}
