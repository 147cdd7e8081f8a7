/*
 * Signs in by hand against a stub server and seeds chats/sync with three chats and four messages.
 * It then walks from the chat list into the chat search and on into the message search. The chat
 * list fills its store from chats/sync only after OnChatlistChanged is posted; SearchChatActivity
 * then matches chat names and stored messages, while SearchMsgActivity asks the server's searchmsg
 * for its list. Each await polls until an asynchronous load or search has landed. The finally
 * block logs out and stops the server, so Account state does not carry into the next test.
 */
package com.pelvara.app.oa.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.lanritor.module.event.OnChatlistChanged;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.design.widget.refreshable.RefreshableListView;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.Profile;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.stubs.RestServer;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat list's search (ivChatSearch → SearchChatActivity): chats whose name holds the words, then chats whose
 * stored messages (the IM db, filled by chats/sync) hold them, with their count; a cleared keyword empties the hits
 * without "nothing found". A message hit opens SearchMsgActivity with the words, which asks searchmsg and lists the
 * matches; clearing its keyword asks nothing more.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchChatJobTest {
    /**
     * Builds one message change whose content is itself a JSON string, hence the escaped inner
     * quotes; for example, text("11", "201", "100", "2", ..., "budget for March") is a one-to-one
     * message from 201 to the signed-in user 100.
     */
    private static String text(String id, String from, String to, String type, long at, String words) {
        return "{\"id\":\"" + id + "\",\"uuid\":\"u" + id + "\",\"createdAt\":\"" + at + "\",\"sourceId\":\"" + from
                + "\",\"targetId\":\"" + to + "\",\"targetType\":\"" + type + "\",\"contentType\":\"0\","
                + "\"content\":\"{\\\"type\\\":\\\"0\\\",\\\"text\\\":\\\"" + words + "\\\"}\"}";
    }

    /**
     * Measures and lays out the list so its rows exist, then returns String.valueOf of each
     * adapter item; the assertions therefore depend on the items' toString, such as "Ann" or "Team
     * room（1条相关聊天记录）".
     */
    private static List<String> rows(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(String.valueOf(list.getAdapter().getItem(i)));
        return out;
    }

    @Test
    public void searchesChatsAndTheirStoredMessages() throws Exception {
        // The session is created only for its stub server; signing in is done by hand below.
        RestServer server = new SignedInSession().server;
        try {
            // signed in as OALoginActivity does it: the login answer into Account, then login()
            Profile profile = Convert.fromJson("{\"profile\":{\"id\":\"100\",\"access_token\":\"t\",\"fullname\":\"Me\","
                    + "\"organization\":{\"id\":\"7\"}},\"settings\":{\"sslHttpApi\":\"" + server.url() + "\"}}", Profile.class);
            Account.getInstance().update(profile);
            Account.getInstance().login(RuntimeEnvironment.getApplication());
            // Chats 201 (Ann) and 202 (Annie) are of target type "2" and 301 (Team room) is type
            // "1"; messages 11 and 12 are between 100 and 201, and messages 13 and 14 are sent by
            // 202 into 301.
            server.put("chats/sync", JsonParser.parseString("{\"chat\":{\"version\":\"2\",\"changes\":["
                    + "{\"targetId\":\"201\",\"targetType\":\"2\",\"targetUser\":{\"fullname\":\"Ann\"},\"createdAt\":\"1700000000000\"},"
                    + "{\"targetId\":\"202\",\"targetType\":\"2\",\"targetUser\":{\"fullname\":\"Annie\"},\"createdAt\":\"1700000000500\"},"
                    + "{\"targetId\":\"301\",\"targetType\":\"1\",\"targetUser\":{\"fullname\":\"Team room\"},\"createdAt\":\"1700000001000\"}]},"
                    + "\"message\":{\"version\":\"5\",\"changes\":["
                    + text("11", "201", "100", "2", 1700000010000L, "budget for March") + ","
                    + text("12", "100", "201", "2", 1700000020000L, "the budget is approved") + ","
                    + text("13", "202", "301", "1", 1700000030000L, "budget meeting at 3") + ","
                    + text("14", "202", "301", "1", 1700000040000L, "lunch?") + "]}}"));
            ChatListActivity chats = (ChatListActivity) SignedInSession.launch(
                    new Intent(RuntimeEnvironment.getApplication(), ChatListActivity.class));
            EventBus.getDefault().post(OnChatlistChanged.getInstance()); // no IM broker here: told to sync
            ListView chatList = (ListView) chats.findViewById(R.id.chat_listview);
            // At least the three synced chats must show before search is opened.
            assertTrue(SignedInSession.await(() -> chatList.getAdapter() != null && chatList.getAdapter().getCount() >= 3));

            chats.findViewById(R.id.ivChatSearch).performClick();
            SearchChatActivity search = (SearchChatActivity) SignedInSession.launch(shadowOf(chats).getNextStartedActivity());
            EditText input = (EditText) search.findViewById(R.id.search_input);
            ListView hits = (ListView) search.findViewById(R.id.list_view);
            // "Ann" is in the names Ann and Annie, and in no message text, so exactly those two
            // hits appear.
            input.setText("Ann");
            assertTrue(SignedInSession.await(() -> hits.getAdapter().getCount() >= 2));
            assertEquals("[Ann, Annie]", rows(hits).toString());

            input.setText("budget");
            assertTrue(SignedInSession.await(() -> rows(hits).toString().contains("条相关聊天记录")));
            // "budget" is in no chat name; messages 11 and 12 give Ann a count of 2, and message
            // 13 gives Team room 1 ("lunch?" does not match), with Team room listed first.
            assertEquals("[Team room（1条相关聊天记录）, Ann（2条相关聊天记录）]", rows(hits).toString());

            input.setText("zebra");
            // A word found nowhere shows the empty view.
            assertTrue(SignedInSession.await(() -> search.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE));
            // a cleared keyword: no hits and no "nothing found"
            input.setText("  ");
            // A keyword of only spaces counts as cleared: the hits go away and no empty view is
            // shown.
            assertTrue(SignedInSession.await(() -> hits.getAdapter().getCount() == 0));
            assertEquals(View.GONE, search.findViewById(R.id.empty_view).getVisibility());

            input.setText("budget");
            assertTrue(SignedInSession.await(() -> hits.getAdapter().getCount() == 2));
            // Seeded before the click, so the first request made by SearchMsgActivity finds two
            // matches.
            server.put("searchmsg", JsonParser.parseString("{\"numFound\":\"2\",\"elements\":["
                    + "{\"id\":\"11\",\"sourceId\":\"201\",\"sourceFullname\":\"Ann\",\"createAt\":\"1700000010000\",\"content\":\"budget for March\"},"
                    + "{\"id\":\"12\",\"sourceId\":\"100\",\"sourceFullname\":\"Me\",\"createAt\":\"1700000020000\",\"content\":\"the budget is approved\"}]}"));
            // Called only to lay out the list, so that getChildAt(1), Ann's row, exists to be
            // clicked.
            rows(hits);
            hits.performItemClick(hits.getChildAt(1), 1, 1);
            Intent toMessages = shadowOf(search).getNextStartedActivity();
            assertEquals("201", toMessages.getStringExtra(SearchMsgActivity.INTENT_TARGET_ID));
            // "total" carries Ann's local count of 2 into the message search.
            assertEquals(2, toMessages.getIntExtra("total", 0));
            SearchMsgActivity messages = (SearchMsgActivity) SignedInSession.launch(toMessages);
            EditText words = (EditText) messages.findViewById(R.id.search_view);
            // The message search opens already filled with the words from the chat search.
            assertEquals("budget", words.getText().toString());
            ListView found = ((RefreshableListView) messages.findViewById(R.id.pull_refresh_list)).getRefreshableView();
            assertTrue(SignedInSession.await(() -> found.getAdapter() != null && found.getAdapter().getCount() >= 2));
            found.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
            found.layout(0, 0, 1080, 3000);
            List<String> shown = SignedInSession.texts(found);
            assertTrue(shown.toString(), shown.toString().contains("budget for March") && shown.toString().contains("the budget is approved"));
            // Remembered so that any request made after clearing would show up as a changed count.
            int count = found.getAdapter().getCount();

            // cleared: nothing asked (a third match now kept at searchmsg never shows), no empty view
            server.put("searchmsg", JsonParser.parseString("{\"numFound\":\"3\",\"elements\":["
                    + "{\"id\":\"11\",\"sourceId\":\"201\",\"content\":\"budget for March\"},"
                    + "{\"id\":\"12\",\"sourceId\":\"100\",\"content\":\"the budget is approved\"},"
                    + "{\"id\":\"15\",\"sourceId\":\"201\",\"content\":\"budget again\"}]}"));
            words.setText("");
            // Twenty rounds of draining the main looper, each followed by a 25 ms sleep, give any
            // background request about 500 ms to land before the count is compared.
            for (int i = 0; i < 20; i++) {
                SignedInSession.await(() -> true);
                Thread.sleep(25);
            }
            assertEquals(count, found.getAdapter().getCount());
            assertEquals(View.GONE, messages.findViewById(R.id.empty_view).getVisibility());
        } finally {
            // Logging out clears the Account singleton that was filled by hand above.
            Account.getInstance().logout();
            server.stop();
        }
    }
}
