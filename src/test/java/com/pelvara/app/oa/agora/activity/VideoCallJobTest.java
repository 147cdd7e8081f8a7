package com.pelvara.app.oa.agora.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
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
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * gct://vchat/video/new: the guest picker refuses to start with no guest; with two chosen, the user's own status is
 * checked and the guests' status asked for (a POST, which the stand-in server can only keep and echo: the app then
 * says the answer could not be read, and creates nothing). An incoming call push that names the user rings the invite
 * screen, and refusing it tells the server; a push naming others opens nothing.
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
        screen.findViewById(R.id.tv_ok).performClick();
        assertTrue(SignedInSession.await(() -> session.server.get("/agora/status") != null));
        JsonArray asked = session.server.get("/agora/status").getAsJsonObject().getAsJsonArray("targetIds");
        assertEquals(2, asked.size());
        assertTrue(SignedInSession.await(() -> "服务器数据解析错误".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(session.server.get("/agora/broadcast/create"));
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
}
