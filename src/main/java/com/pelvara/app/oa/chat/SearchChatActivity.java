/*
 * Searches chats as the user types, working on a background task and posting results on the UI
 * thread. search first collects visible chats whose name holds the words. It then counts matching
 * text messages per chat from a limited database query, then builds Hit rows and swaps them into
 * the list the ArrayAdapter displays. The keyword field holds the latest words, so results from an
 * older search that finish late are thrown away. A tap opens either the chat or its message
 * search, depending on whether the hit came from messages.
 */
package com.pelvara.app.oa.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.db.ChatListManager;
import com.pelvara.app.oa.chat.db.ChatMessageManager;
import com.pelvara.app.oa.chat.model.ChatData;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.design.app.BaseActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Searches the chat list: chats whose name holds the words typed, then chats with stored messages
 * holding them (with the number of such messages). A tap opens the chat, or, for message hits,
 * the chat's message search with the words.
 */
public class SearchChatActivity extends BaseActivity {

    /**
     * One result row. messageCount is 0 for a name match and above 0 for a message match, and the
     * tap handler branches on it.
     */
    private static class Hit {
        ChatData chat;
        int messageCount;

        @Override
        public String toString() {
            String name = chat.getFullname();
            // ArrayAdapter shows this string as the row text. For example, a chat named Team with
            // 3 matches reads "Team（3条相关聊天记录）".
            return messageCount > 0 ? name + "（" + messageCount + "条相关聊天记录）" : name;
        }
    }

    /**
     * Backing list shared with the adapter; it is only replaced on the UI thread.
     */
    private final List<Hit> hits = new ArrayList<>();
    private ArrayAdapter<Hit> adapter;
    private TextView emptyView;
    /**
     * Latest words searched, used both to drop stale results and as the query handed to message
     * search.
     */
    private String keyword = "";

    public static Intent buildIntent(Context context) {
        return new Intent(context, SearchChatActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_chat_layout);
        initToolbar();
        setTitle("搜索");
        EditText input = (EditText) findViewById(R.id.search_input);
        ListView listView = (ListView) findViewById(R.id.list_view);
        emptyView = (TextView) findViewById(R.id.empty_view);
        emptyView.setVisibility(View.GONE);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, hits);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows map one to one to hits, so the position indexes it directly.
                Hit hit = hits.get(position);
                if (hit.messageCount > 0) {
                    SearchMsgActivity.navChatMessageSearchActivity(SearchChatActivity.this, hit.chat.targetId, keyword,
                            hit.chat.getTargetType(), hit.chat.getFullname(), hit.chat.isGroup(), hit.messageCount);
                } else {
                    ChatMessageActivity.openChatPanel(SearchChatActivity.this, hit.chat.getFullname(),
                            hit.chat.targetId, hit.chat.getTargetType(), 0);
                }
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit starts a new search with the trimmed text, so several tasks may run
                // at once.
                search(s.toString().trim());
            }
        });
    }

    private void search(final String words) {
        keyword = words;
        // Empty input clears the list right away and starts no background work; the empty view
        // stays hidden.
        if (TextUtils.isEmpty(words)) {
            hits.clear();
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
            return;
        }
        Task.callInBackground(new Callable<List<Hit>>() {
            @Override
            public List<Hit> call() throws Exception {
                List<Hit> result = new ArrayList<>();
                // Visible chats keyed by targetId, so message chat ids can be matched back to
                // chats. The same loop also finds the name matches, and a chat can show up twice,
                // once by name and once by messages.
                Map<String, ChatData> chats = new LinkedHashMap<>();
                for (ChatData chat : ChatListManager.getInstance().getVisibleChats()) {
                    chats.put(chat.targetId, chat);
                    if (chat.getFullname().contains(words)) {
                        Hit hit = new Hit();
                        hit.chat = chat;
                        result.add(hit);
                    }
                }
                Map<String, Integer> counts = new LinkedHashMap<>();
                // The LIKE filter narrows rows to text messages, newest first, capped at 500.
                // Counts therefore cover only those rows, and the contains check below keeps only
                // exact substring matches of the text.
                List<ChatMessage> messages = ChatMessageManager.getInstance().query(null,
                        "contentType = ? AND content LIKE ?", new String[]{ChatMessage.CONTENT_TYPE_TEXT, "%" + words + "%"},
                        null, null, "createdAt DESC", "500");
                for (ChatMessage message : messages) {
                    if (message.getText() != null && message.getText().contains(words)) {
                        String chatId = message.getChatId();
                        Integer count = counts.get(chatId);
                        // Counts per chat id. The LinkedHashMap keeps the order of each chat's
                        // newest match, so those chats list first.
                        counts.put(chatId, count == null ? 1 : count + 1);
                    }
                }
                for (Map.Entry<String, Integer> entry : counts.entrySet()) {
                    ChatData chat = chats.get(entry.getKey());
                    // Messages from chats not in the visible list are dropped.
                    if (chat != null) {
                        Hit hit = new Hit();
                        hit.chat = chat;
                        hit.messageCount = entry.getValue();
                        result.add(hit);
                    }
                }
                return result;
            }
        }).continueWith(new Continuation<List<Hit>, Void>() {
            @Override
            public Void then(Task<List<Hit>> task) throws Exception {
                // Results are dropped if the words changed since this task began or the task gave
                // no result. For example, typing "ab" after "a" discards the "a" results when they
                // arrive late.
                if (!TextUtils.equals(words, keyword) || task.getResult() == null) {
                    return null;
                }
                hits.clear();
                hits.addAll(task.getResult());
                adapter.notifyDataSetChanged();
                // The empty view shows only when a non-empty search found nothing.
                emptyView.setVisibility(hits.isEmpty() ? View.VISIBLE : View.GONE);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
