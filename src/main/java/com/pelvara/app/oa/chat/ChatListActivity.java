/*
 * Main-tab list of conversations. onCreate binds the views, builds the navigation popup and calls
 * initData, which attaches the adapter and registers with EventBus before the first load.
 * loadChatList reads and ranks chats on a background thread, then swaps them into the shared
 * chatList on the UI thread. EventBus handlers refresh the list, the connection title and the
 * status bar, and show or hide the conference entry, until onDestroy unregisters them.
 */
package com.pelvara.app.oa.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.event.PermittedEvent;
import com.pelvara.app.oa.app.MQTTAction;
import com.pelvara.app.oa.app.OnMsgSyncChanged;
import com.pelvara.app.oa.chat.adapter.ChatListAdapter;
import com.pelvara.app.oa.chat.db.ChatListManager;
import com.pelvara.app.oa.chat.db.ChatMessageManager;
import com.pelvara.app.oa.chat.model.ChatData;
import com.pelvara.app.oa.chat.view.ChatNavPopupWindow;
import com.pelvara.app.oa.work.WorkbenchController;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.ProductVersionConfig;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.OnContactBookChanged;
import com.lanritor.contact.ViewUtil;
import com.lanritor.module.FeatureDisableDialog;
import com.lanritor.module.event.OnChatlistChanged;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 会话列表
 */
public class ChatListActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.customTitle)
    TextView customTitle;

    @BindView(R.id.ivChatSearch)
    ImageView ivChatSearch;

    @BindView(R.id.ivContact)
    ImageView ivContact;

    @BindView(R.id.ivChatStart)
    ImageView ivChatStart;

    /**
     * The same list instance is shared with the adapter, so it is refilled in place with clear and
     * addAll rather than replaced.
     */
    private List<ChatData> chatList = new ArrayList<ChatData>();
    private RelativeLayout netStatusBar;
    private ListView chatListView;
    private ChatListAdapter adapter;
    private ChatNavPopupWindow navPopup;

    /**
     * True only when the account allows Agora and WorkbenchController.isInWorkbench(15) holds; a
     * later PermittedEvent can change the popup's conference entry again.
     */
    private boolean agoraEnabled;

    /**
     * EventBus calls these onEventMainThread methods on the main thread, but only after initData
     * has registered this activity.
     */
    public void onEventMainThread(OnContactBookChanged event) {
        adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(OnChatlistChanged event) {
        // sync() runs before loadChatList, which reloads the list from ChatListManager in the
        // background.
        ChatListManager.getInstance().sync();
        loadChatList();
    }

    public void onEventMainThread(OnMsgSyncChanged event) {
        if(event == null) {
            return;
        }

        updateConnectStatus(event.isPullingMsg);
    }

    public void onEventMainThread(PermittedEvent event) {
        // Guards against a PermittedEvent arriving before onCreate has built the popup.
        if(navPopup != null) {
            navPopup.setConferenceVisible(event.permitted);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inMainTabActivity();
        setContentView(R.layout.chatlist_layout);
        ButterKnife.bind(this);

        agoraEnabled = Account.getInstance().agoraEnabled() && WorkbenchController.isInWorkbench(15);
        navPopup = new ChatNavPopupWindow(this);
        navPopup.setConferenceVisible(agoraEnabled);
        initView();
        initData();
        // Called after initData, so EventBus registration and the adapter already exist.
        ChatListManager.getInstance().broadcastUnread();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (ProductVersionConfig.isImDisable()) {
            new FeatureDisableDialog(this).show();
        }
    }

    /**
     * The adapter is created before register because the event handlers use it.
     */
    public void initData() {
        adapter = new ChatListAdapter(this, chatList);
        chatListView.setAdapter(adapter);

        EventBus.getDefault().register(this);
        loadChatList();
    }

    /**
     * Shows "connecting" text while messages are being pulled or the MQTT status is 1. Otherwise
     * it restores the normal title and shows the network bar if ChatListManager has a last error
     * or the status is 0. For example, not pulling with status 0 gives the normal title and a
     * visible bar. The bar is hidden first on every call.
     */
    void updateConnectStatus(boolean isLogining) {
        ChatListManager manager = ChatListManager.getInstance();
        netStatusBar.setVisibility(View.GONE);
        int mqttStatus = MQTTAction.getMQTTActionInstance().getConnectStatus();
        if (isLogining || mqttStatus == 1) {
            customTitle.setText("连接中...");
        } else {
            customTitle.setText("企信");

            if (manager.getLastError() != null || mqttStatus == 0) {
                netStatusBar.setVisibility(View.VISIBLE);
            }
        }


    }

    public void initView() {
        customTitle.setText("企信");

        ivChatSearch.setOnClickListener(this);
        ivContact.setOnClickListener(this);
        ivChatStart.setOnClickListener(this);

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(false);
        }

        chatListView = (ListView) findViewById(R.id.chat_listview);
        netStatusBar = (RelativeLayout) findViewById(R.id.mNetStatusBar);
        // The close button only hides the bar; the next updateConnectStatus call can show it
        // again.
        findViewById(R.id.mNetClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netStatusBar.setVisibility(View.GONE);
            }
        });
        ViewUtil.setDoubleClickScrollToTop(toolbar, chatListView);
    }

    private void loadChatList() {
        // Runs off the UI thread: it fetches the visible chats, sorts them with ChatData.sort, and
        // sets atMe on each. atMe is true only if unread is not "0", the chat is a group, and
        // isMentioned matches the current user name.
        Task.callInBackground(new Callable<List<ChatData>>() {
            @Override
            public List<ChatData> call() throws Exception {
                List<ChatData> chatList = ChatListManager.getInstance().getVisibleChats();
                if(chatList != null && chatList.size() > 0) {
                    ChatData.sort(chatList);
                    ChatMessageManager msgMgr = ChatMessageManager.getInstance();
                    String toUser = Account.getInstance().getUserName();
                    for(ChatData chat : chatList) {
                        chat.atMe = !"0".equals(chat.unread) &&
                                chat.isGroup() && msgMgr.isMentioned(chat.targetId, chat.unread, toUser);
                    }
                }
                return chatList;
            }
        }).continueWith(new Continuation<List<ChatData>, Void>() {
            @Override
            public Void then(Task<List<ChatData>> task) throws Exception {
                List<ChatData> chatList = task.getResult();
                if (chatList != null && chatList.size() > 0) {
                    ChatListActivity.this.chatList.clear();
                    ChatListActivity.this.chatList.addAll(chatList);
                    adapter.notifyDataSetChanged();
                    chatList.clear();
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivChatSearch:
                searchMode = true;
                startActivity(SearchChatActivity.buildIntent(this));
                break;
            case R.id.ivContact:
                // 进入通迅录
                Intent intent = new Intent(this, ContactBookActivity.class);
                intent.putExtra("_in_main_activity", true);
                startActivity(intent);
                break;
            case R.id.ivChatStart:
                // Drops the popup below the start icon, shifted left by twice the icon's measured
                // width and up by 10 dp. A 48 px icon gives an x offset of -96.
                navPopup.showAsDropDown(ivChatStart, -(ivChatStart.getMeasuredWidth() * 2), -Utils.dpToPx(10.0F));
                break;
        }
    }
}
