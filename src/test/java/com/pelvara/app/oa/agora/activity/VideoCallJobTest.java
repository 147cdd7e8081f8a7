package com.pelvara.app.oa.agora.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.Manifest;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.agora.model.VideoDataInfo;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import java.util.concurrent.TimeUnit;
import static org.junit.Assert.assertFalse;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.agora.ChannelManager;
import com.pelvara.app.oa.agora.model.AudioDataInfo;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * gct://vchat/video/new: the guest picker refuses to start with no guest; with two chosen, the user's own status is
 * checked, the guests' status asked for and, all free, the video channel created and entered. An incoming call push
 * that names the user rings the invite screen: refusing tells the server; accepting enters the call, unless the
 * channel lists the user as removed. Inside a video call (the Agora engine a stand-in; the test speaks for the remote
 * side through the engine's event handler): a guest joins and leaves, the user mutes and hangs up; a call minimized
 * shows its time in the notification.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCallJobTest {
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
    public void pickTwoGuestsAndAskTheirStatus() throws Exception {
        session.put("/agora/status/7", "{\"userId\":7,\"status\":0}");
        Activity screen = SignedInSession.open("gct://vchat/video/new");
        assertEquals(AgoraSelectContactActivity.class, screen.getClass());

        // no guest chosen: nothing is asked
        screen.findViewById(R.id.tv_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(session.server.get("/agora/status"));
        assertEquals(false, screen.isFinishing());

        // the guest grid's "add" cell opens the contact book; the user picks two people there
        RecyclerView guests = screen.findViewById(R.id.rv_guest);
        guests.measure(0, 0);
        guests.layout(0, 0, 1080, 1920);
        guests.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(ContactBookActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        ContactBookParam picker = (ContactBookParam) App.takeObject(ContactBookActivity.class);
        assertTrue(picker.selectDone.onSelect(Arrays.asList(8L, 9L), 2));
        assertEquals(screen.getString(R.string.agora_contact_number, 2),
                ((TextView) screen.findViewById(R.id.tv_guest_number)).getText().toString());

        shadowOf(Looper.getMainLooper()).idle();
        session.put("/agora/status", "[{\"userId\":8,\"status\":0},{\"userId\":9,\"status\":0}]");
        session.put("/agora/broadcast/create", "{\"responseCode\":200,\"data\":{\"channelId\":\"v5\"}}");
        session.put("/agora/broadcast/v5", channel(7, 1));
        screen.findViewById(R.id.tv_ok).performClick();
        // both free: the video channel is created with both as guests, read and entered
        assertTrue(SignedInSession.await(() -> ChannelManager.getInstance().getCallState() == 2));
        JsonArray asked = session.server.get("/agora/status").getAsJsonObject().getAsJsonArray("targetIds");
        assertEquals(2, asked.size());
        assertEquals(2, session.server.get("/agora/broadcast/create").getAsJsonObject().getAsJsonArray("guestIds").size());
        assertEquals(AgoraVideoChannelActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        hangUpQuietly();
    }

    /** A video channel v5 made by 8, with guests the user (status given) and 9 (invited). */
    private static String channel(long self, int selfStatus) {
        long now = System.currentTimeMillis();
        return "{\"broadcastInfo\":{\"channelId\":\"v5\",\"type\":2,\"createdById\":8,\"createdAt\":" + now + "},"
                + "\"creator\":{\"principalId\":8,\"status\":3,\"start\":" + now + "},"
                + "\"guest\":[{\"principalId\":" + self + ",\"status\":" + selfStatus + "},{\"principalId\":9,\"status\":1}],"
                + "\"audience\":[]}";
    }

    /** Leaves whatever call a test left, as the settings screen's "log out" does (ChannelManager.leave). */
    private void hangUpQuietly() throws Exception {
        session.put("/agora/hangout", "\"ok\"");
        session.put("/agora/broadcast/hangout", "{\"responseCode\":200}");
        ChannelManager.getInstance().leave(null);
        SignedInSession.await(() -> ChannelManager.getInstance().getCallState() == 3);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void incomingCallRingsAndRefusingTellsTheServer() throws Exception {
        AudioDataInfo push = new AudioDataInfo();
        push.sessionId = "c9";
        push.invitedById = 8;
        push.targetIds = Arrays.asList(9L, 10L);
        // the entry an incoming-call push is handed to
        ChannelManager.getInstance().onIncomingAudioCall(RuntimeEnvironment.getApplication(), push);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        push.targetIds = Arrays.asList(7L, 9L);
        ChannelManager.getInstance().onIncomingAudioCall(RuntimeEnvironment.getApplication(), push);
        AgoraInviteActivity invite = (AgoraInviteActivity) SignedInSession.launch(
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        invite.findViewById(R.id.iv_agora_alert_call_off).performClick();
        assertTrue(SignedInSession.await(invite::isFinishing));
        assertEquals("c9", session.server.get("/agora/refuse").getAsJsonObject().get("sessionId").getAsString());
    }

    @Test
    public void acceptingAnAudioInviteEntersTheCallUnlessTheUserWasRemoved() throws Exception {
        long now = System.currentTimeMillis();
        session.put("/agora/accept", "\"ok\"");
        // the channel still lists the user as kicked out (7): the call is not entered and the invite stays
        session.put("/agora/channel/c9", "{\"channel\":{\"channelId\":\"c9\",\"createdById\":8,\"createdAt\":" + now + "},"
                + "\"principals\":[{\"principalId\":8,\"status\":3},{\"principalId\":7,\"status\":7},{\"principalId\":9,\"status\":1}]}");
        AudioDataInfo push = new AudioDataInfo();
        push.sessionId = "c9";
        push.invitedById = 8;
        push.targetIds = Arrays.asList(7L, 9L);
        ChannelManager.getInstance().onIncomingAudioCall(RuntimeEnvironment.getApplication(), push);
        AgoraInviteActivity invite = (AgoraInviteActivity) SignedInSession.launch(
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        invite.findViewById(R.id.iv_agora_alert_call_on).performClick();
        assertTrue(SignedInSession.await(() -> ChannelManager.getInstance().getCallState() == 3));
        assertEquals("c9", session.server.get("/agora/accept").getAsJsonObject().get("sessionId").getAsString());
        assertFalse(invite.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // invited (1): accepting enters the audio call with the caller and both guests
        session.put("/agora/channel/c9", "{\"channel\":{\"channelId\":\"c9\",\"createdById\":8,\"createdAt\":" + now + "},"
                + "\"principals\":[{\"principalId\":8,\"status\":3},{\"principalId\":7,\"status\":1},{\"principalId\":9,\"status\":1}]}");
        Thread.sleep(600); // the accept button ignores a second tap within 500 ms
        invite.findViewById(R.id.iv_agora_alert_call_on).performClick();
        assertTrue(SignedInSession.await(invite::isFinishing));
        assertEquals(2, ChannelManager.getInstance().getCallState());
        assertEquals(AgoraAudioChannelActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, ChannelManager.getInstance().getGuests().size());
        assertEquals(8, ChannelManager.getInstance().getOwnerId());

        // another invite while in the call rings nothing and leaves the call as it is
        ChannelManager.getInstance().onIncomingAudioCall(RuntimeEnvironment.getApplication(), push);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(2, ChannelManager.getInstance().getCallState());
        assertEquals(3, ChannelManager.getInstance().getGuests().size());
        hangUpQuietly();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aVideoCallJoinsOnceTheCameraIsGrantedAtItsPrompt() throws Exception {
        session.put("/agora/broadcast/accept", "{\"responseCode\":200,\"data\":{\"channelId\":\"v5\"}}");
        session.put("/agora/broadcast/v5", channel(7, 1));
        VideoDataInfo push = new VideoDataInfo();
        push.channelId = "v5";
        push.channelCreator = 8;
        push.guestIds = Arrays.asList(7L, 9L);
        ChannelManager manager = ChannelManager.getInstance();
        manager.onIncomingVideoCall(RuntimeEnvironment.getApplication(), push);
        AgoraInviteActivity invite = (AgoraInviteActivity) SignedInSession.launch(
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        invite.findViewById(R.id.iv_agora_alert_call_on).performClick();
        assertTrue(SignedInSession.await(invite::isFinishing));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AgoraVideoChannelActivity call = (AgoraVideoChannelActivity) SignedInSession.launch(
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // the screen asks for the camera and storage; the user grants both at the prompt and the call is joined
        String[] asked = shadowOf(call).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        call.onRequestPermissionsResult(2, asked, new int[]{0, 0});
        call.getWindow().getDecorView().requestLayout(); // the screen is laid out again as the prompt closes
        assertTrue(SignedInSession.await(() -> manager.isInCall() && manager.getSelfUser().getStatus() == 3));
        hangUpQuietly();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aMinimizedCallShowsItsTimeInTheNotification() throws Exception {
        session.put("/agora/broadcast/accept", "{\"responseCode\":200,\"data\":{\"channelId\":\"v5\"}}");
        session.put("/agora/broadcast/v5", channel(7, 1));
        VideoDataInfo push = new VideoDataInfo();
        push.channelId = "v5";
        push.channelCreator = 8;
        push.guestIds = Arrays.asList(7L, 9L);
        ChannelManager manager = ChannelManager.getInstance();
        manager.onIncomingVideoCall(RuntimeEnvironment.getApplication(), push);
        AgoraInviteActivity invite = (AgoraInviteActivity) SignedInSession.launch(
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        invite.findViewById(R.id.iv_agora_alert_call_on).performClick();
        assertTrue(SignedInSession.await(invite::isFinishing));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AgoraVideoChannelActivity call = (AgoraVideoChannelActivity) SignedInSession.launch(
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(SignedInSession.await(() -> manager.isInCall() && manager.getSelfUser().getStatus() == 3));

        // a few seconds into the call the user minimizes it: the notification counts the call's time
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        ShadowSettings.setCanDrawOverlays(true);
        call.findViewById(R.id.iv_audio_minimize).performClick();
        assertTrue(call.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Notification shown = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(412);
        String text = String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT));
        assertTrue(text, text.matches("00:0\\d:\\d\\d"));
        manager.hideCallingUi();
        hangUpQuietly();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void insideAVideoCallGuestsJoinAndLeaveAndTheUserMutesAndHangsUp() throws Exception {
        session.put("/agora/broadcast/accept", "{\"responseCode\":200,\"data\":{\"channelId\":\"v5\"}}");
        session.put("/agora/broadcast/v5", channel(7, 1));
        session.put("/agora/broadcast/hangout", "{\"responseCode\":200}");
        VideoDataInfo push = new VideoDataInfo();
        push.channelId = "v5";
        push.channelCreator = 8;
        push.guestIds = Arrays.asList(7L, 9L);
        ChannelManager manager = ChannelManager.getInstance();
        manager.onIncomingVideoCall(RuntimeEnvironment.getApplication(), push);
        AgoraInviteActivity invite = (AgoraInviteActivity) SignedInSession.launch(
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        invite.findViewById(R.id.iv_agora_alert_call_on).performClick();
        assertTrue(SignedInSession.await(invite::isFinishing));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AgoraVideoChannelActivity call = (AgoraVideoChannelActivity) SignedInSession.launch(
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // once laid out the screen joins the channel; the engine reports the user in
        assertTrue(SignedInSession.await(() -> manager.isInCall() && manager.getSelfUser().getStatus() == 3));
        TextView count = call.findViewById(R.id.tv_user_number);
        assertEquals(call.getString(R.string.agora_video_number, 1, 2, 0, 0), count.getText().toString());

        // guest 9 joins (the engine's callback; joins in the first 2 s of the call are the call's own set-up)
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        manager.onUserJoined(9, 3000);
        assertEquals(3, manager.getUser(9).getStatus());
        assertEquals(call.getString(R.string.agora_video_number, 2, 2, 0, 0), count.getText().toString());
        // and leaves of their own accord (reason 0): gone from the call
        manager.onUserOffline(9, 0);
        assertNull(manager.getUser(9));
        assertEquals(call.getString(R.string.agora_video_number, 1, 1, 0, 0), count.getText().toString());

        // mute: the user's microphone is off and the button shows it
        call.findViewById(R.id.layout_agora_mute).performClick();
        assertTrue(manager.getSelfUser().isMuteAudio());
        assertTrue(call.findViewById(R.id.layout_agora_mute).isSelected());

        // a tap on the picture hides the controls, and a second tap shows them again
        View options = call.findViewById(R.id.options);
        for (float alpha : new float[]{0f, 1f}) {
            Thread.sleep(700); // the app's fast-tap guard
            SignedInSession.tap(call.findViewById(R.id.bigScreen));
            shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
            assertEquals(alpha, options.getAlpha(), 0.01f);
        }

        // hang up, confirmed: the engine leaves, the server is told, the finish screen follows
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        call.findViewById(R.id.tv_video_close).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(SignedInSession.await(call::isFinishing));
        assertEquals("v5", session.server.get("/agora/broadcast/hangout").getAsJsonObject().get("channelId").getAsString());
        assertEquals(ChannelFinishActivity.class.getName(),
                shadowOf(call).getNextStartedActivity().getComponent().getClassName());
        assertNull(manager.getRtcEngine());
    }
}
