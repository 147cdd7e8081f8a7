/*
 * Checks the meeting manager screen against the participants already held by the ChannelManager
 * singleton. The test seeds two guests and one listener with preJoinVideo and then opens the
 * screen from a plain host activity. The order matters because the screen builds its list from
 * that singleton state. The test then checks the grouped list and the tip shown when nobody is
 * ticked. Last, it checks the kick-out request sent after select-all.
 */
package com.pelvara.app.oa.agora.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.agora.ChannelManager;
import com.pelvara.app.oa.agora.model.VideoDataInfo;
import com.pelvara.lib.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The meeting's manager screen: who takes part, and removing the ticked ones. */
@RunWith(RobolectricTestRunner.class)
public class AgoraManagerJobTest {
    /**
     * Made fresh in setUp and stopped in tearDown, so every test starts with its own session; its
     * server holds what the app sent to each path.
     */
    private SignedInSession session;
    /** the screen the app starts it from */
    private android.app.Activity host;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        // A real, set-up activity is needed because runActivity starts the manager screen from it,
        // and shadowOf(host) is where that intent is picked up.
        host = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // Account is a singleton, so the flag is set before any meeting screen starts and stays
        // set for the test.
        Account.getInstance().getAppSetting().agoraEnabled = true;
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void listsGuestsAndAudienceAndRemovesTheTickedOnes() throws Exception {
        // the push telling that two guests and one listener are joining the meeting
        VideoDataInfo joining = new VideoDataInfo();
        joining.guestIds = Arrays.asList(8L, 9L);
        joining.audienceIds = Arrays.asList(10L);
        // Must run before the screen opens; these three ids plus two section titles give the five
        // rows asserted below.
        ChannelManager.getInstance().preJoinVideo(joining);

        // the channel screen's "manage" entry
        AgoraManagerActivity.runActivity(host);
        AgoraManagerActivity activity = (AgoraManagerActivity) SignedInSession.launch(
                shadowOf(host).getNextStartedActivity());
        RecyclerView list = activity.findViewById(R.id.recycler);
        // A RecyclerView binds no rows until measured and laid out, and texts() reads the bound
        // rows, so this layout comes first.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(5, list.getAdapter().getItemCount()); // guests' title, 8, 9, audience's title, 10
        List<String> rows = SignedInSession.texts(list);
        // The row texts go in the failure message, so a miss shows what was actually listed.
        assertTrue(rows.toString(), rows.contains("参会嘉宾") && rows.contains("参会观众"));

        // edit mode with nobody ticked: a tip, nothing sent
        shadowOf(activity).clickMenuItem(R.id.delete_all);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_ok).getVisibility());
        activity.findViewById(R.id.tv_ok).performClick();
        assertEquals("勾选人员不能为空", ShadowToast.getTextOfLatestToast());
        // A null here means the app never posted to the kick-out path.
        assertNull(session.server.get("/agora/kick_out"));

        shadowOf(activity).clickMenuItem(R.id.select_all);
        // Draining the main looper lets the select_all click finish before tv_ok is read and
        // clicked; its label then carries the count 3, for ids 8, 9 and 10.
        shadowOf(android.os.Looper.getMainLooper()).idle(); // ButterKnife takes one click per frame
        assertEquals(activity.getString(R.string.agora_contact_ok, 3),
                ((TextView) activity.findViewById(R.id.tv_ok)).getText().toString());
        activity.findViewById(R.id.tv_ok).performClick();
        assertTrue(SignedInSession.await(() -> session.server.get("/agora/kick_out") != null));
        JsonObject sent = session.server.get("/agora/kick_out").getAsJsonObject();
        // The ids are expected guests first, then audience.
        assertEquals("[8,9,10]", sent.get("targetIds").toString());
        assertEquals("7", sent.get("action").getAsString());
    }
}
