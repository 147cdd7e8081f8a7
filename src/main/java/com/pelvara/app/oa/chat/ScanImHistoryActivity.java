/*
 * Shows a chat's pictures in a four-column grid and loads them a page at a time as the user
 * scrolls. onCreate wires the grid and a scroll listener; both call loadPage, which asks the
 * history API for image messages older than the lastMessageId cursor. addImages turns each usable
 * message into an ImgItem and places it with addItem into the groups list that the adapter also
 * draws from. The loading and noMore flags keep requests from overlapping or repeating. The menu
 * toggles the adapter's select mode, and forwardSelected hands the picks to the contact picker.
 */
package com.pelvara.app.oa.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.MessageAction;
import com.pelvara.app.oa.chat.api.ChatMessageHistoryApi;
import com.pelvara.app.oa.chat.db.ChatListManager;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.app.oa.chat.model.ImgItem;
import com.pelvara.app.oa.chat.model.ImgItemGroup;
import com.pelvara.app.oa.chat.view.ImgScanAdapter;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * All pictures sent in one chat (the server's chat history filtered to images), grouped by this
 * week, this month and earlier months, newest first. "选择" switches to picking up to 8 pictures,
 * which "转发" forwards to a colleague or chat.
 */
public class ScanImHistoryActivity extends BaseActivity {

    /**
     * Page size, passed to the history API as a string.
     */
    private static final String PAGE_SIZE = "60";

    private String targetId;
    private String targetType;
    private final List<ImgItemGroup> groups = new ArrayList<>();
    private ImgScanAdapter adapter;
    private TextView countView;
    private boolean selectMode;
    private boolean loading;
    private boolean noMore;
    /**
     * Paging cursor. "0" is the starting value for the first request, and each page replaces it
     * with the id of the last message in that page's sorted list.
     */
    private String lastMessageId = "0";
    /**
     * Running count of pictures added over all pages, shown in the footer once paging ends.
     */
    private int imageCount;

    public static void runActivity(Context context, String targetId, String targetType) {
        Intent intent = new Intent(context, ScanImHistoryActivity.class);
        intent.putExtra("targetId", targetId);
        intent.putExtra("targetType", targetType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_im_history_layout);
        initToolbar();
        setTitle("聊天图片");
        targetId = getIntent().getStringExtra("targetId");
        targetType = getIntent().getStringExtra("targetType");

        countView = (TextView) findViewById(R.id.tv_select_count);
        countView.setVisibility(View.GONE);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // The adapter shares the groups list, so addItem changes what it shows only after
        // notifyDataSetChanged.
        adapter = new ImgScanAdapter(this, groups, countView);
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Headers and the footer take the whole row.
                return adapter.getImgItem(position) == null ? 4 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Asks for the next page once the last visible row is within two of the end. For
                // example, with 30 rows, seeing row 28 triggers it. loadPage's guards absorb the
                // many repeat calls made while scrolling.
                if (layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 2) {
                    loadPage();
                }
            }
        });
        // Checked after the views are set up, so a missing chat id shows a toast and closes before
        // any request is made.
        if (TextUtils.isEmpty(targetId)) {
            showToast("会话不存在");
            finish();
            return;
        }
        loadPage();
    }

    private void loadPage() {
        // Drops the call while a request is in flight or after the end was reached, so scroll
        // events never start overlapping requests.
        if (loading || noMore) {
            return;
        }
        loading = true;
        adapter.setFooterText("加载中...");
        ChatMessageHistoryApi.loadMessageHistory(this, "images", targetId, lastMessageId, PAGE_SIZE,
                new ChatMessageHistoryApi.IMessage() {
                    @Override
                    public void onResult(String error, List<ChatMessage> data) {
                        // Cleared before the error check, so scrolling after a failure can retry
                        // the same cursor.
                        loading = false;
                        if (error != null) {
                            adapter.setFooterText(error);
                            return;
                        }
                        addImages(data);
                    }
                });
    }

    private void addImages(List<ChatMessage> data) {
        // An empty or missing page ends paging for good. The footer then reads "暂无图片" if nothing
        // was found at all, or the total otherwise.
        if (data == null || data.isEmpty()) {
            noMore = true;
            adapter.setFooterText(imageCount == 0 ? "暂无图片" : "共" + imageCount + "张图片");
            return;
        }
        // Sorted on a copy so the caller's list is left alone. The last element after sorting
        // becomes the next cursor.
        List<ChatMessage> sorted = new ArrayList<>(data);
        ChatMessage.sort(sorted);
        for (int i = 0; i < sorted.size(); i++) {
            ChatMessage message = sorted.get(i);
            // Non-image messages and images with no content or resource id are skipped, but they
            // still count when choosing the cursor.
            if (!message.isImage() || message.chatContent == null || TextUtils.isEmpty(message.getResId())) {
                continue;
            }
            ImgItem item = new ImgItem();
            item.imgId = message.getResId();
            item.width = message.chatContent.width;
            item.height = message.chatContent.height;
            item.length = message.chatContent.length;
            item.sourceId = message.sourceId;
            item.chatId = message.getChatId();
            item.time = StringUtils.toLong(message.createdAt);
            addItem(item);
            imageCount++;
        }
        // The cursor comes from the last sorted message even if it was skipped. If that id equals
        // the previous cursor, the server sent the same page again, so paging stops instead of
        // looping. For example, cursor "m40" followed by a page ending in "m40" sets noMore.
        ChatMessage oldest = sorted.get(sorted.size() - 1);
        if (TextUtils.equals(lastMessageId, oldest.id)) {
            noMore = true;
        }
        lastMessageId = oldest.id;
        adapter.setFooterText(noMore ? "共" + imageCount + "张图片" : "");
        adapter.notifyDataSetChanged();
    }

    /**
     * Puts the item in the first existing group whose range accepts it. Otherwise it opens a new
     * group keyed by the item's time and appends it, so groups keep the order in which they were
     * first needed.
     */
    private void addItem(ImgItem item) {
        for (ImgItemGroup group : groups) {
            if (group.inRange(item)) {
                group.addItem(item);
                return;
            }
        }
        ImgItemGroup group = new ImgItemGroup();
        group.setGroupTime(item.time);
        group.addItem(item);
        groups.add(group);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item 1 reads "选择" normally and "转发" in select mode; item 2 ("取消") exists only in select
        // mode.
        menu.add(Menu.NONE, 1, Menu.NONE, selectMode ? "转发" : "选择").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (selectMode) {
            menu.add(Menu.NONE, 2, Menu.NONE, "取消").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            if (selectMode) {
                forwardSelected();
            } else {
                setSelectMode(true);
            }
            return true;
        } else if (item.getItemId() == 2) {
            setSelectMode(false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * invalidateOptionsMenu rebuilds the menu through onCreateOptionsMenu, so the button labels
     * follow selectMode.
     */
    private void setSelectMode(boolean select) {
        selectMode = select;
        adapter.setMode(select ? 1 : 0);
        invalidateOptionsMenu();
    }

    /** Forwards the picked pictures as picture messages; with none picked it only asks to pick. */
    private void forwardSelected() {
        List<ImgItem> selected = adapter.getSelectedItems();
        if (selected.isEmpty()) {
            showToast("请选择图片");
            return;
        }
        List<ChatMessage> forwardMessages = new ArrayList<>();
        for (ImgItem item : selected) {
            ChatMessage message = MessageAction.getInstance().buildPicMessage(item.imgId, item.height, item.width, item.length);
            // The built messages are left with empty target fields, so nothing from this chat
            // travels with them.
            message.targetId = "";
            message.targetType = "";
            forwardMessages.add(message);
        }
        // The forward settings and messages are stored on the shared MessageAction instance before
        // the contact picker is opened.
        MessageAction.getInstance().forwardType = 1;
        MessageAction.getInstance().openChatmsgPage = false;
        MessageAction.getInstance().forwardMessages = forwardMessages;
        ContactBookParam param = ContactBookParam.buildSingleSelectForForword(
                "选择联系人", ChatListManager.getInstance().getVisibleChatIds(), MessageAction.buildISelect());
        ContactBookActivity.runActivity(this, param);
        // Leaves select mode as soon as the picker is launched.
        setSelectMode(false);
    }
}
