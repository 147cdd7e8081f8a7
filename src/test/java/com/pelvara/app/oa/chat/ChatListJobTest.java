/*
 * Signs a user in against the test server, primes its chats/sync answer with three chat changes,
 * opens ChatListActivity and checks that only the two changes with a target id become rows. The
 * login JSON is copied into Account through Convert before login() is called, and sslHttpApi sends
 * REST calls to server.url(). The screen syncs once OnChatlistChanged is posted on the default
 * EventBus. Rows are read after a forced measure and layout, and logout and server.stop() run in
 * finally so the next test starts signed out.
 */
package com.pelvara.app.oa.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.lanritor.module.event.OnChatlistChanged;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.Profile;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.stubs.RestServer;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Chat list: a signed-in user's chats come from chats/sync; a change without a target id is skipped. */
@RunWith(RobolectricTestRunner.class)
public class ChatListJobTest {
    @Test
    public void listsChatsFromSync() throws Exception {
        RestServer server = new SignedInSession().server;
        try {
            // signed in as OALoginActivity does it: the login answer into Account, then login()
            Profile profile = Convert.fromJson("{\"profile\":{\"id\":\"100\",\"access_token\":\"t\",\"fullname\":\"Me\","
                    + "\"organization\":{\"id\":\"7\"}},\"settings\":{\"sslHttpApi\":\"" + server.url() + "\"}}", Profile.class);
            Account.getInstance().update(profile);
            Account.getInstance().login(RuntimeEnvironment.getApplication());
            // The third change has an empty targetId and is the one expected to be dropped; the
            // message section carries no changes.
            server.put("chats/sync", JsonParser.parseString("{\"chat\":{\"version\":\"2\",\"changes\":["
                    + "{\"targetId\":\"201\",\"targetType\":\"2\",\"targetUser\":{\"fullname\":\"Ann\"},\"createdAt\":\"1700000000000\",\"unread\":\"1\"},"
                    + "{\"targetId\":\"301\",\"targetType\":\"1\",\"targetUser\":{\"fullname\":\"Team room\"},\"createdAt\":\"1700000001000\"},"
                    + "{\"targetId\":\"\",\"targetUser\":{\"fullname\":\"Nobody\"}}]},"
                    + "\"message\":{\"version\":\"1\",\"changes\":[]}}"));
            ChatListActivity screen = (ChatListActivity) SignedInSession.launch(
                    new Intent(RuntimeEnvironment.getApplication(), ChatListActivity.class));
            // no IM broker here, so the list is told to sync as ChatInfoActivity does after a change
            EventBus.getDefault().post(OnChatlistChanged.getInstance());
            final ListView list = (ListView) screen.findViewById(R.id.chat_listview);
            // Waits until the adapter exists and has at least two rows; the exact count of 2 is
            // checked last, after the text assertions.
            assertTrue(SignedInSession.await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2));
            // measure(0, 0) passes UNSPECIFIED specs; the layout to 1080 by 1920 makes the list
            // create its row views, which texts() then reads.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            List<String> shown = SignedInSession.texts(list);
            assertTrue(shown.toString(), shown.contains("Ann") && shown.contains("Team room"));
            assertTrue(shown.toString(), !shown.contains("Nobody"));
            assertEquals(2, list.getAdapter().getCount());
        } finally {
            Account.getInstance().logout();
            server.stop();
        }
    }
}
