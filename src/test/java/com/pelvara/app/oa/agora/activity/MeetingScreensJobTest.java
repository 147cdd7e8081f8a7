/*
 * Runs several meeting flows on top of the shared ChannelManager singleton and a stub server. In
 * one, the vchat/home route opens the main screen, whose audio tab lists the server's records. In
 * another, an audio call starts from an incoming push. That flow goes through the invite screen to
 * the call screen, with its log. It ends when PhoneStatusService sees the phone go off-hook. The
 * finish screen then shows the user's times. Other tests cover the guest swap screen, opened when
 * all guest seats are taken, and the floating-window permission alert that leads to a help page.
 */
package com.pelvara.app.oa.agora.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.agora.ChannelManager;
import com.pelvara.app.oa.agora.fragment.ChannelAudioFragment;
import com.pelvara.app.oa.agora.model.AudioDataInfo;
import com.pelvara.app.oa.agora.model.VideoDataInfo;
import com.pelvara.app.oa.agora.service.PhoneStatusService;
import com.pelvara.app.oa.webactivity.WebActivity;
import com.pelvara.lib.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * gct://vchat/home for a company with meetings; an audio call entered from its invite, its log shown, ended by a
 * phone call (PhoneStatusService) and summed up on the finish screen; the guest swap (confirm contacts) screen; the
 * floating-window permission alert.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingScreensJobTest {
    /**
     * Made fresh for each test and stopped afterwards; its server records each request body by
     * path.
     */
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        Account.getInstance().getAppSetting().agoraEnabled = true; // a company with meetings, as the login answer says
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void vchatHomeOpensTheMeetingsWithTheirCalls() throws Exception {
        // Two audio records, so the audio tab is expected to show exactly two rows and hide its
        // empty layout.
        session.put("/agora/record", "[{\"channelId\":\"ch-1\",\"type\":0,\"createdById\":7,\"createdAt\":1700000000000,"
                + "\"principals\":[7,8],\"talkSeconds\":\"65\"},{\"channelId\":\"ch-2\",\"type\":0,\"createdById\":8,"
                + "\"createdAt\":1700000900000,\"principals\":[7,8,9],\"talkSeconds\":\"30\"}]");
        Activity screen = SignedInSession.open("gct://vchat/home");
        assertEquals(AgoraMainActivity.class, screen.getClass());
        ChannelAudioFragment audio = null;
        for (Fragment fragment : ((AgoraMainActivity) screen).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ChannelAudioFragment) audio = (ChannelAudioFragment) fragment;
        }
        RecyclerView list = audio.getView().findViewById(R.id.recycler_view);
        // The adapter may still be null until the fragment sets it, so both conditions are
        // checked.
        assertTrue(SignedInSession.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2));
        assertEquals(View.GONE, audio.getView().findViewById(R.id.layout_empty).getVisibility());
    }

    @Test
    public void audioCallShowsItsLogAndAPhoneCallEndsItOnTheFinishScreen() throws Exception {
        // Timestamps are taken from the current time, so the channel and log look current to the
        // app.
        long now = System.currentTimeMillis();
        session.put("/agora/accept", "\"ok\"");
        session.put("/agora/hangout", "\"ok\"");
        // Participant 7's start and over differ by 3725000 ms, which is 3725 s. The finish screen
        // shows this later as 01 h 02 min 05 s.
        session.put("/agora/channel/c9", "{\"channel\":{\"channelId\":\"c9\",\"createdById\":8,\"createdAt\":" + now + "},"
                + "\"principals\":[{\"principalId\":8,\"status\":3},{\"principalId\":7,\"status\":1,\"start\":1700000000000,"
                + "\"over\":1700003725000},{\"principalId\":9,\"status\":1}]}");
        // Two log entries, so the log list is expected to hold exactly two rows, one of which
        // reads as the host starting the meeting.
        session.put("/agora/log/c9", "{\"channelId\":\"c9\",\"logs\":[{\"userId\":8,\"logType\":0,\"createAt\":" + now
                + "},{\"userId\":9,\"logType\":2,\"createAt\":" + (now + 1000) + "}]}");
        AudioDataInfo push = new AudioDataInfo();
        push.sessionId = "c9";
        push.invitedById = 8;
        // The user is among the targets, so the push rings the invite screen instead of being
        // ignored.
        push.targetIds = Arrays.asList(7L, 9L);
        ChannelManager manager = ChannelManager.getInstance();
        // This one call starts both the services and the invite activity that the test picks up
        // next.
        manager.onIncomingAudioCall(RuntimeEnvironment.getApplication(), push);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Started services come out in order, so the loop skips the others until
        // PhoneStatusService's intent appears.
        while (!PhoneStatusService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); // MQTT's comes first
        }
        // The service is built from the app's own intent so that it reacts to phone state during
        // the call; the test destroys it by hand once the call ends.
        PhoneStatusService service = Robolectric.buildService(PhoneStatusService.class, started).create().get();
        AgoraInviteActivity invite = (AgoraInviteActivity) SignedInSession.launch(
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The accept button; the invite screen should finish once the accept is handled.
        invite.findViewById(R.id.iv_agora_alert_call_on).performClick();
        assertTrue(SignedInSession.await(invite::isFinishing));

        // the audio channel: the caller as host, the guests in the grid, the call's log from the server
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AgoraAudioChannelActivity call = (AgoraAudioChannelActivity) SignedInSession.launch(
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(call.isFinishing());
        RecyclerView guests = call.findViewById(R.id.rv_audio_remote_users);
        assertTrue(guests.getAdapter().getItemCount() >= 2);
        RecyclerView log = call.findViewById(R.id.logList);
        // The log rows come from a separate request, so the test waits for both before laying the
        // list out and reading its texts.
        assertTrue(SignedInSession.await(() -> log.getAdapter().getItemCount() == 2));
        log.measure(0, 0);
        log.layout(0, 0, 1080, 1920);
        assertTrue(SignedInSession.texts(log).toString(), SignedInSession.texts(log).contains("主持人发起会议"));
        // A newly entered call is expected to show the speaker mode label.
        assertEquals(call.getString(R.string.agora_speaker_mode),
                ((TextView) call.findViewById(R.id.tv_audio_mode)).getText().toString());

        // ringing only logs; picking up a phone call (off-hook) ends the meeting
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        // Idling processes the ringing state first, so the check that the call is still open is
        // meaningful.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(call.isFinishing());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "10086");
        // Going off-hook is what ends the call: the screen finishes, hangout is posted with
        // sessionId c9, and the finish screen is started.
        assertTrue(SignedInSession.await(call::isFinishing));
        assertEquals("c9", session.server.get("/agora/hangout").getAsJsonObject().get("sessionId").getAsString());
        Intent toFinish = shadowOf(call).getNextStartedActivity();
        assertEquals(ChannelFinishActivity.class.getName(), toFinish.getComponent().getClassName());
        // The service was created by hand, so it is torn down by hand too.
        service.onDestroy();

        // the finish screen reads the channel again: the user's own start, end and talk time
        ChannelFinishActivity finish = SignedInSession.launch(ChannelFinishActivity.class, toFinish);
        TextView start = finish.findViewById(R.id.conference_start_time);
        // The finish screen fetches the channel again, so the test waits until the start time is
        // filled in.
        assertTrue(SignedInSession.await(() -> start.getText().length() > 0));
        assertTrue(start.getText().toString(), start.getText().toString().startsWith("开始时间：2023-11-1"));
        assertTrue(((TextView) finish.findViewById(R.id.conference_end_time)).getText().toString().startsWith("结束时间："));
        // 3725 s splits into 1 h (3600 s), 2 min (120 s) and 5 s, each shown with two digits.
        assertEquals("01小时02分钟05秒", ((TextView) finish.findViewById(R.id.conference_time)).getText().toString());
        assertTrue(((TextView) finish.findViewById(R.id.tv_owner_name)).getText().toString().startsWith("主持人："));
    }

    @Test
    public void fullGuestSeatsOpenTheSwapScreen() throws Exception {
        VideoDataInfo joining = new VideoDataInfo();
        joining.guestIds = Arrays.asList(8L, 9L, 10L, 11L, 12L);
        joining.audienceIds = Arrays.asList(13L);
        // Five guest ids fill every guest seat, and 13 is the only listener.
        ChannelManager.getInstance().preJoinVideo(joining);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // the host invites listener 13 as a guest with the five guest seats taken
        ChannelManager.getInstance().inviteGuest(host, 13L);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AgoraConfirmContactActivity swap = (AgoraConfirmContactActivity) SignedInSession.launch(
                shadowOf(host).getNextStartedActivity());
        RecyclerView list = swap.findViewById(R.id.recycler);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // One row for each of the five current guests.
        assertEquals(5, list.getAdapter().getItemCount());

        // nobody ticked: a tip, nothing sent
        shadowOf(swap).clickMenuItem(R.id.change);
        assertEquals("勾选人员不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(session.server.get("/agora/broadcast/changeRoles"));

        // The answer is set only now, so the earlier null check proved that nothing was sent.
        session.put("/agora/broadcast/changeRoles", "\"ok\"");
        // Ticks the first guest as the one to give up a seat.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(swap).clickMenuItem(R.id.change);
        assertTrue(SignedInSession.await(swap::isFinishing));
        JsonObject sent = session.server.get("/agora/broadcast/changeRoles").getAsJsonObject();
        // Listener 13 is expected among the new guests, and the single ticked guest is expected as
        // the only audience id.
        assertTrue(sent.toString(), sent.getAsJsonArray("guestIds").toString().contains("13"));
        assertEquals(1, sent.getAsJsonArray("audienceIds").size());
    }

    @Test
    public void floatingPermissionAlertLeadsToTheHelpPage() throws Exception {
        // as FloatingWindowManager starts it where the floating window may not be shown
        FloatingPermissionAlertActivity.navFloatingPermissionAlertActivity(RuntimeEnvironment.getApplication());
        FloatingPermissionAlertActivity alert = (FloatingPermissionAlertActivity) SignedInSession.launch(
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The alert shows its dialog as soon as it launches.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("浮窗权限未获取", dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button both closes the alert and starts the help page.
        assertTrue(alert.isFinishing());
        Intent help = shadowOf(alert).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), help.getComponent().getClassName());
        // The extra is serialized with Gson so that the test can search it for the help page path.
        String params = new com.google.gson.Gson().toJson(help.getSerializableExtra(WebActivity.INTENT_PARAMS));
        assertTrue(params, params.contains("web-static/module/floatWindowAuth.html"));
    }
}
