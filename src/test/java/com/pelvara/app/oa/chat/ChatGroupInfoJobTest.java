package com.pelvara.app.oa.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;
import android.widget.TextView;

import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserObj;
import com.pelvara.app.oa.chat.db.ChatListManager;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import android.widget.ListView;

import java.util.List;

/**
 * Chat info of a one-to-one chat (ChatMessageActivity's info item, "chat_user_id"): the partner shown, pinning sent
 * as PUT chats/{id} and kept locally; a chat without a local record sends nothing when toggled.
 * Group notice (the group info's notice row): the owner edits the notice and it is posted to chats-notify.
 * Transfer owner (the group info's transfer row): the other members listed; a stopped account is refused with a
 * tip; the confirmed member is sent as POST group/transfer/{group}/{user}.
 * Apply group (a group card in a chat or a scanned QR code): the group and who invited shown, the apply sent as POST
 * chat-QRCode/{token}; without a token the tap sends nothing.
 * Group info (as ChatGroupInfoActivity.runActivity starts it from a group chat): name, notice and members from
 * chats/{id}; a member id the contact book doesn't know is left out of the members; an empty notice hides the line.
 * Member search (the group info's member count): the group's members from the contact book, filtered by the words
 * typed; no match shows the empty view.
 * The contact book is synced from addressbook/sync/v2 as the server sends it (job titles and roles only where set);
 * a member without a job title has the line hidden.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatGroupInfoJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        ContactDoc.release();
        session = new SignedInSession();
        // the contact book as the server sends it: a job title and roles only where set, Carol's account stopped
        session.put("addressbook/sync/v2", "{\"updatedAt\":\"1700000000\",\"items\":["
                + "{\"id\":7,\"fullname\":\"Li Lei\",\"type\":\"1\",\"status\":\"1\",\"roles\":[1]},"
                + "{\"id\":11,\"fullname\":\"Alice\",\"type\":\"1\",\"status\":\"1\",\"jobTitle\":\"工程师\"},"
                + "{\"id\":12,\"fullname\":\"Bob\",\"type\":\"1\",\"status\":\"1\"},"
                + "{\"id\":13,\"fullname\":\"Carol\",\"type\":\"1\",\"status\":\"2\"},"
                + "{\"id\":301,\"fullname\":\"Team room\",\"type\":\"4\",\"status\":\"1\",\"userIds\":[7,11,12,13]}]}");
        final ContactDoc doc = ContactDoc.getInstance();
        doc.syncFromServer();
        assertTrue(SignedInSession.await(() -> UserObj.isValidUser(doc.getUser(13)) && doc.getGroup(301).getId() == 301));
    }

    @After
    public void tearDown() {
        session.stop();
        ContactDoc.release();
        ChatListManager.getInstance().unInit();
    }

    private ChatGroupInfoActivity open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatGroupInfoActivity.class);
        intent.putExtra("group_id", id);
        intent.putExtra("target_type", "1");
        return SignedInSession.launch(ChatGroupInfoActivity.class, intent);
    }

    @Test
    public void showsNameNoticeAndKnownMembers() throws Exception {
        session.put("chats/301", "{\"id\":\"301\",\"fullname\":\"Team room\",\"ownerId\":\"7\",\"userIds\":[\"7\",\"11\",\"12\",\"99\"],"
                + "\"groupNotice\":\"{\\\"targetId\\\":301,\\\"content\\\":\\\"Standup at nine\\\"}\",\"pinned\":true,\"notify\":true}");
        final ChatGroupInfoActivity screen = open("301");
        final TextView name = (TextView) screen.findViewById(R.id.chat_group_name);
        assertTrue(SignedInSession.await(() -> "Team room".equals(name.getText().toString())));
        assertEquals("Standup at nine", ((TextView) screen.findViewById(R.id.group_notice_message)).getText().toString());
        // the unknown id 99 is dropped: three members counted
        assertEquals("3", ((TextView) screen.findViewById(R.id.show_more_text)).getText().toString());
        List<String> members = SignedInSession.texts(screen.findViewById(R.id.group_user_layout));
        assertTrue(members.toString(), members.contains("Alice") && members.contains("Bob") && members.contains("Li Lei"));
        // the signed-in user owns it: transfer shown
        assertEquals(View.VISIBLE, screen.findViewById(R.id.transfer_owner).getVisibility());
    }

    @Test
    public void emptyNoticeHidesTheLineAndMemberMayOnlyExit() throws Exception {
        session.put("chats/302", "{\"id\":\"302\",\"fullname\":\"Lunch\",\"ownerId\":\"11\",\"userIds\":[\"11\",\"12\"],"
                + "\"groupNotice\":\"{\\\"content\\\":\\\"\\\"}\"}");
        final ChatGroupInfoActivity screen = open("302");
        final TextView name = (TextView) screen.findViewById(R.id.chat_group_name);
        assertTrue(SignedInSession.await(() -> "Lunch".equals(name.getText().toString())));
        assertEquals(View.GONE, screen.findViewById(R.id.group_notice_message).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.transfer_owner).getVisibility());
        assertEquals("2", ((TextView) screen.findViewById(R.id.show_more_text)).getText().toString());
    }

    @Test
    public void memberSearchFiltersTheMembers() throws Exception {
        session.put("chats/301", "{\"id\":\"301\",\"fullname\":\"Team room\",\"ownerId\":\"7\",\"userIds\":[\"7\",\"11\",\"12\",\"13\"]}");
        final ChatGroupInfoActivity info = open("301");
        assertTrue(SignedInSession.await(() -> "4".equals(((TextView) info.findViewById(R.id.show_more_text)).getText().toString())));
        info.findViewById(R.id.show_more).performClick();
        GroupUserSearchActivity search = (GroupUserSearchActivity) SignedInSession.launch(shadowOf(info).getNextStartedActivity());
        final ListView list = (ListView) search.findViewById(R.id.listview);
        List<String> all = rows(list);
        assertTrue(all.toString(), all.contains("Li Lei") && all.contains("Alice") && all.contains("Bob") && all.contains("Carol"));

        EditText keyword = (EditText) search.findViewById(R.id.search_view);
        keyword.setText("Ali");
        assertTrue(SignedInSession.await(() -> list.getAdapter().getCount() == 1));
        assertTrue(rows(list).contains("Alice"));
        // no member matches: the empty view instead of the list
        keyword.setText("Zed");
        assertTrue(SignedInSession.await(() -> search.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, list.getVisibility());
    }

    private static List<String> rows(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        return SignedInSession.texts(list);
    }

    private ChatInfoActivity openChatInfo(String userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatInfoActivity.class);
        intent.putExtra("chat_user_id", userId);
        return SignedInSession.launch(ChatInfoActivity.class, intent);
    }

    @Test
    public void chatInfoPinsTheChat() throws Exception {
        ChatListManager.getInstance().ensureChat("11");
        ChatInfoActivity screen = openChatInfo("11");
        assertTrue(SignedInSession.texts(screen.findViewById(R.id.group_user_layout)).contains("Alice"));
        SwitchCompat pinned = (SwitchCompat) screen.findViewById(R.id.pinned_onoff);
        assertFalse(pinned.isChecked());
        pinned.performClick();
        assertTrue(SignedInSession.await(() -> ChatListManager.getInstance().getChat("11").pinned));
        assertTrue(session.server.get("chats/11").getAsJsonObject().get("pinned").getAsBoolean());

        // Bob has no local chat record: the switch gets no listener, nothing is sent
        ChatInfoActivity other = openChatInfo("12");
        assertTrue(SignedInSession.texts(other.findViewById(R.id.group_user_layout)).contains("Bob"));
        other.findViewById(R.id.pinned_onoff).performClick();
        long until = System.currentTimeMillis() + 600;
        SignedInSession.await(() -> System.currentTimeMillis() > until);
        assertNull(session.server.get("chats/12"));
    }

    @Test
    public void ownerEditsTheGroupNotice() throws Exception {
        session.put("chats/301", "{\"id\":\"301\",\"fullname\":\"Team room\",\"ownerId\":\"7\",\"userIds\":[\"7\",\"11\"],"
                + "\"groupNotice\":\"{\\\"targetId\\\":301,\\\"content\\\":\\\"Standup at nine\\\"}\"}");
        final ChatGroupInfoActivity info = open("301");
        assertTrue(SignedInSession.await(() -> "Team room".equals(((TextView) info.findViewById(R.id.chat_group_name)).getText().toString())));
        info.findViewById(R.id.group_notice_layout).performClick();
        GroupNoticeActivity notice = (GroupNoticeActivity) SignedInSession.launch(shadowOf(info).getNextStartedActivity());
        EditText text = (EditText) notice.findViewById(R.id.etNotice);
        assertEquals("Standup at nine", text.getText().toString());
        assertEquals(View.VISIBLE, notice.findViewById(R.id.hasNotice).getVisibility());
        shadowOf(notice).clickMenuItem(R.id.edit);
        text.setText("Standup at ten");
        shadowOf(notice).clickMenuItem(R.id.submit);
        assertTrue(SignedInSession.await(() -> session.server.get("chats-notify") != null));
        assertEquals("Standup at ten", session.server.get("chats-notify").getAsJsonObject().get("content").getAsString());
        assertEquals(301, session.server.get("chats-notify").getAsJsonObject().get("targetId").getAsLong());
        assertTrue(SignedInSession.await(notice::isFinishing));
    }

    @Test
    public void ownerTransfersTheGroup() throws Exception {
        session.put("chats/301", "{\"id\":\"301\",\"fullname\":\"Team room\",\"ownerId\":\"7\",\"userIds\":[\"7\",\"11\",\"12\",\"13\"]}");
        final ChatGroupInfoActivity info = open("301");
        assertTrue(SignedInSession.await(() -> "4".equals(((TextView) info.findViewById(R.id.show_more_text)).getText().toString())));
        info.findViewById(R.id.transfer_owner).performClick();
        ChatTransferOwnerActivity transfer = (ChatTransferOwnerActivity) SignedInSession.launch(shadowOf(info).getNextStartedActivity());
        ListView list = (ListView) transfer.findViewById(R.id.mListView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        java.util.List<String> shown = SignedInSession.texts(list);
        assertTrue(shown.toString(), shown.contains("Alice") && shown.contains("Carol") && !shown.contains("Li Lei"));
        int carol = -1, alice = -1;
        for (int i = 0; i < list.getChildCount(); i++) {
            java.util.List<String> row = SignedInSession.texts(list.getChildAt(i));
            if (row.contains("Carol")) carol = i;
            if (row.contains("Alice")) alice = i;
            // Bob has no job title: the line is hidden
            if (row.contains("Bob")) assertEquals(View.GONE, list.getChildAt(i).findViewById(R.id.mJobTitleView).getVisibility());
        }
        assertTrue(shown.toString(), shown.contains("Bob") && shown.contains("工程师"));
        list.performItemClick(null, carol, 0);
        assertTrue(SignedInSession.await(() -> "该账号已被停用，无法转移".equals(ShadowToast.getTextOfLatestToast())));
        list.performItemClick(null, alice, 0);
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(SignedInSession.await(() -> session.server.get("group/transfer/301/11") != null));
        assertNull(session.server.get("group/transfer/301/13"));
    }

    @Test
    public void applyToJoinAGroup() throws Exception {
        android.app.Activity app = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // as a group card in a chat starts it: the card's sender invited
        ChatApplyGroupActivity.runActivity(app, "301", "11", "tok1");
        ChatApplyGroupActivity apply = (ChatApplyGroupActivity) SignedInSession.launch(shadowOf(app).getNextStartedActivity());
        assertEquals("Team room", ((TextView) apply.findViewById(R.id.tv_group_name)).getText().toString());
        assertEquals("Alice", ((TextView) apply.findViewById(R.id.tv_recommend_name)).getText().toString());
        final TextView button = (TextView) apply.findViewById(R.id.tv_apply_group);
        button.performClick();
        assertTrue(SignedInSession.await(() -> "已发送入群申请".equals(button.getText().toString())));
        assertNotNull(session.server.get("chat-QRCode/tok1"));
        assertFalse(button.isEnabled());

        // a scanned code without a token: nothing is sent
        ChatApplyGroupActivity.runActivity(app, "301", "", "");
        ChatApplyGroupActivity noToken = (ChatApplyGroupActivity) SignedInSession.launch(shadowOf(app).getNextStartedActivity());
        assertEquals(View.GONE, noToken.findViewById(R.id.layout_invite).getVisibility());
        noToken.findViewById(R.id.tv_apply_group).performClick();
        assertNull(session.server.get("chat-QRCode/"));
        assertTrue(((TextView) noToken.findViewById(R.id.tv_apply_group)).isEnabled());
    }
}
